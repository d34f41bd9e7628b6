/*
 * Lets a user enter a company code and check the device in to that company, which locks it under
 * the company's app protection policy. A button click resolves the code against the company config
 * JSON and shows a progress dialog. It then either finishes locally, when the company has no
 * network type, or sends request 2011 through GatekeeperSync, whose reply arrives on httpHandler.
 * httpHandler turns that reply into an arg1 1 message for resultHandler. resultHandler stores the
 * company and lock state in MntDatabase, applies the policy, vibrates and restarts into
 * DrawerFrameActivityMain. Static fields share the context, dialog and company list; the handlers
 * need appContext, which onCreateView and onResume set and onDestroy clears.
 */
package app.checkin;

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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.activity.DrawerFrameActivityMain;
import com.talsara.gatekeeper.constant.CompanyInfoV2;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.control.PolicyDispatcher;
import app.device.AppLogger;
import app.device.DeviceInfo;
import app.device.FileUtils;
import app.device.GatekeeperSync;
import app.device.HttpClient;
import app.device.MntDatabase;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Self check-in screen; both Handler fields use the no-argument constructor, so they are bound to
 * the looper of the thread that constructs the fragment.
 */
public class SelfCheckInFragment extends Fragment {
    /**
     * tag for logging
     */
    public static final String TAG = SelfCheckInFragment.class.getSimpleName();

    /**
     * Shared by every instance; callers dismiss the stored dialog and null it before storing a new
     * one, so at most one is tracked.
     */
    private static ProgressDialog progressDialog = null;

    /**
     * Set by bindContextAndToolbar and nulled in onDestroy; code running after onDestroy sees null
     * here until another instance rebinds it.
     */
    private static Context appContext = null;

    private static Toolbar toolbar = null;
    private static MntDatabase prefs = null;

    /**
     * Holds the result of the latest parse of ms_config_v2.json; a null value makes the click
     * handler reject the code.
     */
    private static ArrayList<CompanyInfoV2> companyList = null;

    private Button checkInButton = null;
    private EditText companyCodeInput = null;

    private boolean active = true;

