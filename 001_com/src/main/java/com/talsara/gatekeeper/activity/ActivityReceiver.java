/*
 * Handles check-in and check-out requests passed as Action, CompanyCode and CompanyName extras,
 * then finishes without showing content. onCreate drops any request missing an extra. It sends the
 * user to ActivityIntro while device admin, the policy manager or required permissions are not in
 * place, or, on the configured manufacturer, while its two activation flags are not both on. A
 * check-in stores the company and lock state in MntDatabase, applies app protection and opens the
 * main screen. A check-out runs clearAllData only when the stored company code matches, and
 * clearAllData undoes protection, wipes stored data and files, removes device admin and asks to
 * uninstall the app.
 */
package com.talsara.gatekeeper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.config.AppConfig;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.mnt.MntUtil;
import com.talsara.gatekeeper.service.ServicePolicy;
import com.talsara.gatekeeper.service.ServicePolicyMFLG;
import com.talsara.gatekeeper.service.ServicePolicyMFSS;

import app.control.ActivationUtil;
import app.control.DeviceAdminHelper;
import app.control.MdmPolicyToggles;
import app.control.PolicyDispatcher;

import app.device.AppLogger;
import app.device.DeviceInfo;
import app.device.FileUtils;
import app.device.MntDatabase;
import app.device.PackageUtils;
import app.device.PermissionUtil;

/*
 * ****************************************************************
 * 입/퇴실 요청 처리 화면
 * ****************************************************************
 */

public class ActivityReceiver extends AppCompatActivity {

    public static final String TAG = "ActivityReceiver";

    /**
     * clearAllData
     * Delete all stored data and request uninstall
     * @param context
     */
    public final void clearAllData(Context context) {
        try {
            Intent intent = null;
            MntDatabase database = MntDatabase.getInstance(context);

            // Protection is switched off before the policy service is stopped and the tables are
            // cleared.
            PolicyDispatcher.applyAppProtectionPolicy(context, false);

            // With the manufacturer limit set to oneValue, the matching manufacturer's service is
            // sent extra_destroy. Otherwise the generic ServicePolicy is stopped directly.
            if (AppConfig.getManufacturerLimit(context) == AppConfig.oneValue) {
                if (DeviceInfo.getManufacturer().equals(context.getResources().getString(AppConfig.samsungManufacturerCode))) {
                    ActivationUtil.setProtectionEnabled(context, false);

                    // The service's ConfigInfo entry is set to "off" before the service receives
                    // the destroy request.
                    database.upsertValue("ConfigInfo", ServicePolicyMFSS.class.getName(), "off");
                    intent = new Intent(context, ServicePolicyMFSS.class);
                    intent.putExtra("extra_destroy", "yes");
                    // From API 26 on, services started from the background need
                    // startForegroundService. startService is used when either the device or the
                    // app's target SDK is below 26.
                    if (PackageUtils.getTargetSdkVersion(context, context.getPackageName()) < 26 || Build.VERSION.SDK_INT < 26) {
                        context.startService(intent);
                    }
                    else {
                        context.startForegroundService(intent);
                    }
                }
                else if(DeviceInfo.getManufacturer().equals(context.getResources().getString(AppConfig.lgManufacturerCode))) {
                    MdmPolicyToggles.toggleSelfProtection(context, false);

                    database.upsertValue("ConfigInfo", ServicePolicyMFLG.class.getName(), "off");
                    intent = new Intent(context, ServicePolicyMFLG.class);
                    intent.putExtra("extra_destroy", "yes");
                    if (PackageUtils.getTargetSdkVersion(context, context.getPackageName()) < 26 || Build.VERSION.SDK_INT < 26) {
                        context.startService(intent);
                    }
                    else {
                        context.startForegroundService(intent);
                    }
                }
            }
            else {
                database.upsertValue("ConfigInfo", ServicePolicy.class.getName(), "off");
                intent = new Intent(context, ServicePolicy.class);
                context.stopService(intent);
            }

            database.upsertValue("DeviceInfo", "device_lock_status", "off");
            database.upsertValue("DeviceInfo", "company_info_agree_terms", "off");
            // ConfigInfo, DeviceInfo and CompanyInfo are emptied, so a later check-in starts from
            // the defaults passed to queryValue.
            database.clearTable("ConfigInfo");
            database.clearTable("DeviceInfo");

            database.clearTable("CompanyInfo");

            // Removes the stored company icon and the temp folder under the base path, then the
            // external folder, first with a single delete and then recursively.
            FileUtils.deleteFile(FileUtils.getBasePath(context, "/MobileSticker/task/") + "company_icon.png");
            FileUtils.deleteFile(FileUtils.getBasePath(context, "/MobileSticker/temp/"));
            FileUtils.deleteFile(FileUtils.getExternalPath(context, "/MobileSticker"));
            FileUtils.deleteRecursively(FileUtils.getExternalPath(context, "/MobileSticker"));

            // REMOVING DEVICE ADMIN
            if (DeviceAdminHelper.getDevicePolicyManager(context) != null) {
                // Device admin is removed before the uninstall request, since Android does not let
                // an active device admin app be uninstalled.
                DeviceAdminHelper.removeDeviceAdmin(context);
            }

            // Vibrate before requesting uninstall
            try {
                // Vibration failures are caught here so they cannot skip the uninstall request
                // below.
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                    else {
                        vibrator.vibrate(500);
                    }
                }
            }
            catch (NullPointerException npe) {AppLogger.logException(TAG, npe);}
            catch (Exception e) {AppLogger.logException(TAG, e);}

            // This only asks for the uninstall; afterwards all activities registered with MntUtil
            // are closed.
            PackageUtils.requestUninstall(context, context.getPackageName());

            MntUtil.finishAllActivities();
        }
        catch (NullPointerException npe) {AppLogger.logException(TAG, npe);}
        catch (Exception e) {AppLogger.logException(TAG, e);}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window never takes touches, so the user cannot interact with this pass-through
        // screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        String action = getIntent().getStringExtra("Action");
        String companyCode = getIntent().getStringExtra("CompanyCode");
        String companyName = getIntent().getStringExtra("CompanyName");

