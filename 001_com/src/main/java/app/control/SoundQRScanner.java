/*
 * Runs a sound-based QR scanning service through static shared state. startScanning schedules a
 * timer task that broadcasts a result request every 500 ms after a 1 s delay, then launches the
 * service. stopScanning cancels that task and asks the service to stop. The scanning flag guards
 * both: a second start returns false and does nothing, and a stop while idle returns true. Both
 * start and stop check the target and device SDK levels, calling the service directly at 26 and
 * above and sending package-scoped control broadcasts below that.
 */
package app.control;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.device.AppLogger;
import app.device.PackageUtils;

import com.talsara.wm.soundqr.service.SoundQRService;
import com.talsara.wm.soundqr.service.SoundQRServiceState;

import java.util.Timer;
import java.util.TimerTask;

public class SoundQRScanner {
    public static final String TAG = "f";
    /**
     * Replaced on every startTimer call, because a Timer that has been cancelled cannot schedule
     * again.
     */
    public static Timer scanTimer = new Timer();
    public static TimerTask scanTask = null;
    /**
     * Set only after startScanning has started the timer and the service, and cleared after
     * stopScanning; isScanning just returns it.
     */
    public static boolean scanning = false;

    // Stops the service directly on API 26+ targets, otherwise asks it to stop via broadcast
    public static void sendControl(Context context, int i) {
        // Both the app's target SDK and the device SDK must be 26 or higher; if either is lower,
        // the stop request goes out as a broadcast instead.
        if (context.getApplicationInfo().targetSdkVersion >= 26 && Build.VERSION.SDK_INT >= 26) {
            context.stopService(new Intent(context, SoundQRService.class));
            // The state is set to 3 by hand and broadcast under SVC_STATUS, so receivers in this
            // package see the stop.
            SoundQRServiceState.setSqrState(3);
            Intent intent = new Intent("com.talsara.soundqr.service.app.SVC_STATUS");
            intent.putExtra("SVC_STATUS", SoundQRServiceState.getSqrState());
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            return;
        }
        Intent intent2 = new Intent("com.talsara.wm.soundqr.SVC_CONTROL");
        intent2.putExtra("SVC_CONTROL", i);
        intent2.setPackage(context.getPackageName());
        context.sendBroadcast(intent2);
    }

    public static void requestResult(Context context) {
        Intent intent = new Intent("com.talsara.wm.soundqr.SVC_RESULT_REQ");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    // Starts the service as foreground on API 26+ targets, otherwise via broadcast
    public static void startScanService(Context context, int i) {
        if (context.getApplicationInfo().targetSdkVersion < 26 || Build.VERSION.SDK_INT < 26) {
            Intent intent = new Intent("com.talsara.wm.soundqr.SVC_CONTROL");
            intent.putExtra("SVC_CONTROL", i);
            // The broadcast also reaches the package while it is in the stopped state.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            return;
        }
        Intent intent2 = new Intent(context, SoundQRService.class);
        // The value 4 here is fixed, so the i argument is unused on this path.
        intent2.putExtra("commend", 4);
        if (context.getApplicationInfo().targetSdkVersion < 26 || Build.VERSION.SDK_INT < 26) {
            context.startService(intent2);
        } else {
            context.startForegroundService(intent2);
        }
    }

    public static boolean isScanning(Context context) {
        return scanning;
    }

    // Periodically requests scan results from the service
    public static void startTimer(Context context) {
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        scanTimer = new Timer();
        // cancelTask leaves scanTask null, so the check below always builds a new TimerTask, since
        // one already scheduled or cancelled cannot be scheduled again.
        cancelTask();
        if (scanTask == null) {
            scanTask = new TimerTask() {
                @Override
                public void run() {
                    requestResult(context);
                }
            };
        }
        // The first request goes out after 1000 ms and then every 500 ms, at 1.0 s, 1.5 s, 2.0 s
        // and so on.
        scanTimer.schedule(scanTask, 1000L, 500L);
    }

    public static void cancelTask() {
        if (scanTask != null) {
            scanTask.cancel();
            scanTask = null;
        }
    }

    public static boolean startScanning(Context context) {
        if (scanning) {
            return false;
        }
        AppLogger.logInfo(TAG, ">>>>> Sound QR Scanning - START");
        startTimer(context);
        startScanService(context, 4);
        scanning = true;
        return true;
    }

    public static boolean stopScanning(Context context) {
        if (!scanning) {
            return true;
        }
        AppLogger.logInfo(TAG, ">>>>> Sound QR Scanning - STOP");
        // Only the task is cancelled; scanTimer's thread stays until the next startTimer replaces
        // it.
        cancelTask();
        // Code 3 matches the state value that sendControl records on its direct-stop path.
        sendControl(context, 3);
        scanning = false;
        return true;
    }
}