    /**
     * button listener ...
     */
    private View.OnClickListener checkInClickListener = new View.OnClickListener() {
        // Failures anywhere in the click flow are caught below and only logged, so no error
        // reaches the user except the explicit toasts.
        @Override
        public void onClick(View _view) {

            try {

                if ( _view.getId() == R.id.btnCheckIn ) {

                    // An empty field goes to the else branch and shows the description toast;
                    // nothing is parsed and no dialog appears.
                    if ( getCompanyCodeInput() != null && getCompanyCodeInput().length() > 0 ) {

                        // check company code
                        String strCompanyCodeInput = getCompanyCodeInput().getText().toString();

                        // The config lives under the base path's MobileSticker/task folder, the
                        // same file the 2002 download branch in httpHandler refreshes.
                        String strJsonFile = FileUtils.getBasePath(SelfCheckInFragment.getAppContext(), "/MobileSticker/task/") + "ms_config_v2.json";

                        // On first use the bundled asset is copied out, so parsing has a file even
                        // before any download has run.
                        if ( !FileUtils.fileExists(strJsonFile) ) {
                            FileUtils.copyAsset(SelfCheckInFragment.getAppContext(), "ms_config_v2.json", strJsonFile);
                        }

                        // set company list
                        SelfCheckInFragment.setCompanyList(GatekeeperSync.parseCompanyList(strJsonFile));

                        // check company list
                        if ( SelfCheckInFragment.getCompanyList() == null ) {
                            // No progress dialog has been shown yet on this path, so the toast and
                            // clearing the field are the whole rejection.
                            MntUtil.showToastResourceOnUiThread(SelfCheckInFragment.getAppContext(), R.string.qrcode_toast_invalid_companycode);
                            getCompanyCodeInput().setText("");
                            return;
                        }

                        // select company info
                        CompanyInfoV2 targetCompanyInfo = GatekeeperSync.getCompanyInfoByCode(SelfCheckInFragment.getAppContext(), strCompanyCodeInput);
                        // The lookup is by the typed code through the context, not through
                        // companyList; null means the code matched no company.
                        if (targetCompanyInfo == null) {
                            MntUtil.showToastResourceOnUiThread(SelfCheckInFragment.getAppContext(), R.string.qrcode_toast_invalid_companycode);
                            getCompanyCodeInput().setText("");
                            return;
                        }

                        // dismiss a progress dialog that is still shown
                        if (SelfCheckInFragment.getProgressDialog() != null) {
                            // Dismissing and nulling first keeps a second tap from leaving an
                            // earlier dialog on screen with no reference to it.
                            MntUtil.dismissProgressDialog(SelfCheckInFragment.getProgressDialog());
                            SelfCheckInFragment.setProgressDialog(null);
                        }

                        // show progress bar
                        SelfCheckInFragment.setProgressDialog(MntUtil.showProgressDialogResource(SelfCheckInFragment.getAppContext(), R.string.popup___please_wait));

                        // The network type decides the path: an empty value skips the server, any
                        // other value is passed to sendRequest as the target.
                        String targetEnv = targetCompanyInfo.getDeviceEnv().getNetworkType();

                        // Example: a company whose network type is "" posts arg1 1 with the
                        // company object, and resultHandler treats that exactly like a server
                        // success.
                        if (targetEnv == null || "".equals(targetEnv)) {
                            // no server environment: finish the check-in locally
                            Message endMessage = new Message();
                            endMessage.arg1 = Integer.parseInt("1");
                            endMessage.obj = targetCompanyInfo;
                            getResultHandler().sendMessage(endMessage);

                        } else {
                            // The report is built in two steps: the action JSON (company name,
                            // CheckIn, timestamp, "self", phone number) is wrapped by
                            // buildReportJson into the request body.
                            String strEventTimeStamp = MntUtil.getTimestampWithZone();
                            String strEventProcess = "self";
                            String strAction = "CheckIn";
                            String strReport = GatekeeperSync.buildActionJson(SelfCheckInFragment.getAppContext(), targetCompanyInfo.getName(), strAction, strEventTimeStamp, strEventProcess, targetCompanyInfo.getDeviceEnv().getPhoneNumber());   // 처리내역 JSON string 만들기
                            String strParam = GatekeeperSync.buildReportJson(SelfCheckInFragment.getAppContext(), strReport);       // 체크인 전송 JSON 만들기
                            // httpHandler reads the reply's what as 2011 and its obj as this
                            // CompanyInfoV2, so the reply must carry both.
                            GatekeeperSync.sendRequest(2011, targetCompanyInfo.getDeviceEnv().getNetworkType(), strParam, targetCompanyInfo, getHttpHandler());
                        }
                    } else {
                        // invalid input data
                        MntUtil.showToastResourceOnUiThread(SelfCheckInFragment.getAppContext(), R.string.enroll_authenticaation___description);
                    }
                }

            } catch ( Exception e ) {
                AppLogger.logException(TAG, e);
            }

        }//onClick
    };//checkInClickListener

