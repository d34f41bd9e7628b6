/*
 * Handles an NFC tag whose NDEF text payload launches this screen. onResume takes the first
 * record, decrypts it with a key chosen by the device's lock state, and splits it on "|" into a
 * company code and an action. It then checks that code against a company list loaded from a JSON
 * file, which is copied from the app's assets the first time. A "checkout" on a locked device may
 * open a release screen and start ServiceAEGIS, while a "checkin" either posts a report through
 * GatekeeperSync, with httpHandler as the callback, or goes straight to actionHandler. httpHandler
 * turns each reply into a message for actionHandler, which writes lock and company settings and
 * opens the main drawer screen; static fields hold the database and progress dialog that these
 * handlers share.
 */
package com.talsara.gatekeeper.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.constant.CompanyInfoV2;
import com.talsara.gatekeeper.mnt.MntUtil;
import com.talsara.gatekeeper.service.ServiceAEGIS;

import app.control.DeviceAdminHelper;
import app.control.PolicyDispatcher;

import app.device.DeviceInfo;
import app.device.FileUtils;
import app.device.GatekeeperSync;
import app.device.HttpClient;
import app.device.AppLogger;
import app.device.MntDatabase;
import app.device.PackageUtils;

import java.util.ArrayList;

public class ActivityNFC extends Activity {
	public static final String TAG = "ActivityNFC";
	/**
	 * Filled in onResume by parsing the config JSON; when parsing yields null, onResume shows a
	 * toast and finishes.
	 */
	public static ArrayList<CompanyInfoV2> companyInfoList;
	/**
	 * Built in onCreate and stored here; nothing in this class reads it.
	 */
	public static IntentFilter[] intentFilters;

	public static Resources resources;
	public static Context appContext;
	/**
	 * Both handlers dismiss and clear this through the static accessors at the end of the class;
	 * this class only ever sets it to null.
	 */
	public static ProgressDialog progressDialog;
	/**
	 * Set in onCreate; onActivityResult and actionHandler call methods on it, so they depend on
	 * onCreate having reached that assignment.
	 */
	public static MntDatabase configManager;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLogger.logDebug(TAG, "[" + TAG + "] onCreate");
		super.onCreate(savedInstanceState);

		try {
			resources = getResources();
			appContext = getApplicationContext();

			configManager = MntDatabase.getInstance(appContext);
			// FLAG_NOT_TOUCHABLE lets touches pass through this window, so the user cannot
			// interact with it while the tag is processed.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

			// NFC 인텐트 필터 설정
			IntentFilter localIntentFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
			// The filter matches only NDEF messages whose MIME type is text/plain.
			localIntentFilter.addDataType("text/plain");
			intentFilters = new IntentFilter[] {localIntentFilter};
		} catch (Exception ex) {
			AppLogger.logException(TAG, ex);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1000 is the one actionHandler's case "2" passes to startActivityForResult
		// for ActivityIntro.
		if(requestCode == 1000) {

			// A cancelled result records nfc_check as off and closes every tracked activity; an OK
			// result records it as on.
			if (resultCode == Activity.RESULT_CANCELED) {
				configManager.upsertValue("ConfigInfo", "nfc_check", "off");
				MntUtil.finishAllActivities();
				finish();
			} else if (resultCode == Activity.RESULT_OK) {
			    configManager.upsertValue("ConfigInfo", "nfc_check", "on");
			}

		}
	}


