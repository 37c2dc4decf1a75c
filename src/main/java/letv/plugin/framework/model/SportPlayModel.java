/*
 * Holds the data for one sports play request in private fields, each with a getter and setter that
 * do no checks, copies or conversions, so every getter returns exactly what its setter last
 * stored.
 */
package letv.plugin.framework.model;

public class SportPlayModel {

    public String getSportName() {
        return sportName;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }

    public String getPreVid() {
        return preVid;
    }

    public void setPreVid(String preVid) {
        this.preVid = preVid;
    }

    public String getSportTitle() {
        return sportTitle;
    }

    public void setSportTitle(String sportTitle) {
        this.sportTitle = sportTitle;
    }

    public String getPlatForm() {
        return platForm;
    }

    public void setPlatForm(String platForm) {
        this.platForm = platForm;
    }

    public int getSportLivePlayType() {
        return sportLivePlayType;
    }

    /**
     * Any int is accepted for the type fields; no range is enforced here.
     */
    public void setSportLivePlayType(int sportLivePlayType) {
        this.sportLivePlayType = sportLivePlayType;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSportId() {
        return sportId;
    }

    public void setSportId(String sportId) {
        this.sportId = sportId;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getRecordingId() {
        return recordingId;
    }

    public void setRecordingId(String recordingId) {
        this.recordingId = recordingId;
    }

    /**
     * The String fields stay null and the two int fields stay 0 until set, since nothing in this
     * class fills them in.
     */
    private String sportName;
    private String preVid;
    private String vid;//云点播视频id

    private String sportTitle;//转播标题
    private String platForm;
    private String recordingId;

    private int sportLivePlayType;//转播类型
    private int sportType;//转播分类
    private String sportId;

    /**
     * playUrl and url are stored separately and neither setter touches the other, so a caller that
     * needs both must set both.
     */
    private String playUrl;
    private String url;

}
