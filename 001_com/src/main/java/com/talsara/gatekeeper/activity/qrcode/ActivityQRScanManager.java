/*
 * Runs a QR-code visit check-in screen: it launches the scanner and validates the scanned text. It
 * looks up the company by the scanned code and checks device compliance against that company's
 * rules. It then either posts a check-in request or goes straight to the local success step.
 * Network replies come back through httpHandler, which forwards success (and unlisted check-in
 * error codes) to companyInfoHandler. companyInfoHandler stores the settings, raises alerts, opens
 * the main drawer screen and drops this activity. Most state (dialog, TTS, saved volumes, scan
 * flag, context) is held in static fields shared by the handlers, the lifecycle callbacks and the
 * static accessors.
 */
package com.talsara.gatekeeper.activity.qrcode;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.activity.DrawerFrameActivityMain;
import com.talsara.gatekeeper.constant.CompanyInfoV2;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.config.AppConfig;
import app.control.PolicyDispatcher;

import app.device.DeviceInfo;
import app.device.FileUtils;
import app.device.GatekeeperSync;
import app.device.HttpClient;
import app.device.MntDatabase;
import app.device.NotificationHelper;
import app.device.PackageUtils;
import app.device.AppLogger;

import java.util.ArrayList;

public class ActivityQRScanManager extends AppCompatActivity
{
    public static String logTag = "ActivityQRScanManager";
    /**
     * Set to this activity in onCreate and returned by getAppContext; dialogs, toasts, the
     * ringtone and TTS in this class are built from it, so it is null until onCreate has run.
     */
    public static Context appContext;

    public static Toolbar toolbar;
    public static FragmentManager fragmentManager;
    public static FragmentTransaction fragmentTransaction;
    public static ProgressDialog progressDialog;

    /**
     * Shared by companyInfoHandler, volumeRestoreHandler and onDestroy; whoever holds it calls
     * shutdown() and sets it to null before a new instance is made.
     */
    public static TextToSpeech tts = null;
    /**
     * Captured just before the beep raises the music and ring streams, and written back by
     * volumeRestoreHandler five seconds later.
     */
    public static int savedMusicVolume = 0;
    public static int savedRingVolume = 0;

    /**
     * Set to true on an OK scan result and to false on create, cancel, destroy or an exception in
     * onActivityResult; onResume and onNewIntent relaunch the scanner only while it is false, so
     * an in-progress check-in is not interrupted by a new scan.
     */
    public static boolean  isScanning;
    /**
     * Replaced by onActivityResult after each valid scan and by httpHandler when action 2002
     * succeeds; the setter below overwrites it from outside.
     */
    public static ArrayList<CompanyInfoV2> companyInfoList;
    public static MntDatabase settingsStore;

    // 음량 설정을 완벽하게 복원하기 위한 핸들러
    // -------------------------------------------------------
    public static Handler volumeRestoreHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // message.obj must be a Context, as posted by companyInfoHandler with a 5000 ms delay.
            // The saved music and ring volumes are written back, then the TTS engine is shut down.
            // The finally block clears tts even when restoring the volume throws.
            final Context context = (Context) message.obj;

            try {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume, 0);

