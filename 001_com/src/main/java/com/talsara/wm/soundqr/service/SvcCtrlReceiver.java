/*
 * Translates the int SVC_CONTROL extra of a broadcast into service control. Any value except
 * FINISH is forwarded to SoundQRService as the "commend" extra. FINISH is handled here: the state
 * is set, FINISH is broadcast and the service is stopped, without starting it.
 */
package com.talsara.wm.soundqr.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.device.PackageUtils;

/**
 * SoundQR Service 동작을 제어한다[시작/중지/종료(Destroy)]
 */
public class SvcCtrlReceiver extends BroadcastReceiver {

	private static final String TAG = SvcCtrlReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d(TAG, "onReceive");

		// The default 0 equals STATE_READY, so a broadcast with no extra acts as a READY command.
		int svcCtrl = intent.getIntExtra("SVC_CONTROL", 0);
		Log.d(TAG, "svcCtrl=[" + svcCtrl + "]");

		if (svcCtrl != SoundQRServiceState.STATE_FINISH) {
			Intent sIntent = new Intent(context, SoundQRService.class);
			sIntent.putExtra("commend", svcCtrl);

			// targetSdkVersion 26 이상, 버전 26 이상일 경우에만 서비스 동작 에러를 발생합니다.
			int nTargetSDKVersion = PackageUtils.getTargetSdkVersion(context, context.getPackageName());
			if((nTargetSDKVersion >= Build.VERSION_CODES.O) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
				// startForegroundService requires the service to call startForeground soon;
				// onCreate does so under the same SDK condition.
				context.startForegroundService(sIntent);
			}
			else {
				context.startService(sIntent);
			}
		}
		else {
			SoundQRServiceState.setSqrState(SoundQRServiceState.STATE_FINISH);

			Intent intent_Status = new Intent("com.talsara.soundqr.service.app.SVC_STATUS");
			intent_Status.putExtra("SVC_STATUS", SoundQRServiceState.getSqrState());
			intent_Status.setPackage(context.getPackageName());
			context.sendBroadcast(intent_Status);

			// Stopping the service makes the system run its onDestroy, which joins the worker and
			// broadcasts FINISH a second time.
			context.stopService(new Intent(context, SoundQRService.class));

		}

	}

}
