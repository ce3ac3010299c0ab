/*
 * Two static helpers, one over PackageManager and one that sends the installer intent. Both take a
 * file path, and neither checks that the file exists before using it.
 */
package com.telrevan.filetransfer.sharefiles.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Installs a received APK and tells whether its package is already on the phone.
 */
public class ApkUtils {

    /** False when the file is no readable APK or its package is not installed. */
    public static boolean isInstalled(Context context, String apkPath) {
        PackageManager packageManager = context.getPackageManager();
        // Reads the package name from the file itself; the result is null when the file cannot be
        // read as an APK.
        PackageInfo archive = packageManager.getPackageArchiveInfo(apkPath, 0);
        if (archive == null) {
            return false;
        }
        try {
            // Only the package name is compared, so any installed version counts, newer or older.
            packageManager.getPackageInfo(archive.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Hands the APK to the system installer, through the app's FileProvider from API 24. */
    public static void install(Context context, String apkPath) {
        File file = new File(apkPath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the app's package name plus ".provider"; FileProvider throws if no
            // provider with that authority covers this file.
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK is needed when
        // context is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
