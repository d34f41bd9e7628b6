package app.checkin;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import androidx.fragment.app.FragmentActivity;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.service.ServicePolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

import app.control.DeviceAdminHelper;
import app.device.MntDatabase;

import static app.checkin.CheckinFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExitCompleteFragmentTest {
    private static final String COMPANION = "com.talsara.mobilestickermanager";
    private MntDatabase db;

    @Before
    public void setUp() throws Exception {
        db = reset();
        lock(db);
        db.upsertValue("ConfigInfo", ServicePolicy.class.getName(), "on");
        writeConfig("1", "1", "0", "");
    }

    @After
    public void tearDown() {
        close();
    }

    /** Check-out complete clears the lock and the data and stops the running policy service. */
    @Test
    public void clearsLockAndDataAndStopsPolicyService() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), ServicePolicy.class);
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(running));

        host(new ExitCompleteFragment(), ExitCompleteFragment.TAG);

        assertEquals("off", db.queryValue("DeviceInfo", "device_lock_status", "off"));
        assertEquals("off", db.queryValue("ConfigInfo", ServicePolicy.class.getName(), "on"));
        assertFalse(new File(app().getFilesDir(), "MobileSticker").exists());
        assertTrue(stoppedServices().contains(ServicePolicy.class.getName()));
    }

    /** The remove button drops device admin, asks the installed companion to release (ActivityLicense) and asks to uninstall both apps. */
    @Test
    public void removeReleasesCompanionAndAsksUninstall() {
        PackageInfo companion = new PackageInfo();
        companion.packageName = COMPANION;
        companion.applicationInfo = new ApplicationInfo();
        companion.applicationInfo.packageName = COMPANION;
        shadowOf(app().getPackageManager()).installPackage(companion);
        DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(COMPANION, COMPANION + ".manager.BroadcastReceiverGDA"));

        FragmentActivity activity = host(new ExitCompleteFragment(), ExitCompleteFragment.TAG);
        shadowOf(activity).clearNextStartedActivities();
        view(activity, ExitCompleteFragment.TAG, R.id.btnRemoveApp).performClick();

        assertFalse(dpm.isAdminActive(DeviceAdminHelper.getAdminComponent(app())));
        Intent uninstallCompanion = shadowOf(activity).getNextStartedActivity();   // the latest comes first
        Intent uninstallOwn = shadowOf(activity).getNextStartedActivity();
        Intent release = shadowOf(activity).getNextStartedActivity();
        assertEquals(COMPANION + ".ActivityLicense", release.getComponent().getClassName());
        assertEquals("release", release.getStringExtra("extra_action_type"));
        assertEquals(Intent.ACTION_DELETE, uninstallOwn.getAction());
        assertEquals("package:" + app().getPackageName(), uninstallOwn.getDataString());
        assertEquals("package:" + COMPANION, uninstallCompanion.getDataString());
    }
}
