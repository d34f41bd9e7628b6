/*
 * Runs a camera scan screen that accepts an encrypted QR code and, when it matches a known
 * company, locks the device under that company's policy. onCreate starts a download of the company
 * list, and the download handler falls back to a bundled asset when no non-empty file is on disk.
 * handleDecode decrypts the scanned text and checks its fields and expiry against that list. It
 * then writes company and lock state to the database, starts the main screen and a policy service,
 * and finishes. onResume sends the user to the permission screen whenever device admin or a
 * runtime permission is missing.
 */
package com.talsara.gatekeeper.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;

import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;
import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.app.config.Agent;
import com.talsara.gatekeeper.constant.CompanyInfo;
import com.talsara.gatekeeper.constant.InitData;
import com.talsara.gatekeeper.lib.LibGDA;
import com.talsara.gatekeeper.lib.LibPolicy;
import com.talsara.gatekeeper.mnt.MntApplication;
import com.talsara.gatekeeper.mnt.MntDB;
import com.talsara.gatekeeper.mnt.MntDevice;
import com.talsara.gatekeeper.mnt.MntFile;
import com.talsara.gatekeeper.mnt.MntHttp;
import com.talsara.gatekeeper.mnt.MntJSON;
import com.talsara.gatekeeper.mnt.MntLog;
import com.talsara.gatekeeper.mnt.MntPermission;
import com.talsara.gatekeeper.mnt.MntUtil;
import com.talsara.gatekeeper.service.ServicePolicy;
import com.talsara.gatekeeper.service.ServicePolicyMFLG;
import com.talsara.gatekeeper.service.ServicePolicyMFSS;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class ActivityQRCodeScan extends CaptureActivity
{
	/**
	 * Static so the static HTTP handler can reach the current screen; it is set in onCreate and
	 * onResume and cleared in onDestroy.
	 */
	private static Context 					mContext		= null;
	private static InitData 				mInitData		= null;
	/**
	 * Filled by the download handler and then replaced on every scan.
	 */
	private static ArrayList<CompanyInfo>	mCompanyList	= null;
	
    private final static String TAG = "ActivityQRCodeScan";
    
    /**
     * Shared by all instances: onCreate starts it when none is showing and stops it otherwise, and
     * the HTTP handler dismisses it.
     */
    private static ProgressDialog mProgressDlg = null;
	private static Dialog mDialog = null;
	
	/**
	 * Obtained at construction with this activity, before onCreate runs.
	 */
	private MntDB mDB = MntDB.getInstance(this);
	private Button mBtnDelete = null;
    //-------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle bundle)
    {
    	super.onCreate(bundle);
        MntLog.writeD(TAG, TAG + " onCreate");
        // Adds this screen to the shared list that removeActivityAll closes; onDestroy takes it
        // out again.
        MntUtil.addActivity(this);

        try
        {
        	mContext = this;

        	MntDevice.checkNetwork(mContext);

    		/** Init & create data path */
        	if (!MntFile.checkPathSavedDirectory())
        		MntFile.setPath(mContext);

        	String filePath = MntFile.getPath(getBaseContext(), "/MobileSticker/task/");
        	filePath += "Config.json";

    		if (mProgressDlg == null)
    		{
    			mProgressDlg = MntUtil.startProgress(mContext, R.string.popup___please_wait);
    		}
    		else
    		{
    			MntUtil.stopProgress(mProgressDlg);
    			mProgressDlg = null;
    		}
    		
    		String url = Agent.AGENT_URL_JSON_DATA;
    		// The request is given the target file path and mHandlerHttp, and that handler reads
    		// the list from the path, not from the response text.
    		MntHttp.HttpData httpData = new MntHttp.HttpData(2002, url, null, filePath, mHandlerHttp, null);
    		new MntHttp().request(httpData);
    		
    		// The button is looked up and relabelled once per instance, but its listener is set
    		// again on every onCreate.
    		if (mBtnDelete == null)
    		{
    			mBtnDelete = (Button)findViewById(R.id.btnOtherMethod);
    			mBtnDelete.setText(R.string.mobilesticker_visit_title_attach);
    		}
    		
    		mBtnDelete.setOnClickListener(new View.OnClickListener()
    		{
				@Override
				public void onClick(View view)
				{
					try
					{
						// Device admin is removed first when active, before the uninstall request
						// for this package and the closing of all tracked screens.
						if (LibGDA.getGDA(ActivityQRCodeScan.this) != null)
						{
							LibGDA.removeDeviceAdmin(ActivityQRCodeScan.this);
						}

						MntApplication.uninstallApk(ActivityQRCodeScan.this, getPackageName());
						MntUtil.removeActivityAll();
					} catch (Exception ex)
					{
						MntLog.writeE(TAG, ex);
					}
				}
    		});
        }
        catch (Exception ex)
        {
        	MntLog.writeE(TAG, ex);
    	}
    }
    
    //-----------------------------------------------------------------------------------------------------------------   
    @Override
    public void onResume()
    {
    	MntLog.writeD(TAG, TAG + " resume");
    	
    	super.onResume();

    	try
        {
        	mContext = this;

        	boolean bAdmin = true;
    		ComponentName cn = LibGDA.getGDA(this);
    		if (cn == null)
    		{
    			bAdmin = false;
    		}

    		// Any entry in the returned array is treated the same as absent device admin.
    		String[] permission_array = MntPermission.checkPermission(this);
    		
    		if (permission_array.length > 0)
    		{
    			bAdmin = false;
    		}

    		if (bAdmin == false)
    		{
    			MntLog.writeD(TAG, getString(R.string.permission_reqest_fail));
    			
    			Intent intent = new Intent(this, ActivityPermission.class);
    			intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
    			
    			// This check runs on every resume, so coming back without granting launches the
    			// permission screen again.
    			startActivity(intent);
    		}
    		else
    		{
    			MntLog.writeD(TAG, getString(R.string.toast___violation_permission));
    		}    		
        }
        catch (Exception ex)
        {
        	MntLog.writeE(TAG, ex);
    	}
    }
    
    //-------------------------------------------------------------------------------------------------------------
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
        try
        {
        	MntLog.writeD(TAG, TAG + " destroy");
        	
        	if (mProgressDlg != null)
        	{
        		MntUtil.stopProgress(mProgressDlg);
        		mProgressDlg = null;
        	}
        	
        	// Cleared so the static handlers do not keep this destroyed screen.
        	mContext = null;
        	
        	MntUtil.removeActivityList(this);
        }
        catch (Exception ex)
        {
        	MntLog.writeE(TAG, ex);
    	}
    }
    
	/**
	 * Static, so it reaches the screen through mContext and needs that field set when the message
	 * arrives. It parses the list for any response code; a non-200 code only skips the completion
	 * log.
	 */
	private static Handler mHandlerHttp = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// The progress dialog is dismissed before any parsing, so a parse failure never
				// leaves it showing.
				MntUtil.stopProgress(mProgressDlg);
				mProgressDlg = null;

        		MntHttp.ParameterObject param = (MntHttp.ParameterObject)msg.obj;
        		String data = param.m_message;

				int what = msg.what;
				int responseCode = msg.arg1;
				boolean ret = true;
				String errMsg = null;
				
				MntLog.writeI(TAG, "<<<<< RECEIVE HTTP: " + MntHttp.Command.getString(msg.what) + " / response code: " + responseCode);

				MntLog.writeI(TAG, data);

				if (HttpURLConnection.HTTP_OK != responseCode)
				{
					ret = false;
					errMsg = String.valueOf(responseCode);
				}

				if (ret != false)
				{
					MntLog.writeD(TAG, "Config.json download complete");
				}
				
            	String filePath = MntFile.getPath(mContext, "/MobileSticker/task/");

        		filePath += "Config.json";

        		// An existing non-empty file is used first; otherwise the bundled asset is copied
        		// to the same path and parsed; if both fail, mCompanyList keeps its earlier value.
        		if (MntFile.exist(filePath) && MntFile.getSize(filePath) > 0)
        		{
        			data = MntFile.readFile(filePath);
        			mCompanyList = MntJSON.initJSONParsingGateKeeper(data);
        		}
        		else if (MntFile.getDataInAssets(mContext, "Config.json", filePath) != false)
	    		{
	    			data = MntFile.readFile(filePath);
	    			mCompanyList = MntJSON.initJSONParsingGateKeeper(data);
	    		}
			}
			catch (Exception ex)
			{
				MntLog.writeE(TAG, ex);
			}
		}
	};
	
    /**
	 * QRCode 인식 결과 handler
	 * 
	 * @param result    QRCode의 정보가 회사 등록된 정보인지 검증
	 * @param barcode
	 * @param scaleFactor
	 */
	@Override
	public void handleDecode(Result result, Bitmap barcode, float scaleFactor)
	{
		try
		{
			String encryptText = result.getText();

			// A null result and the literal "-1" are both treated as an unreadable code, and the
			// preview restarts after one second.
			String decodeText = MntUtil.decode_AES_256(getApplicationContext(), encryptText);
			if (decodeText != null)
			{
				if (!decodeText.equals("-1")) {
					/** decodeText 값 예 : 2146490400 / 0 / AGAF6 / https://storage.example/upload/uiSaveFile/AGAF6_images.png */
					String[] data = decodeText.split("/");
					// Only the first four slash-separated fields are read; extra fields are
					// accepted and ignored.
					if (data.length < 4)
					{
						MntUtil.sendToast(this, R.string.qrcode_toast_invaild);
						restartPreviewAfterDelay(1000L);
						return;
					}

					// Fields in order are expiry, type, company code and data; an expiry that is
					// not a whole number makes parseLong throw, which the outer catch logs before
					// restarting the preview.
					String qrCodeTimeOut = data[0];
					String qrCodeType = data[1];
					String qrCodeInfo = data[2];
					String qrCodeData = data[3];

					/** empty field check */
					if (qrCodeTimeOut == null || qrCodeTimeOut.length() <= 0 ||
							qrCodeType == null || qrCodeType.length() <= 0 ||
							qrCodeInfo == null || qrCodeInfo.length() <= 0 ||
							qrCodeData == null || qrCodeData.length() <= 0)
					{
						MntUtil.sendToast(this, R.string.qrcode_toast_invaild);
						restartPreviewAfterDelay(1000L);
						return;
					}

					/** timeout check */
					if (MntUtil.getDate() > Long.parseLong(qrCodeTimeOut))
					{
						MntUtil.sendToast(this, R.string.qrcode_toast_timeout);
						restartPreviewAfterDelay(1000L);
						return;
					}

					String filePath = MntFile.getPath(this, "/MobileSticker/task/");
					filePath += "Config.json";

					// The list is read again from disk on every scan. When it is null, the
					// preview is restarted so that scanning can continue.
					String data2 = MntFile.readFile(filePath);
					mCompanyList = MntJSON.initJSONParsingGateKeeper(data2);

					if (mCompanyList == null)
					{
						MntUtil.sendToast(this, R.string.qrcode_toast_invaild_c_info);
						restartPreviewAfterDelay(1000L);
						return;
					}

					// Only type 0 is handled; any other type gets the same rejection as an unknown
					// company.
					if ("0".equals(qrCodeType) == true)
					{
						/** qr type 0 인경우 */
						CompanyInfo companyInfo = null;

						/** company_code로 회사정보 얻어오기 */
						for (CompanyInfo info : mCompanyList)
						{
							// The first company whose code equals the third field is used.
							if (info.getCompanyCode().equals(qrCodeInfo) == true)
							{
								companyInfo = info;
								break;
							}
						}

						if (companyInfo == null)
						{
							MntUtil.sendToast(this, R.string.qrcode_toast_invaild_c_info);
							restartPreviewAfterDelay(1000L);
							return;
						}

						/** DB에 저장 */
						mDB.setValue("ConfigInfo", "company_info_company_code", companyInfo.getCompanyCode());
						mDB.setValue("ConfigInfo", "company_info_company_name", companyInfo.getCompanyName());
						mDB.setValue("ConfigInfo", "company_info_has_init_info", "on");
						mDB.setValue("DeviceInfo", "company_info_agree_terms", "on");
						// These DeviceInfo lock values are the ones the exit screen switches off
						// and deletes.
						mDB.setValue("DeviceInfo", "device_lock_status", "on");
						mDB.setValue("DeviceInfo", "device_lock_time", String.valueOf(System.currentTimeMillis()));
						mDB.setValue("DeviceInfo", "device_model", MntDevice.getModelName());
						// The main screen starts before the policy service, and the service flag
						// is stored as on before each service start.
						startActivity(new Intent(ActivityQRCodeScan.this, DrawerFrameActivityMain.class));
						LibPolicy.protectApp(this, true);

						// Manufacture-API agents start the service that matches one of the two
						// maker strings and start none when neither matches; other agents start
						// the generic policy service.
						if (Agent.getAPIType(this) == Agent.AGENT_TYPE_MANUFACTURE)
						{
							if (MntDevice.getManufacturer().equals(getResources().getString(Agent.MANUFACTURE_SAMSUNG))) {
								mDB.setValue("ConfigInfo", ServicePolicyMFSS.class.getName(), "on");
								Intent intent = new Intent(ActivityQRCodeScan.this, ServicePolicyMFSS.class);
								// A foreground start is used only when both this package's target
								// version and the running system are O or later; otherwise a plain
								// start is used.
								if (MntApplication.getVersionCodeTarget(this, getPackageName()) >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
									startForegroundService(intent);
								else
									startService(intent);
							}
							else if (MntDevice.getManufacturer().equals(getResources().getString(Agent.MANUFACTURE_LG))) {
								mDB.setValue("ConfigInfo", ServicePolicyMFLG.class.getName(), "on");
								Intent intent = new Intent(ActivityQRCodeScan.this, ServicePolicyMFLG.class);
								if (MntApplication.getVersionCodeTarget(this, getPackageName()) >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
									startForegroundService(intent);
								else
									startService(intent);
							}
						}
						else {
							mDB.setValue("ConfigInfo", ServicePolicy.class.getName(), "on");
							Intent intent = new Intent(ActivityQRCodeScan.this, ServicePolicy.class);
							if (MntApplication.getVersionCodeTarget(this, getPackageName()) >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
								startForegroundService(intent);
							else
								startService(intent);
						}

						if (companyInfo.getDescription() != null && companyInfo.getDescription().length() > 0)
							MntUtil.sendToast(this, companyInfo.getDescription());
						else
							MntUtil.sendToast(this, R.string.mobilesticker_visit_des_lock);

						// Vibration errors are caught here so they cannot skip finish().
						try
						{
							Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
							long timeMillis = 1000;

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
								vibrator.vibrate(VibrationEffect.createOneShot(timeMillis, VibrationEffect.DEFAULT_AMPLITUDE));
							else
								vibrator.vibrate(timeMillis);
						} catch ( Exception ex) {
							MntLog.writeE(TAG, ex);
						}
						// Closing the scanner means a successful scan is never followed by
						// restartPreviewAfterDelay.
						finish();
					}
					else
					{
						MntUtil.sendToast(this, R.string.qrcode_toast_invaild_c_info);
						restartPreviewAfterDelay(1000L);
						return;
					}
				}
				else
				{
					MntUtil.sendToast(this, R.string.qrcode_toast_invaild);
					restartPreviewAfterDelay(1000L);
				}
			}
			else
			{
				MntUtil.sendToast(this, R.string.qrcode_toast_invaild);
				restartPreviewAfterDelay(1000L);
			}
		}
		catch (Exception ex)
		{
			// Any exception, including from parsing or database writes, is logged and scanning
			// resumes after one second.
			MntLog.writeE(TAG, ex);
			restartPreviewAfterDelay(1000L);
		}
    }

	/**
	 * Parses the built-in JSON constant, not the message. On a result of "1" it posts a message
	 * with arg1 200 to mHandlerGetContents two seconds later.
	 */
	private Handler mHandlerResult = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			/** HTTP로부터 서버 명령 JSON정보를 받았을 때 */
			mInitData = MntJSON.initJSONParsing(MntJSON.TEST_JSON_DATA_INIT);

			/** 서버에서 명령이 정상인경우에만 명령 실행 */
			if ("1".equals(mInitData.getResult()) == true)
			{
				/** 성공 이미지를 받았으면... */
				String path = MntFile.getPath("/MobileSticker/task/");
				String fn = path + "company_icon.png";

				Message message = new Message();
				message.arg1 = 200;

		        mHandlerGetContents.sendMessageDelayed(message, 2*1000L);
			}
			else
			{
				MntUtil.sendToast(ActivityQRCodeScan.this, R.string.qrcode_toast_invaild);
				restartPreviewAfterDelay(1000L);
			}
		}
	};

	/**
	 * Treats arg1 as an HTTP status. The 200 posted by mHandlerResult takes the success branch and
	 * removes the activity held in mContext.
	 */
	private Handler mHandlerGetContents = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String errMsg = null;
			boolean bResult = true;

			MntUtil.stopProgress(mProgressDlg);
			mProgressDlg = null;

			int responseCode = msg.arg1;
			
			MntLog.writeI(TAG, "<<<<< RECEIVE HTTP: " + MntHttp.Command.getString(msg.what) + " / response code: " + responseCode);

			/** HTTP 연결에 성공 했을 때 */
			if (HttpURLConnection.HTTP_OK == responseCode)
			{
				bResult = true;
			}
			else
			{
				bResult = false;
				errMsg = String.valueOf(responseCode);
			}

			if (bResult == true)
			{
				/** 명령에 따른 동작완료시... 즉, 명령 증거물 모두 획득 */
				MntUtil.removeActivity((Activity) mContext);
			}
			else
			{
				MntLog.writeE(TAG, "get contents error: [" + errMsg + "]");
				MntUtil.sendToast(mContext, R.string.qrcode_toast_invaild);
			}
		}
	};
}
