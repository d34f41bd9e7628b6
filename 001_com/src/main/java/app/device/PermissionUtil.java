/*
 * Checks and requests Android runtime permissions and a few special accesses. Static arrays group
 * permission names for different screens, and runtimePermissions picks one of them by API level
 * when the class loads. getMissingPermissions checks that list against the current grants. The
 * request helpers pass arrays to Activity.requestPermissions, whose answer comes back to the
 * activity's result callback with the given request code. Below API 23, hasPermission,
 * canDrawOverlays and both missing-permission helpers report everything as granted.
 */
package app.device;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;

public class PermissionUtil {
    public static final String TAG = "j";

    public static String[] storageAudioPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
    };

    public static String[] cameraStoragePermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Becomes runtimePermissions on API 33 and later.
     */
    public static String[] cameraNotificationPermissions = {
            Manifest.permission.CAMERA,
            "android.permission.POST_NOTIFICATIONS",
            Manifest.permission.READ_PHONE_STATE,
    };

    public static String[] locationAudioPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
    };

    public static String[] allPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
    };

    public static String[] cameraAudioPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
    };

    // Android 13 이상에서는 알림 권한을 포함한 목록을 사용
    public static String[] runtimePermissions;

    static {
        // This block must stay below the two arrays it selects from: static initialisers run in
        // text order, so a block placed earlier would store null.
        runtimePermissions = selectRuntimePermissions();
    }

    /**
     * Example: on API 33 the result holds CAMERA, POST_NOTIFICATIONS and READ_PHONE_STATE; on API
     * 32 it holds CAMERA, READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE. It returns the shared array
     * itself, so a caller that writes into it changes the stored list.
     */
    public static String[] selectRuntimePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return cameraNotificationPermissions;
        } else {
            return cameraStoragePermissions;
        }
    }

    /**
     * Refers to the same array object as locationAudioPermissions, not a copy.
     */
    public static String[] locationPermissionsAlias = locationAudioPermissions;

    public static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    public static String[] locationAudioStoragePermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * Returns true for any context; nothing is checked.
     */
    public static boolean isAlwaysAllowed(Context context) {
        return true;
    }

    /**
     * Overlay access is a settings toggle rather than a runtime grant, so from API 23 on it is
     * read from Settings.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        return (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns the entries of runtimePermissions that are not yet granted, in list order. Example:
     * on API 33 with only CAMERA granted, the result is POST_NOTIFICATIONS and READ_PHONE_STATE.
     * An empty array, never null, means nothing is missing; the count is logged.
     */
    public static String[] getMissingPermissions(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new String[0];
        }

        ArrayList<String> permissions = new ArrayList<String>();
        for (String s : runtimePermissions) {
            int result = context.checkSelfPermission(s);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissions.add(s);
            }
        }

        String[] result = new String[0];
        if (permissions.size() > 0) {
            result = new String[permissions.size()];
            permissions.toArray(result);
        }

        AppLogger.logDebug(TAG, "CheckPermission result :" + result.length);

        return result;
    }

    /**
     * Runs the same check over a caller's list, which must not be null. An empty result again
     * means all are granted, and nothing is logged.
     */
    public static String[] filterMissingPermissions(Context context, String[] permList) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new String[0];
        }

        ArrayList<String> permissions = new ArrayList<String>();
        for (String s : permList) {
            int result = context.checkSelfPermission(s);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissions.add(s);
            }
        }

        String[] result = new String[0];
        if (permissions.size() > 0) {
            result = new String[permissions.size()];
            permissions.toArray(result);
        }

        return result;
    }

    /**
     * Reads the usage-stats app-op for this app's uid. Only MODE_ALLOWED counts, so a default or
     * ignored mode gives false, as does any exception. Below API 21, true is returned without a
     * check.
     */
    public static boolean hasUsageStatsAccess(Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return true;
            }

            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOp(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, applicationInfo.packageName);

            return (mode == AppOpsManager.MODE_ALLOWED);
        }
        catch( Exception e ) {
            return false;
        }
    }

    /**
     * Each name is logged before the system request is made, and any exception is logged rather
     * than thrown. The answer reaches the activity's onRequestPermissionsResult with requestCode.
     * The argument order differs from requestPermissionsWithCode.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        try {
            for (String s : permissions) {
                activity.shouldShowRequestPermissionRationale(s);
            }

            for (String s : permissions) {
                AppLogger.logDebug(TAG, "Diabled permission ( " + s + " )");
            }

            activity.requestPermissions(permissions, requestCode);
        }
        catch( NullPointerException e ) {
            AppLogger.logException(TAG, e);
        }
        catch( Exception e ) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Same as requestPermissions, but the list comes before the request code.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissionsWithCode(Activity activity, String[] permList, int requestCode) {
        try {
            for (String s : permList) {
                activity.shouldShowRequestPermissionRationale(s);
            }

            for (String s : permList) {
                AppLogger.logDebug(TAG, "Diabled permission ( " + s + " )");
            }

            activity.requestPermissions(permList, requestCode);
        }
        catch( NullPointerException e ) {
            AppLogger.logException(TAG, e);
        }
        catch( Exception e ) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Asks only when the permission is missing, using a fixed request code. The result is true on
     * every path, so it does not tell whether a dialog was shown.
     */
    public static boolean requestPermission(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{permission}, 5468);
            return true;
        }

        return true;
    }

    /**
     * Same as requestPermission, with a request code chosen by the caller.
     */
    public static boolean requestPermissionWithCode(Activity activity, String permission, int reqCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{permission}, reqCode);
            return true;
        }

        return true;
    }

    /**
     * Opens this app's page in system settings through a package: URI, where the user can grant
     * permissions that were refused.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

}
