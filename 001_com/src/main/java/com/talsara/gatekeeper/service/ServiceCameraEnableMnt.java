/*
 * Blocks one camera app while the device is locked. A foreground service listens for screen and
 * unlock broadcasts, sets the camera policy through DeviceAdminHelper, and runs a thread that
 * sends the user home whenever that camera package is in front. The service, the static receiver
 * and the polling thread all share the static monitorThread. Each stop sets running to false
 * before interrupting, then swaps in a fresh thread, because a Java thread can be started only
 * once.
 */
package com.talsara.gatekeeper.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.config.AppConfig;
import app.control.DeviceAdminHelper;
import app.device.AppLogger;
import app.device.NotificationHelper;
import app.device.PackageUtils;

public class ServiceCameraEnableMnt extends Service
{
	public static final String TAG = ServiceCameraEnableMnt.class.getSimpleName();
	public static CameraGuardThread monitorThread = new CameraGuardThread();

	@Override
	public void onCreate()
	{
		AppLogger.logDebug(TAG, TAG + " create");
		super.onCreate();

		try
		{
			try
			{
				// Promotion to foreground needs both the app's target SDK and the device to be at
				// API 26 or above. The inner try keeps a notification failure from skipping the
				// receiver registration below.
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
			catch (NullPointerException e)
			{
				AppLogger.logException(TAG, e);
			}
			catch (Exception e)
			{
				AppLogger.logException(TAG, e);
			}

			IntentFilter filter;
			filter = new IntentFilter();
			filter.addAction(Intent.ACTION_USER_PRESENT);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);

			// These screen broadcasts reach only receivers registered at runtime, so a manifest
			// entry would not replace this call.
			this.registerReceiver(screenReceiver, filter);
		}
		catch (NullPointerException e)
		{
			AppLogger.logException(TAG, e);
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
			unregisterReceiver(screenReceiver);
			// Setting running to false before the interrupt makes a thread woken from its sleep
			// leave the loop at its next check.
			monitorThread.configure(this, false);
			monitorThread.interrupt();
			monitorThread = new CameraGuardThread();

			if (PackageUtils.getTargetSdkVersion(this, getPackageName()) >= 26 &&
			     Build.VERSION.SDK_INT >= 26)
			{
				stopForeground(true);
			}
		}
		catch (NullPointerException e)
		{
			AppLogger.logException(TAG, e);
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
		try
		{
			// The guard thread starts here only if the keyguard is showing. On an unlocked device,
			// the thread is started later by a SCREEN_ON broadcast.
			if (((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked())
			{
				monitorThread.configure(this, true);
				monitorThread.start();
			}
		}
		catch (NullPointerException e)
		{
			AppLogger.logException(TAG, e);
		}
		catch (Exception e)
		{
			AppLogger.logException(TAG, e);
		}

		// Not sticky: if the process is killed, the service is not recreated until something
		// starts it again.
		return START_NOT_STICKY;
	}

	public static class CameraGuardThread extends Thread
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
			// Polls every 500 ms. An interrupt during the sleep is caught below, so the loop ends
			// only once running is false.
			while (running)
			{
				String topPackage = MntUtil.getTopPackageName(context);
				Log.d(TAG, topPackage + "");
				// Only this exact package triggers the trip home and the toast. Any other top
				// package, or null, is ignored.
				if ("com.sec.android.app.camera".equals(topPackage))
				{
					MntUtil.goToHome(context);
					MntUtil.showToastOnUiThread(context, "잠금화면에서 카메라 사용은 불가합니다.");
				}

				try
				{
					Thread.sleep(500);
				}
				catch (NullPointerException e)
				{
					AppLogger.logException(TAG, e);
				}
				catch (Exception e)
				{
					AppLogger.logException(TAG, e);
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * 잠금화면 관련 BroadcastReceiver
	 */
	public static BroadcastReceiver screenReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			String action = intent.getAction();
			if (action == null)
			{
				return;
			}
			AppLogger.logInfo(TAG, "<<<<< RECEIVE INTENT: " + action);

			try
			{
				// A new thread replaces the old one before start, so a repeated SCREEN_ON never
				// restarts a thread that was already started.
				if (Intent.ACTION_SCREEN_ON.equals(action))
				{
					DeviceAdminHelper.setCameraPolicy(context, true);
					AppLogger.logDebug(TAG, "Screen ON");
					monitorThread.configure(context, false);
					monitorThread.interrupt();
					monitorThread = new CameraGuardThread();
					monitorThread.configure(context, true);
					monitorThread.start();
				}
				else if (Intent.ACTION_SCREEN_OFF.equals(action))
				{
					// Screen off and unlock both pass false and stop the thread without starting a
					// replacement.
					DeviceAdminHelper.setCameraPolicy(context, false);
					monitorThread.configure(context, false);
					monitorThread.interrupt();
					monitorThread = new CameraGuardThread();
				}
				else if (Intent.ACTION_USER_PRESENT.equals(action))
				{
					DeviceAdminHelper.setCameraPolicy(context, false);
					monitorThread.configure(context, false);
					monitorThread.interrupt();
					monitorThread = new CameraGuardThread();
				}
			}
			catch (NoSuchMethodError e)
			{
				AppLogger.logDebug(TAG, "NoSuchMethod Error - " + e.getMessage());
			}
		}
	};
}
