/*
 * Runs an Android background service that applies a company's device restrictions and lifts them
 * again when it stops. onCreate fills the shared static resources and policyStore and, at API 26
 * and up, puts the service in the foreground. Each onStartCommand then calls startProtection,
 * which acts only when MntUtil.isDeviceLocked holds: it marks protection active and runs
 * checkPolicyCompliance to deny every feature the matching company policy flags. Each of the
 * twelve set...Policy methods flips one ActivationUtil switch and records the restriction state in
 * the ConfigInfo table. On destroy, enforcePolicies reads this service's own ConfigInfo flag and
 * either schedules a restart broadcast or allows all twelve features again.
 */
package com.talsara.gatekeeper.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.br.BroadcastReceiverRestartAegisSAFER;
import com.talsara.gatekeeper.constant.CompanyInfoV2;
import com.talsara.gatekeeper.constant.Policy;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.config.AppConfig;
import app.control.ActivationUtil;
import app.control.DeviceAdminHelper;

import app.device.AppLogger;
import app.device.FileUtils;
import app.device.GatekeeperSync;
import app.device.MntDatabase;
import app.device.NotificationHelper;
import app.device.PackageUtils;

import java.util.ArrayList;

public class ServicePolicyMFSS extends Service
{
	public static final String TAG = ServicePolicyMFSS.class.getSimpleName();

	public static Context context = null;
	public static Resources resources = null;
	/**
	 * Filled by onCreate. Every call to a setter from this class passes this store, and the
	 * setters read the static resources for their log lines, so both must be set before any start
	 * command runs.
	 */
	public static MntDatabase policyStore = null;
	public static TelephonyManager telephonyManager = null;
	/**
	 * Stays null until checkPolicyCompliance reaches its parse step. Each later call replaces it
	 * with a freshly parsed list.
	 */
	public static ArrayList<CompanyInfoV2> companyList = null;

	/**
	 * 정책 더블체크
	 */
	public final boolean startProtection()
	{
		// Stays false unless the locked branch runs to its end. A device that is not locked, or an
		// exception on the way, returns false, and onStartCommand then writes the off flag and
		// stops the service.
		boolean result = false;
		try
		{
			if(MntUtil.isDeviceLocked(this))
			{
				ActivationUtil.setProtectionActive(this, true);
				// The compliance code is not read here. What matters is the deny calls made inside
				// the check.
				checkPolicyCompliance();

				// The alert setting counts as on when the config_alert_icon key is absent. The
				// notification is posted when either the app's target SDK or the device is below
				// API 27. For example, a device at 26 with target 28 gets it, but a device at 28
				// with target 28 does not.
				if("on".equals(policyStore.queryValue("ConfigInfo", "config_alert_icon", "on")) &&
					(PackageUtils.getTargetSdkVersion(this, getPackageName()) < 27 || android.os.Build.VERSION.SDK_INT < 27)
				)
				{
					// 10001 is passed both as the notification id and as the last argument. It is
					// separate from the foreground notification id 1 used in onCreate.
					new NotificationHelper(this, 10001, getResources().getString(AppConfig.getStoreName()), getResources().getString(R.string.policy_noti_msg_comment), AppConfig.getSmallNotiIcon(), null, 10001).start();
				}

				result = true;
			}
		}catch(Exception e)
		{
			AppLogger.logException(TAG, e);
		}
		return result;
	}

