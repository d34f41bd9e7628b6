package com.talsara.gatekeeper.libadc.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.talsara.gatekeeper.R;

import app.config.AppConfig;
import app.device.AppLogger;
import app.device.BeaconUtils;
import app.device.NotificationHelper;
import app.device.PackageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts a BLE scan when created and stops each scan three seconds after starting it. Scan state
 * is kept in static fields, so the accessors and callbacks see whatever the most recently created
 * instance set.
 */
public class ServiceBeaconScanner extends Service {

	public static final String tag = ServiceBeaconScanner.class.getSimpleName();
	
	public static Context context = null;
	public static BluetoothAdapter bluetoothAdapter = null;
	public static Handler handler = null;
	public static BluetoothLeScanner leScanner = null;
	public static ScanSettings scanSettings = null;
	public static List<ScanFilter> scanFilters = null;
	public static ScanCallback scanCallback = null;
	public static BluetoothAdapter.LeScanCallback leScanCallback = null;
	public static ArrayList<Double> rssiValues = null;
	
	public static String beaconScanAction = "com.talsara.aegis.gt.beaconscan";
	
	public static int[] beaconTypes = {
		0x07,
		0x08,
		0x09
	};

	public static int[] beaconSubtypes = {
		0x11,
		0x12
	};

	public static BroadcastReceiver bluetoothReceiver = null;
	
	public static boolean running = false;
	
    /**
     * Any message clears the collected RSSI values and starts a new scan. rssiValues is created in
     * onCreate, so onCreate must have run before a message is handled.
     */
    public Handler stopScanHandler = new Handler() {

    	@Override
    	public void handleMessage(Message msg) {

    		try {
    			
    			rssiValues.clear();
    			triggerScan(ServiceBeaconScanner.this, true);
    		} catch (Exception ex) {
    			
    			AppLogger.logException(getTag(), ex);
    		}
    	}
    };

    public static Handler idleHandler = new Handler() {
    	
        @Override
        public void handleMessage(Message msg) {
        }
    };
    public static Handler timeoutHandler = new Handler() {
        
        @Override
    	public void handleMessage(Message msg) {
        }
    };

