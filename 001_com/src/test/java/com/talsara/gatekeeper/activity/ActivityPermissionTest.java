package com.talsara.gatekeeper.activity;

import static com.talsara.gatekeeper.activity.ActivityTestSupport.app;
import static com.talsara.gatekeeper.activity.ActivityTestSupport.grantRuntimePermissions;
import static com.talsara.gatekeeper.activity.ActivityTestSupport.latestToast;
import static com.talsara.gatekeeper.activity.ActivityTestSupport.setAdminActive;
import static com.talsara.gatekeeper.activity.ActivityTestSupport.startedActivities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.talsara.gatekeeper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.control.DeviceAdminHelper;
import app.device.MntDatabase;

@RunWith(RobolectricTestRunner.class)
public class ActivityPermissionTest {

    private static final String MANAGER = "com.talsara.mobilestickermanager";

    private MntDatabase db;

    @Before
    public void setUp() {
        db = ActivityTestSupport.freshState();
    }

    private static ActivityPermission start() {
        return Robolectric.buildActivity(ActivityPermission.class).setup().get();
    }

    @Test
    public void withAdminAndPermissionsItReachesTheMainScreen() {
        setAdminActive();
        grantRuntimePermissions();

        // public build, companion missing: the bundled manager is offered, then the main screen
        ActivityPermission permission = start();
        List<String> started = startedActivities();
        assertEquals(DrawerFrameActivityMain.class.getName(), started.get(started.size() - 1));
        assertTrue(permission.isFinishing());

        // companion installed but its admin off: its licence screen is asked to reactivate first
        PackageInfo manager = new PackageInfo();
        manager.packageName = MANAGER;
        manager.applicationInfo = new ApplicationInfo();
        manager.applicationInfo.packageName = MANAGER;
        shadowOf(app().getPackageManager()).installPackage(manager);
        ShadowActivity.IntentForResult reactivate = shadowOf(start()).getNextStartedActivityForResult();
        assertEquals(MANAGER + ".ActivityLicense", reactivate.intent.getComponent().getClassName());
        assertEquals("reactivate", reactivate.intent.getStringExtra("extra_action_type"));
        startedActivities();

        shadowOf(app().getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(MANAGER, MANAGER + ".manager.BroadcastReceiverGDA"));
        start();
        assertEquals(DrawerFrameActivityMain.class.getName(), startedActivities().get(0));
    }

    @Test
    public void withoutDeviceAdminItAsksForItAndARefusalCloses() {
        ActivityPermission permission = start();

        ShadowActivity.IntentForResult request = shadowOf(permission).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(1001, request.requestCode);

        shadowOf(permission).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(permission.getString(R.string.gk_permission_admin_allow), latestToast());
        assertTrue(permission.isFinishing());
    }

    @Test
    public void aMissingPermissionIsRequested() {
        setAdminActive();
        ActivityPermission permission = start();

        assertEquals(5468, shadowOf(permission).getLastRequestedPermission().requestCode);
        assertFalse(permission.isFinishing());
    }

    @Test
    public void samsungKnoxActivationRefusedClearsTheFlagsAndRemovesTheAdmin() {
        ShadowBuild.setManufacturer(app().getString(R.string.manufacture_code_samsung));
        setAdminActive();
        grantRuntimePermissions();
        db.upsertValue("ConfigInfo", "config_knox_activated_new", "off");

        ActivityPermission permission = start();
        ShadowLooper.idleMainLooper();

        assertEquals(permission.getString(R.string.toast___check_network), latestToast());
        assertEquals("cleared", db.queryValue("ConfigInfo", "config_knox_activated_new", "cleared"));
        assertFalse(DeviceAdminHelper.isDeviceAdminActive(app()));
        assertTrue(permission.isFinishing());
    }
}
