/*
 * Gates entry to the app's main screen behind device-admin rights, runtime permissions and, on
 * manufacturer-limited builds, a Knox license activation. onCreate inflates the intro layout,
 * registers licenseReceiver for three license-status actions when the device matches
 * samsungManufacturerCode, and binds the views. onResume then walks a chain of checks, most of
 * which start a system request and return, so the chain runs again from the top on the next
 * resume. Results come back through onActivityResult (request codes 1001 and 1000),
 * onRequestPermissionsResult (code 5468) and licenseReceiver. These write flags into the
 * "ConfigInfo" table of configStore and then either open DrawerFrameActivityMain or
 * ActivityQRScanManager, or remove admin rights and finish.
 */
package com.talsara.gatekeeper.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.AppConfig;
import app.control.ActivationUtil;
import app.control.DeviceAdminHelper;
import app.device.AppLogger;
import app.device.DeviceInfo;
import app.device.FileUtils;
import app.device.MntDatabase;
import app.device.NotificationHelper;
import app.device.PackageUtils;
import app.device.PermissionUtil;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.activity.qrcode.ActivityQRScanManager;
import com.talsara.gatekeeper.mnt.MntUtil;
import com.talsara.gatekeeper.mnt.config.ConfigData;

public class ActivityPermission extends Activity
{
	
	public static final String TAG = "ActivityPermission";
	
	/**
	 * View references start null and are filled by initViews, which only looks up the ones still
	 * missing.
	 */
	public RelativeLayout rootLayout = null;				//</Root>
	public TextView versionView = null;					//</Version text>
	public TextView titleView = null;						//</Title text>
	public ImageView introIconView = null;					//</IntroIcon image>
	public ImageView manufactureView = null;				//</Intro Manufacture image>
	public TextView subtitleView = null;					//</Subtitle text>
	
	/**
	 * Shared store for activation flags, written by licenseReceiver and onActivityResult; the
	 * anonymous receiver reaches it through getConfigStore.
	 */
	public MntDatabase configStore = MntDatabase.getInstance(this);
	/**
	 * Set once in onResume so activateLicense is started at most once per activity instance, even
	 * though onResume runs again after every returning request.
	 */
	public boolean configApplied   = false;

	/**
	 * Static, so the outcome of the last 5468 permission request is shared across instances; it
	 * starts true and is recomputed in onRequestPermissionsResult.
	 */
	public static boolean permissionGranted = true;

