/*
 * Static helpers for an Android app that enforces device policy: they detect the foreground app,
 * check the device (compatibility, primary user, root, debug build, lock flags in MntDatabase),
 * show toasts and progress dialogs, gather recent locations, build timestamps and server URLs, and
 * do AES-CBC encryption and decryption with keys from asset files, from ConfigData or from SHA-256
 * digests. Activities record themselves in the shared mActivityStack through registerActivity.
 * removeActivity, unregisterActivity, finishAllActivities and restrictBlockedApp then act on that
 * same list, so an activity that was never registered is never finished by them. Toasts built off
 * the main thread go through the shared uiHandler. controlService ties the pieces together: it
 * reads the lock flag, checks whether the chosen policy service runs, records it in the database
 * and starts it.
 */
package com.talsara.gatekeeper.mnt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppConfig;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.mnt.config.ConfigData;

import app.device.MntDatabase;
import app.device.DeviceInfo;
import app.device.FileUtils;
import app.device.AppLogger;
import app.device.PermissionUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Collection of utility methods, all static.
 */
public class MntUtil extends Activity {

	/**
	 * Log tag used by every AppLogger call in this class; getTag hands it to the anonymous
	 * Runnables below.
	 */
	public static final String TAG = "MntUtil";

	// 생성된 Activity 목록
	public static ArrayList<Activity> mActivityStack = new ArrayList<Activity>();
	/**
	 * The no-argument Handler binds to the looper of whichever thread first initializes this
	 * class. The *OnUiThread and Async toast helpers reach the main thread only if that thread is
	 * the main one.
	 */
	public static Handler uiHandler = new Handler();

