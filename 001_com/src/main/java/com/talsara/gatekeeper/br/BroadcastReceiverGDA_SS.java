/*
 * Device-admin receiver identical in behaviour to the other two: while the device is locked, a
 * disable request returns a warning, writes "on" for ServiceDeviceAdmin to the database and starts
 * that service. Enable and disable events return after the base class, and all remaining actions
 * go to the AEGIS start helper.
 */
package com.talsara.gatekeeper.br;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.libadc.service.ServiceDeviceAdmin;
import com.talsara.gatekeeper.mnt.MntUtil;
import com.talsara.gatekeeper.service.ServiceAEGIS;

import app.device.AppLogger;
import app.device.MntDatabase;
import app.device.PackageUtils;

public class BroadcastReceiverGDA_SS extends DeviceAdminReceiver {
    public static final String TAG = BroadcastReceiverGDA_SS.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Running the base class first preserves its dispatch to the admin callbacks.
        super.onReceive(context, intent);

        final String intentAction = intent.getAction();
        if (intentAction == null) {
            return;
        }

        AppLogger.logInfo(TAG, "<<<<< RECEIVE INTENT: " + intentAction);

        if (DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED.equals(intentAction) || DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED.equals(intentAction)) {
            return;
        }

        if (DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED.equals(intentAction) == true) {
            final MntDatabase config = MntDatabase.getInstance(context);

            if (MntUtil.isDeviceLocked(context) == true) {
                // The warning goes back to the system through the result extras and appears before
                // the user confirms removal.
                getResultExtras(true).putCharSequence(DeviceAdminReceiver.EXTRA_DISABLE_WARNING, context.getResources().getString(R.string.device_admin___warning));

                try {
                    config.upsertValue("ConfigInfo", ServiceDeviceAdmin.class.getName(), "on");

                    final Intent serviceIntent = new Intent(context, ServiceDeviceAdmin.class);

                    int targetSDKVersion = PackageUtils.getTargetSdkVersion(context, context.getPackageName());
                    // Only when target SDK and OS are both 8.0 or later is startForegroundService
                    // used.
                    if ((targetSDKVersion >= Build.VERSION_CODES.O) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                        context.startForegroundService(serviceIntent);
                    } else {
                        context.startService(serviceIntent);
                    }
                } catch (final SecurityException e) {
                    AppLogger.logException(TAG, e);
                } catch (final Exception e) {
                    AppLogger.logException(TAG, e);
                }
            }
        } else {
            // Non-admin actions reach the AEGIS service with the received intent.
            ServiceAEGIS.startAegisService(context, intent);
        }
    }
}
