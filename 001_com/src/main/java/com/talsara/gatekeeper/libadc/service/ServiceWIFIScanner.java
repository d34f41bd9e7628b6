/*
 * Runs an Android service that keeps scanning for Wi-Fi networks and logs the SSID and BSSID of
 * each result. onCreate may promote the service to the foreground, registers scanResultReceiver,
 * stores the service in the static appContext and calls startWifiScan, which asks WifiManager for
 * a scan 3000 ms later on retryHandler. When SCAN_RESULTS or the custom response action arrives,
 * the receiver logs the results and sends retryHandler a message delayed by scanIntervalMillis.
 * The handler calls startWifiScan again, which closes the loop. onDestroy drops any pending
 * handler work and unregisters the receiver.
 */
package com.talsara.gatekeeper.libadc.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.talsara.gatekeeper.R;

import app.config.AppConfig;
import app.device.AppLogger;
import app.device.NotificationHelper;
import app.device.PackageUtils;

import java.util.List;

/**
 * 
 * WIFI 스캔을 위한 서비스이다.
 *   1) WIFI 네트워크 스캔을 시작하고 결과가 수신되면 30초 후에 다시 스캔을 시작한다.
 * 
 */
public class ServiceWIFIScanner extends Service {

	public static final String logTag = ServiceWIFIScanner.class.getSimpleName();
	
	/**
	 * Set to this service in onCreate and read by startWifiScan and the receiver, so startWifiScan
	 * must not run before onCreate has assigned it.
	 */
	public static Context appContext = null;

