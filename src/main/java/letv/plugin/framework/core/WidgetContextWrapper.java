/*
 * Gives a widget loaded from its own package file an Android Context. Classes come from a
 * DexClassLoader over that file with the host's loader as parent, and resources come from an
 * AssetManager over the same file, built with the host's display metrics and configuration. Most
 * other calls go straight to the host context in mBase, so files, databases, preferences,
 * broadcasts and permissions are the host's. Activity and service calls are routed by the widget
 * manifest: listed classes go to the wrapper activity or to ServiceController with extras naming
 * the widget, and the rest go to the host. Theme and inflater are built on first use, and bound
 * widget connections are tracked so unbindService can pick the same route.
 */
package letv.plugin.framework.core;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.view.DisplayAdjustments;
import android.view.Display;
import android.view.LayoutInflater;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import dalvik.system.DexClassLoader;

import letv.plugin.framework.base.WidgetContext;
import letv.plugin.framework.core.manifest.WidgetManifest;
import letv.plugin.framework.service.host.ServiceController;

/**
 * Has two ways to start: the package-private constructor builds class loader and resources from a
 * widget id, and the protected no-arg constructor plus attachWidgetContext copies them from an
 * existing instance.
 */
@SuppressLint("Override")
public class WidgetContextWrapper extends WidgetContext {

    /**
     * The unwrapped host context, the same object passed to super, and the target of every
     * forwarded call.
     */
    private Context mBase;
    private String mPackageName;
    /**
     * Key used to look up the widget and sent with every widget service intent so the service side
     * knows which widget it serves.
     */
    private int mWidgetId;
    /**
     * Returned by getClassLoader and used by the inflater, so widget view and component classes
     * resolve here; the host loader is the parent and is asked first under normal Java delegation.
     */
    private ClassLoader mClassLoader;
    private Resources mResources;
    /**
     * A null theme means getTheme must rebuild it from mThemeResId; a zero id lets getTheme pick
     * the platform default.
     */
    private Resources.Theme mTheme;
    private int mThemeResId;
    private LayoutInflater mInflater;
    /** Connections bound to this widget's own services. */
    private final List<ServiceConnection> mWidgetConnections = new ArrayList<ServiceConnection>();

    /**
     * Leaves the base context and all fields unset, so nothing here works until
     * attachWidgetContext has run.
     */
    protected WidgetContextWrapper() {
        super(null);
    }

    /**
     * The cast throws ClassCastException unless ctx is a WidgetContextWrapper. attachBaseContext
     * must come first because super was given null, and ContextWrapper accepts a base only once,
     * so a second call throws. Theme, inflater and the connection list are not copied, so this
     * instance builds its own theme and inflater and tracks only its own bindings.
     */
    protected final void attachWidgetContext(WidgetContext ctx) {
        WidgetContextWrapper widgetContext = (WidgetContextWrapper) ctx;
        attachBaseContext(widgetContext.mBase);
        mBase = widgetContext.mBase;
        mPackageName = widgetContext.mPackageName;
        mWidgetId = widgetContext.mWidgetId;
        mWidget = widgetContext.mWidget;
        mClassLoader = widgetContext.mClassLoader;
        mResources = widgetContext.mResources;
    }

    /**
     * Class loader and Resources are created once here, so each instance built this way has its
     * own loader and resource table over the widget file.
     */
    WidgetContextWrapper(int widgetId, Context base) {
        // super receives the unwrapped host context, so getBaseContext returns it and mBase is set
        // from it on the next line.
        super(getHostContextImpl(base));
        mBase = getBaseContext();
        mWidgetId = widgetId;
        // mWidget is inherited; if getWidget returns null for this id, the next line throws
        // NullPointerException.
        mWidget = WidgetManager.getWidget(widgetId);
        mPackageName = mWidget.getPackageInfo().packageName;
        // Arguments are the dex path (the widget file), the directory for optimized dex output,
        // the native library search path, and the host loader as parent.
        mClassLoader = new DexClassLoader(mWidget.getLocation(), mWidget.getDexDir(), mWidget.getLibDir(),
                mBase.getClassLoader());
        AssetManager assets = new AssetManager();
        // Only the widget file is added, so resource ids compiled into the widget resolve against
        // the widget's own table.
        assets.addAssetPath(mWidget.getLocation());
        Resources hostResources = mBase.getResources();
        // Metrics and configuration are read once here; later host configuration changes are not
        // applied to this Resources by this code.
        mResources = new Resources(assets, hostResources.getDisplayMetrics(), hostResources.getConfiguration());
    }

