package com.talsara.gatekeeper.br;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talsara.gatekeeper.service.PolicyFixture;
import com.talsara.gatekeeper.service.ServicePolicy;
import com.talsara.gatekeeper.service.ServicePolicyMFLG;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.AppConfig;
import app.device.MntDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Restart: a policy service stopped while its flag is still on sets an alarm whose broadcast starts it again. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiverRestartAegisSAFERTest {
    private MntDatabase db;

    @Before
    public void setUp() throws Exception {
        db = PolicyFixture.reset();
        PolicyFixture.writeConfig("");
    }

    private String restartedBy(Intent alarm) {
        PolicyFixture.app().sendBroadcast(alarm.setClass(PolicyFixture.app(), BroadcastReceiverRestartAegisSAFER.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(PolicyFixture.app()).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void abnormalStopIsRestartedByTheAlarm() {
        PolicyFixture.maker(AppConfig.googleBrand);
        PolicyFixture.lock(db);
        db.upsertValue("ConfigInfo", ServicePolicy.class.getName(), "on");
        Robolectric.buildService(ServicePolicy.class, new Intent()).create().startCommand(0, 1).destroy();
        shadowOf(PolicyFixture.app()).clearStartedServices();

        AlarmManager alarms = (AlarmManager) PolicyFixture.app().getSystemService(Context.ALARM_SERVICE);
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(BroadcastReceiverRestartAegisSAFER.class.getName(), alarm.getComponent().getClassName());
        assertEquals(ServicePolicy.class.getName(), restartedBy(alarm));
    }

    /** The maker decides which policy service comes back; a device not checked in gets none. */
    @Test
    public void restartsThePolicyServiceOfTheMakerOnlyWhileCheckedIn() {
        Intent alarm = new Intent("com.talsara.aegis.vt.MSTICKER_POLICY_SERVICE");
        assertNull(restartedBy(alarm));

        PolicyFixture.lock(db);
        PolicyFixture.maker(PolicyFixture.app().getString(AppConfig.lgManufacturerCode));
        assertEquals(ServicePolicyMFLG.class.getName(), restartedBy(alarm));
    }
}
