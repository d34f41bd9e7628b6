/*
 * Lets the user grant the camera, audio and phone-state runtime permissions, and lets them
 * continue only once every permission in PermissionUtil.runtimePermissions is granted.
 * onCreateView inflates the layout, stores the views in static fields through bindViews and
 * attaches the single click listener. That listener either requests missing permissions or sends
 * the user to app settings. onResume re-reads the real grant state and sets every checkbox to
 * match, so the boxes catch up after the permission dialog or settings screen returns.
 * onDestroyView clears the static view references.
 */
package app.checkin;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.device.AppLogger;
import app.device.MntDatabase;
import app.device.PermissionUtil;

public class PermissionFragment extends Fragment
{
    public static final String TAG = PermissionFragment.class.getSimpleName();

    public static ProgressDialog progressDialog      = null;
    public static Toolbar        toolbar             = null;

    /**
     * These view fields are static, so they hold the views of the most recent onCreateView of any
     * instance. onDestroyView sets them back to null, which is why onResume null-checks each one
     * before use.
     */
    public static Button   nextButton          = null;
    public static CheckBox agreeAllCheckBox    = null;
    public static CheckBox audioCheckBox    = null;
    public static TextView audioDescText    = null;
    public static CheckBox cameraCheckBox      = null;
    public static TextView cameraDescText      = null;
    public static CheckBox phoneCheckBox       = null;
    public static TextView phoneDescText       = null;

    public boolean active = true;

    /**
     * Set in onCreateView; onDestroyView clears resources but leaves preferences in place.
     */
    public static Resources   resources  = null;
    public static MntDatabase preferences = null;

    /**
     * Dispatches on the clicked view's id. Any exception is only logged, so a failed click shows
     * nothing to the user.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                switch (view.getId()) {
                    case R.id.btnNext:
                        // Continues only when filterMissingPermissions returns an empty array,
                        // meaning no runtime permission is still missing; otherwise a toast asks
                        // the user to agree.
                        if (0 == PermissionUtil.filterMissingPermissions(getContext(), PermissionUtil.runtimePermissions).length) {
                            final VisitReadyFragment readyFragment = new VisitReadyFragment();

                            FragmentTransaction transaction = getFragmentManager().beginTransaction();

                            transaction.setCustomAnimations(R.anim.animation_left_in, R.anim.animation_left_out);
                            // The transaction uses add rather than replace, so this fragment stays
                            // underneath, and the back stack entry lets Back return here.
                            transaction.add(R.id.content_frame, readyFragment, VisitReadyFragment.TAG);
                            transaction.addToBackStack(VisitReadyFragment.TAG);
                            transaction.commit();
                        } else {
                            MntUtil.showToastResourceOnUiThread(getContext(), R.string.common_mobilesticker_permission_agree_dsc);
                        }
                        break;
                    case R.id.cbAgreeAll:
                        // A checkbox toggles itself before its click listener runs, so isChecked
                        // is the new state: checking it requests all missing permissions in one
                        // call, and unchecking it opens app settings with a release toast.
                        if (getAgreeAllCheckBox().isChecked()) {
                            String[] permissions = PermissionUtil.filterMissingPermissions(getContext(), PermissionUtil.runtimePermissions);

                            // When nothing is missing, no request is made and the box simply stays
                            // checked.
                            if (0 != permissions.length) {
                                if (0 < permissions.length) {
                                    PermissionUtil.requestPermissions(getActivity(), 5468, permissions);
                                }
                            }
                        } else {
                            PermissionUtil.openAppSettings(getActivity());
                            MntUtil.showToastResourceOnUiThread(getContext(), R.string.common_mobilesticker_permission_release_dsc);
                        }
                        break;
                    // Audio, camera and phone request the permission when it is missing. When it is
                    // already granted, they open app settings, where it can be turned off.
                    case R.id.cbPermssionCamera:
                        // The tap has already toggled this box, so its checkmark may not match the
                        // grant until onResume resets it from hasPermission.
                        if (!PermissionUtil.hasPermission(getContext(), Manifest.permission.CAMERA)) {
                            PermissionUtil.requestPermission(getActivity(), Manifest.permission.CAMERA);
                        } else {
                            PermissionUtil.openAppSettings(getActivity());
                            MntUtil.showToastResourceOnUiThread(getContext(), R.string.permission_msg_desc_deactivate);
                        }
                        break;
                    case R.id.cbPermssionAudio:
                        if (!PermissionUtil.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                            PermissionUtil.requestPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
                        } else {
                            PermissionUtil.openAppSettings(getActivity());
                            MntUtil.showToastResourceOnUiThread(getContext(), R.string.permission_msg_desc_deactivate);
                        }
                        break;
                    case R.id.cbPermssionPhone:
                        if (!PermissionUtil.hasPermission(getContext(), Manifest.permission.READ_PHONE_STATE)) {
                            PermissionUtil.requestPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
                        } else {
                            PermissionUtil.openAppSettings(getActivity());
                            MntUtil.showToastResourceOnUiThread(getContext(), R.string.permission_msg_desc_deactivate);
                        }
                        break;
                }
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
    };

    /**
     * Static, so it returns null once onDestroyView has run; the listener reaches it only through
     * a click on a bound view.
     */
    public static CheckBox getAgreeAllCheckBox() {
        return agreeAllCheckBox;
    }

