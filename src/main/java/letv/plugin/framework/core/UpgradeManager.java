package letv.plugin.framework.core;

import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The framework's side of widget upgrades: the apks the upgrade service left in the download
 * folder, waiting to be moved into the install folder.
 */
final class UpgradeManager {

    final List<File> mUpgradeFiles = new ArrayList<File>();

    UpgradeManager(String downloadDir) {
        // listFiles returns null when the folder is missing or unreadable; then no upgrades are
        // listed.
        File[] files = new File(downloadDir).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only plain files with the widget extension count; subfolders and other files are
                // left in place. The order is whatever listFiles gives.
                if (file.isFile() && file.getName().endsWith(WidgetInstaller.WIDGET_FILE_EXTENSION)) {
                    mUpgradeFiles.add(file);
                }
            }
        }
    }

    /** True when every package in the ';'-separated list is installed on the device. */
    static boolean confirmDependentPackages(String dependentPackages) {
        PackageManager pm = WidgetManager.getHostAppContext().getPackageManager();
        // The list must not be null. split reads the separator as a regular expression.
        for (String packageName : dependentPackages.split(WidgetImpl.DEPENDENT_PACKAGE_SEPARATOR)) {
            try {
                pm.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // The first missing package ends the check.
                return false;
            }
        }
        return true;
    }
}
