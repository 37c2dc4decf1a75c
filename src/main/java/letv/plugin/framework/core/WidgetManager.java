/*
 * Manages plugin widgets from one static state: init installs a package-manager hook, checks that
 * needed platform fields exist, then installs widgets on a background thread, either from the
 * assets on first run or from the upgrade folder afterwards. When that install ends, duplicate
 * widget ids are dropped in favour of the higher version, listeners get the prepared event, the
 * state becomes INITIALIZED and an upgrade check is sent. Starting a widget stops the current one,
 * takes a WidgetContext cached per widget id, builds the widget's Application by reflection and
 * runs an activator loaded through that context's class loader. upgradeWidget returns false until
 * INITIALIZED, and exit resets everything to INVALID_STATE so init can run again.
 */
package letv.plugin.framework.core;

import android.app.ActivityThread;
import android.app.Application;
import android.app.LoadedApk;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.letv.upgrade.entity.UpgradeQuery;
import com.letv.upgrade.manager.UpgradeManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import letv.plugin.framework.base.Widget;
import letv.plugin.framework.base.WidgetActivator;
import letv.plugin.framework.base.WidgetContext;
import letv.plugin.framework.event.FrameworkEvent;
import letv.plugin.framework.event.WidgetEvent;
import letv.plugin.framework.listener.FrameworkEventListener;
import letv.plugin.framework.core.manifest.WidgetManifest;
import letv.plugin.framework.core.manifest.WidgetManifestParser;
import letv.plugin.framework.log.Logger;
import letv.plugin.framework.proxy.hook.PackageManagerHook;
import letv.plugin.framework.service.host.ServiceController;
import letv.plugin.framework.utils.StringUtils;

public final class WidgetManager {
	private static final Logger mLogger = new Logger( WidgetManager.class.getSimpleName() );
	/**
	 * Preference key that records a finished assets install; once true, every later init takes the
	 * upgrade-folder path instead.
	 */
	private static final String KEY_ASSETS_PLUGINS_INSTALLED = "assets_plugins_installed";
	/**
	 * Set only after the support check passes, so it stays null in the UNSPPORTED state and again
	 * after exit.
	 */
	private static Context mHostAppContext = null;
	
	/**
	 * Filled from the install thread and read through the getters and by the upgrade check.
	 */
	static List<Widget> mInstalledWidgets = new ArrayList<Widget>();
	static WidgetInstaller mWidgetInstaller;
	
	private static List<FrameworkEventListener> mFrameworkListeners = new ArrayList<FrameworkEventListener>();
	/**
	 * Keyed by String.valueOf(widgetId), so the int and String lookups share entries, e.g. widget
	 * id 7 is stored under "7".
	 */
	private static HashMap<String, WidgetContext> mLoadedWidgetContexts = new HashMap<String, WidgetContext>();
	private static WidgetContext mCurrentWidgetContext;
	private static Widget mCurrentRunningWidget;
	/**
	 * Moves INVALID_STATE to INITIALIZING to INITIALIZED or UNSPPORTED; an install failure or exit
	 * puts it back to INVALID_STATE.
	 */
	private static WidgetManagerState mState = WidgetManagerState.INVALID_STATE;
	private static SharedPreferences sPreferences;
	
	//补丁升级所需参数
	private static String sTerminalBrand;//机器品牌,默认为letv
	private static String sTerminalSeries;//机器系列,默认为""

	/** The framework's start-up state. */
	public enum WidgetManagerState {
		INVALID_STATE, INITIALIZING, INITIALIZED, UNSPPORTED
	}

	/** Hears how an asynchronous start ended: null on success, else the exception. */
	interface WidgetStartLinstener {
		void onStartFinished(Exception e);
	}

	/**
	 * Every member is static, so the constructor is private and unused.
	 */
	private WidgetManager(Context context) {}
	
	public static void init(Context context) {
		// Uses brand "letv" and an empty series, which reach the server only through the upgrade
		// queries.
		init(context, "letv", "");
	}
	
