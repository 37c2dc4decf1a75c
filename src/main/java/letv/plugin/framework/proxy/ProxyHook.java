package letv.plugin.framework.proxy;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Replaces a platform object with a proxy: a call that a handler of the hook collector answers
 * gets that answer, every other call reaches the replaced object.
 */
public abstract class ProxyHook implements InvocationHandler {

    private static final String TAG = ProxyHook.class.getSimpleName();

    protected final Context mHostContext;

    private final BaseHookCollector mHookHandles;

    /** The platform object that the proxy stands in for. */
    protected Object mOldObj;

    public ProxyHook(Context hostContext) {
        mHostContext = hostContext;
        // Called from the constructor, before a subclass's own fields are set.
        mHookHandles = createHookHandle();
    }

    protected abstract BaseHookCollector createHookHandle();

    protected abstract void onInstall(ClassLoader classLoader) throws Throwable;

    /** Installs the hook; a failure is logged and leaves the platform as it was. */
    public void install() {
        try {
            onInstall(getClass().getClassLoader());
        } catch (Throwable e) {
            // Throwable is caught, Errors too, so a failed hook never stops the caller.
            Log.e(TAG, "install " + getClass().getSimpleName() + " failed", e);
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        HookedMethodHandler handler = mHookHandles.getHookedMethodHandler(method);
        // The handler gets the same args array. A false return sends the call on to mOldObj with
        // those args, including any changes the handler made.
        if (handler != null && handler.beforeInvoke(mOldObj, method, args)) {
            return handler.getFakedResult();
        }
        try {
            // onInstall must set mOldObj before calls arrive.
            return method.invoke(mOldObj, args);
        } catch (InvocationTargetException e) {
            // Unwrapped so callers see the platform's own exception; PackageManagerHookTest
            // expects UnsupportedOperationException itself.
            throw e.getCause();
        }
    }
}