	@Override
	public void onDestroy() {
		AppLogger.logDebug(TAG, "[" + TAG + "] onDestroy");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		AppLogger.logDebug(TAG, "[" + TAG + "] onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		AppLogger.logDebug(TAG, "[" + TAG + "] onResume");
		super.onResume();

		// All tag handling sits in this try block, so any exception thrown while reading or
		// splitting the payload lands in the catch block, which logs it and finishes.
		try {
			NdefMessage[] messages = null;

			Intent intent = getIntent();
			String action = intent.getAction();
			// Intents with any other action are ignored, and the activity is left open.
			if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
				messages = parseNdefMessages(getIntent());
				// Only the first record of the first message is read; its bytes become a String in
				// the platform's default charset.
				String decodeData = new String(messages[0].getRecords()[0].getPayload());

				if(decodeData.length() > 0){
					MntDatabase database = MntDatabase.getInstance(appContext);

					// Payloads longer than 46 characters lose their first three; for example, a
					// 50-character payload is decrypted as its last 47 characters.
					if(decodeData.length() > 46){
						decodeData = decodeData.substring(3, decodeData.length());
					}
					// The decryption key depends on whether MntUtil reports the device as locked
					// at this moment.
					String infoData = MntUtil.decryptWithKey(decodeData,
							MntUtil.isDeviceLocked(this) ? "<NFC_KEY_LOCKED>" : "<NFC_KEY_UNLOCKED>");

					// An empty or null decryption result stops processing before any file or
					// database work.
					if(infoData == null || infoData.length() == 0) {
						AppLogger.logError(TAG, "[" + TAG + "] Invalid nfc decodeData - null");
						finish();
						return;
					}

					// The split pattern escapes "|" because split takes a regex; "abc|checkin"
					// yields ["abc", "checkin"], with the code at index 0 and the action at index
					// 1.
					String[] semicolonArray = infoData.split("\\|");

					AppLogger.logDebug(TAG, "[" + TAG + "] NFC data info : " + infoData);
					// The bundled asset is copied only when the file is missing, so an existing
					// file on disk is always the one parsed.
					String path = FileUtils.getBasePath(this, "/MobileSticker/task/") + "ms_config_v2.json";
					if(!FileUtils.fileExists(path)){
						FileUtils.copyAsset(this, "ms_config_v2.json", path);
					}
					companyInfoList = GatekeeperSync.parseCompanyList(path);

					if(companyInfoList == null) {
					    MntUtil.showToastResourceOnUiThread(this, R.string.qrcode_toast_invalid_c_info);
						finish();
						return;
					}


					String companyCode = semicolonArray[0];
					String nfcAction = semicolonArray[1];

					if (companyCode == null || nfcAction == null) {
						AppLogger.logDebug(TAG, "[" + TAG + "] " + getString(R.string.qrcode_toast_invalid_c_info));
						finish();
						return;
					}

					// The code from the tag is resolved to a company record; when no company
					// matches, a toast is shown and the activity finishes.
					CompanyInfoV2 companyInfo = GatekeeperSync.getCompanyInfoByCode(this, companyCode);

					if(companyInfo == null) {
						MntUtil.showToastResourceOnUiThread(this, R.string.qrcode_toast_invalid_c_info);
						finish();
						return;
					} // if (companyInfo == null)

					// Checkout acts only when the device is locked, the tag's code equals the
					// stored company code, and the company's check-in time setting is "1"; every
					// other combination only logs.
					if("checkout".equals(nfcAction)){

					    if(MntUtil.isDeviceLocked(this)){
							if(companyCode.equals(MntDatabase.readCompanyCode(database))) {
							    if (!"1".equals(companyInfo.getCheckIn().getCheckInTime())) {
									AppLogger.logDebug(TAG, "[" + TAG + "] NFC not support");
								} else {
									// When the device is compatible and the manager package is
									// installed, its ActivityLicense screen is opened with
									// extra_action_type "release", and then an uninstall of that
									// package is requested.
									if(MntUtil.isCompatibleDevice(this)
											&& PackageUtils.isPackageInstalled(getPackageManager(), "com.talsara.mobilestickermanager")) {
										ComponentName component = new ComponentName("com.talsara.mobilestickermanager",
												"com.talsara.mobilestickermanager.ActivityLicense");
										Intent pintent = new Intent(Intent.ACTION_MAIN);
										pintent.addCategory(Intent.CATEGORY_LAUNCHER);
										pintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										pintent.putExtra("extra_action_type", "release");
										pintent.setComponent(component);
										startActivity(pintent);
										PackageUtils.requestUninstall(this, "com.talsara.mobilestickermanager");
									}
									// The release request to ServiceAEGIS, tagged with sender
									// "nfc", is sent whether or not the manager package was found.
									Intent serviceIntent = new Intent(this, ServiceAEGIS.class);
									serviceIntent.setAction("com.talsara.aegis.gate.AEGIS_GATE_ACTION_AGENT_RELEASE");
									serviceIntent.putExtra("extra_sender_id", "nfc");
									ServiceAEGIS.startAegisService(this, serviceIntent);
								}
							} else {
								AppLogger.logDebug(TAG, "[" + TAG + "] " + getString(R.string.qrcode_toast_invalid_companycode));
							}
						}else{
							AppLogger.logDebug(TAG, "[" + TAG + "] USER_INFO_LOCK_STATUS - OFF");
						}
						// Every checkout path ends here and finishes the activity.
						finish();
						return;
					}else if("checkin".equals(nfcAction)) {
					    // 아무런 처리 과정 없이 진행한다.
					}else{
						AppLogger.logDebug(TAG, "[" + TAG + "] Invaild NFC Data");
						finish();
						return;
					}


					// checkin / lock 일 때 처리 시작
					if(MntUtil.isDeviceLocked(this)) {
						GatekeeperSync.getCompanyInfoByCode(this, MntDatabase.readCompanyCode(database));

						// 잠금 상태에서는 테스트 회사 코드만 체크인을 진행한다.
						ArrayList<String> testCodes = new ArrayList<String>();
						testCodes.add("talsara_test");
						if(testCodes.contains(companyCode)) {
							// The company's network type value is used as the request URL; when it
							// is empty, the report is skipped and actionHandler receives step 1
							// with request id 2011.
							String urlStr = companyInfo.getDeviceEnv().getNetworkType();

							if(urlStr != null && !"".equals(urlStr)) {
								String jsonData = GatekeeperSync.buildActionJson(this, companyInfo.getName(), "CheckIn", MntUtil.getTimestampWithZone(), "nfc", companyInfo.getDeviceEnv().getPhoneNumber());
								String finalStr = GatekeeperSync.buildReportJson(this, jsonData);
							    GatekeeperSync.sendRequest(2011, companyInfo.getDeviceEnv().getNetworkType(), finalStr, companyInfo, httpHandler);
							}else{
								Message msg = new Message();
								msg.arg1 = Integer.parseInt("1");
								msg.arg2 = 2011;
								msg.obj = companyInfo;
								actionHandler.sendMessage(msg);
							}
							// The activity is not finished here; it stays until a handler moves
							// on.
							return;
						}
						finish();
						return;
					} else {
						// When the device is unlocked, check-in goes ahead only if the company's
						// check-in time setting is "1"; otherwise a toast is shown and the
						// activity finishes.
						if ("1".equals(companyInfo.getCheckIn().getCheckInTime())) {
							String urlStr = companyInfo.getDeviceEnv().getNetworkType();
							if(urlStr != null && !"".equals(urlStr)) {
							    // 기기 관리자가 활성화되어 있는지 확인한다.
								if (DeviceAdminHelper.getDevicePolicyManager(this) == null) {
								    Message msg = new Message();
									msg.arg1 = Integer.parseInt("2");
									msg.obj = companyInfo;
									actionHandler.sendMessage(msg);
									return;
								}

								String jsonData = GatekeeperSync.buildActionJson(this, companyInfo.getName(), "CheckIn", MntUtil.getTimestampWithZone(), "nfc", companyInfo.getDeviceEnv().getPhoneNumber());
								String finalStr = GatekeeperSync.buildReportJson(this, jsonData);

                                // nfc_check and device_lock_status are set to on right after the
                                // request is issued, without waiting for httpHandler's reply.
                                GatekeeperSync.sendRequest(2011, companyInfo.getDeviceEnv().getNetworkType(), finalStr, companyInfo, httpHandler);
                                configManager.upsertValue("ConfigInfo", "nfc_check", "on");
                                configManager.upsertValue("DeviceInfo", "device_lock_status", "on");
							}else{
								// When the URL is empty, step 1 is sent without arg2, so it goes
								// straight to the settings-and-drawer path.
								Message msg = new Message();
								msg.arg1 = Integer.parseInt("1");
								msg.obj = companyInfo;
								actionHandler.sendMessage(msg);
							}
							return;
						}else{
						    MntUtil.showToastResourceOnUiThread(this, R.string.gk_toast_nfc_deactivate);
                            finish();
                            return;
						}
					}
				}
			}
		} catch(Exception ex) {
			AppLogger.logDebug(TAG, "[" + TAG + "] Invaild NFC Data");
			AppLogger.logException(TAG, ex);

			finish();
		}
	}

