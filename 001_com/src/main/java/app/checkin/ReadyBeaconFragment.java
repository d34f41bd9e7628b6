/*
 * Waits for an unlock broadcast while a beacon scanner service runs, then moves to the
 * exit-complete screen. onCreate registers unlockReceiver for the unlock action and starts
 * ServiceBeaconScanner; onDestroy unregisters it, stops the service, dismisses the dialog and
 * clears the static view fields. On a success broadcast the receiver shows a progress dialog and
 * posts a message to handler, which dismisses it, parses the default sync response and, when the
 * result is 1, replaces the content frame with ExitCompleteFragment. Views and the dialog live in
 * static fields, shared across instances.
 */
package app.checkin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.mnt.MntUtil;
import com.talsara.gatekeeper.libadc.service.ServiceBeaconScanner;

import app.device.AppLogger;
import app.device.GatekeeperSync;
import app.device.MntDatabase;

public class ReadyBeaconFragment extends Fragment {

    public static final String TAG = ReadyBeaconFragment.class.getSimpleName();

    /**
     * Static and reachable through getProgressDialog and setProgressDialog; the receiver sets it
     * and the handler and onDestroy dismiss and null it.
     */
    public static ProgressDialog progressDialog = null;

    /**
     * These view fields are static, so they outlive any one instance; onDestroy nulls them to drop
     * the references.
     */
    public static Toolbar toolbar = null;

    public static Button backButton = null;
    public static Button questionButton = null;

    public static ImageView waveImage = null;

    public static MntDatabase configStore = null;

    public boolean isActive = true;

    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {
                case R.id.btnBack:
                    // Back removes this fragment through the activity's manager without adding a
                    // back-stack entry.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(ReadyBeaconFragment.this).commit();
                    break;

                case R.id.btnQuestion:
                    // Inflated with no parent, then shown in a title-less dialog holding the
                    // explanatory title and description.
                    RelativeLayout messageLayout = (RelativeLayout)View.inflate(getContext(), R.layout.layout_dialog_common_text, null);
                    TextView title = (TextView)messageLayout.findViewById(R.id.tvTitle);
                    TextView description = (TextView)messageLayout.findViewById(R.id.tvDescription);
                    title.setText(R.string.request_gps_value_release_dialog_title);
                    description.setText(R.string.request_gps_value_release_dialog_description);

                    Dialog messageDialog = new Dialog(getContext());
                    messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    messageDialog.setContentView(messageLayout);
                    messageDialog.show();
                    break;
            }
        }
    };

    public final BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();

                // Broadcasts without an action are ignored.
                if (action == null) {
                    return;
                }

                if ("com.talsara.aegis.vt.MSTICKER_UNLOCK".equals(action)) {
                    String companyCode = intent.getStringExtra("extra_company_code");
                    String returnCode = intent.getStringExtra("extra_return_code");
                    AppLogger.logDebug(TAG, ">>>>> Sound QR Scanning Result - " + returnCode + " / " + companyCode);

                    // Any other return code, including a missing extra, is logged and then
                    // ignored, so no dialog appears and the screen stays as is.
                    if ("success".equals(returnCode)) {
                        // Progress Dialog Display
                        progressDialog = MntUtil.showProgressDialogResource(getContext(), R.string.qrcode_progress_text_init);

                        Message msg = new Message();
                        msg.obj = "1";

                        // Posting through the handler runs the result handling on the handler's
                        // looper rather than inside onReceive.
                        getHandler(ReadyBeaconFragment.this).sendMessage(msg);
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Progress Dialog Close
            MntUtil.dismissProgressDialog(progressDialog);
            progressDialog = null;

            // The result comes from the shared GatekeeperSync.defaultResponse, not from the
            // message contents.
            String resultCode = GatekeeperSync.parseResult(getContext(), GatekeeperSync.defaultResponse);

            // Only a result of 1 navigates; any other value leaves this screen showing with the
            // dialog already closed.
            if ("1".equals(resultCode)) {
                ExitCompleteFragment completeFragment = new ExitCompleteFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.animation_left_in, R.anim.animation_left_out);
                // The TAG passed here matters: ExitCompleteFragment removes every fragment whose
                // tag differs from its own TAG, so a different tag would make it remove itself.
                // commitAllowingStateLoss lets the commit proceed even after state has been saved.
                transaction.replace(R.id.content_frame, completeFragment, ExitCompleteFragment.TAG);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.logDebug(TAG, TAG + " create");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talsara.aegis.vt.MSTICKER_UNLOCK");
        // Registered as not exported through a compat helper; this registration is paired with the
        // unregisterReceiver call in onDestroy.
        app.compat.ColorResources.registerReceiver(getActivity(), unlockReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        getActivity().startService(new Intent(getActivity(), ServiceBeaconScanner.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_n_exit_ready_beacon, container, false);

        try {
            configStore = MntDatabase.getInstance(getContext());

            // 뷰 바인드
            bindViews(rootView);
            setupConfig();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // findItem returns null when the menu lacks an id, and setVisible would then throw, since
        // this method has no try block.
        MenuItem menuRefresh = menu.findItem(R.id.action_refresh_policy);
        menuRefresh.setVisible(false);

        MenuItem menuQRCodeRefresh = menu.findItem(R.id.action_refresh_qrcode);
        menuQRCodeRefresh.setVisible(false);

        MenuItem menuQRCodeMDMRefresh = menu.findItem(R.id.action_refresh_qrcode_mdm_release);
        menuQRCodeMDMRefresh.setVisible(false);

        MenuItem menuSecondArea = menu.findItem(R.id.action_second_area);
        menuSecondArea.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        AppLogger.logDebug(TAG, TAG + " resume");
        super.onResume();

        try {
            setupConfig();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onPause() {
        AppLogger.logDebug(TAG, TAG + " pause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        AppLogger.logDebug(TAG, TAG + " destroy");
        super.onDestroy();

        try {
            // The receiver is unregistered first; if that throws, the remaining cleanup lines are
            // skipped and only the exception is logged.
            getActivity().unregisterReceiver(unlockReceiver);
            getActivity().stopService(new Intent(getActivity(), ServiceBeaconScanner.class));
            MntUtil.dismissProgressDialog(progressDialog);
            progressDialog = null;
            toolbar = null;
            backButton = null;
            questionButton = null;
            waveImage = null;
            // Clearing pending messages stops a queued success message from navigating after this
            // fragment is destroyed.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /****************************************************************
     * CUSTOM METHOD
     ****************************************************************/

    /**
     * Bind Views
     *
     * @param rootView
     */
    public final void bindViews(View rootView) {
        try {
            // Unlike ExitCompleteFragment, listeners are attached here during binding.
            backButton      = (Button)rootView.findViewById(R.id.btnBack);
            backButton.setOnClickListener(clickListener);

            questionButton   = (Button)rootView.findViewById(R.id.btnQuestion);
            questionButton.setOnClickListener(clickListener);

            waveImage       = (ImageView)rootView.findViewById(R.id.ivWave);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Only refreshes the shared configStore handle; it returns true whether or not an exception
     * was logged.
     */
    public final boolean setupConfig() {
        try {
            configStore = MntDatabase.getInstance(getContext());
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return true;
    }

    public static ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * Replaces the shared dialog reference and returns the new value.
     */
    public static ProgressDialog setProgressDialog(ProgressDialog progressBar) {
        progressDialog = progressBar;
        return progressDialog;
    }

    /**
     * Static access to an instance's handler, used by the receiver to post the success message.
     */
    public static Handler getHandler(ReadyBeaconFragment readyBeaconFragment) {
        return readyBeaconFragment.handler;
    }

}
