/*
 * Broadcast receiver that restarts one of the app's services chosen by the action string, and only
 * while the device is in its locked state. The device-admin and task-maintenance actions start
 * fixed services, the policy action picks a service from the configured manufacturer limit and the
 * device maker, and the sticker action is handed to the AEGIS start helper. Each start has its own
 * catch, so a failure is logged and the receiver returns; an unknown action does nothing.
 */
package com.talsara.gatekeeper.br;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talsara.gatekeeper.libadc.service.ServiceDeviceAdmin;
import com.talsara.gatekeeper.mnt.MntUtil;
import com.talsara.gatekeeper.service.ServiceAEGIS;
import com.talsara.gatekeeper.service.ServicePolicy;
import com.talsara.gatekeeper.service.ServicePolicyMFLG;
import com.talsara.gatekeeper.service.ServicePolicyMFSS;
import com.talsara.gatekeeper.service.ServiceTaskMnt;

import app.config.AppConfig;
import app.device.AppLogger;
import app.device.DeviceInfo;
import app.device.PackageUtils;

public class BroadcastReceiverRestartAegisSAFER extends BroadcastReceiver {
    public static final String TAG = BroadcastReceiverRestartAegisSAFER.class.getSimpleName();

    public BroadcastReceiverRestartAegisSAFER() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final String action_Intent = intent.getAction();
            if (action_Intent == null) {
                return;
            }

            AppLogger.logInfo(TAG, "<<<<< RECEIVE INTENT: " + action_Intent);

            // When the device is unlocked nothing is restarted, whatever the action.
            if (MntUtil.isDeviceLocked(context) == false) {
                return;
            }

            if ("com.talsara.aegis.gate.AEGIS_GATE_SERVICE_DEVICE_ADMIN".equals(action_Intent) == true) {
                try {
                    Intent serviceIntent = new Intent(context, ServiceDeviceAdmin.class);
                    // The foreground start is used only when the app targets Android 8.0+ and runs
                    // on 8.0+; other combinations use startService.
                    if ((PackageUtils.getTargetSdkVersion(context, context.getPackageName()) >= Build.VERSION_CODES.O) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                        context.startForegroundService(serviceIntent);
                    } else {
                        context.startService(serviceIntent);
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }

                // Each matched action returns here so no later comparison runs.
                return;
            }

            if ("com.talsara.aegis.gate.AEGIS_GATE_SERVICE_TASK_MNT".equals(action_Intent) == true) {
                try {
                    Intent serviceIntent = new Intent(context, ServiceTaskMnt.class);
                    if ((PackageUtils.getTargetSdkVersion(context, context.getPackageName()) >= Build.VERSION_CODES.O) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                        context.startForegroundService(serviceIntent);
                    } else {
                        context.startService(serviceIntent);
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }

                return;
            }

            if ("com.talsara.aegis.vt.MSTICKER_POLICY_SERVICE".equals(action_Intent) == true) {
                Intent serviceIntent = null;

                try {
                    // Pick the policy service that matches the device's manufacturer
                    if (AppConfig.getManufacturerLimit(context) == AppConfig.oneValue) {
                        // With the limit equal to oneValue, the manufacturer is compared against
                        // resource strings: a Samsung match selects ServicePolicyMFSS and an LG
                        // match selects ServicePolicyMFLG.
                        if (DeviceInfo.getManufacturer().equals(context.getResources().getString(AppConfig.samsungManufacturerCode))) {

                            serviceIntent = new Intent(context, ServicePolicyMFSS.class);
                        } else if (DeviceInfo.getManufacturer().equals(context.getResources().getString(AppConfig.lgManufacturerCode))) {

                            serviceIntent = new Intent(context, ServicePolicyMFLG.class);
                        }
                    } else {
                        // Without that limit the generic ServicePolicy is started for every
                        // manufacturer.
                        serviceIntent = new Intent(context, ServicePolicy.class);
                    }

                    if ((PackageUtils.getTargetSdkVersion(context, context.getPackageName()) >= Build.VERSION_CODES.O) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                        context.startForegroundService(serviceIntent);
                    } else {
                        context.startService(serviceIntent);
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }

                return;
            }

            if ("com.talsara.aegis.vt.MSTICKER_SERVICE".equals(action_Intent) == true) {
                try {
                    // The original intent is forwarded so the helper sees the same action and
                    // extras.
                    ServiceAEGIS.startAegisService(context, intent);
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }

                return;
            }
        } catch (final Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