	/**
	 * The delay in milliseconds between handling a result and the next scan cycle; 30000 is 30
	 * seconds, and a new value applies from the next scheduling.
	 */
	public static int scanIntervalMillis = 30000;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service only runs when started.
		return null;
	}

	/**
	 * 서비스가 생성되었을 때 호출된다.
	 *   1) WIFI 스캔 결과를 수신하기 위한 수신기를 등록한다.
	 *   2) WIFI 스캔을 시작한다.
	 */
	@Override
	public void onCreate() {
		Log.d(logTag, logTag + " create");
		super.onCreate();

		try {
			// This inner try keeps a failure while building the notification from stopping
			// receiver registration and scanning.
			try {
			    String packageName = getPackageName();
			    int targetSdkVersion = PackageUtils.getTargetSdkVersion(this, packageName);
			    // Both the app's target SDK and the device must be at level 26 or above before the
			    // notification is built and startForeground is called with id 1.
			    if (targetSdkVersion >= 26 && Build.VERSION.SDK_INT >= 26) {
			        NotificationHelper.init(this);
	                Notification notification = NotificationHelper.buildNotification(this, getResources().getString(AppConfig.getStoreName()), getResources().getString(R.string.policy_noti_msg_comment), AppConfig.getSmallNotiIcon());
	                startForeground(1, notification);
			    }
	        }catch(Exception ex){
	            AppLogger.logException(logTag, ex);
	        }
        
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.wifi.SCAN_RESULTS");
			filter.addAction("com.talsara.aegis.module.wifiscanning.response");
		    filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
			filter.addAction("android:receive_wap_push");  
			
			// The receiver is registered before the first scan is requested, so the first results
			// can be received.
			registerReceiver(scanResultReceiver, filter);
			
			appContext = this;
			
			startWifiScan();
		} catch(Exception ex) {
			Log.d(logTag, ex.getMessage());
		}
	}
	
	/**
	 * 서비스가 종료될 때 호출된다.
	 *   1) WIFI 스캔 결과를 수신하기 위한 수신기를 해제한다.
	 */
	@Override
	public void onDestroy() {
		Log.d(logTag, logTag + " destroy");
		super.onDestroy();
		
		// A null token removes every pending runnable and message, including a queued startScan
		// and a queued rescan, so nothing fires after destroy.
		retryHandler.removeCallbacksAndMessages(null);
		
		try {
			// The catch covers the case where onCreate failed before registering, because
			// unregistering an unknown receiver throws.
			unregisterReceiver(scanResultReceiver);
		} catch(Exception ex) {
			Log.d(logTag, ex.getMessage());
		}
	}

	/**
	 * 서비스를 시작한다.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(logTag, logTag + " start command");		
		super.onStartCommand(intent, flags, startId);
		
		// The system will not recreate the service after killing it unless a new start command
		// arrives.
		return START_NOT_STICKY;
	}
	
	/**
	 * WIFI 스캔 결과를 처리할 수신기
	 */
	public BroadcastReceiver scanResultReceiver = new BroadcastReceiver() {
		/**
		 * WIFI 스캔 결과를 수신했을 때 호출된다.
		 *   1) WIFI 스캔이 끝나면 결과를 로그에 기록하고 30초 후에 다시 스캔을 시작한다
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}

		    // A supplicant state change only writes a separator line.
		    if("android.net.wifi.supplicant.STATE_CHANGE".equals(action)) {
	            Log.d(getLogTag(), "--------------------------------------------------------------");
	        }
		    
		    // 응답을 받으면 30초 후에 다시 스캔을 예약한다
	        if ("com.talsara.aegis.module.wifiscanning.response".equals(action)) {
	            // This action and SCAN_RESULTS each queue their own message, so if both arrive for
	            // one scan, two rescans are scheduled.
	            getRetryHandler(ServiceWIFIScanner.this).sendEmptyMessageDelayed(0, getScanIntervalMillis());
	            Log.d(getLogTag(), "--------------------------------------------------------------");
	        }
	        
			if ("android.net.wifi.SCAN_RESULTS".equals(action)) {				
				WifiManager wifi = (WifiManager) getAppContext().getSystemService(Context.WIFI_SERVICE);
				
				ServiceWIFIScanner.logScanResults(wifi);
				
				// For example, a result handled at time 0 sends message 0 at 30000 ms, and
				// startWifiScan then posts startScan for 33000 ms.
				getRetryHandler(ServiceWIFIScanner.this).sendEmptyMessageDelayed(0, getScanIntervalMillis());
				Log.d(getLogTag(), "--------------------------------------------------------------");
			}
		}
	};
	
	/**
	 * 30초 후 재 스캔을 위해 처리되는 핸들러
	 *   1) WIFI 네트워크 스캔을 다시 실행한다.
	 */
	public Handler retryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				ServiceWIFIScanner.triggerScan(ServiceWIFIScanner.this);
			} catch(Exception ex) {
				Log.d(getLogTag(), ex.getMessage());
			}
		}
	};
	
	/**
	 * WIFI 스캔을 실행한다.
	 */
	public static void triggerScan(ServiceWIFIScanner scanner) {
		scanner.startWifiScan();
	}
	
	/**
	 * WIFI 스캔 결과 항목을 로그에 기록
	 */
	public static boolean logScanResults(WifiManager wifi) {
		// Reads the results of the latest completed scan, not necessarily the one this service
		// asked for.
		List<ScanResult> scanResultList = wifi.getScanResults();
		for (ScanResult scanResult : scanResultList) {
			String ssid = scanResult.SSID.toString();
			String bssid = scanResult.BSSID.toString();
			
			Log.d(logTag, "SSID : " + ssid + " / BSSID : " + bssid);
		}
		
		// Always returns false, and the receiver ignores the value.
		return false;
	}
	
	/**
	 * Fetches WifiManager through appContext at call time, and the runnable captures that instance
	 * for the delayed request.
	 */
	public final void startWifiScan() {
		// The scan request runs 3000 ms after this call, on retryHandler's looper.
		final WifiManager wifiManager = (WifiManager)appContext.getSystemService(Context.WIFI_SERVICE);
		
		Log.d(logTag, "---------------------  WIFI SCANNING  ------------------------");
		// Posting on retryHandler lets onDestroy's removeCallbacksAndMessages cancel a scan that
		// has not yet run.
		Handler handler = retryHandler;
        handler.postDelayed( new Runnable() {
            public void run() {
            	// The return value is ignored, and results reach this service only through the
            	// SCAN_RESULTS broadcast.
            	wifiManager.startScan();
            }
        }, 3000L );
		
		// This log is written right away, before the delayed scan has run.
		Log.d(logTag, "---------------------  WIFI SCANNING  ------------------------");
	}
	
	public static String getLogTag() {
		return logTag;
	}

	/**
	 * The anonymous receiver uses this accessor to reach the instance's handler.
	 */
	public static Handler getRetryHandler(ServiceWIFIScanner scanner) {
		return scanner.retryHandler;
	}

	public static int getScanIntervalMillis() {
		return scanIntervalMillis;
	}

	public static Context getAppContext() {
		return appContext;
	}	
}
