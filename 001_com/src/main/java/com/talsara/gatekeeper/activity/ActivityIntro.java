/*
 * Runs the launch screen: it binds the branded views, may stop start-up with a reinstall notice,
 * and otherwise, 100 ms later, prepares the app folders and either opens the permission screen or
 * checks the store for a newer version. Control moves through two main-thread handlers:
 * initHandler runs initApp, and startHandler empties the temp folder and opens the main drawer
 * screen. The version check reads the store page on a worker thread, waits at most one second, and
 * shows an update dialog when compareVersion returns a negative value. Permission results that
 * come back here start the main screen, close every activity, or broadcast to the app's own
 * package. The progress and notice dialogs are static, so every instance shares them.
 */
package com.talsara.gatekeeper.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.constant.CompanyInfoV2;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.config.AppConfig;
import app.device.AppLogger;
import app.device.DeviceInfo;
import app.device.FileUtils;
import app.device.GatekeeperSync;
import app.device.MntDatabase;
import app.device.NotificationHelper;
import app.device.PackageUtils;
import app.device.PermissionUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ActivityIntro extends Activity
{
	public	static final	String		TAG = ActivityIntro.class.getSimpleName();

	/**
	 * Set in onCreate from MntDatabase.getInstance; checkUpdateAndProceed reads the company code
	 * from it, so it must be set before that check runs.
	 */
	public	MntDatabase					prefs						= null;

	/**
	 * Static, so a notice left by an earlier instance is still reachable; onCreate dismisses any
	 * existing one before building a new one, and dismissNoticeAndFinish clears it.
	 */
	public static Dialog				noticeDialog				= null;

	/**
	 * Each view field starts null and is bound once by initViews; the null guards there mean a
	 * second call neither rebinds a view nor reapplies its text.
	 */
	public	RelativeLayout				rootLayout					= null;
	public	TextView 					versionText					= null;
	public	TextView 					titleText					= null;
	public	ImageView 					introIcon					= null;
	public	ImageView 					manufactureImage			= null;
	public	TextView 					subtitleText				= null;
	public	TextView 					copyrightText				= null;

	/**
	 * Shared by every instance; startHandler, initApp and onCreate each dismiss it and set it back
	 * to null, so later paths see that no dialog is open.
	 */
	public static ProgressDialog		progressDialog 				= null;
	/**
	 * Holds the runtime permissions still missing after the overlay check in onActivityResult, and
	 * is passed as the request list for code 5468.
	 */
	public static String[]				permissions					= null;

	/**
	 * The no-argument Handler constructor ties it to the looper of the thread that builds the
	 * activity, the main thread here; any message it gets, whatever its content, runs initApp.
	 */
	@SuppressLint("HandlerLeak") public Handler		initHandler = new Handler()
	{
		@Override public void handleMessage(Message msg) { initApp(); }
	};

	public static ProgressDialog getProgressDialog() { return progressDialog; }
	public static ProgressDialog setProgressDialog(ProgressDialog dialog)	{ progressDialog = dialog; return progressDialog; }

	/**
	 * opens the app's store page, then finishes
	 *
	 */
	private void openPlayStore(DialogInterface dialog, int which)
	{
		String packageName = getPackageName();

		// The market scheme is tried first; when no installed app handles it, the same details
		// page opens through the web address. finish sits in the finally block, so the intro
		// closes even if the fallback throws.
		try
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		}
		catch (ActivityNotFoundException ex)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
		finally { finish(); }
	}

	/**
	 * opens the app's store page, then finishes
	 *
	 */
	private void openPlayStoreUpdate(DialogInterface dialog, int which)
	{
		String packageName = getPackageName();

		// Same store-page sequence as openPlayStore; this one is bound to the update dialog of the
		// branch for brands other than "2".
		try
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		}
		catch (ActivityNotFoundException ex)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
		finally { finish(); }
	}

	/**
	 * link target for the reinstall notice
	 */
	public static String getManagerUrl(Matcher match, String url)
	{
		// Serves as the Linkify transform filter for the reinstall notice and returns one fixed
		// manager page address, whatever text matched.
		return "https://downloads.example:38448/resources/Apps/MobileSticker/Manager/MobileSticker_Manager.html";
	}

	/**
	 * main screen start
	 *
	 */
	@SuppressLint("HandlerLeak") public Handler startHandler = new Handler()
	{
		// Runs once the start-up checks pass: it closes and clears the shared progress dialog,
		// makes sure the log, temp and task folders exist, empties temp, then hands over to the
		// main drawer screen.
		@Override
		public void handleMessage(Message msg)
		{
			// progress close
			MntUtil.dismissProgressDialog(getProgressDialog());
			setProgressDialog(null);

			// file create
			if (false == FileUtils.isBasePathSet())
				FileUtils.initBasePaths(ActivityIntro.this);

			// Paths are resolved only after the guard above has set the base paths; log uses
			// getLogPath, while temp and task sit under the base path.
			String logDirPath 	= FileUtils.getLogPath("/MobileSticker/log/");
			String tempDirPath	= FileUtils.getBasePath(ActivityIntro.this,"/MobileSticker/temp/");
			String taskDirPath	= FileUtils.getBasePath(ActivityIntro.this,"/MobileSticker/task/");

			// createDirectory results are only logged; a false result does not stop the hand-over.
			boolean result1 = FileUtils.createDirectory(logDirPath);
			AppLogger.logDebug(TAG, "create log dir: " + result1);

			boolean result2 = FileUtils.createDirectory(tempDirPath);
			AppLogger.logDebug(TAG, "create temp dir: " + result2);

			boolean result3 = FileUtils.createDirectory(taskDirPath);
			AppLogger.logDebug(TAG, "create task dir: " + result3);

			// delete file
			FileUtils.deleteAllFiles(tempDirPath);

			// move drawer main
			Intent intent = new Intent(ActivityIntro.this, DrawerFrameActivityMain.class);
			// SINGLE_TOP with REORDER_TO_FRONT brings an existing main drawer screen forward
			// instead of stacking a new copy when one is already in the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			startActivity(intent);

			ActivityIntro.this.finish();

			// The transition override follows startActivity and finish so that it applies to this
			// switch from the intro to the main screen.
			overridePendingTransition(R.anim.animation_left_in, R.anim.animation_left_out);
		}
	};

	/**
	 * app version check
	 *
	 */
	public final void checkUpdateAndProceed(final Context context)
	{
		// Each path ends in an update dialog or in startHandler being posted after 500 ms; network
		// type 0, a null or empty company code, no newer store version and any exception all go
		// straight to the main screen.
		try
		{
			if (0 == DeviceInfo.getNetworkType(ActivityIntro.this))
			{
				MntUtil.sendDelayedMessage(startHandler, 0, 0, 0, ActivityIntro.this, 500);
			}
			else
			{
				String companyCode = MntDatabase.readCompanyCode(prefs);
				if (null == companyCode || 0 == companyCode.length())
				{
					MntUtil.sendDelayedMessage(startHandler, 0, 0, 0, ActivityIntro.this, 500);
				}
				else
				{
					// The company info picks the branch: brand "2" gets an update dialog whose
					// close button ends the intro, while any other brand, or no info, gets one
					// whose close button still continues to the main screen.
					CompanyInfoV2 companyInfo = GatekeeperSync.getCompanyInfoByCode(ActivityIntro.this, companyCode);
					if (null != companyInfo && "2".equals(companyInfo.getDeviceEnv().getBrand()))
					{
						String versionName 		= PackageUtils.getVersionName(ActivityIntro.this, ActivityIntro.this.getPackageName());
						// fetchStoreVersion blocks this thread for up to one second, and a null
						// result skips the dialog. Example: installed "1.2.0" against store
						// "1.3.0" shows the dialog only if compareVersion returns a negative
						// value.
						String playStoreVersion = this.fetchStoreVersion();
						if (null != playStoreVersion && 0 > PackageUtils.compareVersion(versionName, playStoreVersion))
						{
							// mdm update request
							AlertDialog.Builder builder = new AlertDialog.Builder(context);

							builder.setMessage(R.string.intro___popup_update_request);
							builder.setPositiveButton(R.string.common___update, (dialog, which) -> ActivityIntro.this.openPlayStore(dialog, which));
							builder.setNegativeButton(R.string.common___close, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface paramDialogInterface, int paramInt)
								{
									// Closing here ends the intro without ever reaching
									// startHandler.
									finish();
								}
							});

							builder.show();
						}
						else
						{
							MntUtil.sendDelayedMessage(ActivityIntro.this.startHandler, 0, 0, 0, ActivityIntro.this, 500);
						}
					}
					else
					{
						String versionName 		= PackageUtils.getVersionName(ActivityIntro.this, ActivityIntro.this.getPackageName());
						String playStoreVersion = this.fetchStoreVersion();

						if (null != playStoreVersion&& 0 > PackageUtils.compareVersion(versionName, playStoreVersion))
						{
							// public update request
							AlertDialog.Builder builder = new AlertDialog.Builder(context);

							builder.setMessage(R.string.intro___popup_update_request);
							builder.setPositiveButton(R.string.common___update, (dialog, which) -> ActivityIntro.this.openPlayStoreUpdate(dialog, which));
							builder.setNegativeButton(R.string.common___close, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface paramDialogInterface, int paramInt)
								{
									// Declining here still posts startHandler, so the update is
									// optional in this branch.
									MntUtil.sendDelayedMessage(ActivityIntro.this.startHandler, 0, 0, 0, this, 500);
								}
							});

							builder.show();
						}
						else
						{
							MntUtil.sendDelayedMessage(ActivityIntro.this.startHandler, 0, 0, 0, ActivityIntro.this, 500);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// A failure anywhere in the check, including the store fetch or the company lookup, is
			// logged and start-up continues instead of stopping on the intro.
			AppLogger.logException(TAG, e);
			MntUtil.sendDelayedMessage(startHandler, 0, 0, 0, ActivityIntro.this, 500);
		}
	}

	/**
	 * Click handler for the reinstall notice button; it closes the notice and finishes only while
	 * noticeDialog is set, so a click after it was cleared does nothing.
	 */
	private void dismissNoticeAndFinish(final View v)
	{
		if (null != noticeDialog)
		{
			noticeDialog.dismiss();
			noticeDialog = null;

			finish();
		}
	}

	/**
	 * binds the views and sets manufacturer specific texts and images
	 */
	public boolean initViews()
	{
		// view define
		if(null == rootLayout)
			rootLayout 			= (RelativeLayout)		findViewById(R.id.rlRoot);
		if(null == versionText)
			versionText 		= (TextView) 			findViewById(R.id.tvVersion);
		// The manufacturer tag is set only when the manufacturer limit equals AppConfig.oneValue
		// and the device manufacturer exactly matches one of the two resource codes; otherwise the
		// view keeps its layout background.
		if(null == manufactureImage)
		{
			this.manufactureImage	= (ImageView)       	findViewById(R.id.ivManufacture);
			if(AppConfig.getManufacturerLimit(getBaseContext()) == AppConfig.oneValue)
			{
				if(DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.samsungManufacturerCode)))
				{
					// Before API 21 the single-argument getDrawable is used, because the overload
					// that takes a theme only exists from that level.
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						this.manufactureImage.setBackground(getResources().getDrawable(R.drawable.img_manufacture_tag_samsung, null));
					else
						this.manufactureImage.setBackground(getResources().getDrawable(R.drawable.img_manufacture_tag_samsung));
				}
				else if(DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.lgManufacturerCode)))
				{
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						this.manufactureImage.setBackground(getResources().getDrawable(R.drawable.img_manufacture_tag_lg, null));
					else
						this.manufactureImage.setBackground(getResources().getDrawable(R.drawable.img_manufacture_tag_lg));
				}
			}
		}
		if(null == introIcon)
			introIcon 			= (ImageView)       	findViewById(R.id.ivIntroIcon);
		if(null == titleText)
			titleText     		= (TextView) 			findViewById(R.id.tvTitle);
		if(null == subtitleText)
		{
			subtitleText = (TextView) findViewById(R.id.tvTitleSub);
			// Under the limit, an unmatched manufacturer leaves the layout text in place; without
			// the limit the subtitle is hidden.
			if(AppConfig.getManufacturerLimit(getBaseContext()) == AppConfig.oneValue)
			{
				if(DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.samsungManufacturerCode)))
					subtitleText.setText(R.string.common___app_name_store_mfs);
				else if(DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.lgManufacturerCode)))
					subtitleText.setText(R.string.common___app_name_store_mfl);
			}
			else
				subtitleText.setVisibility(View.GONE);
		}
		if(null == copyrightText)
		{
			copyrightText = (TextView) findViewById(R.id.tvCopyRightnVersion);
			// The line ends with a letter and the installed version name, for example "| P 1.4.2"
			// when no limit applies; a third resource code shares the L letter, and any other
			// manufacturer under the limit keeps the layout text.
			if(AppConfig.getManufacturerLimit(getBaseContext()) == AppConfig.oneValue)
			{
				if(DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.samsungManufacturerCode)))
					copyrightText.setText("Copyright © Example Corp. All Rights Reserved | S " + PackageUtils.getVersionName(ActivityIntro.this, getPackageName()));
				else if(DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.lgManufacturerCode)))
					copyrightText.setText("Copyright © Example Corp. All Rights Reserved | L " + PackageUtils.getVersionName(ActivityIntro.this, getPackageName()));
				else if(DeviceInfo.getManufacturer().equals(getResources().getString(R.string.manufacture_code_huawei)))
					copyrightText.setText("Copyright © Example Corp. All Rights Reserved | L " + PackageUtils.getVersionName(ActivityIntro.this, getPackageName()));
			}
			else
				copyrightText.setText("Copyright © Example Corp. All Rights Reserved | P " + PackageUtils.getVersionName(ActivityIntro.this, getPackageName()));
		}
		// Always returns true, whatever was bound.
		return true;
	}

	/**
	 * Loads the store details page for this package on a new single-thread executor and returns
	 * the text it found, or null.
	 */
	public String fetchStoreVersion()
	{
		ExecutorService	executor= Executors.newSingleThreadExecutor();
		Handler			handler	= new Handler(Looper.getMainLooper());
		// A one-element array lets the worker's Runnable write the result back, since a captured
		// local must be effectively final.
		String[]		retValue= new String[1];

		retValue[0] = null;

		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Jsoup allows the fetch up to 30000 ms, far longer than the one-second wait
					// below, so a slow fetch can finish after this method has already returned
					// null.
					Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + ActivityIntro.this.getPackageName())
										.timeout(30000)
										.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
										.referrer("http://www.google.com")
										.get();

					// The version is the own text of the eighth element that matches the selector;
					// with fewer than eight matches get(7) throws, the catch logs it and the
					// result stays null.
					retValue[0] = doc.select(".hAyfc .htlgb").get(7).ownText();
				}
				catch (Exception e)
				{
					AppLogger.logException(TAG, e);
				}

				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
					}
				});
			}
		});

		try
		{
			// The calling thread waits up to one second for the worker and then returns what it has
			// stored. A page that has not loaded in that time yields null, and callers treat null
			// as no update available.
			executor.shutdown();
			// shutdown refuses new tasks but lets the submitted fetch keep running, even past this
			// wait.
			executor.awaitTermination(1, TimeUnit.SECONDS);
		}
		catch (Exception e) { AppLogger.logException(TAG, e); }

		return retValue[0];
	}

	/**
	 * app init
	 */
	public boolean initApp()
	{
		// Runs from initHandler about 100 ms after onCreate; it prepares the folders, then either
		// routes to the permission screen or runs the version check on this thread.
		try
		{
			// Korean title
			if ("KR".equals(DeviceInfo.getCountryCode(ActivityIntro.this)))
			{
				// Only a country code of exactly "KR" swaps in this title; other devices keep the
				// layout title.
				titleText.setText(R.string.common___app_name_mobile_sticker);
			}

			// directory create
			if (false == FileUtils.isBasePathSet())
				FileUtils.initBasePaths(ActivityIntro.this);

			// When the folder is not found under the log path, the parent folder is created under
			// the base path before the three subfolders.
			if (false == FileUtils.fileExists(FileUtils.getLogPath("/MobileSticker")))
			{
				FileUtils.createDirectory(FileUtils.getBasePath(ActivityIntro.this, "/MobileSticker"));
			}

			String logDirPath = FileUtils.getLogPath("/MobileSticker/log/");
			String tempDirPath = FileUtils.getBasePath(ActivityIntro.this, "/MobileSticker/temp/");
			String taskDirPath = FileUtils.getBasePath(ActivityIntro.this, "/MobileSticker/task/");

			FileUtils.createDirectory(logDirPath);
			FileUtils.createDirectory(tempDirPath);
			FileUtils.createDirectory(taskDirPath);

			// A missing permission sends the user to ActivityPermissionAgree in a new task and
			// closes this screen, so neither the version check nor startHandler runs from here in
			// that case.
			if(PermissionUtil.getMissingPermissions(this).length > 0)
			{
				Intent intent = new Intent(ActivityIntro.this, ActivityPermissionAgree.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(intent);

				MntUtil.dismissProgressDialog(progressDialog);
				progressDialog = null;
				ActivityIntro.this.finish();
			}
			else
			{
				checkUpdateAndProceed(ActivityIntro.this);
			}
		}
		catch (Exception e) { AppLogger.logException(TAG, e); }

		// Returns true even when the catch above logged a failure.
		return true;
	}

	/**
	 * receive activity result
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		AppLogger.logDebug(TAG, "receive activity result: " + requestCode + ", " + resultCode);

		// system alert
		if(5469 == requestCode)
		{
			// For request 5469 the overlay permission decides the path: without it the intro
			// finishes; with it, any runtime permissions still missing are requested under code
			// 5468, and the answer arrives in onRequestPermissionsResult.
			if(PermissionUtil.canDrawOverlays(ActivityIntro.this))
			{
				permissions = PermissionUtil.filterMissingPermissions(ActivityIntro.this, PermissionUtil.runtimePermissions);
				if (permissions.length > 0)
					PermissionUtil.requestPermissions(this, 5468, permissions);
			}
			else
				finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_intro);

		try
		{
			// service control
			this.prefs = MntDatabase.getInstance(ActivityIntro.this);
			MntUtil.controlService(ActivityIntro.this);

			// ui create
			initViews();

			AppConfig.getManufacturerLimit(ActivityIntro.this);

			// mdm, public
			int deviceManagement = AppConfig.zeroValue;

			// A standard build that is not allowed shows a non-cancelable reinstall notice and
			// returns before initHandler is posted, so initApp never runs and the button is the
			// only control that closes the notice.
			if (MntUtil.isStandardVersion(ActivityIntro.this) && !MntUtil.isStandardAllowed(ActivityIntro.this))
			{
				// The static notice of an earlier instance is dismissed first, so an older notice
				// is not left behind the new one.
				if(null != noticeDialog)
				{
					noticeDialog.dismiss();
					noticeDialog = null;
				}

				noticeDialog = new Dialog(ActivityIntro.this);
				RelativeLayout layout 		= (RelativeLayout) View.inflate(ActivityIntro.this, R.layout.layout_dialog_common_button_gk, null);
				TextView mangerTitle 		= (TextView) layout.findViewById(R.id.tvTitle);
				TextView mangerDesc 		= (TextView) layout.findViewById(R.id.tvDescription);
				Button mangerButton 		= (Button) layout.findViewById(R.id.btnOK);

				mangerTitle.setText(getResources().getString(R.string.common__not_allow_standard));
				mangerDesc.setText("링크를 통해 앱을 재설치해주세요.");

				// Linkify turns each match of the pattern in the description into a link, and the
				// transform filter swaps its target for getManagerUrl's fixed address.
				Linkify.addLinks(mangerDesc, Pattern.compile("링크"), "", null, (match, url) -> getManagerUrl(match, url));
				mangerButton.setOnClickListener((v) -> ActivityIntro.this.dismissNoticeAndFinish(v));

				noticeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				noticeDialog.setContentView(layout);
				noticeDialog.setCancelable(false);
				noticeDialog.show();

				return;
			}
			else
			{
				// When the installer is not the Play Store package, compared ignoring case, a
				// notification is shown but start-up continues; a null installer name also counts
				// as not matching.
				if(false == "com.android.vending".equalsIgnoreCase(PackageUtils.getInstallerPackageName2(ActivityIntro.this)))
				{
					NotificationHelper noti = new NotificationHelper(ActivityIntro.this,
							8001,
							getResources().getString(AppConfig.getStoreName()),
							getResources().getString(R.string.common___invalid_app_not_installed_store),
							getResources().getString(R.string.common___invalid_app_not_installed_store),
							R.drawable.ase_img_noti___violation, null,
							8001);

					noti.start();
				}
			}

			// A progress dialog left by an earlier instance is closed before the delayed init.
			if (null != progressDialog)
			{
				MntUtil.dismissProgressDialog(progressDialog);
				progressDialog = null;
			}

			// Posting initApp with a 100 ms delay lets onCreate finish before the checks start on
			// the main thread.
			MntUtil.sendDelayedMessage(initHandler, 0, 0, 0, ActivityIntro.this, 100);
		}
		catch (Exception e) { AppLogger.logException(TAG, e); }
	}

	/**
	 * onDestroy, onPause and onResume only call through to Activity; the static dialog fields are
	 * cleared by the paths above, not here.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * activity request permission result
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		try
		{
			for (int index = 0; index < grantResults.length; index++)
				AppLogger.logDebug(TAG, "receive activity result: " + requestCode + " | " + permissions[index] + " | " + grantResults[index]);

			// For 5468 every entry must be granted, and one denial shows a toast and closes all
			// activities through MntUtil. An empty grantResults array leaves allPassed true, so it
			// also posts startHandler.
			if (5468 == requestCode)
			{
				boolean allPassed = true;

				for (int result : grantResults)
					if (PackageManager.PERMISSION_GRANTED != result)
						allPassed = false;

				if (allPassed)
					MntUtil.sendDelayedMessage(startHandler, 0, 0, 0, ActivityIntro.this, 500);
				else
				{
					MntUtil.showToastResourceOnUiThread(ActivityIntro.this, R.string.permission_reqest_fail);
					MntUtil.finishAllActivities();
				}
			}
			else if(5467 == requestCode)
			{
				// For 5467 and 5466 the result is only passed on: when every entry is granted, a
				// broadcast with the matching action goes to this app's own package, and a denial
				// sends nothing.
				boolean allPassed = true;
				for (int result : grantResults)
					if (PackageManager.PERMISSION_GRANTED != result)
						allPassed = false;

				AppLogger.logError(TAG, "ACTION_MANAGE_PERMISSION_LOCATION_REQUEST_CODE ");
				if(allPassed)
				{
					Intent intent = new Intent();
					intent.setAction("com.talsara.aegis.vt.MSTICKER_REQUEST_LOCATION_OUT");
					intent.setPackage(getPackageName());
					sendBroadcast(intent);
				}
			}
			else if(5466 == requestCode)
			{
				boolean allPassed = true;
				for (int result : grantResults)
					if (PackageManager.PERMISSION_GRANTED != result)
						allPassed = false;

				AppLogger.logError(TAG, "ACTION_MANAGE_PERMISSION_AUDIO_REQUEST_CODE ");
				if(allPassed)
				{
					Intent intent = new Intent();
					intent.setAction("com.talsara.aegis.vt.MSTICKER_REQUEST_AUDIO_OUT");
					intent.setPackage(getPackageName());
					sendBroadcast(intent);
				}
			}
			else
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		catch (Exception e) { AppLogger.logException(TAG, e); }
	}

	/**
	 * Resuming refreshes nothing on this screen; all work is started from onCreate and the
	 * handlers.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
	}
}
