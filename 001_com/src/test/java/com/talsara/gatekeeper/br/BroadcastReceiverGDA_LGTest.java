package com.talsara.gatekeeper.br;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.libadc.service.ServiceDeviceAdmin;
import com.talsara.gatekeeper.service.PolicyFixture;
import com.talsara.gatekeeper.service.ServiceAEGIS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import app.device.MntDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Admin receiver: a request to turn the admin off while checked in is answered with a warning and a walk away. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiverGDA_LGTest {
    private MntDatabase db;
    private Bundle result;

    @Before
    public void setUp() {
        db = PolicyFixture.reset();
        IntentFilter filter = new IntentFilter(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED);
        filter.addAction(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        PolicyFixture.app().registerReceiver(new BroadcastReceiverGDA_LG(), filter, Context.RECEIVER_EXPORTED);
    }

    /** Delivered as the system does: an ordered broadcast whose result extras carry the warning back. */
    private void deliver(String action) {
        result = null;
        PolicyFixture.app().sendOrderedBroadcast(new Intent(action), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result = getResultExtras(true);
            }
        }, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void disableRequestWhileCheckedInWarnsAndLeavesTheAdminScreen() {
        PolicyFixture.lock(db);
        deliver(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED);

        assertEquals(PolicyFixture.app().getString(R.string.device_admin___warning),
                result.getCharSequence(DeviceAdminReceiver.EXTRA_DISABLE_WARNING).toString());
        Intent started = shadowOf(PolicyFixture.app()).getNextStartedService();
        assertEquals(ServiceDeviceAdmin.class.getName(), started.getComponent().getClassName());
        assertEquals("on", db.queryValue("ConfigInfo", ServiceDeviceAdmin.class.getName(), "off"));

        // the service it starts walks the user from the settings over the admin list to the home screen (latest first)
        ServiceDeviceAdmin service = Robolectric.buildService(ServiceDeviceAdmin.class, started).create().get();
        ShadowApplication app = shadowOf(PolicyFixture.app());
        assertTrue(app.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals("com.android.settings.DeviceAdminSettings", app.getNextStartedActivity().getComponent().getClassName());
        assertEquals(Settings.ACTION_SETTINGS, app.getNextStartedActivity().getAction());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Not checked in: no warning; admin enabled: nothing; any other action goes on to ServiceAEGIS. */
    @Test
    public void otherCasesAndActions() {
        deliver(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED);
        assertNull(result.getCharSequence(DeviceAdminReceiver.EXTRA_DISABLE_WARNING));
        deliver(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
        assertNull(shadowOf(PolicyFixture.app()).getNextStartedService());

        deliver(Intent.ACTION_BOOT_COMPLETED);
        Intent forwarded = shadowOf(PolicyFixture.app()).getNextStartedService();
        assertEquals(ServiceAEGIS.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(Intent.ACTION_BOOT_COMPLETED, forwarded.getAction());
    }
}