	/**
	 * 初始化插件管理器
	 * 
	 * @param context 宿主环境的上下文，一般使用Application或Service的Context，不建议使用Activity的Context
	 */
	public static void init(Context context, String terminalBrand, String terminalSeries) {
		// Any state but INVALID_STATE rejects the call; only INITIALIZED resends the prepared
		// event, so a repeat call while INITIALIZING or UNSPPORTED changes nothing.
		if (mState != WidgetManagerState.INVALID_STATE) {
			mLogger.e("WidgetsManager Duplicate initialization!!!");
			if (mState == WidgetManagerState.INITIALIZED) {
				notifyWidgetManagerPrepared();//如果已经初始化完毕，则通过通知插件的方式告诉外界
			}
			
			return;
		}
		
		sTerminalBrand = terminalBrand;
		sTerminalSeries = terminalSeries;
		// The state is set before listeners hear the start, so a listener reading getCurrentState
		// sees INITIALIZING.
		mState = WidgetManagerState.INITIALIZING;
		notifyFrameworkListeners(new FrameworkEvent(1));
		
		/** 初始化插件运行环境 **/
		new PackageManagerHook(context).install();
		
		// b.初始化共享参数配置访问对象
		sPreferences = context.getSharedPreferences(WidgetManager.class.getName(), Context.MODE_PRIVATE);
		
		// c.清除无效的插件数据
		mInstalledWidgets.clear();
		// When unsupported, the host context and installer stay unset and the state stays
		// UNSPPORTED, so later init calls return early.
		if (!isFrameworkSupported()) { // 不支持插件框架，直接返回
			notifyFrameworkListeners(new FrameworkEvent(8));
			mState = WidgetManagerState.UNSPPORTED;
			return;
		}
		mHostAppContext = context; 
		
		// d. 安装初始插件包并升级插件
		// 插件安装服务，这里位于WidgetManager中。
		// WidgetManager将插件安装和插件管理这两个功能放在一起来管理
		mWidgetInstaller = new WidgetInstaller(mHostAppContext);
		// The flag is written by InstallTask only after an assets install returns without
		// throwing, so a failed first install tries the assets again on the next init.
		if (sPreferences.getBoolean(KEY_ASSETS_PLUGINS_INSTALLED, false)) { // 从升级的插件文件夹中安装插件包
			installUpgradedWidgets();
		} else { //从assets中安装插件包
			installAssetsWidgets();
		}	
	}

	/**
	 * Initializes the framework in a service's own process, so that the prepared event fires there
	 * too; in a process where it is already initialized, the prepared event is sent again.
	 */
	public static void reinitForNewProcess(Context context) {
		init(context);
	}

	/**
	 * 升级插件
	 * 
	 * @return 已初始化时返回true
	 */
	public static boolean upgradeWidget() {
		// Before the install thread finishes this returns false, so the caller has to retry later.
		if (mState == WidgetManagerState.INITIALIZED) {
			checkWidgetUpgrade();
			return true;
		}
		return false;
	}
	
	/**
	 * 关闭服务
	 */
	public static void exit() {
		ServiceController.getInstance().destroyServiceController();
		recycle();
	}
	
	/**
	 * 回收资源
	 */
	private static void recycle() {
		// Listeners are cleared as well, so they must be added again before a new init; the
		// preferences and terminal brand and series are kept.
		if (mInstalledWidgets != null) {
			mInstalledWidgets.clear();
		}
		
		if (mFrameworkListeners != null) {
			mFrameworkListeners.clear();
		}
		
		if (mLoadedWidgetContexts != null) {
			mLoadedWidgetContexts.clear();
		}
		
		mWidgetInstaller = null;
		mCurrentRunningWidget = null;
		mCurrentWidgetContext = null;
		mHostAppContext = null;
		mState = WidgetManagerState.INVALID_STATE;
	}
	
	/**
	 * 安装assets下的插件
	 */
	private static void installAssetsWidgets() {
		mLogger.d("installAssetsWidgets");

		// init returns before the install is done; callers learn the result through framework
		// events.
		new Thread(new InstallTask(true)).start();
		
	}
	
