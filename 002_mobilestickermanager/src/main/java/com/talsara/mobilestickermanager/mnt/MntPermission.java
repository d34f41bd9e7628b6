/*
 * Static helpers that check runtime and special permissions and send the user to the matching
 * system screens. On API levels older than a feature, each check reports the unrestricted result:
 * true for boolean grants, an empty array for the list check, and false for doze and data saver.
 * Request methods either call requestPermissions with the codes below or start settings screens.
 * Some screens use startActivityForResult so the caller's onActivityResult receives the code.
 * Others use FLAG_ACTIVITY_NEW_TASK and return no result. The array permission requests dismiss
 * and reset the static popup fields before asking.
 */
package com.talsara.mobilestickermanager.mnt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public class MntPermission
{
	private static final String TAG = MntPermission.class.getSimpleName();

	/**
	 * Shared popup handle; both array requestPermission overloads dismiss it if set and null it
	 * together with m_alertBuild.
	 */
	private static DialogInterface mPopupDlg = null;
	private static AlertDialog.Builder m_alertBuild = null;

	////////////////// Permission 요청 코드 ////////////////////////
	public static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;		// 영역표시 권한 활성화
	/**
	 * Sent with both requestPermission calls that take no explicit code, so their results reach
	 * onRequestPermissionsResult under this value.
	 */
	public static final int ACTION_MANAGE_PERMISSION_REQUEST_CODE = 5468;		// 개별 퍼미션 권한 활성화
	public static final int ACTION_MANAGE_PERMISSION_AUDIO_REQUEST_CODE = 5466;		// 오디오 퍼미션 권한 활성화
	public static final int ACTION_MANAGE_WRITE_SETTING_PERMISSION_REQUEST_CODE = 5470;		// 시스템 변경 권한 활성화
	public static final int ACTION_MANAGE_USAGE_STATS_PERMISSION_REQUEST_CODE = 5471;		// 사용정보 접근 권한 활성화
	public static final int ACTION_MANAGE_ACCESSIBILITY_REQUEST_CODE = 5472;		// 접근성 권한 활성화
	public static final int ACTION_MANAGE_LOCATION_REQUEST_CODE = 5473;		// 위치 권한 활성화

	/**
	 * Returns false when the power service is missing or below M; logs the result on every call.
	 */
	public static boolean isDozeMode(Context context)
	{
		boolean isDozeMode = false;
		PowerManager powerMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if(powerMgr != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
		{
			isDozeMode = powerMgr.isDeviceIdleMode();
		}
		MntLog.writeD(TAG, "isDozeMode:" + isDozeMode);
		return isDozeMode;
	}

	// api 26  알수 없는 출처 설정 확인
	public static boolean checkRequestPackageInstalls(Context context)
	{
		// Below O there is no per-app install setting, so installs count as allowed.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			return true;
		}

		try {
			PackageManager packageManager = context.getPackageManager();
			return packageManager.canRequestPackageInstalls();
		}
		catch (Exception e)
		{
			MntLog.writeE(TAG, e);
		}
		// Reached only after an exception, so a failed check also reads as allowed.
		return true;
	}

	// api 26  알수 없는 출처 설정 요청
	public static void requestPackageInstalls(Context context)
	{
		try
		{
			Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
			// NEW_TASK lets a non-Activity context start the screen; no result comes back.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// The package URI opens this app's own entry instead of the full list.
			intent.setData(Uri.parse("package:" + context.getPackageName()));
			context.startActivity(intent);
		}
		catch (Exception e)
		{
			MntLog.writeE(TAG, e);
		}
	}

	// api 26 알수 없는 출처 설정 체크 설정 확인
	public static void requestUnknownPackageInstalls(Context context)
	{
		// Does nothing below O or when installs are already allowed; there is no try/catch, so
		// exceptions reach the caller.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
		{
			PackageManager packageManager = context.getPackageManager();
			boolean isTrue = packageManager.canRequestPackageInstalls();
			if (!isTrue)
			{
				DialogInterface.OnClickListener onClick =
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
								intent.setData(Uri.parse("package:" + context.getPackageName()));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}
						};

				// Showing the dialog needs a context that can host a window, such as an Activity;
				// it cannot be dismissed by back or outside taps, only by a button.
				AlertDialog.Builder b = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault);
				b.setTitle("알림");
				b.setMessage("보안을 위해 스마트폰 환경설정의 '앱 설치 허용'을 설정해 주시기 바랍니다.설정화면으로 이동하시겠습니까?");
				b.setCancelable(false);
				b.setPositiveButton("설정하기", onClick );
				// A null listener makes the negative button just close the dialog.
				b.setNegativeButton("건너뛰기", null);
				b.show();
			}
		}
	}

	// 사용정보 접근 권한 설정
	public static void requestUsageStatsPermission(Activity activity)
	{
		// Opens the general usage access list, not a per-app entry; onActivityResult receives
		// 5471.
		Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
		activity.startActivityForResult(intent, ACTION_MANAGE_USAGE_STATS_PERMISSION_REQUEST_CODE);
	}

	// 시스템 쓰기 권한 설정
	public static void requestManageWriteSystemPermission(Activity activity)
	{
		Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:"+activity.getPackageName()));
		// Opens this app's write-settings entry; the empty options bundle adds no transition, and
		// the result arrives with 5470.
		ActivityCompat.startActivityForResult(activity, intent, ACTION_MANAGE_WRITE_SETTING_PERMISSION_REQUEST_CODE, Bundle.EMPTY);
	}

	// 배터리 최적화 무시 설정
	public static boolean requestNonBatteryOptimization(final Context context, final String packageName)
	{
		// Returns true even below M, where nothing is started, so the result never signals a
		// grant.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Already exempt apps get the general optimization list; others get the per-package
			// request screen for packageName.
			if (powerManager.isIgnoringBatteryOptimizations(packageName))
			{
				intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
			}
			else
			{
				intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				intent.setData(Uri.parse("package:" + packageName));
			}

			context.startActivity(intent);
		}

		return true;
	}

	public static boolean checkNonBatteryOptimization(final Context context, final String packageName)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// Reports the exemption for any given package name, not only this app; below M it
			// returns true.
			return powerManager.isIgnoringBatteryOptimizations(packageName);
		}

		return true;
	}

	public static boolean checkDataSaver(final Context context)
	{
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

				// Only a metered active network can be restricted, so on an unmetered network this
				// returns false whatever the setting.
				if(connMgr.isActiveNetworkMetered())
				{
					switch (connMgr.getRestrictBackgroundStatus())
					{
						case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
							MntLog.writeD(TAG, "ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED");
							break;
						case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
							MntLog.writeD(TAG, "ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED");
							break;
						// True only here, when data saver is on and the app is not whitelisted;
						// the other two statuses fall through to false.
						case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
							MntLog.writeD(TAG, "ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED");
							return true;
					}
				}
			}
		}
		catch (Exception e)
		{
			MntLog.writeE(TAG, e);
		}

		return false;
	}
	
	public static void requestAlertPermission(Activity activity)
	{		
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:"+activity.getPackageName()));
		// Opens this app's overlay setting; the result arrives with 5469.
		ActivityCompat.startActivityForResult(activity, intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE, Bundle.EMPTY);
	}
	
	public static void requestAccessibility(Activity activity)
	{		
		Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		// Result returns to onActivityResult with 5472.
		activity.startActivityForResult(intent, ACTION_MANAGE_ACCESSIBILITY_REQUEST_CODE);
	}
	
	public static void requestAccessibilityNForResult(Activity activity)
	{		
		Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		// Started without a request code, so no result reaches the activity; the screen opens in a
		// new task that is cleared first.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
	}

	/**
	 * Check permission method
	 * 
	 * @param Context
	 * @param String
	 * @return boolean
	 * 
	 **/
	public static boolean checkPermission(Context context, String appPermission) {
		// API Level 23 버전 이상부터 PERMISSION 체크
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;

		// permission 체크 결과값
		int permissionCheck = context.checkSelfPermission(appPermission);

		// Denials are logged with the permission name before false is returned.
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			// 권한이 이미 부여됨
			return true;
		} else {
			// 권한이 부여되지 않음
			MntLog.writeD(TAG, "[" + TAG + "] " + appPermission + " - false");
			return false;
		}
	}

	/**
	 * Request permission method
	 * 
	 * @param Activity
	 * @param String
	 * @return boolean
	 * 
	 **/
	public static boolean requestPermission(Activity context, String appPermission) {
		// API Level 23 버전 이상부터 PERMISSION 체크
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;

		// permission 체크 결과값
		int permissionCheck = context.checkSelfPermission(appPermission);

		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			// 권한이 이미 부여됨
			return true;
		} else {
			// 권한이 부여되지 않음

			// 권한 요청 이유를 보여줘야 하는지 체크한 값
			boolean permissionRation = context.shouldShowRequestPermissionRationale(appPermission);

			// Both branches request the permission with 5468 and return true, so true means
			// granted or asked, not granted; the rationale flag only chooses the ActivityCompat or
			// framework call.
			if (!permissionRation) {
				ActivityCompat.requestPermissions(context, new String[] { appPermission }, ACTION_MANAGE_PERMISSION_REQUEST_CODE);
				return true;
			} else {
				context.requestPermissions(new String[] { appPermission }, ACTION_MANAGE_PERMISSION_REQUEST_CODE);
				return true;
			}
		}
	}

	/**
	 * Check permission method
	 *
	 * @param Context
	 * @param String
	 * @return boolean
	 *
	 **/
	public static String[] checkPermission(Context context, String[] appsPermission) {
		// API Level 23 버전 이상부터 PERMISSION 체크
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return new String[0];
		
		// Collects, in input order, each permission that is not granted, keeping duplicates; e.g.
		// CAMERA and a location permission with only CAMERA granted give just the location one.
		ArrayList<String> ar_violationPermissionList = new ArrayList<String>();
		
		for(String appPermission : appsPermission)
		{
			// permission 체크 결과값
			int permissionCheck = context.checkSelfPermission(appPermission);

			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				// 권한이 부여되지 않음
				ar_violationPermissionList.add(appPermission);
			}
		}
		
		String[] s_permissionList = null;
		
		if(ar_violationPermissionList.size() > 0)
		{
			s_permissionList = new String[ar_violationPermissionList.size()];
			s_permissionList = ar_violationPermissionList.toArray(s_permissionList);
		} else {
			// An empty result is a zero-length array, never null, so callers can test length.
			s_permissionList = new String[0];
		}
		
		// The log records only the count of missing permissions, and only when it is above zero.
		if(s_permissionList.length > 0)
			MntLog.writeD(TAG, "CheckPermission result :" + s_permissionList.length);
		return s_permissionList;
	}

	/**
	 * Request permission method
	 * 
	 * @param Activity
	 * @param String[]
	 * @return void
	 * 
	 **/
	public static void requestPermission(Activity activity, String[] permissions) {
		try {
			for (String permission : permissions) {
				activity.shouldShowRequestPermissionRationale(permission);
			}
			
			for (String permission : permissions) {
				// Logs every permission about to be requested, whatever its current state.
				MntLog.writeD(TAG, "Diabled permission ( " + permission + " )");
			}
			
			try {
				// Any open popup is dismissed before the system dialog; a failed dismiss is logged
				// and the finally block still clears both fields.
				if(mPopupDlg != null)
				{
					mPopupDlg.dismiss();
				} 
			} catch (Exception e) {
				MntLog.writeE(TAG, e);
			} finally {
				mPopupDlg = null;
				m_alertBuild = null;
			}
			
			// Results come back to onRequestPermissionsResult under 5468; any exception in this
			// method is logged, not thrown.
			activity.requestPermissions(permissions, ACTION_MANAGE_PERMISSION_REQUEST_CODE);

		} catch (Exception e) {
			MntLog.writeE(TAG, e);
		}
	}

	/**
	 * Request permission method
	 * 
	 * @param Activity
	 * @param String[]
	 * @return void
	 * 
	 **/
	public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
		try {
			for (String permission : permissions) {
				activity.shouldShowRequestPermissionRationale(permission);
			}
			
			for (String permission : permissions) {
				MntLog.writeD(TAG, "Diabled permission ( " + permission + " )");
			}
			
			try {
				if(mPopupDlg != null)
				{
					mPopupDlg.dismiss();
				} 
			} catch (Exception e) {
				MntLog.writeE(TAG, e);
			} finally {
				mPopupDlg = null;
				m_alertBuild = null;
			}
			
			// Same flow as the overload above, but the caller's code comes back unchanged in
			// onRequestPermissionsResult.
			activity.requestPermissions(permissions, requestCode);

		} catch (Exception e) {
			MntLog.writeE(TAG, e);
		}
	}

	public static void disablePermission(Activity activity)
	{
		// Opens this app's details screen, where its permissions can be changed; NEW_TASK means no
		// result comes back.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"+activity.getPackageName()));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
