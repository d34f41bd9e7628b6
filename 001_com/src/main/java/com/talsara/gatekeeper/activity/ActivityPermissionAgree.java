/*
 * Shows the permission consent screen: onCreate inflates the layout, initViews binds the icon,
 * list and agree button, and setupPermissionList fills the list from PermissionUtil's permission
 * arrays. Tapping agree requests the first runtime permission still missing.
 * onRequestPermissionsResult then either shows a failure toast or requests the next missing one,
 * and once none remain it opens ActivityPermission and finishes. The static exitPending flag and
 * exitHandler make back need two presses to exit, and agreeClicked blocks repeat taps until the
 * next onResume.
 */
package com.talsara.gatekeeper.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.constant.PermissionListItem;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.device.AppLogger;
import app.device.PermissionUtil;

import app.adapter.PermissionListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/*
 * ****************************************************************
 * 권한 동의화면
 * ****************************************************************
 */

public class ActivityPermissionAgree extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = ActivityPermissionAgree.class.getSimpleName();

    /**
     * Shared across instances. It is cleared when any grant result in one callback is non-zero
     * (PERMISSION_GRANTED is 0) and set back to true at the end of that callback, so each result
     * is judged on its own.
     */
    public static boolean permissionGranted = true;
    /**
     * True for 2000 ms after the first back press; a second press inside that window finishes the
     * activity.
     */
    public static boolean exitPending = false;

    // Handler
    public static Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs when the delayed message from onBackPressed arrives, disarming the exit so a
            // later back press shows the toast again.
            setExitPending(false);
        }
    };

    public Button agreeButton = null;
    public ImageView introIcon = null;
    public ListView permissionList = null;

    // initial flag
    public boolean agreeClicked = false;


    /*
     * ****************************************************************
     *
     *	 [[ Set Method ]]
     */
    public static boolean setExitPending(boolean bExitPending) { return exitPending = bExitPending;}

    /*
     * ****************************************************************
     *
     *	 [[ Processing Method ]]
     */

    /**
     * initViews
     * UI 초기화
     * @return boolean
     */
    public boolean initViews() {
        // Each view is looked up only while its field is null, so repeated calls keep the same
        // references and register the click listener once.
        try {
            if (introIcon == null){
                introIcon = (ImageView) findViewById(R.id.ivIntroIcon);
            }

            if (permissionList == null) {
                permissionList = (ListView) findViewById(R.id.lvPermission);
            }

            if (agreeButton == null){
                agreeButton = (Button) findViewById(R.id.btnAgree);
                agreeButton.setOnClickListener(this);
            }

            return true;
        }
        catch (NullPointerException npe) {AppLogger.logException(TAG, npe);}
        catch (Exception e) {AppLogger.logException(TAG, e);}

        return true;
    }

    /**
     * setupPermissionList
     * 권한 리스트 설정
     */
    public void setupPermissionList() {
        try {
            Drawable appIcon = null;

            // Resources.getDrawable(int, Theme) exists from API 21, and older releases use the
            // one-argument form; both paths set the same drawable as the intro icon background.
            if(Build.VERSION.SDK_INT < 21) {
                appIcon = getResources().getDrawable(R.drawable.img_common_policy_camera_deny);
                introIcon.setBackground(appIcon);
            }
            else {
                appIcon = getResources().getDrawable(R.drawable.img_common_policy_camera_deny, null);
                introIcon.setBackground(appIcon);
            }

            // Copying the arrays into ArrayLists lets contains() decide which rows to show.
            ArrayList<String> runtimePermissionList = new ArrayList<String>(Arrays.asList(PermissionUtil.runtimePermissions));

            // Runtime permission list
            if(runtimePermissionList.size() <= 0) {
                // When there are no runtime permissions, or below no optional aliases, the method
                // returns before any adapter is set, so the ListView stays empty.
                return;
            }

            ArrayList<String> optionalPermissionList = new ArrayList<String>(Arrays.asList(PermissionUtil.locationPermissionsAlias));

            // Optional permission list
            if(optionalPermissionList.size() <= 0) {
                return;
            }

            ArrayList<PermissionListItem> list = null;

            // Build permission items
            list = new ArrayList<PermissionListItem>();
            // Rows always start with the mandatory header and a text-less row whose last argument
            // is 1. Permission rows carry a drawable, title, description, "0" and a trailing 0.
            list.add(new PermissionListItem(getResources().getString(R.string.permission_mandatory), "", 0, "", "", "", 0));
            list.add(new PermissionListItem("", "", 0, "", "", "", 1));

            // Mandatory rows follow a fixed order no matter how the array is ordered:
            // notifications, camera, phone, storage, fine location.
            if(runtimePermissionList.contains("android.permission.POST_NOTIFICATIONS")) {
                list.add(new PermissionListItem("", "", R.drawable.img_common_icon_alert, getResources().getString(R.string.permission_noti), getResources().getString(R.string.permission_noti_desc), "0", 0));
            }

            if(runtimePermissionList.contains("android.permission.CAMERA")) {
                list.add(new PermissionListItem("", "", R.drawable.img_common_icon_policy_camera, getResources().getString(R.string.permission_camera), getResources().getString(R.string.permission_camera_desc), "0", 0));
            }

            if(runtimePermissionList.contains("android.permission.READ_PHONE_STATE")) {
                list.add(new PermissionListItem("", "", R.drawable.img_common_icon_policy_camera, getResources().getString(R.string.permission_phone), getResources().getString(R.string.permission_phone_desc), "0", 0));
            }

            if(runtimePermissionList.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                list.add(new PermissionListItem("", "", R.drawable.img_common_icon_policy_image, getResources().getString(R.string.permission_storage), getResources().getString(R.string.permission_storage_desc), "0", 0));
            }

            if(runtimePermissionList.contains("android.permission.ACCESS_FINE_LOCATION")) {
                list.add(new PermissionListItem("", "", R.drawable.img_common_icon_policy_location, getResources().getString(R.string.permission_location), getResources().getString(R.string.permission_location_desc), "0", 0));
            }

            // The optional section appears only when the alias list has audio or fine location.
            // Example: runtime {CAMERA, POST_NOTIFICATIONS} with aliases {RECORD_AUDIO} gives
            // header, 1-row, notification, camera, 1-row, optional header, optional description,
            // 1-row, microphone.
            if(optionalPermissionList.contains("android.permission.RECORD_AUDIO") || optionalPermissionList.contains("android.permission.ACCESS_FINE_LOCATION")) {
                list.add(new PermissionListItem("", "", 0, "", "", "", 1));
                list.add(new PermissionListItem(getResources().getString(R.string.permission_optional), "", 0, "", "", "", 0));
                list.add(new PermissionListItem("", getResources().getString(R.string.permission_optional_desc), 0, "", "", "", 0));
                list.add(new PermissionListItem("", "", 0, "", "", "", 1));

                if(optionalPermissionList.contains("android.permission.RECORD_AUDIO")) {
                    list.add(new PermissionListItem("", "", R.drawable.img_common_icon_policy_mic, getResources().getString(R.string.permission_mic), getResources().getString(R.string.permission_mic_desc), "0", 0));
                }

                if(optionalPermissionList.contains("android.permission.ACCESS_FINE_LOCATION")) {
                    list.add(new PermissionListItem("", "", R.drawable.img_common_icon_policy_location, getResources().getString(R.string.permission_location), getResources().getString(R.string.permission_location_desc), "0", 0));
                }

                // The SMS row is decided by the runtime list but sits inside the optional section,
                // so it shows only when that section does.
                if(runtimePermissionList.contains("android.permission.RECEIVE_SMS")) {
                    list.add(new PermissionListItem("", "", R.drawable.img_common_icon_policy_image_sms, getResources().getString(R.string.permission_sms), getResources().getString(R.string.permission_sms_desc), "0", 0));
                }
            }

            PermissionListAdapter adapter = new PermissionListAdapter(this, R.layout.layout_list_permission, list);
            permissionList.setAdapter(adapter);
        }
        catch (NullPointerException npe) {AppLogger.logException(TAG, npe);}
        catch (Exception e) {AppLogger.logException(TAG, e);}
    }




    /*
     * ****************************************************************
     *
     *	 [[ Override Method ]]
     */
    @Override
    public void onBackPressed() {
        try {
            // The first press shows a toast and arms exitPending, and the handler clears it after
            // 2000 ms; only a second press within that window reaches finish().
            if (exitPending == false) {
                MntUtil.showToastResourceOnUiThread(this, R.string.toast___exit_back_btn); // Show Toast Text
                exitPending = true;
                exitHandler.sendEmptyMessageDelayed(0, 2000);
            } else {
                finish();
            }
        }
        catch (NullPointerException npe) {AppLogger.logException(TAG, npe);}
        catch (Exception e) {AppLogger.logException(TAG, e);}
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btnAgree) {
                // Taps after the first are ignored until onResume resets the flag, so the
                // permission request is not started twice.
                if (agreeClicked == true){
                    return;
                }
                else {
                    agreeClicked = true;
                }
                
                v.setEnabled(false);
                // Only the first missing permission is requested. The result callback asks for the
                // next one, so permissions are granted one dialog at a time.
                String missingPermissions[] = PermissionUtil.filterMissingPermissions(this, PermissionUtil.runtimePermissions);
                if (missingPermissions.length>0) {
                    PermissionUtil.requestPermission(this, missingPermissions[0]);
                } else {
                    // With nothing missing, SINGLE_TOP reuses ActivityPermission if it is already
                    // on top, and this screen finishes.
                    Intent intent = new Intent(this, ActivityPermission.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                    finish();
                }

                // Runs on both branches. Re-enabling the view does not re-allow taps, because
                // agreeClicked stays true.
                v.setEnabled(true);
            }
        }
        catch (NullPointerException npe) {AppLogger.logException(TAG, npe);}
        catch (Exception e) {AppLogger.logException(TAG, e);}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_permission_agree);

            // initViews must run before setupPermissionList, which writes to introIcon and
            // permissionList.
            initViews();
            setupPermissionList();
        }
        catch (NullPointerException npe) {AppLogger.logException(TAG, npe);}
        catch (Exception e) {AppLogger.logException(TAG, e);}
    }

    @Override
    public void onDestroy() {
        AppLogger.logDebug(TAG, TAG + " destroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        AppLogger.logDebug(TAG, TAG + " pause");
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try {
            // Only request code 5468 is handled here; any other code is passed to the superclass.
            if (requestCode == 5468) {
                for(int index=0; index<grantResults.length; index++) {
                    if(grantResults[index] != 0) {
                        permissionGranted = false;
                    }
                }

                if (permissionGranted == false) {
                    MntUtil.showToastResourceOnUiThread(this, R.string.permission_reqest_fail);
                } else {
                    // Same chaining as onClick: each fully granted answer triggers the request for
                    // the next missing permission until none remain.
                    String missingPermissions[] = PermissionUtil.filterMissingPermissions(this, PermissionUtil.runtimePermissions);
                    if (missingPermissions.length>0) {
                        PermissionUtil.requestPermission(this, missingPermissions[0]);
                    } else {
                        Intent intent = new Intent(this, ActivityPermission.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);

                        finish();
                    }
                }
                permissionGranted = true;
            }
            else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        catch (NullPointerException npe) {AppLogger.logException(TAG, npe);}
        catch (Exception e) {AppLogger.logException(TAG, e);}
    }

    @Override
    public void onResume() {
        // Clearing agreeClicked on every resume lets the agree button act again after returning
        // from a permission dialog or another screen.
        AppLogger.logDebug(TAG, TAG + " resume");
        super.onResume();

        // initial flag
        agreeClicked = false;
    }

}
