/*
 * Static helpers that ask the PackageManager about a package by name: its version name, target
 * SDK, first install time or installed state. They also compare dotted version strings and open
 * the system uninstall screen. Each lookup catches its own exceptions and returns a fallback value
 * (empty string, -1, null or false) instead of throwing, so callers must check for those values.
 * MntDevice uses isInstalled in its root check.
 */
package com.talsara.gatekeeper.mnt;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.util.regex.Pattern;
import app.device.AppLogger;

public class MntApplication {
    private static final String TAG = MntApplication.class.getSimpleName();

    /**
     * Returns the empty string when the package is not installed, and the not-found exception is
     * dropped without logging.
     */
    public static String getVersionName(Context context, String packageName) {
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            //NameNotFound
        }
        return versionName;
    }

    /**
     * Despite the name, the value read is the package's targetSdkVersion, not its version code. A
     * result of -1 means the lookup failed and the exception was logged.
     */
    public static int getVersionCodeTarget(Context context, String packageName) {
        ApplicationInfo applicationInfo;
        int versionCode = -1;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                versionCode = applicationInfo.targetSdkVersion;
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return versionCode;
    }

    public static String getAppInstallTime(Context context, String packageName) {
        String appInstallTime = null;
        try {
            long appInstallTimeMill;

            PackageManager pm = context.getPackageManager();
            // PackageInfo has no firstInstallTime below API 9, so the APK file's last-modified
            // time at sourceDir is used instead.
            if (android.os.Build.VERSION.SDK_INT < 9) {
                String appSourceDir = pm.getApplicationInfo(packageName, 0).sourceDir;
                File appSourceFile = new File(appSourceDir);
                appInstallTimeMill = appSourceFile.lastModified();
            } else {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                appInstallTimeMill = packageInfo.firstInstallTime;
            }

            appInstallTime = MntUtil.formatTime(appInstallTimeMill);

        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logException(TAG, e);
        }
        // Stays null when the package is not found.
        return appInstallTime;
    }

    /**
     * The padded strings are compared character by character, so only the sign of the result
     * orders the versions. For example, "1.10" and "1.9" become "  1 10" and "  1  9"; at index 4
     * '1' ranks above ' ', so the result is positive. A version with more parts sorts after its
     * prefix, so "1.2" comes before "1.2.0".
     */
    public static int compareVersion(String version1, String version2) {

        String v1 = normalisedVersion(version1);
        String v2 = normalisedVersion(version2);

        return v1.compareTo(v2);
    }

    private static String normalisedVersion(String version) {
        return normalisedVersion(version, ".", 3);
    }

    /**
     * Pads each part on the left to maxWidth and keeps longer parts whole. For example, "1.2"
     * becomes "  1  2". Pattern.LITERAL keeps "." from matching any character.
     */
    private static String normalisedVersion(String version, String sep, int maxWidth) {
        String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            sb.append(String.format("%" + maxWidth + 's', s));
        }
        return sb.toString();
    }

    /**
     * Returns the installed version name, or null for a null or empty name, a missing package or
     * any other failure. Only the not-found case is silent. Callers treat a non-null result as
     * installed.
     */
    public static String isInstalled(PackageManager pm, String packageName) {
        try {
            if (packageName == null || "".equals(packageName)) {
                AppLogger.logError(TAG, "input error: [" + packageName + "]");
                return null;
            }

            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info != null) {
                return info.versionName;
            } else {
                AppLogger.logError(TAG, "PackageInfo is null: " + packageName);
                return null;
            }
        } catch (PackageManager.NameNotFoundException e2) {
            return null;
        } catch (Exception e) {
            AppLogger.logError(TAG, "packageName Exception: " + packageName);
            AppLogger.logException(TAG, e);
            return null;
        }

    }

    /**
     * True means only that the system uninstall activity was started, and the user can still
     * cancel it. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity.
     */
    public static boolean uninstallApk(Context context, String packageName) {

        String pkgPackage = "package:" + packageName;

        try {
            Intent intent;
            intent = new Intent(Intent.ACTION_DELETE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(pkgPackage));

            context.startActivity(intent);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            return false;
        }
        return true;
    }
}
