/*
 * Turns off Wi-Fi hotspot, USB tethering and Bluetooth while the service runs. onCreate registers
 * tetherReceiver for tether-state and Bluetooth-state broadcasts and then calls
 * disableAllTethering once. The receiver calls disableAllTethering again whenever the hotspot
 * reads as enabled, and turns Bluetooth off when the adapter reports state 12 or 11. Hidden
 * WifiManager and ConnectivityManager methods are reached by reflection; on a device without them
 * the call throws and the exception is logged.
 */
package com.talsara.gatekeeper.libadc.service;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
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

import java.lang.reflect.Method;

public class ServiceTether extends Service 
{
	public static final String TAG = ServiceTether.class.getSimpleName();
	
	public static MntDatabase helper = null;
	
	// WifiManager.WifiApState
	public static int apStateDisabling = 10;
	public static int apStateDisabled = 11;
	public static int apStateEnabling = 12;
	/**
	 * Only this value is read, through getApStateEnabled, to decide when the receiver disables
	 * tethering.
	 */
	public static int apStateEnabled = 13;
	public static int apStateFailed = 14;
	
	public BroadcastReceiver tetherReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			try
			{
				String action = intent.getAction();
				
				// The tether-state action is matched by its string. The hotspot state is then read
				// from WifiManager, not from the intent.
				if( "android.net.conn.TETHER_STATE_CHANGED".equals( action ) )
				{
					WifiManager wifiManager = (WifiManager) getSystemService( Context.WIFI_SERVICE );
					// getDeclaredMethod finds only methods declared on the runtime class itself.
					// If the method is absent, NoSuchMethodException is caught and logged below.
					Method method = wifiManager.getClass().getDeclaredMethod( "getWifiApState" );
		            method.setAccessible( true );
		            
		            Object isApEnabled = method.invoke( wifiManager );
		            
		            // The reflected result is unboxed to int. Only state 13 triggers a full
		            // disable, and the toast appears only when disableAllTethering returns true.
		            if( ServiceTether.getApStateEnabled() == (int) isApEnabled )
		            {
		            	if( true == ServiceTether.stopTethering( context, false ) )
		            	{
			            	MntUtil.showToastResourceOnUiThread( context, R.string.toast___policy_tether_disable );
		            	}
		            }
				}
				else if( BluetoothAdapter.ACTION_STATE_CHANGED.equals( action ) )
				{
					BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
					
					int state = adapter.getState();
					
					// Bluetooth is switched off whenever it reports state 12 or 11. The toast
					// shows without checking what disable returned.
					if( 12 == state || 11 == state )
					{
						adapter.disable();
						
		            	MntUtil.showToastResourceOnUiThread( context, R.string.toast___policy_tether_disable );
		            	AppLogger.logDebug( ServiceTether.getTag(), "Bluetooth Tether is disconnected" );
					}
				}
			}
			catch( Exception e )
			{
				AppLogger.logException( ServiceTether.getTag(), e );
			}
		}
	};
	
	public static int getApStateEnabled()
	{
		return apStateEnabled;
	}

	public static boolean stopTethering( Context context, boolean exit )
	{
		return disableAllTethering( context, exit );
	}
	
	public static String getTag()
	{
		return TAG;
	}
	
	/**
	 * With exit true it does nothing and returns true, which is the value onDestroy passes.
	 * Otherwise it stops the hotspot, untethers each interface that ConnectivityManager reports as
	 * tethered, then disables Bluetooth. The result is the Bluetooth result, which overwrites the
	 * hotspot one: hotspot true with Bluetooth false returns false. Any exception returns false
	 * and skips the later steps, so a missing untether method leaves Bluetooth on.
	 */
	public static boolean disableAllTethering( Context context, boolean exit )
	{
        boolean bResult = true;

		try
		{
	        if( false == exit )
	        {
		        WifiManager wifiManager = (WifiManager) context.getSystemService( Context.WIFI_SERVICE );
		        Method method = wifiManager.getClass().getMethod( "setWifiApEnabled", WifiConfiguration.class, boolean.class );
		        // Passing a null configuration with false asks the framework to turn the hotspot
		        // off.
		        Object isWifiApDisable = method.invoke( wifiManager, null, false );
	
		        bResult = (boolean) isWifiApDisable;		        
	        	AppLogger.logDebug( TAG, "Wifi Tether is disconnected: " + bResult );
	        	
	        	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );      
	        	Class<?> clazz = Class.forName( "android.net.ConnectivityManager" );
	
	    		Method getTetheredIfaces =  clazz.getDeclaredMethod( "getTetheredIfaces" );
	    		Method untether =  clazz.getDeclaredMethod( "untether", String.class );
	
	    		getTetheredIfaces.setAccessible( true );
	    		untether.setAccessible( true );
	 	        
	    		String[] ifaces = (String[]) getTetheredIfaces.invoke( connectivityManager );
	    	    
	            for (int i=0; i<ifaces.length; i++)
	            {
	            	// untether's integer result is only logged; a failure here does not change
	            	// bResult.
	            	int untetherResult = (Integer) untether.invoke( connectivityManager, ifaces[i] );
	
	            	AppLogger.logDebug( TAG, "USB Tether[" + ifaces[i] + "] is disconnected: " + untetherResult );
	            }
	
	            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	            bResult = mBluetoothAdapter.disable();
	            AppLogger.logDebug( TAG, "Bluetooth Tether is disconnected: " + bResult );
	        }
		}
		catch (Exception e) 
        {
			AppLogger.logException( TAG, e );
			bResult = false;
		}

        return ( true == bResult ? true : false );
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
			if( PackageUtils.getTargetSdkVersion( this, getPackageName() ) >= 26 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
			{
				NotificationHelper.init( this );
				
				Notification notification = NotificationHelper.buildNotification( this, getResources().getString( AppConfig.getStoreName() ), getResources().getString( R.string.policy_noti_msg_comment ), AppConfig.getSmallNotiIcon() );
				startForeground( 1, notification );				
			}			
			
			helper = MntDatabase.getInstance( this );

			IntentFilter intentFilterTether = new IntentFilter();
			intentFilterTether.addAction( "android.net.conn.TETHER_STATE_CHANGED" );
			intentFilterTether.addAction( BluetoothAdapter.ACTION_STATE_CHANGED );

			registerReceiver( tetherReceiver, intentFilterTether );
	        
			// Runs once at start, so tethering that is already active is cut off before any
			// broadcast arrives.
			disableAllTethering( this, false );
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
			unregisterReceiver( tetherReceiver );
		}
		catch( Exception e )
		{
			AppLogger.logException( TAG, e );
		}
		
		// Called with exit true, so nothing is changed at shutdown. It sits outside the try, so it
		// runs even if unregistering fails.
		disableAllTethering( this, true );
	}
	
	@Override
	public IBinder onBind( Intent intent )
	{
		return null;
	}
}