                if( tts != null ) {
                    // TTS 를 정지한다.
                    tts.shutdown();
                    tts = null;
                }
            } catch( Exception e ) {
                AppLogger.logException(logTag, e);
            } finally {
                tts = null;
            }
        }
    };

    // 회사 정보를 적용하고 메인 화면으로 이동하는 핸들러
    // -------------------------------------------------------
    @SuppressLint("HandlerLeak")
    public Handler companyInfoHandler = new Handler() {
        // Final step of a check-in, on both the server path (via httpHandler) and the no-server
        // path (from startCheckIn); either way any progress dialog is closed first.
        @Override
        public void handleMessage(Message message) {
            if( progressDialog != null ) {
                MntUtil.dismissProgressDialog(progressDialog);
                progressDialog = null;
            }

            // Every sender shown here sets arg1 to 1, so key becomes "1" and obj is the
            // CompanyInfoV2 that was checked in.
            String key = String.valueOf(message.arg1);
            CompanyInfoV2 companyInfo = (CompanyInfoV2) message.obj;

            // With arg1 = 1 the company is stored, the device is marked initialised, agreed and
            // locked, alerts fire and the main screen opens; any other arg1 only shows the
            // invalid-code toast and reopens the scanner.
            if( "1".equals(key) ) { //success
                settingsStore.upsertValue("ConfigInfo","company_info_company_code", companyInfo.getName());
                settingsStore.upsertValue("ConfigInfo", "company_info_company_name", companyInfo.getCode());

                settingsStore.upsertValue("ConfigInfo", "company_info_has_init_info", "on");
                settingsStore.upsertValue("DeviceInfo", "company_info_agree_terms", "on");
                settingsStore.upsertValue("DeviceInfo", "device_lock_status", "on");
                // The lock time is stored as epoch milliseconds in string form.
                settingsStore.upsertValue("DeviceInfo", "device_lock_time", String.valueOf(System.currentTimeMillis()));
                settingsStore.upsertValue("DeviceInfo", "device_model", DeviceInfo.getModel());

                // The defaults apply when no value is stored yet: icon on, vibration on, sound
                // off.
                String isSet_icon = settingsStore.queryValue("ConfigInfo", "config_alert_icon","on");
                String isSet_vibration = settingsStore.queryValue("ConfigInfo", "config_alert_vibration","on");
                String isSet_beep = settingsStore.queryValue("ConfigInfo", "config_alert_sound","off");

                // 상태바 아이콘 체크사항 구현
                // ---------------------------------
                if( "on".equals(isSet_icon) ) {
                    // The notification is posted only when the app's target SDK or the device's
                    // SDK is below 27; if both are 27 or higher, no icon is shown here.
                    if(PackageUtils.getTargetSdkVersion(ActivityQRScanManager.this, ActivityQRScanManager.this.getPackageName()) < 27 || Build.VERSION.SDK_INT < 27)
                        new NotificationHelper(ActivityQRScanManager.this, 10001, getResources().getString( AppConfig.getStoreName() ),
                                            getResources().getString(R.string.policy_noti_msg_comment),
                                            AppConfig.getSmallNotiIcon(),null,10001).start();
                }

                // 진동 체크한다면...
                // --------------------------------
                if( "on".equals(isSet_vibration) ) {
                    // This 500 ms pulse is in addition to the unconditional 1000 ms vibration
                    // further down.
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(500);
                }

                // 비프음을 설정했다면 체크
                // --------------------------------
                if( "on".equals(isSet_beep) ) {
                    // TTS 를 정지한다.
                    if( tts != null ) {
                        // Any previous engine is released before a new one is created, so two
                        // engines never hold the shared field.
                        tts.shutdown();
                        tts = null;
                    }

                    try {
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        savedMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        // Worked example: if the music stream maximum is 15, the new volume is
                        // (int)(15 * 0.6f) = 9; a ring maximum of 7 gives 4.
                        int maxMusicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                        savedRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                        int maxRingVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);

                        // 60% 수준의 음량으로 맞춘다.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) ((float) maxMusicVolume * 0.6f), 0);
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, (int) ((float) maxRingVolume * 0.6f), 0);
                    } catch( Exception e ) {
                        AppLogger.logException(logTag, e);
                    }

                    // Plays the device's default notification sound at the raised volume, right
                    // before the spoken message.
                    Uri uri = RingtoneManager.getActualDefaultRingtoneUri(getAppContext(), RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getAppContext(), uri);
                    r.play();

                    // Speech starts only inside onInit, because the engine cannot speak until
                    // initialisation completes.
                    tts = new TextToSpeech(getAppContext(), new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            try {
                                String text = getResources().getString(R.string.common_mobilesticker_tts_text_visit);
                                // Here hashCode() is the listener's own hash, so the utterance id
                                // is that number followed by the spoken text.
                                String utteranceId = hashCode() + text;

                                // The four-argument speak exists from API 21; older releases use
                                // the deprecated three-argument form.
                                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
                                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
                                else
                                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);

                            } catch( Exception e ) {
                                AppLogger.logException(logTag, e);
                            }
                        }
                    });

                    // Five seconds after the beep, volumeRestoreHandler restores the saved volumes
                    // and shuts down this TTS engine; the delay is meant to let the sound and
                    // speech play at the raised level.
                    Message msg = new Message();
                    msg.obj = ActivityQRScanManager.this;
                    volumeRestoreHandler.sendMessageDelayed(msg, 5000);
                }

                // The app-protection policy is applied before the toast and the screen switch; the
                // second argument is passed as true.
                PolicyDispatcher.applyAppProtectionPolicy(ActivityQRScanManager.getAppContext(), true);

                // The company's phone value is shown as the toast text when present; an empty or
                // null value falls back to the standard lock message.
                if( companyInfo.getPhone() != null && companyInfo.getPhone().length() > 0 )
                    MntUtil.showToastAsync(ActivityQRScanManager.getAppContext(), companyInfo.getPhone());
                else
                    MntUtil.showToastResourceOnUiThread(ActivityQRScanManager.getAppContext(), R.string.mobilesticker_visit_des_lock);

                // 동안 진동을준다.
                try {
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    // VibrationEffect exists from API 26; older devices take the deprecated
                    // millisecond overload.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                    else
                        vibrator.vibrate(1000);

                } catch( Exception e ) {
                    AppLogger.logException(logTag, e);
                }

                Intent intent = new Intent(getAppContext(), DrawerFrameActivityMain.class);
                // REORDER_TO_FRONT with SINGLE_TOP brings an existing main screen forward instead
                // of stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                // Removes this activity through MntUtil once the main screen has been started.
                MntUtil.removeActivity(ActivityQRScanManager.this);
            } else {
                MntUtil.showToastResourceOnUiThread(ActivityQRScanManager.getAppContext(), R.string.qrcode_toast_invalid);
                // A non-success message shows the invalid-QR toast and restarts scanning.
                scanAgain(ActivityQRScanManager.this);
            }
        }
    };

    // 네트웍 결과 처리 핸들러
    // ----------------------------
    @SuppressLint("HandlerLeak")
    public Handler httpHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Receives replies to GatekeeperSync.sendRequest. message.what is the action id and
            // arg1 the result code; obj, for action 2011, is the CompanyInfoV2 passed in
            // startCheckIn.
            try {
                MntUtil.dismissProgressDialog(progressDialog);
                progressDialog = null;

                int action = message.what;

                CompanyInfoV2 companyInfo = null;
                String responseCode = String.valueOf(message.arg1);
                int actionCode = message.arg1;

                AppLogger.logInfo(logTag, "<<<<< RECEIVE HTTP: " + HttpClient.ActionNames.getRequestName(message.what) + " / response code: " + responseCode);

                boolean isSuccess = false;

                // Action 2011 counts success as arg1 == 0; every other action needs 200. For
                // example, what=2011 with arg1=200 is a failure, while what=2002 with arg1=200 is
                // a success.
                if( 2011 == action ) {
                    if( 0 == actionCode )
                        isSuccess = true;
                } else {
                    if( 200 == actionCode )
                        isSuccess = true;
                }

                if( isSuccess ) {
                    if( 2011 == action ) {
                        // 사용자 초기화
                        // --------------------------------------------------------------
                        MntDatabase.getInstance(getAppContext()).clearTable("CheckInfo");

                        companyInfo = (CompanyInfoV2) message.obj;

                        Message msg = new Message();
                        // arg1 = 1 is the only value companyInfoHandler treats as success.
                        msg.arg1 = Integer.parseInt("1");
                        msg.obj = companyInfo;
                        getCompanyInfoHandler(ActivityQRScanManager.this).sendMessage(msg);
                    } else if( 2002 == action ) {
                        AppLogger.logDebug(logTag, "ms_config_v2.json download complete");

                        // 다운받은 고객사 환경파일의 경로를 구한다.
                        // ----------------------------------------------------------
                        String taskPath = FileUtils.getBasePath(getAppContext(), "/MobileSticker/task/");
                        // Same task folder and file name that onActivityResult reads, so a
                        // successful download is what the next scan parses.
                        String tempAppName = "ms_config_v2.json";
                        String appPath = taskPath + tempAppName;

                        // A missing or zero-byte download falls back to the bundled asset; the
                        // list is parsed only if that copy reports success, otherwise
                        // companyInfoList keeps its previous value.
                        if( FileUtils.fileExists(appPath) == true && FileUtils.getFileSize(appPath) > 0 ) {
                            // 고객사 환경파일로부터 회사 리스트를 파싱한다.
                            // ----------------------------------------------------------
                            companyInfoList = GatekeeperSync.parseCompanyList(appPath);
                        } else {
                            if( FileUtils.copyAsset(getAppContext(), "ms_config_v2.json", appPath) == true ) {
                                companyInfoList = GatekeeperSync.parseCompanyList(appPath);
                            }
                        }
                    } else if( 2003 == action ) {
                        // Action 2003 is only logged here; nothing else reacts to it in this
                        // handler.
                        AppLogger.logDebug(logTag, HttpClient.ActionNames.getRequestName(2003) + " download complete");
                    }
                } else {
                    if( 2011 == action ) {
                        // An unlisted code continues below: the attempt is recorded in CheckInfo
                        // and the company info flow runs as on success. 11001, 11002, 12001, 13001
                        // and 13002 instead reopen the scanner and stop.
                        if( 11001 == actionCode ) {
                            MntUtil.showToastResourceOnUiThread(getAppContext(), R.string.qrcode_toast_init_failed);
                            scanAgain(ActivityQRScanManager.this);
                            return ;
                        } else if( 11002 == actionCode ) {
                            MntUtil.showToastResourceOnUiThread(getAppContext(), R.string.qrcode_toast_init_failed);
                            scanAgain(ActivityQRScanManager.this);
                            return ;
                        } else if( 12001 == actionCode ) {
                            MntUtil.showToastResourceOnUiThread(getAppContext(), R.string.qrcode_toast_init_failed);
                            scanAgain(ActivityQRScanManager.this);
                            return ;
                        } else if( 13001 == actionCode ) {
                            MntUtil.showToastResourceOnUiThread(getAppContext(), R.string.qrcode_toast_timeout);
                            scanAgain(ActivityQRScanManager.this);
                            return ;
                        } else if( 13002 == actionCode ) {
                            MntUtil.showToastResourceOnUiThread(getAppContext(), R.string.qrcode_toast_invalid_companycode);
                            scanAgain(ActivityQRScanManager.this);
                            return ;
                        }

                        // Reached for any 2011 error code not handled above.
                        companyInfo = (CompanyInfoV2) message.obj;

                        // Records the company name, the request name for 2011, a time-zoned
                        // timestamp and "qr" as the source before continuing.
                        settingsStore.insertCheckInfo("CheckInfo", companyInfo.getName(), HttpClient.ActionNames.getRequestName(2011), MntUtil.getTimestampWithZone(), "qr");

                        Message msg = new Message();
                        msg.arg1 = Integer.parseInt("1");
                        msg.obj = companyInfo;
                        getCompanyInfoHandler(ActivityQRScanManager.this).sendMessage(msg);
                    }
                }
            } catch( Exception e ) {
                // An exception is only logged; the progress dialog may already have been dismissed
                // at the top.
                AppLogger.logException(logTag, e);
            }
        }
    };

    /**
     * Static entry point so handlers and dialog callbacks can restart scanning on a given
     * instance.
     */
    public static void scanAgain(ActivityQRScanManager activityQRScanManager) {
        activityQRScanManager.startScanner();
    }

    public static ProgressDialog getProgressDialog() {
        return ActivityQRScanManager.progressDialog;
    }

    /**
     * Like the other static setters here, it stores the value in the shared field and returns the
     * same argument.
     */
    public static ArrayList setCompanyInfoList(ArrayList list) {
        ActivityQRScanManager.companyInfoList = list;
        return list;
    }

    public static ProgressDialog setProgressDialog(ProgressDialog progressDialog) {
        ActivityQRScanManager.progressDialog = progressDialog;
        return progressDialog;
    }

    public static MntDatabase getSettingsStore() {
        return ActivityQRScanManager.settingsStore;
    }

    public static TextToSpeech getTts() {
        return ActivityQRScanManager.tts;
    }

    public static TextToSpeech setTts(TextToSpeech tts) {
        ActivityQRScanManager.tts = tts;
        return tts;
    }

    public static int getSavedMusicVolume() {
        return ActivityQRScanManager.savedMusicVolume;
    }

    public static int setSavedMusicVolume(int volume) {
        ActivityQRScanManager.savedMusicVolume = volume;
        return volume;
    }

    public static int getSavedRingVolume() {
        return ActivityQRScanManager.savedRingVolume;
    }

    public static int setSavedRingVolume(int volume) {
        ActivityQRScanManager.savedRingVolume = volume;
        return volume;
    }

    public static String getLogTag() {
        return ActivityQRScanManager.logTag;
    }

    /**
     * Returns the activity stored by onCreate; null if no instance has been created yet.
     */
    public static Context getAppContext() {
        return ActivityQRScanManager.appContext;
    }

    public static Handler getVolumeRestoreHandler() {
        return ActivityQRScanManager.volumeRestoreHandler;
    }

    /**
     * Static access to the instance handler, used so httpHandler can forward success to the same
     * activity.
     */
    public static Handler getCompanyInfoHandler( ActivityQRScanManager activityQRScanManager ) {
        return activityQRScanManager.companyInfoHandler;
    }

    /**
     * Each blocking compliance dialog's OK button, this one and the five below, closes every
     * activity registered with MntUtil.
     */
    public static void onLicenseExpiredOk( DialogInterface dialog, int which ) {
        MntUtil.finishAllActivities();
    }

    public static void onRootingDialogOk( DialogInterface dialog, int which ) {
        MntUtil.finishAllActivities();
    }

    public static void onDebugDialogOk( DialogInterface dialog, int which ) {
        MntUtil.finishAllActivities();
    }

    public static void onValidationDialogOk( DialogInterface dialog, int which ) {
        MntUtil.finishAllActivities();
    }

    public static void onNetworkDialogOk( DialogInterface dialog, int which ) {
        MntUtil.finishAllActivities();
    }

    public static void onAutoTimeDialogOk( DialogInterface dialog, int which ) {
        MntUtil.finishAllActivities();
    }

    /**
     * OK on the warnings dialog proceeds with the check-in; dialog and which are not used.
     */
    private void onOptionalWarningOk( CompanyInfoV2 companyInfo, final DialogInterface dialog, int which ) {
        startCheckIn(ActivityQRScanManager.getAppContext(), companyInfo);
    }

    /**
     * Checks license expiry, then rooting, USB debugging, policy validation, network and auto
     * time, in that order. For each rule read from companyInfo.getDeviceEnv(), "2" blocks and "1" only warns;
     * any other value skips the check. Returns 0 after the first blocking failure (later checks
     * are not run), 2 when at least one warning was collected, and 1 otherwise.
     */
    public final int checkDeviceCompliance( final CompanyInfoV2 companyInfo ) {
        // Stays 0 only on the license return; it becomes 1 before the device rules. Example: root
        // rule "1" with root files found and ADB rule "1" with ADB on yields two warnings and
        // result 2.
        int result = 0;

        AlertDialog.Builder alertBuilder;
        String policy = "";
        String warnings = "";

        try {
            // The email field holds the license limit; dashes are removed and the rest is compared
            // as a number with MntUtil.getDateStamp().
            policy = companyInfo.getEmail();

            if( policy != null && policy.length() > 0 ) {
                String licensePolicy = policy.replace("-", "");
                // A value that is not numeric after stripping dashes throws; the catch below logs
                // it and the method returns 1, so a check-in can proceed without later device
                // checks.
                if( MntUtil.getDateStamp() > Long.parseLong(licensePolicy) ) {
                    alertBuilder = new AlertDialog.Builder(ActivityQRScanManager.getAppContext(), R.style.Theme_alert);
                    alertBuilder.setMessage(R.string.error_msg_license_expired).setCancelable(false).setNegativeButton(R.string.common___ok, (dialog, which) -> {
                        onLicenseExpiredOk(dialog, which);
                    }).show();

                    return 0;
                }
            }

            // 단말의 컴플라이언스를 체크한다.
            // ------------------------------------------------
            result = 1;
            // Each DeviceEnv getter is read as a rule level ("2" block, "1" warn) and used as
            // named; this one gates the root-file check.
            if( "2".equals(companyInfo.getDeviceEnv().getDeviceId()) ) {
                boolean asError = "1".equals(DeviceInfo.checkRootFiles(ActivityQRScanManager.getAppContext()));

                if( true == asError ) {
                    alertBuilder = new AlertDialog.Builder(ActivityQRScanManager.getAppContext(), R.style.Theme_alert);
                    alertBuilder.setMessage(R.string.error_msg_madatory_rooting).setCancelable(false).setNegativeButton(R.string.common___ok, (dialog, which) -> {
                        onRootingDialogOk(dialog, which);
                    }).show();

                    return 0;
                }
            } else if( "1".equals(companyInfo.getDeviceEnv().getDeviceId()) ) {
                boolean asError = "1".equals(DeviceInfo.checkRootFiles(ActivityQRScanManager.getAppContext()));

                if( asError == true ) {
                    // Warning texts are joined with a trailing space, in check order, and shown
                    // together in one dialog at the end.
                    warnings = ActivityQRScanManager.this.getString(R.string.error_msg_rooting) + " ";
                    result = 2;
                }
            }

            // 단말디버깅 체크
            // -------------------------------------------------------
            if( "2".equals(companyInfo.getDeviceEnv().getDeviceModel()) ) {
                // ADB enabled is a blocking failure under level "2"; the dialog finishes all
                // activities.
                if( true == DeviceInfo.isAdbEnabled(ActivityQRScanManager.getAppContext()) ) {
                    alertBuilder = new AlertDialog.Builder(ActivityQRScanManager.getAppContext(), R.style.Theme_alert);
                    alertBuilder.setMessage(R.string.error_msg_madatory_debug).setCancelable(false).setPositiveButton(R.string.common___ok, (dialog, which) -> {
                        onDebugDialogOk(dialog, which);
                    }).show();

                    return 0;
                }
            } else if( "1".equals(companyInfo.getDeviceEnv().getDeviceModel()) ) {
                if( true == DeviceInfo.isAdbEnabled(ActivityQRScanManager.getAppContext()) ) {
                    warnings = warnings + ActivityQRScanManager.this.getString(R.string.error_msg_debug) + " ";
                    result = 2;
                }
            }

            // 정책확인 체크
            // -------------------------------------------------------------
            if( "2".equals(companyInfo.getDeviceEnv().getOsVersion()) ) {
                // 정책확인을 하지 않았다면...
                // ---------------------------------------
                if( DeviceInfo.isConfigMatched(ActivityQRScanManager.getAppContext()) != true ) {
                    alertBuilder = new AlertDialog.Builder(ActivityQRScanManager.getAppContext(), R.style.Theme_alert);
                    alertBuilder.setMessage(R.string.error_msg_madatory_validation).setCancelable(false).setPositiveButton(R.string.common___ok, (dialog, which) -> {
                        onValidationDialogOk(dialog, which);
                    }).show();

                    return 0;
                }
            } else if( "1".equals(companyInfo.getDeviceEnv().getOsVersion()) ) {
                // 정책확인을 하지 않았다면...
                // ---------------------------------------
                if( DeviceInfo.isConfigMatched(ActivityQRScanManager.getAppContext()) != true ) {
                    warnings = warnings + ActivityQRScanManager.this.getString(R.string.error_msg_validation) + " ";
                    result = 2;
                }
            }

            // 네트워크 인증을 체크한다.
            // ----------------------------------------------------------
            if( "2".equals(companyInfo.getDeviceEnv().getMacAddress()) ) {
                // 네트웍에 인증못한다면...
                // ------------------------------------------
                if( DeviceInfo.getNetworkType(ActivityQRScanManager.getAppContext()) == 0 ) {
                    alertBuilder = new AlertDialog.Builder(ActivityQRScanManager.getAppContext(), R.style.Theme_alert);
                    alertBuilder.setMessage(R.string.error_msg_madatory_network).setCancelable(false).setPositiveButton(R.string.common___ok, (dialog, which) -> {
                        onNetworkDialogOk(dialog, which);
                    }).show();

                    return 0;
                }
            } else if( "1".equals(companyInfo.getDeviceEnv().getMacAddress()) ) {
                // 네트워크 착신이 안된다면...
                // -----------------------------------------------
                if( DeviceInfo.getNetworkType(ActivityQRScanManager.getAppContext()) == 0 ) {
                    warnings = warnings + ActivityQRScanManager.this.getString(R.string.error_msg_network) + " ";
                    result = 2;
                }
            }

            // 자동 시간설정을 체크한다.
            // -----------------------------------------------------------
            if( "2".equals(companyInfo.getDeviceEnv().getIpAddress()) ) {
                // 자동시간 설정되지 않았다면...
                // ------------------------------------------
                if( DeviceInfo.isAutoTimeEnabled(ActivityQRScanManager.getAppContext()) != true ) {
                    alertBuilder = new AlertDialog.Builder(ActivityQRScanManager.getAppContext(), R.style.Theme_alert);
                    alertBuilder.setMessage(R.string.error_msg_madatory_autotime).setCancelable(false).setNegativeButton(R.string.common___ok, (dialog, which) -> {
                        onAutoTimeDialogOk(dialog, which);
                    }).show();

                    return 0;
                }
            } else if( "1".equals(companyInfo.getDeviceEnv().getIpAddress()) ) {
                // 시간설정이 안되어 있따면...
                // ---------------------------------------
                if( DeviceInfo.isAutoTimeEnabled(ActivityQRScanManager.getAppContext()) != true ) {
                    warnings = warnings + ActivityQRScanManager.this.getString(R.string.error_msg_autotime) + " ";

                    result = 2;
                }
            }

            // warnings is never null at this point, so the dialog depends on result being 2 alone.
            if( true == (null != warnings && 2 == result) ) {
                alertBuilder = new AlertDialog.Builder(ActivityQRScanManager.getAppContext(), R.style.Theme_alert);
                alertBuilder.setMessage(warnings + ActivityQRScanManager.this.getString(R.string.error_msg_optional))
                            .setCancelable(false)
                            .setNegativeButton(R.string.common___ok, (dialog, which) -> {

                                onOptionalWarningOk(companyInfo, dialog, which);
                            }).show();

                // The caller stops on 2; the check-in continues only when the user presses OK.
                return 2;
            }
        } catch( Exception e ) {
            AppLogger.logException(logTag, e);
        }

        // Reached when nothing blocked or warned, or after an exception in the checks.
        return 1;
    }

    // 방문 체크인 요청을 수행한다.
    // ===============================================
    public final void startCheckIn(Context context, CompanyInfoV2 obj) {
        // Called directly after a clean compliance result, or from the warnings dialog's OK. The
        // outcome arrives asynchronously in httpHandler or companyInfoHandler, not through a
        // return value.
        try {
            // 지원하지 않는 단말이면 안내 후 다시 스캔한다.
            // ---------------------------------------
            if( AppConfig.getManufacturerLimit(this) == AppConfig.zeroValue ) {
                // The compatibility check runs only when the manufacturer limit equals
                // AppConfig.zeroValue and the OS is API 30 or newer.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {
                    if( true != MntUtil.isCompatibleDevice(this) ) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        builder.setCancelable(false);
                        // The title depends on whether the manufacturer matches the configured
                        // Samsung string; only the message text differs between the two cases.
                        builder.setTitle(
                                DeviceInfo.getManufacturer().equalsIgnoreCase(context.getString(AppConfig.samsungManufacturerCode)) ?
                                        context.getResources().getString(R.string.common__not_support_knox_message) :
                                        context.getResources().getString(R.string.common__not_allow_standard_over_ten_message)
                        );

                        builder.setPositiveButton(getResources().getString(R.string.common___ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // After dismissal the scanner reopens, so an unsupported device
                                // loops back to scanning instead of checking in.
                                scanAgain(ActivityQRScanManager.this);
                            }
                        });

                        builder.show();
                        return;

                    }
                }
            }

            // Any leftover dialog is dismissed before a new one is shown, so only one progress
            // dialog is tracked in the shared field.
            if( progressDialog != null ) {
                MntUtil.dismissProgressDialog(progressDialog);
                progressDialog = null;
            }

            // This dialog is closed later by httpHandler or companyInfoHandler, or by the
            // exception path in onActivityResult.
            progressDialog = MntUtil.showProgressDialogResource(context, R.string.popup___please_wait);

            // The server address comes from getNetworkType of the company's DeviceEnv; null or
            // empty skips the network entirely.
            String serverURL = obj.getDeviceEnv().getNetworkType();
            if( serverURL != null && !"".equals(serverURL) ) {
                // The payload carries the company name, the "CheckIn" action, a time-zoned
                // timestamp, "qr" as the source and the DeviceEnv phone value, then is wrapped by
                // buildReportJson.
                String data = GatekeeperSync.buildActionJson(context, obj.getName(), "CheckIn", MntUtil.getTimestampWithZone(), "qr", obj.getDeviceEnv().getPhoneNumber());
                data = GatekeeperSync.buildReportJson(context, data);

                // Action id 2011 is what httpHandler uses to recognise this reply.
                GatekeeperSync.sendRequest(2011, obj.getDeviceEnv().getNetworkType(), data, obj, this.httpHandler);
            } else {
                // With no server configured, the local success path runs at once with arg1 = 1.
                Message msg = new Message();
                msg.arg1 = Integer.parseInt("1");
                msg.obj = obj;
                companyInfoHandler.sendMessage(msg);
            }
        } catch( Exception e ) {
            AppLogger.logException(logTag, e);
        }
    }

    // Start Scanner
    // ================================================
    public final void startScanner()
    {
        // Opens ActivityQRScanner through the ZXing integrator; the scan text comes back in
        // onActivityResult.
        IntentIntegrator scanIntegrator = new IntentIntegrator(this);

        scanIntegrator.setCaptureActivity(ActivityQRScanner.class);

        // The scanner's own beep is off; sounds are handled by companyInfoHandler according to the
        // stored setting.
        scanIntegrator.setBeepEnabled(false);
        scanIntegrator.initiateScan();
    }

    /**
     * Validates the scan step by step; every rejection shows a toast and reopens the scanner, and
     * a valid company continues to checkDeviceCompliance.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent intent )
    {
        AppLogger.logDebug(logTag, "onActivityResult: .");

        try {
            if( resultCode == RESULT_OK )
            {
                // Marks a scan in progress so onResume does not launch the scanner again while
                // this result is handled.
                isScanning = true;

                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                String secretKey = result.getContents();

                boolean asError = false;

                // The raw QR text is decrypted first; null or "-1" from the decryptor is treated
                // as an unreadable code.
                secretKey = MntUtil.decryptStoredKey(getApplicationContext(), secretKey);
                if( secretKey == null || secretKey.equals("-1") )
                    asError = true;

                if( asError ) {
                    MntUtil.showToastResourceOnUiThread(this, R.string.qrcode_toast_invalid);

                    startScanner();

                    return ;
                }

                // The decrypted text is expected as four "/"-separated fields. String.split drops
                // trailing empty fields, so "x/0/C1/" gives length 3 and is rejected here, while
                // "x/0/C1/y" passes with reset mode "0" and company code "C1".
                String [] splitRets = secretKey.split("/");

                if( splitRets.length < 4 ) {
                    MntUtil.showToastResourceOnUiThread(this, R.string.qrcode_toast_invalid);

                    startScanner();

                    return;
                }

                // QR 코드 내용을 항목별로 분리한다.
                // -------------------------------------------------------------------
                String serverTimestamp = splitRets[0];
                String resetMode = splitRets[1];
                String companyCode = splitRets[2];
                String secretKeyHash = splitRets[3];

                // Catches empty middle fields such as "x//C1/y", which split keeps as an empty
                // string.
                if( serverTimestamp == null || serverTimestamp.length() <= 0 ||
                    resetMode == null || resetMode.length() <= 0 ||
                    companyCode == null || companyCode.length() <= 0 ||
                    secretKeyHash == null || secretKeyHash.length() <= 0 ) {
                    // QR 코드 내 정보가 잘못된 경우다.
                    // --------------------------------------------------------------
                    MntUtil.showToastResourceOnUiThread(this, R.string.qrcode_toast_invalid);

                    startScanner();

                    return;
                }


                // 고객사 환경설정이 존재하는지 판변한다.
                // ---------------------------------------------------
                String taskPath = FileUtils.getBasePath( this, "/MobileSticker/task/");
                // Same path that httpHandler refreshes for action 2002; the bundled asset is
                // copied in only when no file exists yet.
                String tempAppName = "ms_config_v2.json";
                String appPath = taskPath + tempAppName;

                if( FileUtils.fileExists(appPath) == false ) {
                    FileUtils.copyAsset(this, "ms_config_v2.json", appPath);
                }

                // Returns null when no company list can be read, which stops the scan below.
                companyInfoList = GatekeeperSync.parseCompanyList(appPath);

                if( companyInfoList == null ) {
                    // 환경설정 파일에서 회사 리스트를 얻지 못한 경우다.
                    // --------------------------------------------------------
                    MntUtil.showToastResourceOnUiThread(this, R.string.qrcode_toast_invalid_c_info);

                    startScanner();

                    return;
                }

                // Only reset mode "0" is accepted; any other value is rejected with the
                // company-info toast.
                if( "0".equals(resetMode) == false ) {
                    // 리셋 모드가 0 이 아닌 경우다.
                    // ---------------------------------------------
                    MntUtil.showToastResourceOnUiThread(this, R.string.qrcode_toast_invalid_c_info);

                    startScanner();

                    return;
                }

                // 스캔한 회사코드가 현재 저장된 기업정보에 있는지 검사한다.
                // --------------------------------------------------------------------------------
                CompanyInfoV2 obj = GatekeeperSync.getCompanyInfoByCode(this, companyCode);
                // The company is looked up by its scanned code; an unknown code is rejected.
                if( obj == null ) {
                    // 알 수 없는 회사인 경우다.
                    // -----------------------------------------------
                    MntUtil.showToastResourceOnUiThread(this, R.string.qrcode_toast_invalid_c_info);

                    startScanner();

                    return;
                }

                // 0 means a blocking dialog is up, 2 means a warnings dialog whose OK starts the
                // check-in, and 1 lets the check-in start here.
                int ret = this.checkDeviceCompliance(obj);

                if( 0 == ret )
                    return;

                // Nothing more happens here on 2; onOptionalWarningOk calls startCheckIn when the
                // user confirms.
                if( 2 == ret )
                    return;

                // 체크인을 수행한다.
                // ---------------------------------------------------------------------
                startCheckIn(this, obj);
            }
            else if( resultCode == RESULT_CANCELED )
            {
                // With the flag cleared, the next onResume reopens the scanner.
                isScanning = false;
            }
            else if( resultCode == 240001 )
            {
                // Result code 240001 closes this activity without handling a scan.
                this.finish();
            }

        } catch( Exception e ) {
            // Any exception in the scan flow resets the flag, reopens the scanner and clears the
            // shared progress dialog.
            AppLogger.logException(logTag, e);

            isScanning = false;
            startScanner();

            if( ActivityQRScanManager.progressDialog != null ) {
                MntUtil.dismissProgressDialog(ActivityQRScanManager.progressDialog);
                ActivityQRScanManager.progressDialog = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try {
            AppLogger.logDebug(logTag, logTag + " onCreate");

            // The activity is registered with MntUtil; companyInfoHandler removes it again and the
            // dialog callbacks finish all registered activities through the same utility.
            MntUtil.registerActivity(this);

            setContentView(R.layout.drawer_background);

            // The static context and settings store must be set here before any handler runs, as
            // both are used through the static accessors.
            appContext = this;
            settingsStore = MntDatabase.getInstance(this);


            Toolbar tb = (Toolbar)findViewById(R.id.toolbar);
            toolbar = tb;

            tb.setTitle(R.string.common___check_in);
            isScanning = false;

            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();

            setSupportActionBar( tb );

            // Shows the toolbar's up arrow; no handler for it appears here.
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        } catch( Exception e ) {
            AppLogger.logException(logTag, e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Clears the scan flag and releases any TTS engine so it does not outlive the
            // activity.
            super.onDestroy();

            AppLogger.logDebug(logTag, logTag +  " onDestroy");

            isScanning = false;

            // TTS 를 정지한다.
            if( tts != null ) {
                tts.shutdown();
                tts = null;
            }
        } catch( Exception e ) {
            AppLogger.logException(logTag, e);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);

            AppLogger.logDebug(logTag, logTag + " onNewIntent");

            // A new intent relaunches the scanner only when no scan is in progress.
            if( isScanning != true )
                startScanner();
        } catch( Exception e ) {
            AppLogger.logException(logTag, e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        AppLogger.logDebug(logTag, logTag + " onPause");
    }

    @Override
    public void onResume()
    {
        try {
            super.onResume();

            AppLogger.logDebug(logTag, logTag + " onResume");

            // Every return to the foreground reopens the scanner unless an OK result is being
            // processed, so cancelling the scanner leads back to it on the next resume.
            if( isScanning != true )
                startScanner();
        } catch( Exception e ) {
            AppLogger.logException(logTag, e);
        }
    }
}
