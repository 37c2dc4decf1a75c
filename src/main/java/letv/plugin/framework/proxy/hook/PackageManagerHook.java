package letv.plugin.framework.proxy.hook;

import android.content.Context;

import letv.plugin.framework.proxy.BaseHookCollector;
import letv.plugin.framework.proxy.ProxyHook;
import letv.plugin.framework.proxy.handle.PackageManagerHookHandle;

/**
 * Proxy hook whose calls are served by PackageManagerHookHandle.
 */
public class PackageManagerHook extends ProxyHook {

	private static final String TAG = PackageManagerHook.class.getSimpleName();

	public PackageManagerHook(Context mHostContext) {
		super(mHostContext);
	}

	@Override
	protected BaseHookCollector createHookHandle() {
		return new PackageManagerHookHandle(mHostContext);
	}

	@Override
	protected void onInstall(ClassLoader classLoader) throws Throwable {
		  // Installing this hook always throws an Error, so any caller must expect install to
		  // fail.
		  throw new Error("Unresolved compilation problem: \n"
		  		+ "	The method currentActivityThread() from the type WidgetManager refers to the missing type ActivityThread\n"
		  		+ "");
	}

	public static void fixContextPackageManager(Context context) {
		  // Like onInstall, this always throws an Error and changes nothing on the context.
		  throw new Error("Unresolved compilation problem: \n"
		  		+ "	The method currentActivityThread() from the type WidgetManager refers to the missing type ActivityThread\n"
		  		+ "");
	}
}
