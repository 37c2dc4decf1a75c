/*
 * Carries one video's play details in public fields that callers read and write directly; only
 * pushFlags is built by a method, from a map's keys.
 */
package letv.plugin.framework.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 视频播放model
 */
public class VideoPlayModel {
    public String videoName;
    public String categoryId;
    public String albumId;
    public String videoId;
    public String videoSeriesNum;//视频的第几集
    public String website;//访问的视频网站
    public String pushFlags;
    public String src;
    public boolean isAlbumFlag;
    public String albumName;
    public String videoType;
    public boolean isPlayButton;//是否是点播自带播放按钮
    public String videoDuration;

    public String videoTotalSize;

    public String playUrl;

    /**
     * 把推送标记的所有key拼接为逗号分隔的字符串
     */
    public void setPushFlags(HashMap<String, String> pushFlag) {
        // Only the keys are used and each is followed by a comma, so keys a and b give "a,b," in
        // the map's iteration order, an empty map gives an empty string, and a null map throws
        // NullPointerException.
        Set<String> keySet = pushFlag.keySet();
        StringBuilder flags = new StringBuilder();
        for (Iterator<String> iter = keySet.iterator(); iter.hasNext(); ) {
            flags.append(iter.next()).append(",");
        }
        pushFlags = flags.toString();
    }
}
