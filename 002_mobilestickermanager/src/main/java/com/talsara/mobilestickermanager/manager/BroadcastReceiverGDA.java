package com.talsara.mobilestickermanager.manager;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.talsara.mobilestickermanager.R;
import com.talsara.mobilestickermanager.mnt.MntLog;

public class BroadcastReceiverGDA extends DeviceAdminReceiver {
	private static final String TAG = BroadcastReceiverGDA.class.getSimpleName();

	@Override
	public void onReceive( Context context, Intent intent ) {
		super.onReceive( context, intent );
		String action = intent.getAction();
		if ( action == null || context == null || intent == null )
			return;

		MntLog.writeI(TAG, "<<<<< RECEIVE INTENT: " + action);

		if ( DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED.equals( action ) ) {
		} else if ( DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED.equals(action) ) {
			Intent it = new Intent();
			it.setAction( "com.talsara.aegis.AEGIS_MANAGING_COMMAND_RESULT" );
			it.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			it.putExtra( "commandType", "activateManage" );
			it.putExtra( "extra_result", 1 );
			context.sendBroadcast( it );
		} else if ( DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED.equals( action ) ) {
			if(context == null)
				return;
			
			Intent mopupService = new Intent(context, ServiceDeviceAdmin.class);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(mopupService);
			} else {
				context.startService(mopupService);
			}
			Bundle bundle = getResultExtras( true );
			bundle.putCharSequence( DeviceAdminReceiver.EXTRA_DISABLE_WARNING, context.getResources().getString( R.string.device_admin___warning ) );
			try {
				Intent it = new Intent( context, ServiceDeviceAdmin.class );
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					context.startForegroundService(it);
				} else {
					context.startService(it);
				}
			} catch ( SecurityException e ) {
				Log.e( TAG, "SecurityException : " + e );
			} catch ( Exception e ) {
				Log.e( TAG, "Exception : " + e );
			}
		}
	}
}
