/*
 * Handles a release request on IntentService's worker thread. When an intent with the release
 * action arrives, it re-enables device policies through the Huawei or generic library, chosen by
 * manufacturer, removes device admin, and then starts ServicePolicy with extra_destroy set to
 * false. Callers go through runIntentInService, which points the intent at this class and picks a
 * foreground or plain start. On API 26+ onCreate promotes the service to foreground, which a
 * foreground start requires.
 */
package com.talsara.mobilestickermanager.manager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talsara.mobilestickermanager.R;
import com.talsara.mobilestickermanager.lib.LibGDA;
import com.talsara.mobilestickermanager.lib.LibHWMDM;
import com.talsara.mobilestickermanager.mnt.MntApplication;
import com.talsara.mobilestickermanager.mnt.MntDevice;
import com.talsara.mobilestickermanager.mnt.MntLog;
import com.talsara.mobilestickermanager.mnt.MntNotification;

/**
 * 릴리즈 요청 서비스
 */

public class ServiceRelease extends IntentService {

    public ServiceRelease() {
        // The name given to IntentService becomes the name of its worker thread.
        super(ServiceRelease.class.getName());
    }

    private static final String TAG = ServiceRelease.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        MntLog.writeD(TAG, TAG + " create");
        try {
            // Started with startForegroundService on 8.0+, so it must go foreground as ServicePolicy does.
            if (MntApplication.getVersionCodeTarget(this, getPackageName()) >= 26 && Build.VERSION.SDK_INT >= 26) {
                MntNotification.initNotification(this);
                // Notification id 2 is used for this service, and initNotification is called
                // before the notification is built.
                startForeground(2, MntNotification.getNotification(this, "모바일스티커", "서비스 실행중입니다.", R.drawable.ase_img_common_msticker_app_icon_new));
            }
        } catch (Exception e) {
            MntLog.writeE(TAG, e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MntLog.writeD(TAG, TAG + " destroy");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MntLog.writeD(TAG, TAG + " onHandleIntent");
        try {
            String action = intent.getAction();
            if (action != null) {
                MntLog.writeD(TAG, "<<<<< RECEIVE INTENT: " + action);

                // Any other action is logged and then ignored, and only this exact string triggers
                // the cleanup.
                if (action.equals( "com.talsara.aegis.AEGIS_ACTION_RELEASE")) {
                    // 릴리즈 시 단말 정리
                    if (MntDevice.getManufacturer().equals(getResources().getString(R.string.manufacture_code_huawei))) {
                        // Huawei devices get their policies re-enabled and app protection switched
                        // off, while other manufacturers get only the generic policy reset. The
                        // device admin removal that follows runs in both cases.
                        LibHWMDM.enablePolicyAll(this);
                        LibHWMDM.enableProtectApp(this, false);
                    } else {
                        LibGDA.enablePolicyAll(this);
                    }
                    LibGDA.removeDeviceAdmin(this);

                    // ServicePolicy is restarted after cleanup, and the same target-SDK and
                    // platform check as in runIntentInService decides between a foreground and a
                    // plain start.
                    Intent newIntent = new Intent(this, ServicePolicy.class);
                    newIntent.putExtra("extra_destroy", false);
                    if(MntApplication.getVersionCodeTarget(this, this.getPackageName()) >= 26 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        this.startForegroundService(newIntent);
                    }else {
                        this.startService(newIntent);
                    }
                }
            }
        } catch (Exception ex) {
            MntLog.writeE(TAG, ex);
        }
    }


    public static void runIntentInService(Context context, Intent intent) {
        // Locks on the class object so concurrent callers set the target and start one at a time.
        // The caller's intent is modified in place.
        synchronized (ServiceRelease.class) {
            try {
                intent.setClassName(context, ServiceRelease.class.getName());
                // A foreground start is used only when both the app's target SDK and the running
                // platform are 26 or higher. If either is lower, startService is used instead.
                if(MntApplication.getVersionCodeTarget(context, context.getPackageName()) >= 26 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                }else {
                    context.startService(intent);
                }
            }
            catch (Exception e) {
                MntLog.writeE(TAG, e);
            }
        }
    }
}
