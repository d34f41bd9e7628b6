package com.talsara.gatekeeper.service;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.samsung.android.knox.ApplicationPolicy;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.RestrictionPolicy;
import com.talsara.gatekeeper.mnt.config.ConfigData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.control.ActivationUtil;
import app.device.MntDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Samsung maker path. Knox licence activation always refuses (no licence server), so the test begins behind it:
 * it shows the refusal, then runs the policy service that a licensed device would run.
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

    /** Knox is there (MDM path chosen), but activating the licence answers with a failed licence status. */
    @Test
    public void licenceActivationRefuses() {
        final List<Intent> answers = new ArrayList<Intent>();
        IntentFilter filter = new IntentFilter("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");
        filter.addAction("edm.intent.action.license.status");
        PolicyFixture.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);

        assertEquals(AppConfig.oneValue, AppConfig.getManufacturerLimit(PolicyFixture.app()));
        ActivationUtil.activateLicense(PolicyFixture.app(), new ConfigData().getLicenseKey(), PolicyFixture.app().getPackageName());
        ActivationUtil.activateLegacyLicense(PolicyFixture.app(), new ConfigData().getLegacyLicenseKey());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, answers.size());
        assertEquals("fail", answers.get(0).getStringExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS"));
        assertEquals(501, answers.get(0).getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", 0));
        assertEquals("fail", answers.get(1).getStringExtra("edm.intent.extra.license.status"));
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
        assertFalse(restrictions.isAllowed("autoTime"));
        assertEquals("off", db.queryValue("ConfigInfo", "camera", "on"));
    }
}
