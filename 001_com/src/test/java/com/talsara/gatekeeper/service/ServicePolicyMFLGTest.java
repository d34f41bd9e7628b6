package com.talsara.gatekeeper.service;

import android.content.ComponentName;
import android.content.Intent;

import com.lge.mdm.LGMDMManager;
import com.lge.mdm.config.LGMDMApplicationState;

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

/** LG maker path: the policy goes through the LG MDM interface (stand-in) for our admin component. */
@RunWith(RobolectricTestRunner.class)
public class ServicePolicyMFLGTest {
    private MntDatabase db;
    private LGMDMManager lg;
    private ComponentName admin;

    @Before
    public void setUp() throws Exception {
        db = PolicyFixture.reset();
        PolicyFixture.writeConfig("");
        PolicyFixture.maker(PolicyFixture.app().getString(AppConfig.lgManufacturerCode));
        lg = LGMDMManager.getInstance();
        admin = PolicyFixture.admin();
    }

    /** Check-in restricts every feature and protects the app; extra_destroy and the stop lift both again. */
    @Test
    public void appliesAtCheckInAndLiftsAtCheckOut() {
        PolicyFixture.lock(db);

        ServiceController<ServicePolicyMFLG> service = Robolectric.buildService(ServicePolicyMFLG.class, new Intent()).create().startCommand(0, 1);
        assertFalse(lg.getAllowCameraWithWhitelist(admin));
        assertFalse(lg.getAllowWifi(admin));
        assertEquals(0, lg.getAllowBluetooth(admin));
        assertEquals(0, lg.getAllowNfc(admin));
        assertFalse(lg.getAllowWipeData(admin));
        assertFalse(lg.getAllowChangeDateAndTime(admin));
        assertFalse(lg.getAllowMultiUser(admin));
        assertFalse(lg.getAllowRemoveDeviceAdmin(admin, PolicyFixture.app().getPackageName()));
        LGMDMApplicationState self = lg.getApplicationState(admin).get(0);
        assertEquals(PolicyFixture.app().getPackageName(), self.getPackageName());
        assertEquals("on", db.queryValue("ConfigInfo", "wifi", "off"));

        Intent destroy = new Intent();
        destroy.putExtra("extra_destroy", "yes");
        service.withIntent(destroy).startCommand(0, 2);
        assertTrue(lg.getAllowRemoveDeviceAdmin(admin, PolicyFixture.app().getPackageName()));
        assertTrue(lg.getApplicationState(admin).isEmpty());

        service.destroy();
        assertTrue(lg.getAllowCameraWithWhitelist(admin));
        assertTrue(lg.getAllowChangeDateAndTime(admin));
        assertTrue(lg.getAllowMultiUser(admin));
        assertTrue(lg.getAllowWifi(admin));
        assertEquals(2, lg.getAllowBluetooth(admin));
        assertEquals(1, lg.getAllowNfc(admin));
        assertEquals("off", db.queryValue("ConfigInfo", "wifi", "on"));
    }

    /** Not checked in: nothing is restricted and the service stops. */
    @Test
    public void unlockedDeviceKeepsEverythingAllowed() {
        ServiceController<ServicePolicyMFLG> service = Robolectric.buildService(ServicePolicyMFLG.class, new Intent()).create().startCommand(0, 1);
        assertTrue(lg.getAllowCameraWithWhitelist(admin));
        assertTrue(lg.getAllowRemoveDeviceAdmin(admin, PolicyFixture.app().getPackageName()));
        assertTrue(org.robolectric.Shadows.shadowOf(service.get()).isStoppedBySelf());
    }
}
