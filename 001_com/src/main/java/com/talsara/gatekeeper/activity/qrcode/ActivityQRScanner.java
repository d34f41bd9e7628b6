/*
 * Runs a QR check-in screen: an Activity that drives a barcode scanner through a CaptureManager
 * over a DecoratedBarcodeView, with a toolbar, a navigation drawer and a content_frame container
 * whose fragments can cover the scanner. onCreate wires the scanner and views, starts a config
 * file download whose reply reaches httpHandler, and shows a blocking exit dialog when
 * MntUtil.isPrimaryUser is false. Most views, fragments and helpers live in static fields, reached
 * by the nested DrawerItemClickListener and the handlers through static getters and setters, so
 * each new instance overwrites what the previous one stored. onResume and onPause run the scanner
 * and, when the screen was started for a result and the stored camera setting is "on", apply or
 * withdraw a camera policy through a companion package's service or through PolicyDispatcher. Back
 * presses pop drawer screens, return a result, or need two presses within two seconds to exit.
 */
package com.talsara.gatekeeper.activity.qrcode;

import app.checkin.FaqFragment;
import app.checkin.FeedbackFragment;
import app.checkin.PermissionFragment;
import app.checkin.SelfCheckInFragment;
import app.checkin.SettingsFragment;
import app.checkin.VisitCompleteFragment;
import app.checkin.VisitReadyFragment;
import app.config.AppConfig;
import app.control.DeviceAdminHelper;
import app.control.PolicyDispatcher;
import app.device.DeviceInfo;
import app.device.FileUtils;
import app.device.GatekeeperSync;
import app.device.HttpClient;
import app.device.MntDatabase;
import app.device.PackageUtils;
import app.device.AppLogger;
import app.compat.ColorResources;
import app.adapter.DrawerListAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.activity.DrawerFrameActivityMain;
import com.talsara.gatekeeper.constant.CompanyInfoV2;
import com.talsara.gatekeeper.mnt.MntUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements TorchListener so the scanner view reports torch changes back through onTorchOn and
 * onTorchOff, which keep isTorchOff current.
 */
public class ActivityQRScanner extends AppCompatActivity implements DecoratedBarcodeView.TorchListener
{
	/**
	 * Public, static and not final; used as the log tag everywhere in this class and returned by
	 * getLogTag.
	 */
	public static String TAG = "ActivityQRScanner";
	
	/**
	 * Shared by onCreate, httpHandler, companyInfoHandler and onDestroy; null means no wait dialog
	 * is tracked.
	 */
	public static ProgressDialog progressDialog							= null;
	/**
	 * Assigned in onCreate from MntDatabase.getInstance and read by the lifecycle methods, the
	 * handlers and the button listener; null before the first onCreate.
	 */
	public static MntDatabase database 							= null;
	/**
	 * Set to null in onDestroy and on the non-primary-user path of onCreate, so the lifecycle
	 * callbacks check for null before using it.
	 */
	public static CaptureManager captureManager 						= null;
	/**
	 * Cleared together with captureManager; onBackPressed and switchFlashlight call it without a
	 * null check.
	 */
	public static DecoratedBarcodeView barcodeView 					= null;
	public Button otherMethodButton = null;
	/**
	 * Boxed Boolean that stays null until onCreate sets it to true; switchFlashlight unboxes it.
	 */
	public static Boolean isTorchOff 								= null;
	public static Toolbar toolbar 								= null;
	public static ActionBarDrawerToggle drawerToggle 					= null;
	public static DrawerLayout drawerLayout 							= null;
	public static LinearLayout leftDrawer 							= null;
	public static RelativeLayout timeLineLayout 						= null;
	public static ListView drawerMenuList 								= null;
	public static TextView descriptionText 								= null;
	public static TextView appNameText 								= null;
	public static TextView versionText 								= null;
	public static TextView callCenterText 								= null;
	public static FragmentManager fragmentManager 						= null;
	/**
	 * Replaced with a fresh beginTransaction() by the drawer listener before each screen change,
	 * because a committed transaction cannot be committed again.
	 */
	public static FragmentTransaction fragmentTransaction 					= null;
	public static DrawerListAdapter drawerListAdapter 						= null;
	/**
	 * Only read here, through getFaqFragment, to decide whether an FAQ screen in content_frame
	 * must be removed before another drawer screen is shown.
	 */
	public static FaqFragment faqFragment 							= null;
	public static FeedbackFragment feedbackFragment 							= null;
	public static SettingsFragment settingsFragment 						= null;
	public static SelfCheckInFragment selfCheckInFragment 					= null;
	/**
	 * Filled by httpHandler from the parsed config file after a successful download, or after the
	 * bundled copy is used.
	 */
	public static ArrayList<CompanyInfoV2> companyList  				= null;
	/**
	 * Set by the first back press on the root screen and cleared by exitHandler 2000 ms later; a
	 * second press while it is true closes all activities.
	 */
	public static boolean backPressedOnce									= false;
	
	public static FaqFragment getFaqFragment()
	{
		return faqFragment;
	}
	
	/**
	 * Returns the value it assigns; exitHandler calls it with false to end the exit window.
	 */
	public static boolean setBackPressedOnce(boolean _canClose)
	{
		return backPressedOnce = _canClose;
	}
	
	public static FeedbackFragment getFeedbackFragment()
	{
		return feedbackFragment;
	}
	
	public static FeedbackFragment setFeedbackFragment(FeedbackFragment _qnaFragment)
	{
		return feedbackFragment = _qnaFragment;
	}
	
	public static SettingsFragment getSettingsFragment()
	{
		return settingsFragment;
	}
	
