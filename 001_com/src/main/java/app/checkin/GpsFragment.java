/*
 * Runs a location-based exit request screen. Confirming the request calls startLocationUpdates,
 * which registers listeners on the gps, network and passive providers and schedules
 * locationHandler. That handler re-registers the listeners, waits again, then reads the providers'
 * last known fixes. It rejects mock or stale fixes, measures the distance to the nearest site
 * returned by GatekeeperSync.getCompanyInfo, and either opens ExitCompleteFragment or shows how
 * many metres are still missing. Context, LocationManager, listeners, progress dialog and
 * FragmentManager live in static fields shared by the instance callbacks and the static handlers,
 * so initServices and onCreateView must run before any static path. A broadcast receiver offers
 * the same request and passes an unlock result to serviceStopHandler.
 */
package app.checkin;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.constant.InitData;
import com.talsara.gatekeeper.constant.LocationInfoGK;
import com.talsara.gatekeeper.mnt.MntUtil;
import com.talsara.gatekeeper.service.ServicePolicy;

import app.config.AppConfig;
import app.control.DeviceAdminHelper;
import app.device.AppLogger;
import app.device.DeviceInfo;
import app.device.FileUtils;
import app.device.GatekeeperSync;
import app.device.MntDatabase;
import app.device.PermissionUtil;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class GpsFragment extends Fragment {
    public static final String TAG = GpsFragment.class.getSimpleName();
    public boolean active = true;
    /**
     * Shared context for all static code. It is set by initServices in onCreateView and onResume,
     * and cleared in onDestroy, so static calls made after destruction see null until the fragment
     * is shown again.
     */
    public static Context appContext = null;
    /**
     * Single progress dialog shared by startLocationUpdates, the receiver and the handlers. Every
     * finishing path dismisses it and sets it back to null, so a later show never leaves an older
     * dialog behind.
     */
    public static ProgressDialog progressDialog = null;
    public static Toolbar toolbar = null;
    public static Button backButton = null;
    public static Button questionButton = null;

    /**
     * Database handle taken from MntDatabase.getInstance. serviceStopHandler later writes the
     * service switch through it.
     */
    public static MntDatabase configStore = null;
    /**
     * Set in onCreateView so the static showGateOut can run a transaction without a fragment
     * instance; cleared in onDestroy.
     */
    public static FragmentManager fragmentManager = null;
    /**
     * Manager shared by startLocationUpdates, both handlers and onDestroy. It lets any of them
     * remove the three listener registrations made by another.
     */
    public static LocationManager locationManager = null;
    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that first
     * initialises this class. Message what 1 restarts listening and schedules what 0; any other
     * value evaluates the collected fixes and decides the outcome.
     */
    public static Handler locationHandler = new Handler() {

        public void handleMessage(Message message) {
            try {
                // Second stage of a request: startLocationUpdates posts 1 after 5 seconds, and
                // this branch posts 0 after another 5 seconds. The fixes are therefore evaluated
                // about 10 seconds after the user confirms.
                if (message.what == 1) {
                    // Drops every earlier registration before fetching a fresh manager, so the
                    // loop below never leaves a listener registered twice.
                    if (getLocationManager() != null) {
                        getLocationManager().removeUpdates(getPassiveListener());
                        getLocationManager().removeUpdates(getNetworkListener());
                        getLocationManager().removeUpdates(getGpsListener());
                        setLocationManager(null);
                    }
                    setLocationManager((LocationManager) getAppContext().getSystemService(Context.LOCATION_SERVICE));
                    // A non-zero result means not granted. When neither fine nor coarse permission
                    // is held, the branch returns before scheduling message 0, and no evaluation
                    // follows this request.
                    if ((ContextCompat.checkSelfPermission(getAppContext(), permission.ACCESS_FINE_LOCATION) != 0) && (ContextCompat.checkSelfPermission(getAppContext(), permission.ACCESS_COARSE_LOCATION) != 0)) {
                        return;
                    }
                    // Listeners are only registered while gps or network is enabled. Message 0 is
                    // still scheduled, so evaluation then works from whatever last-known fixes
                    // already exist.
                    if ((getLocationManager().isProviderEnabled("gps")) || (getLocationManager().isProviderEnabled("network"))) {
                        // Each known provider gets its own listener with minimum time 0 and
                        // distance 0, asking for every update. The listeners only log, so the
                        // fixes used later come from MntUtil.getLastKnownLocationsFrom, not from
                        // these callbacks.
                        for (String prov : getLocationManager().getAllProviders()) {
                            if (LocationManager.PASSIVE_PROVIDER.equals(prov)) {
                                getLocationManager().requestLocationUpdates(prov, 0L, 0.0F, getPassiveListener());
                            } else if (LocationManager.GPS_PROVIDER.equals(prov)) {
                                getLocationManager().requestLocationUpdates(prov, 0L, 0.0F, getGpsListener());
                            } else if (LocationManager.NETWORK_PROVIDER.equals(prov)) {
                                getLocationManager().requestLocationUpdates(prov, 0L, 0.0F, getNetworkListener());
                            }
                        }
                    }
                    getLocationHandler().sendEmptyMessageDelayed(0, 5000L);
                } else {
                    // Evaluation branch. The dialog is closed first, so every outcome below,
                    // including the early returns, runs with no progress dialog showing.
                    MntUtil.dismissProgressDialog(getProgressDialog());
                    setProgressDialog(null);
                    // The manager can be null here when a message 0 arrives without the 1 branch
                    // having set it. It is fetched again so removeUpdates has a target.
                    if (getLocationManager() == null) {
                        setLocationManager((LocationManager) getAppContext().getSystemService(Context.LOCATION_SERVICE));
                    }
                    // Updates are stopped before reading fixes, so nothing keeps a provider
                    // running after the decision.
                    getLocationManager().removeUpdates(getPassiveListener());
                    getLocationManager().removeUpdates(getNetworkListener());
                    getLocationManager().removeUpdates(getGpsListener());

                    ArrayList<Location> loc = MntUtil.getLastKnownLocationsFrom(getLocationManager());
                    if ((loc != null) && (loc.size() > 0)) {
                        for (Location l : loc) {
                            AppLogger.logInfo(TAG, "Current Location ( Provider : " + l.getProvider() + " / latitude : " + l.getLatitude() + " / longitude : " + l.getLongitude() + " / Accurancy : " + l.getAccuracy() + " / Time : " + MntUtil.formatTime(l.getTime()) + " )");
                        }

                        // One mock fix among all providers rejects the whole request, even when
                        // the newest fix is a real one.
                        boolean isMock = false;
                        for (Location location : loc) {
                            if (location.isFromMockProvider()) {
                                isMock = true;
                            }
                        }
                        if (isMock) {
                            AppLogger.logDebug(TAG, "MockProvider >> invalid location data");
                            new AlertDialog.Builder(getAppContext(), R.style.Theme_alert).setMessage(R.string.request_gps_value_release_request_unable_mock)
                                    .setPositiveButton(R.string.common___ok, null).show();
                            return;
                        }

                        // pick the most recent fix among all providers
                        Location sortedLocation = null;
                        // Keeps the fix with the largest getTime and skips null entries. Example:
                        // gps at time 1000 and network at time 3000 gives the network fix, so the
                        // network threshold applies below.
                        for (Location la : loc) {
                            if (la == null) {
                                continue;
                            }
                            if (sortedLocation == null) {
                                sortedLocation = la;
                            }

                            if (sortedLocation.getTime() < la.getTime()) {
                                sortedLocation = la;
                            }
                        }

                        // Age is measured against the wall clock. A fix older than
                        // MntUtil.LOCATION_MAX_AGE_MS ends the request with an invalid-time
                        // message and no distance check.
                        long current = System.currentTimeMillis();
                        long checktime = current - sortedLocation.getTime();
                        if (checktime > MntUtil.LOCATION_MAX_AGE_MS) {
                            AppLogger.logDebug(TAG, "Location time is invaild - " + MntUtil.formatTime(sortedLocation.getTime()));
                            new AlertDialog.Builder(getAppContext(), R.style.Theme_alert).setMessage(R.string.request_location_fail_invalid_time)
                                    .setPositiveButton(R.string.common___ok, null).show();
                            return;
                        }

                        MntDatabase.readCompanyCode(MntDatabase.getInstance(getAppContext()));

                        // Nearest-site search. A minDistance of 0 means "unset", so the first site
                        // is always taken; a later site replaces it only when closer. Example:
                        // sites at 300 m then 120 m leave minDistance 120 and that site's name.
                        // With no sites, minDistance stays 0 and minName stays null.
                        float minDistance = 0.0F;
                        Location minLoc = null;
                        String minName = null;
                        float curAcc = 0.0F;
                        for (LocationInfoGK ws : GatekeeperSync.getCompanyInfo(getAppContext()).getLocations()) {
                            // ws.city is parsed as latitude and ws.zipCode as longitude. A value
                            // that Double.valueOf cannot parse throws and ends in the catch block
                            // at the bottom.
                            minLoc = new Location(ws.name);
                            minLoc.setLatitude(Double.valueOf(ws.city).doubleValue());
                            minLoc.setLongitude(Double.valueOf(ws.zipCode).doubleValue());
                            minLoc.setAccuracy(ws.radius);

                            // distanceTo returns metres between the two points; the site's radius,
                            // stored as accuracy, does not change this value.
                            float distance = sortedLocation.distanceTo(minLoc);
                            if ((minDistance == 0.0F) || (minDistance > distance)) {
                                minDistance = distance;
                                minName = ws.name;
                                curAcc = sortedLocation.getAccuracy();
                            }

                        }

                        AppLogger.logInfo(TAG, "Min Distance name : " + minName + " / " + minDistance + "m / " + sortedLocation.getAccuracy() + "m");
                        // network fixes are allowed a wider margin than gps fixes
                        boolean isFaraway = false;
                        // The margin is the distance to the nearest site minus the fix's accuracy.
                        // Network fixes must exceed 500 m and all other providers 150 m. Example:
                        // a gps fix 180 m away with 20 m accuracy gives 160 > 150, so isFaraway is
                        // true.
                        if (LocationManager.NETWORK_PROVIDER.equals(sortedLocation.getProvider())) {
                            if ((minDistance - sortedLocation.getAccuracy()) > 500.0F) {
                                isFaraway = true;
                            } else {
                                AppLogger.logDebug(TAG, "Current Location Accuracy is faraway");
                            }
                        } else if ((minDistance - sortedLocation.getAccuracy()) > 150.0F) {
                            isFaraway = true;
                        } else {
                            AppLogger.logDebug(TAG, "Current Location Accuracy is faraway");
                        }

                        // A device with no network (type 0) gets a toast, but the request still
                        // proceeds to ExitCompleteFragment.
                        if (isFaraway) {
                            if (DeviceInfo.getNetworkType(getAppContext()) == 0) {
                                MntUtil.showToastResourceOnUiThread(getAppContext(), R.string.toast___check_network);
                            }
                            showGateOut();
                        } else {
                            // minLoc is the last site built by the loop, so the name logged here
                            // is that site's name.
                            AppLogger.logDebug(TAG, minLoc.getProvider() + " distance to current Location - " + minDistance + "m");
                            String warn = minName + " " + getAppContext().getResources().getString(R.string.request_gps_value_release_in_area_comment_1);
                            // Remaining metres are ceil(limit - margin). Example: gps, 120 m
                            // distance and 10 m accuracy gives a margin of 110, so ceil(150 - 110)
                            // = 40 goes into the message. With an empty site list this becomes
                            // ceil(limit + accuracy).
                            warn = warn + " " + (int) Math.ceil((LocationManager.NETWORK_PROVIDER.equals(sortedLocation.getProvider()) ? 500.0F : 150.0F) - (minDistance - sortedLocation.getAccuracy())) + getAppContext().getResources().getString(R.string.request_gps_value_release_in_area_comment_2);
                            new AlertDialog.Builder(getAppContext(), R.style.Theme_alert).setTitle(R.string.request_gps_value_release).setMessage(warn)
                                    .setNegativeButton(R.string.common___cancel, null).show();
                        }
                    } else {
                        // No fix from any provider. The dialog offers Retry, which runs the whole
                        // request again, plus location settings or cancel.
                        AppLogger.logDebug(TAG, "getLocations >> Current location is null");
                        new AlertDialog.Builder(getAppContext(), R.style.Theme_alert).setMessage(R.string.request_location_fail_invalid)
                                .setPositiveButton(R.string.common___retry, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        retry();
                                    }
                                })
                                .setNeutralButton(R.string.common___setting, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        MntUtil.openLocationSettings(getAppContext());
                                    }
                                })
                                .setNegativeButton(R.string.common___cancel, null).show();
                    }
                }
            } catch (Exception e) {
                // Any exception in either branch logs the error, shows the "unable" toast and
                // clears the progress dialog, so the screen is not left blocked.
                AppLogger.logException(TAG, e);
                AppLogger.logError(TAG, getAppContext().getResources().getString(R.string.request_gps_value_release_request_unable));
                MntUtil.showToastResourceOnUiThread(getAppContext(), R.string.request_gps_value_release_request_unable);
                MntUtil.dismissProgressDialog(getProgressDialog());
                setProgressDialog(null);
            }
        }
    };
    /**
     * Exists only to be registered and removed by identity. Its callbacks just log, and the same
     * holds for the gps and network listeners below.
     */
    public static LocationListener passiveListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            Log.d(TAG, "Passive onLocationChanged");
        }

        public void onProviderDisabled(String provider) {
            Log.d(TAG, "Passive onProviderDisabled");
        }

        public void onProviderEnabled(String provider) {
            Log.d(TAG, "Passive onProviderEnabled");
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "Passive onStatusChanged");
        }
    };
    public static LocationListener gpsListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            Log.d(TAG, "gps onLocationChanged");
        }

        public void onProviderDisabled(String provider) {
            Log.d(TAG, "gps onProviderDisabled");
        }

        public void onProviderEnabled(String provider) {
            Log.d(TAG, "gps onProviderEnabled");
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "gps onStatusChanged");
        }
    };
    public static LocationListener networkListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            Log.d(TAG, "network onLocationChanged");
        }

        public void onProviderDisabled(String provider) {
            Log.d(TAG, "network onProviderDisabled");
        }

        public void onProviderEnabled(String provider) {
            Log.d(TAG, "network onProviderEnabled");
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "network onStatusChanged");
        }
    };
    /**
     * Given to the progress dialog by startLocationUpdates as its cancel handler. It removes
     * pending messages 0 and 1 so no later stage runs after the user cancels, unregisters all
     * three listeners, and offers to request again.
     */
    public static Handler cancelHandler = new Handler() {
        public void handleMessage(Message message) {
            try {
                if (getLocationHandler().hasMessages(0))
                    getLocationHandler().removeMessages(0);
                if (getLocationHandler().hasMessages(1)) {
                    getLocationHandler().removeMessages(1);
                }

                getLocationManager().removeUpdates(getPassiveListener());
                getLocationManager().removeUpdates(getNetworkListener());
                getLocationManager().removeUpdates(getGpsListener());

                new AlertDialog.Builder(getAppContext(), R.style.Theme_alert).setMessage(R.string.request_gps_cancel)
                        .setPositiveButton(R.string.common___request_again, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                retry();
                            }
                        })
                        .setNegativeButton(R.string.common___cancel, null).show();
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
    };

    /**
     * Entry point used by every dialog button that starts or repeats a request; it has the same
     * preconditions as startLocationUpdates.
     */
    public static void retry() {
        startLocationUpdates();
    }

    /**
     * Shared by both buttons and dispatched on the view id. The back button walks through
     * permission, device admin, provider and config file checks, and only the final case opens the
     * request confirmation.
     */
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnBack:
                    try {
                        // Missing location permissions are requested and the click ends there. The
                        // user has to tap again after granting.
                        String[] permVarName = PermissionUtil.filterMissingPermissions(GpsFragment.this.getContext(), PermissionUtil.locationPermissions);
                        if (permVarName.length > 0) {
                            PermissionUtil.requestPermissions(GpsFragment.this.getActivity(), 5467, permVarName);
                            return;
                        }
                        // A null device policy manager stops the request with a toast before any
                        // location work.
                        if (DeviceAdminHelper.getDevicePolicyManager(GpsFragment.this.getContext()) == null) {
                            MntUtil.showToastResourceOnUiThread(GpsFragment.this.getContext(), R.string.device_admin___released);
                            return;
                        }
                        // Checked again with the context cast to Activity. A failed cast or any
                        // other exception ends in the catch below, which only logs.
                        permVarName = PermissionUtil.filterMissingPermissions(GpsFragment.this.getContext(), PermissionUtil.locationPermissions);
                        if (permVarName.length > 0) {
                            PermissionUtil.requestPermissions((Activity) GpsFragment.this.getContext(), 5467, permVarName);
                            return;
                        }
                        LocationManager locationManager = (LocationManager) GpsFragment.this.getContext().getSystemService(Context.LOCATION_SERVICE);
                        AlertDialog.Builder dlBuilder = null;
                        // With both gps and network off, the dialog's OK opens location settings
                        // instead of starting a request.
                        if ((!locationManager.isProviderEnabled("gps")) && (!locationManager.isProviderEnabled("network"))) {
                            dlBuilder = new AlertDialog.Builder(getAppContext(), R.style.Theme_alert)
                                    .setTitle(R.string.request_gps_value_release_agree)
                                    .setMessage(R.string.request_gps_value_release_need_gps_on)
                                    .setPositiveButton(R.string.common___ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            MntUtil.openLocationSettings(GpsFragment.this.getContext());
                                        }
                                    })
                                    .setNegativeButton(R.string.common___cancel, null);
                        } else if (!FileUtils.fileExists(FileUtils.getBasePath(GpsFragment.this.getContext(), "/MobileSticker/task/") + "ms_config_v2.json")) {
                            if (DeviceInfo.getNetworkType(GpsFragment.this.getContext()) == 0) {
                                MntUtil.showToastResourceOnUiThread(GpsFragment.this.getContext(), R.string.toast___check_network);
                            }
                            MntUtil.showToastOnUiThread(GpsFragment.this.getContext(), GpsFragment.this.getContext().getResources().getString(R.string.request_gps_value_release_gps_data_null));
                            return;
                        } else {
                            // The message puts the branch name between two fixed strings;
                            // AppConfig.getBranchName() is used as a string resource id.
                            String str = getAppContext().getString(R.string.request_gps_value_release_request_comment_1);
                            str = str + getAppContext().getString(AppConfig.getBranchName()) + " " + getAppContext().getString(R.string.request_gps_value_release_request_comment_2);
                            dlBuilder = new AlertDialog.Builder(getAppContext(), R.style.Theme_alert).setTitle(R.string.request_gps_value_release).setMessage(str)
                                    .setPositiveButton(R.string.common___ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                retry();
                                            } catch (Exception e) {
                                                MntUtil.dismissProgressDialog(getProgressDialog());
                                                setProgressDialog(null);
                                                AppLogger.logException(TAG, e);
                                                MntUtil.showToastOnUiThread(GpsFragment.this.getContext(), GpsFragment.this.getContext().getResources().getString(R.string.request_gps_value_release_gps_unuseful));
                                            }
                                        }
                                    }).setNegativeButton(R.string.common___cancel, null);
                        }

                        // dlBuilder is non-null here, because the two branches that reach this
                        // line both assign it and the third returns.
                        dlBuilder.show();
                        break;
                    } catch (Exception e1) {
                        AppLogger.logException(TAG, e1);
                    }
                    break;
                // Shows a help dialog only, with no location work.
                case R.id.btnQuestion:
                    new AlertDialog.Builder(getAppContext(), R.style.Theme_alert).setTitle(R.string.common_dialog_title_msg).setMessage(R.string.request_gps_value_release_dialog_description)
                            .setNegativeButton(R.string.common___cancel, null).show();
                    break;
            }
        }
    };

    /**
     * Both buttons are stored in static fields and get the same listener. A missing view makes
     * setOnClickListener throw, which is logged, and the second button may then stay unbound.
     */
    public final void bindButtons(View view) {
        try {
            backButton = (Button) view.findViewById(R.id.btnBack);
            backButton.setOnClickListener(this.buttonClickListener);
            questionButton = (Button) view.findViewById(R.id.btnQuestion);
            questionButton.setOnClickListener(this.buttonClickListener);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Always returns true. It refreshes the static context and database handle; onResume calls it
     * again so static code uses the currently attached context.
     */
    public final boolean initServices() {
        try {
            appContext = getContext();
            configStore = MntDatabase.getInstance(getContext());

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return true;
    }

    /**
     * Static so locationHandler can call it. It relies on the static fragmentManager from
     * onCreateView, replaces content_frame with ExitCompleteFragment and adds to the back stack so
     * Back returns here. commit throws after state is saved, and that is caught and logged.
     */
    public static void showGateOut() {
        try {
            ExitCompleteFragment exitCompleteFragment = new ExitCompleteFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.animation_left_in, R.anim.animation_left_out);
            transaction.replace(R.id.content_frame, exitCompleteFragment, ExitCompleteFragment.TAG);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            AppLogger.logError(TAG, "sendRequestGateOut() failed");
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * The receiver is registered as not exported for the two actions it handles, and onDestroy
     * unregisters it.
     */
    public void onCreate(Bundle bundle) {
        AppLogger.logDebug(TAG, TAG + " create");
        super.onCreate(bundle);
        setHasOptionsMenu(true);

        IntentFilter intenFilter = new IntentFilter();
        intenFilter.addAction("com.talsara.aegis.vt.MSTICKER_UNLOCK");
        intenFilter.addAction("com.talsara.aegis.vt.MSTICKER_REQUEST_LOCATION_OUT");
        app.compat.ColorResources.registerReceiver(getActivity(), this.stickerReceiver, intenFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Handles two actions. An unlock result is passed to serviceStopHandler, and a location-out
     * request runs the same checks as the back button, without the permission and device admin
     * steps.
     */
    public final BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }

                if ("com.talsara.aegis.vt.MSTICKER_UNLOCK".equals(action)) {
                    // Only the return code "success" continues. It shows a progress dialog and
                    // posts a message to serviceStopHandler, which does not read msg.obj.
                    String companyCode = intent.getStringExtra("extra_company_code");
                    String returnCode = intent.getStringExtra("extra_return_code");
                    AppLogger.logDebug(TAG, ">>>>> Sound QR Scanning Result - " + returnCode + " / " + companyCode);
                    if ("success".equals(returnCode)) {
                        setProgressDialog(MntUtil.showProgressDialogResource(GpsFragment.this.getContext(), R.string.qrcode_progress_text_init));
                        Message msg = new Message();
                        msg.obj = "1";
                        getGateHandler(GpsFragment.this).sendMessage(msg);
                    }
                } else if ("com.talsara.aegis.vt.MSTICKER_REQUEST_LOCATION_OUT".equals(action)) {
                    // Same provider and config file checks as the back button. The message leaves
                    // out the branch name, and OK adds a no-network toast before retrying.
                    LocationManager locationManager = (LocationManager) GpsFragment.this.getContext().getSystemService(Context.LOCATION_SERVICE);
                    AlertDialog.Builder dlBuilder = null;
                    if ((!locationManager.isProviderEnabled("gps")) && (!locationManager.isProviderEnabled("network"))) {
                        dlBuilder = new AlertDialog.Builder(getAppContext(), R.style.Theme_alert).setMessage(R.string.request_gps_value_release_need_gps_on)
                                .setPositiveButton(R.string.common___ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        MntUtil.openLocationSettings(getAppContext());
                                    }
                                })
                                .setNegativeButton(R.string.common___cancel, null);
                    } else if (!FileUtils.fileExists(FileUtils.getBasePath(GpsFragment.this.getContext(), "/MobileSticker/task/") + "ms_config_v2.json")) {
                        if (DeviceInfo.getNetworkType(GpsFragment.this.getContext()) == 0) {
                            MntUtil.showToastResourceOnUiThread(GpsFragment.this.getContext(), R.string.toast___check_network);
                        }
                        MntUtil.showToastOnUiThread(GpsFragment.this.getContext(), GpsFragment.this.getContext().getResources().getString(R.string.request_gps_value_release_gps_data_null));
                        return;
                    } else {
                        String str = getAppContext().getString(R.string.request_gps_value_release_request_comment_1);
                        str = str + " " + getAppContext().getString(R.string.request_gps_value_release_request_comment_2);
                        dlBuilder = new AlertDialog.Builder(getAppContext(), R.style.Theme_alert).setTitle(R.string.request_gps_value_release).setMessage(str)
                                .setPositiveButton(R.string.common___ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            if (DeviceInfo.getNetworkType(GpsFragment.this.getContext()) == 0) {
                                                MntUtil.showToastResourceOnUiThread(GpsFragment.this.getContext(), R.string.toast___check_network);
                                            }
                                            retry();
                                        } catch (Exception e) {
                                            MntUtil.dismissProgressDialog(getProgressDialog());
                                            setProgressDialog(null);
                                            AppLogger.logException(TAG, e);
                                            MntUtil.showToastOnUiThread(GpsFragment.this.getContext(), GpsFragment.this.getContext().getResources().getString(R.string.request_gps_value_release_gps_unuseful));
                                        }
                                    }
                                }).setNegativeButton(R.string.common___cancel, null);
                    }

                    // Reached only when one of the two branches above set dlBuilder; the third
                    // returns earlier.
                    dlBuilder.show();
                }
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }

    };

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Inflates the layout, then sets the static database handle and fragmentManager, binds buttons
     * and runs initServices. Missing location permissions are requested but do not stop the view
     * from being returned.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.fragment_n_exit_ready_gps, container, false);
        try {
            configStore = MntDatabase.getInstance(getContext());
            fragmentManager = getFragmentManager();

            bindButtons(rootView);
            initServices();

            String[] permVarName = PermissionUtil.filterMissingPermissions(getContext(), PermissionUtil.locationPermissions);
            if (permVarName.length > 0) {
                PermissionUtil.requestPermissions(getActivity(), 5467, permVarName);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return rootView;
    }

    /**
     * A null token removes every pending message and callback, so no scheduled evaluation runs
     * after destruction. Listeners are removed and the static references cleared, and finally the
     * receiver from onCreate is unregistered; all of this shares one try block.
     */
    public void onDestroy() {
        AppLogger.logDebug(TAG, TAG + " destroy");
        super.onDestroy();
        try {
            locationHandler.removeCallbacksAndMessages(null);
            if (locationManager != null) {
                locationManager.removeUpdates(getPassiveListener());
                locationManager.removeUpdates(getNetworkListener());
                locationManager.removeUpdates(getGpsListener());
            }
            MntUtil.dismissProgressDialog(progressDialog);
            progressDialog = null;
            toolbar = null;
            backButton = null;
            questionButton = null;
            fragmentManager = null;
            appContext = null;
            getActivity().unregisterReceiver(this.stickerReceiver);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        AppLogger.logDebug(TAG, TAG + " pause");
        super.onPause();
    }

    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Re-runs initServices so the static context follows the current attachment.
     */
    public void onResume() {
        AppLogger.logDebug(TAG, TAG + " resume");
        super.onResume();
        try {
            initServices();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Static start of a request. It needs appContext set by initServices, shows the cancellable
     * progress dialog with cancelHandler, and registers the same listeners as the message 1
     * branch.
     */
    public static void startLocationUpdates() {
        try {
            progressDialog = MntUtil.showProgressDialogWithCancelHandler(appContext, appContext.getResources().getString(R.string.request_gps_value_release_gps_receiving), cancelHandler);
            locationManager = null;
            locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
            // Without either location permission the dialog is closed at once and no message is
            // scheduled, so nothing follows.
            if ((ContextCompat.checkSelfPermission(appContext, permission.ACCESS_FINE_LOCATION) != 0) && (ContextCompat.checkSelfPermission(appContext, permission.ACCESS_COARSE_LOCATION) != 0)) {
                MntUtil.dismissProgressDialog(progressDialog);
                progressDialog = null;
                return;
            }
            // Registration is skipped when both gps and network are off, but message 1 is still
            // posted, so the staged flow continues on last-known data.
            if ((locationManager.isProviderEnabled("gps")) || (locationManager.isProviderEnabled("network"))) {
                for (String prov : locationManager.getAllProviders()) {
                    if (LocationManager.PASSIVE_PROVIDER.equals(prov)) {
                        locationManager.requestLocationUpdates(prov, 0L, 0.0F, passiveListener);
                    } else if (LocationManager.GPS_PROVIDER.equals(prov)) {
                        locationManager.requestLocationUpdates(prov, 0L, 0.0F, gpsListener);
                    } else if (LocationManager.NETWORK_PROVIDER.equals(prov)) {
                        locationManager.requestLocationUpdates(prov, 0L, 0.0F, networkListener);
                    }
                }
            }
            // evaluate the collected fixes after 5 seconds
            locationHandler.sendEmptyMessageDelayed(1, 5000L);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Instance handler reached through getGateHandler. It closes the dialog and parses
     * GatekeeperSync.defaultResponse; only the result "1" opens ExitCompleteFragment, stores "off"
     * for the ServicePolicy key under "ConfigInfo" and stops that service. commitAllowingStateLoss
     * avoids the exception that commit throws after state is saved.
     */
    public Handler serviceStopHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            try {
                MntUtil.dismissProgressDialog(getProgressDialog());
                setProgressDialog(null);
                String result = GatekeeperSync.parseResult(GpsFragment.this.getContext(), GatekeeperSync.defaultResponse);
                if ("1".equals(result)) {
                    Fragment exitCompleteFragment = new ExitCompleteFragment();
                    FragmentTransaction transaction = GpsFragment.this.getFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.animation_left_in, R.anim.animation_left_out);
                    transaction.replace(R.id.content_frame, exitCompleteFragment, ExitCompleteFragment.TAG);
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                    getConfigStore().upsertValue("ConfigInfo", ServicePolicy.class.getName(), "off");
                    GpsFragment.this.getContext().stopService(new Intent(GpsFragment.this.getContext(), ServicePolicy.class));
                }
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
    };

    public static Context getAppContext() {
        return appContext;
    }

    public static ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * Assigns the static field and returns the assigned value, which may be null.
     */
    public static ProgressDialog setProgressDialog(ProgressDialog progressDialog) {
        return GpsFragment.progressDialog = progressDialog;
    }

    /**
     * Gives the receiver the handler belonging to the given instance, since serviceStopHandler is
     * not static.
     */
    public static Handler getGateHandler(GpsFragment gpsFragment) {
        return gpsFragment.serviceStopHandler;
    }

    public static MntDatabase getConfigStore() {
        return configStore;
    }

    public static LocationManager getLocationManager() {
        return locationManager;
    }

    /**
     * Assigns the shared manager and returns it; passing null lets the next use fetch a fresh
     * system service.
     */
    public static LocationManager setLocationManager(LocationManager locationManager) {
        return GpsFragment.locationManager = locationManager;
    }

    public static LocationListener getPassiveListener() {
        return passiveListener;
    }

    public static LocationListener getNetworkListener() {
        return networkListener;
    }

    public static LocationListener getGpsListener() {
        return gpsListener;
    }

    public static Handler getLocationHandler() {
        return locationHandler;
    }
}
