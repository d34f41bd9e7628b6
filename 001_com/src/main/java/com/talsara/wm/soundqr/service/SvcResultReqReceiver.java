/*
 * Answers a result request by broadcasting the stored extraction IDs, times and counts, up to ten
 * of each, to receivers in this app only.
 */
package com.talsara.wm.soundqr.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * SoundQR Service 추출결과를 반환한다[현재 10건]
 */
public class SvcResultReqReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent("com.talsara.soundqr.service.app.SVC_RESULT");
		// The ArrayLists travel as Serializable extras; entries at the same index in the three
		// lists belong to the same extraction.
		i.putExtra("SVC_RESULT", SoundQRServiceState.getSQRIdList());
		i.putExtra("SVC_RESULT_TIME", SoundQRServiceState.getSQRTimeList());
		i.putExtra("SVC_RESULT_COUNT", SoundQRServiceState.getSQRCountList());
		i.setPackage(context.getPackageName());
		context.sendBroadcast(i);
	}
}
