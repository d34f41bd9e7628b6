/*
 * Logs each entry of the SVC_RESULT string list at debug level and does nothing when that extra is
 * absent.
 */
package com.talsara.gatekeeper.br;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public class SvcResultReceiver extends BroadcastReceiver {
    public static final String TAG = SvcResultReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<String> strListResult = intent.getStringArrayListExtra("SVC_RESULT");
        ArrayList<String> strListResultCnt = intent.getStringArrayListExtra("SVC_RESULT_TIME");
        ArrayList<Integer> iListResultMsg = intent.getIntegerArrayListExtra("SVC_RESULT_COUNT");

        // getStringArrayListExtra returns null for a missing extra, so the loop is guarded.
        if (strListResult != null) {
            for (String str : strListResult)
                Log.d(TAG, str);
        }
    }
}
