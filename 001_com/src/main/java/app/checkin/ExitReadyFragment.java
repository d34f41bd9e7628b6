/*
 * Runs the check-out screen that lifts a locked device's restrictions once the user shows they
 * have left a registered site. The user proves this either by a sound scan whose decoded company
 * code must match the stored one, or by comparing last-known positions against the company's
 * configured locations. Buttons open confirmation dialogs that start runSoundQR or updateLocation.
 * Results come back through a broadcast receiver and a chain of Handlers that post delayed
 * messages to one another. Both paths end in one release sequence: policy services off, lock
 * status off, data wiped, device admin removed, then a final dialog. Context, database, dialogs
 * and location manager sit in static fields shared by all handlers.
 */
package app.checkin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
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
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.activity.ActivityCheckOutSMS;
import com.talsara.gatekeeper.app.config.Agent;
import com.talsara.gatekeeper.constant.CompanyInfoV2;
import com.talsara.gatekeeper.constant.JSONData;
import com.talsara.gatekeeper.constant.LocationInfoGK;
import app.control.DeviceAdminHelper;
import app.control.ActivationUtil;
import app.control.MdmPolicyToggles;
import app.control.PolicyDispatcher;
import app.control.SoundQRScanner;
import com.talsara.gatekeeper.mnt.MntApplication;
import app.device.MntDatabase;
import com.talsara.gatekeeper.mnt.MntDevice;
import com.talsara.gatekeeper.mnt.MntFile;
import com.talsara.gatekeeper.mnt.MntHttp;
import app.config.AppConfig;
import app.device.GatekeeperSync;
import app.device.AppLogger;
import com.talsara.gatekeeper.mnt.MntNotification;
import com.talsara.gatekeeper.mnt.MntPermission;
import com.talsara.gatekeeper.mnt.MntUtil;
import com.talsara.gatekeeper.service.ServicePolicy;
import com.talsara.gatekeeper.service.ServicePolicyMFLG;
import com.talsara.gatekeeper.service.ServicePolicyMFSS;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * mReceiver is registered in onCreate and unregistered in onDestroy. Most references are static,
 * so a newer instance's initialize overwrites those left by an older one, and the static handlers
 * see whichever instance set them last.
 */
public class ExitReadyFragment extends Fragment {
    public static final String TAG = "ExitReadyFragment";

    /**
     * Static so the static handlers mHandlerMicPolicy and mHandlerHttp can reach it. It is set in
     * onCreate and in initialize, and onDestroy sets it to null.
     */
    private static Context mContext;
    private static FragmentManager mFragmentManager;
    /**
     * Replaced by initialize and again in onPause. Every setting read here comes from one of two
     * tables: ConfigInfo for app settings and company identity, DeviceInfo for lock and agreement
     * state.
     */
    private static MntDatabase mDB;
    private static Resources mRes;
    /**
     * Holds the one custom dialog on screen. Each code path that builds a new dialog dismisses and
     * nulls the previous one first, and each close button nulls it again. A null value therefore
     * means no custom dialog is showing.
     */
    private static Dialog mDialog;
    private static Toolbar mToolbar;
    private static TextToSpeech mTTS;

    /**
     * One progress indicator shared by the config download, the sound scan wait and the location
     * wait. Each starter dismisses any old one first, and the result and cancel handlers null it
     * when they close it.
     */
    private static ProgressDialog mProgressDlg;
    /**
     * Filled in onCreate from the cached config file. initView and mHandlerGPS search it by name
     * against the stored company code, so both need it parsed before they run.
     */
    private static ArrayList<CompanyInfoV2> mCompanyList;
    private static Button mBtnCheckOut_GPS;
    private static Button mBtnCheckOutSoundQR;
    private static Button mBtnOtherMethod;
    private static Button mBtnQuestion;

    private static RelativeLayout mRlSoundQR;
    private static RelativeLayout mRlGPS;

    boolean showActionItems=true;

    private static ImageView mIvWave;
    private static ImageView mIvHand;

    /**
     * The music and ring volumes that createAlert saved before raising them. mHandlerSound writes
     * them back seven seconds later. These values are read and written only below Android O.
     */
    private static int mCurrentMusicVolume = 0;
    private static int mCurrentRingVolume = 0;

    /**
     * The microphone policy is switched off after 1000 ms when onDestroy runs and after the 2000
     * ms value below when onPause runs.
     */
    private static int MESSAGE_DELAY_MIC_STOP = 1000;	// 1 seconds
    private static int MESSAGE_DELAY_MIC_STOP_DELAY = 2000;	// 2 seconds
    private static int MESSAGE_WHAT_MIC = 1001;

    /**
     * Assigned in updateLocation and used to remove the three listeners in onPause, onDestroy, the
     * GPS cancel handler and mHandlerGPS. It stays null until the first location request.
     */
    private static LocationManager mLocationManager = null;

    private static int MESSAGE_DELAY_LOCATION = 1000;	// 1 seconds
    private static int MESSAGE_WHAT_LOCATION = 1002;

    /**
     * Release thresholds in metres for network and GPS fixes. They are not final: mHandlerGPS
     * overwrites both on every check with 2000 for AGENT_TYPE_BRANCH_KAI, or otherwise with the
     * nearest location's radius. The starting values 500 and 150 hold only until the first check.
     */
    private static int DISTANCE_REQUEST_OUT_NETWORK = 500;
    private static int DISTANCE_REQUEST_OUT_GPS = 150;

    /**
     * Message code for the simulated stand-alone success. The receiver tests hasMessages with it,
     * so repeated unlock broadcasts inside the 500 ms window queue a single result.
     */
    private static int MESSAGE_WHAT_RESULT = 1000;

    // SoundQR 녹음 중지
    private static int MESSAGE_WHAT_SOUNDQR_OUT = 1003;
    /**
     * A delay of zero still queues the stop on the looper instead of running it inline. It
     * therefore runs ahead of any start message posted afterwards with a positive delay.
     */
    private static int MESSAGE_DELAY_SOUNDQR_STOP = 0;

    // SoundQR 녹음 시작
    private static int MESSAGE_WHAT_SOUNDQR_START = 1004;
    /**
     * The gap between a stop and the next start. runSoundQR uses it, and so does the retry loop in
     * mHandlerStartRecord while SoundQRScanner.scanning is still set.
     */
    private static int MESSAGE_DELAY_SOUNDQR_START = 1500;	// 1.5 seconds

