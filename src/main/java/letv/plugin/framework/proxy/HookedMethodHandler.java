package letv.plugin.framework.proxy;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Answers one hooked method: beforeInvoke returns true when it has answered with the result it
 * set, false to let the call reach the platform.
 */
public class HookedMethodHandler {

    protected final Context mHostContext;

    /**
     * Set in beforeInvoke and read right after by ProxyHook.invoke, so it holds only the latest
     * call's answer.
     */
    private Object mFakedResult;

    public HookedMethodHandler(Context hostContext) {
        mHostContext = hostContext;
    }

    protected boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
        // By default nothing is answered and every call reaches the platform.
        return false;
    }

    public void setFakedResult(Object fakedResult) {
        mFakedResult = fakedResult;
    }

    public Object getFakedResult() {
        return mFakedResult;
    }
}