    /**
     * The host's ContextImpl beneath any wrapper: the widget's Application is given a widget
     * context as its base, so a widget context is never built on a wrapper.
     */
    private static Context getHostContextImpl(Context context) {
        // A null context fails the instanceof test, so null is returned unchanged.
        while (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private static String getComponentClassName(Intent intent) {
        // An implicit intent has no component, so null is handed to the manifest checks and the
        // final decision rests on those checks.
        return intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    @Override
    public AssetManager getAssets() {
        // Asset lookups read the widget file, not the host APK.
        return mResources.getAssets();
    }

    public Resources getResources() {
        return mResources;
    }

    public PackageManager getPackageManager() {
        // Package, content and looper queries use the host's services; only resources, class
        // loading and package identity belong to the widget.
        return mBase.getPackageManager();
    }

    public ContentResolver getContentResolver() {
        return mBase.getContentResolver();
    }

    public Looper getMainLooper() {
        return mBase.getMainLooper();
    }

    @Override
    public Context getApplicationContext() {
        // Returns the host application context, which has the host's resources and class loader,
        // not the widget's.
        return mBase.getApplicationContext();
    }

    public void setTheme(int resid) {
        // Clearing mTheme makes the next getTheme rebuild with the new id; a Theme already handed
        // out keeps its old style.
        mThemeResId = resid;
        mTheme = null;
    }

    public int getThemeResId() {
        return mThemeResId;
    }

    public Resources.Theme getTheme() {
        if (mTheme == null) {
            // A zero id is replaced by a platform default chosen from the widget's
            // targetSdkVersion; a non-zero id is kept.
            mThemeResId = Resources.selectDefaultTheme(mThemeResId, getApplicationInfo().targetSdkVersion);
            // The theme comes from the widget Resources, so style and attribute references resolve
            // in the widget's table, and applyStyle with true overrides any attribute already set.
            mTheme = mResources.newTheme();
            mTheme.applyStyle(mThemeResId, true);
        }
        return mTheme;
    }

    @Override
    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    public String getPackageName() {
        // Reports the widget's package name even though storage and services below belong to the
        // host.
        return mPackageName;
    }

    public ApplicationInfo getApplicationInfo() {
        // getTheme relies on this for targetSdkVersion, so the widget's package info must carry an
        // applicationInfo.
        return mWidget.getPackageInfo().applicationInfo;
    }

    public String getPackageResourcePath() {
        // Resource path and code path are both the single widget file, the same path given to the
        // class loader and asset manager.
        return mWidget.getLocation();
    }

    public String getPackageCodePath() {
        return mWidget.getLocation();
    }

    public File getSharedPrefsFile(String name) {
        // Preferences, files, databases and cache directories are the host's, so a name used here
        // opens the same file the host would get for that name.
        return mBase.getSharedPrefsFile(name);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return mBase.getSharedPreferences(name, mode);
    }

    public FileInputStream openFileInput(String name) throws FileNotFoundException {
        return mBase.openFileInput(name);
    }

    public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
        return mBase.openFileOutput(name, mode);
    }

    public boolean deleteFile(String name) {
        return mBase.deleteFile(name);
    }

    public File getFileStreamPath(String name) {
        return mBase.getFileStreamPath(name);
    }

    public String[] fileList() {
        return mBase.fileList();
    }

    public File getFilesDir() {
        return mBase.getFilesDir();
    }

    public File getExternalFilesDir(String type) {
        return mBase.getExternalFilesDir(type);
    }

    public File getObbDir() {
        return mBase.getObbDir();
    }

    public File getCacheDir() {
        return mBase.getCacheDir();
    }

    public File getExternalCacheDir() {
        return mBase.getExternalCacheDir();
    }

    public File getDir(String name, int mode) {
        return mBase.getDir(name, mode);
    }

    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return mBase.openOrCreateDatabase(name, mode, factory);
    }

    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
            DatabaseErrorHandler errorHandler) {
        return mBase.openOrCreateDatabase(name, mode, factory, errorHandler);
    }

    public boolean deleteDatabase(String name) {
        return mBase.deleteDatabase(name);
    }

    public File getDatabasePath(String name) {
        return mBase.getDatabasePath(name);
    }

    public String[] databaseList() {
        return mBase.databaseList();
    }

    public Drawable getWallpaper() {
        return mBase.getWallpaper();
    }

    public Drawable peekWallpaper() {
        return mBase.peekWallpaper();
    }

    public int getWallpaperDesiredMinimumWidth() {
        return mBase.getWallpaperDesiredMinimumWidth();
    }

    public int getWallpaperDesiredMinimumHeight() {
        return mBase.getWallpaperDesiredMinimumHeight();
    }

