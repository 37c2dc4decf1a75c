package letv.plugin.framework.proxy.hook;

import android.app.ActivityThread;
import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.pm.IPackageManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import letv.plugin.framework.proxy.BaseHookCollector;
import letv.plugin.framework.proxy.ProxyHook;
import letv.plugin.framework.proxy.handle.PackageManagerHookHandle;

/**
 * Proxy hook whose calls are served by PackageManagerHookHandle.
 */
public class PackageManagerHook extends ProxyHook {

	private static final String TAG = PackageManagerHook.class.getSimpleName();

	public PackageManagerHook(Context hostContext) {
		super(hostContext);
	}

	@Override
	protected BaseHookCollector createHookHandle() {
		return new PackageManagerHookHandle(mHostContext);
	}

	@Override
	protected void onInstall(ClassLoader classLoader) throws Throwable {
		// The process's package manager is kept in ActivityThread.sPackageManager; the proxy takes
		// its place there and hands on what PackageManagerHookHandle does not answer.
		mOldObj = ActivityThread.getPackageManager();
		Object proxy = Proxy.newProxyInstance(classLoader, new Class[] { IPackageManager.class }, this);
		getPackageManagerField().set(null, proxy);
		fixContextPackageManager(mHostContext);
	}

	private static Field getPackageManagerField() throws NoSuchFieldException {
		Field field = ActivityThread.class.getDeclaredField("sPackageManager");
		field.setAccessible(true);
		return field;
	}

	public static void fixContextPackageManager(Context context) {
		// The context's package manager already holds the platform's IPackageManager; it is pointed
		// at the hooked one.
		try {
			Field field = ApplicationPackageManager.class.getDeclaredField("mPM");
			field.setAccessible(true);
			field.set(context.getPackageManager(), getPackageManagerField().get(null));
		} catch (Exception e) {
			Log.e(TAG, "fixContextPackageManager failed", e);
		}
	}
}
