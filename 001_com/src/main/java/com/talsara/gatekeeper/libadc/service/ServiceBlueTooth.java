package com.talsara.gatekeeper.libadc.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.config.AppConfig;
import app.device.AppLogger;
import app.device.MntDatabase;
import app.device.NotificationHelper;
import app.device.PackageUtils;

/**
 * Keeps Bluetooth off while running. It turns Bluetooth off at creation if it is on, and again
 * each time it turns on.
 */
public class ServiceBlueTooth extends Service {

	public static final String TAG = ServiceBlueTooth.class.getSimpleName();
	public static MntDatabase policyManager = null;

	public static boolean applyBluetoothPolicy(Context context, boolean enable) {
		return setBluetoothEnabled(context, enable);
	}
	
	/**
	 * Returns whether the enable or disable request was accepted. Returns false, after logging, if
	 * the call throws, such as when getDefaultAdapter returns null on a device without Bluetooth.
	 */
	public static boolean setBluetoothEnabled(Context context, boolean enable) {
		
		try {
			
	        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
			
	        if (!enable) return ba.disable();
	        
			return ba.enable();
		}
		catch(Exception e) {
			
			AppLogger.logException(TAG, e);
		}
		
		return false;
	}

	public BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// This broadcast fires on every state transition. Only the ON state triggers a
			// disable, so the broadcasts caused by that disable are ignored.
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
				if (BluetoothAdapter.STATE_ON == BluetoothAdapter.getDefaultAdapter().getState()) {
					if (ServiceBlueTooth.applyBluetoothPolicy(context, false)) {
						// The toast appears only when the disable request was accepted.
						MntUtil.showToastResourceOnUiThread(context, R.string.toast___policy_bluetooth_off);
					}
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {

		AppLogger.logDebug(TAG, TAG + " create");
		
		super.onCreate();

		try {

            if (PackageUtils.getTargetSdkVersion(this, getPackageName()) >= Build.VERSION_CODES.O &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationHelper.init(this);
                startForeground(1, NotificationHelper.buildNotification(this, getResources().getString(AppConfig.getStoreName()), getResources().getString(R.string.policy_noti_msg_comment), AppConfig.getSmallNotiIcon()));
            }

			policyManager = MntDatabase.getInstance(this);

			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			// The receiver is registered before the initial check, so Bluetooth turned on after
			// that check is still caught.
			registerReceiver(bluetoothStateReceiver, filter);

			if (BluetoothAdapter.STATE_ON == BluetoothAdapter.getDefaultAdapter().getState()) {
				if (setBluetoothEnabled(this, false)) {
					MntUtil.showToastResourceOnUiThread(this, R.string.toast___policy_bluetooth_off);
				}
			}
        } catch (Exception ex) {

	        AppLogger.logException(TAG, ex);
        }
	}

	@Override
	public void onDestroy() {

        AppLogger.logDebug(TAG, TAG + " destroy");

        super.onDestroy();

        try { unregisterReceiver(bluetoothStateReceiver); } catch (Exception ex) { AppLogger.logException(TAG, ex); }
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

        AppLogger.logDebug(TAG, TAG + " start command");

		super.onStartCommand(intent, flags, startId);
		// START_NOT_STICKY: the service is not recreated after its process is killed.
		return START_NOT_STICKY;
	}
}