	/**
	 * 安装升级目录中的插件
	 */
	private static void installUpgradedWidgets() {
		mLogger.d("installUpgradedWidgets");
		new Thread(new InstallTask(false)).start();
	}
	
	/**
	 * Installs widgets off the main thread: from the assets, after which the installed flag is set,
	 * or by moving pending upgrades into the install folder and loading that folder.
	 */
	private static final class InstallTask implements Runnable {
		private final boolean mFromAssets;

		InstallTask(boolean fromAssets) {
			mFromAssets = fromAssets;
		}

		@Override
		public void run() {
			List<Widget> widgets;
			try {
				if (mFromAssets) {
					// The flag is committed synchronously and only after installAssetsWidgets
					// returns.
					widgets = mWidgetInstaller.installAssetsWidgets();
					sPreferences.edit().putBoolean(KEY_ASSETS_PLUGINS_INSTALLED, true).commit();
				} else {
					// The upgrade manager is given the installer's download folder before pending
					// upgrades are moved into the install folder.
					LetvPluginCenter.mWidgetUpgradeManager = new letv.plugin.framework.core.UpgradeManager(
							mWidgetInstaller.getWidgetUpgradeDownloadDir());
					mWidgetInstaller.installUpgradedWidgets();
					widgets = mWidgetInstaller.loadPrivateFolderWidgets();
				}
			} catch (RuntimeException e) {
				mLogger.e("WidgetsManager install error: " + e);
				mState = WidgetManagerState.INVALID_STATE;
				notifyFrameworkListeners(new FrameworkEvent(4));
				return;
			}
			if (widgets != null) {
				for (Widget widget : widgets) {
					// The installer gives null for a widget it skipped.
					if (widget != null) {
						mInstalledWidgets.add(widget);
					}
				}
			}
			// Runs on the install thread, so the prepared event and the upgrade request come from
			// that thread, not the main one.
			afterWidgetInstalled();
		}
	}

