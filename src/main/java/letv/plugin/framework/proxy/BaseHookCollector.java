package letv.plugin.framework.proxy;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The handlers of one hook, by the name of the method each one answers.
 */
public abstract class BaseHookCollector {

    protected final Context mHostContext;

    protected final Map<String, HookedMethodHandler> mHookedMethodHandlers = new HashMap<String, HookedMethodHandler>();

    public BaseHookCollector(Context hostContext) {
        mHostContext = hostContext;
        // init runs from the constructor, before a subclass's own fields are set, so it must not
        // rely on them.
        init();
    }

    /** Puts the handlers into mHookedMethodHandlers. */
    protected abstract void init();

    public HookedMethodHandler getHookedMethodHandler(Method method) {
        // Keyed by name only, so all overloads of a method share one handler.
        return mHookedMethodHandlers.get(method.getName());
    }
}