	/**
	 * 정책 준수 여부 체크
	 * 1: 준수, 270001~270012: 미준수 정책, 220101: 오류
	 */
	public final int checkPolicyCompliance() {
		// Starts as compliant, so an empty list or an unmatched company code returns 1 without
		// touching any feature.
		int returnCode = 1;
		try {
			// When the config file is absent it is seeded from the bundled asset, so the first run
			// has a list to parse. A file that already exists is not replaced here.
			final String configFilePath = FileUtils.getBasePath(this, "/MobileSticker/task/") + "ms_config_v2.json";
			if(!FileUtils.fileExists(configFilePath))
			{
				FileUtils.copyAsset(this, "ms_config_v2.json", configFilePath);
			}
			companyList = GatekeeperSync.parseCompanyList(configFilePath);

			// A null company code throws at the equals below, and the catch turns that into
			// 220101.
			final String companyCode = MntDatabase.readCompanyCode(policyStore);

			// The loop does not stop at the first match. A company name listed twice has its
			// policies applied once per entry, and only a null policy on a matching entry ends the
			// loop early.
			for(CompanyInfoV2 company : companyList)
			{
				if(companyCode.equals(company.getName()))
				{
					final Policy policy = company.getPolicy();
					if(policy == null) {
						break;
					}
					// Only features flagged "1" are denied; the others are left as they are. Each
					// failure overwrites returnCode, so the last failure in this order wins. If
					// camera and USB both fail, the result is 270003.
					if("1".equals(policy.camera) && !setCameraPolicy("0", policyStore)) {
						returnCode = 270001;
					}

					if("1".equals(policy.mic) && !setMicPolicy("0", policyStore)) {
						returnCode = 270002;
					}

					if("1".equals(policy.usb) && !setUsbPolicy("0", policyStore)) {
						returnCode = 270003;
					}

					if("1".equals(policy.sdcard) && !setSdCardPolicy("0", policyStore)) {
						returnCode = 270004;
					}

					if("1".equals(policy.wifi) && !setWifiPolicy("0", policyStore)) {
						returnCode = 270005;
					}

					if("1".equals(policy.bluetooth) && !setBluetoothPolicy("0", policyStore)) {
						returnCode = 270006;
					}

					if("1".equals(policy.tethering) && !setHotSpotPolicy("0", policyStore)) {
						returnCode = 270007;
					}

					if("1".equals(policy.nfc) && !setNfcPolicy("0", policyStore)) {
						returnCode = 270008;
					}

					if("1".equals(policy.gps) && !setLocationPolicy("0", policyStore)) {
						returnCode = 270009;
					}

					if("1".equals(policy.reset) && !setFactoryResetPolicy("0", policyStore)) {
						returnCode = 270010;
					}

					if("1".equals(policy.time) && !setAutoTimePolicy("0", policyStore)) {
						returnCode = 270011;
					}

					if("1".equals(policy.user) && !setMultiUserPolicy("0", policyStore)) {
						returnCode = 270012;
					}
				}
			}
		} catch(Exception e) {
			AppLogger.logException(TAG, e);
			// Any exception, including one thrown by a setter midway, discards earlier failure
			// codes. Features denied before the throw stay denied.
			returnCode = 220101;
		}
		return returnCode;
	}

