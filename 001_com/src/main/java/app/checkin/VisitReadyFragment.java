/*
 * Waits for a Sound QR scan that names a known branch, then enrolls the device. onCreate registers
 * soundQrReceiver, and onResume starts scanning once device admin, runtime permissions and the
 * accessibility setting are all in place. A scan that passes AppConfig.isKnownBranch goes to
 * soundQrReceiveHandler, which after 500 ms broadcasts INIT (device unlocked) or UNLOCK (device
 * locked and the company code matches) to this app's own package. The receiver handles INIT by
 * storing the code and posting to initHandler, which checks a config file, writes settings, starts
 * a policy service, raises alerts and pushes VisitCompleteFragment. Context, config store,
 * dialogs, TTS, saved volumes and the initDone guard are static and shared by every instance, so
 * startGuideAnimation (appContext) and onCreateView (configStore) must run before the handlers do.
 */
package app.checkin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.config.AppConfig;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.activity.ActivityAccessibilityDesc;
import com.talsara.gatekeeper.activity.DrawerFrameActivityMain;
import com.talsara.gatekeeper.constant.InitData;
import com.talsara.gatekeeper.mnt.MntUtil;
import com.talsara.gatekeeper.service.ServicePolicy;
import com.talsara.gatekeeper.service.ServicePolicyMFLG;
import com.talsara.gatekeeper.service.ServicePolicyMFSS;

import app.control.DeviceAdminHelper;

import app.control.SoundQRScanner;

import app.device.AppLogger;
import app.device.DeviceInfo;
import app.device.FileUtils;
import app.device.HttpClient;
import app.device.MntDatabase;
import app.device.NotificationHelper;
import app.device.PackageUtils;
import app.device.PermissionUtil;

import java.net.HttpURLConnection;

/**
 * Fragment that waits for a visit Sound QR scan.
 */
public class VisitReadyFragment extends Fragment {

    // Constants
    public static final String TAG = VisitReadyFragment.class.getSimpleName();

    // Application context.
    public static Context appContext = null;

    // Application resources.
    public static Resources resources = null;

    // Application configuration store.
    public static MntDatabase configStore = null;

    // Progress dialog for QR scan.
    public static ProgressDialog progressDialog = null;

    // Dialog.
    public static Dialog dialog = null;

    // Toolbar.
    public static Toolbar toolbar = null;

    // Widgets.
    public static Button otherMethodButton = null;
    public static Button questionButton = null;
    public static ImageView waveImage = null;
    public static ImageView handImage = null;

    // Member variables.
    public static InitData initData = null;
    /**
     * Besides the reset paths named at the INIT branch, initHandler also clears this when its
     * store-type check or file check fails, or when any step of its work throws.
     */
    public static boolean initDone = false;

    /**
     * Takes the scanned branch string in obj. The no-argument Handler constructor binds it to the
     * looper of the thread that first initializes this class.
     */
    @SuppressLint("HandlerLeak")
    public static Handler soundQrReceiveHandler = new Handler() {

        @Override
        public void handleMessage(Message p_message) {
            try {
                if (MntUtil.isDeviceLocked(getAppContext())) {
                    // On a locked device only a scan equal to the stored company code, ignoring
                    // case, goes on to unlock. Any other value restarts scanning, because the
                    // receiver stopped the scanner before posting here. A null obj throws a
                    // NullPointerException, which is logged below.
                    if (((String) p_message.obj).equalsIgnoreCase(MntDatabase.readCompanyCode(getConfigStore()))) {
                        // A pending unlock message means a matching scan was already accepted.
                        // This duplicate is dropped and scanning is not restarted.
                        if (getSoundQrUnlockHandler().hasMessages(0)) {
                            return;
                        }

                        AppLogger.logError(TAG, ">>>>> Sound QR Scanning - m_handlerReceiveOut4");

                        Message m = new Message();
                        m.obj = p_message.obj;
                        // what keeps its default of 0, which is the code the hasMessages(0) check
                        // above looks for.
                        getSoundQrUnlockHandler().sendMessageDelayed(m, 500);
                    } else {
                        SoundQRScanner.startScanning(getAppContext());
                    }
                } else {
                    // Unlocked device: the INIT broadcast is queued under what=200 unless one is
                    // already pending. A duplicate scan only restarts the scanner.
                    if (!getSoundQrInitHandler().hasMessages(200)) {
                        AppLogger.logError(TAG, ">>>>> Sound QR Scanning - m_handlerReceiveInit");

                        Message m = new Message();
                        m.what = 200;
                        m.obj = p_message.obj;
                        getSoundQrInitHandler().sendMessageDelayed(m, 500);
                    } else {
                        SoundQRScanner.startScanning(getAppContext());
                    }
                }
            } catch (NullPointerException e) {
                AppLogger.logException(TAG, e);
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
    };

    /**
     * Broadcasts MSTICKER_INIT carrying the company code and "success". setPackage limits delivery
     * to this app, where soundQrReceiver starts enrollment. Nothing here catches exceptions, so
     * appContext must already be set when a message arrives.
     */
    @SuppressLint("HandlerLeak")
    public static Handler soundQrInitHandler = new Handler() {

        @Override
        public void handleMessage(Message p_message) {
            Intent i = new Intent();
            i.setAction("com.talsara.aegis.vt.MSTICKER_INIT");
            i.putExtra("extra_company_code", (String) p_message.obj);
            i.putExtra("extra_return_code", "success");
            i.setPackage(getAppContext().getPackageName());
            getAppContext().sendBroadcast(i);
        }
    };

    /**
     * Same broadcast as the INIT handler but with the UNLOCK action. It is bound explicitly to the
     * main looper, so it runs on the UI thread no matter which thread first loads the class.
     */
    public static final Handler soundQrUnlockHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message p_message) {
            Intent i = new Intent();
            i.setAction("com.talsara.aegis.vt.MSTICKER_UNLOCK");
            i.putExtra("extra_company_code", (String) p_message.obj);
            i.putExtra("extra_return_code", "success");
            i.setPackage(getAppContext().getPackageName());
            getAppContext().sendBroadcast(i);
        }
    };

