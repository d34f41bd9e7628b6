package com.talsara.gatekeeper.libadc.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.config.AppConfig;
import app.device.AppLogger;
import app.device.MntDatabase;
import app.device.NotificationHelper;
import app.device.PackageUtils;

/**
 * A one-shot service. On creation it opens the settings, then the device admin list, then the home
 * screen, shows a warning, and always stops itself.
 */
public class ServiceDeviceAdmin extends Service {

	public static final String TAG = ServiceDeviceAdmin.class.getSimpleName();
	
	public static WindowManager windowManager = null;
	@SuppressWarnings("unused")
	public RelativeLayout overlayLayout = null;
	@SuppressWarnings("unused")
	public TextView overlayText = null;
	public MntDatabase policyManager = MntDatabase.getInstance(this);

	@Override
	public IBinder onBind(Intent intent) { return null; }
	
	@Override
	public void onCreate() {

		AppLogger.logDebug(TAG, TAG + " create");
		super.onCreate();

		try {

			try {

	            if (PackageUtils.getTargetSdkVersion(this, getPackageName()) >= Build.VERSION_CODES.O &&
	                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

	                NotificationHelper.init(this);
	                startForeground(1, NotificationHelper.buildNotification(this, getResources().getString(AppConfig.getStoreName()), getResources().getString(R.string.policy_noti_msg_comment), AppConfig.getSmallNotiIcon()));
	            }
			} catch (Exception ex) {

				// If logging the foreground failure throws, it logs again and returns. The finally
				// block still calls stopSelf.
				try {

					AppLogger.logException(TAG, ex);
				} catch (Exception logEx) {

					AppLogger.logException(TAG, logEx);
					return;
				}
			}

			try {

				// Open the settings, then the device admin list, then return to the home screen
				Intent settingsIntent = new Intent("android.settings.SETTINGS");
				settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Each PendingIntent uses request code 0 and no flags. If send() or any step
				// throws, the remaining steps are skipped and the exception is logged.
				PendingIntent.getActivity(this, 0, settingsIntent, PendingIntent.FLAG_IMMUTABLE).send();

				Intent adminIntent = new Intent();
				adminIntent.setClassName("com.android.settings", "com.android.settings.DeviceAdminSettings");
				adminIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				adminIntent.addCategory(Intent.CATEGORY_DEFAULT);
				PendingIntent.getActivity(this, 0, adminIntent, PendingIntent.FLAG_IMMUTABLE).send();

				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				// The home intent is sent last, so the user is left on the home screen.
				PendingIntent.getActivity(this, 0, homeIntent, PendingIntent.FLAG_IMMUTABLE).send();

				MntUtil.showToastOnUiThread(this, getResources().getString(R.string.device_admin___warning));
			} catch (Exception ex) {

				AppLogger.logException(TAG, ex);
			}
		} finally {

			// Runs even after the early return, so onCreate never leaves the service running.
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {

		AppLogger.logDebug(TAG, TAG + " destroy");
		super.onDestroy();

		try {
			
				// The overlay is removed only when both the window manager and the layout are set.
				if ((windowManager != null) && (overlayLayout != null)) {
					windowManager.removeView(overlayLayout);
					overlayLayout = null;
				}

                // The same condition as startForeground, so stopForeground only runs when the
                // service could have entered the foreground.
                if (PackageUtils.getTargetSdkVersion(this, getPackageName()) >= Build.VERSION_CODES.O &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

					stopForeground(true);
                }
		} catch (Exception ex) {

			AppLogger.logException(TAG, ex);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		AppLogger.logDebug(TAG, TAG + " start command");
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service if its process is killed while
		// started. A recreation runs onCreate and its intent sequence again.
		return START_STICKY;
	}
}
