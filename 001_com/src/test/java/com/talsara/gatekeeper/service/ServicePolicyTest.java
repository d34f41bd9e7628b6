package com.talsara.gatekeeper.service;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Generic maker path: the policy goes to the companion app when it is there, else straight to the device admin. */
@RunWith(RobolectricTestRunner.class)
public class ServicePolicyTest {
    private MntDatabase db;
    private DevicePolicyManager dpm;

    @Before
    public void setUp() throws Exception {
        db = PolicyFixture.reset();
        PolicyFixture.writeConfig("");
        dpm = (DevicePolicyManager) PolicyFixture.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /** Check-in with the companion installed: the policy JSON goes to its ServicePolicy; check-out sends the release. */
    @Test
    public void companionGetsPolicyAtCheckInAndReleaseAtCheckOut() {
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.talsara.mobilestickermanager";
        companion.versionName = "1.0.01";
        shadowOf(PolicyFixture.app().getPackageManager()).installPackage(companion);
        PolicyFixture.lock(db);

        ServiceController<ServicePolicy> service = Robolectric.buildService(ServicePolicy.class, new Intent()).create().startCommand(0, 1);

        Intent set = shadowOf(PolicyFixture.app()).getNextStartedService();
        assertEquals("com.talsara.mobilestickermanager.manager.ServicePolicy", set.getComponent().getClassName());
        assertTrue(set.getStringExtra("extra_policy_set").contains("\"camera\":\"1\""));
        assertTrue(set.getStringExtra("extra_policy_set").contains("\"user\":\"1\""));
        assertEquals("on", db.queryValue("ConfigInfo", "camera", "off"));

        service.destroy();
        Intent release = shadowOf(PolicyFixture.app()).getNextStartedService();
        assertEquals("com.talsara.mobilestickermanager.manager.ServicePolicy", release.getComponent().getClassName());
        assertTrue(release.getStringExtra("extra_policy_release").contains("\"wifi\":\"1\""));
        assertEquals("off", db.queryValue("ConfigInfo", "camera", "on"));
    }

    /** No companion (device not served by it): our active admin disables the camera at check-in and enables it at check-out. */
    @Test
    public void withoutCompanionCameraGoesThroughDevicePolicyManager() {
        PolicyFixture.maker(AppConfig.googleBrand);
        shadowOf(dpm).setActiveAdmin(PolicyFixture.admin());
        PolicyFixture.lock(db);

        ServiceController<ServicePolicy> service = Robolectric.buildService(ServicePolicy.class, new Intent()).create().startCommand(0, 1);
        assertTrue(dpm.getCameraDisabled(PolicyFixture.admin()));

        service.destroy();
        assertFalse(dpm.getCameraDisabled(PolicyFixture.admin()));
    }

    /** The stored code is looked up among the company codes; an unknown code or an unlocked device applies nothing. */
    @Test
    public void appliesOnlyForTheStoredCompanyWhileLocked() {
        PolicyFixture.maker(AppConfig.googleBrand);
        shadowOf(dpm).setActiveAdmin(PolicyFixture.admin());

        Robolectric.buildService(ServicePolicy.class, new Intent()).create().startCommand(0, 1);
        assertFalse(dpm.getCameraDisabled(PolicyFixture.admin()));

        PolicyFixture.lock(db);
        db.upsertValue("ConfigInfo", MntDatabase.COMPANY_INFO_COMPANY_CODE, "Policy Test Site");
        Robolectric.buildService(ServicePolicy.class, new Intent()).create().startCommand(0, 1);
        assertFalse(dpm.getCameraDisabled(PolicyFixture.admin()));
        assertNull(db.queryValue("ConfigInfo", "camera", null));
    }
}
