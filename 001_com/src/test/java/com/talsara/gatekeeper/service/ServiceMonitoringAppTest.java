package com.talsara.gatekeeper.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.device.MntDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** App monitor: a Knox focus-lost report while checked in closes a non-whitelisted app in front. */
@RunWith(RobolectricTestRunner.class)
public class ServiceMonitoringAppTest {
    private MntDatabase db;
    private ServiceMonitoringApp service;
    private ActivityManager am;

    @Before
    public void setUp() throws Exception {
        db = PolicyFixture.reset();
        PolicyFixture.writeConfig("");
        PolicyFixture.lock(db);
        am = (ActivityManager) PolicyFixture.app().getSystemService(Context.ACTIVITY_SERVICE);
        service = Robolectric.buildService(ServiceMonitoringApp.class, new Intent()).create().startCommand(0, 1).get();
    }

    private void focus(String status) {
        Intent intent = new Intent("com.samsung.android.knox.intent.action.APPLICATION_FOCUS_CHANGE");
        intent.putExtra("com.samsung.android.knox.intent.extra.APPLICATION_FOCUS_STATUS", status);
        PolicyFixture.app().sendBroadcast(intent);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    @Test
    public void focusLostToABlockedAppClosesIt() {
        PolicyFixture.inFront("com.example.blocked");
        focus("lost");
        assertEquals("com.example.blocked", shadowOf(am).getBackgroundPackage());
    }

    /** Gained focus, our own app or a whitelisted one (ms_config_monitoring.json) in front, or not checked in: nothing is closed. */
    @Test
    public void ownAppGainedFocusOrNotCheckedInKeepsApps() {
        PolicyFixture.inFront("com.example.blocked");
        focus("gained");
        assertNull(shadowOf(am).getBackgroundPackage());

        PolicyFixture.inFront(PolicyFixture.app().getPackageName());
        focus("lost");
        assertNull(shadowOf(am).getBackgroundPackage());

        PolicyFixture.inFront("com.android.phone");
        focus("lost");
        assertNull(shadowOf(am).getBackgroundPackage());

        db.upsertValue("DeviceInfo", "device_lock_status", "off");
        PolicyFixture.inFront("com.example.blocked");
        focus("lost");
        assertNull(shadowOf(am).getBackgroundPackage());
    }
}