        // All three extras must be non-null and non-empty; otherwise the request is dropped
        // without any change.
        if(action == null || action.length() == 0   ||
                companyCode == null || companyCode.length() == 0   ||
                companyName == null || companyName.length() == 0
        ) {
            finish();
            return;
        }

        try {
            // Each unmet prerequisite sends the user to ActivityIntro, brought forward if it is
            // already running, and ends this request before any data is written.
            if(!DeviceAdminHelper.isDeviceAdminActive(this)) {
                Intent intent = new Intent(this, ActivityIntro.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);

                finish();
                return;
            }

            if(DeviceAdminHelper.getDevicePolicyManager(this) == null) {
                Intent intent = new Intent(this, ActivityIntro.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);

                finish();
                return;
            }

            String[] missingPermissions = PermissionUtil.getMissingPermissions(this);
            if(missingPermissions.length > 0) {
                Intent intent = new Intent(this, ActivityIntro.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);

                finish();
                return;
            }

            if (AppConfig.getManufacturerLimit(getBaseContext()) == AppConfig.oneValue) {
                if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.samsungManufacturerCode))) {
                    // queryValue defaults to "off", so a missing flag also counts as off, and
                    // either flag being off redirects.
                    if ("off".equals(MntDatabase.getInstance(this).queryValue("ConfigInfo", "config_knox_activated_new", "off"))   ||
                        "off".equals(MntDatabase.getInstance(this).queryValue("ConfigInfo", "config_knox_activated", "off"))        ) {
                        Intent intent = new Intent(this, ActivityIntro.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);

                        finish();
                        return;
                    }
                }
                else if(DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.lgManufacturerCode))) {

                }
            }

            // Check-in records the company code and name and marks init info and terms as on. It
            // also stores the lock state with the current time in milliseconds and the device
            // model.
            if("com.talsara.gatekeeper.AEGIS_ACTION_GATEKEEPER_CHECK_IN".equals(action)) {
                MntDatabase database = MntDatabase.getInstance(this);
                database.upsertValue("ConfigInfo", "company_info_company_code", companyCode);
                database.upsertValue("ConfigInfo", "company_info_company_name", companyName);
                database.upsertValue("ConfigInfo", "company_info_has_init_info", "on");

                database.upsertValue("DeviceInfo", "company_info_agree_terms", "on");
                database.upsertValue("DeviceInfo", "device_lock_status", "on");
                database.upsertValue("DeviceInfo", "device_lock_time", String.valueOf(System.currentTimeMillis()));
                database.upsertValue("DeviceInfo", "device_model", DeviceInfo.getModel());

                // Protection is applied after the values are stored, and the toast and a 1000 ms
                // vibration confirm the lock.
                PolicyDispatcher.applyAppProtectionPolicy(this, true);
                MntUtil.showToastResourceOnUiThread(this, R.string.mobilesticker_visit_des_lock);

                try {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                    else {
                        vibrator.vibrate(1000);
                    }
                }
                catch (Exception e) {AppLogger.logException(TAG, e);}

                // The main screen opens only on check-in; both actions then reach finish().
                Intent intent = new Intent(this, DrawerFrameActivityMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
            else if("com.talsara.gatekeeper.AEGIS_ACTION_GATEKEEPER_CHECK_OUT".equals(action)) {
                MntDatabase database = MntDatabase.getInstance(this);
                // Defaults to an empty string, which never matches the validated non-empty
                // companyCode, so a device with no stored company ignores check-out. Example: a
                // stored "A1" with an incoming "A1" clears data, while an incoming "B2" changes
                // nothing.
                String cCode = database.queryValue("ConfigInfo", "company_info_company_code", "");

                if(cCode.equals(companyCode) == true) {
                    clearAllData(this);
                }
            }

            // Reached for check-in, check-out and unknown actions alike.
            finish();
        }
        catch (Exception e) {AppLogger.logException(TAG, e);}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.logDebug(TAG, TAG + " onDestroy");
    }
}