	/*
	 * TOP App Package Name
	 */
	public static String getTopPackageName(Context context) {
		// Stays empty when no stats or tasks are found, or when any step throws, so callers must
		// treat an empty string as unknown.
		String topPackageName = "";
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				UsageStatsManager m = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
				long currentTime = System.currentTimeMillis();
				// We get usage stats for the last hour
				List<UsageStats> stats = m.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTime - 1000 * 3600,
						currentTime);
				// A null or empty list of usage stats leaves the result empty.
				if (stats != null && stats.size() > 0) {
					// A TreeMap keyed by last-used time sorts the packages by recency. Two entries
					// with the same time collide and the later one overwrites the earlier. For
					// example, A used at 1000 and B used at 2000 gives lastKey 2000, so the result
					// is B.
					SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
					for (UsageStats usageStats : stats) {
						mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
					}
					if (!mySortedMap.isEmpty()) {
						topPackageName = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
					}
				}
			} else {
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				// Up to ten tasks are requested but only index 0, the top task, is read. An empty
				// list makes get(0) throw, which is caught and leaves the name empty.
				List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);
				ActivityManager.RunningTaskInfo taskTop = taskInfo.get(0);
				topPackageName = taskTop.topActivity.getPackageName();
			}
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
		return topPackageName;
	}

	/* Mock 위치정보가 있는지 검사 */
	public static boolean hasMockLocation(Context context, ArrayList<Location> locations) {
		// Returns at the first location that came from a mock provider. An empty list yields
		// false.
		for (Location location : locations) {
			if (location.isFromMockProvider())
				return true;
		}
		return false;
	}

	/** 다른 앱이 Foreground 상태인지 확인 */
	public static boolean isOtherAppInForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> processList = activityManager.getRunningTasks(1);
		// Only the single top task is compared with this app's package. An empty task list counts
		// as this app being in front and returns false.
		return (!processList.isEmpty() && !processList.get(0).topActivity.getPackageName().equals(context.getPackageName()));
	}

	/* 호환 가능한 단말인지 확인 */
	public static boolean isCompatibleDevice(Context context) {
		// Defaults to false, so any exception thrown in the checks reports the device as
		// incompatible.
		boolean isCompatible = false;
		try {
			// Any manufacturer limit other than zeroValue ends the check at once with false.
			if (AppConfig.getManufacturerLimit(context) != AppConfig.zeroValue) return isCompatible;
			String deviceManufacturerCode = DeviceInfo.getManufacturer();
			// The brand in AppConfig.googleBrand and the brand in the lgManufacturerCode resource
			// both need SDK level exactly 29. Any other level, higher or lower, is rejected.
			if (AppConfig.googleBrand.equals(deviceManufacturerCode)) {
				if (Build.VERSION.SDK_INT == 29) isCompatible = true;
			} else if (context.getString(AppConfig.lgManufacturerCode).equalsIgnoreCase(deviceManufacturerCode)) {
				if (Build.VERSION.SDK_INT == 29) isCompatible = true;
			} else if (context.getString(R.string.manufacture_code_huawei).equalsIgnoreCase(deviceManufacturerCode)) {
				if ("Nexus 6P".equalsIgnoreCase(DeviceInfo.getModel())) {
					if (Build.VERSION.SDK_INT == 29) isCompatible = true;
				} else {
					isCompatible = true;
				}
			} else {
				// Brands not listed need SDK above 27. For example, level 28 passes and level 27
				// fails.
				if (Build.VERSION.SDK_INT > 27) isCompatible = true;
			}
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
		return isCompatible;
	}

	/** 현재 사용자(Process)가 Primary User인지 확인 */
	public static boolean isPrimaryUser(Context context) {
		// Starts as true, so an exception while querying keeps the primary verdict. A missing
		// UserManager or user handle turns it false. Only user serial number 0 counts as primary.
		boolean isPrimaryUser = true;
		try {
			UserHandle currentUser = android.os.Process.myUserHandle();
			UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
			if (userManager != null && currentUser != null) {
				long userSerialNumber = userManager.getSerialNumberForUser(currentUser);
				if (userSerialNumber != 0) isPrimaryUser = false;
			} else {
				isPrimaryUser = false;
			}
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
		return isPrimaryUser;
	}

	/** Is Rooted Device? */
	public static boolean isDeviceRooted() {
		// Fixed su binary and su-app paths. Any one of them existing makes the device count as
		// rooted.
		String[] paths = new String[] { "/system/bin/su", "/system/sbin/su", "/system/xbin/su", "/system/app/Superuser.apk" };
		String[] appPaths = new String[] { "/data/data/com.noshufou.android.su"};
		boolean rooted = false;
		for (String path : paths) {
			// Each file check overwrites rooted, so the break is what keeps a true result from
			// being reset by the next path.
			rooted = new File(path).isFile();
			if (rooted) break;
		}
		if (!rooted) {
			// The directory list is only checked when no file path matched.
			for (String path : appPaths) {
				rooted = new File(path).isDirectory();
				if (rooted) break;
			}
		}
		return rooted;
	}

	/** 서비스 실행 확인 */
	public static Boolean isServiceRunning(Context context, String serviceName) {
		// A null context or a null or empty name returns false before the service list is queried.
		Boolean isRunning = false;
		try {
			if (context == null) return isRunning;
			if (serviceName == null || serviceName.isEmpty()) return isRunning;
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for every running service. The match is against the fully
			// qualified class name, so callers pass Class.getName(), as controlService does.
			for (ActivityManager.RunningServiceInfo serviceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
				if (serviceName.equals(serviceInfo.service.getClassName())) {
					isRunning = true;
					break;
				}
			}
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
		return isRunning;
	}

	/** Toast Message */
	public static void showToast(Context context, String message) {
		try {
			// Builds the toast on the calling thread with a custom black layout. Background
			// callers should use showToastAsync, which posts this to uiHandler.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View toastLayout = inflater.inflate(R.layout.layout_toast_black, null);
			ImageView toastIcon = (ImageView) toastLayout.findViewById(R.id.ivIcon);
			// Below Lollipop the one-argument getDrawable is used; from Lollipop on the
			// theme-aware two-argument form is used. Both load the same AppConfig icon.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				toastIcon.setBackground(context.getResources().getDrawable(AppConfig.getPopupIcon()));
			} else {
				toastIcon.setBackground(context.getResources().getDrawable(AppConfig.getPopupIcon(), null));
			}
			TextView toastMessage = (TextView) toastLayout.findViewById(R.id.tvMessage);
			toastMessage.setText(message);

			Toast toast = new Toast(context);
			toast.setView(toastLayout);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/** Activity 해제 */
	public static void removeActivity(Activity activity) {
		// Only a registered activity is finished. unregisterActivity does the same removal without
		// finishing, for use when the activity is already closing itself.
		if (mActivityStack.contains(activity)) {
			AppLogger.logDebug(TAG, "+ Remove Activity: " + activity.toString() + ", " + mActivityStack.remove(activity));
			activity.finish();
		}
	}

	/** 생성된 Activity 전체 종료 */
	public static void finishAllActivities() {
		AppLogger.logInfo(TAG, "+ Exist Activity Cnt: " + mActivityStack.size());
		// finish() only asks each activity to close. The list is cleared after the loop, so later
		// unregister calls from those activities find nothing to remove.
		for (Activity a : mActivityStack) {
			AppLogger.logDebug(TAG, "+ Kill Activity: " + a.toString());
			a.finish();
		}
		mActivityStack.clear();
	}

	/** Activity 해제 */
	public static void unregisterActivity(Activity activity) {
		if (mActivityStack.contains(activity)) {
			AppLogger.logDebug(TAG, "+ Remove Activity: " + activity.toString() + ", " + mActivityStack.remove(activity));
		}
	}

	/** Send Delayed Message */
	public static void sendDelayedMessage(Handler handler, int what, int arg1, int arg2, Object obj, int delayMillis) {
		try {
			// Pending messages with the same what code are dropped first, so repeated calls keep
			// only the newest message, delayed from the latest call. A null handler throws, and
			// the exception is logged.
			handler.removeMessages(what, null);
			Message msg = new Message();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;
			handler.sendMessageDelayed(msg, delayMillis);
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * Ten minutes in milliseconds: 1000 * 60 * 10 = 600000. getLastKnownLocations and
	 * getLastKnownLocationsFrom drop fixes older than this.
	 */
	public static long LOCATION_MAX_AGE_MS = 1000 * 60 * 10; //10분 이전의 위치정보는 제외
	/**
	 * Location accuracy is in meters; a fix is kept only when its accuracy is strictly below this.
	 */
	public static int maxAccuracy = 500; //최고 정확도의 제한정도

	public static String formatTime(Long v) {
		Date date = new Date(v);
		// A new formatter is made on each call, using the default locale and time zone. For
		// example, 0L formats as 1970.01.01 00:00:00 when the zone is UTC.
		SimpleDateFormat form = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		return form.format(date);
	}

	/**
	 * True for anything Double.parseDouble accepts, including "1e3", "NaN" and text with
	 * surrounding spaces. A null string throws, which is caught and gives false.
	 */
	public static boolean isNumeric(String str){
		boolean result = false;
		try{
			Double.parseDouble(str);
			result = true;
		}catch(Exception e){}
		return result;
	}

	/**
	 * Lets the anonymous Runnables below log under the same tag.
	 */
	public static String getTag() {
		return TAG;
	}

	public static void showToastResourceOnUiThread(final Context context, final int resourceStringId) {
		try {
			// The toast is built later on uiHandler's thread. This method returns at once, and
			// failures inside the Runnable are logged there, not by the outer catch.
			uiHandler.post(new Runnable() {
				public void run () {
					try {
						LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View toastLayout = inflater.inflate(R.layout.layout_toast_black, null);
						TextView toastMessage = (TextView) toastLayout.findViewById(R.id.tvMessage);
						toastMessage.setText(context.getString(resourceStringId));
						ImageView toastIcon = (ImageView) toastLayout.findViewById(R.id.ivIcon);
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
							toastIcon.setBackground(context.getResources().getDrawable(AppConfig.getPopupIcon()));
						} else {
							toastIcon.setBackground(context.getResources().getDrawable(AppConfig.getPopupIcon(), null));
						}
						Toast toast = new Toast(context);
						toast.setView(toastLayout);
						toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
						// Short duration here, while showToast and showToastAsync use the long
						// one.
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.show();
					} catch (Exception e) {
						AppLogger.logException(MntUtil.getTag(), e);
					}
				}
			});
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	public static void showToastOnUiThread(final Context context, final String message) {
		try {
			uiHandler.post(new Runnable() {
				public void run () {
					try {
						LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View toastLayout = inflater.inflate(R.layout.layout_toast_black, null);
						ImageView toastIcon = (ImageView) toastLayout.findViewById(R.id.ivIcon);
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
							toastIcon.setBackground(context.getResources().getDrawable(AppConfig.getPopupIcon()));
						} else {
							toastIcon.setBackground(context.getResources().getDrawable(AppConfig.getPopupIcon(), null));
						}
						TextView toastMessage = (TextView) toastLayout.findViewById(R.id.tvMessage);
						toastMessage.setText(message);
						Toast toast = new Toast(context);
						toast.setView(toastLayout);
						toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.show();
					} catch (Exception e) {
						AppLogger.logException(MntUtil.getTag(), e);
					}
				}
			});
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	public static void showToastAsync(final Context context, final String message) {
		try {
			// Delegates to showToast on uiHandler's thread, so this path shows the long-duration
			// toast.
			uiHandler.post(() -> showToast(context, message));
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	public static void scheduleBroadcastAlarm(Context context, Class<?> cls, String action, Object data, long interval) {
		try {
			// Request code 0 and the same component and action yield the same PendingIntent each
			// time. AlarmManager.set then replaces any alarm pending for it instead of adding
			// another.
			AlarmManager scheduler = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent myIntent = new Intent(context, cls);
			myIntent.setAction(action);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);
			// ELAPSED_REALTIME_WAKEUP counts from boot, sleep included, and wakes the device. For
			// example, an interval of 60000 fires about one minute later. Newer platforms may
			// deliver set alarms inexactly.
			scheduler.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, pendingIntent);
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	public static void goToHome(Context context) {
		try {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			home.addCategory(Intent.CATEGORY_HOME);
			// The home intent is fired through a PendingIntent with NEW_TASK, so any Context, not
			// only an Activity, can bring up the launcher.
			PendingIntent pi = PendingIntent.getActivity(context, 0, home, PendingIntent.FLAG_IMMUTABLE);
			pi.send();
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/** open location settings */
	public static void openLocationSettings(Context context) {
		try {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set the Activity to start in a new, empty task
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Start the Activity
			context.startActivity(intent);
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/** Open Device Setting */
	public static void openSettings(Context context) {
		try {
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set the Activity to start in a new, empty task
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Start the Activity
			context.startActivity(intent);
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/** 프로그레스 다이얼로그 보이기 */
	public static ProgressDialog showProgressDialogResource(final Context context, int messageId) {
		// The dialog is cancelable by back or touch and its cancel listener does nothing. null is
		// returned when it cannot be created or shown, for example with a non-Activity context.
		try {
			ProgressDialog dialog = new ProgressDialog(context);
			dialog.setMessage(context.getResources().getText(messageId));
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
				}
			});
			dialog.show();
			return dialog;
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
			return null;
		}
	}

	/** 프로그레스 다이얼로그 보이기 */
	public static ProgressDialog showProgressDialog(final Context context, String message) {
		try {
			ProgressDialog dialog = new ProgressDialog(context);
			dialog.setMessage(message);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
				}
			});
			dialog.show();
			return dialog;
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
			return null;
		}
	}

	public static ProgressDialog showProgressDialogWithCancelHandler(final Context context, String message,
			final Handler cancelHandler) {
		try {
			ProgressDialog dialog = new ProgressDialog(context);
			dialog.setMessage(message);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					// Uptime 0 is already past, so message code 0 reaches cancelHandler as soon as
					// its queue runs.
					cancelHandler.sendEmptyMessageAtTime(0, 0);
				}
			});
			dialog.show();
			return dialog;
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
			return null;
		}
	}

	public static ProgressDialog showProgressDialogWithTitle(final Context context, String title, String message) {
		try {
			// This overload of ProgressDialog.show makes a dialog that is not cancelable, unlike
			// the three helpers above.
			return ProgressDialog.show(context, title, message);
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
			return null;
		}
	}

	/** 프로그레스 다이얼로그 숨기기 */
	public static void dismissProgressDialog(ProgressDialog dialog) {
		try {
			// Accepts the null that the show helpers return on failure.
			if (dialog != null) dialog.dismiss();
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	public static void registerActivity(Activity activity) {
		ArrayList<Activity> arr = new ArrayList<Activity>();
		// Instances of the same class are found by comparing toString up to the '@'. The default
		// toString is class name, '@', then hash, so this keeps at most one registered instance
		// per class.
		for (Activity a : mActivityStack) {
			AppLogger.logDebug(TAG, "+ Exist Activity: " + a.toString());
			String[] pre = a.toString().split("@");
			String[] cur = activity.toString().split("@");
			if (pre[0].equals(cur[0]))
				arr.add(a);
		}
		// Matches are gathered first and removed in a second loop, because removing inside the
		// first loop over mActivityStack would throw ConcurrentModificationException. For example,
		// registering a second instance of one screen finishes and unregisters the first.
		for (Activity a : arr) {
			AppLogger.logDebug(TAG, "+ Remove Duplicate Activity: " + a.toString() + ", " + mActivityStack.remove(a));
			a.finish();
		}
		AppLogger.logDebug(TAG, "+ Add Activity: " + activity.toString());
		mActivityStack.add(activity);
	}

	/* 업무관리자 실행감지에 따른 기능 차단 */
	public static void restrictBlockedApp(Activity activity) {
		try {
			Context context = activity.getBaseContext();
			// Uses the usage-stats path on Lollipop and later, so the top package is empty when no
			// recent usage is visible, and nothing is blocked.
			String topPackage = getTopPackageName(context);

			// Task Manager Package 확인
			for (String str : MntData.taskManagerPackages) {
				// On the first listed package that matches the top package, it shows a toast, goes
				// to the launcher and finishes all registered activities, then stops looking.
				if (str.equals(topPackage)) {
					MntUtil.showToastOnUiThread(context, "작업관리자를 다시 실행해 주시기 바랍니다.");
					// 홈 이동
					try {
						Intent home = new Intent(Intent.ACTION_MAIN);
						home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						home.addCategory(Intent.CATEGORY_HOME);
						PendingIntent pi = PendingIntent.getActivity(context, 0, home, PendingIntent.FLAG_IMMUTABLE);
						pi.send();
					} catch (Exception e) {
						AppLogger.logException(TAG, e);
					}
					// 실행된 액티비티 전체 종료
					finishAllActivities();
					break;
				}
			}

		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/** 디버그 빌드 여부 확인 */
	public static final boolean isDebuggable(Context context) {
		// Reads the debuggable flag of the installed application info, which comes from the
		// manifest or build type.
		return ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
	}

	/** DB에 Device lock 상태 확인 */
	public static boolean isDeviceLocked(Context context) {
		// Only the exact string "off" counts as unlocked. Any other stored value, including
		// another case such as "OFF", counts as locked.
		String x = MntDatabase.getInstance(context).queryValue("DeviceInfo", "device_lock_status", "off");
		AppLogger.logInfo(TAG, "checkLockStatus() result : " + x);
		return !"off".equals(x);
	}

	/** DB에 Device lock 상태 확인 */
	public static boolean isDeviceLocked(MntDatabase db) {
		// Same check against a database handle the caller already holds.
		String x = db.queryValue("DeviceInfo", "device_lock_status", "off");
		AppLogger.logInfo(TAG, "checkLockStatus() result : " + x);
		return !"off".equals(x);
	}

	/** DB에 Device second lock 상태 확인 */
	public static boolean isSecondLockEnabled(Context context) {
		// Reads the second-lock column with the same rule: anything but "off" is enabled. The log
		// message reuses the lock-check wording.
		String x = MntDatabase.getInstance(context).queryValue("DeviceInfo", "device_second_lock_status", "off");
		AppLogger.logInfo(TAG, "checkLockStatus() result : " + x);
		return !"off".equals(x);
	}

	/** DB에 Device second lock 상태 확인 */
	public static boolean isSecondLockEnabled(MntDatabase db) {
		String x = db.queryValue("DeviceInfo", "device_second_lock_status", "off");
		AppLogger.logInfo(TAG, "checkLockStatus() result : " + x);
		return !"off".equals(x);
	}

	/** 저장공간 접근 권한 확인 */
	public static boolean ensureStoragePermission(Context context, Activity activity) {
		// Below Android R the write-storage permission is requested when missing, and false is
		// returned at once. The caller must retry after the permission result. From R on, true is
		// returned with no check.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
			if (!PermissionUtil.hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				PermissionUtil.requestPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
				return false;
			}
		}
		return true;
	}

	public static boolean ensureStoragePermissionWithCode(Context context, Activity activity, int requetCode) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
			if (!PermissionUtil.hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// The caller's request code is passed through, so its permission result can be
				// told apart.
				PermissionUtil.requestPermissionWithCode(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, requetCode);
				return false;
			}
		}
		return true;
	}

	/** 폴더의 파일들을 zip 파일로 압축하고 압축된 파일 크기를 반환 */
	public static int zipFolder(String src, String dest, int level) {
		// Zips only the direct entries of src, with bare file names as entry names. A subdirectory
		// fails to open as a stream, and that IOException is logged and ends the loop.
		int zippedSize = -1;
		ZipOutputStream zout = null;
		FileOutputStream fout = null;
		BufferedOutputStream bout = null;
		FileInputStream fin = null;
		BufferedInputStream bin = null;
		try {
			AppLogger.logDebug(TAG, "create zip file: " + dest);
			fout = new FileOutputStream(dest);
			bout = new BufferedOutputStream(fout);
			zout = new ZipOutputStream(bout);
			// Levels 0 to 9 run from no compression to maximum. An invalid level throws
			// IllegalArgumentException, which the IOException catch does not handle, so it
			// propagates after the finally block.
			zout.setLevel(level); //0 ~ 9
			// listFiles returns null when src is not a readable directory. The loop then throws
			// NullPointerException, which also propagates after the finally block.
			File[] fList = new File(src).listFiles();
			for (File f : fList) {
				AppLogger.logDebug(TAG, "file: " + f.getName() + " [" + f.length() + "]");
				// A new stream is opened per file and closed after its entry. The finally block
				// only closes the last one.
				fin = new FileInputStream(f);
				bin = new BufferedInputStream(fin);
				ZipEntry ze = new ZipEntry(f.getName());
				ze.setTime(f.lastModified());
				zout.putNextEntry(ze);
				byte[] buf = new byte[2048];
				for (int len; (len = bin.read(buf)) != -1;) zout.write(buf, 0, len);
				zout.closeEntry();
				bin.close();
			}
		} catch (IOException e) {
			AppLogger.logException(TAG, e);
		} finally {
			if (zout != null)
				try {
					zout.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			try {
				File f = new File(dest);
				// The size is read after zout is closed, so it includes the zip trailer. If dest
				// was never created, length is 0. Sizes above Integer.MAX_VALUE wrap when cast to
				// int.
				zippedSize = (int) f.length();
			} catch (Exception e) {
				AppLogger.logException(TAG, e);
			}
			if (fout != null)
				try {
					fout.close();
				} catch (Exception e6) {
					AppLogger.logException(TAG, e6);
				}
			if (bout != null)
				try {
					bout.close();
				} catch (Exception e6) {
					AppLogger.logException(TAG, e6);
				}
			if (fin != null)
				try {
					fin.close();
				} catch (Exception e6) {
					AppLogger.logException(TAG, e6);
				}
			if (bin != null)
				try {
					bin.close();
				} catch (Exception e6) {
					AppLogger.logException(TAG, e6);
				}
		}
		return zippedSize;
	}

	/**
	 * Copies the key and IV files from assets into a working directory if they are missing, reads
	 * them, decrypts the Base64 text with AES/CBC/PKCS5Padding, and deletes both files in finally.
	 * Any failure returns null.
	 */
	public static String decryptStoredKey(Context context, String encryptedValue) {
		String ret = null;
		ByteArrayOutputStream baos = null;
		FileInputStream fis = null, iv_fis = null;
		String key_path = null, iv_path = null;
		try {
			// The key and IV sit in the same directory, which is created first so copyAsset has
			// somewhere to write.
			key_path = FileUtils.getBasePath(context, "/MobileSticker/task/") + "encryKey";
			iv_path = FileUtils.getBasePath(context, "/MobileSticker/task/") + "initVector";
			// file create
			if (!FileUtils.fileExists(FileUtils.getBasePath(context, "/MobileSticker/task/")))
				FileUtils.createDirectory(FileUtils.getBasePath(context, "/MobileSticker/task/"));

			if (!FileUtils.fileExists(key_path)) FileUtils.copyAsset(context, "encryKey", key_path);
			if (!FileUtils.fileExists(iv_path)) FileUtils.copyAsset(context, "initVector", iv_path);

			fis = new FileInputStream(key_path);
			iv_fis = new FileInputStream(iv_path);
			baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int read_byte = 0;

			while ((read_byte = fis.read(buf)) != -1) baos.write(buf, 0, read_byte);
			byte[] key_value = baos.toByteArray();
			// The buffer is reset so the IV bytes do not follow the key bytes in the next
			// toByteArray.
			baos.reset();

			while ((read_byte = iv_fis.read(buf)) != -1) baos.write(buf, 0, read_byte);
			byte[] iv_value = baos.toByteArray();

			SecretKeySpec keySpec = new SecretKeySpec(key_value, "AES");
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// Only the first 16 bytes of the IV file are used. A file shorter than 16 bytes
			// throws, and null is returned.
			c.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv_value, 0, 16));
			// NO_WRAP matches the line-free Base64 that the encrypt methods produce.
			byte[] decordedValue = Base64.decode(encryptedValue.getBytes(), Base64.NO_WRAP);
			byte[] decValue = c.doFinal(decordedValue);
			ret = new String(decValue, "UTF-8");
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		} finally {
			if (baos != null)
				try {
					baos.close();
				} catch (Exception e) {
					AppLogger.logException(TAG, e);
				}

			if (fis != null)
				try {
					fis.close();
				} catch (Exception e) {
					AppLogger.logException(TAG, e);
				}

			if (iv_fis != null)
				try {
					iv_fis.close();
				} catch (Exception e) {
					AppLogger.logException(TAG, e);
				}
			try {
				// The copies are deleted after every call, so each call copies them again from
				// assets.
				FileUtils.deleteFile(key_path);
				FileUtils.deleteFile(iv_path);
			} catch (Exception e) {
				AppLogger.logException(TAG, e);
			}
		}
		return ret;
	}
	/**
	 * Transformation shared by encrypt and decrypt, so values made by one can be read by the other
	 * with the same type.
	 */
	public static String cipherTransformation = "AES/CBC/PKCS5Padding";
	/**
	 * type 1 selects the at key and type 3 the mdm key from ConfigData. For any other type the key
	 * stays null, init throws, and null is returned.
	 */
	public static String decrypt(String value, int type) {

		String ret = null;

		try {
			ConfigData keyData = new ConfigData();

			SecretKeySpec keySpec = null;
			byte[] ivBytes = new byte[16];
			// The IV is the first 16 bytes of ConfigData's IV. A shorter array makes arraycopy
			// throw, and null is returned.
			System.arraycopy(keyData.getIv(), 0, ivBytes, 0, ivBytes.length);

			if(type == 1){
				keySpec = new SecretKeySpec(keyData.getAtKey(), "AES");
			}else if(type == 3){
				keySpec = new SecretKeySpec(keyData.getMdmKey(), "AES");
			}

			Cipher c = Cipher.getInstance(cipherTransformation);
			c.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(ivBytes, 0, ivBytes.length));
			byte[] decordedValue = Base64.decode(value.getBytes(), Base64.NO_WRAP);
			byte[] decValue = c.doFinal(decordedValue);
			ret = new String(decValue, "UTF-8");
		} catch (NullPointerException e) {
			AppLogger.logException(TAG, e);
		}catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
		return ret;
	}

	/**
	 * The AES key is the 32-byte SHA-256 digest of keystring, so the key is AES-256 whatever the
	 * string's length. The IV is the first 16 bytes of the SHA-256 digest of a fixed string, so
	 * text encrypted by encryptWithKey decrypts here with the same keystring.
	 */
	public static String decryptWithKey(String value, String keystring) {

		String ret = null;

		try {
			SecretKeySpec keySpec = null;
			byte[] ivBytes = new byte[16];
			byte[] sha256Bytes = getSha256Bytes("mobilesticker");
			System.arraycopy(sha256Bytes, 0, ivBytes, 0, ivBytes.length);


			keySpec = new SecretKeySpec(getSha256Bytes(keystring), "AES");

			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(ivBytes, 0, ivBytes.length));
			byte[] decordedValue = Base64.decode(value.getBytes(), Base64.NO_WRAP);
			byte[] decValue = c.doFinal(decordedValue);
			ret = new String(decValue, "UTF-8");
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
		return ret;
	}

	/**
	 * Mirror of decrypt(value, type) with the same key and IV selection. It returns Base64 with no
	 * line breaks, or null on any failure, including a type other than 1 or 3.
	 */
	public static String encrypt(String value, int type) {
		String ret = null;

		try {
			ConfigData keyData = new ConfigData();
			SecretKeySpec keySpec = null;
			byte[] ivBytes = new byte[16];
			System.arraycopy(keyData.getIv(), 0, ivBytes, 0, ivBytes.length);
			if(type == 1){
				keySpec = new SecretKeySpec(keyData.getAtKey(), "AES");
			}else if(type == 3){
				keySpec = new SecretKeySpec(keyData.getMdmKey(), "AES");
			}

			Cipher c = Cipher.getInstance(cipherTransformation);
			c.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(ivBytes, 0, ivBytes.length));

			byte[] encrypted = c.doFinal(value.getBytes("UTF-8"));
			// NO_WRAP keeps the output on one line, so it can go into URLs or database fields as
			// is.
			ret = new String(Base64.encode(encrypted, Base64.NO_WRAP));
		}catch (NullPointerException e) {
			AppLogger.logException(TAG, e);
		}catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
		return ret;
	}

	/**
	 * Mirror of decryptWithKey; its output decrypts only through that method with the same
	 * keystring.
	 */
	public static String encryptWithKey(String value, String keystring) {
		String ret = null;

		try {
			SecretKeySpec keySpec = null;
			byte[] ivBytes = new byte[16];
			byte[] sha256Bytes = getSha256Bytes("mobilesticker");
			System.arraycopy(sha256Bytes, 0, ivBytes, 0, ivBytes.length);
			keySpec = new SecretKeySpec(getSha256Bytes(keystring), "AES");

			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(ivBytes, 0, ivBytes.length));

			byte[] encrypted = c.doFinal(value.getBytes("UTF-8"));
			ret = new String(Base64.encode(encrypted, Base64.NO_WRAP));
		}catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
		return ret;
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns a 32-byte digest, or
	 * null if SHA-256 is unavailable.
	 */
	public static byte[] getSha256Bytes(String value){

		byte[] key = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(value.getBytes());
			key = md.digest();

		} catch (NoSuchAlgorithmException e) {
			AppLogger.logException(TAG, e);
		}
		return key;
	}
	/**
	 * Calendar months start at 0, hence the +1. The padded yyyyMMdd digits parse to a number equal
	 * to year*10000 + month*100 + day.
	 */
	public static Long getDateStamp() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DATE);
		return Long.parseLong(String.format("%04d%02d%02d", year, month ,day));
	}

	/**
	 * Parts are joined with no separator, so the host string must carry its scheme and the port
	 * string its own colon. The result is host, port, then /service/resources/androidAgent/ and
	 * subPath.
	 */
	public static String buildServerUrl(Context context, String subPath){

		String agingAgentDefault = AppConfig.agentServerHost;
		String rstPath = "/service/resources/androidAgent/"+subPath;
		String port = AppConfig.agentServerPort;
		String mdmSrvUrl = agingAgentDefault;
		return mdmSrvUrl + port + rstPath;
	}

	/* KeyHash 추출 */
	public static String getSignatureHash(Context context){

		String keyHash = null;
		PackageInfo packageInfo = null;
		// KeyHash 가져오기
		try {
			// GET_SIGNATURES fills packageInfo.signatures. Lookup failures are logged and leave
			// packageInfo null.
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			AppLogger.logException(TAG, e);
		}catch (Exception e){
			AppLogger.logException(TAG, e);
		}

		try {
			// A null packageInfo is only logged. The loop below then throws NullPointerException,
			// which is caught, and null is returned.
			if(packageInfo == null)
				AppLogger.logError("KeyHash", "KeyHash:null");

			// With several signatures, the hash of the last one wins.
			for (Signature signature : packageInfo.signatures) {
				try {
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					// "SHA" gives SHA-1 on the Java platform. Base64.DEFAULT appends a line
					// terminator, so the returned string ends with a newline.
					String hash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
					AppLogger.logDebug(TAG, "hash:" + hash);
					keyHash = hash;
				} catch (NoSuchAlgorithmException e) {
					AppLogger.logDebug(TAG, "hash signature:" + signature);
				}
			}

		} catch (NullPointerException e) {
			AppLogger.logException(TAG, e);
		}catch (Exception e){
			AppLogger.logException(TAG, e);
		}
		return keyHash;
	}

	/**
	 * A null context gives null, while no usable fix gives an empty list. Four sources are read:
	 * the best enabled provider, then GPS, network and passive.
	 */
	@SuppressLint("MissingPermission")
	public static ArrayList<Location> getLastKnownLocations(Context context) {
		if (context == null) return null;

		ArrayList<Location> results = new ArrayList<Location>();

		//get best location of all providers already have..
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Criteria cr= new Criteria();
		String provider = lm.getBestProvider(cr, true);
		if (provider != null) {
			Location location = lm.getLastKnownLocation(provider);
			if (location != null) {
				AppLogger.logDebug(TAG, "best [" + location.getProvider() + "] : " + location.getLatitude() + ", " + location.getLongitude() + "/ time : " + formatTime(location.getTime()) + "/ accurancy : " + location.getAccuracy());
				// A fix is kept only if it is younger than LOCATION_MAX_AGE_MS and its accuracy is
				// below maxAccuracy. For example, 5 minutes old with 30 m accuracy is kept, and
				// 600 m accuracy is dropped. The same fix can be added twice when the best
				// provider is also GPS or network.
				if ((System.currentTimeMillis() - location.getTime() < LOCATION_MAX_AGE_MS) && location.getAccuracy() < maxAccuracy) {
					results.add(location);
				}
			} else {
				AppLogger.logError(TAG, "Location best is invaild");
			}
		}

		//for GPS..
		Location gpsLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (gpsLocation != null) {
			AppLogger.logDebug(TAG, "gps: " + gpsLocation.getLatitude() + ", " + gpsLocation.getLongitude() + "/ time : " + formatTime(gpsLocation.getTime()) + "/ accurancy : " + gpsLocation.getAccuracy());
			if ((System.currentTimeMillis() - gpsLocation.getTime() < LOCATION_MAX_AGE_MS) && gpsLocation.getAccuracy() < maxAccuracy) {
				results.add(gpsLocation);
			}
		} else {
			AppLogger.logError(TAG, "Location gps is invaild");
		}

		//for NETWORK...
		Location networkLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (networkLocation != null) {
			AppLogger.logDebug(TAG, "network: " + networkLocation.getLatitude() + ", " + networkLocation.getLongitude() + "/ time : " + formatTime(networkLocation.getTime()) + "/ accurancy : " + networkLocation.getAccuracy());
			if ((System.currentTimeMillis() - networkLocation.getTime() < LOCATION_MAX_AGE_MS) && networkLocation.getAccuracy() < maxAccuracy) {
				results.add(networkLocation);
			}
		} else {
			AppLogger.logError(TAG, "Location network is invaild");
		}

		//for PASSIVE...
		Location passiveLocation = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		if (passiveLocation != null) {
			AppLogger.logDebug(TAG, "passive: " + passiveLocation.getLatitude() + ", " + passiveLocation.getLongitude() + "/ time : " + formatTime(passiveLocation.getTime()) + "/ accurancy : " + passiveLocation.getAccuracy());
			if ((System.currentTimeMillis() - passiveLocation.getTime() < LOCATION_MAX_AGE_MS) && passiveLocation.getAccuracy() < maxAccuracy) {
				results.add(passiveLocation);
			}
		} else {
			AppLogger.logError(TAG, "Location passive is invaild");
		}
		return results;
	}

	/**
	 * Same gathering from a caller-supplied LocationManager, but only fix age is checked: accuracy
	 * is logged and not filtered. A null manager gives null.
	 */
	@SuppressLint("MissingPermission")
	public static ArrayList<Location> getLastKnownLocationsFrom(LocationManager lm) {
		if (lm == null) return null;

		ArrayList<Location> results = new ArrayList<Location>();

		//get best location of all providers already have..
		String provider = lm.getBestProvider(new Criteria(), true);
		if (provider != null) {
			Location location = lm.getLastKnownLocation(provider);
			if (location != null) {
				AppLogger.logDebug(TAG, "best [" + location.getProvider() + "] : " + location.getLatitude() + ", " + location.getLongitude() + "/ time : " + formatTime(location.getTime()) + "/ accurancy : " + location.getAccuracy());
				if ((System.currentTimeMillis() - location.getTime() < LOCATION_MAX_AGE_MS)) {
					results.add(location);
				}
			} else {
				AppLogger.logError(TAG, "Location best is invaild");
			}
		}

		//for GPS..
		Location gpsLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (gpsLocation != null) {
			AppLogger.logDebug(TAG, "gps: " + gpsLocation.getLatitude() + ", " + gpsLocation.getLongitude() + "/ time : " + formatTime(gpsLocation.getTime()) + "/ accurancy : " + gpsLocation.getAccuracy());
			if ((System.currentTimeMillis() - gpsLocation.getTime() < LOCATION_MAX_AGE_MS)) {
				results.add(gpsLocation);
			}
		} else {
			AppLogger.logError(TAG, "Location gps is invaild");
		}

		//for NETWORK...
		Location networkLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (networkLocation != null) {
			AppLogger.logDebug(TAG, "network: " + networkLocation.getLatitude() + ", " + networkLocation.getLongitude() + "/ time : " + formatTime(networkLocation.getTime()) + "/ accurancy : " + networkLocation.getAccuracy());
			if ((System.currentTimeMillis() - networkLocation.getTime() < LOCATION_MAX_AGE_MS)) {
				results.add(networkLocation);
			}
		} else {
			AppLogger.logError(TAG, "Location network is invaild");
		}

		//for PASSIVE...
		Location passiveLocation = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		if (passiveLocation != null) {
			AppLogger.logDebug(TAG, "passive: " + passiveLocation.getLatitude() + ", " + passiveLocation.getLongitude() + "/ time : " + formatTime(passiveLocation.getTime()) + "/ accurancy : " + passiveLocation.getAccuracy());
			if ((System.currentTimeMillis() - passiveLocation.getTime() < LOCATION_MAX_AGE_MS)) {
				results.add(passiveLocation);
			}
		} else {
			AppLogger.logError(TAG, "Location passive is invaild");
		}
		return results;
	}

	public static String getTimestamp() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		// Fourteen digits, yyyyMMddHHmmss on a 24-hour clock. Locale.US keeps the digits ASCII
		// whatever the device locale.
		String timestamp = String.format(Locale.US, "%04d%02d%02d%02d%02d%02d", year, month ,day, hour, minute, second);
		return timestamp;
	}

	public static String getTimestampWithZone() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		// The short display name of the default zone with daylight flag false, so the
		// standard-time name is used even during daylight saving. It is appended after a space.
		String zoneName = TimeZone.getTimeZone(TimeZone.getDefault().getID()).getDisplayName(false, TimeZone.SHORT);
		String timestamp = String.format(Locale.US, "%04d%02d%02d%02d%02d%02d %s", year, month ,day, hour, minute, second, zoneName);
		return timestamp;
	}

	/** startActivityForResult 로 호출되었는지 확인 */
	public static boolean isCalledForResult(Activity activity) {
		// Non-null only when this activity was started with startActivityForResult.
		return activity.getCallingActivity() != null;
	}

	/** 계정 정보(DeviceInfo) 초기화 */
	public static void resetAccount(Activity activity) {
		// Deletes every DeviceInfo row, which also clears the lock flags that isDeviceLocked and
		// isSecondLockEnabled read.
		MntDatabase.getInstance(activity).clearTable("DeviceInfo");
	}


	/** 잠금 상태인데 정책 서비스가 멈춰 있으면 다시 시작 (DrawerFrameActivityMain 과 같은 선택) */
	public static void controlService(Activity activity) {
		// ServicePolicy is the default. Under manufacturer limit oneValue, one of two
		// manufacturer-specific services is chosen by a case-sensitive match, and other
		// manufacturers return without starting anything.
		Class<?> policyService = com.talsara.gatekeeper.service.ServicePolicy.class;
		if (AppConfig.getManufacturerLimit(activity) == AppConfig.oneValue) {
			if (DeviceInfo.getManufacturer().equals(activity.getString(AppConfig.samsungManufacturerCode))) policyService = com.talsara.gatekeeper.service.ServicePolicyMFSS.class;
			else if (DeviceInfo.getManufacturer().equals(activity.getString(AppConfig.lgManufacturerCode))) policyService = com.talsara.gatekeeper.service.ServicePolicyMFLG.class;
			else return;
		}
		// Does nothing unless the device is locked and the chosen service is not already running.
		if (!isDeviceLocked(activity) || isServiceRunning(activity, policyService.getName())) return;
		// Marks the service "on" in ConfigInfo under its class name before starting it.
		MntDatabase.getInstance(activity).upsertValue("ConfigInfo", policyService.getName(), "on");
		Intent policyIntent = new Intent(activity, policyService);
		// When both the target SDK and the device are at 26 or later, startForegroundService is
		// used, because those platforms restrict plain background service starts.
		if ((app.device.PackageUtils.getTargetSdkVersion(activity, activity.getPackageName()) >= 26) && (Build.VERSION.SDK_INT >= 26)) {
			activity.startForegroundService(policyIntent);
		} else {
			activity.startService(policyIntent);
		}
	}

	/** 표준(제조사 제한 없는) 버전인지 확인 */
	public static boolean isStandardVersion(Context context) {
		// True only when there is no manufacturer limit, the same value that lets
		// isCompatibleDevice go on to its checks.
		return AppConfig.getManufacturerLimit(context) == AppConfig.zeroValue;
	}

	/** 표준 버전이 허용되는 단말인지 확인 (Android R 미만 또는 호환 단말) */
	public static boolean isStandardAllowed(Context context) {
		// Below Android R this short-circuits to true without calling isCompatibleDevice.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || isCompatibleDevice(context);
	}
}
