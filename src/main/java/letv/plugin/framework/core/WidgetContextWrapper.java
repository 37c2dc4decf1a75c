package letv.plugin.framework.core;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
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
import android.view.Display;
import android.view.LayoutInflater;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import letv.plugin.framework.base.WidgetContext;

import unnamed.CompatibilityInfoHolder;
import unnamed.DisplayAdjustments;
import unnamed.UserHandle;

@SuppressLint("Override")
public class WidgetContextWrapper extends WidgetContext {

    private Context mBase;
    private String mPackageName;
    private int mWidgetId;

    protected WidgetContextWrapper() {
        throw new Error("Unresolved compilation problems: \n\tThe import android.os.UserHandle cannot be resolved\n\tThe import android.view.CompatibilityInfoHolder cannot be resolved\n\tThe import android.view.DisplayAdjustments cannot be resolved\n\tThe method getThemeResId() of type WidgetContextWrapper must override or implement a supertype method\n\tThe method getThemeResId() is undefined for the type Context\n\tThe method getSharedPrefsFile(String) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method getSharedPrefsFile(String) is undefined for the type Context\n\tThe method createConfigurationContext(Configuration) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method createConfigurationContext(Configuration) is undefined for the type Context\n\tThe method createDisplayContext(Display) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method createDisplayContext(Display) is undefined for the type Context\n\tUserHandle cannot be resolved to a type\n\tThe method getBasePackageName() of type WidgetContextWrapper must override or implement a supertype method\n\tThe method getBasePackageName() is undefined for the type Context\n\tCompatibilityInfoHolder cannot be resolved to a type\n\tThe method getCompatibilityInfo(int) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method getCompatibilityInfo(int) is undefined for the type Context\n\tThe method getUserId() of type WidgetContextWrapper must override or implement a supertype method\n\tThe method getUserId() is undefined for the type Context\n\tUserHandle cannot be resolved to a type\n\tUserHandle cannot be resolved to a type\n\tThe method sendBroadcast(Intent, String, int) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method sendBroadcast(Intent, String) in the type Context is not applicable for the arguments (Intent, String, int)\n\tUserHandle cannot be resolved to a type\n\tUserHandle cannot be resolved to a type\n\tThe method sendOrderedBroadcast(Intent, String, int, BroadcastReceiver, Handler, int, String, Bundle) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method sendOrderedBroadcast(Intent, String, BroadcastReceiver, Handler, int, String, Bundle) in the type Context is not applicable for the arguments (Intent, String, int, BroadcastReceiver, Handler, int, String, Bundle)\n\tUserHandle cannot be resolved to a type\n\tUserHandle cannot be resolved to a type\n\tUserHandle cannot be resolved to a type\n\tThe method startActivities(Intent[], Bundle) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method startActivities(Intent[]) in the type Context is not applicable for the arguments (Intent[], Bundle)\n\tThe method startActivity(Intent, Bundle) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method startActivity(Intent) in the type Context is not applicable for the arguments (Intent, Bundle)\n\tThe method startIntentSender(IntentSender, Intent, int, int, int, Bundle) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method startIntentSender(IntentSender, Intent, int, int, int) in the type Context is not applicable for the arguments (IntentSender, Intent, int, int, int, Bundle)\n\tUserHandle cannot be resolved to a type\n\tUserHandle cannot be resolved to a type\n\tDisplayAdjustments cannot be resolved to a type\n\tDisplayAdjustments cannot be resolved to a type\n\tDisplayAdjustments cannot be resolved to a type\n");
    }