    /**
     * Stream volumes recorded by initHandler just before it raises them to 60%. ttsShutdownHandler
     * puts them back about seven seconds later.
     */
    public static int savedMusicVolume = 0;
    public static int savedRingVolume = 0;

    // HTTP response.
    @SuppressLint("HandlerLeak")
    public static Handler httpResponseHandler = new Handler() {

        @Override
        public void handleMessage(Message p_message) {
            // Expects obj to be an HttpClient.HttpResponse, arg1 to be the HTTP status and what to
            // be the request id used to name the action in the log. A bad cast or a null is logged
            // rather than thrown.
            try {
                // Dismiss dialog.
                MntUtil.dismissProgressDialog(getProgressDialog());
                // Cleared after dismissal, so initHandler and onPause find no progress dialog left
                // to close.
                setProgressDialog(null);

                // Read parameters.
                HttpClient.HttpResponse response = (HttpClient.HttpResponse) p_message.obj;
                String responseBody = response.content;
                int responseCode = p_message.arg1;

                // Log request status.
                String action = HttpClient.ActionNames.getRequestName(p_message.what);
                AppLogger.logInfo(TAG, "<<<<< RECEIVE HTTP: " + action + " / response code: " + responseCode);
                AppLogger.logInfo(TAG, responseBody);

                // Check results.
                boolean isOkay = (HttpURLConnection.HTTP_OK == responseCode);

                // When failed, show error message.
                if (!isOkay) {
                    responseBody = String.valueOf(responseCode);
                }
                // Only exactly 200 counts as success. For example, 201 or 204 still shows the
                // failure toast.
                if (!isOkay) {
                    MntUtil.showToastOnUiThread(getAppContext(), getAppContext().getResources().getString(R.string.setting___toast_fail_open));
                }
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
    };

    // TTS.
    public static TextToSpeech tts = null;

    /**
     * Expects a Context in obj. It builds a TextToSpeech whose init callback speaks the visit
     * text, then schedules the shutdown handler with that same context.
     */
    @SuppressLint("HandlerLeak")
    public static Handler ttsInitHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // Create TTS listener that speaks the visit message.
                Context context = (Context) msg.obj;
                TextToSpeech.OnInitListener listener = new TextToSpeech.OnInitListener() {

                    @Override
                    public void onInit(int status) {
                        try {
                            String text = getAppContext().getResources().getString(R.string.common_mobilesticker_tts_text_visit);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // hashCode() here belongs to the anonymous listener, so the
                                // utterance id is that listener's hash followed by the spoken
                                // text.
                                String messageId = hashCode() + text;
                                // QUEUE_FLUSH drops any speech still queued on this engine before
                                // the visit text plays.
                                getTts().speak(text, TextToSpeech.QUEUE_FLUSH, null, messageId);
                            } else {
                                getTts().speak(text, TextToSpeech.QUEUE_FLUSH, null);
                            }
                        } catch (NullPointerException e) {
                            AppLogger.logException(TAG, e);
                        } catch (Exception e) {
                            AppLogger.logException(TAG, e);
                        }
                    }
                };

                // Create TTS.
                setTts(new TextToSpeech(context, listener));

                // Restore volumes and shut TTS down after 7 seconds.
                Message augmentedMsg = new Message();
                augmentedMsg.obj = context;
                // Shutdown is timed, not tied to speech completion. Volumes are therefore restored
                // after 7000 ms even if the engine never initializes or the text is cut short.
                getTtsShutdownHandler().sendMessageDelayed(augmentedMsg, 7000);
            } catch (NullPointerException e) {
                AppLogger.logException(TAG, e);
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
    };

