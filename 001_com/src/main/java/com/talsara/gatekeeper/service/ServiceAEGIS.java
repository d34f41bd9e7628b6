package com.talsara.gatekeeper.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.constant.CompanyInfoV2;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.config.AppConfig;
import app.control.DeviceAdminHelper;
import app.control.PolicyDispatcher;
import app.control.SoundQRScanner;
import app.device.AppLogger;
import app.device.DeviceInfo;
import app.device.FileUtils;
import app.device.GatekeeperSync;
import app.device.HttpClient;
import app.device.MntDatabase;
import app.device.NotificationHelper;
import app.device.PackageUtils;
import app.device.PermissionUtil;
import app.device.MountXmlParser;

import java.io.File;

/**
 * IntentService that handles one gate action at a time on its worker thread. When both the target
 * SDK and the runtime are O or later, it runs in the foreground from onCreate.
 */
public class ServiceAEGIS extends IntentService
{
    public static final String TAG = ServiceAEGIS.class.getSimpleName();
    /**
     * Runs while the service object is constructed, before onCreate.
     */
    public MntDatabase configStore = MntDatabase.getInstance(this);
    /**
     * Posts to the main looper, so the uninstall request runs on the UI thread whichever thread
     * queues it. Message content is ignored.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            PackageUtils.requestUninstall(ServiceAEGIS.this, getPackageName());
        }
    };
    /**
     * Static, so the values are shared across instances. triggerAlerts writes them and
     * volumeRestoreHandler reads them 5 s later.
     */
    public static int savedMusicVolume = 0;
    public static int savedRingVolume = 0;
    public TextToSpeech tts = null;
    @SuppressLint("HandlerLeak")
    public Handler volumeRestoreHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            try {
                Context context = (Context) message.obj;
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ServiceAEGIS.getSavedMusicVolume(), 0);
                audioManager.setStreamVolume(AudioManager.STREAM_RING, ServiceAEGIS.getSavedRingVolume(), 0);

