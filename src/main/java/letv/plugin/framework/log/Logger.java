/*
 * Wraps android.util.Log so each logger writes debug, verbose, warning and error lines under the
 * tag given when it is made.
 */
package letv.plugin.framework.log;

import android.util.Log;

/**
 * Writes the framework's log lines under one tag.
 */
public class Logger {

    private final String mTag;

    public Logger(String tag) {
        mTag = tag;
    }

    public void d(String msg) {
        Log.d(mTag, msg);
    }

    public void v(String msg) {
        Log.v(mTag, msg);
    }

    public void w(String msg) {
        Log.w(mTag, msg);
    }

    public void e(String msg) {
        Log.e(mTag, msg);
    }
}