    public void setWallpaper(Bitmap bitmap) throws IOException {
        mBase.setWallpaper(bitmap);
    }

    public void setWallpaper(InputStream data) throws IOException {
        mBase.setWallpaper(data);
    }

    public void clearWallpaper() throws IOException {
        mBase.clearWallpaper();
    }

    public void startActivity(Intent intent) {
        // Goes through the two-argument overload so the manifest routing applies here too.
        startActivity(intent, null);
    }

    @Override
    public final boolean parseWidgetActivity(String className) {
        // The cast needs mWidget to be a WidgetImpl. With no manifest the result is false, so the
        // activity starts through the host.
        WidgetManifest manifest = ((WidgetImpl) mWidget).getManifest();
        return manifest != null && manifest.activities.contains(className);
    }

    @Override
    public boolean isNotWidgetService(String className) {
        WidgetManifest manifest = ((WidgetImpl) mWidget).getManifest();
        // Opposite sense of parseWidgetActivity: with no manifest this is true, so service calls
        // go to the host.
        return manifest == null || !manifest.services.contains(className);
    }

    public void startActivities(Intent[] intents) {
        // No manifest check here or in startIntentSender: every intent goes to the host as is.
        mBase.startActivities(intents);
    }

    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask,
            int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        mBase.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    public void sendBroadcast(Intent intent) {
        mBase.sendBroadcast(intent);
    }

    public void sendBroadcast(Intent intent, String receiverPermission) {
        mBase.sendBroadcast(intent, receiverPermission);
    }

