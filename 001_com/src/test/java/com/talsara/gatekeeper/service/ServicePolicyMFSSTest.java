package com.talsara.gatekeeper.service;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.knox.ApplicationPolicy;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.RestrictionPolicy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import app.config.AppConfig;
import app.device.MntDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Samsung maker path. Knox licence activation always refuses (no licence server; ActivityPermissionTest shows it), so
 * the test begins behind it: it runs the policy service that a licensed device would run.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicePolicyMFSSTest {
    private MntDatabase db;
    private RestrictionPolicy restrictions;
    private ApplicationPolicy applications;

    @Before
    public void setUp() throws Exception {
        db = PolicyFixture.reset();
        PolicyFixture.writeConfig("");
        PolicyFixture.maker(PolicyFixture.app().getString(AppConfig.samsungManufacturerCode));
        EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(PolicyFixture.app());
        restrictions = edm.getRestrictionPolicy();
        applications = edm.getApplicationPolicy();
    }

    /** Check-in restricts every feature and protects the app through Knox; check-out lifts them (admin still active). */
    @Test
    public void appliesAtCheckInAndLiftsAtCheckOut() {
        String self = PolicyFixture.app().getPackageName();
        DevicePolicyManager dpm = (DevicePolicyManager) PolicyFixture.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(PolicyFixture.admin());
        PolicyFixture.lock(db);

        ServiceController<ServicePolicyMFSS> service = Robolectric.buildService(ServicePolicyMFSS.class, new Intent()).create().startCommand(0, 1);
        for (String feature : new String[]{"camera", "microphone", "usb", "sdCard", "wifi", "bluetooth", "tethering", "nfc", "location", "factoryReset", "autoTime", "multiUser"}) {
            assertFalse(feature, restrictions.isAllowed(feature));
        }
        assertTrue(applications.isUninstallBlocked(self));
        assertEquals("on", db.queryValue("ConfigInfo", "camera", "off"));

        Intent destroy = new Intent();
        destroy.putExtra("extra_destroy", "yes");
        service.withIntent(destroy).startCommand(0, 2);
        assertFalse(applications.isUninstallBlocked(self));
        assertTrue(restrictions.isAllowed("multiUser"));

        service.destroy();
        assertTrue(restrictions.isAllowed("camera"));
        assertTrue(restrictions.isAllowed("factoryReset"));
        assertTrue(restrictions.isAllowed("autoTime"));
        assertEquals("off", db.queryValue("ConfigInfo", "camera", "on"));
    }
}