    /**
     * for check in result message process
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {

        // Runs for both the local and the server path, so it is the single place the check-in
        // dialog is closed on completion.
        @Override
        public void handleMessage(Message _message) {

            // dismiss progress bar
            if (SelfCheckInFragment.getProgressDialog() != null) {
                MntUtil.dismissProgressDialog(SelfCheckInFragment.getProgressDialog());
                SelfCheckInFragment.setProgressDialog(null);
            }

            // response code
            String strResponse = String.valueOf(_message.arg1);

            // get company info
            CompanyInfoV2 targetCompanyInfo = (CompanyInfoV2)_message.obj;

            // process response code
            if ( "1".equals(strResponse) ) {

                // Each write is an upsert, so repeating a check-in overwrites the earlier company
                // and lock values instead of adding rows.
                MntDatabase intentDatabase = MntDatabase.getInstance(SelfCheckInFragment.getAppContext());

                // update mobile sticker info
                intentDatabase.upsertValue("ConfigInfo", "company_info_company_code", targetCompanyInfo.getName());
                intentDatabase.upsertValue("ConfigInfo", "company_info_company_name", targetCompanyInfo.getCode());
                // Flags are stored as the string "on" in ConfigInfo and DeviceInfo.
                intentDatabase.upsertValue("ConfigInfo", "company_info_has_init_info", "on");
                intentDatabase.upsertValue("DeviceInfo", "company_info_agree_terms", "on");
                intentDatabase.upsertValue("DeviceInfo", "device_lock_status", "on");
                // The lock time is stored as epoch milliseconds in text form.
                intentDatabase.upsertValue("DeviceInfo", "device_lock_time", String.valueOf(System.currentTimeMillis()));
                intentDatabase.upsertValue("DeviceInfo", "device_model", DeviceInfo.getModel());

                // apply policy
                PolicyDispatcher.applyAppProtectionPolicy(SelfCheckInFragment.getAppContext(), true);

                // lock message: the company's own text if present, otherwise the default one
                if ( targetCompanyInfo.getPhone() != null && targetCompanyInfo.getPhone().length() > 0 )
                {
                    MntUtil.showToastAsync(SelfCheckInFragment.getAppContext(), targetCompanyInfo.getPhone());
                }
                else
                {
                    MntUtil.showToastResourceOnUiThread(SelfCheckInFragment.getAppContext(), R.string.mobilesticker_visit_des_lock);
                }

                // vibration feedback
                try {
                    // Kept in its own try so a missing or failing vibrator only logs and does not
                    // stop the screen change below.
                    Vibrator vibrator = (Vibrator) SelfCheckInFragment.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);

                    // VibrationEffect exists from API 26; older devices use the plain duration
                    // call, and both vibrate for 1000 ms.
                    if (Build.VERSION.SDK_INT >= 26) {

                        vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));

                    } else {

                        vibrator.vibrate(1000);
                    }
                } catch ( Exception e ) {
                    AppLogger.logException(TAG, e);
                }

                // finish activities
                MntUtil.finishAllActivities();

                // start activity - DrawerFrameActivityMain
                Intent intent = new Intent(SelfCheckInFragment.getAppContext(), DrawerFrameActivityMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

            } else {
                // Any arg1 other than 1 reaches here.
                MntUtil.showToastResourceOnUiThread(SelfCheckInFragment.getAppContext(), R.string.qrcode_toast_invalid_companycode);
            }

        }//handleMessage

    };//resultHandler

    /**
     * for http response message process
     */
    @SuppressLint("HandlerLeak")
    private Handler httpHandler = new Handler() {

        // Both outcomes of request 2011 end in a message to resultHandler; replies to 2002 and
        // 2003 only update files, the company list or the log.
        @Override
        public void handleMessage(Message message) {

            try {

                // dismiss progress bar
                MntUtil.dismissProgressDialog(SelfCheckInFragment.getProgressDialog());
                SelfCheckInFragment.setProgressDialog(null);

                // get request id and response code
                int requestId = message.what;
                int responseCode = message.arg1;

                AppLogger.logInfo(TAG, "<<<<< RECEIVE HTTP: " + HttpClient.ActionNames.getRequestName(message.what) + " / response code: " + responseCode);

                boolean isSuccess = false;

                // the check-in request reports success with 0, other requests with HTTP 200
                if (2011 == requestId) {
                    // Example: what 2011 with arg1 0 is a success, while what 2002 needs arg1 200;
                    // a 2011 reply with 200 counts as a failure.
                    isSuccess = (responseCode == 0) ? true : false;

                } else {
                    isSuccess = (HttpURLConnection.HTTP_OK == responseCode) ? true : false;
                }

                if ( isSuccess ) {
                    switch ( requestId ) {
                        case 2011:

                            // clear check-in records
                            MntDatabase intentDatabase = MntDatabase.getInstance(SelfCheckInFragment.this.getAppContext());
                            // CheckInfo holds the attempts recorded by the failure branch below,
                            // so a successful check-in empties it.
                            intentDatabase.clearTable("CheckInfo");

                            // get company info from message
                            CompanyInfoV2 companyInfo = (CompanyInfoV2)message.obj;

                            // send message to result handler
                            Message successMessage = new Message();
                            successMessage.arg1 = Integer.parseInt("1");
                            successMessage.obj = companyInfo;
                            SelfCheckInFragment.this.getResultHandler().sendMessage(successMessage);

                            break;

                        // Only logged; no state changes for this request.
                        case 2003:

                            AppLogger.logDebug(TAG, HttpClient.ActionNames.getRequestName(2003) + " download complete");

                            break;

                        // The downloaded file is reparsed; if it is missing or empty the bundled
                        // asset is copied in first, and if that copy fails companyList keeps its
                        // old value.
                        case 2002:

                            AppLogger.logDebug(TAG, "ms_config_v2.json download complete");

                            // json file path
                            String strJsonFile = FileUtils.getBasePath(SelfCheckInFragment.getAppContext(), "/MobileSticker/task/") + "ms_config_v2.json";

                            if ( !FileUtils.fileExists(strJsonFile) || FileUtils.getFileSize(strJsonFile) <= 0 )
                            {
                                if ( !FileUtils.copyAsset(SelfCheckInFragment.getAppContext(), "ms_config_v2.json", strJsonFile) )
                                {
                                    break;
                                }
                                else
                                {
                                    // parse json
                                    SelfCheckInFragment.setCompanyList(GatekeeperSync.parseCompanyList(strJsonFile));
                                }

                            }
                            else
                            {
                                // parse json
                                SelfCheckInFragment.setCompanyList(GatekeeperSync.parseCompanyList(strJsonFile));
                            }

                            break;
                    }
                } else {

                    // only a failed check-in request is handled here
                    if(requestId != 2011) return;

                    // Known response codes each show a toast; unknown codes show nothing but still
                    // fall through to the recording below.
                    switch (responseCode)
                    {
                        case 13001:
                            MntUtil.showToastResourceOnUiThread(SelfCheckInFragment.getAppContext(), R.string.qrcode_toast_timeout);
                            break;
                        case 11001:
                            MntUtil.showToastResourceOnUiThread(SelfCheckInFragment.getAppContext(), R.string.qrcode_toast_init_failed);
                            break;
                        case 13002:
                            MntUtil.showToastResourceOnUiThread(SelfCheckInFragment.getAppContext(), R.string.qrcode_toast_invalid_companycode);
                            break;
                        case 11002:
                            MntUtil.showToastResourceOnUiThread(SelfCheckInFragment.getAppContext(), R.string.qrcode_toast_init_failed);
                            break;
                        case 12001:
                            MntUtil.showToastResourceOnUiThread(SelfCheckInFragment.getAppContext(), R.string.qrcode_toast_init_failed);
                            break;
                        default:
                            break;
                    }

                    // The failed attempt is recorded in CheckInfo with a timestamp and "self", and
                    // resultHandler still gets arg1 1, so the device is locked as on success; the
                    // record stays until a later successful 2011 clears the table.
                    MntDatabase intentDatabase = MntDatabase.getInstance(SelfCheckInFragment.getAppContext());

                    CompanyInfoV2 companyInfo = (CompanyInfoV2) message.obj;

                    // 체크인 여부 기록
                    intentDatabase.insertCheckInfo("CheckInfo", companyInfo.getName(), HttpClient.ActionNames.getRequestName(2011), MntUtil.getTimestampWithZone(),"self");

                    // send message to result handler
                    Message endMessage = new Message();
                    endMessage.arg1 = Integer.parseInt("1");
                    endMessage.obj = companyInfo;
                    SelfCheckInFragment.this.getResultHandler().sendMessage(endMessage);
                }

            } catch ( Exception e ) {
                AppLogger.logException(TAG, e);
            }

        }//handleMessage

    };//httpHandler

