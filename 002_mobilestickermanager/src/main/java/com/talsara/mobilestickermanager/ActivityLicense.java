package com.talsara.mobilestickermanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talsara.mobilestickermanager.lib.LibGDA;
import com.talsara.mobilestickermanager.manager.ServiceRelease;
import com.talsara.mobilestickermanager.mnt.MntLog;

/**
 * Started by the main app with extra_action_type: "reactivate" (for result) asks for device admin
 * and returns the result; "release" runs ServiceRelease.
 */
public class ActivityLicense extends Activity {
	private static final String TAG = ActivityLicense.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String actionType = getIntent().getStringExtra("extra_action_type");
		MntLog.writeD(TAG, "action type : " + actionType);

		if ("reactivate".equals(actionType) && LibGDA.requestDeviceAdmin(this, LibGDA.DEVICE_ADMIN_RETURE_CODE)) {
			return;
		}
		if ("release".equals(actionType)) {
			ServiceRelease.runIntentInService(this, new Intent("com.talsara.aegis.AEGIS_ACTION_RELEASE"));
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LibGDA.DEVICE_ADMIN_RETURE_CODE) {
			setResult(resultCode);
			finish();
		}
	}
}
