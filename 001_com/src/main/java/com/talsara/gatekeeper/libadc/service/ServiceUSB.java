/*
 * Shows a full-screen overlay while the device is on USB power and hides it when unplugged.
 * batteryReceiver reads each battery broadcast and posts code 1 or 0 to overlayHandler. The
 * handler adds or removes the view that initOverlay inflated into static fields, guarded by
 * overlayShown. Before showing, the handler has disconnectMassStorage turn off USB mass storage if
 * it is both connected and enabled. Screen and unlock actions are registered as well, but they are
 * only logged.
 */
package com.talsara.gatekeeper.libadc.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.config.AppConfig;

import app.device.AppLogger;
import app.device.NotificationHelper;
import app.device.PackageUtils;
import app.device.StorageVolumeHelper;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.mnt.MntUtil;

public class ServiceUSB extends Service 
{
	public static final String TAG = ServiceUSB.class.getSimpleName();
	
	// GateKeeper Overlay USB
	public static WindowManager windowManager = null;
	public static RelativeLayout overlayRoot = null;
	public static WindowManager.LayoutParams layoutParams = null;
	/**
	 * Guards the handler so the view is added at most once while shown and removed only while
	 * attached; battery broadcasts arrive often.
	 */
	public static boolean overlayShown = false;
	
	public static String getTag()
	{
		return TAG;
	}
	
	public static Handler getOverlayHandler()
	{
		return overlayHandler;
	}
	
	public static boolean isOverlayShown()
	{
		return overlayShown;
	}
	
	public static boolean setOverlayShown( boolean overayShown )
	{
		return ServiceUSB.overlayShown = overayShown;
	}	

	public static boolean handleUsbStorage( Context context, boolean exit )
	{
		return disconnectMassStorage( context, exit );
	}

	public static RelativeLayout getOverlayRoot()
	{
		return overlayRoot;
	}
	
	public static WindowManager.LayoutParams getLayoutParams()
	{
		return layoutParams;
	}
	
	public static WindowManager getWindowManager()
	{
		return windowManager;
	}
	
	/**
	 * Here exit true is the case that does the work; with false it returns true at once. It
	 * returns true unless an exception is thrown, whether or not storage was disabled.
	 */
	public static boolean disconnectMassStorage( Context context, boolean exit )
	{
        boolean bResult = true;
		
		try
		{
	        if( true == exit )
	        {
		        StorageVolumeHelper volumeHelper = new StorageVolumeHelper( context );
		        
				boolean isConnected = volumeHelper.isUsbMassStorageConnected();
				boolean isEnabled = volumeHelper.isUsbMassStorageEnabled();
				
				// Mass storage is turned off only when it is both connected and enabled.
				if( true == isConnected && true == isEnabled )
				{
					AppLogger.logDebug( TAG, "Mass Storage Connected: " + isConnected + ", Enable: " + isEnabled );
					AppLogger.logDebug( TAG, "mass storage is enabled. disconnection!!!" );
					
					volumeHelper.disableUsbMassStorage();
				}

	        }
		}
        catch( Exception e ) 
        {
			AppLogger.logException( TAG, e );
			bResult = false;
		}
		
		return bResult;
	}
	