    /**
     * One listener serves the four buttons bound in initView and branches on the clicked view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
                case R.id.btnSoundQR:

                    // The mic setting reads as off when the entry is missing. Only when it is on
                    // is the microphone policy applied with true before the scan dialog opens.
                    if("on".equals(mDB.queryValue("ConfigInfo", "mic", "off"))) {
                        PolicyDispatcher.applyMicrophonePolicy(mContext, true);
                    }

                    // Shows the confirmation dialog, or requests RECORD_AUDIO when that permission
                    // is missing.
                    requsetSountQROut();
                    break;

                case R.id.btnGPS:
                    // Starts the location check-out chain: device admin check, permissions,
                    // provider state, config file, then confirmation.
                    requsetLocationOut();
                    break;

                case R.id.btnOtherMethod:
                    // Signal types come from Agent.getAgentGateTypeSignal. If 3 or 4 is listed, a
                    // chooser dialog is built. Otherwise getCheckOutNote decides between the SMS
                    // screen and the location flow.
                    if(Agent.getAgentGateTypeSignal().contains(3) || Agent.getAgentGateTypeSignal().contains(4)){

                        // The chooser replaces any dialog still open before a new one is inflated.
                        if(mDialog != null){
                            mDialog.dismiss();
                            mDialog = null;
                        }

                        // dialog 보여주기
                        RelativeLayout rlMsg = (RelativeLayout)View.inflate(mContext, R.layout.layout_dialog_other_method_exit, null);
                        TextView tvTitle = (TextView)rlMsg.findViewById(R.id.tvTitle);
                        RelativeLayout rlBeacon = (RelativeLayout)rlMsg.findViewById(R.id.rlBeacon);
                        Button btnBeacon = (Button)rlMsg.findViewById(R.id.btnBeacon);
                        RelativeLayout rlQRcode = (RelativeLayout)rlMsg.findViewById(R.id.rlQR);
                        Button btnQRcode = (Button)rlMsg.findViewById(R.id.btnQRcode);
                        RelativeLayout rlGPS = (RelativeLayout)rlMsg.findViewById(R.id.rlGPS);
                        Button btnGPS = (Button)rlMsg.findViewById(R.id.btnGPS);

                        // Each option row is hidden unless its signal is listed: 4 keeps the
                        // beacon row, 3 the QR row, 2 the GPS row. This block is entered only with
                        // 3 or 4, so at least one of those two rows stays visible.
                        if(!Agent.getAgentGateTypeSignal().contains(4)) rlBeacon.setVisibility(View.GONE);
                        if(!Agent.getAgentGateTypeSignal().contains(3)) rlQRcode.setVisibility(View.GONE);
                        if(!Agent.getAgentGateTypeSignal().contains(2)) rlGPS.setVisibility(View.GONE);

                        tvTitle.setText(R.string.common_mobilesticker_remove_other_method);
                        mDialog = new Dialog(mContext);
                        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        mDialog.setContentView(rlMsg);
                        mDialog.show();

                        // Each option adds its fragment on top of content_frame with add, not
                        // replace, and pushes it on the back stack so Back returns here. The
                        // chooser is dismissed after the commit.
                        btnBeacon.setOnClickListener(new Button.OnClickListener(){
                            @Override
                            public void onClick(View v) {

                                ReadyBeaconFragment fragment_in_ready = new ReadyBeaconFragment();
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.animation_up_in, R.anim.animation_up_out);
                                transaction.add(R.id.content_frame, fragment_in_ready);
                                transaction.addToBackStack(null);
                                transaction.commit();

                                if(mDialog != null) {
                                    mDialog.dismiss();
                                    mDialog = null;
                                }

                            }
                        });


                        // The QR row opens BeaconFragment, while the beacon row above opens
                        // ReadyBeaconFragment.
                        btnQRcode.setOnClickListener(new Button.OnClickListener(){
                            @Override
                            public void onClick(View v) {

                                BeaconFragment fragment_in_ready = new BeaconFragment();
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.animation_up_in, R.anim.animation_up_out);
                                transaction.add(R.id.content_frame, fragment_in_ready);
                                transaction.addToBackStack(null);
                                transaction.commit();

                                if(mDialog != null) {
                                    mDialog.dismiss();
                                    mDialog = null;
                                }

                            }
                        });


                        // The GPS row hands over to GpsFragment instead of running
                        // requsetLocationOut on this screen.
                        btnGPS.setOnClickListener(new Button.OnClickListener(){
                            @Override
                            public void onClick(View v) {

                                GpsFragment fragment_in_ready = new GpsFragment();
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.animation_up_in, R.anim.animation_up_out);
                                transaction.add(R.id.content_frame, fragment_in_ready);
                                transaction.addToBackStack(null);
                                transaction.commit();

                                if(mDialog != null) {
                                    mDialog.dismiss();
                                    mDialog = null;
                                }

                            }
                        });
                    }else if("1".equals(GatekeeperSync.getCompanyInfo(mContext).getCheckOut().getCheckOutNote())){
                        startActivity(new Intent(mContext, ActivityCheckOutSMS.class));
                    }else{
                        requsetLocationOut();
                    }
                    break;

                case  R.id.btnQuestion:

                    // 이미 dialog를 보여줬다면 삭제한다.
                    if(mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }

                    // dialog 보여주기

                    mDialog = new Dialog(mContext);
                    // This information dialog has only a cancel button, whose listener dismisses
                    // it through the shared mDialog field.
                    RelativeLayout rlMsg = (RelativeLayout)View.inflate(mContext, R.layout.layout_dialog_common_text, null);
                    TextView tvTitle = (TextView)rlMsg.findViewById(R.id.tvTitle);
                    TextView tvDesc = (TextView)rlMsg.findViewById(R.id.tvDescription);
                    Button btnCancel = (Button)rlMsg.findViewById(R.id.btnCancel);
                    tvTitle.setText(R.string.common_dialog_title_msg);
                    tvDesc.setText(R.string.common_dialog_msg_description_exit);
                    btnCancel.setOnClickListener(new Button.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // 이미 dialog를 보여줬다면 삭제한다.
                            if(mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                        }
                    });

                    // requestWindowFeature must run before setContentView, otherwise Android
                    // throws. Every dialog built in this class keeps that order.
                    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mDialog.setContentView(rlMsg);
                    mDialog.show();

                    break;

            }

        }
    };

    // 체크아웃 요청 및 SoundQR 수신 데이터 처리
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                // A null action matches no branch, so the method returns before the database is
                // read.
                final String action = intent.getAction();
                if(action == null) {
                    return ;
                }

                AppLogger.logDebug(TAG, ">>>>>>>>>>>>> "+action);

                // A missing device_lock_status also reads as off, and then every action is
                // ignored. Unlock, location-out, audio-out and scan-id broadcasts are handled only
                // while the device is locked.
                if ("off".equals(
                        mDB.queryValue(
                                "DeviceInfo",
                                "device_lock_status",
                                "off"))) {
                    return;
                }

                // This fragment sends the unlock broadcast to itself from mHandlerReceiveOut after
                // a matching scan, with the company code and a return code. Only the return code
                // success continues; anything else is ignored.
                if("com.talsara.aegis.vt.MSTICKER_UNLOCK".equals(action)) {

                    final String strReceiveCompany = intent.getStringExtra("extra_company_code");
                    final String strReturn = intent.getStringExtra("extra_return_code");

                    AppLogger.logDebug(TAG, ">>>>> Sound QR Scanning Result - "+strReturn+" / "+strReceiveCompany);

                    if("success".equals(strReturn)) {

                        // Agent.getAgentStandAloneType, keyed by the received company code,
                        // decides whether the server must confirm the check-out. For the server
                        // type a status-change request is built, and its answer arrives at
                        // mHandlerResult.
                        if(Agent.AGENT_SERVER == Agent.getAgentStandAloneType(strReceiveCompany)) {

                            //서버연결
                            CompanyInfoV2 company = GatekeeperSync.getCompanyInfoByCode(mContext, strReceiveCompany);
                            JSONData jsonData = new JSONData();
                            // Fills the status-change payload with company code, network type,
                            // direction out, phone number, a command value of 21, model, OS
                            // version and app version. The URL, company code and command type read
                            // back on the next call come from this object.
                            jsonData.setChangeStatusData(
                                    strReceiveCompany,
                                    company.getDeviceEnv().getNetworkType(),
                                    "out",
                                    MntDevice.getTelephoneNumber(mContext),
                                    "21",
                                    MntDevice.getModelName(),
                                    MntDevice.getOSVersion(),
                                    MntApplication.getVersionName(mContext, mContext.getPackageName()),
                                    mHandlerResult
                            );

                            // Request code 2012 is posted with a CheckOut action JSON stamped with
                            // the zoned timestamp and the company's phone number. mHandlerResult
                            // gets the reply.
                            GatekeeperSync.sendRequest(2012, jsonData.getUrl(), GatekeeperSync.buildActionJson(mContext, jsonData.getCompanyCode(), "CheckOut", MntUtil.getTimestampWithZone(), jsonData.getCommandType(), company.getDeviceEnv().getPhoneNumber()), company, mHandlerResult);

                        } else {
                            // no server
                            if (!mHandlerResult.hasMessages(MESSAGE_WHAT_RESULT)) {
                                Message msg = new Message();
                                msg.what = MESSAGE_WHAT_RESULT;
                                msg.obj = "1";
                                mHandlerResult.sendMessageDelayed(
                                        msg,
                                        500L
                                );
                            }
                        }
                    }

                } else if("com.talsara.aegis.vt.MSTICKER_REQUEST_LOCATION_OUT".equals(action)) {

                    // Another component can ask for the location check-out through a broadcast;
                    // this runs the same flow as the GPS button.
                    requsetLocationOut();

                } else if("com.talsara.aegis.vt.MSTICKER_REQUEST_AUDIO_OUT".equals(action)) {

                    // Likewise starts the sound scan flow, permission check and confirmation
                    // dialog included.
                    requsetSountQROut();

                } else if("com.talsara.soundqr.service.app.SOUNDQR_ID".equals(action)) {

                    String strAction = "com.talsara.wm.soundqr.SVC_CONTROL";
                    if(strAction.equals(action)) {
                        String strSvcControl = intent.getStringExtra("SVC_CONTROL");
                    } else {
                        // The scan id arrives as bytes and becomes a String with the platform
                        // default charset. That text is compared with the stored company code.
                        byte[] byteId = intent.getByteArrayExtra("SOUNDQR_ID");
                        Log.e(TAG, "onReceive getId=[" + new String(byteId) + "]");

                        String strCompany = new String(byteId);
                        AppLogger.logDebug(TAG, ">>>>>>>>>" + strCompany);

                        String strCurrCompany = mDB.queryValue(
                                "ConfigInfo",
                                "company_info_company_code",
                                null
                        );
                        if(strCurrCompany != null && strCurrCompany.equals(strCompany)) {
                            AppLogger.logDebug(TAG, ">>>>> Sound QR Scanning - STOP");
                            // A matching code stops recording right away. It is then handed to
                            // mHandlerReceiveMessage, which compares it again ignoring case before
                            // scheduling the unlock.
                            mHandlerStopRecord.sendEmptyMessageDelayed(
                                    MESSAGE_WHAT_SOUNDQR_OUT,
                                    MESSAGE_DELAY_SOUNDQR_STOP
                            );

                            AppLogger.logError(TAG, ">>>>> Sound QR Scanning - m_handlerReceiveMessage");
                            Message msg = new Message();
                            msg.obj = strCompany;
                            mHandlerReceiveMessage.sendMessage(msg);

                        } else {
                            // A code that differs from the stored one is still forwarded when
                            // Agent.isSupportCompanyKey accepts it. Any other code is dropped, and
                            // recording continues.
                            if(Agent.isSupportCompanyKey(strCompany)) {
                                AppLogger.logDebug(TAG, ">>>>> Sound QR Scanning - STOP");
                                mHandlerStopRecord.sendEmptyMessageDelayed(
                                        MESSAGE_WHAT_SOUNDQR_OUT,
                                        MESSAGE_DELAY_SOUNDQR_STOP
                                );

                                AppLogger.logError(TAG, ">>>>> Sound QR Scanning - m_handlerReceiveMessage");
                                Message msg = new Message();
                                msg.obj = strCompany;
                                mHandlerReceiveMessage.sendMessage(msg);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
    };

    /**
     * Chooses between finishing and scanning again. A code equal to the stored company code,
     * ignoring case, schedules the unlock broadcast; anything else restarts recording at once.
     */
    private Handler mHandlerReceiveMessage = new Handler() {
        public void handleMessage(android.os.Message msg) {

            try {
                String strCurrCompany = mDB.queryValue(
                        "ConfigInfo",
                        "company_info_company_code",
                        null
                );

                // If the stored code is null, equalsIgnoreCase returns false and the scan
                // restarts. A null msg.obj throws, and the catch logs it.
                String strCompany = (String) msg.obj;

                if(strCompany.equalsIgnoreCase(strCurrCompany)) {
                    // Message code 200 marks an unlock still pending. The hasMessages check stops
                    // two scans inside the one-second delay from sending two broadcasts.
                    if(!mHandlerReceiveOut.hasMessages(200)) {
                        AppLogger.logError(TAG, ">>>>> Sound QR Scanning - m_handlerReceiveOut");
                        Message msg2 = new Message();
                        msg2.what = 200;
                        msg2.obj = strCompany;
                        mHandlerReceiveOut.sendMessageDelayed(
                                msg2,
                                1000L
                        );
                    } else {
                        AppLogger.logError(TAG, ">>>>> Sound QR Scanning - has message");
                    }

                } else {
                    // msg.obj carries the Context that SoundQRScanner.startScanning needs in
                    // mHandlerStartRecord.
                    Message msg2 = new Message();
                    msg2.obj = mContext;
                    msg2.what = MESSAGE_WHAT_SOUNDQR_START;
                    mHandlerStartRecord.sendMessageDelayed(
                            msg2,
                            0L
                    );
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        };
    };


    /**
     * Goes back into mReceiver through a broadcast instead of calling the success code directly.
     * Scan results and unlocks sent by other code then share the same handling in onReceive,
     * including the lock-status guard.
     */
    private Handler mHandlerReceiveOut = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                String strCompany = (String) msg.obj;
                Intent localIntent = new Intent();
                localIntent.setAction("com.talsara.aegis.vt.MSTICKER_UNLOCK");
                localIntent.putExtra("extra_company_code", strCompany);
                localIntent.putExtra("extra_return_code", "success");
                mContext.sendBroadcast(localIntent);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    };


    /**
     * Starts recording once any earlier session has ended. While SoundQRScanner.scanning is still
     * true, it posts another stop and re-posts itself after 1500 ms, so the start repeats until
     * the flag clears.
     */
    private Handler mHandlerStartRecord = new Handler() {
        public void handleMessage(Message msg) {

            try {

                if (SoundQRScanner.scanning) {
                    mHandlerStopRecord.sendEmptyMessageDelayed(
                            MESSAGE_WHAT_SOUNDQR_OUT,
                            MESSAGE_DELAY_SOUNDQR_STOP
                    );



                    Message msg2 = new Message();
                    msg2.obj = msg.obj;
                    msg2.what = MESSAGE_WHAT_SOUNDQR_START;
                    mHandlerStartRecord.sendMessageDelayed(
                            msg2,
                            MESSAGE_DELAY_SOUNDQR_START
                    );
                    return;
                }

                // A false return from startScanning means recording did not begin. The progress
                // dialog is closed and a stop is queued so the scanner state is reset.
                if (!SoundQRScanner.startScanning((Context) msg.obj)) {

                    if(mProgressDlg != null){
                        MntUtil.dismissProgressDialog(mProgressDlg);
                        mProgressDlg = null;
                    }

                    mHandlerStopRecord.sendEmptyMessageDelayed(
                            MESSAGE_WHAT_SOUNDQR_OUT,
                            MESSAGE_DELAY_SOUNDQR_STOP
                    );
                }

            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
    };

    /**
     * Every stopScanning call in this class goes through this handler, so stops are ordered on the
     * main looper with the start messages.
     */
    private Handler mHandlerStopRecord = new Handler() {
        public void handleMessage(Message msg) {

            try {
                SoundQRScanner.stopScanning(mContext);
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
    };

    /**
     * Runs seven seconds after createAlert plays its sound. Below Android O it restores the saved
     * volumes; it then shuts down the speech engine, and finally nulls mTTS even if shutdown
     * throws.
     */
    private Handler mHandlerSound = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                Context context = (Context) msg.obj;

                try {

                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                        am.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentMusicVolume, 0);
                        am.setStreamVolume(AudioManager.STREAM_RING, mCurrentRingVolume, 0);
                    }

                    if (mTTS != null) {
                        mTTS.shutdown();
                    }

                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                } finally {
                    mTTS = null;
                }
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        };
    };




    /**
     * Registers the receiver and makes sure the company config file is on the device, downloading
     * it when it is missing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.logDebug(TAG, TAG + " create");
        super.onCreate(savedInstanceState);

        try {
            mContext = getContext();
            setHasOptionsMenu(true);

            // The three actions added first are acted on whenever the device is locked. The
            // scan-id action is listened for only when both the target SDK and the running OS are
            // Android O or later.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.talsara.aegis.vt.MSTICKER_UNLOCK");
            filter.addAction("com.talsara.aegis.vt.MSTICKER_REQUEST_LOCATION_OUT");
            filter.addAction("com.talsara.aegis.vt.MSTICKER_REQUEST_AUDIO_OUT");

            if(MntApplication.getVersionCodeTarget(mContext, mContext.getPackageName()) >= Build.VERSION_CODES.O
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                filter.addAction("com.talsara.soundqr.service.app.SOUNDQR_ID");
            }

            // Registered through the compat helper with RECEIVER_NOT_EXPORTED. onDestroy undoes it
            // with getActivity().unregisterReceiver, so both calls must go to the same activity.
            app.compat.ColorResources.registerReceiver(getActivity(), mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

            // onCreate, initView, requsetLocationOut, mHandlerGPS and mHandlerHttp all build this
            // same config path, and they must agree on folder and file name.
            String strFilePath = MntFile.getPath(mContext, "/MobileSticker/task/") + "ms_config_v2.json";
            // 파일 유무를 확인한다.
            if(!MntFile.exist(strFilePath)){

                if(mProgressDlg != null){
                    MntUtil.dismissProgressDialog(mProgressDlg);
                    mProgressDlg = null;
                }
                // The progress dialog stays up until mHandlerHttp closes it when the 2002 reply
                // arrives, whether it succeeded or not.
                mProgressDlg = MntUtil.showProgressDialogResource(mContext, R.string.popup___please_wait);

                // 회사 정보가 설정된 정보 파일
                String strJsonUrl = AppConfig.configUrl;
                // Request code 2002 downloads AppConfig.configUrl straight to strFilePath, with
                // mHandlerHttp as the callback.
                MntHttp.HttpData data = new MntHttp.HttpData(
                        2002,
                        strJsonUrl,
                        null,
                        strFilePath,
                        mHandlerHttp,
                        null
                );

                MntHttp mnt = new MntHttp();
                mnt.request(data);

            }else{
                // 위 config json 파일에서 회사정보 읽어온다.
                mCompanyList = GatekeeperSync.parseCompanyList(strFilePath);

            }

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

    }

    /**
     * initialize refreshes the static references, which an earlier instance's onDestroy may have
     * nulled. The microphone policy is then applied again if the mic setting is on.
     */
    @Override
    public void onResume() {
        AppLogger.logDebug(TAG, TAG + " resume");
        super.onResume();

        try {
            initialize();

            if("on".equals(mDB.queryValue("ConfigInfo", "mic", "off"))) {
                PolicyDispatcher.applyMicrophonePolicy(mContext, true);
            }

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Tears down what belongs to the visible screen: dialogs, pending start and location messages,
     * location listeners and any running scan. If the mic setting is on, the microphone policy
     * goes off after 2000 ms. If the device no longer reads as locked, every activity is finished.
     */
    @Override
    public void onPause() {
        AppLogger.logDebug(TAG, TAG + " pause");
        super.onPause();

        try {
            if(mProgressDlg != null) {
                MntUtil.dismissProgressDialog(mProgressDlg);
                mProgressDlg = null;
            }

            if(mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }

            // Cancels the pending five-second location check so it cannot run and open a dialog
            // while the screen is paused.
            if(mHandlerGPS.hasMessages(MESSAGE_WHAT_LOCATION)){
                mHandlerGPS.removeMessages(MESSAGE_WHAT_LOCATION);
            }

            // Drops a queued start, including the retry loop in mHandlerStartRecord, so recording
            // does not begin in the background.
            if(mHandlerStartRecord.hasMessages(MESSAGE_WHAT_SOUNDQR_START)) {
                mHandlerStartRecord.removeMessages(MESSAGE_WHAT_SOUNDQR_START);
            }

            if(mLocationManager != null) {
                mLocationManager.removeUpdates(mListenerLocationPassive);    //passive
                mLocationManager.removeUpdates(mListenerlocationNetwork);    //network
                mLocationManager.removeUpdates(mListenerLocationGPS);    //gps
            }
            // A running scan gets a queued stop, not an immediate one, which keeps it ordered
            // behind any message already on the looper.
            if(SoundQRScanner.isScanning(mContext)) {
                mHandlerStopRecord.sendEmptyMessageDelayed(
                        MESSAGE_WHAT_SOUNDQR_OUT,
                        MESSAGE_DELAY_SOUNDQR_STOP
                );
            }

            //MIC 할성화인지 체크
            if("on".equals(mDB.queryValue("ConfigInfo", "mic", "off"))) {

                mHandlerMicPolicy.sendEmptyMessageDelayed(
                        MESSAGE_WHAT_MIC,
                        MESSAGE_DELAY_MIC_STOP_DELAY);

            }

            // mDB is fetched again right before the lock check, so that decision uses the current
            // database instance.
            mDB = MntDatabase.getInstance(getContext());
            if("off".equalsIgnoreCase(
                    mDB.queryValue(
                            "DeviceInfo",
                            "device_lock_status",
                            "off"
                    )
            )){
                // After a completed release the lock status reads off, so leaving this screen
                // closes the app's activities.
                MntUtil.finishAllActivities();
            }

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Repeats the pause cleanup with the shorter 1000 ms microphone delay, then unregisters the
     * receiver and drops the static context, resources and speech engine. The second try block
     * runs even if the first one failed.
     */
    @Override
    public void onDestroy() {
        AppLogger.logDebug(TAG, TAG + " destroy");
        super.onDestroy();

        try {
            if(mProgressDlg != null) {
                MntUtil.dismissProgressDialog(mProgressDlg);
                mProgressDlg = null;
            }

            if(mHandlerGPS.hasMessages(MESSAGE_WHAT_LOCATION)){
                mHandlerGPS.removeMessages(MESSAGE_WHAT_LOCATION);
            }


            if(mLocationManager != null) {
                mLocationManager.removeUpdates(mListenerLocationPassive);    //passive
                mLocationManager.removeUpdates(mListenerlocationNetwork);    //network
                mLocationManager.removeUpdates(mListenerLocationGPS);    //gps
            }

            if(SoundQRScanner.isScanning(mContext)) {
                mHandlerStopRecord.sendEmptyMessageDelayed(
                        MESSAGE_WHAT_SOUNDQR_OUT,
                        MESSAGE_DELAY_SOUNDQR_STOP
                );

            }

            //MIC 할성화인지 체크
            if("on".equals(mDB.queryValue("ConfigInfo", "mic", "off"))) {

                mHandlerMicPolicy.sendEmptyMessageDelayed(MESSAGE_WHAT_MIC, MESSAGE_DELAY_MIC_STOP);

            }


        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        try {
            // getActivity() must still be the activity passed to the register call in onCreate.
            getActivity().unregisterReceiver(mReceiver);
            mContext = null;
            mRes = null;

            if(mTTS != null){
                mTTS.shutdown();
                mTTS = null;
            }


        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

    }



    /**
     * initialize must run before initView, because initView reads mDB and mContext. If inflation
     * or setup throws, the exception is logged and null is returned as the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;



        try {
            AppLogger.logDebug(TAG, TAG + " onCreateView");
            v = inflater.inflate(R.layout.fragment_n_exit_ready_gk, container, false);
            initialize();
            initView(v);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return v;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the stored company in mCompanyList and shows only the check-out rows that company
     * enables, then binds the four buttons. If the company is not found, a toast is shown and the
     * buttons get no listeners.
     */
    private void initView(View v) {

        try {

            mRlSoundQR = (RelativeLayout)v.findViewById(R.id.rlSoundQR);
            mRlGPS = (RelativeLayout)v.findViewById(R.id.rlGPS);

            // The stored company code is matched against each entry's getName, in this method and
            // in mHandlerGPS.
            String strCompanyTitle = mDB.queryValue("ConfigInfo", "company_info_company_code", null);

            // json 파일을 읽어온다.
            String strFilePath = MntFile.getPath(mContext, "/MobileSticker/task/") + "ms_config_v2.json";
            MntFile.readFile(strFilePath);

            Iterator<CompanyInfoV2> it = mCompanyList.iterator();
            CompanyInfoV2 companyinfo = null;

            // Linear search. companyinfo is reset to null after each miss, so it is null after the
            // loop only when no entry matched.
            while(it.hasNext()) {

                companyinfo = it.next();

                if(companyinfo.getName().equals(strCompanyTitle)){
                    break;
                }
                companyinfo = null;

            }

            if(companyinfo == null) {
                MntUtil.showToastResourceOnUiThread(mContext, R.string.qrcode_toast_invaild_c_info);
                return;
            }

            // A getCheckOutTime of "1" keeps the GPS row, and a getCheckOutDate of "1" keeps the
            // sound row below. Any other value hides that row.
            if(!"1".equals(companyinfo.getCheckOut().getCheckOutTime())) {
                mRlGPS.setVisibility(View.GONE);
            }

            if(!"1".equals(companyinfo.getCheckOut().getCheckOutDate())) {
                mRlSoundQR.setVisibility(View.GONE);
            }

            // The buttons are bound only after a company match, so the early return above leaves
            // them inert.
            mBtnCheckOut_GPS = (Button)v.findViewById(R.id.btnGPS);
            mBtnCheckOut_GPS.setOnClickListener(mOnClickListener);

            mBtnCheckOutSoundQR = (Button)v.findViewById(R.id.btnSoundQR);
            mBtnCheckOutSoundQR.setOnClickListener(mOnClickListener);

            mBtnOtherMethod = (Button)v.findViewById(R.id.btnOtherMethod);
            mBtnOtherMethod.setOnClickListener(mOnClickListener);

            mBtnQuestion = (Button)v.findViewById(R.id.btnQuestion);
            mBtnQuestion.setOnClickListener(mOnClickListener);

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

    }

    /**
     * Reloads context, database, resources and fragment manager into the static fields. It returns
     * true even when an exception was logged, so callers cannot tell whether the fields were set.
     */
    private boolean initialize() {
        try {
            mContext = getContext();
            mDB = MntDatabase.getInstance(getContext());
            mRes = mContext.getResources();
            mFragmentManager = getFragmentManager();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return true;
    }

    // 알람 생성
    private void createAlert(final Context context) {
        try {

            // Signals a finished check-out. The defaults when a setting is missing are icon on,
            // vibration on and sound off. Callers run it before clearAllTables; after the wipe
            // these reads would return only the defaults.
            final String strIcon = mDB.queryValue(
                    "ConfigInfo", "config_alert_icon", "on");
            final String strVibration = mDB.queryValue(
                    "ConfigInfo", "config_alert_vibration", "on");
            final String strSound = mDB.queryValue(
                    "ConfigInfo", "config_alert_sound", "off");

            // With the icon setting on, the app's notifications are cancelled.
            if("on".equals(strIcon)) {
                MntNotification.cancelAllNotification(context);
            }

            if("on".equals(strVibration)) {
                try {
                    Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);

                    // Android O and later take a VibrationEffect, and older versions a plain
                    // duration. Both branches vibrate for 1000 ms.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(1000L, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else{
                        vibrator.vibrate(1000L);
                    }

                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            }

            if("on".equals(strSound)) {


                int nMusicVolume = 0;
                int nRingVolume = 0;


                // Below Android O only: the current music and ring volumes are saved for
                // mHandlerSound, then each stream is set to 60 percent of its maximum, truncated.
                // A maximum of 15 gives (int)9.0 = 9, and a maximum of 7 gives (int)4.2 = 4.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    nMusicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int nMusicVolumeMax = am.getStreamMaxVolume (AudioManager.STREAM_MUSIC);
                    nRingVolume = am.getStreamVolume(AudioManager.STREAM_RING);
                    int nRingVolumeMax = am.getStreamMaxVolume (AudioManager.STREAM_RING);

                    mCurrentMusicVolume = nMusicVolume;
                    mCurrentRingVolume = nRingVolume;

                    float percent = 0.6f;

                    int targetVolume = (int)(nMusicVolumeMax*percent);
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);

                    targetVolume = (int)(nRingVolumeMax*percent);
                    am.setStreamVolume(AudioManager.STREAM_RING, targetVolume, 0);
                }

                // Plays the default notification tone once. The spoken message follows when the
                // speech engine calls onInit.
                Uri notification = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(context, notification);
                r.play();


                // mTTS is assigned when the constructor returns, which the callback relies on when
                // it reads the field.
                mTTS = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {

                        String strText = context.getResources().getString(R.string.common_mobilesticker_tts_text_exit);

                        // Lollipop and later take an utterance id, built here from the listener's
                        // hash code followed by the text. QUEUE_FLUSH drops anything still queued
                        // on the engine.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            String strUtteranceID = this.hashCode() + strText;
                            mTTS.speak(strText, TextToSpeech.QUEUE_FLUSH, null, strUtteranceID);
                        } else {
                            mTTS.speak(strText, TextToSpeech.QUEUE_FLUSH, null);
                        }
                    }
                });


                // Seven seconds later mHandlerSound restores the volumes and releases the engine.
                // The context travels in msg.obj.
                Message msg = new Message();
                msg.obj =context;
                mHandlerSound.sendMessageDelayed(msg, 7000);

            }

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Requires RECORD_AUDIO. Without it the permission is requested with code 5466 and the method
     * ends, so the user has to press again after granting. With it, a confirmation dialog opens
     * whose OK runs runSoundQR.
     */
    private void requsetSountQROut() {
        try {
            if(MntPermission.checkPermission(mContext, "android.permission.RECORD_AUDIO")) {

                // 이미 dialog를 보여줬다면 삭제한다.
                if(mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }

                mDialog = new Dialog(mContext);
                RelativeLayout rlMsg = (RelativeLayout)View.inflate(mContext, R.layout.layout_dialog_common_2button_gk, null);
                TextView tvTitle = (TextView)rlMsg.findViewById(R.id.tvTitle);
                TextView tvDesc = (TextView)rlMsg.findViewById(R.id.tvDescription);
                Button btnOK = (Button)rlMsg.findViewById(R.id.btnOK);
                Button btnCancel = (Button)rlMsg.findViewById(R.id.btnCancel);
                tvTitle.setText(R.string.request_gps_value_release_gps);
                tvDesc.setText(R.string.gk_check_in_request_out_soundqr_msg);
                btnOK.setOnClickListener(new Button.OnClickListener(){
                    @Override
                    public void onClick(View v) {

                        try {

                            // The microphone policy is applied with true before scanning when the
                            // mic setting is on, matching the false applied by the cancel button
                            // below.
                            if("on".equals(mDB.queryValue("ConfigInfo", "mic", "off"))) {
                                PolicyDispatcher.applyMicrophonePolicy(mContext, true);
                            }

                            // 이미 dialog를 보여줬다면 삭제한다.
                            if(mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }

                            runSoundQR();


                        } catch (Exception e) {
                            // If runSoundQR throws, the progress dialog is closed and a toast
                            // reports that the check-out could not be used.
                            MntUtil.dismissProgressDialog(mProgressDlg);
                            mProgressDlg = null;
                            AppLogger.logException(TAG, e);
                            MntUtil.showToastOnUiThread(mContext, mRes.getString(R.string.request_gps_value_release_gps_unuseful));
                        }

                    }
                });

                btnCancel.setOnClickListener(new Button.OnClickListener(){
                    @Override
                    public void onClick(View v) {

                        // 이미 dialog를 보여줬다면 삭제한다.
                        if(mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }

                        // Cancelling reverses the microphone policy applied when the screen or
                        // button opened the flow.
                        if("on".equals(mDB.queryValue("ConfigInfo", "mic", "off"))) {
                            PolicyDispatcher.applyMicrophonePolicy(mContext, false);
                        }

                    }
                });

                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(rlMsg);
                mDialog.show();

            } else {
                // mContext must be an Activity for this cast; otherwise it throws, and the outer
                // catch logs it.
                MntPermission.requestPermission((Activity) mContext, "android.permission.RECORD_AUDIO", 5466);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Starts a scan. It clears SoundQRScanner.scanning and shows a cancellable progress dialog. It
     * then queues a stop at once and a start 1500 ms later, so an earlier recording ends before
     * the new one begins. Cancelling the progress dialog goes to mHandlerProgressCancelSoundQR.
     */
    private void runSoundQR() {
        try {

            // With the flag cleared, the first start message begins recording instead of entering
            // the wait-and-retry loop.
            SoundQRScanner.scanning = false;

            // 이미 dialog를 보여줬다면 삭제한다.
            if(mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }

            MntDevice.checkNetwork(mContext);

            if(mProgressDlg != null) {
                MntUtil.dismissProgressDialog(mProgressDlg);
                mProgressDlg = null;
            }

            mProgressDlg = MntUtil.showProgressDialogWithCancelHandler(mContext,
                    mRes.getString(R.string.request_gps_value_release_audio_receiving),
                    mHandlerProgressCancelSoundQR);

            // The stop runs before the start below because of its zero delay, as set out at
            // MESSAGE_DELAY_SOUNDQR_STOP.
            mHandlerStopRecord.sendEmptyMessageDelayed(
                    MESSAGE_WHAT_SOUNDQR_OUT,
                    MESSAGE_DELAY_SOUNDQR_STOP
            );

            Message msg2 = new Message();
            msg2.obj = mContext;
            msg2.what = MESSAGE_WHAT_SOUNDQR_START;
            mHandlerStartRecord.sendMessageDelayed(
                    msg2,
                    MESSAGE_DELAY_SOUNDQR_START
            );

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }


    /**
     * Entry to the location check-out. It refuses when no device policy manager is available and
     * requests missing location permissions with code 5467. It asks to turn location on when both
     * GPS and network providers are off, and needs the cached config file. Only then does it show
     * a confirmation dialog whose OK calls updateLocation.
     */
    private void requsetLocationOut() {
        try {

            if(DeviceAdminHelper.getDevicePolicyManager(mContext) == null) {
                MntUtil.showToastResourceOnUiThread(mContext, R.string.device_admin___released);
                return;
            }

            // GPS 권한이 체크한다.
            String[] arrPermission = MntPermission.checkPermission(mContext, MntPermission.PERMISSION_ARRAY_LOCATION);
            // checkPermission returns the permissions still missing. Any entry means they are
            // requested and the flow stops until the user tries again.
            if(arrPermission.length > 0) {
                MntPermission.requestPermission((Activity) mContext, 5467, arrPermission);
                return ;
            }

            // GPS가 on/off 비활성화이면 GPS 활성화설정을 요구한다.
            LocationManager lm = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
            // One enabled provider is enough to continue. The settings dialog appears only when
            // both are off.
            if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

                // 이미 dialog를 보여줬다면 삭제한다.
                if(mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                // GPS 활성화
                mDialog = new Dialog(mContext);
                RelativeLayout rlMsg = (RelativeLayout)View.inflate(mContext, R.layout.layout_dialog_common_2button_gk, null);
                TextView tvTitle = (TextView)rlMsg.findViewById(R.id.tvTitle);
                TextView tvDesc = (TextView)rlMsg.findViewById(R.id.tvDescription);
                Button btnOK = (Button)rlMsg.findViewById(R.id.btnOK);
                Button btnCancel = (Button)rlMsg.findViewById(R.id.btnCancel);
                tvTitle.setText(R.string.request_gps_value_release_gps);
                tvDesc.setText(R.string.request_gps_value_release_need_gps_on);
                btnOK.setOnClickListener(new Button.OnClickListener(){
                    @Override
                    public void onClick(View v) {

                        // 이미 dialog를 보여줬다면 삭제한다.
                        if(mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }

                        // 위치 환경설정 화면이 활성화
                        MntUtil.openLocationSettings(mContext);
                    }
                });

                btnCancel.setOnClickListener(new Button.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // 이미 dialog를 보여줬다면 삭제한다.
                        if(mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }
                });

                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(rlMsg);
                mDialog.show();

            } else {

                String strFilePath = MntFile.getPath(mContext, "/MobileSticker/task/") + "ms_config_v2.json";
                // GPS경우 GPS 파일이 없은 경우 알림설정한다.
                if(!MntFile.exist(strFilePath)) {
                    MntDevice.checkNetwork(mContext);
                    MntUtil.showToastOnUiThread(mContext, mRes.getString(R.string.request_gps_value_release_gps_data_null));
                    return;
                }

                // 이미 dialog를 보여줬다면 삭제한다.
                if(mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }


                mDialog = new Dialog(mContext);
                RelativeLayout rlMsg = (RelativeLayout)View.inflate(mContext, R.layout.layout_dialog_common_2button_gk, null);
                TextView tvTitle = (TextView)rlMsg.findViewById(R.id.tvTitle);
                TextView tvDesc = (TextView)rlMsg.findViewById(R.id.tvDescription);
                Button btnOK = (Button)rlMsg.findViewById(R.id.btnOK);
                Button btnCancel = (Button)rlMsg.findViewById(R.id.btnCancel);
                tvTitle.setText(R.string.request_gps_value_release_gps);
                // The description is formatted with the stored company name, or with the
                // gk_common_location string when no name is stored.
                tvDesc.setText(
                        String.format(
                                mContext.getString(R.string.gk_check_out_request_gps_desc),
                                mDB.queryValue(
                                        "ConfigInfo",
                                        "company_info_company_name",
                                        mContext.getString(R.string.gk_common_location))
                        )
                );
                btnOK.setOnClickListener(new Button.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        try {

                            // 이미 dialog를 보여줬다면 삭제한다.
                            if(mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }

                            MntDevice.checkNetwork(mContext);

                            // updateLocation opens the progress dialog and schedules the
                            // five-second check, so this click returns at once.
                            updateLocation();

                        } catch (Exception e) {
                            MntUtil.dismissProgressDialog(mProgressDlg);
                            mProgressDlg = null;
                            AppLogger.logException(TAG, e);
                            MntUtil.showToastOnUiThread(mContext, mRes.getString(R.string.request_gps_value_release_gps_unuseful));
                        }

                    }
                });

                btnCancel.setOnClickListener(new Button.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // 이미 dialog를 보여줬다면 삭제한다.
                        if(mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }
                });

                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(rlMsg);
                mDialog.show();
                return;
            }

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Runs when the sound-scan progress dialog is cancelled. It stops recording, closes the
     * progress dialog, and offers a retry dialog whose OK applies the mic policy again and calls
     * runSoundQR.
     */
    private Handler mHandlerProgressCancelSoundQR = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                mHandlerStopRecord.sendEmptyMessageDelayed(
                        MESSAGE_WHAT_SOUNDQR_OUT,
                        MESSAGE_DELAY_SOUNDQR_STOP
                );

                if(mProgressDlg != null) {
                    MntUtil.dismissProgressDialog(mProgressDlg);
                    mProgressDlg = null;
                }

                // 이미 dialog를 보여줬다면 삭제한다.
                if(mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }


                mDialog = new Dialog(mContext);
                RelativeLayout rlMsg = (RelativeLayout)View.inflate(mContext, R.layout.layout_dialog_common_2button_gk, null);
                TextView tvTitle = (TextView)rlMsg.findViewById(R.id.tvTitle);
                TextView tvDesc = (TextView)rlMsg.findViewById(R.id.tvDescription);
                Button btnOK = (Button)rlMsg.findViewById(R.id.btnOK);
                Button btnCancel = (Button)rlMsg.findViewById(R.id.btnCancel);
                tvTitle.setText(R.string.request_gps_value_release_gps);
                tvDesc.setText(R.string.gk_check_out_rerequest_gps_desc);
                btnOK.setOnClickListener(new Button.OnClickListener(){
                    @Override
                    public void onClick(View v) {

                        try {

                            if("on".equals(mDB.queryValue("ConfigInfo", "mic", "off"))) {
                                PolicyDispatcher.applyMicrophonePolicy(mContext, true);
                            }

                            // 이미 dialog를 보여줬다면 삭제한다.
                            if(mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }

                            MntDevice.checkNetwork(mContext);

                            runSoundQR();

                        } catch (Exception e) {

                            // If the retry fails, both the progress dialog and any open dialog are
                            // closed before the toast.
                            if(mProgressDlg != null) {
                                MntUtil.dismissProgressDialog(mProgressDlg);
                                mProgressDlg = null;
                            }

                            // 이미 dialog를 보여줬다면 삭제한다.
                            if(mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }

                            AppLogger.logException(TAG, e);
                            MntUtil.showToastOnUiThread(mContext, mRes.getString(R.string.request_gps_value_release_gps_unuseful));
                        }

                    }
                });

                btnCancel.setOnClickListener(new Button.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // 이미 dialog를 보여줬다면 삭제한다.
                        if(mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }
                });

                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(rlMsg);
                mDialog.show();

            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        };
    };

    /**
     * Runs when the location progress dialog is cancelled. It removes the pending five-second
     * check and all three listeners, then offers a retry whose OK calls updateLocation again.
     * mLocationManager is assigned in updateLocation right after this progress dialog appears.
     */
    private Handler mHandlerProgressCancelGPS = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {

                if(mProgressDlg != null) {
                    MntUtil.dismissProgressDialog(mProgressDlg);
                    mProgressDlg = null;
                }

                mHandlerGPS.removeMessages(MESSAGE_WHAT_LOCATION);
                mLocationManager.removeUpdates(mListenerLocationPassive);	//passive
                mLocationManager.removeUpdates(mListenerlocationNetwork);	//network
                mLocationManager.removeUpdates(mListenerLocationGPS);		//gps

                // 이미 dialog를 보여줬다면 삭제한다.
                if(mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }


                // 재시도 title로
                mDialog = new Dialog(mContext);
                RelativeLayout rlMsg = (RelativeLayout)View.inflate(mContext, R.layout.layout_dialog_common_2button_gk, null);
                TextView tvTitle = (TextView)rlMsg.findViewById(R.id.tvTitle);
                TextView tvDesc = (TextView)rlMsg.findViewById(R.id.tvDescription);
                Button btnOK = (Button)rlMsg.findViewById(R.id.btnOK);
                Button btnCancel = (Button)rlMsg.findViewById(R.id.btnCancel);
                tvTitle.setText(R.string.request_gps_value_release_gps);
                tvDesc.setText(R.string.gk_check_out_rerequest_gps_desc);
                btnOK.setOnClickListener(new Button.OnClickListener(){
                    @Override
                    public void onClick(View v) {

                        // 재시도 리스너
                        try {

                            // 이미 dialog를 보여줬다면 삭제한다.
                            if(mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }

                            MntDevice.checkNetwork(mContext);

                            updateLocation();

                        } catch (Exception e) {

                            if(mProgressDlg != null) {
                                MntUtil.dismissProgressDialog(mProgressDlg);
                                mProgressDlg = null;
                            }

                            // 이미 dialog를 보여줬다면 삭제한다.
                            if(mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }

                            AppLogger.logException(TAG, e);
                            MntUtil.showToastOnUiThread(mContext, mRes.getString(R.string.request_gps_value_release_gps_unuseful));
                        }

                    }
                });

                btnCancel.setOnClickListener(new Button.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // 이미 dialog를 보여줬다면 삭제한다.
                        if(mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }
                });

                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(rlMsg);
                mDialog.show();

            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        };
    };

    /**
     * Opens a five-second collection window. With fine or coarse location granted, it requests
     * updates from the passive, GPS and network providers with zero interval and zero distance.
     * mHandlerGPS then reads the last-known fixes after 5000 ms. Without either permission it
     * returns with no progress dialog and no check scheduled.
     */
    private void updateLocation() {
        try {

            if( ActivityCompat.checkSelfPermission( mContext ,  android.Manifest.permission.ACCESS_FINE_LOCATION  ) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission( mContext ,  android.Manifest.permission.ACCESS_COARSE_LOCATION  ) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if(mProgressDlg != null) {
                MntUtil.dismissProgressDialog(mProgressDlg);
                mProgressDlg = null;
            }

            // Cancelling this progress dialog goes to mHandlerProgressCancelGPS, which cancels the
            // scheduled check.
            mProgressDlg = MntUtil.showProgressDialogWithCancelHandler(mContext, mRes.getString(R.string.request_gps_value_release_gps_receiving), mHandlerProgressCancelGPS);

            mLocationManager = null;

            if(mLocationManager == null) {
                mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
            }

            // Updates are requested only when GPS or network is on. The timed check below is
            // posted either way and then works from whatever fixes are already stored.
            if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

                // Walks every provider name the manager reports and binds the matching listener.
                // Names other than these three are skipped.
                for( String strName : mLocationManager.getAllProviders() ) {
                    if(LocationManager.PASSIVE_PROVIDER.equals(strName)) {
                        mLocationManager.requestLocationUpdates(strName, 0L, 0.0F, mListenerLocationPassive);
                    } else if(LocationManager.GPS_PROVIDER.equals(strName)) {
                        mLocationManager.requestLocationUpdates(strName, 0L, 0.0F, mListenerLocationGPS);
                    } else if(LocationManager.NETWORK_PROVIDER.equals(strName)) {
                        mLocationManager.requestLocationUpdates(strName, 0L, 0.0F, mListenerlocationNetwork);
                    }
                }
            }

            // The context travels in msg.obj so mHandlerGPS can fetch the location service even if
            // mLocationManager has been cleared.
            Message msg = new Message();
            msg.obj = mContext;
            msg.what = MESSAGE_WHAT_LOCATION;
            mHandlerGPS.sendMessageDelayed(msg, 5000L);

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return;
    }


    /**
     * Handles the answer to the check-out request and the simulated stand-alone success. The
     * outcome depends on Agent.getAgentStandAloneType(): a non-server type gives "1" and the
     * release sequence; the server type gives null and the network error toast. The message's
     * fields are not read.
     */
    private Handler mHandlerResult = new Handler() {
        public void handleMessage(android.os.Message msg) {

            try {

                if(mProgressDlg != null) {
                    MntUtil.dismissProgressDialog(mProgressDlg);
                    mProgressDlg = null;
                }


                //요청결과 표시
                String strResult = "1";
                if(Agent.AGENT_SERVER == Agent.getAgentStandAloneType()) {
                    //서버사용되였을때
                    strResult = null;
                }



                if("1".equals(strResult)) { //성공

                    //해제 성공보여주기
                    if(mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }

                    // Any recording still running is stopped before the release begins.
                    mHandlerStopRecord.sendEmptyMessageDelayed(
                            MESSAGE_WHAT_SOUNDQR_OUT,
                            MESSAGE_DELAY_SOUNDQR_STOP
                    );

                    // The release runs only while the database still reports the device as locked.
                    // Otherwise the handler ends once the earlier dialog is closed.
                    if(MntUtil.isDeviceLocked(mDB)) {

                        // For manufacturer API builds the vendor is picked by comparing
                        // MntDevice.getManufacturer() with Agent's string resources. The
                        // ConfigInfo key named after that policy service is set to off, and the
                        // service is started with extra_destroy set to yes. Other builds set the
                        // ServicePolicy key and stop that service.
                        if(Agent.getAPIType(mContext) == Agent.AGENT_TYPE_MANUFACTURE) {

                            if(MntDevice.getManufacturer().equals(getResources().getString(Agent.MANUFACTURE_SAMSUNG))) {
                                mDB.upsertValue("ConfigInfo", ServicePolicyMFSS.class.getName(), "off");
                                Intent iService = new Intent(mContext, ServicePolicyMFSS.class);
                                iService.putExtra("extra_destroy", "yes");
                                // From Android O, a service started while the app may be in the
                                // background must go through startForegroundService. This path is
                                // taken when both the target SDK and the running OS are O or
                                // later.
                                if(MntApplication.getVersionCodeTarget( getContext(), getContext().getPackageName()) >= Build.VERSION_CODES.O
                                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    mContext.startForegroundService(iService);
                                } else {
                                    mContext.startService(iService);
                                }
                            } else if(MntDevice.getManufacturer().equals(getResources().getString(Agent.MANUFACTURE_LG))) {
                                mDB.upsertValue("ConfigInfo", ServicePolicyMFLG.class.getName(), "off");
                                Intent iService = new Intent(mContext, ServicePolicyMFLG.class);
                                iService.putExtra("extra_destroy", "yes");
                                if(MntApplication.getVersionCodeTarget( getContext(), getContext().getPackageName()) >= Build.VERSION_CODES.O
                                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    mContext.startForegroundService(iService);
                                } else {
                                    mContext.startService(iService);
                                }
                            }

                        } else {
                            mDB.upsertValue("ConfigInfo", ServicePolicy.class.getName(), "off");
                            mContext.stopService(new Intent(mContext, ServicePolicy.class));
                        }

                        // createAlert runs before clearAllTables so it still sees the stored icon,
                        // vibration and sound settings.
                        createAlert(mContext);


                        // The writes that follow set the lock status and the agreement flag to
                        // off, ahead of the wipe.
                        PolicyDispatcher.applyAppProtectionPolicy(mContext, false);

                        // 상태를 변경
                        mDB.upsertValue("DeviceInfo", "device_lock_status", "off");

                        // 모바일 스티커 체크인 여부 변수 변경
                        mDB.upsertValue("DeviceInfo", "company_info_agree_terms", "off");

                        // Wipes every table, then deletes the company icon, the temp folder and
                        // the external app folder. After the wipe a missing device_lock_status
                        // also reads as off, which the receiver and onPause treat as unlocked.
                        mDB.clearAllTables();
                        MntFile.delete(MntFile.getPath(mContext, "/MobileSticker/task/") + "company_icon.png");
                        MntFile.delete(MntFile.getPath(mContext, "/MobileSticker/temp/"));
                        MntFile.delete(MntFile.getExternalPath(mContext, "/MobileSticker"));
                        MntFile.deleteRecursive(MntFile.getExternalPath(mContext, "/MobileSticker"));


                        // Device admin is removed after the data cleanup. The null check skips it
                        // when no policy manager is available.
                        if(DeviceAdminHelper.getDevicePolicyManager(mContext) != null) {
                            DeviceAdminHelper.removeDeviceAdmin(mContext);
                        }

                        if(mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }


                        // The completion dialog is not cancelable, so only its buttons close it.
                        // OK vibrates for 500 ms, starts uninstalling this package and finishes
                        // all activities. Close only finishes the activities.
                        mDialog = new Dialog(mContext);
                        RelativeLayout rlMsg = (RelativeLayout)View.inflate(mContext, R.layout.layout_dialog_common_2button_gk, null);
                        TextView tvTitle = (TextView)rlMsg.findViewById(R.id.tvTitle);
                        TextView tvDesc = (TextView)rlMsg.findViewById(R.id.tvDescription);
                        Button btnOK = (Button)rlMsg.findViewById(R.id.btnOK);
                        Button btnCancel = (Button)rlMsg.findViewById(R.id.btnCancel);
                        btnCancel.setText(R.string.common___close);
                        tvTitle.setText(R.string.request_gps_value_release_gps_complete);
                        tvDesc.setText(R.string.gk_check_out_request_complete);
                        btnOK.setOnClickListener(new Button.OnClickListener(){
                            @Override
                            public void onClick(View v) {

                                // 이미 dialog를 보여줬다면 삭제한다.
                                if(mDialog != null) {
                                    mDialog.dismiss();
                                    mDialog = null;
                                }

                                try
                                {
                                    Vibrator vVibe = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        vVibe.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                                    } else{
                                        vVibe.vibrate(500);
                                    }

                                }catch (Exception e) {
                                    AppLogger.logException(TAG, e);
                                }

                                //앱삭제
                                MntApplication.uninstallApk(mContext, mContext.getPackageName());

                                MntUtil.finishAllActivities();

                            }
                        });

                        btnCancel.setOnClickListener(new Button.OnClickListener(){
                            @Override
                            public void onClick(View v) {

                                // 이미 dialog를 보여줬다면 삭제한다.
                                if(mDialog != null) {
                                    mDialog.dismiss();
                                    mDialog = null;
                                }

                                MntUtil.finishAllActivities();

                            }
                        });



                        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        mDialog.setContentView(rlMsg);
                        mDialog.setCancelable(false);
                        mDialog.show();
                        return;

                    }

                } else {
                    MntUtil.showToastResourceOnUiThread(mContext , R.string.common_toast_remove_sticker_network_error);
                }

            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        };
    };




    /**
     * The three listeners only log. mHandlerGPS reads positions from the last-known fixes instead,
     * so these registrations matter only for the updates they request during the five-second
     * window.
     */
    private static LocationListener mListenerLocationPassive = new LocationListener() {
        public void onLocationChanged(Location location)
        {
            Log.d(TAG, "Passive onLocationChanged");
        }
        public void onProviderDisabled(String provider)
        {
            Log.d(TAG, "Passive onProviderDisabled");
        }
        public void onProviderEnabled(String provider)
        {
            Log.d(TAG, "Passive onProviderEnabled");
        }
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            Log.d(TAG, "Passive onStatusChanged");
        }
    };

    //현재 gps 상태값
    private static LocationListener mListenerLocationGPS = new LocationListener() {
        public void onLocationChanged(Location location)
        {
            Log.d(TAG, "gps onLocationChanged");
        }
        public void onProviderDisabled(String provider)
        {
            Log.d(TAG, "gps onProviderDisabled");
        }
        public void onProviderEnabled(String provider)
        {
            Log.d(TAG, "gps onProviderEnabled");
        }
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            Log.d(TAG, "gps onStatusChanged");
        }
    };

    //wifi/3g network 상태값
    private static LocationListener mListenerlocationNetwork = new LocationListener() {
        public void onLocationChanged(Location location)
        {
            Log.d(TAG, "network onLocationChanged");
        }
        public void onProviderDisabled(String provider)
        {
            Log.d(TAG, "network onProviderDisabled");
        }
        public void onProviderEnabled(String provider)
        {
            Log.d(TAG, "network onProviderEnabled");
        }
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            Log.d(TAG, "network onStatusChanged");
        }
    };