                try {
                    if (ServiceAEGIS.getTts(ServiceAEGIS.this) != null) {
                        ServiceAEGIS.getTts(ServiceAEGIS.this).shutdown();
                        ServiceAEGIS.setTts(ServiceAEGIS.this, null);
                    }
                }
                catch (Exception e) {
                    AppLogger.logException(ServiceAEGIS.getTag(), e);
                }
            }
            catch (Exception e) {
                AppLogger.logException(ServiceAEGIS.getTag(), e);
            }
        }
    };
    @SuppressLint("HandlerLeak")
	public Handler httpHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int messageType = message.what;
            int statusCode = message.arg1;

            if (1026 == messageType) {
                HttpClient.HttpResponse httpResponse = (HttpClient.HttpResponse)message.obj;
                String responseBody = httpResponse.content;
                String responseHeader = httpResponse.fileName;

                String actionName = HttpClient.ActionNames.getRequestName(messageType);
                AppLogger.logInfo(ServiceAEGIS.getTag(), "<<<<< RECEIVE HTTP: " + actionName + " / response code: " + statusCode);
                // The body is logged for every action name except the one mapped to 1024.
                if (!(HttpClient.ActionNames.getRequestName(1024)).equals(actionName)) {
                    AppLogger.logInfo(ServiceAEGIS.getTag(), responseBody);
                }
                ServiceAEGIS.dispatchHttpResponse(ServiceAEGIS.this, statusCode, responseBody, responseHeader);
            }
            else {
                if (2012 == messageType) {
                    CompanyInfoV2 companyInfo = (CompanyInfoV2)message.obj;
                    ServiceAEGIS.dispatchCheckResponse(ServiceAEGIS.this, statusCode, companyInfo);
                }
            }
        }
    };
	
    public ServiceAEGIS() {
        super(ServiceAEGIS.class.getName());
        AppLogger.logDebug(TAG, TAG + " create");
    }

    /**
     * Static accessors let the anonymous handlers and the TTS listener reach instance state
     * through an explicit service reference.
     */
    public static TextToSpeech getTts(ServiceAEGIS service) {
        return service.tts;
    }

    public static TextToSpeech setTts(ServiceAEGIS service, TextToSpeech textToSpeech) {
        service.tts = textToSpeech;
        return textToSpeech;
    }

    public static String getTag() {
        return TAG;
    }

    public static int getSavedMusicVolume() {
        return savedMusicVolume;
    }

    public static int getSavedRingVolume() {
        return savedRingVolume;
    }

    /**
     * The parameter shadows the class name, so this call goes to the passed instance's method.
     */
    public static void dispatchHttpResponse(ServiceAEGIS ServiceAEGIS, int statusCode, String responseBody, String responseHeader) {
        ServiceAEGIS.handleTaskResponse(statusCode, responseBody, responseHeader);
    }
       
    public static void dispatchCheckResponse(ServiceAEGIS ServiceAEGIS, int statusCode, CompanyInfoV2 companyInfo) {
        ServiceAEGIS.handleCheckResponse(statusCode, companyInfo);
    }

    /**
     * Redirects any intent to this service. The foreground start is used only when both the target
     * SDK and the runtime are O or later. A refused start is only logged.
     */
    public static synchronized void startAegisService(Context context, Intent serviceIntent) {
        
    	try {
            serviceIntent.setClassName(context, ServiceAEGIS.class.getName());
            if (PackageUtils.getTargetSdkVersion(context, context.getPackageName()) >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            }
            else {
                context.startService(serviceIntent);
            }
        }
        catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Defaults when a setting is absent: icon on, vibration on, sound off. An "on" icon setting
     * cancels all notifications.
     */
    public final void triggerAlerts(Context context) {
        
    	MntDatabase configStore = MntDatabase.getInstance(context);
        String iconAlertOn = configStore.queryValue("ConfigInfo", "config_alert_icon", "on");
        String vibrationAlertOn = configStore.queryValue("ConfigInfo", "config_alert_vibration", "on");
        String soundAlertOn = configStore.queryValue("ConfigInfo", "config_alert_sound", "off");
        if ("on".equals(iconAlertOn)) {
            NotificationHelper.cancelAllNotifications(context);
        }
        
        if ("on".equals(vibrationAlertOn)) {
            try {
                Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(500L, VibrationEffect.DEFAULT_AMPLITUDE));
                }
                else {
                    vibrator.vibrate(500L);
                }
            }
            catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
        
        if ("on".equals(soundAlertOn)) {
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // The current levels are captured before raising them, so the delayed handler can put
            // them back.
            savedMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxMusicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            savedRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            int maxRingVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            // 60% of the maximum, truncated. For example, a maximum of 15 gives 9, and a maximum
            // of 7 gives 4.
            int newMusicVolume = (int)(maxMusicVolume * 0.6f);
            int newRingVolume = (int)(maxRingVolume * 0.6f);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newMusicVolume, 0);
            audioManager.setStreamVolume(AudioManager.STREAM_RING, newRingVolume, 0);
            Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION));
            ringtone.play();
            // TTS initialization is asynchronous, so speaking happens in onInit. It reads the
            // engine back through the field assigned here. The init status is not checked.
            this.tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    try {
                        String speechText = context.getString(R.string.common_mobilesticker_tts_text_exit);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Inside the listener, this is the OnInitListener, so the utterance id
                            // is its hash code followed by the text.
                            final String utteranceId = this.hashCode() + speechText;
                            ServiceAEGIS.getTts(ServiceAEGIS.this).speak(speechText, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
                        }
                        else {
                            ServiceAEGIS.getTts(ServiceAEGIS.this).speak(speechText, TextToSpeech.QUEUE_FLUSH, null);
                        }
                    }
                    catch (Exception e) {
                        AppLogger.logException(ServiceAEGIS.getTag(), e);
                    }
                }
            });
            // restore the volumes and release the speech engine after 5 seconds
            Message volumeMessage = new Message();
            volumeMessage.obj = context;
            // Restore and shutdown happen 5 s after this call whether or not speaking has
            // finished.
            this.volumeRestoreHandler.sendMessageDelayed(volumeMessage, 5000L);
        }
    }

    /**
     * The reply broadcast carries extra_result "1" for a release or a log export and "0" for an
     * unknown action.
     */
    public final void handleAdminRequest(Intent intent) {
        String action = intent.getStringExtra("action_admin");
        Intent responseIntent = new Intent();
        responseIntent.setAction("com.talsara.aegis.AEGIS_ACTION_ADMIN_RESPONSE");
        responseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        responseIntent.putExtra("extra_result", "1");

        if ("action_admin_release".equals(action)) {
            this.handleRelease("self");
        }
        else if ("action_admin_exportLog".equals(action)) {
            String exportPath = FileUtils.getExternalPath(this, "");
            // Without an external path, the method returns before broadcasting, so the requester
            // gets no reply.
            if (exportPath == null) {
                return;
            }
            String aegisDir = exportPath + "/Aegis";
            if (!FileUtils.fileExists(aegisDir)) {
                FileUtils.createDirectory(aegisDir);
            }
            String logDir = FileUtils.getBasePath(this, "/MobileSticker/log/");
            File[] logFiles = FileUtils.listFiles(logDir);
            if (logFiles != null) {
                // The toast appears whenever the listing is non-null, even when it is empty.
                for (File logFile : logFiles) {
                    FileUtils.copyFile(logFile.getPath(), exportPath + "/Aegis/exportLog_" + logFile.getName());
                }
                MntUtil.showToastOnUiThread(this, "로그파일을 추출했습니다.\n경로-" + exportPath);
            }
        }
        else {
            responseIntent.putExtra("extra_result", "0");
        }
        // Limits delivery to receivers in this package.
        responseIntent.setPackage(getPackageName());
        sendBroadcast(responseIntent);
    }

    /**
     * Acts only while the device is locked. ServicePolicy is flagged "on" and started unless the
     * manufacturer limit equals oneValue. Notification 10001 is shown only when the target SDK or
     * the runtime is below O_MR1.
     */
    public final void handleBootCompleted(Intent intent) {
        if (MntUtil.isDeviceLocked(this)) {
            if (AppConfig.getManufacturerLimit(this) != AppConfig.oneValue) {
                this.configStore.upsertValue("ConfigInfo", ServicePolicy.class.getName(), "on");
                Intent serviceIntent = new Intent(this, ServicePolicy.class);
                if (PackageUtils.getTargetSdkVersion(this, this.getPackageName()) >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this.startForegroundService(serviceIntent);
                }
                else {
                    this.startService(serviceIntent);
                }
            }
            if (PackageUtils.getTargetSdkVersion(this, this.getPackageName()) < Build.VERSION_CODES.O_MR1 || Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                new NotificationHelper(this, 10001, this.getResources().getString(AppConfig.getStoreName()), this.getResources().getString(R.string.policy_camera_deny_noti_comment), AppConfig.getSmallNotiIcon(), null, 10001).start();
            }
        }
    }

    /**
     * Order matters. Files are deleted and policies turned off first. The checkout report is sent,
     * then the admin is removed and the UI is cleaned up. The uninstall request is queued last,
     * and both tables are cleared right after queueing it. Any exception skips every remaining
     * step and is only logged.
     */
    public void handleRelease(String senderId) {
        try {
            String exportLogPath = FileUtils.getBasePath(this, "/MobileSticker/task/");
            String iconLogoFile = exportLogPath + "company_icon.png";
            FileUtils.deleteFile(iconLogoFile);

            String basePath = FileUtils.getBasePath(this, "/MobileSticker");
            // Deleting everything under the base path also removes ms_config_v2.json. It is copied
            // back from assets further down, before the company lookup.
            FileUtils.deleteAllFiles(basePath);
            PolicyDispatcher.applyAppProtectionPolicy(this, false);
            Intent serviceIntent;
            // On the manufacturer-limited path, each policy service is first flagged "off" in
            // ConfigInfo. It is then started with extra_destroy "yes" rather than stopped. The
            // generic ServicePolicy is stopped directly.
            if (AppConfig.getManufacturerLimit(this) == AppConfig.oneValue) {
                if (DeviceInfo.getManufacturer().equals(this.getResources().getString(AppConfig.samsungManufacturerCode))) {
                    this.configStore.upsertValue("ConfigInfo", ServicePolicyMFSS.class.getName(), "off");
                    
                    serviceIntent = new Intent(this, ServicePolicyMFSS.class);
                    serviceIntent.putExtra("extra_destroy", "yes");
                    if (PackageUtils.getTargetSdkVersion(this, this.getPackageName()) >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        this.startForegroundService(serviceIntent);
                    }
                    else {
                        this.startService(serviceIntent);
                    }
                    
                    // ServiceMonitoringApp is signalled only if it is already running, so the
                    // destroy request never starts a fresh instance.
                    if (AppConfig.featureEnabled && MntUtil.isServiceRunning(this, ServiceMonitoringApp.class.getName())) {
                        serviceIntent = new Intent(this, ServiceMonitoringApp.class);
                        serviceIntent.putExtra("extra_destroy", "yes");
                        if (PackageUtils.getTargetSdkVersion(this, this.getPackageName()) >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            this.startForegroundService(serviceIntent);
                        }
                        else {
                            this.startService(serviceIntent);
                        }
                    }
                    
                } else if (DeviceInfo.getManufacturer().equals(this.getResources().getString(AppConfig.lgManufacturerCode))) {
                    this.configStore.upsertValue("ConfigInfo", ServicePolicyMFLG.class.getName(), "off");
                    serviceIntent = new Intent(this, ServicePolicyMFLG.class);
                    serviceIntent.putExtra("extra_destroy", "yes");
                    if (PackageUtils.getTargetSdkVersion(this, this.getPackageName()) >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        this.startForegroundService(serviceIntent);
                    }
                    else {
                        this.startService(serviceIntent);
                    }
                }
            }
            else {
                this.configStore.upsertValue("ConfigInfo", ServicePolicy.class.getName(), "off");
                this.stopService(new Intent(this, ServicePolicy.class));
            }
            String configFile = FileUtils.getBasePath(this, "/MobileSticker/task/") + "ms_config_v2.json";
            if (!FileUtils.fileExists(configFile)) {
                FileUtils.copyAsset(this, "ms_config_v2.json", configFile);
            }
            // The company code must be read here, before ConfigInfo is cleared at the end of this
            // method.
            String companyCode = MntDatabase.readCompanyCode(this.configStore);
            CompanyInfoV2 companyInfo = GatekeeperSync.getCompanyInfoByCode(this, companyCode);
            if (companyInfo == null) {
                MntUtil.showToastResourceOnUiThread(this, R.string.qrcode_toast_invalid_c_info);
            }
            else {
                String accessToken = companyInfo.getDeviceEnv().getNetworkType();
                // The checkout report is sent only when the company has a server URL. Its reply
                // arrives on httpHandler as what 2012 and goes to handleCheckResponse.
                if (accessToken != null && !"".equals(accessToken)) {
                    String cCompanyName = companyInfo.getName();
                    String cActionMoudle = "CheckOut";
                    String cActionDate = MntUtil.getTimestampWithZone();
                    // senderId is "self" when release comes from handleAdminRequest. From an
                    // intent it is extra_sender_id, which may be null.
                    String cUserId = senderId;
                    String body = GatekeeperSync.buildReportJson(this, GatekeeperSync.buildActionJson(this, cCompanyName, cActionMoudle, cActionDate, cUserId, companyInfo.getDeviceEnv().getPhoneNumber()));
                    String cEnterUseURL = AppConfig.getUploadUrl();
                    GatekeeperSync.sendRequest(2012, cEnterUseURL, body, companyInfo, this.httpHandler);
                }
            }
            NotificationHelper.cancelNotification(this, 10001);
            DeviceAdminHelper.removeDeviceAdmin(this);
            MntUtil.goToHome(this);
            MntUtil.finishAllActivities();
            SoundQRScanner.stopScanning(this);
            
            this.triggerAlerts(this);
            MntUtil.showToastResourceOnUiThread(this, R.string.common_mobilesticker_remove_dsc);
            
            // The uninstall request runs on the main thread 2 s from now. ConfigInfo and
            // DeviceInfo are already empty by then.
            this.mainHandler.sendEmptyMessageDelayed(0, 2000L);
            this.configStore.clearTable("ConfigInfo");
            this.configStore.clearTable("DeviceInfo");
        }
        catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * While locked, notification 7009 stays posted as long as any permission is missing and is
     * cancelled once none are.
     */
    public final void handleViolation(Intent intent) {
        if (MntUtil.isDeviceLocked(this.configStore)) {
            String[] missingPermissions = PermissionUtil.getMissingPermissions(this);
            int missingCount = missingPermissions.length;
            if (missingCount > 0) {
                String title = this.getResources().getString(AppConfig.getStoreName());
                String msgLong = this.getResources().getString(R.string.popup_violation_permission);
                String msgShort = this.getResources().getString(R.string.popup_violation_permission);
                new NotificationHelper(this, 7009, title, msgLong, msgShort, R.drawable.ase_img_noti___violation, null, 7009).start();
            }
            else {
                NotificationHelper.cancelNotification(this, 7009);
            }
        }
    }
	
    /**
     * Status 0 counts as success and resets CheckInfo. Any other status records a failed attempt
     * in CheckInfo using companyInfo.getName(), so companyInfo must be non-null on that path.
     */
    public final void handleCheckResponse(int statusCode, CompanyInfoV2 companyInfo) {
        AppLogger.logInfo(TAG, "<<<<< RECEIVE HTTP: response code: " + statusCode);
        boolean success = true;
        if (0 != statusCode) {
            success = false;
            String.valueOf(statusCode);
        }

        int resultCode = 0;
        if (success) {
            try {
                MntDatabase.getInstance(this).clearTable("CheckInfo");
            }
            catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
        else {
            // Only these codes show a toast. Every other non-zero code is still recorded below.
            if ((statusCode == 11001) || (statusCode == 11002) || (statusCode == 12001)) {
                resultCode = R.string.qrcode_toast_init_failed;
                MntUtil.showToastResourceOnUiThread(this, resultCode);
            }
            else if (statusCode == 13001) {
                resultCode = R.string.qrcode_toast_timeout;
                MntUtil.showToastResourceOnUiThread(this, resultCode);
            }
            else if (statusCode == 13002) {
                resultCode = R.string.qrcode_toast_invalid_companycode;
                MntUtil.showToastResourceOnUiThread(this, resultCode);
            }
            MntDatabase checkStore = MntDatabase.getInstance(this);
            String actionTime = MntUtil.getTimestampWithZone();
            checkStore.insertCheckInfo("CheckInfo", companyInfo.getName(), HttpClient.ActionNames.getRequestName(2011), actionTime, "self");
        }
    }
	
    /**
     * The third argument is the response header passed on by httpHandler, and only its values "on"
     * and "off" change behavior. Status rewrites: HTTP 200 with a null body becomes 220999, a body
     * without returnCode becomes 220106, and a returnCode other than 1 becomes returnCode + 100000
     * (for example, 5 gives 100005).
     */
    public final void handleTaskResponse(int statusCode, String body, String serviceName) {
        int errorCode = 0;
        boolean success = true;
        if (200 == statusCode) {
            if (body == null) {
                statusCode = 220999;
                String.valueOf(statusCode);
                success = false;
            }
            else {
                String returnCode = MountXmlParser.getXmlElementValue(body, "returnCode");
                if (returnCode == null) {
                    statusCode = 220106;
                    String.valueOf(statusCode);
                    success = false;
                }
                else {
                    // returnCode must parse as an integer. Any other text throws
                    // NumberFormatException from Integer.valueOf.
                    if (1 == Integer.valueOf(returnCode).intValue()) {
                        errorCode = 0;
                    }
                    else {
                        errorCode = Integer.valueOf(returnCode).intValue();
                        success = false;
                        statusCode = errorCode + 100000;
                        String.valueOf(statusCode);
                    }
                }
            }
        }
        else {
            String.valueOf(statusCode);
            success = false;
        }

        // On success, "off" stops ServiceTaskMnt only if enabling the camera policy succeeded, and
        // "on" starts ServiceTaskMnt. On failure, only "on" acts: it enables the camera policy and
        // rewrites the status to 222102 if that fails.
        boolean isServiceOff = "off".equals(serviceName);
        if (success) {
            if (isServiceOff) {
				boolean result = DeviceAdminHelper.setCameraPolicy(this, true);
                if (!result) {
                    return;
                }
                try {
                    Intent stopTaskIntent = new Intent(this, ServiceTaskMnt.class);
                    this.stopService(stopTaskIntent);
                }
                catch (Exception e) {
                    AppLogger.logError(TAG, e.getMessage());
                }
            }
            else if ("on".equals(serviceName)) {
                try {
                    Intent startTaskIntent = new Intent(this, ServiceTaskMnt.class);
                    if (PackageUtils.getTargetSdkVersion(this, this.getPackageName()) >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        this.startForegroundService(startTaskIntent);
                    }
                    else {
                        this.startService(startTaskIntent);
                    }
                }
                catch (Exception e) {
                    AppLogger.logError(TAG, e.getMessage());
                }
            }
        }
        else if (!isServiceOff && "on".equals(serviceName)) {
            boolean success2 = DeviceAdminHelper.setCameraPolicy(this, true);
            if (!success2) {
                statusCode = 222102;
                String.valueOf(statusCode);
            }
        }
    }

    /**
     * A service started with startForegroundService must call startForeground promptly, so it is
     * done here with id 1.
     */
    @Override
    public void onCreate() {
        AppLogger.logDebug(TAG, TAG + " create");
        super.onCreate();
        try {
            if (PackageUtils.getTargetSdkVersion(this, this.getPackageName()) >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.init(this);
                Notification notification = NotificationHelper.buildNotification(this, this.getResources().getString(AppConfig.getStoreName()), this.getResources().getString(R.string.policy_noti_msg_comment), AppConfig.getSmallNotiIcon());
                this.startForeground(1, notification);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onDestroy() {
        AppLogger.logDebug(TAG, TAG + " destroy");
        super.onDestroy();
        try {
            MntUtil.isDeviceLocked(this);
            if (PackageUtils.getTargetSdkVersion(this, this.getPackageName()) >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // true also removes the notification posted in onCreate.
                this.stopForeground(true);
            }
        }
        catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
	
    /**
     * Dispatches the received action to its handler while holding a partial wake lock.
     */
    @Override
    public synchronized void onHandleIntent(Intent intent)
    {
        // The partial wake lock keeps the CPU running for the whole dispatch. It is taken without
        // a timeout, so the finally block is the only release.
        PowerManager.WakeLock wakeLock = null;
        try 
        {
            PowerManager powerMgr = (PowerManager)getSystemService(Context.POWER_SERVICE);
            wakeLock = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AegisSAFER GATE");
            wakeLock.acquire();
		
            String action = intent.getAction();
            if (action != null) 
			{
			    AppLogger.logInfo(TAG, "<<<<< RECEIVE INTENT: " + action);
                // Device-lock actions are accepted but trigger nothing.
                if ("com.talsara.aegis.gate.AEGIS_GATE_ACTION_DEVICE_LOCK".equals(action) || "com.talsara.aegis.gate.AEGIS_GATE_ACTION_SERVICE_DEVICE_LOCK".equals(action)) 
				{
					// device lock actions are not handled here
				}
                else if ("com.talsara.aegis.vt.MSTICKER_SERVICE".equals(action)) 
				{
					handleViolation(intent);
				}
                else if (Intent.ACTION_BOOT_COMPLETED.equals(action))
				{
					handleBootCompleted(intent);
				}
                else if ("com.talsara.aegis.gate.AEGIS_GATE_ACTION_AGENT_RELEASE".equals(action))
				{
					String senderId = intent.getStringExtra("extra_sender_id");
					handleRelease(senderId);
				}
                else if ("com.talsara.aegis.AEGIS_ACTION_ADMIN_REQUEST".equals(action))
				{
					handleAdminRequest(intent);
				}
			}
        }
        catch (Exception e) {
            AppLogger.logException(TAG, e);
        } finally {
            if (wakeLock != null) {
                try {
                    wakeLock.release();
                }
                catch (Exception ignored) {
                }
            }
        }
    }

}
