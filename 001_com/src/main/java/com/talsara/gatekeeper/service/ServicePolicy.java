/*
 * Applies, releases and re-checks on-device restrictions for camera, microphone, USB, Wi-Fi,
 * Bluetooth, tethering and some other settings, based on the entry in ms_config_v2.json whose name
 * matches the stored company code. onStartCommand calls initPolicy, which first sets the shared
 * static resources and configStore. initPolicy then either pushes the policy to the external
 * manager service (applyPolicy) or enforces it locally through the per-feature setters
 * (verifyPolicy). Every path records each feature's state under the "ConfigInfo" table of
 * configStore, with "on" meaning restricted. onDestroy undoes the policy, or schedules a restart
 * if the stored service status is still "on".
 */
package com.talsara.gatekeeper.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.br.BroadcastReceiverRestartAegisSAFER;
import com.talsara.gatekeeper.constant.CompanyInfoV2;
import com.talsara.gatekeeper.constant.Policy;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.config.AppConfig;
import app.control.DeviceAdminHelper;
import app.control.PolicyDispatcher;
import app.device.FileUtils;
import app.device.GatekeeperSync;
import app.device.AppLogger;
import app.device.MntDatabase;
import app.device.NotificationHelper;
import app.device.PackageUtils;

import java.util.ArrayList;

/**
 * 회사별 정책 설정 파일에 따라 디바이스 정책을 적용하고 해제하는 서비스.
 */
public class ServicePolicy extends Service
{
	/**
	 * Log tag shared by every log call here, including those from the static adminReceiver, which
	 * reaches it through getTag().
	 */
	public static final String tag = ServicePolicy.class.getSimpleName();
	public static String getTag() {
		return tag;
	}

	/**
	 * Static and set only by initPolicy; the set*Policy methods read their log strings from it, so
	 * they must not run before initPolicy has run.
	 */
	public static Resources resources = null;
	/**
	 * Shared policy store, also assigned in initPolicy; every method here reads or writes
	 * "ConfigInfo" keys through it, so initPolicy must come first.
	 */
	public static MntDatabase configStore = null;
	public static TelephonyManager telephonyManager = null;
	/**
	 * Overwritten by each of releasePolicy, applyPolicy and verifyPolicy with a fresh parse of the
	 * JSON file.
	 */
	public static ArrayList<CompanyInfoV2> companyInfos = null;
	public static AudioRecord audioRecord = null;
	/**
	 * Guards registering adminReceiver more than once while the service lives; onDestroy clears it
	 * so a later initPolicy can register again.
	 */
	private boolean adminReceiverRegistered = false;

	/**
	 * Static handler used by setMicPolicy to run a second microphone block; it keeps the posted
	 * Context reachable until the message is handled.
	 */
	@SuppressLint("HandlerLeak")
	public static Handler handler = new Handler()
	{
		public void handleMessage(Message message){
			// message.obj must be a Context, since setMicPolicy posts the service itself; a
			// message carrying any other object would throw ClassCastException here.
			Context context = (Context)message.obj;
			PolicyDispatcher.applyMicrophonePolicy(context, false);
		}
	};

