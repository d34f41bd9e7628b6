/*
 * Static queries about the device: OS version, model, maker, network country, connection type,
 * phone number and whether the device looks rooted. The root check runs three stages in order
 * (known file paths, then known data directories, then known packages through
 * MntApplication.isInstalled) and stops at the first hit. Reading the phone number goes through
 * the runtime permission check. Whenever the system gives no number, it falls back to a number
 * stored in MntDatabase.
 */
package com.talsara.gatekeeper.mnt;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.talsara.gatekeeper.app.config.Agent;

import java.io.File;
import app.device.AppLogger;
import app.device.MntDatabase;

public class MntDevice {
    private static final String TAG = MntDevice.class.getSimpleName();

    private static String m_deviceId;
    private static String m_deviceType;

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the string "yes" or "no", not a boolean. Each later stage runs only when the earlier
     * stages found nothing.
     */
    public static String isRooting(Context con) {
        String[] rootPaths = {"/system/bin/su", "/system/sbin/su", "/system/xbin/su", "/system/bin/.user/.su", "/dev/com.noshufou.android.su", "/data/app/com.tegrak.lagfix.apk", "/system/app/Superuser.apk",
                "/data/app/eu.chainfire.supersu.apk", "/data/app/com.noshufou.android.su.apk", "/data/app/com.jrummy.root.browserfree.apk"};
        boolean isRootingFlag = false;

        //  루팅경로체크 (1)
        for (String path : rootPaths) {
            // isFile is false both for a missing path and for a directory, so only a regular file
            // at a listed path counts.
            isRootingFlag = new File(path).isFile();
            if (isRootingFlag) {
                break;
            }
        }

        //  루팅경로체크 (2)
        if (!isRootingFlag) {
            String[] rootPaths2 = {"/data/data/com.noshufou.android.su", "/data/data/com.tegrak.lagfix", "/data/data/eu.chainfire.supersu", "/data/data/com.noshufou.android.su",
                    "/data/data/com.jrummy.root.browserfree"};

            for (String path : rootPaths2) {
                // The paths here are package data folders, so isDirectory is the test.
                isRootingFlag = new File(path).isDirectory();
                if (isRootingFlag) {
                    break;
                }
            }
        }

        // 루팅앱설치 체크 (1)
        // 루팅 관련 앱: me.blog.markan.UnRooting // com.formyhm.hideroot (Hide my Root)
        if (!isRootingFlag) {
            String[] apps = {"com.tegrak.lagfix", "eu.chainfire.supersu", "com.noshufou.android.su", "com.jrummy.root.browserfree", "com.jrummy.busybox.installer", "me.blog.markan.UnRooting",
                    "com.formyhm.hideroot"};

            for (String app : apps) {
                if (MntApplication.isInstalled(con.getPackageManager(), app) != null) {
                    isRootingFlag = true;
                    break;
                }
            }
        }

        if (isRootingFlag) {
            return "yes";
        } else {
            return "no";
        }
    }

    /**
     * Returns null when the telephony lookup throws, and the exception is logged.
     */
    public static String getCountryCode(Context mContext) {
        String countryCode = null;
        try {
            TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = telMgr.getNetworkCountryIso();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return countryCode;
    }

    /*
     * return 1: 3G(Mobile network) return 2: Wi-Fi return 0: offline
     */
    public static int checkNetwork(Context context) {
        //  스탠드얼론 에이전트는 네트워크 체크를 하지 않는다.
        if (Agent.getAgentStandAloneType() == Agent.AGENT_STANDALONE) {
            return 1;
        }

        // Wi-Fi is checked before mobile, so a device with both connected reports 2.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null && wifi.isAvailable() && wifi.isConnected()) {
            return 2;
        }

        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null && mobile.isAvailable() && mobile.isConnected()) {
            return 1;
        }

        AppLogger.logDebug(TAG, "Network is not available !!!");
        return 0;
    }

    public static String getTelephoneNumber(Context context) {
        String result = null;

        try {
            TelephonyManager telMgr;

            // From Android M this permission is granted at run time. Without READ_PHONE_STATE the
            // number is not read at all, and the stored copy or "unknown" is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isCheck = MntPermission.checkPermission(context, Manifest.permission.READ_PHONE_STATE);
                if (isCheck == false) {
                    result = MntDatabase.getTelephoneNumber(context);
                    return result != null ? result : "unknown";
                }
            }

            telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (telMgr == null || "".equals(telMgr)) {
                result = MntDatabase.getTelephoneNumber(context);
                return result != null ? result : "unknown";
            }

            // getLine1Number can return null or empty, and both fall back to the stored value or
            // "unknown".
            result = telMgr.getLine1Number();

            if (result == null || "".equals(result)) {
                result = MntDatabase.getTelephoneNumber(context);
                return result != null ? result : "unknown";
            }

            //  Replace the Korean country code prefix "+82" with the local prefix "0".
            if (result.contains("+82")) {
                // replace changes every occurrence, not only a leading prefix.
                result = result.replace("+82", "0");
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        // After an exception this returns whatever result held at that point, which is null if the
        // failure came before getLine1Number.
        return result;
    }

    public static String getModelName() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
