package app.checkin;

import android.Manifest;

import androidx.fragment.app.FragmentActivity;

import com.talsara.gatekeeper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.AppConfig;
import app.device.PermissionUtil;

import static app.checkin.CheckinFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionFragmentTest {
    @Before
    public void setUp() {
        reset();
    }

    @After
    public void tearDown() {
        close();
        AppConfig.currentMode = AppConfig.DEFAULT_LIMIT;
    }

    /** Next leads to the sound-QR wait only once every runtime permission is granted. */
    @Test
    public void nextNeedsAllPermissions() {
        AppConfig.currentMode = AppConfig.MAX_LIMIT;   // unlocked main screen with the sound-QR wait
        FragmentActivity activity = hostMain();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PermissionUtil.runtimePermissions);
        activity.getSupportFragmentManager().beginTransaction().remove(activity.getSupportFragmentManager().findFragmentByTag(VisitReadyFragment.TAG))
                .add(R.id.content_frame, new PermissionFragment(), PermissionFragment.TAG).commitNow();
        view(activity, PermissionFragment.TAG, R.id.btnNext).performClick();
        idle(0);
        assertFalse(shown(activity, VisitReadyFragment.TAG));
        assertEquals(activity.getString(R.string.common_mobilesticker_permission_agree_dsc), toastText());
        view(activity, PermissionFragment.TAG, R.id.cbPermssionCamera).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.runtimePermissions);
        view(activity, PermissionFragment.TAG, R.id.btnNext).performClick();
        idle(0);
        assertTrue(shown(activity, VisitReadyFragment.TAG));
    }
}