	/**
	 * 정책 해제
	 * @param context
	 * @return 220101 (정책 관련 일반적인 예외 케이스), 1 (SUCCESS)
	 */
	public final int releasePolicy(Context context)
	{
		String filePath = null;
		String extraData = null;

		try {
			// The JSON lives under the app's base path and is seeded from the bundled asset only
			// when absent, so an existing copy on disk takes precedence over the asset.
			filePath = FileUtils.getBasePath(context, "/MobileSticker/task/");
			filePath += "ms_config_v2.json";
			if (!FileUtils.fileExists(filePath)) { // JSON 파일 복사
				FileUtils.copyAsset(context, "ms_config_v2.json", filePath);
			}
			companyInfos = GatekeeperSync.parseCompanyList(filePath);
			// Every entry is scanned rather than stopping at the first match, so two entries with
			// the same name would each send a release request.
			String companyCode = MntDatabase.readCompanyCode(configStore);
			for (CompanyInfoV2 info : companyInfos) {
				if (companyCode.equals(info.getName())) {
					Policy policy = info.getPolicy();
					// A matching company with no policy counts as success and returns at once,
					// with nothing written or sent.
					if (policy == null) {
						return 1;
					}
					// All twelve policy values are forwarded as a JSON string, but only ten of
					// them are stored locally below: sdcard and nfc are sent only.
					extraData = "{\"camera\":\"" + policy.camera + "\"," +
							"\"wifi\":\"" + policy.wifi + "\"," +
							"\"bluetooth\":\"" + policy.bluetooth + "\"," +
							"\"tethering\":\"" + policy.tethering + "\"," +
							"\"mic\":\"" + policy.mic + "\"," +
							"\"usb\":\"" + policy.usb + "\"," +
							"\"sdcard\":\"" + policy.sdcard + "\"," +
							"\"nfc\":\"" + policy.nfc + "\"," +
							"\"gps\":\"" + policy.gps + "\"," +
							"\"reset\":\"" + policy.reset + "\"," +
							"\"time\":\"" + policy.time + "\"," +
							"\"user\":\"" + policy.user + "\"}";

					// On release, each feature the company restricts ("1") is stored as "off";
					// features not restricted keep whatever value they had. A null field throws
					// here, which ends in the 220101 return.
					if (policy.camera.equals("1")) {
						configStore.upsertValue("ConfigInfo", "camera", "off");
					}
					if (policy.wifi.equals("1")) {
						configStore.upsertValue("ConfigInfo", "wifi", "off");
					}
					if (policy.bluetooth.equals("1")) {
						configStore.upsertValue("ConfigInfo", "bluetooth", "off");
					}
					if (policy.tethering.equals("1")) {
						configStore.upsertValue("ConfigInfo", "tethering", "off");
					}
					if (policy.mic.equals("1")) {
						configStore.upsertValue("ConfigInfo", "mic", "off");
					}
					if (policy.usb.equals("1")) {
						configStore.upsertValue("ConfigInfo", "usb", "off");
					}
					if (policy.gps.equals("1")) {
						configStore.upsertValue("ConfigInfo", "gps", "off");
					}
					if (policy.reset.equals("1")) {
						configStore.upsertValue("ConfigInfo", "reset", "off");
					}
					if (policy.time.equals("1")) {
						configStore.upsertValue("ConfigInfo", "time", "off");
					}
					if (policy.user.equals("1")) {
						configStore.upsertValue("ConfigInfo", "user", "off");
					}

					// The release request goes to the external manager package's service, and the
					// policy JSON travels in the "extra_policy_release" extra.
					Intent serviceIntent = new Intent(Intent.ACTION_MAIN);
					ComponentName servicePackage = new ComponentName("com.talsara.mobilestickermanager", "com.talsara.mobilestickermanager.manager.ServicePolicy");
					serviceIntent.putExtra("extra_policy_release", extraData);
					serviceIntent.putExtra("extra_broadcast_sender", "extra_broadcast_sender");
					serviceIntent.setComponent(servicePackage);
					int targetSdk = PackageUtils.getTargetSdkVersion(context, context.getPackageName());
					// A foreground start is used only when both this app targets O or later and
					// the device runs O or later; otherwise a plain startService call is made.
					if (targetSdk >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						context.startForegroundService(serviceIntent);
					}
					else {
						context.startService(serviceIntent);
					}
				}
			}
			// Also reached when no company matches the stored code, so 1 does not prove that
			// anything was released.
			return 1;
		}
		catch (Exception exception) {
			AppLogger.logException(tag, exception);
		}
		// Reached only after an exception has been logged, for example a missing file, a null
		// company code or a null policy field.
		return 220101;
	}

