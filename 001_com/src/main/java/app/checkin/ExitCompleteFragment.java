/*
 * Shows the exit-complete screen and, once its view is inflated, tears down local state: it writes
 * off flags, clears the DeviceInfo table, deletes the app's base data folder, turns off app
 * protection, stops or sends a destroy request to each policy service found running, and cancels
 * notification 10001. It then removes every other fragment from its manager. The remove button
 * does the rest of the exit: it drops device admin, launches a release action in the companion
 * package if installed, clears ConfigInfo, finishes all activities and requests uninstalls of this
 * app and the companion.
 */
package app.checkin;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.mnt.MntUtil;
import com.talsara.gatekeeper.service.ServiceMonitoringApp;
import com.talsara.gatekeeper.service.ServicePolicy;
import com.talsara.gatekeeper.service.ServicePolicyMFLG;
import com.talsara.gatekeeper.service.ServicePolicyMFSS;

import java.util.List;

import app.config.AppConfig;
import app.control.DeviceAdminHelper;
import app.control.PolicyDispatcher;
import app.device.AppLogger;
import app.device.FileUtils;
import app.device.MntDatabase;
import app.device.NotificationHelper;
import app.device.PackageUtils;

public class ExitCompleteFragment extends Fragment {

    public static final String TAG = ExitCompleteFragment.class.getSimpleName();

    public static ProgressDialog progressDialog = null;

    public Toolbar toolbar = null;

    public Button removeAppButton = null;

    public TextView releasePolicyDescription = null;

    /**
     * Static, so one handle is shared by all instances; onCreateView and setupToolbar reassign it
     * each time they run.
     */
    public static MntDatabase configStore = null;

    public boolean isActive = true;

