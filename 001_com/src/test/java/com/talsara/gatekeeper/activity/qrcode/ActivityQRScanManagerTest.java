package com.talsara.gatekeeper.activity.qrcode;

import static com.talsara.gatekeeper.ScreensTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.activity.DrawerFrameActivityMain;
import com.talsara.gatekeeper.constant.CompanyInfoV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;


import app.device.GatekeeperSync;
import app.device.MntDatabase;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityQRScanManagerTest {
    private StandInServer server;
    private ActivityQRScanManager activity;

    @Before
    public void setUp() throws Exception {
        reset();
        readyDevice();
        server = startServer();
        // a quote in a company code is carried into the request JSON as it stands
        writeConfig(config(company("Q01", server.url("/checkin")), company("B\\\"AD", server.url("/checkin"))));
        activity = launch(ActivityQRScanManager.class, new Intent(app(), ActivityQRScanManager.class));
        idle();
    }

    @After
    public void tearDown() {
        closeAll();
        if (server != null) server.close();
    }

    /** The scanner the screen opened returns this text, as zxing's capture activity does. */
    private void scan(String text) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("scanner not opened", request);
        assertEquals(ActivityQRScanner.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        idle();
    }

    @Test
    public void expiredCompanyLicenceBlocksTheScannedCheckIn() throws Exception {
        scan(qrText("1765000000/0/Q01/9f8e7d"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.error_msg_license_expired), shadowOf(dialog).getMessage().toString());
        assertFalse(locked());
        assertTrue(server.requests().isEmpty());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongCodesAreRefusedAndTheScannerReopens() throws Exception {
        scan("not a check-in code");
        assertEquals(str(R.string.qrcode_toast_invalid), latestToast());

        scan(qrText("1765000000/0/Q01"));
        assertEquals(str(R.string.qrcode_toast_invalid), latestToast());

        scan(qrText("1765000000/0/ZZ9/9f8e7d"));
        assertEquals(str(R.string.qrcode_toast_invalid_c_info), latestToast());

        scan(qrText("1765000000/1/Q01/9f8e7d"));
        assertEquals(str(R.string.qrcode_toast_invalid_c_info), latestToast());

        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(locked());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void checkInReachesTheServerAndLocksTheDevice() throws Exception {
        CompanyInfoV2 company = GatekeeperSync.getCompanyInfoByCode(activity, "Q01");
        activity.startCheckIn(activity, company);
        waitFor(() -> locked());

        assertEquals(1, server.requests().size());
        StandInServer.Request request = server.requests().get(0);
        assertEquals("POST", request.method);
        assertEquals("/checkin", request.path);
        assertTrue(request.body.contains("\"CompanyCode\":\"Q01\""));
        assertTrue(request.body.contains("\"ActionType\":\"CheckIn\""));
        assertTrue(request.body.contains("\"ActionTrigger\":\"qr\""));

        MntDatabase db = MntDatabase.getInstance(app());
        assertEquals("Q01", MntDatabase.readCompanyCode(db));
        assertEquals("Test Site Q01", db.queryValue("ConfigInfo", "company_info_company_name", null));
        assertNotNull(db.queryValue("DeviceInfo", "device_lock_time", null));
        assertEquals(DrawerFrameActivityMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverErrorCodes() throws Exception {
        // the server rejects the malformed request: the check-in is refused and the scanner reopens
        shadowOf(activity).getNextStartedActivityForResult();
        activity.startCheckIn(activity, GatekeeperSync.getCompanyInfoByCode(activity, "B\"AD"));
        waitFor(() -> str(R.string.qrcode_toast_init_failed).equals(latestToast()));
        assertFalse(locked());
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());

        // 11001, initialization failed, is refused the same way
        activity.httpHandler.sendMessage(activity.httpHandler.obtainMessage(2011, 11001, 0, GatekeeperSync.getCompanyInfoByCode(activity, "Q01")));
        idle();
        assertFalse(locked());
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());

        // no server reply: the check-in is kept for a later report and completes on the device
        server.close();
        server = null;
        activity.startCheckIn(activity, GatekeeperSync.getCompanyInfoByCode(activity, "Q01"));
        waitFor(() -> locked());
        assertEquals("Q01", MntDatabase.getInstance(app()).loadCheckValues("CheckInfo").get(0).getValueName());
        assertEquals("qr", MntDatabase.getInstance(app()).loadCheckValues("CheckInfo").get(0).getValueExtra());
    }
}
