package com.talsara.gatekeeper.activity;

import static com.talsara.gatekeeper.activity.ActivityTestSupport.app;
import static com.talsara.gatekeeper.activity.ActivityTestSupport.latestToast;
import static com.talsara.gatekeeper.activity.ActivityTestSupport.setAdminActive;
import static com.talsara.gatekeeper.activity.ActivityTestSupport.startedActivities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.mnt.MntUtil;
import com.talsara.gatekeeper.service.ServiceAEGIS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import app.device.FileUtils;
import app.device.MntDatabase;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityNFCTest {

    private MntDatabase db;

    @Before
    public void setUp() {
        db = ActivityTestSupport.freshState();
    }

    /** A tag as Android delivers it: an NDEF text/plain record with the code's own encryption. */
    private static ActivityNFC tap(String payload) {
        NdefMessage message = new NdefMessage(NdefRecord.createMime("text/plain", payload.getBytes(StandardCharsets.UTF_8)));
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setClass(app(), ActivityNFC.class)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message});
        return Robolectric.buildActivity(ActivityNFC.class, intent).setup().get();
    }

    private static String unlockedTag(String text) {
        return MntUtil.encryptWithKey(text, "<NFC_KEY_UNLOCKED>");
    }

    @Test
    public void checkInFromATagReportsToTheServerAndLocksTheDevice() throws Exception {
        setAdminActive();
        StandInServer server = StandInServer.start(app().getFilesDir());
        try {
            // the company config names the stand-in server as its check-in server
            String config;
            try (InputStream in = app().getAssets().open("ms_config_v2.json")) {
                config = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\"check\": \"\"", "\"check\": \"" + server.url("/checkin") + "\"");
            }
            File file = new File(FileUtils.getBasePath(app(), "/MobileSticker/task/") + "ms_config_v2.json");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));

            tap(unlockedTag("demo2|checkin"));
            for (int i = 0; i < 200 && !"demo2".equals(MntDatabase.readCompanyCode(db)); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }

            assertTrue(server.requests().get(0).body.contains("\"CompanyCode\":\"demo2\""));
            assertTrue(MntUtil.isDeviceLocked(db));
            assertEquals("Demo Company 2", db.queryValue("ConfigInfo", "company_info_company_name", ""));
            assertEquals(Collections.singletonList(DrawerFrameActivityMain.class.getName()), startedActivities());
        } finally {
            server.close();
        }
    }

    @Test
    public void checkOutFromATagAsksTheAgentToRelease() {
        db.upsertValue("ConfigInfo", "company_info_company_code", "demo2");
        db.upsertValue("DeviceInfo", "device_lock_status", "on");

        ActivityNFC nfc = tap(MntUtil.encryptWithKey("demo2|checkout", "<NFC_KEY_LOCKED>"));

        Intent release = shadowOf(app()).getNextStartedService();
        assertEquals(ServiceAEGIS.class.getName(), release.getComponent().getClassName());
        assertEquals("com.talsara.aegis.gate.AEGIS_GATE_ACTION_AGENT_RELEASE", release.getAction());
        assertEquals("nfc", release.getStringExtra("extra_sender_id"));
        assertTrue(nfc.isFinishing());
    }

    @Test
    public void wrongTagsAreRefused() {
        ActivityNFC garbage = tap("not a gatekeeper tag");
        assertTrue(garbage.isFinishing());

        ActivityNFC unknown = tap(unlockedTag("nobody|checkin"));
        assertEquals(unknown.getString(R.string.qrcode_toast_invalid_c_info), latestToast());

        // "demo" does not allow NFC check-in
        ActivityNFC disabled = tap(unlockedTag("demo|checkin"));
        assertEquals(disabled.getString(R.string.gk_toast_nfc_deactivate), latestToast());
        assertTrue(disabled.isFinishing());

        assertFalse(MntUtil.isDeviceLocked(db));
        assertEquals(Collections.emptyList(), startedActivities());
    }
}