	/**
	 * Returns the database stored by onCreate, or null before onCreate has run.
	 */
	public static MntDatabase getConfigManager() {
		return configManager;
	}

	/**
	 * Returns one NdefMessage per parcel in EXTRA_NDEF_MESSAGES. If the intent's action is not
	 * NDEF_DISCOVERED, or an exception is thrown, it returns null; in the first case it also
	 * finishes the activity.
	 */
	public final NdefMessage[] parseNdefMessages(Intent intent) {
		NdefMessage[] localMessages = null;
		try {
			String action = intent.getAction();

			if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
				Log.d(TAG, "Unknown intent.");
				finish();
			}  // if
			else {
				Parcelable[] parcelables = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

				if (parcelables != null) {

					localMessages = new NdefMessage[parcelables.length];

					for (int i = 0; i < parcelables.length; i++) {
						localMessages[i] = (NdefMessage) parcelables[i];
					}  // for
				}  // if
				else {
					// With no messages extra, a single message holding one TNF_UNKNOWN record with
					// empty fields is returned; its empty payload makes onResume skip processing.
					byte[] localBytes = new byte[]{};
					NdefRecord localNdefRecord = new NdefRecord(NdefRecord.TNF_UNKNOWN, localBytes, localBytes, localBytes);
					localMessages = new NdefMessage[]{new NdefMessage(new NdefRecord[]{localNdefRecord})};
				}  // else
			}  // else
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}