	/**
	 * No try block here: a failure propagates to onCreate's catch, which then skips registering
	 * the receiver.
	 */
	public final void initOverlay()
	{
		int type;

		ServiceUSB.windowManager = (WindowManager) getSystemService( WINDOW_SERVICE );

		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
		{
			type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		else
		{
			type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		
		layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				type,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				PixelFormat.TRANSPARENT
		);

		LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View view = inflater.inflate( R.layout.layout_overlay_violation_usb, null );

		overlayRoot = ((RelativeLayout) view.findViewById( R.id.rlroot ));
	}
	
	/**
	 * Runs on the looper of the thread on which the class is first initialised. obj must be a
	 * Context. Code 1 disables mass storage and then shows the overlay; code 0 hides it. Requests
	 * that match the current state are ignored.
	 */
	public static Handler overlayHandler = new Handler()
	{
		@Override
		public void handleMessage( Message message )
		{
			try
			{
				Context context = (Context) message.obj;
	
				if( 1 == message.what && false == ServiceUSB.isOverlayShown() )
				{
					// Mass storage is handled before addView, so it is still disabled if addView
					// fails.
					ServiceUSB.handleUsbStorage( context, true );
					
					ServiceUSB.getWindowManager().addView( ServiceUSB.getOverlayRoot(), ServiceUSB.getLayoutParams() );
					ServiceUSB.setOverlayShown( true );
				}
				else if( 0 == message.what && true == ServiceUSB.isOverlayShown() )
				{
					ServiceUSB.getWindowManager().removeView( ServiceUSB.getOverlayRoot() );
					ServiceUSB.setOverlayShown( false );
				}
			}
			catch( Exception e )
			{
				AppLogger.logException( ServiceUSB.getTag(), e );
			}
		}
	};
	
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
		
			initOverlay();
	
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction( Intent.ACTION_USER_PRESENT );
			intentFilter.addAction( Intent.ACTION_SCREEN_ON );
			intentFilter.addAction( Intent.ACTION_SCREEN_OFF );
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
			// battery state at once, and a cable already plugged in at start shows the overlay.
			intentFilter.addAction( Intent.ACTION_BATTERY_CHANGED );
	
			registerReceiver( batteryReceiver, intentFilter );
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
		
		// Hides the overlay before unregistering, so it does not stay on screen after the service
		// stops.
		MntUtil.sendDelayedMessage( overlayHandler, 0, 0, 0, this, 0 );
		
		try
		{
			unregisterReceiver( batteryReceiver );			
		}
		catch( Exception e )
		{
			AppLogger.logException( TAG, e );
		}
	}
	
	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		AppLogger.logDebug( TAG, TAG + " start command" );
		
		super.onStartCommand( intent, flags, startId );

		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind( Intent intent )
	{
		return null;
	}

	/*==============================================================================
	 *
	 *		Broadcast Receivers
	 *  
	 *============================================================================*/	
	public static BroadcastReceiver batteryReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			String action = intent.getAction();

			if( null == action )
			{
				return;
			}

			AppLogger.logInfo( ServiceUSB.getTag(), "<<<<< RECEIVE INTENT: " + action ); 			
			
			// Only the battery action does anything; the other registered actions end after the
			// log line.
			if( Intent.ACTION_BATTERY_CHANGED.equals( action ) )
			{
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
				{
					// On O and later the plugged extra is compared with BATTERY_PLUGGED_USB. Any
					// other value, including the -1 default when the extra is missing, posts a
					// hide.
					boolean charging = intent.getIntExtra( BatteryManager.EXTRA_STATUS, -1 ) == BatteryManager.BATTERY_STATUS_CHARGING;
					boolean usbPlugged = intent.getIntExtra( BatteryManager.EXTRA_PLUGGED, -1 ) == BatteryManager.BATTERY_PLUGGED_USB;

					if( true == usbPlugged )
					{
						MntUtil.sendDelayedMessage( ServiceUSB.getOverlayHandler(), 1, 0, 0, context, 0 );
					}
					else
					{
						MntUtil.sendDelayedMessage( ServiceUSB.getOverlayHandler(), 0, 0, 0, context, 0 );
					}
					
				}
				else
				{
					// Below O the raw extra is used: 0 or 1 hides, 2 shows, and any other value
					// posts nothing, leaving the overlay as it is.
					int plugged = intent.getIntExtra( "plugged", 0 );

					if( 0 == plugged || 1 == plugged )
					{
						// USB disconnected
						MntUtil.sendDelayedMessage( ServiceUSB.getOverlayHandler(), 0, 0, 0, context, 0 );
						
					}
					else if( 2 == plugged )
					{
						// USB connected
						MntUtil.sendDelayedMessage( ServiceUSB.getOverlayHandler(), 1, 0, 0, context, 0 );
					}					
				}
				
			}
		}
	};
}