	/**
	 * 정책 적용
	 */
	public final void enforcePolicies()
	{
		try
		{
			// This flag, keyed by the class name, defaults to off. onStartCommand writes off
			// before stopping when protection fails to start, so that path reaches the else branch
			// and lifts the restrictions. A stored on instead schedules the restart broadcast in
			// 1000 ms and leaves the restrictions in place.
			if("on".equals(policyStore.queryValue("ConfigInfo", ServicePolicyMFSS.class.getName(), "off")))
			{
				AppLogger.logError(TAG, "adnormal service stop [" + ServicePolicyMFSS.class.getName() + "], restart service after 1000ms");
				MntUtil.scheduleBroadcastAlarm(this, BroadcastReceiverRestartAegisSAFER.class, "com.talsara.aegis.vt.MSTICKER_POLICY_SERVICE",
						null, 1000L);
			}
			else
			{
				// Each of these twelve features is set to allow.
				if(DeviceAdminHelper.getDevicePolicyManager(this) != null)
				{
					// Without a DevicePolicyManager no setter runs, so neither the features nor
					// their stored ConfigInfo values change.
					setCameraPolicy("1", policyStore);	//카메라
					setUsbPolicy("1", policyStore);	//USB
					setSdCardPolicy("1", policyStore);	//SD Card
					setMicPolicy("1", policyStore);	//Mic
					setWifiPolicy("1", policyStore);	//WIFI
					setBluetoothPolicy("1", policyStore);	//Bluetooth
					setHotSpotPolicy("1", policyStore);	//Tethering
					setNfcPolicy("1", policyStore);	//NFC
					setLocationPolicy("1", policyStore);	//Location
					setFactoryResetPolicy("1", policyStore);	//FactoryReset
					setAutoTimePolicy("1", policyStore);	//AutoTime
					setMultiUserPolicy("1", policyStore);	//MultiUser
				}
			}
		}catch(Exception e)
		{
			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * AutoTime 정책 적용
	 * @param policyCode 0.deny, 그 외.allow
	 * @return 결과
	 */
	public final boolean setAutoTimePolicy(String policyCode, MntDatabase store)
	{
		// Only the exact string "0" denies; any other code, null included, takes the allow branch.
		// The stored value is the inverse of the code: on means the restriction is active. The
		// store is written whatever ActivationUtil returns. The log line runs after both, so if
		// resources is still null the state has already changed when it throws.
		boolean result;
		if("0".equals(policyCode))
		{
			result = ActivationUtil.setAutoTimeAllowed(this, false);
			store.upsertValue("ConfigInfo", "time", "on");
			AppLogger.logDebug(TAG, "[ setPolicyAlloAutoTime ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
		}
		else
		{
			result = ActivationUtil.setAutoTimeAllowed(this, true);
			store.upsertValue("ConfigInfo", "time", "off");
			AppLogger.logDebug(TAG, "[ setPolicyAlloAutoTime ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
		}
		return result;
	}

	/**
	 * Bluetooth 정책 적용
	 * @param policyCode 0.deny, 그 외.allow
	 * @return 결과
	 */
	public final boolean setBluetoothPolicy(String policyCode, MntDatabase store)
	{
		// Follows the auto-time pattern under the bluetooth key. A false result from the deny
		// branch becomes 270006 in checkPolicyCompliance.
		boolean result;
		if("0".equals(policyCode))
		{
			result = ActivationUtil.setBluetoothAllowed(this, false);
			store.upsertValue("ConfigInfo", "bluetooth", "on");
			AppLogger.logDebug(TAG, "[ setPolicyAllowBluetooth ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
		}
		else
		{
			result = ActivationUtil.setBluetoothAllowed(this, true);
			store.upsertValue("ConfigInfo", "bluetooth", "off");
			AppLogger.logDebug(TAG, "[ setPolicyAllowBluetooth ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
		}
		return result;
	}

	/**
	 * Camera 정책 적용
	 * @param policyCode 0.deny, 그 외.allow
	 * @return 결과
	 */
	public final boolean setCameraPolicy(String policyCode, MntDatabase store)
	{
		// Same pattern under the camera key. Checked first in checkPolicyCompliance, where a
		// failed deny gives 270001.
		boolean result;
		
		if("0".equals(policyCode))
		{
			result = ActivationUtil.setCameraAllowed(this, false);
			store.upsertValue("ConfigInfo", "camera", "on");
			AppLogger.logDebug(TAG, "[ setPolicyAllowCamera ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
		}
		else
		{
			result = ActivationUtil.setCameraAllowed(this, true);
			store.upsertValue("ConfigInfo", "camera", "off");
			AppLogger.logDebug(TAG, "[ setPolicyAllowCamera ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
		}
		return result;
	}

	/**
	 * FactoryReset 정책 적용
	 * @param policyCode 0.deny, 그 외.allow
	 * @return 결과
	 */
	public final boolean setFactoryResetPolicy(String policyCode, MntDatabase store)
	{
		// Same pattern under the reset key. A failed deny maps to 270010, the tenth code in the
		// compliance order.
		boolean result;
		if("0".equals(policyCode))
		{
			result = ActivationUtil.setFactoryResetAllowed(this, false);
			store.upsertValue("ConfigInfo", "reset", "on");
			AppLogger.logDebug(TAG, "[ setPolicyAllowFactoryReset ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
		}
		else
		{
			result = ActivationUtil.setFactoryResetAllowed(this, true);
			store.upsertValue("ConfigInfo", "reset", "off");
			AppLogger.logDebug(TAG, "[ setPolicyAllowFactoryReset ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
		}
		return result;
	}

	/**
	 * HotSpot 정책 적용
	 * @param policyCode 0.deny, 그 외.allow
	 * @return 결과
	 */
	public final boolean setHotSpotPolicy(String policyCode, MntDatabase store)
	{
		// Same pattern, but the key is tethering, matching the policy field that drives it. A
		// failed deny maps to 270007.
		boolean result;
		if("0".equals(policyCode))
		{
			result = ActivationUtil.setTetheringAllowed(this, false);
			store.upsertValue("ConfigInfo", "tethering", "on");
			AppLogger.logDebug(TAG, "[ setPolicyAllowHotSpot ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
		}
		else
		{
			result = ActivationUtil.setTetheringAllowed(this, true);
			store.upsertValue("ConfigInfo", "tethering", "off");
			AppLogger.logDebug(TAG, "[ setPolicyAllowHotSpot ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
		}
		return result;
	}

	/**
	 * Location 정책 적용
	 * @param policyCode 0.deny, 그 외.allow
	 * @return 결과
	 */
	public final boolean setLocationPolicy(String policyCode, MntDatabase store)
	{
		// Same pattern under the gps key, which the policy's gps flag drives. A failed deny maps
		// to 270009.
		boolean result;
		
		if("0".equals(policyCode))
		{
			result = ActivationUtil.setLocationAllowed(this, false);
			store.upsertValue("ConfigInfo", "gps", "on");
			AppLogger.logDebug(TAG, "[ setPolicyAllowLocation ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
		}
		else
		{
			result = ActivationUtil.setLocationAllowed(this, true);
			store.upsertValue("ConfigInfo", "gps", "off");
			AppLogger.logDebug(TAG, "[ setPolicyAllowLocation ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
		}
		return result;
	}

	/**
	 * Mic 정책 적용
	 * @param policyCode 0.deny, 그 외.allow
	 * @return 결과
	 */
	public final boolean setMicPolicy(String policyCode, MntDatabase store)
	{
		// Same pattern under the mic key. A failed deny maps to 270002.
		boolean result;
		if("0".equals(policyCode))
		{
			result = ActivationUtil.setMicrophoneAllowed(this, false);
			store.upsertValue("ConfigInfo", "mic", "on");
			AppLogger.logDebug(TAG, "[ setPolicyAllowMIC ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
		}
		else
		{
			result = ActivationUtil.setMicrophoneAllowed(this, true);
			store.upsertValue("ConfigInfo", "mic", "off");
			AppLogger.logDebug(TAG, "[ setPolicyAllowMIC ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
		}
		return result;
	}

	/**
	 * Multi-User 정책 적용
	 * @param policyCode 0.deny, 그 외.allow
	 * @return 결과
	 */
	public final boolean setMultiUserPolicy(String policyCode, MntDatabase store)
	{
		// Same pattern under the user key. Checked last, so its 270012 code wins over any earlier
		// failure.
		boolean result;
		if("0".equals(policyCode))
		{
			result = ActivationUtil.setMultiUserAllowed(this, false);
			store.upsertValue("ConfigInfo", "user", "on");
			AppLogger.logDebug(TAG, "[ setPolicyAllowMultiUser ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
		}
		else
		{
			result = ActivationUtil.setMultiUserAllowed(this, true);
			store.upsertValue("ConfigInfo", "user", "off");
			AppLogger.logDebug(TAG, "[ setPolicyAllowMultiUser ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
		}
		return result;
	}

	/**
	 * NFC 정책 적용
	 * @param policyCode 0.deny, 그 외.allow
	 * @return 결과
	 */
	public final boolean setNfcPolicy(String policyCode, MntDatabase store)
	{
		// Same pattern under the nfc key. A failed deny maps to 270008.
		boolean result;
		if("0".equals(policyCode))
		{
			result = ActivationUtil.setNfcAllowed(this, false);
			store.upsertValue("ConfigInfo", "nfc", "on");
			AppLogger.logDebug(TAG, "[ setPolicyAllowNFC ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
		}
		else
		{
			result = ActivationUtil.setNfcAllowed(this, true);
			store.upsertValue("ConfigInfo", "nfc", "off");
			AppLogger.logDebug(TAG, "[ setPolicyAllowNFC ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
		}
		return result;
	}

	/**
	 * SDCard 정책 적용
	 * @param policyCode 0.deny, 그 외.allow
	 * @return 결과
	 */
	public final boolean setSdCardPolicy(String policyCode, MntDatabase store)
	{
		// Same pattern under the sdcard key. A failed deny maps to 270004.
		boolean result;
		if("0".equals(policyCode))
		{
			result = ActivationUtil.setSdCardAllowed(this, false);
			store.upsertValue("ConfigInfo", "sdcard", "on");
			AppLogger.logDebug(TAG, "[ setPolicyAllowSdCard ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
		}
		else
		{
			result = ActivationUtil.setSdCardAllowed(this, true);
			store.upsertValue("ConfigInfo", "sdcard", "off");
			AppLogger.logDebug(TAG, "[ setPolicyAllowSdCard ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
		}
		return result;
	}

	/**
	 * USB 정책 적용
	 * @param policyCode 0.deny, 그 외.allow
	 * @return 결과
	 */
	public final boolean setUsbPolicy(String policyCode, MntDatabase store)
	{
		// Same pattern under the usb key. A failed deny maps to 270003.
		boolean result;
		if("0".equals(policyCode))
		{
			result = ActivationUtil.setUsbAllowed(this, false);
			store.upsertValue("ConfigInfo", "usb", "on");
			AppLogger.logDebug(TAG, "[ setPolicyAllowUSB ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
		}
		else
		{
			result = ActivationUtil.setUsbAllowed(this, true);
			store.upsertValue("ConfigInfo", "usb", "off");
			AppLogger.logDebug(TAG, "[ setPolicyAllowUSB ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
		}
		return result;
	}

	/**
	 * WIFI 정책 적용
	 * @param policyCode 0.deny, 그 외.allow
	 * @return 결과
	 */
	public final boolean setWifiPolicy(String policyCode, MntDatabase store)
	{
		// Same pattern under the wifi key. A failed deny maps to 270005.
		boolean result;
		if("0".equals(policyCode))
		{
			result = ActivationUtil.setWifiAllowed(this, false);
			store.upsertValue("ConfigInfo", "wifi", "on");
			AppLogger.logDebug(TAG, "[ setPolicyAllowWIFI ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
		}
		else
		{
			result = ActivationUtil.setWifiAllowed(this, true);
			store.upsertValue("ConfigInfo", "wifi", "off");
			AppLogger.logDebug(TAG, "[ setPolicyAllowWIFI ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
		}
		return result;
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		AppLogger.logDebug(TAG, TAG + " bind");
		// Returning null means clients cannot bind, so the service runs only through start
		// commands.
		return null;
	}
	
	@Override
	public void onCreate()
	{
		AppLogger.logDebug(TAG, TAG + " create");

		super.onCreate();
		try
		{
			resources = getResources();
			policyStore = MntDatabase.getInstance(this);
			//foreground notification
			try
			{
				// Goes to the foreground, with notification id 1, only when both the app's target
				// SDK and the device are at API 26 or above. Failures here are logged and do not
				// undo the statics set above.
				if(PackageUtils.getTargetSdkVersion(this, this.getPackageName()) >= 26 && android.os.Build.VERSION.SDK_INT >= 26)
				{
					NotificationHelper.init(this);
					startForeground(1, NotificationHelper.buildNotification(this, getResources().getString(AppConfig.getStoreName()), getResources().getString(R.string.policy_noti_msg_comment), AppConfig.getSmallNotiIcon()));
				}
			}
			catch(Exception e)
			{
				AppLogger.logException(TAG, e);
			}
		}catch(Exception e)
		{
			AppLogger.logException(TAG, e);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		AppLogger.logDebug(TAG, TAG + " destroy");

		try
		{
			// Runs on every destroy, whether the stop came from the destroy extra, a failed start,
			// or the system. The stored flag decides between restarting and lifting.
			enforcePolicies();
			// Uses the same SDK test as onCreate, so the foreground state is removed only where
			// onCreate would have set it.
			if(PackageUtils.getTargetSdkVersion(this, this.getPackageName()) >= 26 && android.os.Build.VERSION.SDK_INT >= 26)
			{
				stopForeground(true);
			}
		}catch(Exception e)
		{
			AppLogger.logException(TAG, e);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{		
		AppLogger.logDebug(TAG, "[" + TAG + "] start command");
		
		super.onStartCommand(intent, flags, startId);
		try
		{
			// A null intent, which the platform passes when it recreates a sticky service, throws
			// here. The catch logs it and falls through to startProtection.
			if("yes".equals(intent.getStringExtra("extra_destroy")))
			{
				// Protection is marked inactive before stopping, and onDestroy then runs
				// enforcePolicies. This path does not write the ConfigInfo flag, so whatever value
				// is already stored decides the outcome.
				ActivationUtil.setProtectionActive(this, false);
				stopSelf();
				return START_STICKY;
			}
		}catch(Exception e)
		{
			AppLogger.logError(TAG, "isDestroy null");
			AppLogger.logException(TAG, e);
		}

		try
		{
			if(!startProtection())
			{
				// Writing off here makes the coming onDestroy lift all restrictions instead of
				// scheduling a restart.
				MntDatabase.getInstance(this).upsertValue("ConfigInfo", ServicePolicyMFSS.class.getName(), "off");
				
				stopSelf();
			}
		}catch(Exception e)
		{
			AppLogger.logException(TAG, e);
		}

		// START_STICKY asks the system to recreate the service if it is killed, and that later
		// start arrives with a null intent.
		return START_STICKY;
	}
}
