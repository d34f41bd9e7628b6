package com.talsara.gatekeeper.activity;

import static com.talsara.gatekeeper.activity.ActivityTestSupport.app;
import static com.talsara.gatekeeper.activity.ActivityTestSupport.grantRuntimePermissions;
import static com.talsara.gatekeeper.activity.ActivityTestSupport.latestDialogMessage;
import static com.talsara.gatekeeper.activity.ActivityTestSupport.setAdminActive;
import static com.talsara.gatekeeper.activity.ActivityTestSupport.startedActivities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.mnt.MntUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.device.FileUtils;
import app.device.MntDatabase;

@RunWith(RobolectricTestRunner.class)
public class ActivityCheckOutSMSTest {

    private MntDatabase db;
    private long lockTime;

    /** Checked in at "demo2" (as check-in stores it), one admin number, location on. */
    @Before
    public void setUp() {
        db = ActivityTestSupport.freshState();
        setAdminActive();
        grantRuntimePermissions();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        lockTime = System.currentTimeMillis() - 3_600_000;
        db.upsertValue("ConfigInfo", "company_info_company_code", "demo2");
        db.upsertValue("ConfigInfo", "company_info_company_name", "Demo Company 2");
        db.upsertValue("DeviceInfo", "device_lock_status", "on");
        db.upsertValue("DeviceInfo", "device_lock_time", String.valueOf(lockTime));
        db.insertUniqueValue("AdminTelInfo", "01099998888");
        FileUtils.copyAsset(app(), "ms_config_v2.json", FileUtils.getBasePath(app(), "/MobileSticker/task/") + "ms_config_v2.json");
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Opens the screen, types the user's number and asks for a fix, which is read 5 s later. */
    private static ActivityCheckOutSMS locate(long ageMs, boolean mock) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5665);
        fix.setLongitude(126.9780);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis() - ageMs);
        fix.setMock(mock);
        shadowOf(app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        ActivityCheckOutSMS sms = Robolectric.buildActivity(ActivityCheckOutSMS.class).setup().get();
        ((EditText) sms.findViewById(R.id.etTele_1)).setText("01012345678");
        sms.findViewById(R.id.btnLocation).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return sms;
    }

    @Test
    public void aFreshFixAndAnAdminNumberOpenTheSmsAppWithTheEncryptedRequest() {
        ActivityCheckOutSMS sms = locate(0, false);
        assertEquals("Demo Company 2", ((TextView) sms.findViewById(R.id.tvCompanyValue)).getText().toString());

        sms.findViewById(R.id.btnRequest).performClick();

        Intent sent = shadowOf(sms).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("smsto:01099998888", sent.getDataString());
        String body = sent.getStringExtra("sms_body");
        String command = sms.getString(R.string.sms_checkout_msg_command_2);
        String[] fields = MntUtil.decrypt(body.substring(body.lastIndexOf(command) + command.length()), 1).split("\\|");
        assertEquals("demo2", fields[0]);
        assertEquals(String.valueOf(lockTime), fields[3]);
        assertEquals(db.queryValue("CompanyInfo", "company_info_request_checkout_time", ""), fields[4]);
        assertEquals("01099998888", fields[9]);
        assertTrue(sms.isFinishing());
    }

    @Test
    public void aMockOrStaleFixIsRefused() {
        ActivityCheckOutSMS mock = locate(0, true);
        assertEquals(mock.getString(R.string.request_gps_value_release_request_unable_mock), latestDialogMessage());
        mock.findViewById(R.id.btnRequest).performClick();
        assertEquals(mock.getString(R.string.sms_popup_location_desc), latestDialogMessage());

        ActivityCheckOutSMS stale = locate(MntUtil.LOCATION_MAX_AGE_MS + 60_000, false);
        assertEquals(stale.getString(R.string.location_fail_desc), latestDialogMessage());

        assertEquals(Collections.emptyList(), startedActivities());
    }
}