	/** The framework reaches these platform parts by reflection; without them it cannot run. */
	private static boolean isFrameworkSupported() {
		try {
			// If any class or field is missing, forName or getDeclaredField throws and the
			// framework counts as unsupported; makeWidgetApplication reads the first two of these
			// fields.
			Class.forName("android.app.ContextImpl").getDeclaredField("mPackageInfo");
			Class.forName("android.content.ContextWrapper").getDeclaredField("mBase");
			Class.forName("android.app.ActivityThread").getDeclaredField("sPackageManager");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static void afterWidgetInstalled () {
		// Duplicates are removed before the prepared event, and the state turns INITIALIZED only
		// after listeners were told, so a listener calling upgradeWidget during that event gets
		// false.
		verifyInitialLoadedWidgets();
		notifyWidgetManagerPrepared();
		mState = WidgetManagerState.INITIALIZED;
		UpgradeManager.getInstance(mHostAppContext).notifyInstallCompleted();
		checkWidgetUpgrade();//检测插件升级
	}
	
	public static WidgetManagerState getCurrentState() {
		return mState;
	}
	
	/**
	 * 针对所有初始插件包进行检验
	 * 
	 * 如果初始插件包有冲突.取其中版本较高者
	 */
	private static void verifyInitialLoadedWidgets() {

		//判断是否有相同widgetId的Widget
		List<Widget> conflictWidgets = new ArrayList<Widget>();
		
		// Compares every pair once; for equal ids the lower version goes to the conflict list, and
		// on a tie the later one, e.g. [id 3 v2, id 3 v5] drops v2.
		int ilen = mInstalledWidgets.size() - 1;
		for (int i = 0; i < ilen; i++) {
			int jlen = mInstalledWidgets.size();
			for (int j = i + 1; j < jlen; j++) {
				Widget widget1 = mInstalledWidgets.get(i);
				Widget widget2 = mInstalledWidgets.get(j);
				if (widget1.getWidgetId() == widget2.getWidgetId()) {
					if (widget1.getVersionCode() >= widget2.getVersionCode()) {
						conflictWidgets.add(widget2);
					} else {
						conflictWidgets.add(widget1);
					}
					
				}
			}
		}
		
		removeConflictWidgets(conflictWidgets);
	}
	
	/**
	 * 移除冲突插件
	 * 
	 * @param conflictWidgets
	 */
	private static void removeConflictWidgets(List<Widget> conflictWidgets) {
		try {
			for (Widget conflictWidget : conflictWidgets) {
				// Removal uses equals on the list; a failed file delete only returns false and is
				// not checked.
				mInstalledWidgets.remove(conflictWidget);//list中移除
				File location = new File(conflictWidget.getLocation());
				location.delete();//文件中删除
			}
		} catch (Exception e) {
			mLogger.e("WidgetsManager removeConflictWidgets error");
			e.printStackTrace();
		}
	}
	
	private static void notifyWidgetManagerPrepared() {
		notifyFrameworkListeners(new FrameworkEvent(2));
	}
	
	/**
	 * Listeners run on the calling thread, in the order they were added.
	 */
	private static void notifyFrameworkListeners(FrameworkEvent event) {
		// A copy is iterated, so a listener may remove itself or call exit while it is notified.
		for (FrameworkEventListener listener : new ArrayList<FrameworkEventListener>(mFrameworkListeners)) {
			listener.onFrameworkEvent(event);
		}
	}
	
	public static List<Widget> getInstalledWidgets() {
		// Returns the live list, so callers see later installs and exit clearing it.
		return mInstalledWidgets;
	}

	public static Context getHostAppContext() {
		return mHostAppContext;
	}

	/**
	 * Linear scan; the first widget with the id wins, null when none matches.
	 */
	public static Widget getWidget(int widgetId) {
		Widget widget = null;
		for (Iterator<Widget> iterator = mInstalledWidgets.iterator(); iterator.hasNext();) {
			widget = iterator.next();
			if (widget.getWidgetId() == widgetId) {
				return widget;
			}
		}

		return null;
	}
	
	public static Widget getWidget(String packageName) {
		for (Widget widget : mInstalledWidgets) {
			// Compares against each widget's package name; a null argument never matches, since
			// equals returns false for null.
			if (widget.getPackageInfo().packageName.equals(packageName)) {
				return widget;
			}
		}
		return null;
	}

	public static void addFrameworkEventListener(FrameworkEventListener listener) {
		// Duplicates are kept out by equals, so adding the same listener twice notifies it once.
		if (!mFrameworkListeners.contains(listener)) {
			mFrameworkListeners.add(listener);
		}
	}
	
	public static void removeFrameworkEventListener(FrameworkEventListener listener) {
		mFrameworkListeners.remove(listener);
	}	

	
	/**
	 * Starts the widget on the main looper and tells the listener how the start ended.
	 */
	static void startWidgetAsync(final Widget widget, final Bundle params, final WidgetStartLinstener listener) {
		// The start is always posted, even from the main thread, so it never runs inline; the
		// listener is called on the main thread with null when the start succeeded.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Exception error = null;
				try {
					startWidget(widget, params);
				} catch (Exception e) {
					error = e;
				}
				listener.onStartFinished(error);
			}
		});
	}

	/**
	 * 启动指定插件
	 * 
	 * @param widget 插件对象
	 */
	static void startWidget(Widget widget, Bundle params) {
		// A null widget returns at once and sends no event.
		if (widget == null) return ;
		// The start event fires before the current widget is stopped.
		notifyFrameworkListeners(new FrameworkEvent(16, new WidgetEvent(256, widget)));
		try {
			try {
				// A failure stopping the old widget is only logged; the start goes on, and the old
				// widget stays current until the new one succeeds.
				if (mCurrentRunningWidget != null) { // 1. 停止当前运行插件
					try {
						mCurrentRunningWidget.stop();
					} catch (Exception e) {
						mLogger.e("WidgetsManager startWidget exception, when trying to stop current running widget");
						e.printStackTrace();
					}
				}
					
				// 2. 创建所要运行插件，并启动它
				String activatorClass = widget.getWidgetActivator();
				if (StringUtils.equalsNull(activatorClass)) {
					throw new Exception("WidgetsManager startWidget error!!! widget activator is not defined");
				}

				// 创建插件的WidgetContext对象
				mCurrentWidgetContext = getOrCreateWidgetContext(widget);
				
				// The Application is built before the manifest is merged and the activator loaded.
				makeWidgetApplication( mCurrentWidgetContext );
				

				// 插件没有轻量清单时，需处理其AndroidManifest.xml
				if (!widget.hasLightManifest()) {
					WidgetManifest manifest = WidgetManifestParser.parse(mCurrentWidgetContext);
					//将AndroidManifest.xml中的组件merge到主程序
					((WidgetImpl) widget).mergeManifest(manifest);
				}
				
				// A new activator instance each start, loaded through the widget's class loader so
				// the class comes from the plugin.
				WidgetActivator widgetActivator = (WidgetActivator) mCurrentWidgetContext
							.getClassLoader().loadClass(widget.getWidgetActivator()).newInstance();
				if (params == null) {
					widgetActivator.start(mCurrentWidgetContext);
				} else {
					widgetActivator.start(mCurrentWidgetContext, params);
				}
				
				// Recorded only after the activator's start returned normally.
				mCurrentRunningWidget = widget;
			} catch (Exception e) {
				mLogger.e(new StringBuilder().append("WidgesManager startWidget error! widget id = ")
					.append(widget.getWidgetId()).append(", widgetName = ")
					.append(widget.getName()).append(", widget version = ")
					.append(widget.getVersionName()).toString());
				e.printStackTrace();
				notifyFrameworkListeners(new FrameworkEvent(16, 
					new WidgetEvent(512, widget), e));
				
				// The failure event fires first, then the exception propagates; the success event
				// below never fires on failure, and the failed widget is not recorded as running.
				throw e;
			}
			notifyFrameworkListeners(new FrameworkEvent(16, new WidgetEvent(1024, widget)));
		} catch (Throwable thrown) {
			// rethrow lets the checked Exception from the inner catch leave this method unchanged
			// without a throws clause.
			throw rethrow(thrown);
		}
	}
	

	protected static void makeWidgetApplication( WidgetContext context) {
		try {
			// The nested app context must be an android.app.ContextImpl, because mPackageInfo is
			// read from it.
			Context baseContext = context.getNestedAppContext();
			
			Field packageInfoField = Class.forName("android.app.ContextImpl").getDeclaredField("mPackageInfo");
			packageInfoField.setAccessible(true);
			// The LoadedApk found here is the one makeApplication is called on, so the Application
			// belongs to that package info.
			LoadedApk packageInfo = (LoadedApk) packageInfoField.get(baseContext);
			
			//吧LoadedApk中存放的Application对象创建为插件的Application对象
			Application app = packageInfo.makeApplication(false, ActivityThread.currentActivityThread().getInstrumentation());
			
			//帮插件的Application对象重新设置一下mBase
			Field baseField = Class.forName("android.content.ContextWrapper").getDeclaredField("mBase");
			baseField.setAccessible(true);
			// Replacing mBase makes the Application's Context calls go through the WidgetContext
			// rather than its original base.
			baseField.set(app, context);
		} catch (Throwable e) {
			// Any reflective or creation failure is rethrown unchanged to startWidget's failure
			// path.
			throw rethrow(e);
		}		
	}
	
	
	/**
	 * 停止指定插件
	 * 
	 * @param widget 插件对象
	 */
	static void stopWidget(Widget widget) {
		if (widget == null) return ;
		// The stop event fires before any work, even when the stop then fails.
		notifyFrameworkListeners(new FrameworkEvent(16, new WidgetEvent(16384, widget)));
		try {
			try {
				String activatorClass = widget.getWidgetActivator();
				if (StringUtils.equalsNull(activatorClass)) {
					throw new Exception("WidgetsManager stopWidget error!!! widget activator is not defined");
				}
				// A widget never started here has no cached context; the exception that follows
				// goes through the failure path below.
				WidgetContext widgetContext = getWidgetContext(widget.getWidgetId());
				// A new activator instance is made for stopping, not the one that handled start.
				WidgetActivator widgetActivator = (WidgetActivator) widgetContext
						.getClassLoader().loadClass(widget.getWidgetActivator())
						.newInstance();
				widgetActivator.stop(widgetContext);//插件退出接口
				// Clears the current widget only when this exact object is the one running.
				if (widget == mCurrentRunningWidget) {
					mCurrentRunningWidget = null;
				}
			} catch (Exception e) {
				mLogger.e(new StringBuilder().append("WidgesManager stopWidget error! widget id = ")
					.append(widget.getWidgetId()).append(", widgetName = ")
					.append(widget.getName()).append(", widget version = ")
					.append(widget.getVersionName()).toString());
				e.printStackTrace();
				notifyFrameworkListeners(new FrameworkEvent(16, 
						new WidgetEvent(32768, widget), e));
				
				throw e;
			}
			notifyFrameworkListeners(new FrameworkEvent(16, new WidgetEvent(65536, widget)));
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
	


	public static WidgetContext getOrCreateWidgetContext(Widget widget) {
		// Reuses a cached context; otherwise creates one on the host context and caches it under
		// the id string.
		WidgetContext widgetContext = getWidgetContext(widget.getWidgetId());
		if (widgetContext == null) {
			try {
				widgetContext = new WidgetContextWrapper(widget.getWidgetId(), mHostAppContext);
				mLoadedWidgetContexts.put(String.valueOf(widget.getWidgetId()), widgetContext);
			} catch (Exception e) {
				throw new RuntimeException(
						"WidgetManager getOrCreateWidgetContext exception! create WidgetContext failed!",
						e);
			}
		}
		if (widgetContext == null) {
			throw new RuntimeException("WidgetManager getOrCreateWidgetContext exception! could not create or get WidgetContext!");
		}
		return widgetContext;
	}
	
	/**
	 * 获取指定插件的WidgetContext对象
	 * 
	 * @param widgetId 插件编号
	 * @return
	 */
	public static WidgetContext getWidgetContext(int widgetId){
		return mLoadedWidgetContexts.get(String.valueOf(widgetId));
	}
	
	public static WidgetContext getWidgetContext(String widgetId){
		return mLoadedWidgetContexts.get(widgetId);
	}
	
	/**
	 * 获取当前上下文所在的插件WidgetContext对象
	 * 
	 * @return
	 */
	public static WidgetContext getCurrentWidgetContext() {
		return mCurrentWidgetContext;
	}
	
	/**
	 * 获取当前正在运行的插件
	 * 
	 * @return
	 */
	public static Widget getCurrentRunningWidget() {
		return mCurrentRunningWidget;
	}

	private static void checkWidgetUpgrade() {
		// One query per installed widget with its name and version name, sent with the brand and
		// series stored by init.
		List<UpgradeQuery> queries = new ArrayList<UpgradeQuery>();
		for (Widget widget : mInstalledWidgets) {
			UpgradeQuery query = new UpgradeQuery();
			query.setName(widget.getName());
			query.setVersion(widget.getVersionName());
			queries.add(query);
		}
		
		UpgradeManager.getInstance(mHostAppContext).upgradePackages4Mobile(queries, 
				sTerminalBrand, sTerminalSeries);
	}
	
	public static void notifyAppTerminated() {
		UpgradeManager.getInstance(mHostAppContext).notifyAppTerminated();
	}
	
	// 不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is erased, so the cast is unchecked and the throwable leaves unchanged; the method
		// never returns, and its return type lets callers write throw rethrow(e).
		throw (T) thrown;
	}
	
}