    protected final void attachWidgetContext(WidgetContext ctx) {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * This constructor has package-private access, so only code in letv.plugin.framework.core can
     * call it. The protected no-argument constructor is open to subclasses in any package.
     */
    WidgetContextWrapper(int widgetId, Context base) {
        throw new Error("Unresolved compilation problems: \n\tThe import android.os.UserHandle cannot be resolved\n\tThe import android.view.CompatibilityInfoHolder cannot be resolved\n\tThe import android.view.DisplayAdjustments cannot be resolved\n\tThe method getThemeResId() of type WidgetContextWrapper must override or implement a supertype method\n\tThe method getThemeResId() is undefined for the type Context\n\tThe method getSharedPrefsFile(String) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method getSharedPrefsFile(String) is undefined for the type Context\n\tThe method createConfigurationContext(Configuration) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method createConfigurationContext(Configuration) is undefined for the type Context\n\tThe method createDisplayContext(Display) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method createDisplayContext(Display) is undefined for the type Context\n\tUserHandle cannot be resolved to a type\n\tThe method getBasePackageName() of type WidgetContextWrapper must override or implement a supertype method\n\tThe method getBasePackageName() is undefined for the type Context\n\tCompatibilityInfoHolder cannot be resolved to a type\n\tThe method getCompatibilityInfo(int) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method getCompatibilityInfo(int) is undefined for the type Context\n\tThe method getUserId() of type WidgetContextWrapper must override or implement a supertype method\n\tThe method getUserId() is undefined for the type Context\n\tUserHandle cannot be resolved to a type\n\tUserHandle cannot be resolved to a type\n\tThe method sendBroadcast(Intent, String, int) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method sendBroadcast(Intent, String) in the type Context is not applicable for the arguments (Intent, String, int)\n\tUserHandle cannot be resolved to a type\n\tUserHandle cannot be resolved to a type\n\tThe method sendOrderedBroadcast(Intent, String, int, BroadcastReceiver, Handler, int, String, Bundle) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method sendOrderedBroadcast(Intent, String, BroadcastReceiver, Handler, int, String, Bundle) in the type Context is not applicable for the arguments (Intent, String, int, BroadcastReceiver, Handler, int, String, Bundle)\n\tUserHandle cannot be resolved to a type\n\tUserHandle cannot be resolved to a type\n\tUserHandle cannot be resolved to a type\n\tThe method startActivities(Intent[], Bundle) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method startActivities(Intent[]) in the type Context is not applicable for the arguments (Intent[], Bundle)\n\tThe method startActivity(Intent, Bundle) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method startActivity(Intent) in the type Context is not applicable for the arguments (Intent, Bundle)\n\tThe method startIntentSender(IntentSender, Intent, int, int, int, Bundle) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method startIntentSender(IntentSender, Intent, int, int, int) in the type Context is not applicable for the arguments (IntentSender, Intent, int, int, int, Bundle)\n\tUserHandle cannot be resolved to a type\n\tUserHandle cannot be resolved to a type\n\tDisplayAdjustments cannot be resolved to a type\n\tDisplayAdjustments cannot be resolved to a type\n\tDisplayAdjustments cannot be resolved to a type\n");
    }

    @Override
    public AssetManager getAssets() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public Resources getResources() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public PackageManager getPackageManager() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public ContentResolver getContentResolver() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public Looper getMainLooper() {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    public Context getApplicationContext() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void setTheme(int resid) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public int getThemeResId() {
        throw new Error("Unresolved compilation problems: \n\tThe method getThemeResId() of type WidgetContextWrapper must override or implement a supertype method\n\tThe method getThemeResId() is undefined for the type Context\n");
    }

    public Resources.Theme getTheme() {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    public ClassLoader getClassLoader() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public String getPackageName() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public ApplicationInfo getApplicationInfo() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public String getPackageResourcePath() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public String getPackageCodePath() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public File getSharedPrefsFile(String name) {
        throw new Error("Unresolved compilation problems: \n\tThe method getSharedPrefsFile(String) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method getSharedPrefsFile(String) is undefined for the type Context\n");
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public FileInputStream openFileInput(String name) throws FileNotFoundException {
        throw new Error("Unresolved compilation problem: \n");
    }

    public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
        throw new Error("Unresolved compilation problem: \n");
    }

    public boolean deleteFile(String name) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public File getFileStreamPath(String name) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public String[] fileList() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public File getFilesDir() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public File getExternalFilesDir(String type) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public File getObbDir() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public File getCacheDir() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public File getExternalCacheDir() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public File getDir(String name, int mode) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
            DatabaseErrorHandler errorHandler) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public boolean deleteDatabase(String name) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public File getDatabasePath(String name) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public String[] databaseList() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public Drawable getWallpaper() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public Drawable peekWallpaper() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public int getWallpaperDesiredMinimumWidth() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public int getWallpaperDesiredMinimumHeight() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void setWallpaper(Bitmap bitmap) throws IOException {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void setWallpaper(InputStream data) throws IOException {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void clearWallpaper() throws IOException {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void startActivity(Intent intent) {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * This method is final, so subclasses cannot change how an activity class name is parsed.
     */
    @Override
    public final boolean parseWidgetActivity(String className) {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    public boolean isNotWidgetService(String className) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void startActivities(Intent[] intents) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask,
            int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void sendBroadcast(Intent intent) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void sendBroadcast(Intent intent, String receiverPermission) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void sendOrderedBroadcast(Intent intent, String receiverPermission,
            BroadcastReceiver resultReceiver, Handler scheduler, int initialCode,
            String initialData, Bundle initialExtras) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void sendStickyBroadcast(Intent intent) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void sendStickyOrderedBroadcast(Intent intent, BroadcastReceiver resultReceiver,
            Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void removeStickyBroadcast(Intent intent) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter,
            String broadcastPermission, Handler scheduler) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    public ComponentName startService(Intent service) {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    public boolean stopService(Intent service) {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public boolean startInstrumentation(ComponentName className, String profileFile, Bundle arguments) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public Object getSystemService(String name) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public int checkPermission(String permission, int pid, int uid) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public int checkCallingPermission(String permission) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public int checkCallingOrSelfPermission(String permission) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void enforcePermission(String permission, int pid, int uid, String message) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void enforceCallingPermission(String permission, String message) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void enforceCallingOrSelfPermission(String permission, String message) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void revokeUriPermission(Uri uri, int modeFlags) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public int checkUriPermission(Uri uri, int pid, int uid, int modeFlags) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public int checkCallingUriPermission(Uri uri, int modeFlags) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public int checkCallingOrSelfUriPermission(Uri uri, int modeFlags) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public int checkUriPermission(Uri uri, String readPermission, String writePermission,
            int pid, int uid, int modeFlags) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void enforceUriPermission(Uri uri, int pid, int uid, int modeFlags, String message) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void enforceCallingUriPermission(Uri uri, int modeFlags, String message) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void enforceCallingOrSelfUriPermission(Uri uri, int modeFlags, String message) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void enforceUriPermission(Uri uri, String readPermission, String writePermission,
            int pid, int uid, int modeFlags, String message) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public Context createPackageContext(String packageName, int flags)
                throws PackageManager.NameNotFoundException {
        throw new Error("Unresolved compilation problem: \n");
    }

    public boolean isRestricted() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public Context createConfigurationContext(Configuration overrideConfiguration) {
        throw new Error("Unresolved compilation problems: \n\tThe method createConfigurationContext(Configuration) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method createConfigurationContext(Configuration) is undefined for the type Context\n");
    }

    public Context createDisplayContext(Display display) {
        throw new Error("Unresolved compilation problems: \n\tThe method createDisplayContext(Display) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method createDisplayContext(Display) is undefined for the type Context\n");
    }

    /**
     * UserHandle, CompatibilityInfoHolder and DisplayAdjustments come from the "unnamed" package
     * imported at the top, not from android.os or android.view.
     */
    public Context createPackageContextAsUser(String packageName, int flags, UserHandle user)
                    throws PackageManager.NameNotFoundException {
        throw new Error("Unresolved compilation problem: \n\tUserHandle cannot be resolved to a type\n");
    }

    public String getBasePackageName() {
        throw new Error("Unresolved compilation problems: \n\tThe method getBasePackageName() of type WidgetContextWrapper must override or implement a supertype method\n\tThe method getBasePackageName() is undefined for the type Context\n");
    }

    public CompatibilityInfoHolder getCompatibilityInfo(int displayId) {
        throw new Error("Unresolved compilation problems: \n\tCompatibilityInfoHolder cannot be resolved to a type\n\tThe method getCompatibilityInfo(int) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method getCompatibilityInfo(int) is undefined for the type Context\n");
    }

    public int getUserId() {
        throw new Error("Unresolved compilation problems: \n\tThe method getUserId() of type WidgetContextWrapper must override or implement a supertype method\n\tThe method getUserId() is undefined for the type Context\n");
    }

    public Intent registerReceiverAsUser(BroadcastReceiver receiver, UserHandle user,
                    IntentFilter filter, String broadcastPermission, Handler scheduler) {
        throw new Error("Unresolved compilation problem: \n\tUserHandle cannot be resolved to a type\n");
    }

    public void removeStickyBroadcastAsUser(Intent intent, UserHandle user) {
        throw new Error("Unresolved compilation problem: \n\tUserHandle cannot be resolved to a type\n");
    }

    public void sendBroadcast(Intent intent, String receiverPermission, int appOp) {
        throw new Error("Unresolved compilation problems: \n\tThe method sendBroadcast(Intent, String, int) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method sendBroadcast(Intent, String) in the type Context is not applicable for the arguments (Intent, String, int)\n");
    }

    public void sendBroadcastAsUser(Intent intent, UserHandle user) {
        throw new Error("Unresolved compilation problem: \n\tUserHandle cannot be resolved to a type\n");
    }

    public void sendBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission) {
        throw new Error("Unresolved compilation problem: \n\tUserHandle cannot be resolved to a type\n");
    }

    public void sendOrderedBroadcast(Intent intent, String receiverPermission, int appOp,
                    BroadcastReceiver resultReceiver, Handler scheduler, int initialCode,
                    String initialData, Bundle initialExtras) {
        throw new Error("Unresolved compilation problems: \n\tThe method sendOrderedBroadcast(Intent, String, int, BroadcastReceiver, Handler, int, String, Bundle) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method sendOrderedBroadcast(Intent, String, BroadcastReceiver, Handler, int, String, Bundle) in the type Context is not applicable for the arguments (Intent, String, int, BroadcastReceiver, Handler, int, String, Bundle)\n");
    }

    public void sendOrderedBroadcastAsUser(Intent intent, UserHandle user,
                    String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler,
                    int initialCode, String initialData, Bundle initialExtras) {
        throw new Error("Unresolved compilation problem: \n\tUserHandle cannot be resolved to a type\n");
    }

    public void sendStickyBroadcastAsUser(Intent intent, UserHandle user) {
        throw new Error("Unresolved compilation problem: \n\tUserHandle cannot be resolved to a type\n");
    }

    public void sendStickyOrderedBroadcastAsUser(Intent intent, UserHandle user,
                    BroadcastReceiver resultReceiver, Handler scheduler, int initialCode,
                    String initialData, Bundle initialExtras) {
        throw new Error("Unresolved compilation problem: \n\tUserHandle cannot be resolved to a type\n");
    }

    public void startActivities(Intent[] intents, Bundle options) {
        throw new Error("Unresolved compilation problems: \n\tThe method startActivities(Intent[], Bundle) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method startActivities(Intent[]) in the type Context is not applicable for the arguments (Intent[], Bundle)\n");
    }

    public void startActivity(Intent intent, Bundle options) {
        throw new Error("Unresolved compilation problems: \n\tThe method startActivity(Intent, Bundle) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method startActivity(Intent) in the type Context is not applicable for the arguments (Intent, Bundle)\n");
    }

    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask,
                    int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        throw new Error("Unresolved compilation problems: \n\tThe method startIntentSender(IntentSender, Intent, int, int, int, Bundle) of type WidgetContextWrapper must override or implement a supertype method\n\tThe method startIntentSender(IntentSender, Intent, int, int, int) in the type Context is not applicable for the arguments (IntentSender, Intent, int, int, int, Bundle)\n");
    }

    public ComponentName startServiceAsUser(Intent service, UserHandle user) {
        throw new Error("Unresolved compilation problem: \n\tUserHandle cannot be resolved to a type\n");
    }

    public boolean stopServiceAsUser(Intent service, UserHandle user) {
        throw new Error("Unresolved compilation problem: \n\tUserHandle cannot be resolved to a type\n");
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    public void startWidgetActivity(Intent intent) {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    public ComponentName startWidgetService(Intent intent) {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    public boolean stopWidgetService(Intent intent) {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    public boolean bindWidgetService(Intent service, ServiceConnection conn, int flags) {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    public void unbindWidgetService(ServiceConnection conn) {
        throw new Error("Unresolved compilation problem: \n");
    }

    private Bundle makePluginIntentExtras(Intent intent) {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    public int getWidgetId() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public File[] getExternalFilesDirs(String type) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public File[] getObbDirs() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public File[] getExternalCacheDirs() {
        throw new Error("Unresolved compilation problem: \n");
    }

    @Override
    public Context getNestedAppContext() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public File getNoBackupFilesDir() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public File getCodeCacheDir() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public File[] getExternalMediaDirs() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public String getOpPackageName() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public DisplayAdjustments getDisplayAdjustments(int displayId) {
        throw new Error("Unresolved compilation problems: \n\tDisplayAdjustments cannot be resolved to a type\n\tDisplayAdjustments cannot be resolved to a type\n\tDisplayAdjustments cannot be resolved to a type\n");
    }
}
