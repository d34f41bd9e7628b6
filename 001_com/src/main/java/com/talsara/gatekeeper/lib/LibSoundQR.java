/*
 * Starts and stops a sound-QR scanning service and, while scanning, polls it by broadcasting a
 * result request 1000 ms after start and then every 500 ms. The static flag bServiceRun makes
 * repeated calls harmless: startRecord returns false if already running, and stopRecord returns
 * true if already stopped. Both the start and stop commands choose between talking to the service
 * directly and sending a control broadcast. The direct route is taken only when both the app's
 * target version and the device SDK are at least 26.
 */
package com.talsara.gatekeeper.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talsara.gatekeeper.mnt.MntApplication;
import com.talsara.wm.soundqr.service.SoundQRService;
import com.talsara.wm.soundqr.service.SoundQRServiceState;

import app.device.AppLogger;

import java.util.Timer;
import java.util.TimerTask;

public class LibSoundQR {

    private static final String TAG = LibSoundQR.class.getSimpleName();
    private static Timer mTimer = new Timer();
    private static TimerTask tTask = null;

    public static boolean bServiceRun = false;

    public static boolean isRunningRecord(final Context context) {
        // Returns the local flag only. The context is ignored and the service itself is never
        // asked.
        return bServiceRun;
    }

    public static boolean startRecord(final Context context) {
        if(bServiceRun) {
            return false;

        }

        AppLogger.logInfo(TAG, ">>>>> Sound QR Scanning - START");

        // The polling timer is started before the start command is sent, so its first result
        // request goes out one second later.
        resultReceiveStart(context);

        broadcastStartServiceCommand(context, 4);

        bServiceRun = true;

        return true;
    }

    public static boolean stopRecord(final Context context) {
        if(!bServiceRun) {
            return true;
        }

        AppLogger.logInfo(TAG, ">>>>> Sound QR Scanning - STOP");

        resultReceiveStop();

        broadcastServiceCommand(context, 3);

        bServiceRun = false;

        return true;
    }

    private static void resultReceiveStart(final Context sendContext){
        // A cancelled Timer cannot schedule new tasks, so the old one is discarded and a fresh
        // Timer is built on every start.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        mTimer = new Timer();

        // This cancels and clears any earlier task, so the null check below always builds a new
        // TimerTask. A cancelled TimerTask cannot be scheduled again.
        resultReceiveStop();

        if (tTask == null) {
            tTask = new TimerTask() {
                @Override
                public void run() {
                    broadcastServiceResult(sendContext);
                }
            };
        }

        // schedule with a period runs at fixed delay: first after 1000 ms, then 500 ms after each
        // previous run, until resultReceiveStop cancels the task.
        mTimer.schedule(tTask, 1000, 500);
    }

    public static void resultReceiveStop(){
        if (tTask != null) {
            tTask.cancel();
            tTask = null;
        }
    }

    public static void broadcastServiceCommand(final Context context, int commend) {
        int appVersion = MntApplication.getVersionCodeTarget(context, context.getPackageName());

        // On this branch the commend argument is not used. The service is stopped directly, and
        // state 3 is broadcast under SVC_STATUS.
        if(appVersion >= 26 && Build.VERSION.SDK_INT >= 26) {
            context.stopService(new Intent(context, SoundQRService.class));

            SoundQRServiceState.setSqrState(3);

            Intent intent = new Intent("com.talsara.soundqr.service.app.SVC_STATUS");
            intent.putExtra("SVC_STATUS", SoundQRServiceState.getSqrState());

            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent("com.talsara.wm.soundqr.SVC_CONTROL");
            intent.putExtra("SVC_CONTROL", commend);

            context.sendBroadcast(intent);
        }
    }

    public static void broadcastServiceResult(final Context sendContext) {
        Intent intent = new Intent("com.talsara.wm.soundqr.SVC_RESULT_REQ");

        sendContext.sendBroadcast(intent);
    }

    public static void broadcastStartServiceCommand(final Context context, int commend) {
        int appVersion = MntApplication.getVersionCodeTarget(context, context.getPackageName());

        if(appVersion >= 26 && Build.VERSION.SDK_INT >= 26) {
            Intent intent = new Intent(context, SoundQRService.class);

            // A fixed 4 is stored regardless of the commend argument. startRecord passes 4, so
            // both branches send the same value for that caller.
            intent.putExtra("commend", 4);

            context.startService(intent);
        } else {
            Intent intent = new Intent("com.talsara.wm.soundqr.SVC_CONTROL");

            intent.putExtra("SVC_CONTROL", commend);

            // FLAG_INCLUDE_STOPPED_PACKAGES was added in API 12. setFlags replaces any other
            // flags.
            if (Build.VERSION.SDK_INT > 11) {
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }

            context.sendBroadcast(intent);
        }
    }
}