	public static SettingsFragment setSettingsFragment(SettingsFragment _preferenceFragment)
	{
		return settingsFragment = _preferenceFragment;
	}
	
	public static SelfCheckInFragment getSelfCheckInFragment()
	{
		return selfCheckInFragment;
	}
	
	public static SelfCheckInFragment setSelfCheckInFragment(SelfCheckInFragment _selfCheckinFragment)
	{
		return selfCheckInFragment = _selfCheckinFragment;
	}
	
	public static LinearLayout getLeftDrawer()
	{
		return leftDrawer;
	}
	
	public static DrawerLayout getDrawerLayout()
	{
		return drawerLayout;
	}
	
	public static ProgressDialog getProgressDialog()
	{
		return progressDialog;
	}
	
	public static ProgressDialog setProgressDialog(ProgressDialog _progressDialog)
	{
		return progressDialog = _progressDialog;
	}
	
	public static MntDatabase getDatabase()
	{
		return database;
	}
	
	public static String getLogTag()
	{
		return TAG;
	}
	
	/**
	 * Takes and returns a raw ArrayList, assigning it to companyList.
	 */
	public static ArrayList setCompanyList(ArrayList _arrayList)
	{
		return companyList = _arrayList;
	}
	
	public static FragmentManager getScannerFragmentManager()
	{
		return fragmentManager;
	}
	
	public static Toolbar getToolbar()
	{
		return toolbar;
	}
	
	public static DecoratedBarcodeView getBarcodeView()
	{
		return barcodeView;
	}
	
	public static FragmentTransaction getFragmentTransaction()
	{
		return fragmentTransaction;
	}
	
	/**
	 * The drawer listener calls this with a new transaction after each commit so later steps never
	 * reuse a committed one.
	 */
	public static FragmentTransaction setFragmentTransaction(FragmentTransaction _ft)
	{
		return fragmentTransaction = _ft;
	}
	
	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		super.onCreate(_savedInstanceState);
		// The layout must be set before any findViewById below, including those in initViews.
		this.setContentView(R.layout.drawer_qrcode);
		
		try
		{
			AppLogger.logInfo(TAG, TAG + " create");
			
			// Passes this activity to MntUtil.registerActivity before any other setup; the exit
			// paths later call MntUtil.finishAllActivities.
			MntUtil.registerActivity(this);
			
			// FragmentManager 초기화
			fragmentManager = this.getSupportFragmentManager();
			
			// 앱 설정 데이터 객체 초기화
			database = MntDatabase.getInstance(this);

			// Devices that MntUtil.isCompatibleDevice rejects get the camera policy applied
			// directly here when a DevicePolicyManager is available; compatible devices instead
			// reach the policy service from onResume and onPause.
			if (!MntUtil.isCompatibleDevice(this) && DeviceAdminHelper.getDevicePolicyManager(this) != null) {
				PolicyDispatcher.applyCameraPolicy(this, true);
			}
			
			// 플래시 상태 변수 초기화
			isTorchOff = true;
			
			// QRScanner 초기화
			barcodeView = (DecoratedBarcodeView)this.findViewById(R.id.zxing_barcode_scanner);
			// Registering before the CaptureManager starts means every torch change, including
			// ones from the library, updates isTorchOff.
			barcodeView.setTorchListener(this);
			
			// CaptureManager 초기화
			captureManager = new CaptureManager(this, barcodeView);
			// Reads scan settings from the launching Intent and any saved state; decode() then
			// starts decoding on the live preview.
			captureManager.initializeFromIntent(this.getIntent(), _savedInstanceState);
			captureManager.decode();
			
			// initViews 호출
			this.initViews();
			
			// The download target; httpHandler rebuilds the same path from the same base directory
			// and file name, so the two must stay equal.
			final String localPath				= FileUtils.getBasePath(this.getBaseContext(), "/MobileSticker/task/") + "ms_config_v2.json";
			
			// The static dialog can outlive an instance, so this works as a toggle: with none
			// tracked a wait dialog is shown; with one left over, for example from an instance
			// destroyed before its download reply arrived, that dialog is dismissed and cleared
			// and this create shows none.
			if (null == progressDialog)
			{
				progressDialog									= MntUtil.showProgressDialogResource(this, R.string.popup___please_wait);
			}
			else
			{
				MntUtil.dismissProgressDialog(progressDialog);
				progressDialog									= null;
			}
			
			final String url						= AppConfig.configUrl;
			// Request type 2002 carries the config URL and local path; the reply arrives in
			// httpHandler, whose 2002 branch parses the file.
			HttpClient.HttpRequest request			= new  HttpClient.HttpRequest(2002, url, null, localPath, httpHandler, null);
			HttpClient client						= new HttpClient();
			client.send(request);

			// For a user other than the primary one, a dialog that cannot be cancelled offers only
			// OK, which tears down the setup and closes every activity.
			if (!MntUtil.isPrimaryUser(this))
			{
				new AlertDialog.Builder(this , R.style.Theme_alert)
				.setMessage(R.string.gk_toast_admin_account)
				.setCancelable(false)
				.setPositiveButton(R.string.common___ok, (dialog, which) ->
				{
					// The account reset runs first, then device admin is removed only when a
					// DevicePolicyManager exists, then the ConfigInfo table is cleared before all
					// activities close.
					MntUtil.resetAccount(this);

					if (DeviceAdminHelper.getDevicePolicyManager(this) != null) {
						DeviceAdminHelper.removeDeviceAdmin(this);
					}
					database.clearTable("ConfigInfo");
					MntUtil.finishAllActivities();
				}).show();

				// The scanner stops as soon as the dialog shows; nulling both fields makes the
				// null checks in onResume, onPause, onNewIntent, onSaveInstanceState and onDestroy
				// skip them.
				barcodeView.pause();
				barcodeView									= null;
				captureManager.onDestroy();
				captureManager									= null;
				return;
			}
		}
		catch (Exception e)
		{
			// Any setup failure is only logged; the activity stays open with whatever was
			// initialized before the exception.
			AppLogger.logException(TAG, e);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle _outState)
	{
		super.onSaveInstanceState(_outState);
		
		try
		{
			// captureManager may already be null after onDestroy or after the non-primary-user
			// path of onCreate.
			if (null != captureManager)
			{
				captureManager.onSaveInstanceState(_outState);
			}
		}
		catch (Exception e)
		{
			AppLogger.logException(TAG, e);
		}
	}
	
