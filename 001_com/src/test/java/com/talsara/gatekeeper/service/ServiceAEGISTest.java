package com.talsara.gatekeeper.service;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import app.config.AppConfig;
import app.device.MntDatabase;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Release (check-out) worker: lifts the policy, removes the admin, reports CheckOut to the server, clears the state. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAEGISTest {
    private MntDatabase db;
    private DevicePolicyManager dpm;
    private StandInServer server;
    private String uploadUrl;

    @Before
    public void setUp() throws Exception {
        db = PolicyFixture.reset();
        server = StandInServer.start(Files.createTempDirectory("served").toFile());
        uploadUrl = AppConfig.enterLogUrl;
        AppConfig.enterLogUrl = server.url("/enter-logs/insert");
        dpm = (DevicePolicyManager) PolicyFixture.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(PolicyFixture.admin());
        PolicyFixture.lock(db);
        db.upsertValue("ConfigInfo", ServicePolicy.class.getName(), "on");
    }

    @After
    public void tearDown() {
        AppConfig.enterLogUrl = uploadUrl;
        server.close();
    }

    private void release(String sender) {
        Intent intent = new Intent("com.talsara.aegis.gate.AEGIS_GATE_ACTION_AGENT_RELEASE");
        intent.putExtra("extra_sender_id", sender);
        Robolectric.buildIntentService(ServiceAEGIS.class, intent).create().handleIntent();
    }

    /** The release intent: policy service stopped, admin removed, CheckOut posted, state cleared. */
    @Test
    public void releaseReportsCheckOutAndClearsTheVisit() throws Exception {
        PolicyFixture.writeConfig(server.url("/checkin"));

        release("gps");
        for (int i = 0; i < 50 && server.requests().isEmpty(); i++) {
            Thread.sleep(100);
        }

        assertEquals(ServicePolicy.class.getName(), shadowOf(PolicyFixture.app()).getNextStoppedService().getComponent().getClassName());
        assertFalse(dpm.isAdminActive(PolicyFixture.admin()));
        assertEquals("off", db.queryValue("DeviceInfo", "device_lock_status", "off"));
        assertEquals("", MntDatabase.readCompanyCode(db));
        StandInServer.Request request = server.requests().get(0);
        assertEquals("POST", request.method);
        assertEquals("/enter-logs/insert", request.path);
        assertTrue(request.body, request.body.contains("\"ActionType\":\"CheckOut\""));
        assertTrue(request.body, request.body.contains("\"ActionTrigger\":\"gps\""));
    }

    /** Without a server URL nothing is sent; a CheckOut the server never got is kept for a later resend. */
    @Test
    public void checkOutIsSentOnlyWithAServerUrlAndKeptWhenItFails() throws Exception {
        PolicyFixture.writeConfig("");
        release("qr");
        Thread.sleep(300);
        assertTrue(server.requests().isEmpty());

        PolicyFixture.lock(db);
        PolicyFixture.writeConfig(server.url("/checkin"));
        StandInServer gone = StandInServer.start(Files.createTempDirectory("gone").toFile());
        AppConfig.enterLogUrl = gone.url("/enter-logs/insert");
        gone.close();
        release("qr");
        for (int i = 0; i < 50 && db.loadCheckValues("CheckInfo").isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, db.loadCheckValues("CheckInfo").size());
    }
}
