/*
 * Copies widget apks into a private install directory, reads each one's package info and meta-data
 * into a WidgetImpl, and extracts its native libraries. installAssetsWidgets first clears old apks
 * from the install dir, then installs every apk asset through installWidget.
 * loadPrivateFolderWidgets rebuilds widgets from apks already in that dir, and
 * installUpgradedWidgets moves files listed by the upgrade manager there for a later load. All
 * paths hang off the directory Context.getDir returns for StartUpReceiver.ACTIONNAME: apks go in a
 * subfolder of the same name, and each widget's data goes in a subfolder named after the widget.
 */
package letv.plugin.framework.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import letv.plugin.framework.base.Widget;
import letv.plugin.framework.log.Logger;
import letv.plugin.framework.utils.StringUtils;

final class WidgetInstaller {

    /**
     * Matched with a plain endsWith, so any name ending in these three letters counts, with or
     * without a dot before them.
     */
    static final String WIDGET_FILE_EXTENSION = "apk";// apk文件
    /**
     * Prefix test for zip entries, used together with the ".so" suffix check in
     * installSoLibInWidgetApk.
     */
    private static final String APK_LIB = "lib";// apk文件lib目录名称
    private static final String LIB_PREFIX = "lib";// 依赖库前缀
    private static final String LIB_SUFFIX = ".so";// linux适配库后缀

    /**
     * The keys below are read by parseWidgetInfo from the apk's application meta-data.
     */
    private static final String WIDGET_INFO_KEY_ID = "widgetId";// 控件ID
    private static final String WIDGET_INFO_KEY_NAME = "widgetName";
    private static final String WIDGET_INFO_KEY_ACTIVATOR = "widgetActivator";
    private static final String WIDGET_INFO_KEY_SUPPROT_LETV_DEVICE = "supportLetvDevice";
    private static final String WIDGET_INFO_KEY_SUPPROT_OTHER_DEVICE = "supportOtherDevice";
    private static final String WIDGET_INFO_KEY_MIN_FRAMEWORK_VERSION = "minFrameworkVersion";
    private static final String WIDGET_INFO_KEY_MIN_ANDROID_VERSION = "minAndroidVersion";
    private static final String WIDGET_INFO_KEY_DEPENDENT_PACKAGES = "dependentPackages";

    /**
     * Supplies the assets, the package manager and the private directory root for every path built
     * here.
     */
    private Context mContext;

    private Logger mLogger;

    WidgetInstaller(Context context) {
        mContext = context;
        mLogger = new Logger(LogGloble.PRE + " " + WidgetInstaller.class.getSimpleName());
    }