		return localMessages;
	}  // parseNdefMessages

	/**
	 * Dispatches on msg.arg1. Steps 1 and 3 store company and lock settings, apply the app
	 * protection policy, show a toast, vibrate and bring up DrawerFrameActivityMain. Step 2 may
	 * open ActivityIntro, and any other value shows an invalid-data toast and finishes.
	 */
	@SuppressLint("HandlerLeak")
	public Handler actionHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if(getProgressDialog() != null) {
				MntUtil.dismissProgressDialog(getProgressDialog());
				setProgressDialog(null);
			}

			String nextAction = String.valueOf(msg.arg1);

			// The steps that write settings require msg.obj to be a CompanyInfoV2; it is
			// dereferenced without a null check.
			CompanyInfoV2 companyInfo = (CompanyInfoV2) msg.obj;

			if("1".equals(nextAction)) {
				getConfigManager().upsertValue("ConfigInfo", "company_info_company_code", companyInfo.getName());
				getConfigManager().upsertValue("ConfigInfo", "company_info_company_name", companyInfo.getCode());
				getConfigManager().upsertValue("ConfigInfo", "company_info_has_init_info", "on");
				getConfigManager().upsertValue("DeviceInfo", "company_info_agree_terms", "on");
				getConfigManager().upsertValue("DeviceInfo", "device_lock_status", "on");
				// The lock time is stored as epoch milliseconds in text form.
				getConfigManager().upsertValue("DeviceInfo", "device_lock_time", String.valueOf(System.currentTimeMillis()));
				getConfigManager().upsertValue("DeviceInfo", "device_model", DeviceInfo.getModel());

				// APP PROTECTOR POLICY SETTING
				PolicyDispatcher.applyAppProtectionPolicy(ActivityNFC.this, true);

				// The company's phone text is shown when it is non-empty; otherwise the lock
				// description string resource is shown.
				if(companyInfo.getPhone() != null && companyInfo.getPhone().length() > 0) {
					MntUtil.showToastAsync(ActivityNFC.this, companyInfo.getPhone());
				} else {
				    MntUtil.showToastResourceOnUiThread(ActivityNFC.this, R.string.mobilesticker_visit_des_lock);
				}

				try {
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					// API 26 and later use a 1000 ms one-shot VibrationEffect, and older versions
					// call vibrate(long); a failure here is logged and the rest of the step still
					// runs.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
					} else {
						vibrator.vibrate(1000);
					}
				} catch (Exception ex) {
					AppLogger.logException(TAG, ex);
				}

				// 활성화 인 상태이므로 Activity를 DrawerFrame으로 설정한다.
				MntUtil.finishAllActivities();

				Intent intent = new Intent(ActivityNFC.this, DrawerFrameActivityMain.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				// Step 1 also removes this activity from MntUtil's tracking, which step 3 does not
				// do.
				MntUtil.removeActivity(ActivityNFC.this);
				return;
			}else if("2".equals(nextAction)) {
				// The prompt appears only when nfc_check reads off, with "off" as the default when
				// the value is absent. Setting it to on before starting ActivityIntro means a
				// later step 2 skips the prompt until the value is set back to off.
				if(getConfigManager().queryValue("ConfigInfo", "nfc_check", "off").equals("off")) {
					MntUtil.showToastOnUiThread(ActivityNFC.this,
							"\uc571 \uc0ac\uc6a9\uc744 \uc704\ud574 \uae30\uae30\uad00\ub9ac\uc790\ub97c \ud5c8\uc6a9\ud574\uc8fc\uc138\uc694.");
					Intent intent = new Intent(ActivityNFC.this, ActivityIntro.class);

					getConfigManager().upsertValue("ConfigInfo", "nfc_check", "on");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivityForResult(intent, 1000);
				}
				MntUtil.finishAllActivities();
				finish();
				return;
			}else if("3".equals(nextAction)) {


				getConfigManager().upsertValue("ConfigInfo", "company_info_company_code", companyInfo.getName());
				getConfigManager().upsertValue("ConfigInfo", "company_info_company_name", companyInfo.getCode());
				getConfigManager().upsertValue("ConfigInfo", "company_info_has_init_info", "on");
				getConfigManager().upsertValue("DeviceInfo", "company_info_agree_terms", "on");
				getConfigManager().upsertValue("DeviceInfo", "device_lock_status", "on");
				getConfigManager().upsertValue("DeviceInfo", "device_lock_time", String.valueOf(System.currentTimeMillis()));
				getConfigManager().upsertValue("DeviceInfo", "device_model", DeviceInfo.getModel());

				// APP PROTECTOR POLICY SETTING
				PolicyDispatcher.applyAppProtectionPolicy(ActivityNFC.this, true);

				if(companyInfo.getPhone() != null && companyInfo.getPhone().length() > 0) {
					MntUtil.showToastAsync(ActivityNFC.this,companyInfo.getPhone());
				} else {
				    MntUtil.showToastResourceOnUiThread(ActivityNFC.this,R.string.mobilesticker_visit_des_lock);
				}

				try {
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
					} else {
						vibrator.vibrate(1000);
					}
				} catch (Exception ex) {
					AppLogger.logException(TAG, ex);
				}

				// 활성화 인 상태이므로 Activity를 DrawerFrame으로 설정한다.
				MntUtil.finishAllActivities();

				Intent intent = new Intent(ActivityNFC.this, DrawerFrameActivityMain.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				
				return;

			}else{
		        MntUtil.showToastResourceOnUiThread(ActivityNFC.this, R.string.qrcode_toast_invalid);
				finish();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	public Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				// The dialog is cleared before the result is examined, so it is closed even if a
				// later step throws.
				MntUtil.dismissProgressDialog(getProgressDialog());
				setProgressDialog(null);

				int action = msg.what;
				int resultCode = msg.arg1;

				AppLogger.logInfo(TAG, "<<<<< RECEIVE HTTP: " + HttpClient.ActionNames.getRequestName(msg.what) + " / response code: " + resultCode);

				String resultMsg = "";
				boolean isSuccess = false;

				if(2011 == action || 2012 == action) {
				    if(resultCode == 0) {
                        isSuccess = true;
				    } else {
                        resultMsg = String.valueOf(resultCode);
                        isSuccess = false;
                    }
				} else {
				    if(200 == resultCode) {
					    // 200 -> 정상 처리 되었을 때
                        isSuccess = true;
				    } else {
					    // HTTP Error Code 가 200이 아닌 우리가 원하지 않은 값이었을 때.
						resultMsg = String.valueOf(resultCode);
						isSuccess = false;
					}
				}

				if (isSuccess) {
					// 요청이 성공 했을 때
					switch (action) {
                        case 2011:
                        case 2012:
						    // On success the CheckInfo table is emptied, then the company is
						    // passed on as step 3 when the device is locked, otherwise step 1;
						    // arg2 keeps the request id.
						    MntDatabase tmpCmgr = MntDatabase.getInstance(ActivityNFC.this);
						    tmpCmgr.clearTable("CheckInfo");

                            CompanyInfoV2 companyInfo = (CompanyInfoV2) msg.obj;
						    Message newMsg = new Message();
						    newMsg.arg1 = MntUtil.isDeviceLocked(tmpCmgr) ? Integer.parseInt("3") : Integer.parseInt("1");
						    newMsg.obj = companyInfo;
						    newMsg.arg2 = action;
						    actionHandler.sendMessage(newMsg);
                            break;
						default:
							break;
					}	// switch(action)
				} else {
				    // 요청 처리가 실패하였을 때
                    switch (action) {
                        case 2011:
                        case 2012:
						    // Code 13001 shows the timeout toast, the four listed codes show the
						    // init-failed toast, and any other failure code shows no toast.
						    if(resultCode == 13001) {
						        MntUtil.showToastResourceOnUiThread(ActivityNFC.this, R.string.qrcode_toast_timeout);
							} else if(resultCode == 11001
									|| resultCode == 11002
                                    || resultCode == 12001
									|| resultCode == 13002) {
								MntUtil.showToastResourceOnUiThread(ActivityNFC.this, R.string.qrcode_toast_init_failed);
							}


						    CompanyInfoV2 companyInfo = (CompanyInfoV2) msg.obj;


						    // This local variable shadows the static configManager for the rest of
						    // this case.
						    MntDatabase configManager = MntDatabase.getInstance(ActivityNFC.this);
							// The failed attempt is recorded as a CheckInfo row with the company
							// name, request name, timestamp and "nfc". For example, result 13001
							// on an unlocked device shows the timeout toast, adds this row and
							// still sends step 1.
							configManager.insertCheckInfo("CheckInfo", companyInfo.getName(), HttpClient.ActionNames.getRequestName(action),
									MntUtil.getTimestampWithZone(), "nfc");

                            Message newMsg = new Message();
                            newMsg.arg1 = MntUtil.isDeviceLocked(configManager) ? Integer.parseInt("3") : Integer.parseInt("1");
                            newMsg.obj = companyInfo;
                            newMsg.arg2 = action;
                            actionHandler.sendMessage(newMsg);
							break;
						default:
							break;
					}	// switch(action)
				}
			} catch(Exception ex) {
				// Exceptions are only logged; the activity is neither finished nor notified.
				AppLogger.logException(TAG, ex);
			}
		}
	};

   public static ProgressDialog getProgressDialog() {
       return progressDialog;
   }

   /**
    * Stores the given dialog in the shared static field and returns that same reference.
    */
   public static ProgressDialog setProgressDialog(ProgressDialog _progressDialog) {
       progressDialog = _progressDialog;
       return progressDialog;
   }
}   // ActivityNFC
