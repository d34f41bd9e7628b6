/*
 * Shows a full-screen dimming overlay while location is on and the foreground app is not in a
 * fixed exempt list, and removes it again when location is turned off. The service inflates the
 * overlay into static fields, and a static handler adds or removes that view when it gets code 1
 * or 0. A background LocationMonitor thread polls once a second and posts those codes. A static
 * screen receiver stops the thread on screen-off, and replaces it with a fresh, started one on
 * unlock or when a provider turns on. initOverlay must run before any show request, because the
 * handler reads the fields it fills.
 */
package com.talsara.gatekeeper.libadc.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.config.AppConfig;

import app.device.AppLogger;
import app.device.NotificationHelper;
import app.device.PackageUtils;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.mnt.MntUtil;

public class ServiceLocation extends Service 
{
	public static final String TAG = ServiceLocation.class.getSimpleName();
	
	/**
	 * The thread that is currently polling. A Java thread can be started only once, so every
	 * restart in this file stops this instance and swaps in a new one before calling start.
	 */
	public static LocationMonitor monitor = new LocationMonitor();

	/**
	 * Filled in onCreate and read in onStartCommand, which relies on onCreate having run first.
	 */
	public LocationManager locationManager = null;
	
	// GateKeeper Overlay Location
	public static WindowManager windowManager = null;
	public static RelativeLayout overlayRoot = null;
	public static WindowManager.LayoutParams layoutParams = null;
	public static Button settingButton = null;
	/**
	 * Tracks whether overlayRoot is attached. The handler adds the view only once, however many
	 * show requests the one-second loop posts, and removes it only while it is attached.
	 */
	public static boolean overlayShown = false;
	
	public static String getTag()
	{
		return TAG;
	}
	
	public static LocationMonitor getMonitor()
	{
		return monitor;
	}

