/*
 * Shows a QR exit screen with back and help buttons, then waits for a broadcast that reports an
 * unlock result. onCreate registers unlockReceiver. On a "success" return code, the receiver shows
 * a progress dialog and posts a message to handler. The handler dismisses the dialog and parses
 * GatekeeperSync.defaultResponse; on "1" it swaps in ExitCompleteFragment, stores "off" for the
 * ServicePolicy setting and stops that service. Views, the dialog and the database controller sit
 * in static fields, so every instance shares them, and onDestroy clears them, unregisters the
 * receiver and drops queued messages.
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
import com.talsara.gatekeeper.service.ServicePolicy;

import app.device.AppLogger;
import app.device.GatekeeperSync;
import app.device.MntDatabase;

public class BeaconFragment extends Fragment {

    public static final String TAG = BeaconFragment.class.getSimpleName();

    // Define
    public static ProgressDialog progressDialog = null;
    public static Toolbar toolbar = null;
    public static Button btnBack = null;
    public static Button btnQuestion = null;
    public static ImageView waveView = null;

    // Member
    public static MntDatabase controller = null;
    public boolean ready = true;

    public BeaconFragment() {
    }

    public static ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * Stores the dialog and returns it, so a caller can assign and keep the same reference in one
     * expression, as unlockReceiver does.
     */
    public static ProgressDialog setProgressDialog(ProgressDialog dialog) {
        progressDialog = dialog;
        return progressDialog;
    }

    /**
     * Reads the instance handler through a static accessor, so parent must be non-null.
     */
    public static Handler getHandler(BeaconFragment parent) {
        return parent.handler;
    }

    public static MntDatabase getController() {
        return controller;
    }

    /**
     * Looks up both buttons and the wave image in rootView and routes both clicks to
     * onClickListener. If an id is missing, findViewById returns null and the exception is only
     * logged, leaving the later fields unset.
     */
    public final void initViews(View rootView) {
        try {
            btnBack = (Button) rootView.findViewById(R.id.btnBack);
            btnBack.setOnClickListener(onClickListener);

            btnQuestion = (Button) rootView.findViewById(R.id.btnQuestion);
            btnQuestion.setOnClickListener(onClickListener);

            waveView = (ImageView) rootView.findViewById(R.id.ivWave);
        } catch (NullPointerException e) {
            AppLogger.logException(TAG, e);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Fetches the MntDatabase singleton into the static controller. Because result is never
     * changed, this returns true in every case, even when getInstance throws and the exception is
     * only logged.
     */
    public final boolean initController() {
        boolean result = true;
        try {
            controller = MntDatabase.getInstance(getContext());
        } catch (NullPointerException e) {
            AppLogger.logException(TAG, e);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.logDebug(TAG, TAG + " create");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Register unlock receiver
        IntentFilter unlockFilter = new IntentFilter();
        unlockFilter.addAction("com.talsara.aegis.vt.MSTICKER_UNLOCK");
        // Registers unlockReceiver for the unlock action as not exported, so other apps cannot
        // deliver it. It stays registered until onDestroy.
        app.compat.ColorResources.registerReceiver(getActivity(), unlockReceiver, unlockFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = (View) inflater.inflate(R.layout.fragment_n_exit_ready_qrcode, container, false);
        try {
            // If getInstance throws here, the catch also skips initViews and initController,
            // leaving the buttons unwired.
            controller = MntDatabase.getInstance(getContext());
            initViews(rootView);
            initController();
        } catch (NullPointerException e) {
            AppLogger.logException(TAG, e);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        AppLogger.logDebug(TAG, TAG + " destroy");
        super.onDestroy();

        // super.onDestroy runs before this cleanup. Unregistering through getActivity throws if
        // the fragment is already detached, and that exception is logged rather than rethrown.
        try {
            // Unregister unlock receiver
            getActivity().unregisterReceiver(unlockReceiver);
        } catch (NullPointerException e) {
            AppLogger.logException(TAG, e);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        try {
            MntUtil.dismissProgressDialog(progressDialog);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        // The static view and dialog fields are cleared so they do not keep this destroyed
        // instance's views reachable.
        progressDialog = null;
        toolbar = null;
        btnBack = null;
        btnQuestion = null;
        waveView = null;

        try {
            // Passing null removes every pending message, so a queued success message cannot reach
            // handleMessage after destruction, where getContext and getFragmentManager would
            // return null.
            handler.removeCallbacksAndMessages(null);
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
    }

    @Override
    public void onResume() {
        AppLogger.logDebug(TAG, TAG + " resume");
        super.onResume();

        try {
            // Refetches controller every time the fragment resumes.
            initController();
        } catch (NullPointerException e) {
            AppLogger.logException(TAG, e);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * No item is handled here, so every selection returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Back removes this fragment with a plain commit, which is not allowed once state is saved.
     * Question builds a titleless dialog from the common text layout, filled with the QR code help
     * strings.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnBack:
                    getActivity().getSupportFragmentManager().beginTransaction().remove(BeaconFragment.this).commit();
                    break;
                case R.id.btnQuestion:
                    RelativeLayout dialogContainer = (RelativeLayout) View.inflate(getContext(), R.layout.layout_dialog_common_text, null);
                    TextView tvQuestionTitle = (TextView) dialogContainer.findViewById(R.id.tvTitle);
                    TextView tvQuestionMessage = (TextView) dialogContainer.findViewById(R.id.tvDescription);
                    tvQuestionTitle.setText(R.string.common_dialog_title_qrcode);
                    tvQuestionMessage.setText(R.string.common_dialog_title_qrcode_dsc);

                    Dialog dialog = new Dialog(getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogContainer);
                    dialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Ignores intents without an action. For the unlock action it reads the company and return
     * codes and logs both. It proceeds only when the return code equals "success"; a null extra
     * fails that comparison instead of throwing.
     */
    public final BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                if ("com.talsara.aegis.vt.MSTICKER_UNLOCK".equals(action)) {
                    String companyCode = intent.getStringExtra("extra_company_code");
                    String resultCode = intent.getStringExtra("extra_return_code");
                    AppLogger.logDebug(TAG, ">>>>> Sound QR Scanning Result - " + resultCode + " / " + companyCode);

                    if ("success".equals(resultCode)) {
                        progressDialog = setProgressDialog(MntUtil.showProgressDialogResource(BeaconFragment.this.getContext(), R.string.qrcode_progress_text_init));

                        // The message carries "1" in obj, but handleMessage never reads obj; the
                        // outcome comes from parsing defaultResponse.
                        Message message = new Message();
                        message.obj = "1";
                        handler.sendMessage(message);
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
     * The handler binds to the looper of the thread that constructs the fragment, and
     * handleMessage runs on that thread while touching views and fragment transactions.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismiss progress dialog
            MntUtil.dismissProgressDialog(progressDialog);
            progressDialog = setProgressDialog(null);

            // Only a parsed value of "1" continues. Any other result leaves the dialog dismissed
            // and the screen unchanged.
            String message = GatekeeperSync.parseResult(getContext(), GatekeeperSync.defaultResponse);
            if ("1".equals(message)) {
                ExitCompleteFragment mExitCompleteFragment = new ExitCompleteFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                transaction.setCustomAnimations(R.anim.animation_left_in, R.anim.animation_left_out);
                transaction.replace(R.id.content_frame, mExitCompleteFragment, ExitCompleteFragment.TAG);
                transaction.addToBackStack(null);
                // commitAllowingStateLoss lets the swap run even after the activity state was
                // saved, at the cost of losing it if that state is restored. addToBackStack(null)
                // lets Back return to this screen.
                transaction.commitAllowingStateLoss();

                // Turn the policy service off and stop it
                controller.upsertValue("ConfigInfo", ServicePolicy.class.getName(), "off");
                getContext().stopService(new Intent(getContext(), ServicePolicy.class));
            }
        }
    };
}