    /**
     * Only logs the action. Intents without an action are ignored.
     */
    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {

				String action = intent.getAction();
				if(action == null) return;

				Log.i(getTag(), "<<<<< RECEIVE INTENT: " + action);
			} catch (Exception ex) {
				AppLogger.logException(getTag(), ex);
			}
		}
    };

    public static BluetoothAdapter getBluetoothAdapter() {

    	return bluetoothAdapter;
    }
    
    public static BluetoothAdapter.LeScanCallback getLeCallback() {

    	return leScanCallback;
    }
    
    public static BluetoothLeScanner getLeScanner() {

    	return leScanner;
    }
    
    public static ScanCallback getScanCallback() {

    	return scanCallback;
    }
    
	public static String getTag() {
		
		return tag;
	}

	public static ArrayList getRssiValues() {
		
		return rssiValues;
	}

    public static void triggerScan(ServiceBeaconScanner scanner, boolean enabled) {
    	
    	scanner.setScanEnabled(enabled);
    }
    
    /**
     * bluetoothAdapter must be set before this runs. If it is null, leScanCallback is still
     * assigned, then the exception is logged, leaving the scanner, settings, filters and
     * scanCallback unchanged.
     */
    @SuppressLint("NewApi")
	public static void initCallbacks() {
    	
        try {
        	
        	leScanCallback = new BluetoothAdapter.LeScanCallback() {

				@Override
				public void onLeScan(BluetoothDevice device, int rssi, byte[] bytes) {

					BeaconUtils.BeaconInfo beaconInfo = BeaconUtils.parseBeacon(device, rssi, bytes);
	    			Log.d(getTag(), "Beacon Info: (UUID:" + beaconInfo.uuid + ", MJ/MI : " + beaconInfo.major + "/" + beaconInfo.minor + ")");
				}
        		
        	};

            leScanner = bluetoothAdapter.getBluetoothLeScanner();
        	scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
        	// An empty filter list applies no filtering, so every advertising device is reported.
        	scanFilters = new ArrayList<ScanFilter>();

        	scanCallback = new ScanCallback() {

        		@Override
    			public void onBatchScanResults(List<ScanResult> results) {
        			
        			for (ScanResult sr : results) {}
    			}

        		@Override
    			public void onScanFailed(int errorCode) {
    				
    				Log.e("Scan Failed", "Error Code: " + errorCode);
    			}

        		@Override
    			public void onScanResult(int callbackType, ScanResult result) {

    		    	BeaconUtils.BeaconInfo beaconInfo = BeaconUtils.parseBeacon(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
    				Log.d(getTag(), "Beacon Info: (UUID:" + beaconInfo.uuid + ", MJ/MI : " + beaconInfo.major + "/" + beaconInfo.minor + ")");
    			}
        	};
        	
        } catch (Exception ex) {
        	
        	AppLogger.logException(tag, ex);
        }
    }
    
    /**
     * When enabling, schedules the stop and then starts scanning. Below API 24 it also starts
     * classic discovery and the legacy LE scan. When disabling, it stops whichever scans exist and
     * returns early if a callback or scanner is null. Exceptions are logged.
     */
    public final void setScanEnabled(boolean enabled) {

    	try {
    		
			if (enabled) {
				
				int state = bluetoothAdapter.getState();
				
				// getBluetoothLeScanner returns null while Bluetooth is off, so on API 24+ the
				// scanner is fetched again at each start.
				if (leScanner == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

		            leScanner = bluetoothAdapter.getBluetoothLeScanner();
		        	scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
		        	scanFilters = new ArrayList<ScanFilter>();
				}
				
				// Stop the scan again after three seconds
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						BluetoothAdapter adapter = getBluetoothAdapter();

						int state = adapter.getState();

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
							
							adapter.stopLeScan(getLeCallback());
						} else {
							
							if(getLeScanner() == null) return;
							
							getLeScanner().stopScan(getScanCallback());
						}
					}
				}, 3 * 1000);

				
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					
		            try {

						// Hidden adapter method, called by reflection
						boolean isEnableBLE = (Boolean) bluetoothAdapter.getClass().getMethod("enableBLE").invoke(bluetoothAdapter);
						Log.d(tag, ">> " + isEnableBLE);
					} catch (Exception ex) {
					}

					bluetoothAdapter.startDiscovery();
					bluetoothAdapter.startLeScan(leScanCallback);
					
					// Without an LE scanner, only the legacy scan and discovery are left running.
					if(leScanner == null) return;
					
					leScanner.startScan(scanFilters, scanSettings, scanCallback);
				} else {
					
					if(leScanner == null) return;
					
					leScanner.startScan(scanFilters, scanSettings, scanCallback);
				}
			} else {
				
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					
					if(leScanCallback != null && bluetoothAdapter != null) {
						
						bluetoothAdapter.stopLeScan(leScanCallback);
					}
					
					if(scanCallback == null) return;
					
					if(leScanner == null) return;
					
					leScanner.stopScan(scanCallback);
				} else {
					
					if(scanCallback == null) return;
					
					if(leScanner == null) return;
					
					leScanner.stopScan(scanCallback);
				}
			}
    	} catch (Exception ex) {
    		
    		AppLogger.logException(tag, ex);
    	}
    }
    
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();


		try {

            // Runs in the foreground only when both the target SDK and the device are O or later.
            if (PackageUtils.getTargetSdkVersion(this, getPackageName()) >= Build.VERSION_CODES.O &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationHelper.init(this);
                startForeground(1, NotificationHelper.buildNotification(this, getResources().getString(AppConfig.getStoreName()), getResources().getString(R.string.policy_noti_msg_comment), AppConfig.getSmallNotiIcon()));
            }
        } catch (Exception e) {

            // If logging itself throws, onCreate returns here and no scan is set up.
            try { AppLogger.logException(tag, e); } catch (Exception ex) { return; }
        }

        try {

			// handler and rssiValues must exist before setScanEnabled and stopScanHandler use
			// them.
			ServiceBeaconScanner.context = this;
	    	running = false;
	    	handler = new Handler();
	    	rssiValues = new ArrayList<>();

	    	IntentFilter filter = new IntentFilter();
	    	filter.addAction(beaconScanAction);
	    	filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

	    	registerReceiver(actionReceiver, filter);

	    	BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
	    	// getAdapter returns null on devices without Bluetooth. Then initCallbacks and
	    	// setScanEnabled throw, and both log the exception.
	    	bluetoothAdapter = bluetoothManager.getAdapter();

	    	initCallbacks();

			try {

				// Hidden adapter method, called by reflection
				boolean isEnableBLE = (Boolean) bluetoothAdapter.getClass().getMethod("enableBLE").invoke(bluetoothAdapter);
				Log.d(tag, ">> " + isEnableBLE);
			} catch (Exception ex) {
			}

	    	setScanEnabled(true);
        } catch (Exception ex) {
        }
	}
   
	@Override
	public void onDestroy() {

		super.onDestroy();


		try {

	    	// Stops scanning before the receiver is unregistered. It then drops pending messages
	    	// with these codes.
	    	setScanEnabled(false);
			if(actionReceiver != null) unregisterReceiver(actionReceiver);
			
	    	running = false;
	    	
	    	stopScanHandler.removeMessages(0x01);
	    	timeoutHandler.removeMessages(0x03E8);
		} catch (Exception ex) {}
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.i(tag, tag + " start command");
		super.onStartCommand(intent, flags, startId);
		// START_NOT_STICKY: the system does not recreate the service after killing its process.
		return START_NOT_STICKY;
	}	 
}