    /**
     * The location check, run five seconds after updateLocation. It stops the listeners, finds the
     * stored company and its locations, and takes the last-known fixes. It rejects mock positions
     * and picks the closest pair of fix and location. Then it either runs the release sequence or
     * shows how many metres are still missing.
     */
    private Handler mHandlerGPS = new Handler() {
        public void handleMessage(android.os.Message msg) {

            Context context = null;
            try {

                context = (Context)msg.obj;

                if(mProgressDlg != null) {
                    MntUtil.dismissProgressDialog(mProgressDlg);
                    mProgressDlg = null;
                }

                // Falls back to the context in msg.obj when mLocationManager has been cleared.
                if(mLocationManager == null) {
                    mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
                }

                //gps or wifi 해제
                mLocationManager.removeUpdates(mListenerLocationPassive);	//passive
                mLocationManager.removeUpdates(mListenerlocationNetwork);	//network
                mLocationManager.removeUpdates(mListenerLocationGPS);		//gps

                // 기기 저장소에 위치정보파일이 있는지 확인한다.
                String strFilePath = MntFile.getPath(context, "/MobileSticker/task/") + "ms_config_v2.json";
                // A missing config file ends the check with a toast.
                if(!MntFile.exist(strFilePath)){

                    String strAlertMessage = context.getResources().getString(R.string.request_gps_value_release_gps_data_null);
                    MntUtil.showToastOnUiThread(context, strAlertMessage);

                    return;
                }

                //현재 회사 정보를 가져온다.
                String strCompanyTitle = MntDatabase.getInstance(context).queryValue(
                        "ConfigInfo", "company_info_company_code", null);

                // Same name search as in initView. A miss ends the check with the invalid-company
                // toast.
                Iterator<CompanyInfoV2> it = mCompanyList.iterator();
                CompanyInfoV2 companyinfo = null;

                while(it.hasNext()) {

                    companyinfo = it.next();

                    if(companyinfo.getName().equals(strCompanyTitle)){
                        break;
                    }
                    companyinfo = null;

                }

                if(companyinfo == null) {
                    MntUtil.showToastResourceOnUiThread(mContext, R.string.qrcode_toast_invaild_c_info);
                    return;
                }


                // A company with no locations gets a toast and the cached config file is deleted.
                // The next onCreate then downloads it again.
                ArrayList<LocationInfoGK> arraylist = companyinfo.getLocations();
                if(arraylist == null || arraylist.size() == 0) {
                    MntUtil.showToastResourceOnUiThread(context, R.string.request_gps_value_release_gps_data_null);
                    MntFile.delete(strFilePath);
                    return ;
                }

                // When no provider has a last-known fix, a dialog opens that cannot be cancelled.
                // It offers retry through updateLocation, location settings, or close.
                ArrayList<Location> arrCurrentLocation = MntUtil.getLastKnownLocationsFrom(mLocationManager);
                if(arrCurrentLocation == null || arrCurrentLocation.isEmpty()) {
                    AppLogger.logDebug(TAG, "getLocation >> Current location is null");
                    context.getResources().getString(R.string.request_gps_value_release_gps_data_invaild);
                    AppLogger.logDebug(TAG, "getLocations >> Current location is null");
                    // 이미 dialog를 보여줬다면 삭제한다.
                    if(mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }

                    mDialog = new Dialog(mContext);
                    RelativeLayout rlMsg = (RelativeLayout)View.inflate(mContext, R.layout.layout_dialog_common_3button_gk, null);
                    TextView tvTitle = (TextView)rlMsg.findViewById(R.id.tvTitle);
                    TextView tvDesc = (TextView)rlMsg.findViewById(R.id.tvDescription);
                    Button btnOK = (Button)rlMsg.findViewById(R.id.btnOK);
                    Button btnCancel = (Button)rlMsg.findViewById(R.id.btnCancel);
                    Button btnLocation = (Button)rlMsg.findViewById(R.id.btnNeutral);
                    btnOK.setText(R.string.common___retry);
                    btnCancel.setText(R.string.common___close);
                    tvTitle.setText(R.string.request_gps_value_release_gps);
                    tvDesc.setText(R.string.request_location_fail_invaild);
                    btnOK.setOnClickListener(new Button.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // 재시도 리스너
                            try {

                                // 이미 dialog를 보여줬다면 삭제한다.
                                if(mDialog != null) {
                                    mDialog.dismiss();
                                    mDialog = null;
                                }

                                updateLocation();

                            } catch (Exception e) {
                                MntUtil.dismissProgressDialog(mProgressDlg);
                                mProgressDlg = null;
                                AppLogger.logException(TAG, e);
                                MntUtil.showToastOnUiThread(mContext, mRes.getString(R.string.request_gps_value_release_gps_unuseful));
                            }
                        }
                    });

                    btnLocation.setOnClickListener(new Button.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // 이미 dialog를 보여줬다면 삭제한다.
                            if(mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            // 위치 환경설정 화면이 활성화
                            MntUtil.openLocationSettings(mContext);
                        }
                    });

                    btnCancel.setOnClickListener(new Button.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // 이미 dialog를 보여줬다면 삭제한다.
                            if(mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                        }
                    });

                    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mDialog.setContentView(rlMsg);
                    mDialog.setCancelable(false);
                    mDialog.show();
                    return;
                }

                // Logs each fix's provider, coordinates and accuracy, which the distance decision
                // below depends on.
                for(Location loc : arrCurrentLocation) {
                    AppLogger.logInfo(TAG, "Current Location\n+ Provider : " + loc.getProvider()
                            + "\n - latitude : " + loc.getLatitude()
                            + "\n - longitude : " + loc.getLongitude()
                            + "\n - Accurancy : " + loc.getAccuracy());
                }

                // 가짜 위치 사용 여부 확인
                if(MntUtil.hasMockLocation(context, arrCurrentLocation)) {
                    // Any mock fix among the current locations stops the check with an alert
                    // before distances are computed.
                    AppLogger.logDebug(TAG, "MockProvider >> invalid location data");
                    context.getResources().getString(R.string.request_gps_value_release_request_unable_mock);
                    new AlertDialog.Builder(mContext, R.style.Theme_alert)
                            .setMessage(R.string.request_gps_value_release_request_unable_mock)
                            .setPositiveButton(R.string.common___ok, null)
                            .show();
                    return;
                }


                // Tracks the smallest distance over every pair of company location and current
                // fix. The fix and location behind it are kept, and the fix's provider later
                // chooses the threshold.
                float fDistance = 0;
                String strCompanyName = null;
                Location locationCompany = null;
                Location locationCurr = null;
                LocationInfoGK nearestInfo = null;
                // 최단 거리 구하기
                for (LocationInfoGK info : arraylist) {

                    locationCompany = new Location(companyinfo.getCode());
                    // Latitude is parsed from info.city and longitude from info.zipCode with
                    // Double.valueOf. A null or non-numeric value throws, and the catch below
                    // shows the unable toast.
                    locationCompany.setLatitude(Double.valueOf(info.city));
                    locationCompany.setLongitude(Double.valueOf(info.zipCode));
                    locationCompany.setAccuracy(0);

                    for(Location loc : arrCurrentLocation) {

                        // distance 구하기
                        float tmpD = loc.distanceTo(locationCompany);

                        if( fDistance == 0 || fDistance>tmpD){
                            fDistance = tmpD;
                            strCompanyName = companyinfo.getCode();
                            locationCurr = loc;
                            nearestInfo = info;
                        }
                    }
                }

                // locationCurr is non-null here, because the location list and the fix list were
                // both checked as non-empty above.
                AppLogger.logInfo(TAG, "Min Distance name : "+strCompanyName+" / "+fDistance+"m / "+locationCurr.getProvider()+" / "+locationCurr.getAccuracy()+"m");

                // For AGENT_TYPE_BRANCH_KAI both thresholds become 2000 m. Otherwise both equal
                // the nearest location's radius. The values stay in the static fields until the
                // next check.
                if(Agent.getAgentBranch() == Agent.AGENT_TYPE_BRANCH_KAI) {
                    DISTANCE_REQUEST_OUT_NETWORK = 2000;
                    DISTANCE_REQUEST_OUT_GPS = 2000;
                } else {
                    DISTANCE_REQUEST_OUT_NETWORK = nearestInfo.radius;
                    DISTANCE_REQUEST_OUT_GPS = nearestInfo.radius;
                }

                boolean bLocationAccuracyRelease = false;

                // Release needs two conditions: the distance exceeds the radius, and the distance
                // minus the fix's reported accuracy still exceeds the provider's threshold.
                // Example with radius 150, not KAI: a GPS fix 200 m away with 30 m accuracy gives
                // 170 > 150 and releases; with 60 m accuracy it gives 140 and does not.
                if("network".equals(locationCurr.getProvider())) {
                    if(fDistance > nearestInfo.radius){
                        if(fDistance - locationCurr.getAccuracy()> DISTANCE_REQUEST_OUT_NETWORK) {
                            bLocationAccuracyRelease = true;
                        } else {
                            AppLogger.logDebug(TAG, "Current Location Accuracy is faraway");
                        }
                    }
                } else {
                    if(fDistance > nearestInfo.radius){
                        if(fDistance - locationCurr.getAccuracy()> DISTANCE_REQUEST_OUT_GPS) {
                            bLocationAccuracyRelease = true;
                        } else {
                            AppLogger.logDebug(TAG, "Current Location Accuracy is faraway");
                        }
                    }
                }

                if(bLocationAccuracyRelease == true){

                    // Same steps as in mHandlerResult but in a different order: alert, then
                    // protection off, then policy services. Manufacturer builds also switch
                    // self-protection off before their service is told to destroy itself.
                    createAlert(mContext);

                    PolicyDispatcher.applyAppProtectionPolicy(mContext, false);


                    if(Agent.getAPIType(mContext) == Agent.AGENT_TYPE_MANUFACTURE) {
                        if(MntDevice.getManufacturer().equals(getResources().getString(Agent.MANUFACTURE_SAMSUNG))) {
                            ActivationUtil.toggleSelfProtection(mContext, false);

                            mDB.upsertValue("ConfigInfo", ServicePolicyMFSS.class.getName(), "off");
                            Intent iService = new Intent(mContext, ServicePolicyMFSS.class);
                            iService.putExtra("extra_destroy", "yes");
                            if(MntApplication.getVersionCodeTarget( getContext(), getContext().getPackageName()) >= Build.VERSION_CODES.O
                                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                mContext.startForegroundService(iService);
                            } else {
                                mContext.startService(iService);
                            }

                        } else if(MntDevice.getManufacturer().equals(getResources().getString(Agent.MANUFACTURE_LG))) {
                            MdmPolicyToggles.toggleSelfProtection(mContext, false);

                            mDB.upsertValue("ConfigInfo", ServicePolicyMFLG.class.getName(), "off");
                            Intent iService = new Intent(mContext, ServicePolicyMFLG.class);
                            iService.putExtra("extra_destroy", "yes");
                            if(MntApplication.getVersionCodeTarget( getContext(), getContext().getPackageName()) >= Build.VERSION_CODES.O
                                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                mContext.startForegroundService(iService);
                            } else {
                                mContext.startService(iService);
                            }
                        }
                    } else {
                        mDB.upsertValue("ConfigInfo", ServicePolicy.class.getName(), "off");
                        mContext.stopService(new Intent(mContext, ServicePolicy.class));
                    }


                    // 상태를 변경
                    mDB.upsertValue("DeviceInfo", "device_lock_status", "off");

                    // 모바일 스티커 체크인 여부 변수 변경
                    mDB.upsertValue("DeviceInfo", "company_info_agree_terms", "off");

                    // The same wipe as in mHandlerResult. It follows createAlert so the alert
                    // settings were read before they are cleared.
                    mDB.clearAllTables();
                    MntFile.delete(MntFile.getPath(mContext, "/MobileSticker/task/") + "company_icon.png");
                    MntFile.delete(MntFile.getPath(mContext, "/MobileSticker/temp/"));
                    MntFile.delete(MntFile.getExternalPath(mContext, "/MobileSticker"));
                    MntFile.deleteRecursive(MntFile.getExternalPath(mContext, "/MobileSticker"));


                    if(DeviceAdminHelper.getDevicePolicyManager(mContext) != null) {
                        DeviceAdminHelper.removeDeviceAdmin(mContext);
                    }

                    if(mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }


                    mDialog = new Dialog(mContext);
                    RelativeLayout rlMsg = (RelativeLayout)View.inflate(mContext, R.layout.layout_dialog_common_2button_gk, null);
                    TextView tvTitle = (TextView)rlMsg.findViewById(R.id.tvTitle);
                    TextView tvDesc = (TextView)rlMsg.findViewById(R.id.tvDescription);
                    Button btnOK = (Button)rlMsg.findViewById(R.id.btnOK);
                    Button btnCancel = (Button)rlMsg.findViewById(R.id.btnCancel);
                    btnCancel.setText(R.string.common___close);
                    tvTitle.setText(R.string.request_gps_value_release_gps_complete);
                    tvDesc.setText(R.string.gk_check_out_request_complete);
                    // Unlike the server path, OK here starts the uninstall without the 500 ms
                    // vibration.
                    btnOK.setOnClickListener(new Button.OnClickListener(){
                        @Override
                        public void onClick(View v) {

                            // 이미 dialog를 보여줬다면 삭제한다.
                            if(mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }

                            //앱삭제
                            MntApplication.uninstallApk(mContext, mContext.getPackageName());


                            MntUtil.finishAllActivities();

                        }
                    });

                    btnCancel.setOnClickListener(new Button.OnClickListener(){
                        @Override
                        public void onClick(View v) {

                            // 이미 dialog를 보여줬다면 삭제한다.
                            if(mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }

                            MntUtil.finishAllActivities();

                        }
                    });

                    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mDialog.setContentView(rlMsg);
                    mDialog.setCancelable(false);
                    mDialog.show();

                    return ;

                } else {

                    // 해제 반경까지 남은 거리 안내
                    float fAbsDis = Math.abs(fDistance);
                    AppLogger.logDebug(TAG, locationCompany.getProvider() + " distance to current Location - "+fAbsDis+"m");

                    // The remaining distance is ceil(threshold − (distance − accuracy)), using the
                    // network threshold for network fixes and the GPS one otherwise. Example:
                    // threshold 150, distance 160, accuracy 30 gives 150 − 130 = 20 m. For a fix
                    // inside the radius, distance 40 and accuracy 10, it gives 120.
                    String strMsg = strCompanyName+" "+context.getResources().getString(R.string.request_gps_value_release_in_area_comment_1)+" "+
                            (int)Math.ceil(("network".equals(locationCurr.getProvider()) ? DISTANCE_REQUEST_OUT_NETWORK : DISTANCE_REQUEST_OUT_GPS) - (fAbsDis - locationCurr.getAccuracy()))+context.getResources().getString(R.string.request_gps_value_release_in_area_comment_2);

                    if(mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }


                    // Same three-button layout as the no-fix dialog: retry calls updateLocation,
                    // the neutral button opens location settings, close only dismisses.
                    mDialog = new Dialog(mContext);
                    RelativeLayout rlMsg = (RelativeLayout)View.inflate(mContext, R.layout.layout_dialog_common_3button_gk, null);
                    TextView tvTitle = (TextView)rlMsg.findViewById(R.id.tvTitle);
                    TextView tvDesc = (TextView)rlMsg.findViewById(R.id.tvDescription);
                    Button btnOK = (Button)rlMsg.findViewById(R.id.btnOK);
                    Button btnCancel = (Button)rlMsg.findViewById(R.id.btnCancel);
                    Button btnLocation = (Button)rlMsg.findViewById(R.id.btnNeutral);
                    btnOK.setText(R.string.common___retry);
                    btnCancel.setText(R.string.common___close);
                    tvTitle.setText(R.string.request_gps_value_release_gps);
                    tvDesc.setText(strMsg);
                    btnOK.setOnClickListener(new Button.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // 재시도 리스너
                            try {

                                // 이미 dialog를 보여줬다면 삭제한다.
                                if(mDialog != null) {
                                    mDialog.dismiss();
                                    mDialog = null;
                                }

                                updateLocation();

                            } catch (Exception e) {
                                MntUtil.dismissProgressDialog(mProgressDlg);
                                mProgressDlg = null;
                                AppLogger.logException(TAG, e);
                                MntUtil.showToastOnUiThread(mContext, mRes.getString(R.string.request_gps_value_release_gps_unuseful));
                            }
                        }
                    });

                    btnLocation.setOnClickListener(new Button.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // 이미 dialog를 보여줬다면 삭제한다.
                            if(mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            // 위치 환경설정 화면이 활성화
                            MntUtil.openLocationSettings(mContext);
                        }
                    });

                    btnCancel.setOnClickListener(new Button.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // 이미 dialog를 보여줬다면 삭제한다.
                            if(mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                        }
                    });

                    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mDialog.setContentView(rlMsg);
                    mDialog.setCancelable(false);
                    mDialog.show();

                    return ;
                }

            } catch (Exception e) {

                // Any failure during the check, such as an unparseable coordinate, is logged,
                // shows the unable toast and closes a leftover progress dialog.
                AppLogger.logException(TAG, e);
                AppLogger.logError(TAG, context.getResources().getString(R.string.request_gps_value_release_request_unable));
                MntUtil.showToastResourceOnUiThread(context, R.string.request_gps_value_release_request_unable);

                if(mProgressDlg != null) {
                    MntUtil.dismissProgressDialog(mProgressDlg);
                    mProgressDlg = null;
                }

            }

        }
    };


    /**
     * Static so onPause and onDestroy can post to it. It applies the microphone policy with false,
     * using whatever mContext holds when the message runs.
     */
    private static Handler mHandlerMicPolicy = new Handler() {
        public void handleMessage(android.os.Message msg) {

            try {
                PolicyDispatcher.applyMicrophonePolicy(mContext, false);
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        };
    };

    /**
     * Callback for the MntHttp request started in onCreate, the 2002 config download. The progress
     * dialog is closed first. A response code other than 200 shows the open-failure toast; 200 on
     * request 2002 only checks that the file now exists.
     */
    private static Handler mHandlerHttp = new Handler() {
        public void handleMessage(android.os.Message msg) {

            MntUtil.dismissProgressDialog(mProgressDlg);
            mProgressDlg = null;

            MntHttp.ParameterObject param = (MntHttp.ParameterObject) msg.obj;

            String strParam = param.m_message;
            int nMetacode = msg.what;
            int nResponseCode = msg.arg1;

            AppLogger.logInfo(TAG, "<<<<< RECEIVE HTTP: " + MntHttp.Command.getString(msg.what) + " / response code: " + nResponseCode);
            AppLogger.logInfo(TAG, strParam);

            boolean bSuccess = true;

            // Only HTTP 200 counts as success; every other code, redirects included, takes the
            // failure toast.
            if(200 != nResponseCode) {
                bSuccess = false;
                String.valueOf(nResponseCode);
            }


            if(bSuccess) {
                if(2002 == nMetacode) {
                    try {
                        String strFilePath = MntFile.getPath(mContext, "/MobileSticker/task/") + "ms_config_v2.json";
                        if(MntFile.exist(strFilePath)) {
                            MntFile.getSize(strFilePath);
                        }

                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }

                }

            } else {
                // 실패이면
                MntUtil.showToastOnUiThread(mContext, mRes.getString(R.string.setting___toast_fail_open));
            }

        };
    };

}