    /**
     * Restores both stream volumes saved by initHandler and releases the TTS engine. The finally
     * block clears the static reference even when the audio calls throw, for example when obj
     * holds no context.
     */
    @SuppressLint("HandlerLeak")
    public static Handler ttsShutdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Context context = (Context) msg.obj;

            try {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, getSavedMusicVolume(), 0);
                audioManager.setStreamVolume(AudioManager.STREAM_RING, getSavedRingVolume(), 0);
                if (getTts() != null) {
                    getTts().shutdown();
                }
            } catch (NullPointerException e) {
                AppLogger.logException(TAG, e);
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            } finally {
                setTts(null);
            }
        }
    };

    public boolean active = true;

    /**
     * Used by both buttons. showQuestionDialog switches on the view id and acts only on
     * btnQuestion, so a click on btnOtherMethod has no effect.
     */
    public View.OnClickListener clickListener = view -> {
        showQuestionDialog(view);
    };

    // Receiver.
    public BroadcastReceiver soundQrReceiver = new BroadcastReceiver() {

        // Dispatches on the intent action and reads extra_return_code as the outcome. The receiver
        // is an instance field registered in onCreate and unregistered in onDestroy.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }

                String returnValue = intent.getStringExtra("extra_return_code");

                if ("com.talsara.aegis.vt.MSTICKER_PERMISSION".equals(action)) {
                    // PERMISSION requires the device policy manager and then the sticker policy
                    // manager. If either is missing, the matching request runs with request code
                    // 1001 and the broadcast is otherwise ignored.
                    if (DeviceAdminHelper.getDevicePolicyManager(getContext()) == null) {
                        DeviceAdminHelper.requestDeviceAdmin(getContext(), 1001);
                        return;
                    } else if (DeviceAdminHelper.getStickerPolicyManager(getContext()) == null) {
                        DeviceAdminHelper.reactivateLicense(getContext(), 1001);
                        return;
                    }

                    if ("success".equals(returnValue)) {
                        String phoneNumber = DeviceInfo.getPhoneNumber(getContext());

                        // Scanning starts only on an unlocked device that is not already scanning,
                        // so repeated PERMISSION broadcasts do not restart the scanner.
                        if (!MntUtil.isDeviceLocked(context) && !SoundQRScanner.isScanning(getContext())) {
                            SoundQRScanner.startScanning(getContext());
                        }
                    }
                } else if ("com.talsara.aegis.vt.MSTICKER_INIT".equals(action)) {
                    if ("success".equals(returnValue)) {
                        // The scanner is stopped before the guard check, so even a duplicate INIT
                        // that returns at the guard leaves scanning off.
                        SoundQRScanner.stopScanning(getContext());

                        // initDone lets only the first INIT run until it is reset by a failed
                        // init, a DEVICE_ADMIN failure or onDestroy. It is static, so the guard
                        // is shared by every instance.
                        if (isInitDone()) {
                            return;
                        }
                        setInitDone(true);

                        // If the extra is absent, companyCode is null. initHandler then skips
                        // writing the server URL, company code and has_init flag.
                        String companyCode = intent.getStringExtra("extra_company_code");
                        AppLogger.logDebug(TAG, ">>>>> Sound QR Scanning Result - " + returnValue + " / " + companyCode);

                        // Vibrate when enabled in the configuration.
                        String vibration = getConfigStore().queryValue("ConfigInfo", "config_alert_vibration", "on");
                        if ("on".equals(vibration)) {
                            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(500);
                        }
                        // At most one progress dialog is kept. initHandler dismisses it when it
                        // runs, and onPause dismisses it if the fragment leaves first.
                        if (getProgressDialog() == null) {
                            setProgressDialog(MntUtil.showProgressDialogResource(getContext(), R.string.qrcode_progress_text_init));
                        }

                        // The scanned code is stored here as the company name. initHandler later
                        // stores it again as the company code.
                        getConfigStore().upsertValue("ConfigInfo", "company_info_company_name", companyCode);

                        Message msg = new Message();
                        msg.obj = companyCode;
                        // initHandler judges success from the store type, not from arg1.
                        msg.arg1 = Integer.parseInt("1");
                        // Posts to this instance's initHandler, so enrollment runs for the
                        // fragment that received the broadcast.
                        getInitHandler(VisitReadyFragment.this).sendMessage(msg);
                    }
                } else if ("com.talsara.aegis.vt.MSTICKER_DEVICE_ADMIN".equals(action)) {
                    // Only an explicit "fail" reopens the guard; any other return code leaves
                    // initDone unchanged.
                    if ("fail".equals(returnValue)) {
                        setInitDone(false);
                    }
                } else if ("com.talsara.soundqr.service.app.SOUNDQR_ID".equals(action) && !"com.talsara.wm.soundqr.SVC_CONTROL".equals(action)) {
                    // A missing extra gives null, and new String then throws a
                    // NullPointerException that the catch below logs. The bytes are decoded with
                    // the platform default charset.
                    byte[] resultByte = intent.getByteArrayExtra("SOUNDQR_ID");

                    AppLogger.logDebug(TAG, "onReceive getId=[" + new String(resultByte) + "]");

                    String soundQrData = new String(resultByte);

                    AppLogger.logDebug(TAG, ">>>>> >>>>>>>>>>>>>>>>>>>>>>>>>>" + soundQrData);
                    // Values that are not a known branch are ignored and the scanner keeps
                    // running.
                    if (AppConfig.isKnownBranch(soundQrData)) {
                        AppLogger.logDebug(TAG, ">>>>> Sound QR Scanning - STOP");
                        SoundQRScanner.stopScanning(getAppContext());
                        AppLogger.logError(TAG, ">>>>> Sound QR Scanning - m_handlerReceiveMessage");

                        Message message = new Message();
                        message.obj = soundQrData;
                        // The static receive handler chooses between unlock and init based on
                        // whether the device is locked.
                        getSoundQrReceiveHandler().sendMessage(message);
                    }
                }
            } catch (NullPointerException e) {
                AppLogger.logException(TAG, e);
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
    };

    /**
     * Enrollment step, posted once per accepted INIT. It is an instance field built in the field
     * initializer, so it binds to the looper of the thread that constructs the fragment.
     */
    @SuppressLint("HandlerLeak")
    public Handler initHandler = new Handler() {

        @Override
        public void handleMessage(Message p_message) {
            try {
                // Close loading alert.
                if (getProgressDialog() != null) {
                    MntUtil.dismissProgressDialog(getProgressDialog());
                    setProgressDialog(null);
                }

                // Check result.
                boolean isOkay = "1".equals(AppConfig.typeOne == AppConfig.getStoreType() ? null : "1");

                if (isOkay) {
                    // Check init data file.
                    final String fileName = "ms_config_v2.json";
                    // Enrollment needs ms_config_v2.json under the /MobileSticker/task/ base path.
                    // Without that file, the guard is released and scanning restarts so a later
                    // scan can try again.
                    final String filePath = FileUtils.getBasePath(getContext(), "/MobileSticker/task/");
                    final boolean isFileExist = FileUtils.fileExists(filePath + fileName);

                    // If file exist, change policy.
                    if (!isFileExist) {
                        AppLogger.logDebug(TAG, "Not exit init data file.");
                        setInitDone(false);
                        SoundQRScanner.startScanning(getContext());
                        return;
                    }

                    // Scanning stays off from here on. A later failure in this try only resets
                    // initDone; it does not restart the scanner.
                    SoundQRScanner.stopScanning(getContext());

                    // Server URL, company code and the has_init flag are written only when
                    // the message carries the scanned company code.
                    if (p_message.obj != null) {
                        getConfigStore().upsertValue("ConfigInfo", "company_info_server_url", AppConfig.getUploadUrl());
                        getConfigStore().upsertValue("ConfigInfo", "company_info_company_code", (String) p_message.obj);
                        getConfigStore().upsertValue("ConfigInfo", "company_info_has_init_info", "on");
                    }

                    // The base policy flag is written on every pass that reaches here, even when a
                    // manufacturer-specific service is chosen below.
                    getConfigStore().upsertValue("ConfigInfo", ServicePolicy.class.getName(), "on");

                    // When the manufacturer limit equals oneValue, only a manufacturer matching
                    // one of the two resource strings starts its own service. Any other
                    // manufacturer starts no service in this branch. getResources() throws
                    // IllegalStateException if the fragment is detached, which the catch turns
                    // into an initDone reset.
                    if (AppConfig.getManufacturerLimit(getAppContext()) == AppConfig.oneValue) {
                        if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.samsungManufacturerCode))) {
                            getConfigStore().upsertValue("ConfigInfo", ServicePolicyMFSS.class.getName(), "on");
                            Intent intent = new Intent(getAppContext(), ServicePolicyMFSS.class);

                            // A foreground start is used only when both the app's target SDK and
                            // the device are at API 26 or higher. For example, target 25 on an API
                            // 30 device falls back to startService.
                            if (PackageUtils.getTargetSdkVersion(getAppContext(), getAppContext().getPackageName()) >= 26 && Build.VERSION.SDK_INT >= 26) {
                                getAppContext().startForegroundService(intent);
                            } else {
                                getAppContext().startService(intent);
                            }
                        } else if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.lgManufacturerCode))) {
                            getConfigStore().upsertValue("ConfigInfo", ServicePolicyMFLG.class.getName(), "on");
                            Intent intent = new Intent(getAppContext(), ServicePolicyMFLG.class);

                            if (PackageUtils.getTargetSdkVersion(getAppContext(), getAppContext().getPackageName()) >= 26 && Build.VERSION.SDK_INT >= 26) {
                                getAppContext().startForegroundService(intent);
                            } else {
                                getAppContext().startService(intent);
                            }
                        }
                    } else {
                        getConfigStore().upsertValue("ConfigInfo", ServicePolicy.class.getName(), "on");
                        Intent intent = new Intent(getAppContext(), ServicePolicy.class);

                        if (PackageUtils.getTargetSdkVersion(getAppContext(), getAppContext().getPackageName()) >= 26 && Build.VERSION.SDK_INT >= 26) {
                            getAppContext().startForegroundService(intent);
                        } else {
                            getAppContext().startService(intent);
                        }
                    }

                    getConfigStore().upsertValue("DeviceInfo", "company_info_agree_terms", "on");
                    getConfigStore().upsertValue("DeviceInfo", "device_lock_status", "on");
                    // The lock time is stored as wall-clock milliseconds in decimal text.
                    getConfigStore().upsertValue("DeviceInfo", "device_lock_time", String.valueOf(System.currentTimeMillis()));
                    getConfigStore().upsertValue("DeviceInfo", "device_model", DeviceInfo.getModel());

                    // Read alert options.
                    String icon = getConfigStore().queryValue("ConfigInfo", "config_alert_icon", "on");
                    String vibration = getConfigStore().queryValue("ConfigInfo", "config_alert_vibration", "on");
                    String sound = getConfigStore().queryValue("ConfigInfo", "config_alert_sound", "off");

                    if ("on".equals(icon)) {
                        // The notification is posted here only when the target SDK or the device
                        // SDK is below 27. With both at 27 or higher, this handler creates no
                        // notification.
                        if (PackageUtils.getTargetSdkVersion(getAppContext(), getAppContext().getPackageName()) < 27 || Build.VERSION.SDK_INT < 27) {
                            NotificationHelper notiCon = new NotificationHelper(getContext(),
                                10001, getContext().getResources().getString(AppConfig.getStoreName()),
                                getContext().getResources().getString(R.string.policy_noti_msg_comment), AppConfig.getSmallNotiIcon(), null, 10001);

                            notiCon.start();
                        }
                    }

                    if ("on".equals(vibration)) {
                        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(500);
                    }

                    if ("on".equals(sound)) {
                        // Stop previous TTS work.
                        if (getTts() != null) {
                            getTts().shutdown();
                            setTts(null);
                        }

                        // Save current volumes and raise them to 60%.
                        try {
                            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

                            // Music volume.
                            setSavedMusicVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                            // Ring volume.
                            setSavedRingVolume(audioManager.getStreamVolume(AudioManager.STREAM_RING));
                            int ringerMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);

                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume * 0.6f), 0);
                            audioManager.setStreamVolume(AudioManager.STREAM_RING, (int) (ringerMaxVolume * 0.6f), 0);
                        } catch (NullPointerException e) {
                            AppLogger.logException(TAG, e);
                        } catch (Exception e) {
                            AppLogger.logException(TAG, e);
                        }

                        // The default notification sound plays immediately while TTS is set up
                        // through a zero-delay message. If no ringtone resolves, play() throws,
                        // initDone is reset, and the fragment switch below is skipped.
                        Uri notification = RingtoneManager.getActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone ringtone = RingtoneManager.getRingtone(getContext(), notification);
                        ringtone.play();

                        // Speak the visit message through TTS.
                        Message augmentedMsg = new Message();
                        // Passes the fragment's context, not appContext, so both TTS handlers work
                        // with it.
                        augmentedMsg.obj = getContext();
                        getTtsInitHandler().sendMessageDelayed(augmentedMsg, 0);
                    }

                    // Adds VisitCompleteFragment on top of this fragment rather than replacing it,
                    // and records the step on the back stack, so Back returns here with this
                    // fragment still alive.
                    VisitCompleteFragment visitCompleteFragment = new VisitCompleteFragment();
                    FragmentTransaction t = getFragmentManager().beginTransaction();

                    t.setCustomAnimations(R.anim.animation_left_in, R.anim.animation_left_out);
                    t.add(R.id.content_frame, visitCompleteFragment, VisitCompleteFragment.TAG);
                    t.addToBackStack(null);
                    t.commit();

                    // toolbar is the static one captured in onResume. If it is null, the
                    // NullPointerException catch resets initDone after the transaction has already
                    // been committed.
                    getToolbar().setTitle(R.string.common_mobilesticker_toolbar_title_visit_ready);
                } else {
                    // typeOne store: enrollment is abandoned here and the scanner restarts.
                    setInitDone(false);
                    SoundQRScanner.startScanning(getContext());
                }
            } catch (NullPointerException e) {
                // Both catch paths reset the guard so a later INIT can run enrollment again.
                setInitDone(false);
                AppLogger.logException(TAG, e);
            } catch (Exception e) {
                setInitDone(false);
                AppLogger.logException(TAG, e);
            }
        }
    };

    /**
     * Initialize.
     */
    public VisitReadyFragment() {
        // Required empty public constructor
    }

    /**
     * Start guide animation.
     */
    public final void startGuideAnimation() {
        try {
            // Sets the static context every static handler relies on. It is called from onResume,
            // so a handler that fires before the first resume sees null.
            appContext = getContext();

            // Check accessibility setting first.
            if (!PermissionUtil.isAlwaysAllowed(getContext())) {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setClassName(getContext(), ActivityAccessibilityDesc.class.getName());
                intent.putExtra("extra_sender_id", DrawerFrameActivityMain.class.getSimpleName());
                startActivity(intent);
                return;
            }

            // Check device admin permission.
            if (DeviceAdminHelper.getDevicePolicyManager(getContext()) == null) {
                return;
            }

            // Check all runtime permissions.
            String[] allPermissions = PermissionUtil.selectRuntimePermissions();
            String[] missingPermissions = PermissionUtil.filterMissingPermissions(getContext(), allPermissions);

            // Request missing permissions.
            if (missingPermissions.length > 0) {
                // The phone-number dialog is offered only when no runtime permission is missing.
                // The permission request uses request code 5468.
                PermissionUtil.requestPermissions(getActivity(), 5468, missingPermissions);
            } else {
                // Ask for phone number.
                showPhoneNumberDialog(getContext());
            }

            // Start hand and wave image animation.
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_move_hand);
            // handImage and waveImage are the static widgets set in bindViews. If onCreateView
            // failed, they are null and the catch below logs the error.
            handImage.setAnimation(animation);
            waveImage.setBackgroundResource(R.drawable.animation_wave);

            // The cast requires animation_wave to be an animation-list drawable; any other
            // drawable type throws a ClassCastException, which is logged.
            AnimationDrawable animationDrawable = (AnimationDrawable) waveImage.getBackground();
            animationDrawable.start();
        } catch (NullPointerException e) {
            AppLogger.logException(TAG, e);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Set active flag.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Show phone number dialog.
     */
    public void showPhoneNumberDialog(Context context) {
        try {
            // Stores of typeZero never ask for a phone number.
            if (AppConfig.typeZero == AppConfig.getStoreType()) {
                return;
            }

            String phoneNumber = DeviceInfo.getPhoneNumber(context);

            // Returns when a usable number is known. Only a null number or the literal "unknown"
            // goes on to open the dialog.
            if (!"unknown".equals(phoneNumber)) {
                if (phoneNumber != null) {
                    return;
                }
            }

            // This shares the single static dialog slot with the question dialog, so any dialog
            // already open is closed first.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            dialog = new Dialog(context);

            // Inflate dialog view.
            final RelativeLayout view = (RelativeLayout) View.inflate(context, R.layout.layout_dialog_common_2button_edittext, null);

            TextView titleText = (TextView) view.findViewById(R.id.tvTitle);
            TextView descriptionText = (TextView) view.findViewById(R.id.tvDescription);
            final EditText inputText = (EditText) view.findViewById(R.id.etValue);
            Button leftButton = (Button) view.findViewById(R.id.btnOK);
            Button rightButton = (Button) view.findViewById(R.id.btnCancel);

            // The second button is hidden and the dialog is not cancelable, so entering a valid
            // number is the only way to close it.
            rightButton.setVisibility(View.GONE);

            // Set text.
            titleText.setText(AppConfig.getStoreName());
            descriptionText.setText(R.string.toast___write_telephone_no);

            // Bind events.
            leftButton.setOnClickListener(v -> {
                savePhoneNumber(inputText, v);
            });
            rightButton.setOnClickListener(v -> {
                dismissPhoneDialog(v);
            });

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.show();
        } catch (NullPointerException e) {
            AppLogger.logException(TAG, e);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Save phone number.
     */
    private void savePhoneNumber(final EditText inputText, View v) {
        String phoneNumber = inputText.getText().toString();

        // Accepts input of at least 10 characters that MntUtil.isNumeric approves. For example,
        // 0101234567 passes, while 123456789 (9 digits) shows the error toast and leaves the
        // dialog open.
        if ((phoneNumber == null) || (phoneNumber.length() < 10) || !MntUtil.isNumeric(phoneNumber)) {
            MntUtil.showToastResourceOnUiThread(getContext(), R.string.enroll___txt_tell_no_wrong);
        } else {
            // Uses the static configStore set in onCreateView.
            configStore.upsertValue("DeviceInfo", "telephone_number", phoneNumber);

            dialog.dismiss();
            dialog = null;

            // Scanning starts only after a number has been saved.
            SoundQRScanner.startScanning(getContext());
        }
    }

    /**
     * Dismiss dialog.
     */
    private void dismissPhoneDialog(View v) {
        // This path also restarts scanning, even though no number was stored.
        SoundQRScanner.startScanning(getContext());

        dialog.dismiss();
        dialog = null;
    }

    public static VisitReadyFragment newInstance() {
        return new VisitReadyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.logDebug(TAG, TAG + " create");
        super.onCreate(savedInstanceState);

        // Enables onPrepareOptionsMenu, which hides the activity's menu items while this screen is
        // shown.
        setHasOptionsMenu(true);

        // Bind receiver.
        IntentFilter soundQrIntentFilter = new IntentFilter();
        soundQrIntentFilter.addAction("com.talsara.aegis.vt.MSTICKER_PERMISSION");
        soundQrIntentFilter.addAction("com.talsara.aegis.vt.MSTICKER_DEVICE_ADMIN");
        soundQrIntentFilter.addAction("com.talsara.aegis.vt.MSTICKER_INIT");

        // The scanner's ID broadcast is listened for only when both the target SDK and the device
        // SDK are 26 or higher.
        if (PackageUtils.getTargetSdkVersion(getContext(), getContext().getPackageName()) >= 26 && Build.VERSION.SDK_INT >= 26) {
            soundQrIntentFilter.addAction("com.talsara.soundqr.service.app.SOUNDQR_ID");
        }
        // On API 33 and above, the receiver is registered as not exported, so only broadcasts from
        // this app reach it. The INIT broadcast qualifies because it is sent to this app's
        // package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(soundQrReceiver, soundQrIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(soundQrReceiver, soundQrIntentFilter);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        final View root = inflater.inflate(R.layout.fragment_n_visit_ready, container, false);

        try {
            // Read application resources.
            resources = getContext().getResources();

            // Read application configurations.
            configStore = MntDatabase.getInstance(getContext());

            // Bind view.
            bindViews(root);
        } catch (NullPointerException e) {
            AppLogger.logException(TAG, e);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return root;
    }

    @Override
    public void onDestroy() {
        AppLogger.logDebug(TAG, TAG + " destroy");
        super.onDestroy();

        try {
            // Unbind receiver.
            getActivity().unregisterReceiver(soundQrReceiver);

            // Dismiss dialog.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            // Reopens the INIT guard for the next instance, since the flag is static.
            initDone = false;
        } catch (NullPointerException e) {
            AppLogger.logException(TAG, e);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onPause() {
        AppLogger.logDebug(TAG, TAG + " pause");
        super.onPause();

        try {
            // Scanning stops while the screen is not in front; onResume starts it again.
            SoundQRScanner.stopScanning(getContext());

            // The INIT progress dialog is closed on pause. initHandler then finds the field null
            // and skips its own dismiss.
            if (progressDialog != null) {
                MntUtil.dismissProgressDialog(progressDialog);
                progressDialog = null;
            }
        } catch (NullPointerException e) {
            AppLogger.logException(TAG, e);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hides these four menu items while this fragment prepares the menu.
        menu.findItem(R.id.action_refresh_policy).setVisible(false);
        menu.findItem(R.id.action_refresh_qrcode).setVisible(false);
        menu.findItem(R.id.action_refresh_qrcode_mdm_release).setVisible(false);
        menu.findItem(R.id.action_second_area).setVisible(false);
    }

    @Override
    public void onResume() {
        AppLogger.logDebug(TAG, TAG + " resume");
        super.onResume();

        try {
            // Get toolbar from parent activity.
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

            // Start main animation.
            startGuideAnimation();

            // Make sure device admin is available.
            if (DeviceAdminHelper.getDevicePolicyManager(getContext()) == null) {
                return;
            }

            // Check permissions.
            boolean hasAllPermissions;

            String[] allPermissions = PermissionUtil.selectRuntimePermissions();
            String[] missingPermissions = PermissionUtil.filterMissingPermissions(getContext(), allPermissions);

            // Scanning needs all three: no missing runtime permission, active device admin, and
            // the accessibility setting allowed.
            hasAllPermissions = (missingPermissions.length == 0);
            hasAllPermissions = hasAllPermissions && DeviceAdminHelper.isDeviceAdminActive(getContext());
            hasAllPermissions = hasAllPermissions && PermissionUtil.isAlwaysAllowed(getContext());

            // Start Sound QR scanning when not locked.
            if (hasAllPermissions && !MntUtil.isDeviceLocked(getContext())) {
                SoundQRScanner.startScanning(getContext());
            }

            // Store type one needs an additional phone number input.
            if (AppConfig.getStoreType() == AppConfig.typeOne) {
                String phoneNumber = DeviceInfo.getPhoneNumber(getContext());

                // Show phone number dialog.
                if (dialog == null) {
                    if (("unknown".equals(phoneNumber)) || (phoneNumber == null)) {
                        showPhoneNumberDialog(getContext());
                    }
                }
            }
        } catch (NullPointerException e) {
            AppLogger.logException(TAG, e);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void showQuestionDialog(View view) {
        // Only btnQuestion is handled; any other view id falls through and nothing happens.
        switch (view.getId()) {
            case R.id.btnQuestion:
                if(dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Replaces whatever dialog is open, including an unfinished phone-number dialog.
                dialog = new Dialog(getContext());
                final RelativeLayout l = (RelativeLayout) View.inflate(
                        getContext(), R.layout.layout_dialog_common_text, null);

                TextView tvTitle = (TextView) l.findViewById(R.id.tvTitle);
                TextView tvDescription = (TextView) l.findViewById(R.id.tvDescription);
                Button btnCancel = (Button) l.findViewById(R.id.btnCancel);

                tvTitle.setText(R.string.common_dialog_title_msg);
                tvDescription.setText(R.string.common_dialog_msg_description_visit);
                // The listener clears the static dialog field when it closes the dialog.
                btnCancel.setOnClickListener(new DismissClickListener(this));

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(l);
                dialog.show();
        }
    }

    /**
     * Bind view components.
     */
    public final void bindViews(View container) {
        try {
            // Find views and bind event handler.
            otherMethodButton = (Button) container.findViewById(R.id.btnOtherMethod);
            // Both buttons share clickListener, which tells them apart by view id.
            otherMethodButton.setOnClickListener(clickListener);
            questionButton = (Button) container.findViewById(R.id.btnQuestion);
            questionButton.setOnClickListener(clickListener);
            waveImage = (ImageView) container.findViewById(R.id.ivWave);
            handImage = (ImageView) container.findViewById(R.id.ivHand);
        } catch (NullPointerException e) {
            AppLogger.logException(TAG, e);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public static boolean isInitDone() {
        return initDone;
    }

    /**
     * Returns the value that was passed in, not the previous one.
     */
    public static boolean setInitDone(boolean initDone) {
        VisitReadyFragment.initDone = initDone;
        return initDone;
    }

    public static MntDatabase getConfigStore() {
        return configStore;
    }

    public static int getSavedMusicVolume() {
        return savedMusicVolume;
    }

    public static int setSavedMusicVolume(int savedMusicVolume) {
        VisitReadyFragment.savedMusicVolume = savedMusicVolume;
        return savedMusicVolume;
    }

    public static int getSavedRingVolume() {
        return savedRingVolume;
    }

    public static int setSavedRingVolume(int savedRingVolume) {
        VisitReadyFragment.savedRingVolume = savedRingVolume;
        return savedRingVolume;
    }

    public static Handler getTtsInitHandler() {
        return ttsInitHandler;
    }

    public static Toolbar getToolbar() {
        return toolbar;
    }

    public static Handler getTtsShutdownHandler() {
        return ttsShutdownHandler;
    }

    public static Dialog getDialog() {
        return dialog;
    }

    public static Dialog setDialog(Dialog dialog) {
        VisitReadyFragment.dialog = dialog;
        return dialog;
    }

    public static ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public static ProgressDialog setProgressDialog(ProgressDialog progressDialog) {
        VisitReadyFragment.progressDialog = progressDialog;
        return progressDialog;
    }

    /**
     * Static access to an instance's handler, used by the receiver to reach its own fragment's
     * initHandler.
     */
    public static Handler getInitHandler(VisitReadyFragment visitReadyFragment) {
        return visitReadyFragment.initHandler;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Handler getSoundQrReceiveHandler() {
        return soundQrReceiveHandler;
    }

    public static Handler getSoundQrInitHandler() {
        return soundQrInitHandler;
    }

    public static Handler getSoundQrUnlockHandler() {
        return soundQrUnlockHandler;
    }

    public static InitData getInitData() {
        return initData;
    }

    public static TextToSpeech getTts() {
        return tts;
    }

    public static TextToSpeech setTts(TextToSpeech tts) {
        VisitReadyFragment.tts = tts;
        return tts;
    }
}