	public static LocationMonitor setMonitor( LocationMonitor monitor )
	{
		return ServiceLocation.monitor = monitor;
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
		return ServiceLocation.overlayShown = overayShown;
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
		
	public static Button getSettingButton()
	{
		return settingButton;
	}
	
	/**
	 * Builds the window parameters and inflates the overlay layout, keeping the root view and
	 * settings button in static fields for overlayHandler. On failure the exception is logged and
	 * the fields keep their old values, so later show requests fail inside the handler and are
	 * logged there.
	 */
	public final void initOverlay()
	{
		try
		{
			LayoutInflater inflater;
			int type;

			ServiceLocation.windowManager = (WindowManager) getSystemService( WINDOW_SERVICE );

			// Android O and later accept only the application-overlay window type from apps; older
			// releases use the system-alert type.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
			{
				type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			}
			else
			{
				type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			}
			
			// A full-width, full-height window that dims whatever is behind it, with a transparent
			// pixel format so the layout's own background shows.
			layoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					type,
					WindowManager.LayoutParams.FLAG_DIM_BEHIND,
					PixelFormat.TRANSPARENT
			);

			inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );

			// Inflated without a parent, so overlayRoot can be added to the window manager
			// directly.
			View view = inflater.inflate( R.layout.layout_overlay_violation_location_service, null );

			overlayRoot = ((RelativeLayout) view.findViewById( R.id.rlroot ));
			settingButton = ((Button) view.findViewById( R.id.btnSetting ));
		}
		catch( Exception e )
		{
			AppLogger.logException( TAG, e );
		}
	}
	
	/**
	 * The no-argument Handler constructor binds to the looper of the thread on which the class is
	 * first initialised, so views are added and removed there even when the request comes from the
	 * monitor thread. message.obj must be a Context. Code 1 shows the overlay and code 0 hides it;
	 * other codes, and requests that match the current state, are ignored.
	 */
	public static Handler overlayHandler = new Handler()
	{
		@Override
		public void handleMessage( Message message )
		{
			try
			{
				final Context ctx = (Context) message.obj;
	
				// The overlayShown test stops a second addView of the same view while it is
				// already on screen.
				if( 1 == message.what && false == ServiceLocation.isOverlayShown() )
				{
					ServiceLocation.getWindowManager().addView( ServiceLocation.getOverlayRoot(), ServiceLocation.getLayoutParams() );
					ServiceLocation.setOverlayShown( true );
					
					// The listener is set again on each show and captures this message's Context.
					// A tap first posts a hide, then opens the location settings screen.
					ServiceLocation.getSettingButton().setOnClickListener( new View.OnClickListener()
					{
						@Override
						public void onClick(View view) 
						{
							MntUtil.sendDelayedMessage( ServiceLocation.getOverlayHandler(), 0, 0, 0, ctx, 0 );
							MntUtil.openLocationSettings( ctx );
						}
					});
				}
				else if( 0 == message.what && true == ServiceLocation.isOverlayShown() )
				{
					ServiceLocation.getWindowManager().removeView( ServiceLocation.getOverlayRoot() );
					ServiceLocation.setOverlayShown( false );
				}
			}
			catch( Exception e )
			{
				AppLogger.logException( ServiceLocation.getTag(), e );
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
			// The service starts in the foreground only when both the app's target SDK and the
			// device are at 26 or above; otherwise it runs as a plain started service.
			if( PackageUtils.getTargetSdkVersion( this, getPackageName() ) >= 26 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
			{
				Notification notification = NotificationHelper.buildNotification( this, getResources().getString( AppConfig.getStoreName() ), getResources().getString( R.string.policy___description ), AppConfig.getSmallNotiIcon() );
				startForeground( 1, notification );				
			}

			this.locationManager = (LocationManager) getSystemService( LOCATION_SERVICE );
		
			// OVERLAY
			initOverlay();
	
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction( Intent.ACTION_USER_PRESENT );
			intentFilter.addAction( Intent.ACTION_SCREEN_ON );
			intentFilter.addAction( Intent.ACTION_SCREEN_OFF );
			// Provider changes are watched so the overlay is cleared as soon as location goes off;
			// the monitor itself posts nothing while location is off.
			intentFilter.addAction( LocationManager.PROVIDERS_CHANGED_ACTION );
			registerReceiver( screenReceiver, intentFilter );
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
			// Stopping follows a fixed order: configure(false) ends the loop at its next check,
			// interrupt wakes it from its one-second sleep, and a fresh unstarted instance
			// replaces it.
			monitor.configure( this, false );
			monitor.interrupt();
			monitor = new LocationMonitor();
			
			// Hides the overlay and cancels notification 7002, the same id that onStartCommand and
			// the receiver post.
			MntUtil.sendDelayedMessage( overlayHandler, 0, 0, 0, this, 0 );
			NotificationHelper.cancelNotification( this, 7002 );
	
			unregisterReceiver( screenReceiver );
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
		
		try
		{
			// Any thread left from an earlier start is stopped and the overlay hidden before the
			// provider check. A start while location is off therefore leaves nothing running or
			// shown.
			monitor.configure( this, false );
			monitor.interrupt();
			monitor = new LocationMonitor();
			
			MntUtil.sendDelayedMessage( overlayHandler, 0, 0, 0, this, 0 );
	
			// Location counts as on when either the GPS or the network provider is enabled; in
			// that case a new monitor starts and notification 7002 is posted.
			if( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) || locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) )
			{
				monitor.configure( this, true );
				monitor.start();
	
				new NotificationHelper( this, 7002, getResources().getString( AppConfig.getStoreName() ), getResources().getString( R.string.policy___popup_off_gps ), R.drawable.ase_img_noti___violation, null, 7002 ).start();
			}
		}
		catch( Exception e )
		{
			AppLogger.logException( TAG, e );
		}
		
		// The system does not recreate the service after killing it unless it is started again.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind( Intent intent )
	{
		return null;
	}
	
	/*==============================================================================
	 *
	 *		Thread - Location Monitor
	 *  
	 *============================================================================*/	
	public static class LocationMonitor extends Thread
	{
		/**
		 * configure sets these fields together under the monitor's lock. run reads locationManager
		 * without a null check, so configure must be called before start.
		 */
		public Context context;
		public boolean running;

		public LocationManager locationManager;
		
		public LocationMonitor()
		{
			this.context = null;
			this.running = false;
			this.locationManager = null;
		}

		/**
		 * Also the way to stop the thread: passing false makes run leave its loop the next time it
		 * tests running.
		 */
		public void configure( Context context, boolean running )
		{
			synchronized( this )
			{
				this.context = context;
				this.running = running;
				this.locationManager = ( LocationManager ) context.getSystemService( Context.LOCATION_SERVICE );
			}
		}

		@Override
		public void run()
		{
			// Each pass takes about one second: a provider check, at most one show or hide
			// request, then a sleep. When both providers are off nothing is posted and the overlay
			// stays as it is.
			while( true == this.running )
			{
				boolean powered = false;
				
				if( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) || locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) )
				{
					powered = true;
				}
				
				if( true == powered )
				{
					// The exempt list below compares each constant to this name with equals. A
					// null name matches none of them, so it leads to a show request.
					String packageName = MntUtil.getTopPackageName( context );
					
					// Settings screens and allowed apps keep the overlay hidden
					if( false == "com.android.settings".equals( packageName ) &&
						false == "com.android.settings.Settings$LocationSettingsActivity".equals( packageName ) &&
						false == "com.android.settings.SubSettings".equals( packageName ) &&
						false == "com.android.settings.SecuritySettings".equals( packageName ) &&
						false == "com.google.android.location.network.ConfirmAlertActivity".equals( packageName ) &&
						false == "com.google.android.location.ConfirmAlertActivity".equals( packageName ) &&
						false == "com.android.settings".equals( packageName ) &&			
						false == "com.talsara.aegis".equals( packageName ) &&			
						false == "com.talsara.aegis.st".equals( packageName ) &&			
						false == "com.talsara.aegis.gt".equals( packageName ) &&			
						false == "com.sec.phone".equals( packageName ) &&			
						false == "com.lge.settings.easy".equals( packageName ) &&			
						false == "com.qualcomm.qcrilmsgtunnel".equals( packageName ) &&			
						false == "com.lge.lockscreensettings".equals( packageName )
					)
					{
						synchronized( this )
						{
							// running is read again under the lock that configure takes. A stop
							// that lands between the provider check and this point therefore posts
							// no show.
							if( true == this.running )
							{
								MntUtil.sendDelayedMessage( overlayHandler, 1, 0, 0, context, 0 );
							}
						}
					}
					else
					{
						// An exempt foreground package hides the overlay, so the settings screen
						// opened from the button stays usable.
						MntUtil.sendDelayedMessage( overlayHandler, 0, 0, 0, context, 0 );
					}
				}
				
				try
				{
					// An interrupt from a stop lands here. The exception is logged, then the loop
					// test sees running as false and exits.
					Thread.sleep( 1000 );
					
				}
				catch( Exception e )
				{
					AppLogger.logException( TAG, e );
				}
			}
		}
	}
	
	/*==============================================================================
	 *
	 *		Broadcast Receivers
	 *  
	 *============================================================================*/
	public static BroadcastReceiver screenReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			// The Context passed to onReceive is handed on to the monitor and the handler. Unlock,
			// and screen-on without the keyguard, restart polling; screen-off stops it; a provider
			// change restarts or stops it.
			String action = intent.getAction();
			
			if( null == action )
			{
				return;
			}
			
			AppLogger.logInfo( ServiceLocation.getTag(), "<<<<< RECEIVE INTENT: " + action );		
			
			if( Intent.ACTION_USER_PRESENT.equals( action ) )
			{
				AppLogger.logDebug( ServiceLocation.getTag(), "Screen ON" );
	
				// The steps run in this order: stop, replace, configure, start. Calling start
				// again on the old instance would throw, because a thread starts only once.
				ServiceLocation.getMonitor().configure( context, false );
				ServiceLocation.getMonitor().interrupt();
				ServiceLocation.setMonitor( new LocationMonitor() );
				ServiceLocation.getMonitor().configure( context, true );
				ServiceLocation.getMonitor().start();
			}
			else if( Intent.ACTION_SCREEN_ON.equals( action ) )
			{
				KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
				
				// Screen-on while the keyguard is still locked returns without restarting; the
				// unlock broadcast covers that case.
				if( mKeyguardManager.isKeyguardLocked() ) {
					return;
				}
				
				AppLogger.logDebug( ServiceLocation.getTag(), "Screen ON" );
	
				ServiceLocation.getMonitor().configure( context, false );
				ServiceLocation.getMonitor().interrupt();
				ServiceLocation.setMonitor( new LocationMonitor() );
				ServiceLocation.getMonitor().configure( context, true );
				ServiceLocation.getMonitor().start();
			}
			else if( Intent.ACTION_SCREEN_OFF.equals( action ) )
			{
				AppLogger.logDebug( ServiceLocation.getTag(), "Screen OFF" );
	
				// Polling stops while the screen is off, but the overlay is not hidden here.
				ServiceLocation.getMonitor().configure( context, false );
				ServiceLocation.getMonitor().interrupt();
				ServiceLocation.setMonitor( new LocationMonitor() );
			}
			else if( LocationManager.PROVIDERS_CHANGED_ACTION.equals( action ) )
			{
				LocationManager locationManager = ( LocationManager ) context.getSystemService( Context.LOCATION_SERVICE );
				
				if( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) || locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) )
				{
					ServiceLocation.getMonitor().configure( context, false );
					ServiceLocation.getMonitor().interrupt();
					ServiceLocation.setMonitor( new LocationMonitor() );
					ServiceLocation.getMonitor().configure( context, true );
					ServiceLocation.getMonitor().start();
					
					new NotificationHelper( context, 7002, context.getResources().getString( AppConfig.getStoreName() ), context.getResources().getString( R.string.policy___popup_off_gps ), R.drawable.ase_img_noti___violation, null, 7002 ).start();
				}
				else
				{
					// Location off: the thread is stopped, notification 7002 is cancelled and a
					// hide is posted, since the monitor never posts a hide while location is off.
					ServiceLocation.getMonitor().configure( context, false );
					ServiceLocation.getMonitor().interrupt();
					ServiceLocation.setMonitor( new LocationMonitor() );

					NotificationHelper.cancelNotification( context, 7002 );
					
					MntUtil.sendDelayedMessage( ServiceLocation.getOverlayHandler(), 0, 0, 0, context, 0 );					
				}
			}
		}
	};
}
