package letv.plugin.framework.core;

import android.util.Log;

/**
 * The framework's log prefix, and a warning log under it.
 */
public final class LogGloble {

    /**
     * Both the prefix and the tag that w logs under.
     */
    public static final String PRE = "WidgetFramework";

    private LogGloble() {
    }

    public static void w(String msg) {
        Log.w(PRE, msg);
    }
}
