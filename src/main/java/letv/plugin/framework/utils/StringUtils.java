package letv.plugin.framework.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

public final class StringUtils {

    /** Permissions a widget apk may not request. */
    private static final List<String> DANGEROUS_PERMISSIONS = Arrays.asList(
            "android.permission.SEND_SMS", "android.permission.CALL_PHONE",
            "android.permission.READ_SMS", "android.permission.RECEIVE_SMS",
            "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
            "android.permission.READ_CALL_LOG", "android.permission.RECORD_AUDIO",
            "android.permission.CAMERA", "android.permission.INSTALL_PACKAGES",
            "android.permission.DELETE_PACKAGES");

    private StringUtils() {
    }

    public static boolean equalsNull(String s) {
        // Both null and "" count as empty; a string of spaces does not.
        return s == null || s.length() == 0;
    }

    /**
     * The first permission the apk requests that is in the dangerous list, or "" when it requests
     * none of them or cannot be read.
     */
    public static String checkDangerousPermission(Context context, String apkPath) {
        // Reads the apk file without installing it; null when it cannot be read.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath,
                PackageManager.GET_PERMISSIONS);
        if (info != null && info.requestedPermissions != null) {
            for (String permission : info.requestedPermissions) {
                // The apk's own request order decides which permission is returned, not this
                // list's.
                if (DANGEROUS_PERMISSIONS.contains(permission)) {
                    return permission;
                }
            }
        }
        // A caller can test this result with equalsNull.
        return "";
    }
}