    /**
     * Only looks views up; onCreateView attaches the listeners afterwards. If a lookup throws, the
     * exception is logged and the fields after it keep their previous values.
     */
    public final void bindViews(View view) {
        try {
            nextButton          = (Button)view.findViewById(R.id.btnNext);

            agreeAllCheckBox    = (CheckBox)view.findViewById(R.id.cbAgreeAll);

            audioCheckBox       = (CheckBox)view.findViewById(R.id.cbPermssionAudio);
            audioDescText       = (TextView)view.findViewById(R.id.tvPermssionAudioDsc);
            cameraCheckBox      = (CheckBox)view.findViewById(R.id.cbPermssionCamera);
            cameraDescText      = (TextView)view.findViewById(R.id.tvPermssionCameraDsc);
            phoneCheckBox       = (CheckBox)view.findViewById(R.id.cbPermssionPhone);
            phoneDescText       = (TextView)view.findViewById(R.id.tvPermssionPhoneDsc);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Always returns true, so the checkbox sync in onResume always runs; onCreateView ignores the
     * result.
     */
    public final boolean checkPermissions() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.logDebug(TAG, TAG + " create");
        super.onCreate(savedInstanceState);
        // Opts into the options-menu callbacks, all of which here just defer to the superclass.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        View rootView = inflater.inflate(R.layout.fragment_n_visit_permission, container, false);
        try {
            resources = getContext().getResources();
            preferences = MntDatabase.getInstance(getContext());
            bindViews(rootView);

            // Listeners are attached after bindViews. If a view came back null, the call throws,
            // the remaining setup is skipped and logged, and the layout is still returned.
            agreeAllCheckBox.setOnClickListener(clickListener);
            nextButton.setOnClickListener(clickListener);

            audioCheckBox.setOnClickListener(clickListener);
            cameraCheckBox.setOnClickListener(clickListener);
            phoneCheckBox.setOnClickListener(clickListener);

            checkPermissions();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        AppLogger.logDebug(TAG, TAG + " destroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Drops the static references so they do not point at a destroyed view hierarchy;
        // preferences is not cleared.
        nextButton          = null;
        agreeAllCheckBox    = null;
        audioCheckBox       = null;
        audioDescText       = null;
        cameraCheckBox      = null;
        cameraDescText      = null;
        phoneCheckBox       = null;
        phoneDescText       = null;
        resources           = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        AppLogger.logDebug(TAG, TAG + " pause");
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume(){
        AppLogger.logDebug(TAG, TAG + " resume");
        super.onResume();
        try {
            // Each permission box mirrors hasPermission, and agree-all is checked only when no
            // runtime permission is missing.
            if (checkPermissions()) {
                if (PermissionUtil.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                    if (null != audioCheckBox) {
                        audioCheckBox.setChecked(true);
                    }
                } else {
                    if (null != audioCheckBox) {
                        audioCheckBox.setChecked(false);
                    }
                }
                if (PermissionUtil.hasPermission(getContext(), Manifest.permission.CAMERA)) {
                    if (null != cameraCheckBox) {
                        cameraCheckBox.setChecked(true);
                    }
                } else {
                    if (null != cameraCheckBox) {
                        cameraCheckBox.setChecked(false);
                    }
                }
                if (PermissionUtil.hasPermission(getContext(), Manifest.permission.READ_PHONE_STATE)) {
                    if (null != phoneCheckBox) {
                        phoneCheckBox.setChecked(true);
                    }
                } else {
                    if (null != phoneCheckBox) {
                        phoneCheckBox.setChecked(false);
                    }
                }
                // For example, with camera granted but audio missing, the camera box is checked
                // while both the audio box and agree-all are unchecked.
                if (0 == PermissionUtil.filterMissingPermissions(getContext(), PermissionUtil.runtimePermissions).length) {
                    if (null != agreeAllCheckBox) {
                        agreeAllCheckBox.setChecked(true);
                    }
                } else {
                    if (null != agreeAllCheckBox) {
                        agreeAllCheckBox.setChecked(false);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
