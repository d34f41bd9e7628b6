/*
 * Self check-in screen: the user enters a company code, and onClick loads the company list from a
 * local ms_config_v2.json, copying the bundled asset when the file is missing. It then looks the
 * company up and either configures the device at once or sends a check-in request through
 * GatekeeperSync, with authHandler as the reply target. authHandler decides success per action
 * type; for a check-in it forwards the company to configHandler with arg1 1 on both success and
 * failure. configHandler stores the company and device-lock settings in MntDatabase, applies the
 * app protection policy, notifies the user, vibrates and opens DrawerFrameActivityMain. The static
 * progressDialog is shared by onClick and both handlers, and any of them may dismiss it.
 */
package com.talsara.gatekeeper.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.control.PolicyDispatcher;

import app.device.AppLogger;

import app.device.DeviceInfo;

import app.device.FileUtils;

import app.device.GatekeeperSync;

import app.device.HttpClient;

import app.device.MntDatabase;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.constant.CompanyInfoV2;
import com.talsara.gatekeeper.mnt.MntUtil;

import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class ActivityAuthentication extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = ActivityAuthentication.class.getSimpleName();

    /**
     * Static so that a dialog shown in onClick can be dismissed by whichever handler receives the
     * result; it is shared by every instance of this activity.
     */
    public static ProgressDialog progressDialog = null;
    @SuppressLint("HandlerLeak")
    public Handler authHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                MntUtil.dismissDialog(progressDialog);
                progressDialog = null;

                int actionType = msg.what;
                int resultCode = msg.arg1;
                AppLogger.logInfo(getLogTag(), "<<<<< RECEIVE HTTP: " + HttpClient.ActionNames.getActionName(msg.what) + " / response code: " + resultCode);
                boolean success = false;

                // Check-in (2011) counts a result code of 0 as success, while every other action
                // needs HTTP 200; a check-in reply with code 200 is therefore treated as a
                // failure.
                if(2011 == actionType) {
                    if(resultCode == 0) {
                        success = true;
                    }
                } else {
                    if(HttpsURLConnection.HTTP_OK == resultCode) {
                        success = true;
                    }
                }

                if(success) {
                    // 체크인 성공
                    if(2011 == actionType) {
                        MntDatabase mntDatabase = MntDatabase.getInstance(ActivityAuthentication.this);
                        // A successful check-in drops the CheckInfo table, which is where the
                        // failure path below records failed attempts.
                        mntDatabase.removeTable("CheckInfo");

                        CompanyInfoV2 companyInfo = (CompanyInfoV2) msg.obj;

                        Message confMsg = new Message();
                        // configHandler treats only an arg1 of 1 as success.
                        confMsg.arg1 = Integer.parseInt("1");
                        confMsg.obj = companyInfo;
                        configHandler.sendMessage(confMsg);
                    } else if(2002 == actionType) {
                        AppLogger.logDebug(getLogTag(), "ms_config_v2.json download complete");

                        // fall back to the bundled asset when the local file is missing or empty
                        String certPath = FileUtils.getBasePath(ActivityAuthentication.this, "/MobileSticker/task/");
                        String targetFile = certPath + "ms_config_v2.json";
                        ArrayList<CompanyInfoV2> companyList = null;

                        if (!FileUtils.fileExists(targetFile) || FileUtils.getFileSize(targetFile) <= 0) {
                            if(FileUtils.copyAsset(ActivityAuthentication.this, "ms_config_v2.json", targetFile)) {
                                companyList = GatekeeperSync.parseCompanyList(targetFile);
                            } else {
                                // If the asset copy fails, the handler returns without touching
                                // companyInfoList, so the previously parsed list stays in place.
                                return;
                            }
                        } else {
                            companyList = GatekeeperSync.parseCompanyList(targetFile);
                        }

                        // Replaces the shared static list, which onClick also overwrites on every
                        // check-in attempt.
                        setCompanyInfoList(companyList);
                    } else if(2003 == actionType) {
                        AppLogger.logDebug(getLogTag(), HttpClient.ActionNames.getActionName(2003) + " download complete");
                    }
                } else {
                    // 체크인 실패
                    if(2011 == actionType) {
                        // Codes 11001, 11002 and 12001 all show the init-failed toast, 13001 shows
                        // the timeout toast and 13002 the invalid-code toast; any other code shows
                        // no toast, but the steps below still run.
                        if(resultCode == 11001) {
                            MntUtil.showToast(ActivityAuthentication.this, R.string.qrcode_toast_init_failed);
                        } else if(resultCode == 11002) {
                            MntUtil.showToast(ActivityAuthentication.this, R.string.qrcode_toast_init_failed);
                        } else if(resultCode == 12001) {
                            MntUtil.showToast(ActivityAuthentication.this, R.string.qrcode_toast_init_failed);
                        } else if(resultCode == 13001) {
                            MntUtil.showToast(ActivityAuthentication.this, R.string.qrcode_toast_timeout);
                        } else if(resultCode == 13002) {
                            MntUtil.showToast(ActivityAuthentication.this, R.string.qrcode_toast_invalid_companycode);
                        }

                        CompanyInfoV2 companyInfo = (CompanyInfoV2) msg.obj;

                        MntDatabase clsDb = MntDatabase.getInstance(ActivityAuthentication.this);
                        // Records the failed attempt with the company name, the action name, the
                        // current time and the "self" marker, and then continues to configuration
                        // exactly as a success does.
                        clsDb.insertCheckInfo("CheckInfo", companyInfo.getName(), HttpClient.ActionNames.getActionName(2011), MntUtil.getCurrentTime(), "self");

                        Message confMsg = new Message();
                        confMsg.arg1 = Integer.parseInt("1");
                        confMsg.obj = companyInfo;
                        configHandler.sendMessage(confMsg);
                    }
                }
            } catch(Exception e) {
                // A bad cast of obj or a null company lands here; the message is only logged, and
                // the dialog has already been dismissed at the top.
                AppLogger.logException(ActivityAuthentication.getLogTag(), e);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    public Handler configHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Needed for the path where onClick sends a message here directly without going
            // through authHandler, which would otherwise leave the dialog on screen.
            if(null != progressDialog) {
                MntUtil.dismissDialog(progressDialog);
                progressDialog = null;
            }
            // arg1 is turned into a string, so only the integer 1 matches "1".
            String checkCode = String.valueOf(msg.arg1);
            CompanyInfoV2 compInfo = (CompanyInfoV2) msg.obj;
            if ("1".equals(checkCode)) {
                // Success
                MntDatabase cls = MntDatabase.getInstance(ActivityAuthentication.this);
                cls.upsertValue("ConfigInfo", "company_info_company_code", compInfo.getName());
                cls.upsertValue("ConfigInfo", "company_info_company_name", compInfo.getCode());
                cls.upsertValue("ConfigInfo", "company_info_has_init_info", "on");

                cls.upsertValue("DeviceInfo", "company_info_agree_terms", "on");
                // Turns the device lock on and stamps the lock time in epoch milliseconds.
                cls.upsertValue("DeviceInfo", "device_lock_status", "on");
                cls.upsertValue("DeviceInfo", "device_lock_time", String.valueOf(System.currentTimeMillis()));
                cls.upsertValue("DeviceInfo", "device_model", DeviceInfo.getModel());

                PolicyDispatcher.applyAppProtectionPolicy(ActivityAuthentication.this, true);
                // Shows the company phone string when it is non-empty; otherwise shows the generic
                // lock toast.
                if (compInfo.getPhone() != null && compInfo.getPhone().length() > 0) {
                    MntUtil.showMessage(ActivityAuthentication.this, compInfo.getPhone());
                } else {
                    MntUtil.showToast(ActivityAuthentication.this, R.string.mobilesticker_visit_des_lock);
                }

                // Kept in its own try block so that a vibration failure does not stop the
                // completion steps and the navigation below.
                try {
                    Vibrator vibrationService = (Vibrator) ActivityAuthentication.this.getSystemService(Context.VIBRATOR_SERVICE);
                    // VibrationEffect exists from API 26; older devices use vibrate(long). Both
                    // paths vibrate for 1000 ms.
                    if (Build.VERSION.SDK_INT >= 26) {
                        vibrationService.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrationService.vibrate(1000);
                    }
                } catch (Exception e) {
                    AppLogger.logException(ActivityAuthentication.getLogTag(), e);
                }

                MntUtil.onCheckInDone();
                Intent intent = new Intent(ActivityAuthentication.this, DrawerFrameActivityMain.class);
                // With SINGLE_TOP and REORDER_TO_FRONT, an existing instance of the main activity
                // in the task is brought forward instead of a new one being started.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ActivityAuthentication.this.startActivity(intent);
            } else {
                MntUtil.showToast(ActivityAuthentication.this, R.string.qrcode_toast_invalid_companycode);
            }
        }
    };

    /**
     * Static and shared by every instance of this activity; onClick and setCompanyInfoList both
     * replace it.
     */
    public static ArrayList<CompanyInfoV2> companyInfoList = null;
    public Button checkInButton = null;
    public EditText companyCodeEdit = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_self_checkin);
        MntUtil.setupActivity(this);
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        AppLogger.logDebug(TAG, TAG + " destroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        AppLogger.logDebug(TAG, TAG + " pause");
        super.onPause();
    }

    @Override
    public void onResume() {
        AppLogger.logDebug(TAG, TAG + " resume");
        super.onResume();
    }

    /**
     * Looks each view up only while its field is still null, so repeated calls neither find the
     * views again nor attach a second listener; the result is true even when the lookup throws.
     */
    public boolean initViews() {
        try {
            if(companyCodeEdit == null) {
                companyCodeEdit = (EditText) findViewById(R.id.etCompanyCode);
            }

            if(checkInButton == null) {
                checkInButton = (Button) findViewById(R.id.btnCheckIn);
                checkInButton.setOnClickListener(this);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return true;
    }

    public void initData() {}

    public static ProgressDialog setProgressDialog(ProgressDialog dialog) {
        progressDialog = dialog;
        return progressDialog;
    }

    public static ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    @Override
    public void onClick(View view) {
        try {
            switch(view.getId()) {
                case R.id.btnCheckIn:
                    // An empty field (length 0) skips the lookup and shows the enrollment
                    // description toast.
                    if(null != companyCodeEdit && companyCodeEdit.length() > 0) {
                        String code = companyCodeEdit.getText().toString();
                        String certPath = FileUtils.getBasePath(ActivityAuthentication.this, "/MobileSticker/task/");
                        String targetFile = certPath + "ms_config_v2.json";

                        // Here only a missing file triggers the asset copy, unlike authHandler,
                        // which also recopies an empty file; the copy result is ignored, and a
                        // failed parse is caught by the null check below.
                        if (false == FileUtils.fileExists(targetFile)) {
                            FileUtils.copyAsset(ActivityAuthentication.this, "ms_config_v2.json", targetFile);
                        }

                        companyInfoList = GatekeeperSync.parseCompanyList(targetFile);

                        // An unparsable list is handled like an unknown code: the user sees the
                        // invalid-code toast and the input is cleared.
                        if(null == companyInfoList) {
                            MntUtil.showToast(ActivityAuthentication.this, R.string.qrcode_toast_invalid_companycode);
                            companyCodeEdit.setText("");
                            return;
                        }

                        CompanyInfoV2 companyInfo = GatekeeperSync.getCompanyInfoByCode(ActivityAuthentication.this, code);

                        if(companyInfo == null) {
                            MntUtil.showToast(ActivityAuthentication.this, R.string.qrcode_toast_invalid_companycode);
                            companyCodeEdit.setText("");
                            return;
                        } else {
                            // 체크인
                            if(null != progressDialog) {
                                MntUtil.dismissDialog(progressDialog);
                                progressDialog = null;
                            }

                            progressDialog = MntUtil.showProgressDialog(ActivityAuthentication.this, R.string.popup___please_wait);

                            String checkInUrl = companyInfo.getDeviceEnv().getCheckInUrl();

                            if(checkInUrl == null || "".equals(checkInUrl)) {
                                // CheckIn 서버가 없는 회사는 즉시 구성 완료
                                Message confMsg = new Message();
                                // Goes straight to configHandler with the success value, and
                                // configHandler then dismisses the dialog just shown.
                                confMsg.arg1 = Integer.parseInt("1");
                                confMsg.obj = companyInfo;
                                configHandler.sendMessage(confMsg);
                            } else {
                                // 체크인
                                String reqJson = GatekeeperSync.buildActionJson(ActivityAuthentication.this, companyInfo.getName(), "CheckIn", MntUtil.getCurrentTime(), "self", companyInfo.getDeviceEnv().getCheckInParam());
                                reqJson = GatekeeperSync.buildReportJson(ActivityAuthentication.this, reqJson);
                                GatekeeperSync.sendRequest(2011, companyInfo.getDeviceEnv().getCheckInUrl(), reqJson, companyInfo, authHandler);
                            }
                        }
                    } else {
                        MntUtil.showToast(ActivityAuthentication.this, R.string.enroll_authenticaation___description);
                    }
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Stores and returns the same list it is given, with a raw ArrayList type.
     */
    public static ArrayList setCompanyInfoList(ArrayList<CompanyInfoV2> dataList) {
        companyInfoList = dataList;
        return companyInfoList;
    }

    /**
     * Gives other code access to this instance's reply handler, for sending check-in or download
     * results to it.
     */
    public static Handler getAuthHandler(ActivityAuthentication activity) {
        return activity.authHandler;
    }

    public static String getLogTag() {
        return TAG;
    }
}