	/**
	 * 정책 DB와 리소스를 준비하고 정책을 적용한 뒤 알림과 관리자 요청 리시버를 등록한다.
	 * @return 초기화 성공 여부
	 */
	public final boolean initPolicy()
	{
		try {
			// Both statics are set before anything else, so later calls in this service and the
			// setters can use them.
			resources = getResources();
			configStore = MntDatabase.getInstance(this);

			// When the device is not reported as locked, nothing is applied and the method returns
			// false, which makes onStartCommand mark the service "off" and stop it.
			if (MntUtil.isDeviceLocked(this)) {
				// getPackageInfo throws NameNotFoundException if the manager package is absent,
				// which lands in the catch and returns false. When the package is present and
				// comparing "1.0.01" with its versionName yields zero or less, the policy is
				// handed to that package; otherwise it is enforced locally by verifyPolicy.
				if (MntUtil.isCompatibleDevice(this)
						&& PackageUtils.compareVersionNumbers("1.0.01", getPackageManager().getPackageInfo("com.talsara.mobilestickermanager", 0).versionName) <= 0) {
					applyPolicy(this);
				}
				else {
					verifyPolicy();
				}
				// 백그라운드 서비스 정상 구동 알림 설정
				if ("on".equals(configStore.queryValue("ConfigInfo", "config_alert_icon", "on"))) {
					// The extra status notification is shown only below O_MR1 on either side.
					// Example: on an API 26 device with target 26, onCreate has already started
					// the foreground notification with id 1, and this one with id 10001 is shown
					// as well.
					int tgtSdk = PackageUtils.getTargetSdkVersion(this, getPackageName());
					if (tgtSdk < Build.VERSION_CODES.O_MR1 || Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
						new NotificationHelper(this, 10001, getResources().getString(AppConfig.getStoreName()),
								getResources().getString(R.string.policy_noti_msg_comment), AppConfig.getSmallNotiIcon(), null, 10001).start();
					}
				}
				IntentFilter intentFilter = new IntentFilter();
				// The admin-request receiver is registered only on O and later, as not exported,
				// so only broadcasts from inside this app reach it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					intentFilter.addAction("com.talsara.aegis.AEGIS_ACTION_ADMIN_REQUEST");
					if (!adminReceiverRegistered) {
						app.compat.ColorResources.registerReceiver(this, adminReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
						adminReceiverRegistered = true;
					}
				}
				// True means only that the locked-device branch finished without an exception; the
				// int results of applyPolicy and verifyPolicy are ignored.
				return true;
			}
		}
		catch (Exception exception) {
			AppLogger.logException(tag, exception);
		}
		return false;
	}

