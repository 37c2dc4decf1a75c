/*
 * Answers getPackageInfo calls reaching the IPackageManager proxy that PackageManagerHook
 * installs. init registers one handler under that method name. When the requested package belongs
 * to a widget known to WidgetManager, the handler supplies that widget's stored PackageInfo as the
 * result. Any other call, or a lookup that finds nothing, goes on to the base handler's
 * beforeInvoke.
 */
package letv.plugin.framework.proxy.handle;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.lang.reflect.Method;

import letv.plugin.framework.base.Widget;
import letv.plugin.framework.core.WidgetManager;
import letv.plugin.framework.proxy.BaseHookCollector;
import letv.plugin.framework.proxy.HookedMethodHandler;

public class PackageManagerHookHandle extends BaseHookCollector {

	private static final String TAG = PackageManagerHookHandle.class
			.getSimpleName();

	public PackageManagerHookHandle(Context hostContext) {
		super(hostContext);
	}

	@Override
	protected void init() {
		// The key must equal the invoked method's name; getPackageInfo is the only name registered
		// by this collector.
		mHookedMethodHandlers.put("getPackageInfo", new GetPackageInfo(
				mHostContext));
	}

	private class GetPackageInfo extends HookedMethodHandler {

		public GetPackageInfo(Context context) {
			super(context);
		}

		@Override
		protected boolean beforeInvoke(Object receiver, Method method,
				Object[] args) throws Throwable {
			// Index 0 is the package name; an argument of the wrong type is treated as absent.
			// The flags are not read: the plugin's stored PackageInfo is returned whatever flags
			// were asked for.
			if (args != null) {
				String pkgName = null;
				if (args.length > 0 && args[0] != null
						&& args[0] instanceof String) {
					pkgName = (String) args[0];
				}
				if (pkgName != null) {
					PackageInfo packageInfo = null;
					try {
						Widget widget = WidgetManager.getWidget(pkgName);
						if (widget != null) {
							packageInfo = widget.getPackageInfo();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (packageInfo != null) {
						setFakedResult(packageInfo);
						return true;
					} else {
						Log.i(TAG, "getPackageInfo(" + pkgName
								+ ") fail ,packageInfo is null");
					}
				}
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}
}