	@Override
	public void onNewIntent(Intent _intent) {
		super.onNewIntent(_intent);

		try
		{
			AppLogger.logInfo(TAG, TAG + " onNewIntent");

			// When the activity is brought back with a new Intent, scanning restarts on the
			// existing instance without a new onCreate.
			if (null != captureManager)
			{
				captureManager.onResume();
			}
			if (null != barcodeView)
			{
				barcodeView.resume();
			}
		}
		catch (Exception e)
		{
			AppLogger.logException(TAG, e);
		}
	}
	
	@Override
	public void onResume()
	{
		try
		{
			super.onResume();
			AppLogger.logInfo(TAG, TAG + " onResume");

			// On compatible devices the companion package must be present with its admin receiver
			// active. If it is installed but inactive, its license screen opens with "reactivate"
			// under request code 1000, whose cancel result onActivityResult handles.
			if (MntUtil.isCompatibleDevice(this))
			{
				ComponentName cn = new ComponentName(
						"com.talsara.mobilestickermanager",
						"com.talsara.mobilestickermanager.manager.BroadcastReceiverGDA");
				if (PackageUtils.isPackageInstalled(this.getPackageManager(), "com.talsara.mobilestickermanager"))
				{
					DevicePolicyManager dpm = (DevicePolicyManager) this
							.getSystemService(Context.DEVICE_POLICY_SERVICE);

					if (!dpm.isAdminActive(cn))
					{
						Intent intent = new Intent("android.intent.action.MAIN");
						intent.addCategory("android.intent.category.LAUNCHER");
						intent.setComponent(new ComponentName(
								"com.talsara.mobilestickermanager",
								"com.talsara.mobilestickermanager.ActivityLicense"));
						intent.putExtra("extra_action_type", "reactivate");
						startActivityForResult(intent, 1000);
					}
				}
				else
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					{
						this.getPackageManager();
					}
					else
					{
						// Below API 26 a bundled APK with this asset name is copied into the temp
						// directory, and installation is requested only when the copy exists.
						String fileName		= "mobilestickermanager_.apk";
						String tempPath		= FileUtils.getBasePath(this, "/MobileSticker/temp/");
						String path			= tempPath + fileName;
						FileUtils.createDirectory(tempPath);
						FileUtils.copyAsset(this, fileName, path);

						if (FileUtils.fileExists(path))
						{
							PackageUtils.installApk(this, path);
						}
					}
				}
			}
			
			// Only when the screen was started for a result and the ConfigInfo "camera" value is
			// "on" (a missing value counts as "off"). Compatible devices send the "enablePolicy"
			// command to the companion policy service; others apply the camera policy through
			// PolicyDispatcher with true.
			if (MntUtil.isCalledForResult(this) && "on".equals(database.queryValue("ConfigInfo", "camera", "off")))
			{
				if( MntUtil.isCompatibleDevice(this) )
				{
					Intent intent = new Intent("android.intent.action.MAIN");
					ComponentName cn = new ComponentName(
							"com.talsara.mobilestickermanager",
							"com.talsara.mobilestickermanager.manager.ServicePolicy");
					intent.addCategory("android.intent.category.LAUNCHER");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("com.talsara.aegis.AEGIS_MANAGING_COMMAND", "enablePolicy");
					intent.setComponent(cn);
					
					// A foreground-service start is used only when this app targets API 26 or
					// higher and runs on API 26 or higher; in every other case startService is
					// used.
					if (PackageUtils.getTargetSdkVersion(this.getBaseContext(), this.getBaseContext().getPackageName()) >= Build.VERSION_CODES.O
							&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					{
						this.getBaseContext().startForegroundService(intent);
					}
					else
					{
						this.getBaseContext().startService(intent);
					}
				}
				else
				{
					PolicyDispatcher.applyCameraPolicy(this, true);
				}
			}
			
			// Passing 0 for both animations shows the screen without a transition.
			this.overridePendingTransition(0, 0);
			
			// The scanner resumes after the policy step, so the camera opens only once that step
			// has been sent.
			if (null != captureManager)
			{
				captureManager.onResume();
			}
			if (null != barcodeView)
			{
				barcodeView.resume();
			}
			// backStackChangedListener is handed over on every resume and handed to removeOnBackStackChangedListener() on every
			// pause. Keep these two calls paired.
			fragmentManager.addOnBackStackChangedListener(backStackChangedListener);
		}
		catch (Exception e)
		{
			AppLogger.logException(TAG, e);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent _ev)
	{
		return super.dispatchTouchEvent(_ev);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		try
		{
			AppLogger.logInfo(TAG, TAG + " onPause");

			if (null != captureManager)
			{
				// pauseAndWait blocks until the camera is closed, so the camera is released before
				// another screen or the policy change below can claim it.
				captureManager.onPause();
			}
			if (null != barcodeView)
			{
				barcodeView.pauseAndWait();
			}
			// Pairs with the add in onResume, so the back stack listener is registered only while
			// the screen is in the foreground.
			fragmentManager.removeOnBackStackChangedListener(backStackChangedListener);
			
			// Mirrors the onResume branch under the same condition; here the service Intent
			// carries no command extra, and other devices call applyCameraPolicy with false.
			if ( MntUtil.isCalledForResult(this) && "on".equals(database.queryValue("ConfigInfo", "camera", "off")) )
			{
				if( MntUtil.isCompatibleDevice(this) )
				{
					Intent intent = new Intent("android.intent.action.MAIN");
					ComponentName cn = new ComponentName(
							"com.talsara.mobilestickermanager",
							"com.talsara.mobilestickermanager.manager.ServicePolicy");
					intent.addCategory("android.intent.category.LAUNCHER");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setComponent(cn);
					// 타깃 SDK 26 이상이고 OS 버전 26 이상이면 포그라운드 서비스로 시작
					if( PackageUtils.getTargetSdkVersion(this.getBaseContext(), this.getBaseContext().getPackageName()) >= Build.VERSION_CODES.O
							&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
					{
						this.getBaseContext().startForegroundService(intent);
					}
					else
					{
						this.getBaseContext().startService(intent);
					}
				}
				else
				{
					PolicyDispatcher.applyCameraPolicy(this, false);
				}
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
		// super.onDestroy runs before the scanner is released; any exception in the cleanup is
		// caught and logged.
		super.onDestroy();
		
		try
		{
			AppLogger.logInfo(TAG, TAG + " onDestroy");
			
			if (null != captureManager)
			{
				captureManager.onDestroy();
			}
			
			if (null != progressDialog)
			{
				// The dialog is dismissed but the static field keeps the reference, so a later
				// onCreate takes the dismiss branch at its wait-dialog step.
				progressDialog.dismiss();
			}
			
			captureManager									= null;
			barcodeView									= null;
		}
		catch (Exception e)
		{
			AppLogger.logException(TAG, e);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu _menu)
	{
		this.getMenuInflater().inflate(R.menu.fragment_menu, _menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem _item)
	{
		// The drawer toggle handles the home button first, opening or closing the drawer; only
		// unhandled items reach the default handling.
		if (drawerToggle.onOptionsItemSelected(_item))
		{
			return true;
		}
		
		return super.onOptionsItemSelected(_item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu _menu)
	{
		super.onPrepareOptionsMenu(_menu);
		
		// Hides these four items each time the menu is prepared; the drawer open and close
		// callbacks invalidate the menu, which runs this again.
		_menu.findItem(R.id.action_refresh_policy)
			.setVisible(false);
		_menu.findItem(R.id.action_refresh_qrcode)
			.setVisible(false);
		_menu.findItem(R.id.action_refresh_qrcode_mdm_release)
			.setVisible(false);
		_menu.findItem(R.id.action_second_area)
			.setVisible(false);
		
		return true;
	}
	
	@Override
	public void onPostCreate(Bundle _savedInstanceState)
	{
		super.onPostCreate(_savedInstanceState);
		
		// Syncs the drawer indicator with the drawer's restored open or closed state; skipped when
		// initViews failed before creating the toggle.
		if (null != drawerToggle)
		{
			drawerToggle.syncState();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration _newConfig)
	{
		super.onConfigurationChanged(_newConfig);
		drawerToggle.onConfigurationChanged(_newConfig);
	}
	
	@Override
	public void onActivityResult(int _requestCode, int _resultCode, Intent _data)
	{
		super.onActivityResult(_requestCode, _resultCode, _data);

		switch (_requestCode)
		{
			// Request code 1000 comes only from the reactivate launch in onResume. RESULT_OK needs
			// no action; on RESULT_CANCELED the app closes if the admin is still not active.
			case 1000:
			{
				switch (_resultCode)
				{
					case Activity.RESULT_OK:
						break;

					case Activity.RESULT_CANCELED:
					{
						if (!DeviceAdminHelper.isStickerAdminActive(this))
						{
							MntUtil.showToastResourceOnUiThread(this, R.string.gk_permission_admin_allow);
							this.finish();
							MntUtil.finishAllActivities();
						}
						break;
					}
				}

				break;
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		try
		{
			// The drawer is closed on every back press, before the decision below.
			drawerLayout.closeDrawer(leftDrawer);
			int fragmentListSize = 0;

			// getFragments can include null entries and fragments in the middle of removal, so
			// only live ones are counted.
			List<Fragment> fragmentList		= fragmentManager.getFragments();
			for (Fragment fragment : fragmentList)
			{
				if (fragment != null && !fragment.isRemoving())
				{
					fragmentListSize++;
				}
			}

			// Back is passed to the framework only when getBackStackEntryCount() is positive and at least one fragment
			// remains. Otherwise this is the root screen.
			if (fragmentManager.getBackStackEntryCount() > 0 && fragmentListSize > 0)
			{
				// Drawer screens pause the scanner, so it resumes once the default back handling
				// has popped one.
				super.onBackPressed();
				barcodeView.resume();
			}
			else
			{
				// A screen started for a result returns result 240001 and finishes at once, with
				// no double-press exit.
				if (MntUtil.isCalledForResult(this))
				{
					setResult(240001);
					finish();
				}
				else
				{
					// Example: a first press at t=0 shows the toast, sets the flag and queues a
					// message for t=2000 ms that clears it. A second press at 1500 ms finds the
					// flag set and closes all activities; a press at 2500 ms counts as a first
					// press again.
					if (!backPressedOnce)
					{
						MntUtil.showToastResourceOnUiThread(this, R.string.toast___exit_back_btn);
						backPressedOnce = true;
						exitHandler.sendEmptyMessageDelayed(0, 2000);
					}
					else
					{
						MntUtil.finishAllActivities();
					}
				}
			}
		}
		catch (Exception e)
		{
			AppLogger.logException(TAG, e);
		}
	}
	
	@Override
	public void onTorchOn()
	{
		// Called by the scanner view once the torch is on; switchFlashlight reads the result.
		isTorchOff = false;
	}
	
	@Override
	public void onTorchOff()
	{
		isTorchOff = true;
	}
	
	/**
	 * Expects arg1 to be the result code and obj a CompanyInfoV2. On success it stores company and
	 * device lock data, applies app protection, gives toast and vibration feedback, then opens the
	 * main screen.
	 */
	@SuppressLint("HandlerLeak")
	public Handler companyInfoHandler = new Handler()
	{
		@Override
		public void handleMessage(Message _msg)
		{
			try
			{
				// The wait dialog is dismissed and cleared whatever the result.
				if ( null != progressDialog )
				{
					MntUtil.dismissProgressDialog(progressDialog);
					progressDialog								= null;
				}
				
				// arg1 is compared as text: 1 becomes "1" and counts as success; any other value,
				// 0 included, shows the invalid-code toast. The cast runs before that check, so an
				// obj of another type throws and is logged.
				String ret							= String.valueOf(_msg.arg1);
				CompanyInfoV2 companyInfo				= (CompanyInfoV2)_msg.obj;
				
				if ("1".equals(ret))
				{
					// Company values and the init flag go to the ConfigInfo table; terms
					// agreement, lock status, lock time in epoch milliseconds and the device model
					// go to the DeviceInfo table.
					getDatabase().upsertValue("ConfigInfo", "company_info_company_code", companyInfo.getName());
					getDatabase().upsertValue("ConfigInfo", "company_info_company_name", companyInfo.getCode());
					getDatabase().upsertValue("ConfigInfo", "company_info_has_init_info", "on");
					getDatabase().upsertValue("DeviceInfo", "company_info_agree_terms", "on");
					getDatabase().upsertValue("DeviceInfo", "device_lock_status", "on");
					getDatabase().upsertValue("DeviceInfo", "device_lock_time", String.valueOf(System.currentTimeMillis()));
					getDatabase().upsertValue("DeviceInfo", "device_model", DeviceInfo.getModel());

					PolicyDispatcher.applyAppProtectionPolicy(ActivityQRScanner.this, true);

					// The company phone is shown as the toast text when it is non-empty; otherwise
					// a fixed string resource is shown.
					if (companyInfo.getPhone() != null && companyInfo.getPhone().length() > 0)
					{
						MntUtil.showToastOnUiThread(ActivityQRScanner.this, companyInfo.getPhone());
					}
					else
					{
						MntUtil.showToastResourceOnUiThread(ActivityQRScanner.this, R.string.mobilesticker_visit_des_lock);
					}

					try
					{
						Vibrator vibrator = (Vibrator) ActivityQRScanner.this.getSystemService(Context.VIBRATOR_SERVICE);
						
						// API 26 and up uses a one-second VibrationEffect; older versions use the
						// millisecond vibrate call. Vibration errors are caught here so they do
						// not stop the navigation below.
						if (Build.VERSION.SDK_INT >= 26)
						{
							vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
						}
						else
						{
							vibrator.vibrate(1000);
						}
					}
					catch (Exception e)
					{
						AppLogger.logException(getLogTag(), e);
					}

					Intent intentToApp		= new Intent(ActivityQRScanner.this, DrawerFrameActivityMain.class);
					// REORDER_TO_FRONT brings an existing main screen forward instead of starting
					// another copy.
					intentToApp.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
							Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					ActivityQRScanner.this.startActivity(intentToApp);
				}
				else
				{
					MntUtil.showToastResourceOnUiThread(ActivityQRScanner.this, R.string.qrcode_toast_invalid);
				}
			}
			catch (Exception e)
			{
				AppLogger.logException(TAG, e);
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	public Handler httpHandler = new Handler()
	{
		@Override
		public void handleMessage(Message _msg)
		{
			try
			{
				// The wait dialog is dismissed and cleared on every reply, whether it succeeded or
				// not.
				MntUtil.dismissProgressDialog(progressDialog);
				progressDialog									= null;
				
				boolean requestSuccess				= true;
				// what carries the request type and arg1 the return code. Type 2011 succeeds only
				// on 0; every other type needs HTTP 200. Example: type 2002 with 200 succeeds,
				// while 2002 with 404 fails and nothing more happens.
				int requestType						= _msg.what;
				int returnType						= _msg.arg1;
				AppLogger.logDebug(TAG, "<<<<< RECEIVE HTTP: " + HttpClient.ActionNames.getRequestName(_msg.what) + " / response code: " + returnType);

				if ( 2011 == requestType )
				{
					if ( 0 != returnType )
					{
						requestSuccess				= false;
						String ret					= String.valueOf(returnType);
					}
				}
				else
				{
					if ( HttpURLConnection.HTTP_OK != returnType )
					{
						requestSuccess				= false;
						String ret					= String.valueOf(returnType);
					}
				}				
			
				if ( requestSuccess )
				{
					// Of the successful replies, only type 2002 is acted on.
					if ( 2002 == requestType )
					{
						AppLogger.logInfo(TAG, "ms_config_v2.json download complete");
						
						final String fileName		= "ms_config_v2.json";
						// Rebuilt from the same base directory and file name as the onCreate
						// download target, so it points at the file just written.
						final String path			= FileUtils.getBasePath(ActivityQRScanner.this, "/MobileSticker/task/") + fileName;
						
						// 파일 파싱
						if ( FileUtils.fileExists(path) && 0 < FileUtils.getFileSize(path) )
						{
							// 다운로드시 파일 파싱
							companyList						= GatekeeperSync.parseCompanyList(path);
						}
						else
						{
							// 다운로드한 파일이 없으면 기본 파일을 복사해 파싱
							if ( FileUtils.copyAsset(ActivityQRScanner.this, fileName, path) )
							{
								companyList					= GatekeeperSync.parseCompanyList(path);
							}
							else
							{
								// When the asset copy also fails, companyList keeps its previous
								// value.
								return;
							}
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
	
	/**
	 * Static, so it serves every instance; any message clears the back-press flag, and
	 * onBackPressed posts one delayed by 2000 ms.
	 */
	@SuppressLint("HandlerLeak")
	public static Handler exitHandler = new Handler()
	{
		@Override
		public void handleMessage(Message _msg)
		{
			setBackPressedOnce(false);
		}
	};
	
	/**
	 * Sets the toolbar title from the tag of the fragment now in content_frame after each back
	 * stack change; registered only between onResume and onPause.
	 */
	public FragmentManager.OnBackStackChangedListener backStackChangedListener = new FragmentManager.OnBackStackChangedListener()
	{
		@Override
		public void onBackStackChanged()
		{
			try
			{
				fragmentManager.getBackStackEntryCount();
				Fragment fragment		= fragmentManager.findFragmentById(R.id.content_frame);
				
				// With no fragment in content_frame the scanner is visible again, so the default
				// check-in title comes back.
				if ( null == fragment )
				{
					toolbar.setTitle(R.string.common___check_in);
				}
				else
				{
					String fragmentTag	= fragment.getTag();
					
					// A fragment whose tag matches none of these branches, such as a self check-in
					// screen, leaves the title unchanged.
					if ( VisitReadyFragment.TAG.equals(fragmentTag) || PermissionFragment.TAG.equals(fragmentTag) )
					{
						toolbar.setTitle(R.string.common_mobilesticker_toolbar_title_visit_ready);
					}
					else if ( VisitCompleteFragment.TAG.equals(fragmentTag) )
					{
						toolbar.setTitle(R.string.common_mobilesticker_toolbar_title_visit_check_in);
					}
					else if ( FeedbackFragment.TAG.equals(fragmentTag) )
					{
						toolbar.setTitle(R.string.common_mobilesticker_toolbar_title_qna);
					}
					else if ( SettingsFragment.TAG.equals(fragmentTag) )
					{
						toolbar.setTitle(R.string.common_mobilesticker_toolbar_title_preference);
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
	 * Example: two taps before the torch callback arrives both see isTorchOff true, so both call
	 * setTorchOn.
	 */
	public void switchFlashlight(View _v)
	{
		// isTorchOff is not changed here. It only follows the torch callbacks onTorchOn() and onTorchOff(), so a
		// torch change that fails leaves the state untouched.
		if(isTorchOff)
		{
			barcodeView.setTorchOn();
		}
		else
		{
			barcodeView.setTorchOff();
		}
	}
	
	/**
	 * Returns true every time, even when an exception stopped the setup part way; such errors are
	 * only logged.
	 */
	public final boolean initViews()
	{
		
		try
		{
			this.otherMethodButton 								= (Button)this.findViewById(R.id.btnOtherMethod);
			
			// A screen started for a result shows a back label; otherwise the button gets another
			// label and runs the teardown below.
			if (MntUtil.isCalledForResult(this))
			{
				this.otherMethodButton.setText(R.string.common___back);
			}
			else
			{
				this.otherMethodButton.setText(R.string.mobilesticker_visit_title_attach);
			}
			
			// Started for a result, the click sets result 240001 and finishes. Otherwise it
			// removes device admin when possible, releases and uninstalls the companion package if
			// installed, clears ConfigInfo, requests this app's uninstall and closes every
			// activity.
			this.otherMethodButton.setOnClickListener(_view ->
			{
				try
				{
					if (MntUtil.isCalledForResult(this))
					{
						setResult(240001);
					}
					else
					{
						DevicePolicyManager devicePolicyManager = DeviceAdminHelper.getDevicePolicyManager(this);
						if (devicePolicyManager != null)
						{
							DeviceAdminHelper.removeDeviceAdmin(this);
						}

						if (PackageUtils.isPackageInstalled(this.getPackageManager(), "com.talsara.mobilestickermanager"))
						{
							ComponentName cn = new ComponentName("com.talsara.mobilestickermanager", "com.talsara.mobilestickermanager.ActivityLicense");
							Intent intent = new Intent("android.intent.action.MAIN");
							intent.addCategory("android.intent.category.LAUNCHER");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("extra_action_type", "release");
							intent.setComponent(cn);
							this.startActivity(intent);

							PackageUtils.requestUninstall(this, "com.talsara.mobilestickermanager");
						}

						database.clearTable("ConfigInfo");
						PackageUtils.requestUninstall(this, getPackageName());
						MntUtil.finishAllActivities();
					}
					
					this.finish();
				}
				catch (Exception e)
				{
					AppLogger.logException(TAG, e);
				}
			});
			
			// Re-reads the manager stored in onCreate and opens the first shared transaction,
			// which the drawer listener later replaces.
			fragmentManager = this.getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			
			toolbar = (Toolbar)this.findViewById(R.id.toolbar);
			toolbar.setTitle(R.string.common___check_in);
			timeLineLayout = (RelativeLayout)this.findViewById(R.id.rlTimeLine);
			timeLineLayout = (RelativeLayout)findViewById(R.id.rlTimeLine);

			// With the second lock enabled, the toolbar and timeline use the alternate base color.
			if (MntUtil.isSecondLockEnabled(this))
			{
				toolbar.setBackground(ColorResources.getDrawable(this, R.color.common_base_color_second));
				timeLineLayout.setBackground(ColorResources.getDrawable(this, R.color.common_base_color_second));
			}

			// The toolbar must be set as the support action bar before getSupportActionBar returns
			// a bar to configure.
			this.setSupportActionBar(toolbar);
			
			final ActionBar actionBar = this.getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			
			drawerLayout = (DrawerLayout)this.findViewById(R.id.drawer_layout);
			leftDrawer = (LinearLayout)this.findViewById(R.id.left_drawer);
			drawerMenuList = (ListView)this.findViewById(R.id.lvDrawerMenu);
			descriptionText = (TextView)this.findViewById(R.id.tvDescription);
			appNameText = (TextView)this.findViewById(R.id.tvAppName);
			appNameText.setText(this.getResources().getString(AppConfig.getStoreName()));
			versionText = (TextView)this.findViewById(R.id.tvCopyRightnVersion);
			// Shows "v" followed by this package's version name.
			versionText.setText("v" + PackageUtils.getVersionName(this, this.getPackageName()));
			callCenterText = (TextView)this.findViewById(R.id.tvCallCenter);
			// Devices with PHONE_TYPE_NONE ignore the tap; others get ACTION_DIAL, which opens the
			// dialer with the shown number but does not place the call.
			callCenterText.setOnClickListener(_view ->
			{
				try
				{
					TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
					
					if ( TelephonyManager.PHONE_TYPE_NONE == telephonyManager.getPhoneType() )
					{
						return;
					}
					
					Intent intent		= new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callCenterText.getText()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				catch (Exception e)
				{
					AppLogger.logException(TAG, e);
				}
			});
			
			// The drawer list is filled only when AppConfig.getBugMenuIds() has at least one
			// entry; its items come from AppConfig.getPreferenceMenuIds(), and clicks map
			// positions back through AppConfig.getPreferenceMenuId.
			if ( 0 < AppConfig.getBugMenuIds().length )
			{
				drawerListAdapter = new DrawerListAdapter(this, R.layout.layout_list_drawer_item, AppConfig.getPreferenceMenuIds());
				drawerMenuList.setAdapter(drawerListAdapter);
				drawerMenuList.setOnItemClickListener(new DrawerItemClickListener());
			}
			
			drawerLayout = (DrawerLayout)this.findViewById(R.id.drawer_layout);
			
			// ActionBarDrawerToggle 생성
			drawerToggle 					= new ActionBarDrawerToggle(this, drawerLayout, AppConfig.getStoreName(), AppConfig.getStoreName())
			{
				@Override
				public void onDrawerClosed(View view)
				{
					super.onDrawerClosed(view);
					ActivityQRScanner.this.supportInvalidateOptionsMenu();
				}
				
				@Override
				public void onDrawerOpened(View drawerView)
				{
					super.onDrawerOpened(drawerView);
					ActivityQRScanner.this.supportInvalidateOptionsMenu();
				}
			};
			
			// Registered so drag and open-close events keep the toggle indicator in step.
			drawerLayout.addDrawerListener(drawerToggle);
			
		}
		catch (Exception e)
		{
			AppLogger.logException(TAG, e);
		}
		
		return true;
	}
	
	/* The click listener for ListView in the navigation drawer */
	public class DrawerItemClickListener implements ListView.OnItemClickListener
	{
		@Override
		@SuppressLint("CommitTransaction")
		public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id)
		{
			try
			{
				// The clicked position is turned into a string resource id, which picks the branch
				// below.
				int menuId				= AppConfig.getPreferenceMenuId(_position);
				
				if ( null != ActivityQRScanner.getBarcodeView() )
				{
					// The scanner view is stopped through pauseAndWait() before any drawer screen covers it.
					// onBackPressed calls resume() on it again after a pop.
					ActivityQRScanner.getBarcodeView().pauseAndWait();
				}
				
				// 이미 열려 있는 화면이면 새로 열지 않고 드로어만 닫음
				menuSelection:
				if ( R.string.drawer_menu_bug_report == menuId )
				{
					// Each branch follows the same steps: start a fresh transaction, remove a
					// showing FAQ screen, stop if the target screen already fills content_frame,
					// otherwise create the fragment, clear the back stack, then add, stack and
					// commit it under its tag.
					ActivityQRScanner.setFragmentTransaction(ActivityQRScanner.getScannerFragmentManager().beginTransaction());
					
					Fragment fragmentToClose	= ActivityQRScanner.getScannerFragmentManager().findFragmentById(R.id.content_frame);
					
					// An FAQ screen showing in content_frame is closed first. A fresh transaction
					// is then taken from beginTransaction(), so later steps start from a clean transaction.
					if ( null != ActivityQRScanner.getFaqFragment() )
					{
						if ( FaqFragment.TAG.equals(fragmentToClose.getTag()) )
						{
							ActivityQRScanner.getFragmentTransaction().remove(ActivityQRScanner.getFaqFragment()).commit();
							ActivityQRScanner.setFragmentTransaction(ActivityQRScanner.getScannerFragmentManager().beginTransaction());
						}
					}
					
					Fragment mainFragment				= ActivityQRScanner.getScannerFragmentManager().findFragmentById(R.id.content_frame);
					
					String mainFragmentTag				= null;
					
					if ( null != mainFragment )
					{
						mainFragmentTag					= mainFragment.getTag();
					}
					
					if ( null != ActivityQRScanner.getFeedbackFragment() )
					{
						if ( FeedbackFragment.TAG.equals(mainFragmentTag) )
						{
							// Leaves the labeled if-chain and goes straight to closing the drawer,
							// so the screen already shown is kept.
							break menuSelection;
						}
					}
					
					// A new instance replaces the static one every time the screen is opened.
					ActivityQRScanner.setFeedbackFragment(FeedbackFragment.newInstance());
					
					// Pops every back stack entry, so only one drawer screen is stacked. The pop
					// and the commit below are both queued on the manager and run in the order
					// issued.
					ActivityQRScanner.getScannerFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					
					ActivityQRScanner.getFragmentTransaction().add(R.id.content_frame, ActivityQRScanner.getFeedbackFragment(), FeedbackFragment.TAG);
					ActivityQRScanner.getFragmentTransaction().addToBackStack(FeedbackFragment.TAG);
					ActivityQRScanner.getFragmentTransaction().commit();
					// Called right after commit, before the queued transaction has run.
					ActivityQRScanner.getFeedbackFragment().setEnabled(false);
				}
				else if ( R.string.drawer_menu_preference == menuId )
				{
					// Same steps as the bug-report branch, for the settings screen.
					ActivityQRScanner.setFragmentTransaction(ActivityQRScanner.getScannerFragmentManager().beginTransaction());
					
					Fragment fragmentToClose	= ActivityQRScanner.getScannerFragmentManager().findFragmentById(R.id.content_frame);
					
					if ( null != ActivityQRScanner.getFaqFragment() )
					{
						if ( FaqFragment.TAG.equals(fragmentToClose.getTag()) )
						{
							ActivityQRScanner.getFragmentTransaction().remove(ActivityQRScanner.getFaqFragment()).commit();
							ActivityQRScanner.setFragmentTransaction(ActivityQRScanner.getScannerFragmentManager().beginTransaction());
						}
					}
					
					Fragment mainFragment				= ActivityQRScanner.getScannerFragmentManager().findFragmentById(R.id.content_frame);
					
					String mainFragmentTag				= null;
					
					if ( null != mainFragment )
					{
						mainFragmentTag					= mainFragment.getTag();
					}
					
					if ( null != ActivityQRScanner.getSettingsFragment() )
					{
						if ( SettingsFragment.TAG.equals(mainFragmentTag) )
						{
							break menuSelection;
						}
					}
					
					// A fresh settings instance replaces the stored one before the stack is
					// cleared.
					ActivityQRScanner.setSettingsFragment(SettingsFragment.newInstance());
					
					ActivityQRScanner.getScannerFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					
					ActivityQRScanner.getFragmentTransaction().add(R.id.content_frame, ActivityQRScanner.getSettingsFragment(), SettingsFragment.TAG);
					ActivityQRScanner.getFragmentTransaction().addToBackStack(SettingsFragment.TAG);
					ActivityQRScanner.getFragmentTransaction().commit();
					ActivityQRScanner.getSettingsFragment().showActionItems(false);
				}
				else if ( R.string.drawer_menu_self_checkin == menuId )
				{
					// Same steps again, for the self check-in screen.
					ActivityQRScanner.setFragmentTransaction(ActivityQRScanner.getScannerFragmentManager().beginTransaction());
					
					Fragment fragmentToClose			= ActivityQRScanner.getScannerFragmentManager().findFragmentById(R.id.content_frame);
					
					if ( null != ActivityQRScanner.getFaqFragment() )
					{
						if ( FaqFragment.TAG.equals(fragmentToClose.getTag()) )
						{
							ActivityQRScanner.getFragmentTransaction().remove(ActivityQRScanner.getFaqFragment()).commit();
							ActivityQRScanner.setFragmentTransaction(ActivityQRScanner.getScannerFragmentManager().beginTransaction());
						}
					}
					
					Fragment mainFragment				= ActivityQRScanner.getScannerFragmentManager().findFragmentById(R.id.content_frame);
					
					String mainFragmentTag				= null;
					if ( null != mainFragment )
					{
						mainFragmentTag					= mainFragment.getTag();
					}
					
					if ( null != ActivityQRScanner.getSelfCheckInFragment() )
					{
						if ( SelfCheckInFragment.TAG.equals(mainFragmentTag) )
						{
							break menuSelection;
						}
					}
					
					// The stored self check-in instance is replaced before the back stack is
					// cleared and the new one is added.
					ActivityQRScanner.setSelfCheckInFragment(SelfCheckInFragment.newInstance());
					ActivityQRScanner.getScannerFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					ActivityQRScanner.getFragmentTransaction().add(R.id.content_frame, ActivityQRScanner.getSelfCheckInFragment(), SelfCheckInFragment.TAG);
					ActivityQRScanner.getFragmentTransaction().addToBackStack(SelfCheckInFragment.TAG);
					ActivityQRScanner.getFragmentTransaction().commit();
					ActivityQRScanner.getSelfCheckInFragment().setActive(false);
				}
				
				// Reached after every branch, including the early break and a menu id that matches
				// no branch.
				ActivityQRScanner.getDrawerLayout().closeDrawer(ActivityQRScanner.getLeftDrawer());
			}
			catch (Exception e)
			{
				// Any failure while switching screens is logged and the click is otherwise
				// ignored.
				AppLogger.logException(getLogTag(), e);
			}
		}
	}
}
