/*
 * Lets a user take a fresh, accurate device location and then compose a checkout SMS to an admin
 * number picked from a spinner. Tapping btnLocation runs checkLocationRequirements, which checks
 * device admin, location permissions, enabled providers and a config file, then asks for consent;
 * startLocationUpdates then registers the three static listeners and posts message 1002 to
 * locationHandler five seconds later. That handler stops the updates, reads the last known
 * locations through MntUtil, rejects mock data and stores lastLocation when the accuracy is low
 * enough. Tapping btnRequest runs sendCheckoutSms, which validates the inputs, encrypts a
 * pipe-joined record and hands an SMS to the messaging app. The static locationManager, listeners
 * and telList are shared across instances, and onPause and onDestroy stop updates and drop the
 * pending message.
 */
package com.talsara.gatekeeper.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.device.AppLogger;
import app.device.DeviceInfo;
import app.device.FileUtils;
import app.device.MntDatabase;
import app.device.PermissionUtil;
import app.control.DeviceAdminHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityCheckOutSMS extends AppCompatActivity implements View.OnClickListener {
    /**
     * Tag used by every log call in this class, including those in the static listeners, which
     * cannot reach instance state.
     */
    public static final String logTag = ActivityCheckOutSMS.class.getSimpleName();
    /**
     * Shared by all instances. startLocationUpdates sets it, while onPause and onDestroy stop its
     * updates and set it back to null, so code reading it must allow for null.
     */
    public static LocationManager locationManager = null;
    /**
     * Upper bound in meters, compared with Location.getAccuracy() for every provider except
     * "network". The test is strict, so a fix reporting 149 m passes and one reporting 150 m
     * fails.
     */
    public static int gpsAccuracyLimit = 150;
    /**
     * Looser bound in meters, used only when the judged fix came from the "network" provider.
     */
    public static int networkAccuracyLimit = 500;
    /**
     * Static, so a later instance's initViews reuses it. It is refilled from the AdminTelInfo
     * table in loadTelList and cleared in onDestroy.
     */
    public static String[] telList = null;
    public Context context = null;
    public ProgressBar progressBar = null;
    public TextView resultView = null;
    public TextView companyView = null;
    public ImageButton backButton = null;
    public Button locationButton = null;
    public Button requestButton = null;
    public Button addButton = null;
    public EditText nameEdit = null;
    public EditText telEdit = null;

    /**
     * Written only by locationHandler: set when a fix passes the accuracy test and cleared when it
     * fails. A mock result leaves it unchanged. sendCheckoutSms needs it to be non-null and
     * recent.
     */
    public Location lastLocation = null;
    public float accuracy = 0f;
    public Spinner telSpinner = null;
    public TelNumberAdapter telAdapter = null;

    /**
     * Updates are only logged and never read. The handler later reads each provider's last known
     * location instead. These are static instances, so removeUpdates in any lifecycle method
     * unregisters the same objects that startLocationUpdates registered.
     */
    public static LocationListener passiveListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d(logTag, "Passive onLocationChanged");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(logTag, "Passive onProviderDisabled");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(logTag, "Passive onProviderEnabled");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(logTag, "Passive onStatusChanged");
        }
    };

    /**
     * Same role as passiveListener, for the GPS provider.
     */
    public static LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d(logTag, "gps onLocationChanged");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(logTag, "gps onProviderDisabled");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(logTag, "gps onProviderEnabled");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(logTag, "gps onStatusChanged");
        }
    };

    /**
     * Same role as passiveListener, for the network provider.
     */
    public static LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d(logTag, "network onLocationChanged");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(logTag, "network onProviderDisabled");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(logTag, "network onProviderEnabled");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(logTag, "network onStatusChanged");
        }
    };

    /**
     * Created on the activity's thread, so it runs on the UI thread, which the view updates below
     * require. It runs when message 1002 from startLocationUpdates fires, and msg.obj carries the
     * activity as its Context.
     */
    @SuppressLint("HandlerLeak")
    public Handler locationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Context context = null;
            try {
                // Restores the progress bar and button first, so the user can try again whatever
                // the outcome below.
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }

                if (locationButton != null) {
                    locationButton.setEnabled(true);
                }

                context = (Context) msg.obj;

                // onPause nulls the shared manager, so it is fetched again here and all updates
                // are stopped. When the manager was still set, its updates are stopped as well.
                if (locationManager == null) {
                    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                }
                locationManager.removeUpdates(passiveListener);
                locationManager.removeUpdates(networkListener);
                locationManager.removeUpdates(gpsListener);

                // The first entry in this list is the only one judged. Its order is whatever
                // MntUtil returns.
                ArrayList<Location> locationList = MntUtil.getLastKnownLocationsFrom(locationManager);
                if (locationList != null && !locationList.isEmpty()) {
                    for (Location result : locationList) {
                        AppLogger.logInfo(logTag, "Current Location"
                                + "\n+ Provider : " + result.getProvider()
                                + "\n - latitude : " + result.getLatitude()
                                + "\n - longitude : " + result.getLongitude()
                                + "\n - Accurancy : " + result.getAccuracy()
                        );
                    }

                    // When mock data is reported, the method returns before lastLocation is
                    // touched, so an earlier accepted fix stays usable.
                    if (MntUtil.hasMockLocation(context, locationList)) {
                        AppLogger.logDebug(logTag, "MockProvider >> invalid location data");
                        context.getResources().getString(R.string.request_gps_value_release_request_unable_mock);

                        new AlertDialog.Builder(ActivityCheckOutSMS.this.context, R.style.Theme_alert)
                                .setMessage(R.string.request_gps_value_release_request_unable_mock)
                                .setPositiveButton(R.string.common___ok, null)
                                .show();

                        return;
                    }

                    Location currentLocation = locationList.get(0);
                    boolean requestResult = false;

                    // lastLocation is stored only when the accuracy test passes and cleared when it
                    // fails. sendCheckoutSms then checks only its age.
                    String provider = currentLocation.getProvider();
                    float accuracy = currentLocation.getAccuracy();

                    // Example: a network fix at 320 m passes, since 320 < 500. A GPS or passive
                    // fix at 320 m fails, since 320 >= 150.
                    if ("network".equals(provider))
                        requestResult = accuracy < networkAccuracyLimit;
                    else
                        requestResult = accuracy < gpsAccuracyLimit;

                    // On success the button text changes and a blue confirm label appears. On
                    // failure the button reads retry and a red failure label appears.
                    if (requestResult == true) {
                        lastLocation = currentLocation;
                        locationButton.setText(R.string.sms_checkout_location);
                        resultView.setVisibility(View.VISIBLE);
                        resultView.setTextColor(Color.BLUE);
                        resultView.setText(R.string.common___confirm);
                    } else {
                        lastLocation = null;
                        locationButton.setText(R.string.common___retry);
                        resultView.setVisibility(View.VISIBLE);
                        resultView.setTextColor(Color.RED);
                        resultView.setText(R.string.sms_checkout_location_result_fail);
                    }
                } else {
                    // No last known location from any provider. The dialog offers to retry, which
                    // starts another five-second cycle, to cancel, or to open location settings.
                    AppLogger.logDebug(logTag, "getLocation >> Current location is null");
                    context.getResources().getString(R.string.request_gps_value_release_gps_data_invalid);
                    AppLogger.logDebug(logTag, "getLocations >> Current location is null");
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    if (locationButton != null) {
                        locationButton.setEnabled(true);
                    }

                    new AlertDialog.Builder(ActivityCheckOutSMS.this.context, R.style.Theme_alert)
                            .setTitle(R.string.location_fail_title)
                            .setMessage(R.string.location_fail_desc)
                            .setCancelable(false)
                            .setPositiveButton(R.string.common___ok, (dialog, which) -> {
                                // Mirrors the consent path in checkLocationRequirements: the
                                // spinner is shown and the button disabled until the next handler
                                // run.
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }

                                if (locationButton != null) {
                                    locationButton.setEnabled(false);
                                }

                                startLocationUpdates(ActivityCheckOutSMS.this.context);
                            })
                            .setNegativeButton(R.string.common___cancel, (dialog, which) -> {
                            })
                            .setNeutralButton(R.string.common___setting, (dialog, which) -> {
                                MntUtil.openLocationSettings(ActivityCheckOutSMS.this.context);
                            })
                            .show();
                }
            } catch (NullPointerException e) {
                AppLogger.logException(logTag, e);
                AppLogger.logError(logTag, context.getResources().getString(R.string.request_gps_value_release_request_unable));
                context.getResources().getString(R.string.request_gps_value_release_request_unable);
            } catch (Exception e) {
                // Exceptions are logged only. The UI was already restored at the top of the
                // method.
                AppLogger.logException(logTag, e);
                AppLogger.logError(logTag, context.getResources().getString(R.string.request_gps_value_release_request_unable));
                context.getResources().getString(R.string.request_gps_value_release_request_unable);
            }
        }
    };

    /**
     * Cancels any pending 1002 check, stops all three listeners and asks the user to restart
     * location updates. It uses the static locationManager directly, so when that is null the
     * NullPointerException reaches the catch below and is only logged.
     */
    @SuppressLint("HandlerLeak")
    public Handler rerequestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                locationHandler.removeMessages(1002);
                locationManager.removeUpdates(passiveListener);
                locationManager.removeUpdates(networkListener);
                locationManager.removeUpdates(gpsListener);

                new AlertDialog.Builder(context, R.style.Theme_alert)
                        .setTitle(R.string.request_gps_value_release_gps)
                        .setMessage(R.string.gk_check_out_rerequest_gps_desc)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common___ok, (dialog, which) -> {
                            DeviceInfo.getNetworkType(context);
                            // The retry goes through startLocationUpdates, so it checks
                            // permissions again and posts a new delayed check.
                            startLocationUpdates(context);
                        })
                        .setNegativeButton(R.string.common___cancel, (dialog, which) -> {
                        })
                        .show();
            } catch (NullPointerException e) {
                AppLogger.logException(logTag, e);
            } catch (Exception e) {
                AppLogger.logException(logTag, e);
            }
        }
    };

    /**
     * Binds the views and makes this activity the click listener for all four buttons. It must run
     * after setContentView, because every findViewById here depends on the inflated layout. It
     * always returns true.
     */
    public boolean initViews() {
        context = this;

        //ibBack
        backButton = (ImageButton) findViewById(R.id.ibBack);
        backButton.setOnClickListener(this);
        //btnLocation
        locationButton = (Button) findViewById(R.id.btnLocation);
        locationButton.setOnClickListener(this);
        //btnRequest
        requestButton = (Button) findViewById(R.id.btnRequest);
        requestButton.setOnClickListener(this);
        //btnAdd
        addButton = (Button) findViewById(R.id.btnAdd);
        addButton.setOnClickListener(this);

        //pbLocation
        progressBar = (ProgressBar) findViewById(R.id.pbLocation);

        //tvLocationResult
        resultView = (TextView) findViewById(R.id.tvLocationResult);
        companyView = (TextView) findViewById(R.id.tvCompanyValue);
        //etName
        nameEdit = (EditText) findViewById(R.id.etName);
        telEdit = (EditText) findViewById(R.id.etTele_1);

        // telSpinner is null on a new instance, so the spinner is built once per instance. The
        // database is read only if the static telList was not left set by an earlier instance.
        if (telSpinner == null) {
            if (telList == null) {
                //Admin Mobile Number
                ArrayList<String> rows = MntDatabase.getInstance(this).getAllValues("AdminTelInfo");
                telList = rows.toArray(new String[rows.size()]);
            }

            telAdapter = new TelNumberAdapter(context, android.R.layout.simple_spinner_dropdown_item, telList);
            telSpinner = (Spinner) findViewById(R.id.spTelList);
            telSpinner.setPrompt(getResources().getString(R.string.common___info));
            telSpinner.setAdapter(telAdapter);
            telSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        return true;
    }

    /**
     * Shows the company name stored under ConfigInfo, with "" when it is absent. It returns true
     * on every path, including after an exception, so the result cannot signal failure.
     */
    public boolean loadCompanyInfo() {
        boolean result = false;

        try {
            context = this;
            MntDatabase dbInstance = MntDatabase.getInstance(this);

            //업체명 로드
            String company = "";
            company = dbInstance.queryValue("ConfigInfo", "company_info_company_name", "");
            companyView.setText(company);

            result = true;
        } catch (NullPointerException e) {
            AppLogger.logException(logTag, e);
            result = true;
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
            result = true;
        }

        return result;
    }

    /**
     * Just finishes, with no custom transition, unlike opening the config screen.
     */
    @Override
    public void onBackPressed() {
        try {
            finish();
        } catch (NullPointerException e) {
            AppLogger.logException(logTag, e);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    /**
     * Dispatches on the view id for the four buttons registered in initViews. Any other id is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.ibBack) {
                finish();
            } else if (id == R.id.btnAdd) {
                // Opens the config screen with a left slide. The admin numbers are reloaded in
                // onResume when the user comes back.
                Intent addIntent = new Intent(this, ActivityFixConfig.class);
                startActivity(addIntent);
                overridePendingTransition(R.anim.animation_left_in, R.anim.animation_left_out);
            } else if (id == R.id.btnLocation) {
                checkLocationRequirements(this);
            } else if (id == R.id.btnRequest) {
                sendCheckoutSms(this);
            }
        } catch (NullPointerException e) {
            AppLogger.logException(logTag, e);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, because initViews looks up every view by id.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check_out_sms);

        try {
            //액티비티 관리리스트 초기화
            MntUtil.removeActivity(this);
            MntUtil.registerActivity(this);

            // The permission request is asynchronous. initViews and loadCompanyInfo run without
            // waiting for the answer.
            if (PermissionUtil.hasPermission(this, Manifest.permission.READ_PHONE_STATE) == false) {
                PermissionUtil.requestPermission(this, Manifest.permission.READ_PHONE_STATE);
            }

            initViews();
            loadCompanyInfo();
        } catch (NullPointerException e) {
            AppLogger.logException(logTag, e);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    /**
     * Clears the view references and the static telList, so the next instance reloads the numbers.
     * Removing pending message 1002 keeps locationHandler from running against these nulled views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            MntUtil.removeActivity(this);

            context = null;
            lastLocation = null;
            accuracy = 0f;
            backButton = null;
            locationButton = null;
            requestButton = null;
            addButton = null;
            progressBar = null;
            resultView = null;
            companyView = null;
            nameEdit = null;
            telEdit = null;
            telList = null;
            telAdapter = null;

            if (locationHandler.hasMessages(1002))
                locationHandler.removeMessages(1002);

            // Stops the shared listeners and drops the manager, matching onPause.
            if (locationManager != null) {
                locationManager.removeUpdates(passiveListener);
                locationManager.removeUpdates(networkListener);
                locationManager.removeUpdates(gpsListener);
                locationManager = null;
            }
        } catch (NullPointerException e) {
            AppLogger.logException(logTag, e);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    /**
     * Stops location work whenever the activity leaves the foreground. The pending check is
     * removed so no result is applied while paused, and the progress bar and button are reset so a
     * returning user can start again.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            if (locationManager != null) {
                locationManager.removeUpdates(passiveListener);
                locationManager.removeUpdates(networkListener);
                locationManager.removeUpdates(gpsListener);
                locationManager = null;
            }

            if (locationHandler.hasMessages(1002))
                locationHandler.removeMessages(1002);

            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            if (locationButton != null) {
                locationButton.setEnabled(true);
            }
        } catch (NullPointerException e) {
            AppLogger.logException(logTag, e);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    /**
     * Runs on every return to the foreground, so the admin number list and the phone field are
     * refreshed each time.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            context = this;

            loadTelList(this);

            //전화번호 자동 입력 처리
            String phoneNumber = DeviceInfo.getPhoneNumber(this);

            // A known device number fills the field and locks it. A null or empty number leaves
            // the field editable so the user can type one.
            if(phoneNumber != null && !"".equals(phoneNumber)) {
                telEdit.setText(phoneNumber);
                telEdit.setEnabled(false);
            } else {
                telEdit.setEnabled(true);
            }

            //단말 잠김여부 체크
            MntUtil.isDeviceLocked(this);
        } catch (NullPointerException e) {
            AppLogger.logException(logTag, e);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    /**
     * Rebuilds the spinner adapter from the AdminTelInfo table. When the table is empty or null,
     * the existing list and adapter stay as they were. telSpinner must already be set, which
     * initViews in onCreate provides. Otherwise the NullPointerException is logged.
     */
    public final void loadTelList(Context context) {
        try {
            ArrayList<String> rows = MntDatabase.getInstance(context).getAllValues("AdminTelInfo");

            if (rows != null && rows.size() > 0) {
                //Mobile Number List
                telList = rows.toArray(new String[rows.size()]);

                if (telList != null) {
                    telAdapter = new TelNumberAdapter(context, android.R.layout.simple_spinner_dropdown_item, telList);

                    telAdapter.setItems(telList);
                    telSpinner.setAdapter(telAdapter);
                }
            }
        } catch (NullPointerException e) {
            AppLogger.logException(logTag, e);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    /**
     * Checks the gates in order, and each failing gate shows a toast or dialog and returns. Only
     * when all pass does the consent dialog start the location cycle. The previous result label is
     * hidden first.
     */
    @SuppressLint("StringFormatInvalid")
    public final void checkLocationRequirements(Context context) {
        try {
            if (resultView != null) {
                resultView.setVisibility(View.INVISIBLE);
            }

            MntDatabase.getInstance(context);
            // A null DevicePolicyManager from DeviceAdminHelper stops the flow with a toast.
            if (DeviceAdminHelper.getDevicePolicyManager(context) == null) {
                MntUtil.showToastResourceOnUiThread(context, R.string.device_admin___released);
                return;
            }

            // This class does not override onRequestPermissionsResult, so after granting the user
            // taps the location button again to go on.
            String[] locationPermissionToRequest = PermissionUtil
                    .filterMissingPermissions(context, PermissionUtil.locationPermissions);
            if (locationPermissionToRequest.length > 0) {
                new AlertDialog.Builder(this.context, R.style.Theme_alert)
                        .setTitle(R.string.gps_request)
                        .setMessage(R.string.location_request_permission)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common___ok, (dialog, which) -> {
                            PermissionUtil.requestPermissions(
                                    (Activity) context,
                                    5467,
                                    locationPermissionToRequest
                            );
                        })
                        .setNegativeButton(R.string.common___cancel, (dialog, which) -> {
                        })
                        .show();
                return;
            }

            // A local manager used only for these provider checks. The shared static field is set
            // later in startLocationUpdates.
            LocationManager locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

            // GPS 한번도 동의하지 않았을 때 >> 동의 요구
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                new AlertDialog.Builder(this.context, R.style.Theme_alert)
                        .setTitle(R.string.sms_request_title)
                        .setMessage(R.string.sms_request_desc)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common___ok, (dialog, which) -> {
                            MntUtil.openLocationSettings(context);
                        })
                        .setNegativeButton(R.string.common___cancel, (dialog, which) -> {
                        })
                        .show();
                return;
            }

            // 설정 파일이 없으면 요청 불가
            if (!FileUtils.fileExists(FileUtils.getBasePath(context, "/MobileSticker/task/") + "ms_config_v2.json")) {
                DeviceInfo.getNetworkType(context);

                MntUtil.showToastOnUiThread(context, context.getResources().getString(R.string.request_gps_value_release_gps_data_null));
                return;
            }

            // 여기까지 통과->출고요청 가능. 동의창 표시
            new AlertDialog.Builder(this.context, R.style.Theme_alert)
                    .setTitle(R.string.sms_request_title)
                    .setMessage(R.string.sms_request)
                    .setCancelable(false)
                    .setPositiveButton(R.string.common___ok, (dialog, which) -> {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        if (locationButton != null) {
                            locationButton.setEnabled(false);
                        }

                        DeviceInfo.getNetworkType(context);

                        startLocationUpdates(context);
                    })
                    .setNegativeButton(R.string.common___cancel, (dialog, which) -> {
                    })
                    .show();
        } catch (NullPointerException e) {
            AppLogger.logException(logTag, e);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    /**
     * Validates in this order: user number, location freshness, selected admin number, stored lock
     * time. The first three failures show a dialog. A null telEdit or a lock time of 0 returns
     * silently. On success it opens the SMS app and finishes.
     */
    public final void sendCheckoutSms(Context context) {
        try {
            if (telEdit == null) {
                return;
            }

            String unumber = telEdit.getText().toString();

            if (unumber.length() == 0) {
                new AlertDialog.Builder(this.context, R.style.Theme_alert)
                        .setTitle(R.string.sms_popup_title)
                        .setMessage(R.string.sms_popup_unumber_desc)
                        .setCancelable(false)
                        .setNegativeButton(R.string.common___ok, (dialog, which) -> {
                        })
                        .show();

                return;
            }

            // Location.getTime() is the fix time in epoch milliseconds. The test is strictly
            // greater, so with a limit of L ms a fix exactly L ms old is accepted and one L+1 ms
            // old is rejected.
            if (lastLocation == null || System.currentTimeMillis() - lastLocation.getTime() > MntUtil.LOCATION_MAX_AGE_MS) {
                new AlertDialog.Builder(this.context, R.style.Theme_alert)
                        .setTitle(R.string.sms_popup_title)
                        .setMessage(R.string.sms_popup_location_desc)
                        .setCancelable(false)
                        .setNegativeButton(R.string.common___ok, (dialog, which) -> {
                        })
                        .show();

                return;
            }

            // getSelectedItem() is null when the adapter is empty, for example when AdminTelInfo
            // had no rows.
            if (telSpinner.getSelectedItem() == null || telSpinner.getSelectedItem().toString().length() == 0) {
                new AlertDialog.Builder(this.context, R.style.Theme_alert)
                        .setTitle(R.string.sms_popup_title)
                        .setMessage(R.string.sms_popup_anumber_desc)
                        .setCancelable(false)
                        .setNegativeButton(R.string.common___ok, (dialog, which) -> {
                        })
                        .show();

                return;
            }

            String anumber = telSpinner.getSelectedItem().toString();
            MntDatabase dbInstance = MntDatabase.getInstance(context);

            // The value is stored as text. A non-numeric value makes Long.valueOf throw
            // NumberFormatException, which the generic catch logs, and the "0" default stops the
            // request with no message.
            long limitTime = Long.valueOf(dbInstance.queryValue("DeviceInfo", "device_lock_time", "0"));

            if (limitTime == 0) {
                return;
            }

            long checkoutTime = System.currentTimeMillis();

            //Time 정보 저장(요청 시도)
            dbInstance.upsertValue("CompanyInfo", "company_info_request_checkout_time", String.valueOf(checkoutTime));

            String company_code = MntDatabase.getCompanyCode(context);
            String id = DeviceInfo.getAndroidId(context);

            //메시지 전체를 암호화
            String encryptBody =
                    MntUtil.encrypt(company_code + "|0721|" + id + "|" + limitTime + "|" + checkoutTime + "|-1|-1|-1|" + unumber + "|" + anumber + "|" + lastLocation.getLatitude() + "|" + lastLocation.getLongitude(), 1);

            Resources resources = this.context.getResources();
            String smsBody = "";

            // The same encrypted payload appears twice, each time after its own command string,
            // between localized explanatory lines.
            smsBody = resources.getString(R.string.sms_checkout_msg_1) + "\n"
                    + resources.getString(R.string.sms_checkout_msg_2) + "\n\n"
                    + resources.getString(R.string.sms_checkout_msg_3) + "\n"
                    + resources.getString(R.string.sms_checkout_msg_command_1) + encryptBody + "\n\n"
                    + resources.getString(R.string.sms_checkout_msg_4) + "\n"
                    + resources.getString(R.string.sms_checkout_msg_command_2) + encryptBody;

            //send SMS
            Uri smsUri = Uri.parse("smsto:" + anumber);
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
            smsIntent.putExtra("sms_body", smsBody);
            startActivity(smsIntent);
            finish();
        } catch (NullPointerException e) {
            AppLogger.logException(logTag, e);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }


    /**
     * Starts one measurement cycle. It registers listeners for the available providers and
     * schedules locationHandler to judge the result five seconds later. When permissions are
     * missing it requests them and returns without scheduling the check.
     */
    public final void startLocationUpdates(Context context) {
        try {
            String[] locationPermissionToRequest = PermissionUtil.filterMissingPermissions(context,
                    PermissionUtil.locationPermissions);
            if (locationPermissionToRequest.length > 0) {
                PermissionUtil.requestPermissions(
                        (Activity) context,
                        5467,
                        locationPermissionToRequest
                );
                return;
            }
            locationManager = null;

            // Fetched through the activity rather than the passed context, and stored in the
            // shared static field that the handler and lifecycle methods stop.
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            // Listeners are registered only when GPS or network is enabled. The delayed check is
            // posted either way, so with both off the handler still runs and reports that no
            // location was found.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                List<String> providerList = locationManager.getAllProviders();

                // Passive, Network, GPS 각각 요청
                for (String prviderChecked : providerList) {
                    if (LocationManager.PASSIVE_PROVIDER.equals(prviderChecked)) {
                        // minTime 10 ms and minDistance 0 m ask the provider for fixes as often as
                        // it can produce them during the five-second window.
                        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 10, 0, passiveListener);
                    } else if (LocationManager.GPS_PROVIDER.equals(prviderChecked)) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10, 0, gpsListener);
                    } else if (LocationManager.NETWORK_PROVIDER.equals(prviderChecked)) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10, 0, networkListener);
                    }
                }
            }

            // What 1002 is the same code that onPause, onDestroy and rerequestHandler remove. 5 *
            // 1000 = 5000 ms is how long the providers get before the result is judged.
            Message message = new Message();
            message.obj = this;
            message.what = 1002;

            locationHandler.sendMessageDelayed(message, 5 * 1000);
        } catch (NullPointerException e) {
            AppLogger.logException(logTag, e);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    /**
     * Keeps its own items array for rendering, alongside the list held by ArrayAdapter. setItems
     * replaces only the rendering array, so it must have at least as many entries as the adapter's
     * count, or items[position] goes out of bounds.
     */
    public class TelNumberAdapter extends ArrayAdapter<String> {
        public String[] items = null;
        public int resourceId;
        public Context context;

        public TelNumberAdapter(@NonNull Context context, int resource, @NonNull String[] objects) {
            super(context, resource, objects);

            this.items = objects;
            this.resourceId = resource;
            this.context = context;
        }

        public void setItems(String[] items) {
            this.items = items;
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            // Reuses the recycled row when there is one, and otherwise inflates the layout passed
            // to the constructor.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(resourceId, parent, false);
            }

            // Both android layouts used here contain android.R.id.text1, so this lookup works for
            // either row type.
            TextView tv = convertView.findViewById(android.R.id.text1);
            tv.setText(items[position]);
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundColor(Color.WHITE);
            // setTextSize(float) uses sp, so dropdown rows are 19 sp and the closed spinner below
            // is 18 sp.
            tv.setTextSize(19);

            return convertView;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            // The closed spinner always uses simple_spinner_item, whatever layout was passed to
            // the constructor.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
            }

            TextView tv = convertView.findViewById(android.R.id.text1);
            tv.setText(items[position]);
            tv.setTextColor(Color.rgb(90, 97, 115));
            tv.setTextSize(18f);

            return convertView;
        }
    }

}
