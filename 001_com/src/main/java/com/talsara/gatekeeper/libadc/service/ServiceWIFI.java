/*
 * Keeps Wi-Fi switched off while the service runs. onCreate registers wifiReceiver for Wi-Fi state
 * changes and turns Wi-Fi off once if it is already on or turning on. After that, each state
 * change that reads as enabling or enabled turns it off again, with a toast when the request
 * succeeds.
 */
package com.talsara.gatekeeper.libadc.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;

import app.config.AppConfig;

import app.device.AppLogger;
import app.device.MntDatabase;
import app.device.NotificationHelper;
import app.device.PackageUtils;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.mnt.MntUtil;

public class ServiceWIFI extends Service
{
	public static final String TAG = ServiceWIFI.class.getSimpleName();
	
	public static MntDatabase helper = null;
  
	/**
	 * enable is passed straight through, so false turns Wi-Fi off.
	 */
	public static boolean applyWifiState( Context context, boolean enable )
	{
	    return setWifiEnabled( context, enable );
	}
	
	/**
	 * Returns false both when the WifiManager call reports failure and when it throws, so callers
	 * show the toast only on success.
	 */
	public static boolean setWifiEnabled( Context context, boolean enable )
	{
		boolean bOk = false;
		
		try
		{
			WifiManager wifiManager = (WifiManager) context.getSystemService( Service.WIFI_SERVICE );
			bOk = wifiManager.setWifiEnabled( enable );
		}
		catch( Exception e )
		{
			AppLogger.logException( TAG, e );
		}
		
		return bOk;
	}	
	
	/*==============================================================================
	 *
	 *		Lifecycle
	 *  
	 *============================================================================*/	
	@Override
	public void onCreate()
	{
		AppLogger.logDebug( TAG, TAG + " create" );
		
		super.onCreate();

		try
		{
			helper = MntDatabase.getInstance( this );
			
			if( PackageUtils.getTargetSdkVersion( this, getPackageName() ) >= 26 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
			{
				NotificationHelper.init( this );
				
				Notification notification = NotificationHelper.buildNotification( this, getResources().getString( AppConfig.getStoreName() ), getResources().getString( R.string.policy_noti_msg_comment ), AppConfig.getSmallNotiIcon() );
				startForeground( 1, notification );				
			}
			
			// Registered before the initial check, so a switch-on that happens during the check
			// still reaches the receiver.
			IntentFilter mWifiStateFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION );
			registerReceiver( wifiReceiver, mWifiStateFilter );	
			
			WifiManager mWifiManager = ( WifiManager ) getSystemService( Service.WIFI_SERVICE );
			
			// Enabling counts as on, so Wi-Fi is caught while it is switching on as well as after.
			int wifiState = mWifiManager.getWifiState();
			if( WifiManager.WIFI_STATE_ENABLING == wifiState || WifiManager.WIFI_STATE_ENABLED == wifiState )
			{
				if( true == setWifiEnabled( this, false ) )
				{
					MntUtil.showToastResourceOnUiThread( this, R.string.toast___policy_wifi_off );
				}
			}			
		}
		catch( Exception e )
		{
			AppLogger.logException( TAG, e );
		}
	}

	@Override
	public void onDestroy()
	{
		AppLogger.logDebug( TAG, TAG + " destroy" );
	 
		super.onDestroy();

		try
		{
			// Only unregisters; Wi-Fi is left off after the service stops.
			unregisterReceiver( wifiReceiver );
		}
		catch( Exception e )
		{
			AppLogger.logException( TAG, e );
		}
	}
	
	/*==============================================================================
	 *
	 *		Broadcast Receivers
	 *  
	 *============================================================================*/	
	public BroadcastReceiver wifiReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive( Context context, Intent intent ) 
		{
			String action = intent.getAction();
			
			if( WifiManager.WIFI_STATE_CHANGED_ACTION .equals ( action ) )
			{
		        WifiManager wm = (WifiManager) context.getSystemService( Service.WIFI_SERVICE );
				// The state is read from WifiManager rather than from the broadcast's extras, so
				// the decision uses the latest state.
				int wifiState = wm.getWifiState();
				
				if( WifiManager.WIFI_STATE_ENABLING == wifiState || WifiManager.WIFI_STATE_ENABLED == wifiState )
				{
					if( true == applyWifiState( context, false ) )
					{
			        	MntUtil.showToastResourceOnUiThread( context, R.string.toast___policy_wifi_off );
					}
				}
			}
		}
	};

	@Override
	public IBinder onBind( Intent intent )
	{
		return null;
	}
}
