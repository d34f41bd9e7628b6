/*
 * Forwards app focus changes, reported by a focus-change broadcast, to ActivationUtil after
 * setting up ActivationUtil with the synced whitelist. onStartCommand stores the service as the
 * static appContext, registers focusReceiver once, and runs that setup. The receiver turns each
 * gained or lost status into message 0 or 1 on the static handler, which calls
 * ActivationUtil.onAppFocusChanged with appContext. A start intent whose extra_destroy is "yes"
 * clears queued focus messages and stops the service.
 */
package com.talsara.gatekeeper.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.config.AppConfig;
import app.control.ActivationUtil;
import app.device.AppLogger;
import app.device.GatekeeperSync;
import app.device.MntDatabase;
import app.device.NotificationHelper;
import app.device.PackageUtils;

public class ServiceMonitoringApp extends Service
{
	public static final String TAG         = ServiceMonitoringApp.class.getSimpleName();

	public static Context appContext = null;
	public static MntDatabase policyManager = null;

	public static FocusMonitorThread monitorThread = new FocusMonitorThread();

	@SuppressLint("HandlerLeak")
	public static Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				int flag = msg.what;
				AppLogger.logDebug(TAG, "[" + TAG + "] m_handler >>> what : " + msg.what + " / arg1 : " + msg.arg1);
				// A what of 0 means focus gained and 1 means focus lost. Any other value is
				// ignored.
				switch (flag)
				{
					case 0:
						{
							// DO FOCUS GAINED task
							ActivationUtil.onAppFocusChanged(getAppContext(), true);
							break;
						}

					case 1:
						{
							// DO FOCUS LOST task
							ActivationUtil.onAppFocusChanged(getAppContext(), false);
							break;
						}
				}
			}
			catch (Exception e)
			{
				AppLogger.logException(TAG, e);
			}
		}
	};

	/**
	 * This per-instance guard makes repeated start commands register focusReceiver only once.
	 */
	private boolean focusReceiverRegistered = false;

	public BroadcastReceiver focusReceiver = new BroadcastReceiver()
    {
    	@Override
   	 	public void onReceive(Context context, Intent intent)
    	{
    		try
    		{
	    		String action = intent.getAction();
				if (action == null)
				{
					return;
				}
				if ("com.samsung.android.knox.intent.action.APPLICATION_FOCUS_CHANGE".equals(action))
				{
					String status = intent.getStringExtra("com.samsung.android.knox.intent.extra.APPLICATION_FOCUS_STATUS");
					String compName = intent.getStringExtra("com.samsung.android.knox.intent.extra.APPLICATION_FOCUS_COMPONENT_NAME");

					AppLogger.logDebug(TAG, "[" + TAG + "] m_InternalReceiver <<<<< RECEIVE INTENT: " +
							action + " / status : " + status);

					// Each status cancels a queued message of the opposite kind and queues its own
					// only if none is pending. For example, lost followed by gained before the
					// lost message is handled leaves only the gained message, and two gained in a
					// row queue one message.
					if ("gained".equals(status))
					{
						//	Focus Gained
						getHandler().removeMessages(1);
						if(!getHandler().hasMessages(0))
						{
							MntUtil.sendDelayedMessage(getHandler(), 0, 1, 0, null, 100);
						}
					}
					else if ("lost".equals(status))
					{
						// Focus Lost
						getHandler().removeMessages(0);
						if(!getHandler().hasMessages(1))
						{
							MntUtil.sendDelayedMessage(getHandler(), 1, 1, 0, null, 300);
						}
					}
				}

    		}
			catch (Exception e)
			{
				AppLogger.logException(TAG, e);
			}
    	}
    };

	public static class FocusMonitorThread extends Thread
	{
		public Context context = null;
		public boolean running = false;

		public void configure(Context context, boolean running)
		{
			this.context = context;
			this.running = running;
		}

		@Override
		public void run()
		{
		}
	}
	
	public static String getTag()
	{
		return TAG;
	}

	public static Handler getHandler()
	{
		return handler;
	}

	public static Context getAppContext()
	{
		return appContext;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		AppLogger.logDebug(TAG, TAG + " bind");

		return null;
	}

	@Override
	public void onCreate()
	{
		AppLogger.logDebug(TAG, TAG + " create");
		super.onCreate();

		try
		{
			if (PackageUtils.getTargetSdkVersion(this, getPackageName()) >= 26 &&
			     Build.VERSION.SDK_INT >= 26)
			{
				NotificationHelper.init(this);

				startForeground(1,
					         NotificationHelper.buildNotification(
						      this,
						      getResources().getString(AppConfig.getStoreName()),
						      getResources().getString(R.string.policy_noti_msg_comment),
						      AppConfig.getSmallNotiIcon()));
			}
		}
		catch (Exception e)
		{
			AppLogger.logException(TAG, e);
		}
	}

	@Override
	public void onDestroy()
	{
		AppLogger.logDebug(TAG, TAG + " destroy");
		super.onDestroy();

		try
		{
			unregisterReceiver(focusReceiver);

			if (monitorThread != null)
			{
				monitorThread.configure(appContext, false);
				monitorThread.interrupt();
				monitorThread = null;
			}

			appContext = null;
			if (PackageUtils.getTargetSdkVersion(this, getPackageName()) >= 26 &&
			     Build.VERSION.SDK_INT >= 26)
			{
				stopForeground(true);
			}
		}
		catch (Exception e)
		{
			AppLogger.logException(TAG, e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		AppLogger.logDebug(TAG, TAG + " start command");
		super.onStartCommand(intent, flags, startId);

		boolean destroy = false;
		try
		{
			// A null intent throws here. The catch logs it and the start continues with normal
			// setup.
			destroy = "yes".equals(intent.getStringExtra("extra_destroy"));
			if (destroy)
			{
				// Dropping both message kinds keeps a queued focus change from reaching
				// ActivationUtil after the stop.
				if(handler !=null )
				{
					handler.removeMessages(1);
					handler.removeMessages(0);
				}
				stopSelf();
				return START_STICKY;
			}
		}
		catch (Exception e)
		{
			AppLogger.logException(TAG, e);
		}
		
		try
		{
			// The handler passes this context on every focus change, and onDestroy clears it
			// again.
			appContext = this;
			policyManager = MntDatabase.getInstance(this);

			// Any failure while registering, initializing or applying the whitelist stops the
			// service.
			try
			{
				IntentFilter filter;
				filter = new IntentFilter();
				filter.addAction("com.samsung.android.knox.intent.action.APPLICATION_FOCUS_CHANGE");
				if (!focusReceiverRegistered)
				{
					this.registerReceiver(focusReceiver, filter);
					focusReceiverRegistered = true;
				}

				ActivationUtil.initialize(this);
				ActivationUtil.applyWhitelistApps(this, GatekeeperSync.getWhitelistApps(this));
			}
			catch (Exception e)
			{
				AppLogger.logException(TAG, e);
				stopSelf();
			}

		}
		catch (Exception e)
		{
			AppLogger.logException(TAG, e);
		}

		// Redeliver: if the process is killed, the system restarts the service with the last
		// intent, which runs this setup again.
		return START_REDELIVER_INTENT;
	}
}