	/**
	 * 정책 설정
	 * @param context
	 * @return 220101 (정책 관련 일반적인 예외 케이스), 1 (SUCCESS)
	 */
	public final int applyPolicy(Context context)
	{
		String filePath = null;
		String extraData = null;

		try {
			// Same file handling as releasePolicy, except that the path and asset copy use this
			// service rather than the passed context.
			filePath = FileUtils.getBasePath(this, "/MobileSticker/task/");
			filePath += "ms_config_v2.json";
			if (!FileUtils.fileExists(filePath)) { // JSON 파일 복사
				FileUtils.copyAsset(this, "ms_config_v2.json", filePath);
			}
			companyInfos = GatekeeperSync.parseCompanyList(filePath);
			String companyCode = MntDatabase.readCompanyCode(configStore);
			// As in releasePolicy, every entry with a matching name is processed, each one
			// rewriting the store and sending its own request.
			for (CompanyInfoV2 info: companyInfos) {
				if(companyCode.equals(info.getName())) {
					Policy policy = info.getPolicy();
					if (policy != null) {
						extraData = "{\"camera\":\"" + policy.camera + "\"," +
								"\"wifi\":\"" + policy.wifi + "\"," +
								"\"bluetooth\":\"" + policy.bluetooth + "\"," +
								"\"tethering\":\"" + policy.tethering + "\"," +
								"\"mic\":\"" + policy.mic + "\"," +
								"\"usb\":\"" + policy.usb + "\"," +
								"\"sdcard\":\"" + policy.sdcard + "\"," +
								"\"nfc\":\"" + policy.nfc + "\"," +
								"\"gps\":\"" + policy.gps + "\"," +
								"\"reset\":\"" + policy.reset + "\"," +
								"\"time\":\"" + policy.time + "\"," +
								"\"user\":\"" + policy.user + "\"}";
					}
					else {
						return 1;
					}
					// Unlike the release path, every feature is written here: "1" stores "on" and
					// anything else stores "off". So the store ends up mirroring the policy
					// exactly for these ten keys.
					if (policy.camera.equals("1")) {
						configStore.upsertValue("ConfigInfo", "camera", "on");
					}
					else {
						configStore.upsertValue("ConfigInfo", "camera", "off");
					}
					if (policy.wifi.equals("1")) {
						configStore.upsertValue("ConfigInfo", "wifi", "on");
					}
					else {
						configStore.upsertValue("ConfigInfo", "wifi", "off");
					}
					if (policy.bluetooth.equals("1")) {
						configStore.upsertValue("ConfigInfo", "bluetooth", "on");
					}
					else {
						configStore.upsertValue("ConfigInfo", "bluetooth", "off");
					}
					if (policy.tethering.equals("1")) {
						configStore.upsertValue("ConfigInfo", "tethering", "on");
					}
					else {
						configStore.upsertValue("ConfigInfo", "tethering", "off");
					}
					if (policy.mic.equals("1")) {
						configStore.upsertValue("ConfigInfo", "mic", "on");
					}
					else {
						configStore.upsertValue("ConfigInfo", "mic", "off");
					}
					if (policy.usb.equals("1")) {
						configStore.upsertValue("ConfigInfo", "usb", "on");
					}
					else {
						configStore.upsertValue("ConfigInfo", "usb", "off");
					}
					if (policy.gps.equals("1")) {
						configStore.upsertValue("ConfigInfo", "gps", "on");
					}
					else {
						configStore.upsertValue("ConfigInfo", "gps", "off");
					}
					if (policy.reset.equals("1")) {
						configStore.upsertValue("ConfigInfo", "reset", "on");
					}
					else {
						configStore.upsertValue("ConfigInfo", "reset", "off");
					}
					if (policy.time.equals("1")) {
						configStore.upsertValue("ConfigInfo", "time", "on");
					}
					else {
						configStore.upsertValue("ConfigInfo", "time", "off");
					}
					if (policy.user.equals("1")) {
						configStore.upsertValue("ConfigInfo", "user", "on");
					}
					else {
						configStore.upsertValue("ConfigInfo", "user", "off");
					}

					// The policy JSON is sent in the "extra_policy_set" extra to the same external
					// service that releasePolicy targets.
					Intent serviceIntent = new Intent(Intent.ACTION_MAIN);
					ComponentName servicePackage = new ComponentName("com.talsara.mobilestickermanager", "com.talsara.mobilestickermanager.manager.ServicePolicy");
					serviceIntent.putExtra("extra_policy_set", extraData);
					serviceIntent.setComponent(servicePackage);
					int targetSdk = PackageUtils.getTargetSdkVersion(context, context.getPackageName());
					if (targetSdk >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						context.startForegroundService(serviceIntent);
					}
					else {
						context.startService(serviceIntent);
					}
				}
			}
			// Returns 1 whether or not a company matched; 220101 means an exception was logged.
			return 1;
		}
		catch(Exception exception) {
			AppLogger.logException(tag, exception);
		}
		return 220101;
	}