    /**
     * Static accessor for the context bound by the most recently bound instance; may be null after
     * onDestroy.
     */
    public static Context getAppContext() {
        return SelfCheckInFragment.appContext;
    }

    public static ArrayList<CompanyInfoV2> getCompanyList() {
        return companyList;
    }

    /**
     * Returns the stored list so a caller can set and use it in one expression.
     */
    public static ArrayList<CompanyInfoV2> setCompanyList(ArrayList<CompanyInfoV2> list) {
        companyList = list;
        return companyList;
    }

    public static ProgressDialog getProgressDialog() {
        return SelfCheckInFragment.progressDialog;
    }

    /**
     * Returns the dialog just stored; passing null clears the shared reference without dismissing
     * anything.
     */
    public static ProgressDialog setProgressDialog(ProgressDialog progressDialog) {
        SelfCheckInFragment.progressDialog = progressDialog;
        return SelfCheckInFragment.progressDialog;
    }

    /**
     * The handler that GatekeeperSync posts replies to.
     */
    private Handler getHttpHandler() {
        return SelfCheckInFragment.this.httpHandler;
    }

    /**
     * The handler that finishes a check-in.
     */
    private Handler getResultHandler() {
        return SelfCheckInFragment.this.resultHandler;
    }

    private EditText getCompanyCodeInput() {
        return SelfCheckInFragment.this.companyCodeInput;
    }