	/*******************************************************************/
	/********************** initComponent START ************************/
	/*******************************************************************/
	public boolean initViews()
	{
		// Each view is bound only while its field is null, so repeated calls cost one null check
		// per view and keep any branding already applied; the method always returns true.
		if(rootLayout == null) rootLayout = (RelativeLayout)findViewById(R.id.rlRoot);
		if(versionView == null) versionView = (TextView)findViewById(R.id.tvVersion);
		if(manufactureView == null)
		{
			manufactureView = (ImageView)findViewById(R.id.ivManufacture);

			// Branding applies only when the build's manufacturer limit equals AppConfig.oneValue;
			// the tag drawable is then picked by comparing DeviceInfo.getManufacturer() with the
			// samsung and lg code strings, and any other manufacturer keeps the layout default.
			if (AppConfig.getManufacturerLimit(getBaseContext()) == AppConfig.oneValue)
			{
				if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.samsungManufacturerCode)))
				{
					// API 21 added the getDrawable overload that takes a theme; older releases use
					// the one-argument form.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
					{
						manufactureView.setBackground(getResources().getDrawable(R.drawable.img_manufacture_tag_samsung, null));
					}
					else
					{
						manufactureView.setBackground(getResources().getDrawable(R.drawable.img_manufacture_tag_samsung));
					}
				}
				else if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.lgManufacturerCode)))
				{
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
					{
						manufactureView.setBackground(getResources().getDrawable(R.drawable.img_manufacture_tag_lg, null));
					}
					else
					{
						manufactureView.setBackground(getResources().getDrawable(R.drawable.img_manufacture_tag_lg));
					}
				}
			}
		}
		if(introIconView == null) introIconView = (ImageView)findViewById(R.id.ivIntroIcon);
		
		if(titleView == null) titleView = (TextView)findViewById(R.id.tvTitle);
		
		if(subtitleView == null)
		{
			subtitleView = (TextView)findViewById(R.id.tvTitleSub);
			// Same manufacturer test as the tag image: the subtitle text is swapped only for the
			// two listed codes and otherwise keeps the layout text.
			if (AppConfig.getManufacturerLimit(getBaseContext()) == AppConfig.oneValue)
			{
				if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.samsungManufacturerCode)))
				{
					subtitleView.setText(R.string.common___app_name_store_mfs);
				}
				else if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.lgManufacturerCode)))
				{
					subtitleView.setText(R.string.common___app_name_store_mfl);
				}
			}
		}
		
		return true;
	}

	
	
	
	/**
	 * Built with no Looper argument, so it binds to the looper of the thread that creates the
	 * activity. Any message it receives removes the app's device-admin status and closes the
	 * activity.
	 */
	@SuppressLint("HandlerLeak")
	public Handler exitHandler = new Handler()
	{
		/*******************************************************************/
		/**************************** handleMessage START ******************/
		/*******************************************************************/
		@Override
		public void handleMessage(Message msg) {
			
			try
			{
				// force device admin exit
				DeviceAdminHelper.removeDeviceAdmin(ActivityPermission.this);
			}
			catch (NullPointerException e) {
				// Both exception types are only logged so that finish() below is still reached.
				AppLogger.logException(getTag(), e);
			}
			catch(Exception e) {
				AppLogger.logException(getTag(), e);
			}

			finish();
		}
		/*******************************************************************/
		/**************************** handleMessage END ********************/
		/*******************************************************************/
	};
	
	/*******************************************************************/
	/********************** initComponent END **************************/
	/*******************************************************************/
	
	

	/*******************************************************************/
	/********************** licenseReceiver START **********************/
	/*******************************************************************/
	public BroadcastReceiver licenseReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast with no action is ignored and leaves the activity open.
			String action = intent.getAction();
			if (action == null)
			{
				return;
			}
			
			try 
			{
				AppLogger.logDebug(getTag(), "<<<<< RECEIVE INTENT: " + action);
				
				if ("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS".equals(action))
				{
					int nErrorCode = 0;
					String sStatus = null;
					
					if ("edm.intent.action.license.status".equals(action))
					{
						nErrorCode = intent.getIntExtra("edm.intent.extra.license.errorcode", -1);
						sStatus = intent.getStringExtra("edm.intent.extra.license.status");
					}
					else if ("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS".equals(action))
					{
						// For this action a missing error-code extra reads as -1, which fails the
						// success test below.
						nErrorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", -1);
						sStatus = intent.getStringExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS");
					}
					else if ("com.samsung.android.knox.intent.action.LICENSE_STATUS".equals(action))
					{
						nErrorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", -1);
						sStatus = intent.getStringExtra("com.samsung.android.knox.intent.extra.LICENSE_STATUS");
					}

					AppLogger.logDebug(getTag(), "SAFE status string: " + sStatus);
					AppLogger.logDebug(getTag(), "SAFE status code: " + nErrorCode);
					
					// Success needs the exact lowercase string "success" and code 0; a null
					// status, as when the extra is missing, falls to the failure path.
					if ("success".equals(sStatus) && nErrorCode == 0)
					{
						ConfigData config = new ConfigData();
						
						{
							// Knox version 21.0 or higher sets both activation flags to "on" and
							// leaves for the next screen. A version of exactly -1.0 does nothing.
							// Any other lower version, e.g. 20.0, activates the legacy key from
							// ConfigData and keeps the activity open to receive the next status
							// broadcast.
							if(ActivationUtil.getKnoxVersion(context) >= 21.0) {
								getConfigStore(ActivityPermission.this).upsertValue("ConfigInfo", "config_knox_activated_new", "on");
								getConfigStore(ActivityPermission.this).upsertValue("ConfigInfo", "config_knox_activated", "on");
								
								Intent intent2;
 
								// Locked devices go to the main drawer screen and all others to
								// the QR scanner; the activity then finishes either way.
								if (MntUtil.isDeviceLocked(context))
								{
									intent2 = new Intent(context, DrawerFrameActivityMain.class);
									intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									ActivityPermission.this.startActivity(intent2);
								}
								else
								{
									intent2 = new Intent(context, ActivityQRScanManager.class);
									intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									ActivityPermission.this.startActivity(intent2);
								}
								
								ActivityPermission.this.finish();
							}
							else if(-1.0 != ActivationUtil.getKnoxVersion(context)) {
								ActivationUtil.activateLegacyLicense(context, config.getLegacyLicenseKey());
							}
							
						}
					}
					else
					{
						// Failure first turns both activation flags "off". Code 501 shows the
						// network-check toast; any other code is appended in brackets, e.g. an
						// error code of 7 shows the agree text followed by " [7]". Then admin
						// rights are removed, the whole ConfigInfo table is cleared (including the
						// flags just written) and the activity finishes.
						getConfigStore(ActivityPermission.this).upsertValue("ConfigInfo", "config_knox_activated_new", "off");
						getConfigStore(ActivityPermission.this).upsertValue("ConfigInfo", "config_knox_activated", "off");
						
						if (501 == nErrorCode)
						{
							MntUtil.showToastResourceOnUiThread(context, R.string.toast___check_network);
						}
						else
						{
							MntUtil.showToastOnUiThread(context, context.getString(R.string.common_toast_term_agree) + " [" + nErrorCode + "]");
						}
						
						DeviceAdminHelper.removeDeviceAdmin(context);
						getConfigStore(ActivityPermission.this).clearTable("ConfigInfo");
						ActivityPermission.this.finish();
					}
				}
				else if ("com.samsung.android.knox.intent.action.LICENSE_STATUS".equalsIgnoreCase(action))
				{
					int nErrorCode = -1;
					String sStatus = null;
					nErrorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", -1);
					sStatus = intent.getStringExtra("com.samsung.android.knox.intent.extra.LICENSE_STATUS");
					
					AppLogger.logDebug(getTag(), "SAFE status string: " + sStatus);
					AppLogger.logDebug(getTag(), "SAFE status code: " + nErrorCode);
					
					if ("success".equals(sStatus) && nErrorCode == 0)
					{
						getConfigStore(ActivityPermission.this).upsertValue("ConfigInfo", "config_knox_activated_new", "on");
						getConfigStore(ActivityPermission.this).upsertValue("ConfigInfo", "config_knox_activated", "on");

						Intent intent2;

						if (MntUtil.isDeviceLocked(context))
						{
							intent2 = new Intent(context, DrawerFrameActivityMain.class);
							intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							ActivityPermission.this.startActivity(intent2);
						}
						else
						{
							intent2 = new Intent(context, ActivityQRScanManager.class);
							intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							ActivityPermission.this.startActivity(intent2);
						}

						ActivityPermission.this.finish();
					}
					else
					{
						getConfigStore(ActivityPermission.this).upsertValue("ConfigInfo", "config_knox_activated_new", "off");
						getConfigStore(ActivityPermission.this).upsertValue("ConfigInfo", "config_knox_activated", "off");

						if (501 == nErrorCode)
						{
							MntUtil.showToastResourceOnUiThread(context, R.string.toast___check_network);
						}
						else
						{
							MntUtil.showToastOnUiThread(context, context.getString(R.string.common_toast_term_agree) + " [" + nErrorCode + "]");
						}

						DeviceAdminHelper.removeDeviceAdmin(context);
						getConfigStore(ActivityPermission.this).clearTable("ConfigInfo");
						ActivityPermission.this.finish();
					}
				}
				else if ("edm.intent.action.license.status".equals(action))
				{

				}
				else
				{
					ActivityPermission.this.finish();
				}
			}
			catch (Exception e)
			{
				// Any exception, whether from the config store, an activity launch or a toast,
				// ends with the agree text and the fixed code [9999], then finishes.
				AppLogger.logException(getTag(), e);

				MntUtil.showToastOnUiThread(context, context.getString(R.string.common_toast_term_agree) + " [9999]");

				ActivityPermission.this.finish();
			} 
		}
	};
	/*******************************************************************/
	/********************** licenseReceiver END ************************/
	/*******************************************************************/
	
	
	
	/*******************************************************************/
	/************************ onCreate START ***************************/
	/*******************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		AppLogger.logDebug(TAG, TAG + " create");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		try
		{
			// Pairs with unregisterActivity in onDestroy and with the MntUtil.finishAllActivities
			// calls in onActivityResult.
			MntUtil.registerActivity(this);

			if (AppConfig.getManufacturerLimit(getBaseContext()) == AppConfig.oneValue)
			{
				if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.samsungManufacturerCode)))
				{
					// Knox license status receiver
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction("edm.intent.action.license.status");
					intentFilter.addAction("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");
					intentFilter.addAction("com.samsung.android.knox.intent.action.LICENSE_STATUS");

					// RECEIVER_EXPORTED lets broadcasts sent from outside this app reach
					// licenseReceiver; other manufacturers register no receiver.
					app.compat.ColorResources.registerReceiver(this, licenseReceiver, intentFilter, Context.RECEIVER_EXPORTED);
				}
				else if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.lgManufacturerCode)))
				{

				}
			}

			initViews();
		}
		catch (NullPointerException e)
		{
			AppLogger.logException(TAG, e);

			finish();
		}
		catch (Exception e)
		{
			AppLogger.logException(TAG, e);

			finish();
		}

		try
		{
			// This call only binds views that are still null, for example when the guarded block
			// above threw before reaching its own initViews call.
			initViews();
		}
		catch (NullPointerException e)
		{
			AppLogger.logException(TAG, e);

			finish();
		}
		catch (Exception e)
		{
			AppLogger.logException(TAG, e);

			finish();
		}
	}
	/*******************************************************************/
	/************************** onCreate END ***************************/
	/*******************************************************************/

	
	
	/*******************************************************************/
	/************************ onPause START ****************************/
	/*******************************************************************/
	@Override
	public void onPause() {
		AppLogger.logDebug(TAG, TAG + " pause");
		
		super.onPause();
	}
	/*******************************************************************/
	/************************ onPause END ******************************/
	/*******************************************************************/
	
	
	
	/************************************************************************/
	/************************ onResume START *******************************/
	/************************************************************************/
	@Override
	public void onResume()
	{
		AppLogger.logDebug(TAG, TAG + " resume");

		super.onResume();

		try
		{
			getIntent().getStringExtra("extra_check_permission");

			// The gates run in this order: device admin (request 1001), sticker admin (1000), the
			// config_gda_lg_activated check, runtime permissions (5468), then activation or
			// navigation. A gate that starts a request returns, and the result re-enters through
			// onActivityResult before the next resume reruns the chain.
			if (!DeviceAdminHelper.isDeviceAdminActive(this))
			{
				DeviceAdminHelper.requestDeviceAdmin(this, 1001);
				return;
			}
			else
			{
				// An active admin is not enough: a null policy manager also sends the user back to
				// the admin request.
				if (null == DeviceAdminHelper.getDevicePolicyManager(this))
				{
					DeviceAdminHelper.requestDeviceAdmin(this, 1001);
					return;
				}
			}

			// Applies only on compatible devices that have the sticker manager package. When its
			// admin is active but its policy manager is null, reactivation starts without
			// returning, so the later checks still run in this pass.
			if (MntUtil.isCompatibleDevice(this) && PackageUtils.isPackageInstalled(getPackageManager(), "com.talsara.mobilestickermanager"))
			{
				if (!DeviceAdminHelper.isStickerAdminActive(this))
				{
					DeviceAdminHelper.reactivateLicense(this, 1000);
					return;
				}
				else
				{
					if (null == DeviceAdminHelper.getStickerPolicyManager(this))
					{
						DeviceAdminHelper.reactivateLicense(this, 1000);
					}
				}
			}

			if(AppConfig.getManufacturerLimit(this) == AppConfig.oneValue) {
				if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.lgManufacturerCode)))
				{
					// compareVersionNumbers at or above zero limits this gate to app versions from
					// "1.0.09" on, in that method's ordering. On those versions a stored "off",
					// which is also the default passed to queryValue, requests device admin again.
					if (PackageUtils.compareVersionNumbers(PackageUtils.getVersionName(this, getPackageName()), "1.0.09") >= 0)
					{
						if ("off".equals(MntDatabase.getInstance(this).queryValue("ConfigInfo", "config_gda_lg_activated", "off")))
						{
							AppLogger.logDebug(TAG, "LG Reactivate GDA");

							DeviceAdminHelper.requestDeviceAdmin(this, 1001);
							return;
						}
						else
						{
							AppLogger.logDebug(TAG, "LG GDA ON");
						}
					}
				}
			}

			// With any runtime permission missing, the flow continues in
			// onRequestPermissionsResult; only with none missing does it go on to activation or
			// navigation.
			String[] arrRequestPermissions = PermissionUtil.getMissingPermissions(this);
			
			if (arrRequestPermissions.length > 0)
			{
				PermissionUtil.requestPermissionsWithCode(this, arrRequestPermissions, 5468);
			}
			else
			{
				// On the samsung branch this stays true unless both config_knox_activated_new and
				// config_knox_activated hold something other than "off"; true starts license
				// activation, false opens the main screen.
				boolean bShowActivityAccessibilityDesc = true;

				if (AppConfig.getManufacturerLimit(getBaseContext()) == AppConfig.oneValue)
				{
					if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.samsungManufacturerCode)))
					{
						bShowActivityAccessibilityDesc = true;

						String sActive = MntDatabase.getInstance(this).queryValue("ConfigInfo",
								"config_knox_activated_new", "off");

						if (!"off".equals(sActive))
						{
							sActive = MntDatabase.getInstance(this).queryValue("ConfigInfo",
									"config_knox_activated", "off");

							if (!"off".equals(sActive))
							{
								bShowActivityAccessibilityDesc = false;
							}
						}

						if (bShowActivityAccessibilityDesc)
						{
							ConfigData config = new ConfigData();

							// Guarded by configApplied because this runs on every resume; the
							// activation result arrives asynchronously through licenseReceiver.
							if (!configApplied)
							{
								configApplied = true;

								ActivationUtil.activateLicense(this, config.getLicenseKey(), this.getPackageName());
							}
						}
						else
						{
							Intent intent2 = new Intent(this, DrawerFrameActivityMain.class);
							intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							ActivityPermission.this.startActivity(intent2);
							ActivityPermission.this.finish();
						}
					} else if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.lgManufacturerCode)))
					{
						Intent intent2 = new Intent(this, DrawerFrameActivityMain.class);
						intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						ActivityPermission.this.startActivity(intent2);
						ActivityPermission.this.finish();
					} else if (DeviceInfo.getManufacturer().equals(getResources().getString(R.string.manufacture_code_huawei)))
					{
						Intent intent2 = new Intent(this, DrawerFrameActivityMain.class);
						intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						ActivityPermission.this.startActivity(intent2);
						ActivityPermission.this.finish();
					}
				}
				else
				{
					// add check package install
					if (MntUtil.isCompatibleDevice(this))
					{
						// Installed sticker manager whose admin is inactive, or has a null policy
						// manager, starts reactivation and returns before navigation.
						if (PackageUtils.isPackageInstalled(getPackageManager(), "com.talsara.mobilestickermanager"))
						{
							if (!DeviceAdminHelper.isStickerAdminActive(this))
							{
								DeviceAdminHelper.reactivateLicense(this, 1000);
								return;
							}
							else
							{
								if (null == DeviceAdminHelper.getStickerPolicyManager(this))
								{
									DeviceAdminHelper.reactivateLicense(this, 1000);
									return;
								}
							}
						}
						else
						{
							// Missing sticker manager: on API 26 and later, if the app cannot
							// request installs, the unknown-sources page for this package is
							// opened first. The bundled APK asset is then copied under the
							// MobileSticker/temp base path and installed only if the copy exists.
							// Navigation below still runs in the same pass.
							PackageManager packageManager = this.getPackageManager();

							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
							{
								boolean bCanRequestPackageInstalls = packageManager.canRequestPackageInstalls();

								if (!bCanRequestPackageInstalls)
								{
									Intent intent2 = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
									intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									MntUtil.showToastOnUiThread(this, this.getString(R.string.common___request_manager_application));
									startActivity(intent2);
								}
							}

							final String sFilePathFileName = FileUtils.getBasePath(this, "/MobileSticker/temp/") + "mobilestickermanager_.apk";
							FileUtils.createDirectory(FileUtils.getBasePath(this, "/MobileSticker/temp/"));
							FileUtils.copyAsset(this, "mobilestickermanager_.apk", sFilePathFileName);

							if (FileUtils.fileExists(sFilePathFileName))
							{
								PackageUtils.installApk(this, sFilePathFileName);
							}
						}
					}

					// For the huaweiBrand, xiaomiBrand and googleBrand values, compared without
					// regard to case, a failed isAlwaysAllowed check opens
					// ActivityAccessibilityDesc tagged with DrawerFrameActivityMain's simple name
					// as sender; every other case opens the main screen.
					if(DeviceInfo.getManufacturer().equalsIgnoreCase(AppConfig.huaweiBrand) || DeviceInfo.getManufacturer().equalsIgnoreCase(AppConfig.xiaomiBrand) || DeviceInfo.getManufacturer().equalsIgnoreCase(AppConfig.googleBrand))
					{
						if(!PermissionUtil.isAlwaysAllowed(this))
						{
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.setClassName(this, ActivityAccessibilityDesc.class.getName());
							intent.putExtra("extra_sender_id", DrawerFrameActivityMain.class.getSimpleName());
							this.startActivity(intent);
							finish();
						}
						else
						{
							Intent intent2 = new Intent(this, DrawerFrameActivityMain.class);
							intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							ActivityPermission.this.startActivity(intent2);
							ActivityPermission.this.finish();
						}
					}
					else
					{
						Intent intent2 = new Intent(this, DrawerFrameActivityMain.class);
						intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						ActivityPermission.this.startActivity(intent2);
						ActivityPermission.this.finish();
					}
				}
			}
		}
		catch (NullPointerException e)
		{
			// Any exception in the chain is logged and finishes the activity, so a failing check
			// ends the gate instead of skipping to the next one.
			AppLogger.logException(TAG, e);

			finish();
		}
		catch (Exception e)
		{
			AppLogger.logException(TAG, e);

			finish();
		}
	}
	
	
	
	
	
	
	
	/*******************************************************************/
	/************************ onDestroy START **************************/
	/*******************************************************************/
	@Override
	public void onDestroy
	(
		) 
	{
		AppLogger.logDebug(TAG, TAG + " destroy");
		
		super.onDestroy();

		try 
		{
			// Uses the same manufacturer test as registration in onCreate, so only a receiver
			// registered there is unregistered.
			if(AppConfig.getManufacturerLimit(this) == AppConfig.oneValue)
			{
				if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.samsungManufacturerCode)))
				{
					unregisterReceiver(licenseReceiver);
				}
			}
			
			MntUtil.unregisterActivity(this);
		}
		catch (NullPointerException e) 
		{
			AppLogger.logException(TAG, e);
		}
		catch(Exception e)
		{
			AppLogger.logException(TAG, e);
		}
	}
	/*******************************************************************/
	/************************ onDestroy END ****************************/
	/*******************************************************************/
	

	/*******************************************************************/
	/************************ onActivityResult START *******************/
	/*******************************************************************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Codes 5467, 5469 and 5470 only cancel notification 7009; 5471 logs whether usage-stats
		// access is now granted and finishes.
		switch(requestCode)
    	{
    		case 5467:
    			NotificationHelper.cancelNotification(this, 7009);
    			break;
    		case 5469:
    			NotificationHelper.cancelNotification(this, 7009);
    			break;
    		case 5470:
    			NotificationHelper.cancelNotification(this, 7009);
    			break;
    		case 5471:
    			String sTestUsage = "";
    			
    			if (!PermissionUtil.hasUsageStatsAccess(this))
    			{
    				sTestUsage = "USAGE_STATS_PERMISSION_Agree: false";
    			}
    			else
    			{
    				sTestUsage = "USAGE_STATS_PERMISSION_Agree: true";
    			}
    			
    			AppLogger.logError(TAG, sTestUsage);
    			finish();
    			
    			break;
    		default:
    			break;
    	}
		
		// Result of the device-admin request. RESULT_OK stores nfc_check "on" and, on a
		// manufacturer-limited build, sets config_gda_lg_activated to "on" for the lg and huawei
		// codes, so the version gate in onResume passes on the next resume.
		if (1001 == requestCode)
		{
			if(Activity.RESULT_OK == resultCode)
			{
				try
				{

					configStore.upsertValue("ConfigInfo",  "nfc_check" , "on");


					if(AppConfig.getManufacturerLimit(getBaseContext()) == AppConfig.oneValue)
					{
						if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.samsungManufacturerCode)))
						{
							ConfigData config = new ConfigData();
						}
						else if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.lgManufacturerCode)))
						{
							MntDatabase.getInstance(this).upsertValue("ConfigInfo", "config_gda_lg_activated", "on");
						}
						else if (DeviceInfo.getManufacturer().equals(getResources().getString(R.string.manufacture_code_huawei)))
						{
							MntDatabase.getInstance(this).upsertValue("ConfigInfo", "config_gda_lg_activated", "on");
						}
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
			else if(Activity.RESULT_CANCELED == resultCode)
			{
				// Cancelling stores nfc_check "off". If admin is still inactive, the user is told
				// to allow it, the flag is reset to "off", and this activity and all registered
				// ones close; otherwise onResume continues the chain.
				configStore.upsertValue("ConfigInfo", "nfc_check", "off");

				if(!DeviceAdminHelper.isDeviceAdminActive(this)) {
					MntUtil.showToastResourceOnUiThread(this, R.string.gk_permission_admin_allow);
					
					MntDatabase.getInstance(this).upsertValue("ConfigInfo", "config_gda_lg_activated", "off");
					
					finish();
					MntUtil.finishAllActivities();
				}
			}
 
			
		}

		// Result of sticker-admin reactivation; RESULT_OK needs no action here because onResume
		// checks the sticker admin state again.
		if (1000 == requestCode)
		{
			if(Activity.RESULT_OK == resultCode)
			{
			
				
			}
		
			else if(Activity.RESULT_CANCELED == resultCode)
			{
				// Same teardown as a cancelled device-admin request, but it is decided by the
				// sticker admin's state.
				if(!DeviceAdminHelper.isStickerAdminActive(this)) {
					MntUtil.showToastResourceOnUiThread(this, R.string.gk_permission_admin_allow);
					
					MntDatabase.getInstance(this).upsertValue("ConfigInfo", "config_gda_lg_activated", "off");
					
					finish();
					MntUtil.finishAllActivities();
				}
			}
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 5468) {
			permissionGranted = true;
			// Any denied entry makes permissionGranted false. For example, results {GRANTED,
			// DENIED} give false, while an empty array, as from an interrupted request, leaves it
			// true and moves on to the main screen.
			for (int grantResult : grantResults)
			{
				if (grantResult != PackageManager.PERMISSION_GRANTED)
				{
					permissionGranted = false;
				}
			}
			if (!permissionGranted) {
				MntUtil.showToastResourceOnUiThread(this, R.string.permission_reqest_fail);

				// On denial the app-details settings page opens so the user can grant permissions
				// there; the activity stays, and onResume checks again on return.
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
				startActivity(intent);
			} else {
				permissionGranted = true;
				NotificationHelper.cancelNotification(this, 7009);
				Intent intent = new Intent(this, DrawerFrameActivityMain.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			}
		} else if (requestCode != 5467) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	/*******************************************************************/
	/************************ onActivityResult END *********************/
	/*******************************************************************/
	
	
	
	
    public static MntDatabase getConfigStore(ActivityPermission permission) {
		// Static accessor through which the anonymous licenseReceiver reaches the outer instance's
		// store.
		return permission.configStore;
	}

    /**
     * Used by the anonymous handler and receiver when logging.
     */
    public static String getTag() {
		return TAG;
	}
    
}