    public List<Widget> installAssetsWidgets() {
        List<Widget> list = null;
        // Installing from assets first removes the apk files left in the install dir, so the
        // assets' widgets replace them.
        clearInstallFolder();
        try {
            // list("") lists only the top level of the assets; nested asset folders are not
            // searched.
            String[] assetNames = mContext.getAssets().list("");
            List<String> apkNames = new ArrayList<String>();
            if (assetNames != null) {
                for (String fileName : assetNames) {
                    if (fileName.endsWith(WIDGET_FILE_EXTENSION)) {
                        apkNames.add(fileName);
                    }
                }
            }
            // With no apk assets the method returns null rather than an empty list.
            if (apkNames.size() > 0) {
                list = new ArrayList<Widget>();
                for (String fileName : apkNames) {
                    InputStream is = mContext.getAssets().open(fileName);
                    // installWidget returns null for a widget rejected for its permissions, so the
                    // list can hold null entries. Its RuntimeExceptions for copy, parse or library
                    // failures are not caught here and end the whole batch.
                    Widget w = installWidget(is, fileName);
                    list.add(w);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from listing or opening assets is turned into a RuntimeException,
            // which also ends the batch.
            throw new RuntimeException("WidgetInstaller error, cannot install widgets from assets!");
        }
        return list;
    }

    /**
     * Extracts every entry under "lib" ending in ".so" into the widget's lib dir, dropping the ABI
     * subfolder. Entries with the same file name overwrite each other, and the last one in zip
     * order wins. Returns false when the libraries could not be extracted.
     */
    private boolean installSoLibInWidgetApk(Widget w) {
        // The widget's location and data dir must already be set; both callers run parseWidgetInfo
        // and setDataDir before this.
        File apkFile = new File(w.getLocation());
        File dir = new File(w.getLibDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        boolean result = true;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkFile);
            Enumeration<?> entries = zipFile.entries();
            String entryName = null;
            String desFileName = null;
            int toIndex = -1;
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                entryName = entry.getName();
                // Example: "lib/armeabi-v7a/libfoo.so" matches; lastIndexOf('/') is 15, so
                // substring(16) writes it as "libfoo.so" in the lib dir.
                if (entryName.startsWith(APK_LIB) && entryName.endsWith(LIB_SUFFIX)) {
                    toIndex = entryName.lastIndexOf('/');
                    desFileName = entryName.substring(toIndex + 1);

                    InputStream in = zipFile.getInputStream(entry);

                    File desFile = new File(dir, desFileName);
                    mLogger.v("unzip so lib: " + desFileName);
                    // copy closes the entry stream itself and deletes a partly written file when
                    // writing fails.
                    copy(in, desFile);

                    in.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an unreadable zip, marks the whole extraction as failed.
            result = false;
        } finally {
            try {
                if (zipFile != null)
                    zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!result) {
            // On failure the lib dir and any files already extracted into it are removed.
            delete(dir);
        }
        return result;
    }

    /**
     * Loads apks already present in the install dir. Unparseable widgets, widgets whose
     * dependent packages cannot be confirmed and widgets whose native libraries cannot be
     * extracted are skipped. The list is created on the first apk
     * file, so the result may be empty rather than null.
     */
    public List<Widget> loadPrivateFolderWidgets() {
        List<Widget> list = null;
        String installedDir = getWidgetInstallDir();
        File dir = new File(installedDir);
        if (dir.exists()) {
            if (dir.isDirectory()) {
                File[] dirList = dir.listFiles();
                if (dirList != null && dirList.length > 0) {
                    for (File file : dirList) {
                        String name = file.getName();
                        if (!file.isDirectory() && name.endsWith(WIDGET_FILE_EXTENSION)) {
                            if (list == null) {
                                list = new ArrayList<Widget>();
                            }
                            // parseWidgetInfo returns null for an archive the package manager
                            // cannot read, and such an apk is skipped.
                            WidgetImpl w = (WidgetImpl) parseWidgetInfo(file.getAbsolutePath());
                            if (w == null) {
                                continue;
                            }
                            // The data dir has to be set before installSoLibInWidgetApk, which
                            // writes into getLibDir derived from it.
                            w.setDataDir(getWidgetDir(w.getName()));
                            String dependentPackagesStr = w.hasLightManifest()
                                    ? w.getLightManifest().getDependentPackages() : null;
                            if (!StringUtils.equalsNull(dependentPackagesStr)) {
                                // UpgradeManager.confirmDependentPackages decides whether the
                                // listed packages are present; a false result drops only this
                                // widget.
                                boolean result = UpgradeManager.confirmDependentPackages(dependentPackagesStr);
                                if (!result) {
                                    mLogger.e("dependentPackagesStr error: " + dependentPackagesStr + " not found!!");
                                    continue;
                                }
                            }
                            if (!installSoLibInWidgetApk(w)) {
                                continue;
                            }
                            list.add(w);
                        }
                    }
                }
            }
        }
        return list;
    }

    private String getWidgetDir(String widgetName) {
        // For a widget named "clock" the result is the getDir path plus "/clock/"; Context.getDir
        // creates the parent directory if it is missing.
        String parentPath = mContext.getDir(StartUpReceiver.ACTIONNAME, Context.MODE_PRIVATE).getAbsolutePath();
        String childPath = new StringBuilder().append(widgetName).append(File.separator).toString();
        return parentPath + File.separator + childPath;
    }

    private String getWidgetInstallDir() {
        // Same root as getWidgetDir with a subfolder named after StartUpReceiver.ACTIONNAME; the
        // trailing separator lets installWidget append a file name directly.
        String parentPath = mContext.getDir(StartUpReceiver.ACTIONNAME, Context.MODE_PRIVATE).getAbsolutePath();
        return new StringBuilder(parentPath).append(File.separator).append(StartUpReceiver.ACTIONNAME)
                .append(File.separator).toString();
    }

    public String getWidgetUpgradeDownloadDir() {
        // Takes the third dot-separated part of the package name, e.g. "com.example.weather" gives
        // "weather", so the result ends in "/weather/download/". A package name with fewer than
        // three parts makes the index throw ArrayIndexOutOfBoundsException.
        String widgetName = mContext.getPackageName().split("\\.")[2];
        String parentPath = mContext.getDir(StartUpReceiver.ACTIONNAME, Context.MODE_PRIVATE).getAbsolutePath();
        return new StringBuilder(parentPath).append(File.separator).append(widgetName)
                .append(File.separator).append("download").append(File.separator).toString();
    }

    /**
     * Removes only the top-level apk files of the install dir; widget data dirs and extracted
     * libraries stay.
     */
    private void clearInstallFolder() {
        String installedDir = getWidgetInstallDir();
        File dir = new File(installedDir);
        if (dir != null && dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                List<File> filesList = new ArrayList<File>();
                for (File file : files) {
                    String fileName = file.getName();
                    if (fileName.endsWith(WIDGET_FILE_EXTENSION)) {
                        filesList.add(file);
                    }
                }
                if (filesList.size() > 0) {
                    for (File file : filesList) {
                        // Delete results are ignored, so a file that cannot be removed stays where
                        // loadPrivateFolderWidgets would find it.
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Clears one level: child files, then the directory. File.delete fails on a non-empty
     * directory, so a child folder with contents stays, and so does the parent. The flat lib dir
     * made by installSoLibInWidgetApk has no such folders.
     */
    private void delete(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                for (File f : file.listFiles()) {
                    f.delete();
                }
            }
            file.delete();
        }
    }

    private Widget installWidget(InputStream is, String fileName) {
        WidgetImpl w = null;
        // The install dir ends with a separator, so appending the asset name gives the apk's full
        // path.
        String apk = new StringBuilder(getWidgetInstallDir()).append(fileName).toString();
        File f = new File(apk);
        File installDir = f.getParentFile();
        if (installDir != null && !installDir.exists()) {
            installDir.mkdirs();
        }
        f.deleteOnExit();
        try {
            copy(is, f);
        } catch (IOException e) {
            throw new RuntimeException("WidgetInstaller error, cannot copy widget file to install dir!", e);
        }
        // The check runs on the copied file, so a rejected apk is first written to disk and then
        // deleted below.
        String dangerousPermission = StringUtils.checkDangerousPermission(mContext, apk);
        // A non-empty result means a listed permission was found. The widget is then skipped with
        // null instead of failing the batch, and its copy is removed.
        if (!StringUtils.equalsNull(dangerousPermission)) {
            try {
                throw new Exception("WidgetInstaller installWidget error, " + fileName
                        + " has dangerous permission: " + dangerousPermission);
            } catch (Exception e) {
                e.printStackTrace();
                f.delete();
                return null;
            }
        }
        // copy deletes the file when closing a stream fails without rethrowing, so this check
        // catches a copy that returned normally but left no file.
        if (f.exists()) {
            w = (WidgetImpl) parseWidgetInfo(f.getAbsolutePath());
            if (w == null)
                throw new RuntimeException("WidgetInstaller error, parse widget info failed!");
            // setDataDir has to follow parsing because the data dir is named after the widget name
            // read from meta-data.
            w.setDataDir(getWidgetDir(w.getName()));
            if (!installSoLibInWidgetApk(w))
                throw new RuntimeException("WidgetInstaller error, cannot install so libs of " + fileName);
            return w;
        } else {
            throw new RuntimeException("WidgetInstaller error, cannot copy widget file!");
        }
    }

    Widget parseWidgetInfo(String apkPath) {
        // GET_META_DATA is needed for applicationInfo.metaData to be filled; GET_SERVICES also
        // fills the service list of the returned info.
        PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(apkPath,
                PackageManager.GET_META_DATA | PackageManager.GET_SERVICES);
        if (packageInfo != null) {
            // Assumes the apk declares application meta-data; with none this is null and the first
            // getInt throws NullPointerException. Missing keys yield 0, false or null.
            Bundle metaData = packageInfo.applicationInfo.metaData;
            WidgetImpl widget = new WidgetImpl();
            widget.setLocation(apkPath);
            widget.setPackageInfo(packageInfo);
            widget.setWidgetId(metaData.getInt(WIDGET_INFO_KEY_ID));
            widget.setVersionName(packageInfo.versionName);
            widget.setVersionCode(packageInfo.versionCode);
            widget.setName(metaData.getString(WIDGET_INFO_KEY_NAME));
            widget.setWidgetActivitor(metaData.getString(WIDGET_INFO_KEY_ACTIVATOR));
            widget.setLetvDevicesSupported(metaData.getBoolean(WIDGET_INFO_KEY_SUPPROT_LETV_DEVICE));
            widget.setOtherDevicesSupported(metaData.getBoolean(WIDGET_INFO_KEY_SUPPROT_OTHER_DEVICE));
            widget.setMinFramworkVersion(metaData.getInt(WIDGET_INFO_KEY_MIN_FRAMEWORK_VERSION));
            widget.setMinAndroidVersion(metaData.getInt(WIDGET_INFO_KEY_MIN_ANDROID_VERSION));
            // The raw string is split on ";" by setDependentPackages.
            widget.setDependentPackages(metaData.getString(WIDGET_INFO_KEY_DEPENDENT_PACKAGES));
            return widget;
        } else {
            mLogger.w("WidgetInstaller error, cannot parse info from package: " + apkPath);
            return null;
        }

    }

    private void copy(InputStream is, File outFile) throws IOException {
        boolean success = false;
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(outFile);
            // Copies in 1024-byte chunks; read returns -1 at the end of the stream, which ends the
            // loop.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            success = true;
        } catch (IOException e) {
            success = false;
            throw e;
        } finally {
            // Both streams are always closed here, so callers cannot reuse the input stream
            // afterwards.
            try {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
            } catch (IOException e) {
                // A failed close marks the copy as failed without rethrowing; the delete below is
                // then the only sign of it.
                success = false;
            }
            if (!success && outFile != null) {
                outFile.delete();
            }
        }
    }

    public void installUpgradedWidgets() {// 更新时，把更新文件替换原来的文件，待下次升级时调用
        // Reads the pending file list from the shared upgrade manager; nothing happens when none
        // is set.
        UpgradeManager upgradeManager = LetvPluginCenter.mWidgetUpgradeManager;
        if (upgradeManager != null) {
            List<File> upgradeFiles = upgradeManager.mUpgradeFiles;
            if (!upgradeFiles.isEmpty()) {
                String installedDir = getWidgetInstallDir();
                Iterator<File> iterator = upgradeFiles.listIterator();
                while (iterator.hasNext()) {
                    File upgradeFile = iterator.next();
                    String absPath = upgradeFile.getAbsolutePath();
                    // The target keeps the upgrade file's name with its leading separator, e.g.
                    // "/clock.apk", appended to the install dir.
                    File originalFile = new File(installedDir + absPath.substring(absPath.lastIndexOf(File.separator)));
                    if (originalFile.exists()) {
                        // An existing apk is deleted before the rename; if that delete fails, the
                        // upgrade file stays where it is.
                        boolean success = originalFile.delete();
                        if (success) {
                            boolean renamed = upgradeFile.renameTo(originalFile);
                            if (renamed) {
                                mLogger.w("replace  success: " + originalFile.getName());
                            }
                        }
                    } else {
                        upgradeFile.renameTo(originalFile);
                    }
                    // The entry is removed whether or not the move worked, so a failed move is not
                    // retried from this list.
                    iterator.remove();
                    LogGloble.w("jdoe installUpgradedWidgets file: " + upgradeFile.getAbsolutePath());
                    LogGloble.w("jdoe installUpgradedWidgets originalFile: " + originalFile.getAbsolutePath());
                }
            }
        }
    }

}