	/**
	 * 정책 검증
	 * @return 220101 (정책 관련 일반적인 예외 케이스), 27000x (정책 차단 실패), 1 (SUCCESS)
	 */
	public final int verifyPolicy()
	{
		String filePath = null;
		try {
			filePath = FileUtils.getBasePath(this, "/MobileSticker/task/");
			filePath += "ms_config_v2.json";
			if (!FileUtils.fileExists(filePath)) { // JSON 파일 복사
				FileUtils.copyAsset(this, "ms_config_v2.json", filePath);
			}
			companyInfos = GatekeeperSync.parseCompanyList(filePath);
			String companyCode = MntDatabase.readCompanyCode(configStore);
			// Starts at success and is only ever overwritten, so the last failing feature wins.
			// Example: if camera and Wi-Fi both fail, 270001 is replaced by 270005.
			int returnValue = 1;
			for (CompanyInfoV2 info: companyInfos) {
				if(companyCode.equals(info.getName())) {
					Policy policy = info.getPolicy();
					// A matching company with no policy returns the current value, which is still
					// 1 at this point.
					if (policy == null) {
						return returnValue;
					}
					// Unlike applyPolicy, only restricted features are acted on, and the
					// "1".equals form is null-safe, so a missing field is simply skipped. Code "0"
					// passed to each setter means deny.
					if ("1".equals(policy.camera)) {
						if (!setCameraPolicy("0", configStore)) {
							returnValue = 270001;
						}
					}
					if ("1".equals(policy.mic)) {
						if (!setMicPolicy("0", configStore)) {
							returnValue = 270002;
						}
					}
					if ("1".equals(policy.usb)) {
						if (!setUsbPolicy("0", configStore)) {
							returnValue = 270003;
						}
					}
					if ("1".equals(policy.wifi)) {
						if (!setWifiPolicy("0", configStore)) {
							returnValue = 270005;
						}
					}
					if ("1".equals(policy.bluetooth)) {
						if (!setBluetoothPolicy("0", configStore)) {
							returnValue = 270006;
						}
					}
					if ("1".equals(policy.tethering)) {
						if (!setHotspotPolicy("0", configStore)) {
							returnValue = 270007;
						}
					}
				}
			}
			// 1 means every restricted feature reported success; 27000x names the last feature
			// that failed.
			return returnValue;
		}
		catch(Exception exception) {
			AppLogger.logException(tag, exception);
		}
		return 220101;
	}

