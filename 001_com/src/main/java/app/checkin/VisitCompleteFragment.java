/*
 * Shows the stored device lock time, a live counter of how long ago it was, the app version and a
 * company logo, and offers exit, QR scan and help buttons. onCreateView binds views into static
 * fields, calls refreshInfo and then, one second later, removes the other fragments through
 * fragmentCleanupHandler. onResume refreshes again and starts a Timer whose task posts updateTask
 * to the delay-time view; onPause stops it. The logo is read from a file on disk, downloaded first
 * if absent, with httpHandler drawing it after a 200 reply. A receiver registered in onCreate
 * reapplies colors and the logo, and onDestroy clears the statics and unregisters it.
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
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.activity.qrcode.ActivityQRScanManager;
import com.talsara.gatekeeper.constant.CompanyInfoV2;
import com.talsara.gatekeeper.mnt.MntUtil;
import com.talsara.gatekeeper.service.ServiceAEGIS;

import app.compat.ColorResources;

import app.control.DeviceAdminHelper;
import app.control.PolicyDispatcher;

import app.device.AppLogger;
import app.device.GatekeeperSync;
import app.device.FileUtils;
import app.device.HttpClient;
import app.device.MntDatabase;
import app.device.PackageUtils;

import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class VisitCompleteFragment extends Fragment
{
    public static final String TAG = VisitCompleteFragment.class.getSimpleName();

    /**
     * Static so that the static handlers and the receiver can reach the current views; onDestroy
     * sets most of them back to null.
     */
    public static ProgressDialog progressDialog = null;
    public static MenuItem      menuItem        = null;
    public static Toolbar       toolbar         = null;    
    public static Button        exitButton      = null;

    public static RelativeLayout subTitleLayout	   = null;
    public static RelativeLayout secondLayout	       = null;
    public static TextView       titleText            = null;
    public static TextView       visitedTimeText      = null;
    public static TextView       delayTimeText        = null;
    public static TextView       versionText          = null;

    public static ImageView cameraStickerImage = null;
    public static ImageView companyLogoImage  = null;

    public boolean active = true;

    /**
     * Set to the activity in onCreateView, overwritten with getContext() in refreshInfo, and
     * cleared in onDestroy.
     */
    public static Context              appContext = null;
    public static Resources            resources = null;
    public static MntDatabase          preferences = null;
    public static Dialog               dialog     = null;

    /**
     * Filled by refreshInfo from the stored company code; null selects the branch that finishes
     * activities or shows the init-failure toast.
     */
    public static CompanyInfoV2 companyInfo = null;

    @SuppressLint("HandlerLeak")
    public static Handler iconAnimationHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            try {
                ImageView icon = (ImageView)message.obj;
                icon.setAnimation(AnimationUtils.loadAnimation(getAppContext(), R.anim.animation_incease_scale));
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
    };

    // Removes every fragment except this one, the exit fragment and the QR fragment
    @SuppressLint("HandlerLeak")
    public static Handler fragmentCleanupHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            try {
                // message.obj must be a FragmentManager; onCreateView posts it with a one-second
                // delay. Each removal is its own committed transaction, and fragments with a null
                // tag are removed too because the equals checks fail for them.
                final FragmentManager manager = (FragmentManager)message.obj;

                for (Fragment fragment : manager.getFragments()) {
                    if ((null != fragment) && !TAG.equals(fragment.getTag()) && !ExitReadyFragment.TAG.equals(fragment.getTag()) && !BeaconFragment.TAG.equals(fragment.getTag())) {
                        manager.beginTransaction().detach(fragment).remove(fragment).commit();
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
    };

    /**
     * Static accessors; each returns null before binding and after onDestroy.
     */
    public static Context getAppContext() {
        return appContext;
    }
    public static TextView getDelayTimeText() {
        return delayTimeText;
    }
    public static ProgressDialog getProgressDialog() {
        return progressDialog;
    }
    /**
     * Stores the dialog and returns the same object.
     */
    public static ProgressDialog setProgressDialog(ProgressDialog progressDialog) {
        VisitCompleteFragment.progressDialog = progressDialog;
        return progressDialog;
    }
    public static ImageView getCompanyLogoImage() {
        return companyLogoImage;
    }
    public static MenuItem getRefreshMenuItem() {
        return menuItem;
    }
    public static Toolbar getToolbar() {
        return toolbar;
    }
    public static RelativeLayout getSubTitleLayout() {
        return subTitleLayout;
    }
    public static Button getExitButton() {
        return exitButton;
    }

    /**
     * One listener serves every button; bindViews attaches it to btnExit, btnSeconArea and btnQuestion.
     */
    public View.OnClickListener clickListener = view -> onButtonClick(view);

    /**
     * The exit case adds ExitReadyFragment on top of this one with a back stack entry; any
     * exception in any case is only logged.
     */
    private void onButtonClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnExit:
                    final ExitReadyFragment exitFragment = new ExitReadyFragment();

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();

                    transaction.setCustomAnimations(R.anim.animation_left_in, R.anim.animation_left_out);
                    transaction.add(R.id.content_frame, exitFragment, ExitReadyFragment.TAG);
                    transaction.addToBackStack(ExitReadyFragment.TAG);
                    transaction.commit();
                    break;
                case R.id.btnSeconArea:
                    // Applies the camera policy only when the stored ConfigInfo camera value is
                    // exactly "on"; a missing value falls back to "off".
                    if ("on".equals(preferences.queryValue("ConfigInfo", "camera", "off"))) {
                        PolicyDispatcher.applyCameraPolicy(appContext, true);
                    }

                    Intent intent = new Intent(appContext, ActivityQRScanManager.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    break;
                case R.id.btnQuestion:
                    final RelativeLayout dialogLayout = (RelativeLayout)View.inflate(getContext(), R.layout.layout_dialog_common_text, null);
                    final TextView basicTitle = (TextView)dialogLayout.findViewById(R.id.tvTitle);
                    final TextView dialogDesc = (TextView)dialogLayout.findViewById(R.id.tvDescription);

                    basicTitle.setText(R.string.request_gps_value_release_dialog_title);
                    dialogDesc.setText(R.string.request_gps_value_release_dialog_description);

                    // This local dialog shadows the static dialog field, which stays null.
                    final Dialog dialog = new Dialog(getContext());

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogLayout);
                    dialog.show();
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Loaded from device_lock_time by startTimer; the tick task measures elapsed time from it.
     */
    public long lockStartTime = 0;

    public long currentTime   = 0;
    public long elapsedTime   = 0;

    /**
     * Created by startTimer and cancelled and cleared by stopTimer.
     */
    public Timer  timer        = null;
    public String lockTimeText = null;

    // Updates the elapsed time since the device lock and posts it to the delay time view
    public class DelayTickTask extends TimerTask
    {
        @Override
        public void run() {
            try {
                // Runs on the Timer thread, so it only stores elapsedTime and posts updateTask to
                // the view, which sets the text on the UI thread. After onDestroy the view getter
                // returns null, the post throws, and the exception is logged.
                currentTime   = System.currentTimeMillis();
                elapsedTime   = currentTime - lockStartTime;
                long timeBase = elapsedTime / 1000;
                int second    = (int)(timeBase % 60);
                int minute    = (int)((timeBase / 60) % 60);
                int hour      = (int)((timeBase / 60) / 60);
                getDelayTimeText().post(updateTask);
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
    }

    /**
     * Example: elapsedTime 3,725,000 ms gives 3725 s and 62 min, so hour 1, minute 2, second 5,
     * shown as "01:02:05". Hours are not wrapped at 24.
     */
    private void updateElapsedTime() {
        try {
            int totalSeconds = (int)(elapsedTime / 1000);
            int totalMinutes = totalSeconds / 60;
            int hour = totalMinutes / 60;
            int second = totalSeconds % 60;
            int minute = totalMinutes % 60;
            if (null != delayTimeText) {
                delayTimeText.setText(String.format("%02d:%02d:%02d", hour, minute, second));
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public Runnable updateTask = () -> updateElapsedTime();

    /**
     * A missing lock time falls back to now, so the counter starts at zero; a non-numeric stored
     * value makes Long.valueOf throw, which onResume catches. The first tick runs after 1 s and
     * then every 200 ms, so the shown seconds lag by at most about 0.2 s.
     */
    public void startTimer() {
        String lockTime = preferences.queryValue("DeviceInfo", "device_lock_time", String.valueOf(System.currentTimeMillis()));
        currentTime   = System.currentTimeMillis();
        int second    = (int)((currentTime - lockStartTime - 60000) / 1000);
        int minute    = second / 60;
        int hour      = minute / 60;
        lockStartTime = Long.valueOf(lockTime);
        timer         = new Timer();
        timer.schedule(new DelayTickTask(), 1000, 200);
    }

    /**
     * purge then cancel stops the Timer thread, and resetting to null makes repeat calls do
     * nothing.
     */
    public void stopTimer() {
        if (null != timer) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    public static VisitCompleteFragment newInstance() {
        return new VisitCompleteFragment();
    }

    /**
     * The toolbar is looked up in the activity rather than in this fragment's view; all three
     * buttons share clickListener.
     */
    public final void bindViews(View view) {
        try {
            toolbar      = (Toolbar)getActivity().findViewById(R.id.toolbar);
            exitButton   = (Button)view.findViewById(R.id.btnExit);
            exitButton.setOnClickListener(clickListener);
            view.findViewById(R.id.btnSeconArea).setOnClickListener(clickListener);
            view.findViewById(R.id.btnQuestion).setOnClickListener(clickListener);

            versionText	       = (TextView)view.findViewById(R.id.tvVersion);
            subTitleLayout     = (RelativeLayout)view.findViewById(R.id.rlSubTitle);
            titleText	       = (TextView)view.findViewById(R.id.tvTitle);
            visitedTimeText    = (TextView)view.findViewById(R.id.tvVisitedTime);
            delayTimeText      = (TextView)view.findViewById(R.id.tvDelayTime);
            cameraStickerImage = (ImageView)view.findViewById(R.id.ivCameraSticker);
            companyLogoImage   = (ImageView)view.findViewById(R.id.ivCompanyLogo);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Always returns true, even when a step throws; failures are only logged. A missing
     * device_lock_time reads as now, so the visited time shows the current time and the delay
     * starts at zero.
     */
    public final boolean refreshInfo() {
        // Example: a lock time 90,000 ms ago gives 90 s, so the visited time shows the lock time
        // and the delay shows "00:01:30".
        try {
            appContext = getContext();
            preferences = MntDatabase.getInstance(getContext());
            if (null != versionText)
                versionText.setText(PackageUtils.getVersionName(appContext, appContext.getPackageName()));

            // Without both time views bound, the company lookup and service start below are
            // skipped as well.
            if ((null != visitedTimeText) && (null != delayTimeText)) {
                long lockTime = Long.valueOf(preferences.queryValue("DeviceInfo", "device_lock_time", String.valueOf(System.currentTimeMillis())));
                long elapsed  = System.currentTimeMillis() - lockTime;
                visitedTimeText.setText(MntUtil.formatTime(lockTime));

                int totalSeconds = (int)(elapsed / 1000);
                int totalMinutes = totalSeconds / 60;
                int hour = totalMinutes / 60;
                int second = totalSeconds % 60;
                int minute = totalMinutes % 60;
                delayTimeText.setText(String.format("%02d:%02d:%02d", hour, minute, second));

                String companyCode = MntDatabase.readCompanyCode(preferences);

                companyInfo = GatekeeperSync.getCompanyInfoByCode(getContext(), companyCode);

                // With no company info, a compatible device that has the named package installed
                // but no policy manager finishes all activities; a compatible device without that
                // package does nothing; an incompatible device gets a toast.
                if (null == companyInfo) {
                    if (MntUtil.isCompatibleDevice(appContext)) {
                        boolean stickerAdmin = PackageUtils.isPackageInstalled(appContext.getPackageManager(), "com.talsara.mobilestickermanager");

                        if (stickerAdmin) {
                            if (null == DeviceAdminHelper.getStickerPolicyManager(appContext)) {
                                MntUtil.finishAllActivities();
                            }
                        }
                    } else {
                        MntUtil.showToastResourceOnUiThread(getContext(), R.string.qrcode_toast_init_failed);
                    }
                } else {
                    final String iconPath = FileUtils.getBasePath(getContext(), "/MobileSticker/task/");
                    final String iconName = "company_icon.png";

                    String iconUrl = companyInfo.getAddress();

                    // The logo is kept at a fixed path and downloaded only when that file is
                    // missing. Any earlier progress dialog is dismissed first so only one is
                    // shown, and httpHandler later reads the same path.
                    if (!FileUtils.fileExists(iconPath + iconName)) {
                        if (null != progressDialog) {
                            MntUtil.dismissProgressDialog(progressDialog);
                            progressDialog = null;
                        }
                        progressDialog = MntUtil.showProgressDialogResource(appContext, R.string.popup___please_wait);

                        HttpClient.HttpRequest request = new HttpClient.HttpRequest(2003, iconUrl, null, iconPath + iconName, httpHandler, null);
                        HttpClient httpClient = new HttpClient();

                        httpClient.send(request);
                    } else {
                        getCompanyLogoImage().setImageDrawable(Drawable.createFromPath(iconPath + iconName));
                    }
                    // The service is started whenever company info exists, whether or not a
                    // download was needed; the extra names this class as the sender.
                    Intent serviceIntent = new Intent();
                    serviceIntent.putExtra("extra_broadcast_sender", VisitCompleteFragment.class.getName());
                    ServiceAEGIS.startAegisService(getContext(), serviceIntent);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return true;
    }

    @SuppressLint("HandlerLeak")
    public Handler httpHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            try
            {
                boolean result = true;

                int action = message.what;
                int responseCode = message.arg1;
                String desc = "";

                AppLogger.logInfo(TAG, "<<<<< RECEIVE HTTP: " + HttpClient.ActionNames.getRequestName(message.what) + " / response code: " + responseCode);

                if (null != progressDialog) {
                    MntUtil.dismissProgressDialog(progressDialog);
                    progressDialog = null;
                }

                if (HttpURLConnection.HTTP_OK != responseCode) {
                    result = false;
                    desc = String.valueOf(responseCode);
                }
                if (result) {
                    switch (action) {
                        case 2003:
                            final String iconPath = FileUtils.getBasePath(getContext(), "/MobileSticker/task/");
                            final String iconName = "company_icon.png";

                            getCompanyLogoImage().setImageDrawable(Drawable.createFromPath(iconPath + iconName));
                            break;
                    }
                }
                AppLogger.logDebug(TAG, "[" + TAG + "] " + HttpClient.ActionNames.getRequestName(action) + " request result : " + result);
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.logDebug(TAG, TAG + " create");
        super.onCreate(savedInstanceState);
        try {
            setHasOptionsMenu(true);

            IntentFilter filter = new IntentFilter();
            // Registered in onCreate and unregistered in onDestroy, so the receiver lives across
            // view recreation. From API 26 it registers through ColorResources as not exported.
            filter.addAction("com.talsara.aegis.vt.MSTICKER_REFRESH_VIEW");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ColorResources.registerReceiver(getActivity(), refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(refreshReceiver, filter);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();

                // Broadcasts without an action are ignored.
                if (null == action) {
                    return;
                }
                switch (action){
                    case "com.talsara.aegis.vt.MSTICKER_REFRESH_VIEW":
                        if (null != getRefreshMenuItem()) {
                            getRefreshMenuItem().setVisible(true);
                        }
                        // Only the logo view is null-checked; if the toolbar, subtitle or exit
                        // button is unbound, the call throws and the exception is logged.
                        if (null != getCompanyLogoImage()) {
                            final String iconPath = FileUtils.getBasePath(getContext(), "/MobileSticker/task/");
                            final String iconName = "company_icon.png";

                            getToolbar().setBackground(ColorResources.getDrawable(getAppContext(), R.color.common_base_color));
                            getSubTitleLayout().setBackground(ColorResources.getDrawable(getAppContext(), R.color.common_base_color));
                            getExitButton().setBackground(ColorResources.getDrawable(getAppContext(), R.drawable.style_common_btn_new));
                            getCompanyLogoImage().setImageDrawable(Drawable.createFromPath(iconPath + iconName));
                        }
                        break;
                }
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        try {
            // Hides four of the host's menu items. findItem returns null for an id the menu lacks,
            // which throws here and leaves the later items unchanged.
            menu.findItem(R.id.action_refresh_policy).setVisible(false);
            menu.findItem(R.id.action_refresh_qrcode).setVisible(false);
            menu.findItem(R.id.action_refresh_qrcode_mdm_release).setVisible(false);
            menu.findItem(R.id.action_second_area).setVisible(false);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_n_visit_complete_gatekeeper, container, false);

        try {
            appContext = getActivity();
            resources  = getContext().getResources();
            preferences = MntDatabase.getInstance(getContext());
            bindViews(rootView);

            // refreshInfo always returns true, so the cleanup sweep is always scheduled.
            if (refreshInfo()) {
                Message message = new Message();
                message.obj = getFragmentManager();
                fragmentCleanupHandler.sendMessageDelayed(message, 1000);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        AppLogger.logDebug(TAG, TAG + " pause");
        super.onPause();
        try {
            // Paired with startTimer in onResume, so at most one timer runs while the fragment is
            // resumed.
            stopTimer();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void onResume(){
        AppLogger.logDebug(TAG, TAG + " resume");
        super.onResume();
        try {
            // On first display, onCreateView has already called refreshInfo, so it runs twice.
            refreshInfo();
            startTimer();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onDestroy() {
        AppLogger.logDebug(TAG, TAG + " destroy");
        super.onDestroy();
        // appContext and the views are cleared before unregistering. Static handlers that fire
        // after this read null.
        appContext = null;
        toolbar = null;
        exitButton = null;
        versionText = null;
        subTitleLayout = null;
        titleText = null;
        visitedTimeText = null;
        delayTimeText = null;
        cameraStickerImage = null;
        companyLogoImage = null;
        MntUtil.dismissProgressDialog(progressDialog);
        progressDialog = null;
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException;
            // that exception is caught and logged here.
            getActivity().unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
