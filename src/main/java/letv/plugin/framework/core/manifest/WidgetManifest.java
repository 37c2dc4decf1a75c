package letv.plugin.framework.core.manifest;

import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The components a widget declares in its AndroidManifest.xml, by full class name.
 */
public class WidgetManifest {

    /**
     * The lists keep manifest order and any duplicates.
     */
    public final List<String> activities = new ArrayList<String>();

    public final List<String> services = new ArrayList<String>();

    /** Each receiver with a filter of the actions it declares. */
    public final Map<String, IntentFilter> receivers = new LinkedHashMap<String, IntentFilter>();
}