    /**
     * Takes no arguments; all state is bound later from the host in onCreateView and onResume.
     */
    public static SelfCheckInFragment newInstance() {
        return new SelfCheckInFragment();
    }

    /**
     * Null checks let repeated calls keep the first views found, so the click listener is attached
     * only once.
     */
    private void initViews(View view) {
        try {

            // company code input
            if ( this.companyCodeInput == null ) {
                companyCodeInput = (EditText) view.findViewById(R.id.etCompanyCode);
            }

            // check in fragment ui items
            if ( this.checkInButton == null ) {
                checkInButton = (Button) view.findViewById(R.id.btnCheckIn);
                checkInButton.setOnClickListener(SelfCheckInFragment.this.checkInClickListener);
            }

        } catch ( Exception e ) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Refreshes the shared context, database and toolbar from the current host; exceptions are
     * logged and it returns true in every case.
     */
    private boolean bindContextAndToolbar() {
        try {
            appContext = this.getContext();
            prefs = MntDatabase.getInstance(this.getContext());
            toolbar = (Toolbar) this.getActivity().findViewById(R.id.toolbar);
        } catch ( Exception e ) {
            AppLogger.logException(TAG, e);
        }
        return true;
    }

    /**
     * Only stores the flag.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.logDebug(TAG, TAG + " create");

        super.onCreate(savedInstanceState);

        // Needed so the framework calls onPrepareOptionsMenu below for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_self_checkin, container, false);
        try {
            initViews(rootView);
            // Binding here sets appContext before the user can tap the button, which the click
            // handler depends on.
            bindContextAndToolbar();
        } catch ( Exception e ) {
            AppLogger.logException(TAG, e);
        }
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hides host activity menu items that have no use on this screen, each time the menu is
        // prepared.
        menu.findItem(R.id.action_refresh_policy).setVisible(false);
        menu.findItem(R.id.action_refresh_qrcode).setVisible(false);
        menu.findItem(R.id.action_refresh_qrcode_mdm_release).setVisible(false);
        menu.findItem(R.id.action_second_area).setVisible(false);
    }

    @Override
    public void onDestroy() {
        AppLogger.logDebug(TAG, TAG + " destroy");

        super.onDestroy();

        try {
            // Only the shared context is cleared; the dialog, company list, database and toolbar
            // statics keep their values.
            appContext = null;
        } catch ( Exception e ) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Adds nothing beyond the superclass.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * All selections are left to the superclass and host activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Logs only.
        AppLogger.logDebug(TAG, TAG + " pause");

        super.onPause();
    }

    @Override
    public void onResume() {
        AppLogger.logDebug(TAG, TAG + " resume");

        super.onResume();

        try {
            // Rebinding on every resume restores the shared statics if another instance's
            // onDestroy cleared appContext in the meantime.
            bindContextAndToolbar();
        } catch ( Exception e ) {
            AppLogger.logException(TAG, e);
        }
    }

}