    public void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        mBase.sendOrderedBroadcast(intent, receiverPermission);
    }

    public void sendOrderedBroadcast(Intent intent, String receiverPermission,
            BroadcastReceiver resultReceiver, Handler scheduler, int initialCode,
            String initialData, Bundle initialExtras) {
        mBase.sendOrderedBroadcast(intent, receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    public void sendStickyBroadcast(Intent intent) {
        mBase.sendStickyBroadcast(intent);
    }

    public void sendStickyOrderedBroadcast(Intent intent, BroadcastReceiver resultReceiver,
            Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        mBase.sendStickyOrderedBroadcast(intent, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    public void removeStickyBroadcast(Intent intent) {
        mBase.removeStickyBroadcast(intent);
    }

    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return mBase.registerReceiver(receiver, filter);
    }

    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter,
            String broadcastPermission, Handler scheduler) {
        return mBase.registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        mBase.unregisterReceiver(receiver);
    }

    @Override
    public ComponentName startService(Intent service) {
        // A service class listed in the manifest goes to ServiceController; anything else,
        // including an implicit intent, goes to the host when the check says so.
        if (isNotWidgetService(getComponentClassName(service))) {
            return mBase.startService(service);
        }
        return startWidgetService(service);
    }

    @Override
    public boolean stopService(Intent service) {
        if (isNotWidgetService(getComponentClassName(service))) {
            return mBase.stopService(service);
        }
        return stopWidgetService(service);
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // The widget route records conn in mWidgetConnections, which unbindService later consults.
        if (isNotWidgetService(getComponentClassName(service))) {
            return mBase.bindService(service, conn, flags);
        }
        return bindWidgetService(service, conn, flags);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        // Chooses the route by the connection object, not by an intent, since unbinding has none;
        // a connection bound to a host service is not listed and goes to the host.
        if (mWidgetConnections.contains(conn)) {
            unbindWidgetService(conn);
        } else {
            mBase.unbindService(conn);
        }
    }

    public boolean startInstrumentation(ComponentName className, String profileFile, Bundle arguments) {
        return mBase.startInstrumentation(className, profileFile, arguments);
    }

    public Object getSystemService(String name) {
        // Inflater requests get this context's clone, so views are inflated with widget resources
        // and classes; every other service name goes to the host.
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            return getLayoutInflater();
        }
        return mBase.getSystemService(name);
    }

    public int checkPermission(String permission, int pid, int uid) {
        return mBase.checkPermission(permission, pid, uid);
    }

    public int checkCallingPermission(String permission) {
        return mBase.checkCallingPermission(permission);
    }

    public int checkCallingOrSelfPermission(String permission) {
        return mBase.checkCallingOrSelfPermission(permission);
    }

    public void enforcePermission(String permission, int pid, int uid, String message) {
        mBase.enforcePermission(permission, pid, uid, message);
    }

    public void enforceCallingPermission(String permission, String message) {
        mBase.enforceCallingPermission(permission, message);
    }

    public void enforceCallingOrSelfPermission(String permission, String message) {
        mBase.enforceCallingOrSelfPermission(permission, message);
    }

    public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
        mBase.grantUriPermission(toPackage, uri, modeFlags);
    }

    public void revokeUriPermission(Uri uri, int modeFlags) {
        mBase.revokeUriPermission(uri, modeFlags);
    }

    public int checkUriPermission(Uri uri, int pid, int uid, int modeFlags) {
        return mBase.checkUriPermission(uri, pid, uid, modeFlags);
    }

    public int checkCallingUriPermission(Uri uri, int modeFlags) {
        return mBase.checkCallingUriPermission(uri, modeFlags);
    }

    public int checkCallingOrSelfUriPermission(Uri uri, int modeFlags) {
        return mBase.checkCallingOrSelfUriPermission(uri, modeFlags);
    }

    public int checkUriPermission(Uri uri, String readPermission, String writePermission,
            int pid, int uid, int modeFlags) {
        return mBase.checkUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags);
    }

    public void enforceUriPermission(Uri uri, int pid, int uid, int modeFlags, String message) {
        mBase.enforceUriPermission(uri, pid, uid, modeFlags, message);
    }

    public void enforceCallingUriPermission(Uri uri, int modeFlags, String message) {
        mBase.enforceCallingUriPermission(uri, modeFlags, message);
    }

    public void enforceCallingOrSelfUriPermission(Uri uri, int modeFlags, String message) {
        mBase.enforceCallingOrSelfUriPermission(uri, modeFlags, message);
    }

    public void enforceUriPermission(Uri uri, String readPermission, String writePermission,
            int pid, int uid, int modeFlags, String message) {
        mBase.enforceUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags, message);
    }

    public Context createPackageContext(String packageName, int flags)
                throws PackageManager.NameNotFoundException {
        return mBase.createPackageContext(packageName, flags);
    }

    public boolean isRestricted() {
        return mBase.isRestricted();
    }

    public Context createConfigurationContext(Configuration overrideConfiguration) {
        return mBase.createConfigurationContext(overrideConfiguration);
    }

    public Context createDisplayContext(Display display) {
        return mBase.createDisplayContext(display);
    }

    public Context createPackageContextAsUser(String packageName, int flags, UserHandle user)
                    throws PackageManager.NameNotFoundException {
        return mBase.createPackageContextAsUser(packageName, flags, user);
    }

    public String getBasePackageName() {
        return mBase.getBasePackageName();
    }

    public int getUserId() {
        return mBase.getUserId();
    }

    public Intent registerReceiverAsUser(BroadcastReceiver receiver, UserHandle user,
                    IntentFilter filter, String broadcastPermission, Handler scheduler) {
        return mBase.registerReceiverAsUser(receiver, user, filter, broadcastPermission, scheduler);
    }

    public void removeStickyBroadcastAsUser(Intent intent, UserHandle user) {
        mBase.removeStickyBroadcastAsUser(intent, user);
    }

    public void sendBroadcast(Intent intent, String receiverPermission, int appOp) {
        mBase.sendBroadcast(intent, receiverPermission, appOp);
    }

    public void sendBroadcastAsUser(Intent intent, UserHandle user) {
        mBase.sendBroadcastAsUser(intent, user);
    }

    public void sendBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission) {
        mBase.sendBroadcastAsUser(intent, user, receiverPermission);
    }

    public void sendOrderedBroadcast(Intent intent, String receiverPermission, int appOp,
                    BroadcastReceiver resultReceiver, Handler scheduler, int initialCode,
                    String initialData, Bundle initialExtras) {
        mBase.sendOrderedBroadcast(intent, receiverPermission, appOp, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    public void sendOrderedBroadcastAsUser(Intent intent, UserHandle user,
                    String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler,
                    int initialCode, String initialData, Bundle initialExtras) {
        mBase.sendOrderedBroadcastAsUser(intent, user, receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    public void sendStickyBroadcastAsUser(Intent intent, UserHandle user) {
        mBase.sendStickyBroadcastAsUser(intent, user);
    }

    public void sendStickyOrderedBroadcastAsUser(Intent intent, UserHandle user,
                    BroadcastReceiver resultReceiver, Handler scheduler, int initialCode,
                    String initialData, Bundle initialExtras) {
        mBase.sendStickyOrderedBroadcastAsUser(intent, user, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    public void startActivities(Intent[] intents, Bundle options) {
        mBase.startActivities(intents, options);
    }

    public void startActivity(Intent intent, Bundle options) {
        // On the widget route the options bundle is not passed on; startWidgetActivity takes only
        // the intent.
        if (parseWidgetActivity(getComponentClassName(intent))) {
            startWidgetActivity(intent);
        } else {
            mBase.startActivity(intent, options);
        }
    }

    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask,
                    int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        mBase.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    public ComponentName startServiceAsUser(Intent service, UserHandle user) {
        // Per-user service calls skip the manifest check and always go to the host.
        return mBase.startServiceAsUser(service, user);
    }

    public boolean stopServiceAsUser(Intent service, UserHandle user) {
        return mBase.stopServiceAsUser(service, user);
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        if (mInflater == null) {
            // from(mBase) gets the host inflater and cloneInContext(this) ties the copy to this
            // context, so layouts and view classes resolve through getResources and getClassLoader
            // here.
            mInflater = LayoutInflater.from(mBase).cloneInContext(this);
        }
        return mInflater;
    }

    @Override
    public void startWidgetActivity(Intent intent) {
        // The host runs the widget activity in its declared wrapper activity, named by the extras;
        // the intent's action, data, categories, flags and extras go with it.
        Intent wrapperIntent = new Intent(intent).setClass(mBase, LetvPluginMgr.DefaultWrapperActivity.class);
        // Reads the component directly, so a direct caller must pass an explicit component or this
        // throws NullPointerException.
        wrapperIntent.putExtra(LetvPluginMgr.EXTRA_ACTIVITY_CLASSNAME, intent.getComponent().getClassName());
        wrapperIntent.putExtra(LetvPluginMgr.EXTRA_ACTIVITY_APK, mWidget.getLocation());
        // mBase is not an Activity, and starting an activity from a non-activity context needs a
        // new task.
        wrapperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mBase.startActivity(wrapperIntent);
    }

    @Override
    public ComponentName startWidgetService(Intent intent) {
        // Sends a copy of the caller's intent with the widget extras added, leaving the caller's
        // intent unchanged.
        return ServiceController.getInstance().startServiceForPlugin(new Intent(intent).putExtras(makePluginIntentExtras(intent)));
    }

    @Override
    public boolean stopWidgetService(Intent intent) {
        return ServiceController.getInstance().stopServiceForPlugin(new Intent(intent).putExtras(makePluginIntentExtras(intent)));
    }

    @Override
    public boolean bindWidgetService(Intent service, ServiceConnection conn, int flags) {
        // The connection is added before the bind and stays listed even if the bind returns false.
        // The list allows duplicates: binding the same conn twice and unbinding once leaves one
        // entry, so the next unbindService still goes to ServiceController.
        mWidgetConnections.add(conn);
        return ServiceController.getInstance().bindServiceForPlugin(new Intent(service).putExtras(makePluginIntentExtras(service)), conn, flags);
    }

    @Override
    public void unbindWidgetService(ServiceConnection conn) {
        // remove drops a single matching entry, while the ServiceController call is told to
        // release everything tied to this connection.
        mWidgetConnections.remove(conn);
        ServiceController.getInstance().unbindAllServiceForPlugin(conn);
    }

    /**
     * Extras are merged into the copied intent, replacing keys of the same name. For widget id 7
     * whose component is a class X, the bundle carries plugin_component_class_name X,
     * plugin_widget_id 7 and the widget file path; a missing component throws here.
     */
    private Bundle makePluginIntentExtras(Intent intent) {
        Bundle extras = new Bundle();
        extras.putString("plugin_component_class_name", intent.getComponent().getClassName());
        extras.putInt("plugin_widget_id", mWidgetId);
        extras.putString("plugin_widget_path", mWidget.getLocation());
        return extras;
    }

    @Override
    public int getWidgetId() {
        return mWidgetId;
    }

    public File[] getExternalFilesDirs(String type) {
        // External, obb and cache directory arrays are the host's as well.
        return mBase.getExternalFilesDirs(type);
    }

    public File[] getObbDirs() {
        return mBase.getObbDirs();
    }

    public File[] getExternalCacheDirs() {
        return mBase.getExternalCacheDirs();
    }

    @Override
    public Context getNestedAppContext() {
        return mBase;
    }

    public File getNoBackupFilesDir() {
        // Remaining storage and identity queries forward to the host; the operation package name
        // is the host's, not the widget package name.
        return mBase.getNoBackupFilesDir();
    }

    public File getCodeCacheDir() {
        return mBase.getCodeCacheDir();
    }

    public File[] getExternalMediaDirs() {
        return mBase.getExternalMediaDirs();
    }

    public String getOpPackageName() {
        return mBase.getOpPackageName();
    }

    public DisplayAdjustments getDisplayAdjustments(int displayId) {
        return mBase.getDisplayAdjustments(displayId);
    }
}