    public OnClickListener removeAppListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {
                case R.id.btnRemoveApp:
                    // Device admin removal is attempted only when the helper can supply a policy
                    // manager; otherwise the flow goes straight on.
                    if (DeviceAdminHelper.getDevicePolicyManager(getContext()) != null) {
                        DeviceAdminHelper.removeDeviceAdmin(getContext());
                    }

                    // The release launch needs both the companion package installed and its policy
                    // manager available; if either is missing this step is skipped and the
                    // remaining cleanup still runs.
                    if (PackageUtils.isPackageInstalled(getContext().getPackageManager(), "com.talsara.mobilestickermanager")) {
                        if (DeviceAdminHelper.getStickerPolicyManager(getContext()) != null) {
                            // start deactivate license
                            ComponentName nnStickerDeviceAdmin = new ComponentName("com.talsara.mobilestickermanager", "com.talsara.mobilestickermanager.ActivityLicense");

                            // A launcher-style main intent aimed at the companion's license
                            // activity, with NEW_TASK set and extra_action_type carrying release.
                            Intent deviceResetBroadcast = new Intent(Intent.ACTION_MAIN);
                            deviceResetBroadcast.addCategory(Intent.CATEGORY_LAUNCHER);
                            deviceResetBroadcast.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            deviceResetBroadcast.putExtra("extra_action_type", "release");
                            deviceResetBroadcast.setComponent(nnStickerDeviceAdmin);
                            startActivity(deviceResetBroadcast);
                        }
                    }

                    // This local handle shadows the static field; clearing ConfigInfo here also
                    // erases the off flags onCreateView wrote into that table.
                    MntDatabase configStore = MntDatabase.getInstance(getContext());
                    configStore.clearTable("ConfigInfo");

                    MntUtil.finishAllActivities();

                    // This app's uninstall is requested first, then the companion's, which is
                    // checked again before its request.
                    PackageUtils.requestUninstall(getContext(), getContext().getPackageName());
                    if (PackageUtils.isPackageInstalled(getContext().getPackageManager(), "com.talsara.mobilestickermanager")) {
                        PackageUtils.requestUninstall(getContext(), "com.talsara.mobilestickermanager");
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.logDebug(TAG, TAG + " create");
        super.onCreate(savedInstanceState);
        // Enables options-menu callbacks; the menu overrides below just pass through to the
        // superclass.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_n_exit_complete, container, false);

        // All teardown shares one try block, so an exception at any step skips every later step,
        // including view binding, toolbar setup and fragment removal, and is only logged; the
        // inflated view is still returned.
        try {
            configStore = MntDatabase.getInstance(getContext());
            // The two DeviceInfo writes are wiped by the clearTable call right after; only the
            // ServicePolicy off flag in ConfigInfo persists until the remove button clears that
            // table.
            configStore.upsertValue("DeviceInfo", "device_lock_status", "off");
            configStore.upsertValue("DeviceInfo", "company_info_agree_terms", "off");
            configStore.upsertValue("ConfigInfo", ServicePolicy.class.getName(), "off");
            configStore.clearTable("DeviceInfo");

            String baseFilePath = FileUtils.getBasePath(getContext(), "/MobileSticker");
            FileUtils.deleteRecursively(baseFilePath);

            // Passing false switches the app protection policy off.
            PolicyDispatcher.applyAppProtectionPolicy(getContext(), false);

            // 정책 적용 서비스 실행 중이면 중지, 실행 정책 설정값 off 설정
            if (MntUtil.isServiceRunning(getContext(), ServicePolicy.class.getName())) {
                // ServicePolicy is stopped directly with stopService, while the other services
                // below are sent a start intent carrying extra_destroy=yes instead.
                configStore.upsertValue("ConfigInfo", ServicePolicy.class.getName(), "off");
                Intent serviceIntent = new Intent(getContext(), ServicePolicy.class);
                getContext().stopService(serviceIntent);
            }

            // 서비스 정책 적용 서비스 실행 중이면 destroy 전송, 실행 정책 설정값 off 설정
            if (MntUtil.isServiceRunning(getContext(), ServicePolicyMFSS.class.getName())) {
                configStore.upsertValue("ConfigInfo", ServicePolicyMFSS.class.getName(), "off");

                Intent serviceIntent = new Intent(getContext(), ServicePolicyMFSS.class);
                serviceIntent.putExtra("extra_destroy", "yes");

                // startForegroundService is used only when this app targets API 26 (O) or higher
                // and the device also runs 26 or higher; for example, target 25 on an API 30
                // device falls back to startService.
                if ( (PackageUtils.getTargetSdkVersion(getContext(), getContext().getPackageName()) >= Build.VERSION_CODES.O) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ) {
                    getContext().startForegroundService(serviceIntent);
                } else {
                    getContext().startService(serviceIntent);
                }

                // Because this check is nested, the monitoring service is addressed only when
                // AppConfig.featureEnabled is true and ServicePolicyMFSS was found running.
                if (AppConfig.featureEnabled) {
                    // 보안스캔 서비스 실행 중일 경우, destroy 전송
                    if (MntUtil.isServiceRunning(getContext(), ServiceMonitoringApp.class.getName())) {
                        Intent monitoringIntent = new Intent(getContext(), ServiceMonitoringApp.class);
                        monitoringIntent.putExtra("extra_destroy", "yes");

                        if ( (PackageUtils.getTargetSdkVersion(getContext(), getContext().getPackageName()) >= Build.VERSION_CODES.O) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ) {
                            getContext().startForegroundService(monitoringIntent);
                        } else {
                            getContext().startService(monitoringIntent);
                        }
                    }
                }
            }

            // MFLG 정책 서비스 실행 중일 경우, destroy 전송
            if (MntUtil.isServiceRunning(getContext(), ServicePolicyMFLG.class.getName())) {
                // Same pattern as the block above: record off, then send a destroy intent with the
                // same API-level choice of start method.
                configStore.upsertValue("ConfigInfo", ServicePolicyMFLG.class.getName(), "off");

                Intent serviceIntent = new Intent(getContext(), ServicePolicyMFLG.class);
                serviceIntent.putExtra("extra_destroy", "yes");

                if ( (PackageUtils.getTargetSdkVersion(getContext(), getContext().getPackageName()) >= Build.VERSION_CODES.O) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ) {
                    getContext().startForegroundService(serviceIntent);
                } else {
                    getContext().startService(serviceIntent);
                }
            }

            NotificationHelper.cancelNotification(getContext(), 10001);

            // Views are bound and the button listener attached only after all teardown steps
            // succeeded.
            bindViews(rootView);
            removeAppButton.setOnClickListener(removeAppListener);

            setupToolbar();

            // Each fragment whose tag differs from TAG gets its own detach-and-remove transaction,
            // and null list entries are skipped; this fragment survives only because it was added
            // under TAG.
            FragmentManager fragmentManager = getFragmentManager();
            List<Fragment> fragmentList = fragmentManager.getFragments();
            for (Fragment fragment : fragmentList) {
                if (fragment != null) {
                    if (!TAG.equals(fragment.getTag())) {
                        // commit is asynchronous, so the removals take effect after this loop
                        // finishes.
                        fragmentManager.beginTransaction().detach(fragment).remove(fragment).commit();
                    }
                }
            }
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
            // The toolbar belongs to the host activity, so its title is set again on every resume.
            setupToolbar();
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
            // If an id is absent, findViewById yields null and the later setOnClickListener call
            // in onCreateView throws into that method's catch.
            removeAppButton = (Button)rootView.findViewById(R.id.btnRemoveApp);
            releasePolicyDescription = (TextView)rootView.findViewById(R.id.tvReleasePolicyDescription);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Refreshes the shared configStore and sets the activity toolbar title; it returns true even
     * when an exception was caught and logged.
     */
    public final boolean setupToolbar() {
        try {
            configStore = MntDatabase.getInstance(getContext());

            // Looked up through the activity, not rootView, because the toolbar lives in the host
            // activity's layout.
            toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
            toolbar.setTitle(R.string.common_mobilesticker_toolbar_title_exit_coomplete);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return true;
    }

}
