package com.talsara.gatekeeper.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.mnt.MntUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.control.DeviceAdminHelper;
import app.device.FileUtils;
import app.device.MntDatabase;
import app.device.NotificationHelper;
import app.device.PermissionUtil;

/** Shared set-up of the activity tests: the app keeps its database, paths and activity list in static fields. */
final class ActivityTestSupport {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static MntDatabase freshState() {
        if (MntDatabase.instance != null) {
            MntDatabase.instance.close();
        }
        MntDatabase.instance = null;
        MntUtil.mActivityStack.clear();
        FileUtils.basePath = null;
        FileUtils.internalDir = null;
        ActivityCheckOutSMS.telList = null;
        ActivityCheckOutSMS.locationManager = null;
        ActivityIntro.progressDialog = null;
        ActivityIntro.noticeDialog = null;
        NotificationHelper.notificationManager = null;
        NotificationHelper.notificationChannel = null;
        MntDatabase db = MntDatabase.getInstance(app());
        // the folders ActivityIntro makes at start-up
        FileUtils.createDirectory(FileUtils.getBasePath(app(), "/MobileSticker/task/"));
        FileUtils.createDirectory(FileUtils.getBasePath(app(), "/MobileSticker/temp/"));
        return db;
    }

    static void grantRuntimePermissions() {
        shadowOf(app()).grantPermissions(PermissionUtil.runtimePermissions);
    }

    static void setAdminActive() {
        shadowOf(app().getSystemService(DevicePolicyManager.class)).setActiveAdmin(DeviceAdminHelper.getAdminComponent(app()));
    }

    /** Class names of all activities started since the last call, in order. */
    static List<String> startedActivities() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        }
        // the shadow hands them back newest first
        Collections.reverse(names);
        return names;
    }

    /** Text of the latest toast; the app's toasts carry their text in the tvMessage of a custom view. */
    static String latestToast() {
        ShadowLooper.idleMainLooper();
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvMessage)).getText().toString();
    }

    static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
