/*
 * Replies to a status request with the current state code, using the same action and extra name
 * that the service broadcasts, so listeners can handle both kinds of reply with one receiver.
 */
package com.talsara.wm.soundqr.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * SoundQR Service 의 상태를 반환한다[준비/동작/일시정지/정지]
 */
public class SvcStatusReqReceiver extends BroadcastReceiver {

	private static final String TAG = SvcStatusReqReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "SQRSvc status request=["
				+ SoundQRServiceState.getSqrStringState() + "]");

		Intent i = new Intent("com.talsara.soundqr.service.app.SVC_STATUS");
		// An int code from 0 to 5 as defined in SoundQRServiceState.
		i.putExtra("SVC_STATUS", SoundQRServiceState.getSqrState());
		i.setPackage(context.getPackageName());
		context.sendBroadcast(i);
	}
}