	/**
	 * Blocks Bluetooth for code "0" and allows it for any other code, including null. The store
	 * records "on" for blocked and "off" for allowed, and the result from PolicyDispatcher is
	 * returned unchanged.
	 */
	public final boolean setBluetoothPolicy(String policyCode, MntDatabase configStore)
	{
		boolean result;
		if ("0".equals(policyCode)) {
			result = PolicyDispatcher.applyBluetoothPolicy(this, false, configStore);
			configStore.upsertValue("ConfigInfo", "bluetooth", "on");
			AppLogger.logDebug(tag, "[ setPolicyAllowBluetooth ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
		}
		else {
			result = PolicyDispatcher.applyBluetoothPolicy(this, true, configStore);
			configStore.upsertValue("ConfigInfo", "bluetooth", "off");
			AppLogger.logDebug(tag, "[ setPolicyAllowBluetooth ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
		}
		return result;
	}

	/**
	 * 카메라 정책 제어
	 * @param policyCode 제어 상태 코드 (1: 허용, 0: 차단)
	 * @param configStore 정책 DB 객체
	 * @return 정책 제어 결과
	 * @throws PackageManager.NameNotFoundException
	 */
	public final boolean setCameraPolicy(String policyCode, MntDatabase configStore) throws PackageManager.NameNotFoundException
	{
		// Code "0" denies the camera and any other value allows it; the store gets "on" for deny
		// and "off" for allow, matching applyPolicy.
		boolean result;
		if ("0".equals(policyCode)) {
			// On devices reported as compatible, the change is delegated to the external manager
			// service instead of being set through DeviceAdminHelper.
			if (MntUtil.isCompatibleDevice(getBaseContext())) {
				Intent controlIntent = new Intent(Intent.ACTION_MAIN);
				ComponentName serviceComponent = new ComponentName("com.talsara.mobilestickermanager", "com.talsara.mobilestickermanager.manager.ServicePolicy");
				// The "extra_policy_set" marker is attached only when the installed manager passes
				// the same version comparison used in initPolicy and onDestroy. A missing package
				// throws NameNotFoundException, which this method declares.
				if (PackageUtils.compareVersionNumbers("1.0.01", getPackageManager().getPackageInfo("com.talsara.mobilestickermanager", 0).versionName) <= 0) {
					controlIntent.putExtra("extra_policy_set", "extra_policy_set");
				}
				controlIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				controlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				controlIntent.setComponent(serviceComponent);
				int tgtSdk = PackageUtils.getTargetSdkVersion(getBaseContext(), getBaseContext().getPackageName());
				if (tgtSdk >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					getBaseContext().startForegroundService(controlIntent);
				}
				else {
					getBaseContext().startService(controlIntent);
				}
				// In the delegated path, success means only that the start request was issued, not
				// that the camera was actually blocked.
				result = true;
			}
			else {
				result = DeviceAdminHelper.setCameraPolicy(this, false);
			}
			configStore.upsertValue("ConfigInfo", "camera", "on");
			AppLogger.logDebug(tag, "[ setPolicyAllowCamera ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
		}
		else {
			if (MntUtil.isCompatibleDevice(getBaseContext())) {
				Intent controlIntent = new Intent(Intent.ACTION_MAIN);
				ComponentName serviceComponent = new ComponentName("com.talsara.mobilestickermanager", "com.talsara.mobilestickermanager.manager.ServicePolicy");
				controlIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				controlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Allowing on a compatible device sends the "enablePolicy" managing command
				// instead of the "extra_policy_set" marker.
				controlIntent.putExtra("com.talsara.aegis.AEGIS_MANAGING_COMMAND", "enablePolicy");
				controlIntent.setComponent(serviceComponent);
				int tgtSdk = PackageUtils.getTargetSdkVersion(getBaseContext(), getBaseContext().getPackageName());
				if (tgtSdk >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					getBaseContext().startForegroundService(controlIntent);
				}
				else {
					getBaseContext().startService(controlIntent);
				}
				result = true;
			}
			else {
				result = DeviceAdminHelper.setCameraPolicy(this, true);
			}
			configStore.upsertValue("ConfigInfo", "camera", "off");
			AppLogger.logDebug(tag, "[ setPolicyAllowCamera ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
		}
		return result;
	}

	/**
	 * Same pattern as setBluetoothPolicy, applied to tethering: "0" blocks and stores "on", and
	 * any other code allows and stores "off".
	 */
	public final boolean setHotspotPolicy(String policyCode, MntDatabase configStore)
	{
		boolean result;
		if ("0".equals(policyCode)) {
			result = PolicyDispatcher.applyTetheringPolicy(this, false, configStore);
			configStore.upsertValue("ConfigInfo", "tethering", "on");
			AppLogger.logDebug(tag, "[ setPolicyAllowHotSpot ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
		}
		else {
			result = PolicyDispatcher.applyTetheringPolicy(this, true, configStore);
			configStore.upsertValue("ConfigInfo", "tethering", "off");
			AppLogger.logDebug(tag, "[ setPolicyAllowHotSpot ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
		}
		return result;
	}

	/**
	 * Applies the microphone state through PolicyDispatcher; for "0" it also schedules a repeat
	 * block, and the returned value comes from the first call only.
	 */
	public final boolean setMicPolicy(String policyCode, MntDatabase configStore)
	{
		boolean audioResetResult;
		if ("0".equals(policyCode)) {
			audioResetResult = PolicyDispatcher.applyMicrophonePolicy(this, false);
			configStore.upsertValue("ConfigInfo", "mic", "on");
			AppLogger.logDebug(tag, "[ setPolicyAllowMIC ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + audioResetResult);
			// 2초 후 마이크 차단을 한 번 더 적용
			Message m = new Message();
			// The service itself is the message payload, which the static handler casts back to a
			// Context to call applyMicrophonePolicy again.
			m.obj = this;
			// The repeat block runs 2000 ms later, whatever the first call returned; allowing the
			// microphone within that window does not cancel it.
			handler.sendMessageDelayed(m, 2000);
		}
		else {
			audioResetResult = PolicyDispatcher.applyMicrophonePolicy(this, true);
			configStore.upsertValue("ConfigInfo", "mic", "off");
			AppLogger.logDebug(tag, "[ setPolicyAllowMIC ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + audioResetResult);
		}
		return audioResetResult;
	}

	/**
	 * Same pattern for USB: "0" blocks and stores "on", and anything else allows and stores "off".
	 */
	public final boolean setUsbPolicy(String policyCode, MntDatabase configStore)
	{
		boolean result;
		if ("0".equals(policyCode)) {
			result = PolicyDispatcher.applyUsbPolicy(this, false, configStore);
			configStore.upsertValue("ConfigInfo", "usb", "on");
			AppLogger.logDebug(tag, "[ setPolicyAllowUSB ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
		}
		else {
			result = PolicyDispatcher.applyUsbPolicy(this, true, configStore);
			configStore.upsertValue("ConfigInfo", "usb", "off");
			AppLogger.logDebug(tag, "[ setPolicyAllowUSB ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
		}
		return result;
	}

	/**
	 * Same pattern for Wi-Fi: "0" blocks and stores "on", and anything else allows and stores
	 * "off".
	 */
	public final boolean setWifiPolicy(String policyCode, MntDatabase configStore)
	{
		boolean result;
		if ("0".equals(policyCode)) {
			result = PolicyDispatcher.applyWifiPolicy(this, false, configStore);
			configStore.upsertValue("ConfigInfo", "wifi", "on");
			AppLogger.logDebug(tag, "[ setPolicyAllowWIFI ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
		}
		else {
			result = PolicyDispatcher.applyWifiPolicy(this, true, configStore);
			configStore.upsertValue("ConfigInfo", "wifi", "off");
			AppLogger.logDebug(tag, "[ setPolicyAllowWIFI ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
		}
		return result;
	}

	/**
	 * 서비스 상태가 on 인 채로 종료되면 1초 후 재시작을 예약하고,
	 * 그렇지 않으면 모든 정책을 허용 상태로 되돌린다.
	 */
	public final void restartOnAbnormalStop()
	{
		try {
			// The service status is stored under this class's full name and defaults to "off";
			// onStartCommand writes "off" when initPolicy fails.
			String serviceStatus = configStore.queryValue("ConfigInfo", ServicePolicy.class.getName(), "off");
			if ("on".equals(serviceStatus)) {
				AppLogger.logError(tag, "abnormal service stop [" + ServicePolicy.class.getName() + "], restart service after 1000ms");
				// A broadcast alarm 1000 ms out is scheduled for the restart receiver, so the
				// service can come back after being stopped while still marked "on".
				MntUtil.scheduleBroadcastAlarm(
						this,
						BroadcastReceiverRestartAegisSAFER.class,
						"com.talsara.aegis.vt.MSTICKER_POLICY_SERVICE",
						null,
						1000);
			}
			else {
				// With the status not "on", all six features are allowed again. Any exception,
				// such as a missing manager package in setCameraPolicy, skips the remaining calls.
				setCameraPolicy("1", configStore);
				setMicPolicy("1", configStore);
				setUsbPolicy("1", configStore);
				setWifiPolicy("1", configStore);
				setBluetoothPolicy("1", configStore);
				setHotspotPolicy("1", configStore);
			}
		}
		catch (Exception exception) {
			AppLogger.logException(tag, exception);;
		}
	}

	@Override
	public void onCreate()
	{
		AppLogger.logDebug(tag, tag + " create");
		super.onCreate();
		try {
			// The foreground start uses the same gate as elsewhere: both the target SDK and the
			// device must be O or later.
			int tgtSdk = PackageUtils.getTargetSdkVersion(this, getPackageName());
			if (tgtSdk >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationHelper.init(this);
				// The foreground notification is posted with id 1 during creation, so the
				// foreground start happens before onStartCommand runs.
				startForeground(1, NotificationHelper.buildNotification(this,
						getResources().getString(AppConfig.getStoreName()),
						getResources().getString(R.string.policy_noti_msg_comment),
						AppConfig.getSmallNotiIcon()));
			}
		}
		catch (Exception exception) {
			AppLogger.logException(tag, exception);;
		}
	}

	/**
	 * 서비스 종료 시 정책을 해제하거나 재시작 여부를 처리하고 리시버를 해제한다.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		AppLogger.logDebug(tag, tag + " destroy");
		try {
			// Uses the same device and version gate as initPolicy, so shutdown undoes whichever
			// path was used to apply the policy.
			if (MntUtil.isCompatibleDevice(this)
					&& PackageUtils.compareVersionNumbers("1.0.01", getPackageManager().getPackageInfo("com.talsara.mobilestickermanager", 0).versionName) <= 0) {
				releasePolicy(this);
			}
			else {
				restartOnAbnormalStop();
			}
			// Resetting the flag lets a later service instance register the static receiver again
			// through initPolicy.
			if (adminReceiver != null) {
				adminReceiverRegistered = false;
				unregisterReceiver(adminReceiver);
			}
			// stopForeground(true) is called under the same condition as the startForeground call
			// in onCreate, and also removes the notification.
			if (PackageUtils.getTargetSdkVersion(this, getPackageName()) >= Build.VERSION_CODES.O &&
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				stopForeground(true);
			}
		}
		catch (Exception exception) {
			AppLogger.logException(tag, exception);;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		AppLogger.logDebug(tag, tag + " bind");
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		AppLogger.logDebug(tag, "[" + tag + "] start command");
		// Every start, including a sticky restart, runs initPolicy again, so the JSON is re-read
		// and the policy re-applied each time.
		super.onStartCommand(intent, flags, startId);
		// 정책 초기화에 실패하면 서비스를 중지한다.
		try {
			// On failure the status is set to "off" before stopSelf; that makes onDestroy's
			// restartOnAbnormalStop allow everything rather than schedule a restart.
			if (!initPolicy()) {
				MntDatabase configStore = MntDatabase.getInstance(this);
				configStore.upsertValue(
						"ConfigInfo",
						ServicePolicy.class.getName(),
						"off");
				stopSelf();
			}
		}
		catch (Exception exception) {
			AppLogger.logError(tag, "bad data policy !!!");
			AppLogger.logException(tag, exception);;
			stopSelf();
		}
		// START_STICKY asks the system to recreate the service after it is killed, and even after
		// a failed initialization.
		return START_STICKY;
	}

	/**
	 * 관리자 요청 브로드캐스트를 받아 ServiceAEGIS로 전달하는 리시버
	 */
	public static BroadcastReceiver adminReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				AppLogger.logInfo(getTag(),">>>>> RECEIVE BROADCAST: " + action);
				// The action is checked again here, and the hand-off to ServiceAEGIS happens only
				// on O and later, so other actions are logged and ignored.
				if ("com.talsara.aegis.AEGIS_ACTION_ADMIN_REQUEST".equals(action)
						&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					ServiceAEGIS.startAegisService(context, intent);
				}
			}
			catch (Exception exception) {
				AppLogger.logException(tag, exception);
			}
		}
	};
}
