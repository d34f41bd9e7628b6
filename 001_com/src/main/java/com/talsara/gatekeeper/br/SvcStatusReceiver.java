/*
 * Logs the SVC_STATUS integer extra at debug level, writing 0 when the extra is missing.
 */
package com.talsara.gatekeeper.br;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.device.AppLogger;

public class SvcStatusReceiver extends BroadcastReceiver {
    public static final String TAG = SvcStatusReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        int statusTag = intent.getIntExtra("SVC_STATUS", 0);
        AppLogger.logDebug(TAG, "" + statusTag);
    }
}
