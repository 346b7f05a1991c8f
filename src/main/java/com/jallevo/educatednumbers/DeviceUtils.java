/*
 * Reads the installed app's version name and checks whether the storage permission is held.
 */
package com.jallevo.educatednumbers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version and the permissions it holds.
 */
public class DeviceUtils {
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package cannot be found, the version name is an empty string.
            return "";
        }
    }

    public static class Permissions {
        public static boolean hasStorageAccess(Context context) {
            // Only the write permission is checked, and only whether it is granted right now.
            return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }
}
