package com.talsara.gatekeeper.activity;

import static com.talsara.gatekeeper.activity.ActivityTestSupport.app;
import static com.talsara.gatekeeper.activity.ActivityTestSupport.grantRuntimePermissions;
import static com.talsara.gatekeeper.activity.ActivityTestSupport.setAdminActive;
import static com.talsara.gatekeeper.activity.ActivityTestSupport.startedActivities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.talsara.gatekeeper.mnt.MntUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Collections;

import app.control.DeviceAdminHelper;
import app.device.MntDatabase;

@RunWith(RobolectricTestRunner.class)
public class ActivityReceiverTest {

    private static final String CHECK_IN = "com.talsara.gatekeeper.AEGIS_ACTION_GATEKEEPER_CHECK_IN";
    private static final String CHECK_OUT = "com.talsara.gatekeeper.AEGIS_ACTION_GATEKEEPER_CHECK_OUT";

    @Before
    public void setUp() {
        ActivityTestSupport.freshState();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static ActivityReceiver receive(String action, String companyCode) {
        Intent intent = new Intent().setClass(app(), ActivityReceiver.class)
                .putExtra("Action", action).putExtra("CompanyCode", companyCode).putExtra("CompanyName", "Demo Company 2");
        return Robolectric.buildActivity(ActivityReceiver.class, intent).setup().get();
    }

    @Test
    public void checkInByIntentLocksTheDeviceAndOpensTheMainScreen() {
        setAdminActive();
        grantRuntimePermissions();

        ActivityReceiver receiver = receive(CHECK_IN, "demo2");

        assertTrue(MntUtil.isDeviceLocked(app()));
        assertEquals("demo2", MntDatabase.readCompanyCode(MntDatabase.getInstance(app())));
        assertEquals(Collections.singletonList(DrawerFrameActivityMain.class.getName()), startedActivities());
        assertTrue(receiver.isFinishing());
    }

    @Test
    public void checkOutByIntentReleasesOnlyTheCheckedInCompany() {
        setAdminActive();
        grantRuntimePermissions();
        receive(CHECK_IN, "demo2");
        startedActivities();

        receive(CHECK_OUT, "other");
        assertTrue(MntUtil.isDeviceLocked(app()));

        receive(CHECK_OUT, "demo2");
        assertFalse(MntUtil.isDeviceLocked(app()));
        assertEquals("", MntDatabase.readCompanyCode(MntDatabase.getInstance(app())));
        assertFalse(DeviceAdminHelper.isDeviceAdminActive(app()));
        // the app asks to be uninstalled
        assertEquals(Collections.singletonList(Intent.ACTION_DELETE), startedActivities());
    }

    @Test
    public void withoutDeviceAdminTheRequestIsSentToSetUp() {
        grantRuntimePermissions();

        receive(CHECK_IN, "demo2");

        assertFalse(MntUtil.isDeviceLocked(app()));
        assertEquals(Collections.singletonList(ActivityIntro.class.getName()), startedActivities());
    }
}
