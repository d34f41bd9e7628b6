/*
 * Receives sound-QR IDs as byte-array extras and, when one matches the stored company code, stops
 * the scanner and runs a chain of main-thread handlers that rebroadcast the code inside this app
 * as an unlock or init event. The static context and config fields are set on each receive and
 * read by the handlers, so handler messages depend on onReceive having run first. Each stage posts
 * with a 500 ms delay and checks for a pending message of what 0 first, which drops repeated
 * detections in that window.
 */
package com.talsara.gatekeeper.br;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.talsara.gatekeeper.mnt.MntUtil;

import app.control.SoundQRScanner;
import app.device.AppLogger;
import app.device.MntDatabase;
import app.device.PackageUtils;

public class SvcIDReceiver extends BroadcastReceiver {
    public static final String TAG = SvcIDReceiver.class.getSimpleName();
    /**
     * Static so the static handlers can reach them; they hold whatever the latest onReceive
     * stored.
     */
    public static Context context = null;
    public static MntDatabase config = null;
    public static MediaPlayer mediaPlayer = null;
    /**
     * Value sent as the SVC_CONTROL extra to stop scanning.
     */
    public static int stopCode = 3;
    /**
     * Second stage: chooses unlock or init by the current lock state.
     */
    public static final Handler scanHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {

            try {
                if (MntUtil.isDeviceLocked(getContext()) == true) {
                    // While locked, the code is compared to the stored company code ignoring case;
                    // a mismatch restarts scanning instead of unlocking.
                    if (((String) msg.obj).equalsIgnoreCase(MntDatabase.readCompanyCode(getConfig())) == true) {
                        // A queued unlock message means one is already scheduled, so this
                        // duplicate is dropped.
                        if (getUnlockHandler().hasMessages(0) == true) {
                            return;
                        }

                        AppLogger.logError(TAG, ">>>>> Sound QR Scanning - " + "m_handlerReceiveOut1");

                        final Message message = new Message();
                        message.obj = msg.obj;

                        getUnlockHandler().sendMessageDelayed(message, 500);
                    } else {
                        SoundQRScanner.startScanning(getContext());
                    }
                } else {
                    // While unlocked, an init broadcast is scheduled unless one is already
                    // pending, in which case scanning restarts.
                    if (getInitHandler().hasMessages(0) == false) {
                        AppLogger.logError(TAG, ">>>>> Sound QR Scanning - " + "m_handlerReceiveInit");

                        final Message message = new Message();
                        message.obj = msg.obj;

                        getInitHandler().sendMessageDelayed(message, 500);
                    } else {
                        SoundQRScanner.startScanning(getContext());
                    }
                }
            } catch (final Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    };
    public static final Handler unlockHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            // The broadcast is restricted to this app's own package and carries the company code
            // and a success return code.
            final Intent intent = new Intent();
            intent.setAction("com.talsara.aegis.vt.MSTICKER_UNLOCK");
            intent.putExtra("extra_company_code", (String) msg.obj);
            intent.putExtra("extra_return_code", "success");
            intent.setPackage(getContext().getPackageName());

            getContext().sendBroadcast(intent);
        }
    };
    public static final Handler initHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            final Intent intent = new Intent();
            intent.setAction("com.talsara.aegis.vt.MSTICKER_INIT");
            intent.putExtra("extra_company_code", (String) msg.obj);
            intent.putExtra("extra_return_code", "success");
            intent.setPackage(getContext().getPackageName());

            getContext().sendBroadcast(intent);
        }
    };

    public SvcIDReceiver() {
        super();
    }

    public static Context getContext() {
        return context;
    }

    public static MntDatabase getConfig() {
        return config;
    }

    public static String getTag() {
        return TAG;
    }

    public static Handler getInitHandler() {
        return initHandler;
    }

    public static Handler getUnlockHandler() {
        return unlockHandler;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Not handled when both the target SDK and the device are Android 8.0 or later
        if (PackageUtils.getTargetSdkVersion(context, context.getPackageName()) >= android.os.Build.VERSION_CODES.O && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)) {
            return;
        }

        // Stored before any handler message is posted, since the handlers read them through
        // getContext and getConfig.
        SvcIDReceiver.context = context;
        SvcIDReceiver.config = MntDatabase.getInstance(context);

        if ("com.talsara.wm.soundqr.SVC_CONTROL".equals(intent.getAction()) == true) {
            intent.getStringExtra("SVC_CONTROL");
        } else {
            byte[] byte_id = intent.getByteArrayExtra("SOUNDQR_ID");

            if (byte_id != null) {
                String getId = null;

                // new String(byte[]) decodes the bytes with the platform default charset.
                getId = new String(byte_id);

                Log.e(TAG, "onReceive getId=[" + getId + "]");

                final String getCompanyCode = new String(byte_id);

                AppLogger.logDebug(TAG, ">>>>> >>>>>>>>>>>>>>>>>>>>>>>>>>" + getCompanyCode);

                final String store = MntDatabase.readCompanyCode(config);
                // Only an exact, case-sensitive match with the stored company code continues;
                // other IDs are ignored.
                if (store.equals(getCompanyCode)) {

                    AppLogger.logDebug(TAG, ">>>>> Sound QR Scanning - " + "STOP");

                    // SoundQR Stop
                    Intent mintent = new Intent("com.talsara.wm.soundqr.SVC_CONTROL");
                    mintent.putExtra("SVC_CONTROL", stopCode);
                    mintent.setPackage(context.getPackageName());
                    // This broadcast to the own package tells the sound-QR scanner to stop before
                    // the match is processed.
                    context.sendBroadcast(mintent);

                    // A detection arriving while a scan message is still pending is dropped; the
                    // first one is handled after 500 ms.
                    if (scanHandler.hasMessages(0) == false) {

                        AppLogger.logError(TAG, ">>>>> Sound QR Scanning - " + "m_handlerReceiveMessage");

                        final Message message = new Message();
                        message.obj = getCompanyCode;

                        scanHandler.sendMessageDelayed(message, 500);
                    }
                }
            }
        }
    }
}
