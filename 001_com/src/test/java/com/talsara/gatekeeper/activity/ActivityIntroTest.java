package com.talsara.gatekeeper.activity;

import static com.talsara.gatekeeper.activity.ActivityTestSupport.app;
import static com.talsara.gatekeeper.activity.ActivityTestSupport.grantRuntimePermissions;
import static com.talsara.gatekeeper.activity.ActivityTestSupport.startedActivities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.talsara.gatekeeper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class ActivityIntroTest {

    @Before
    public void setUp() {
        ActivityTestSupport.freshState();
    }

    private static ActivityIntro launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), ActivityIntro.class);
        return Robolectric.buildActivity(ActivityIntro.class, intent).setup().get();
    }

    @Test
    public void launcherShowsIntroThenTheConsentListWhilePermissionsAreMissing() throws Exception {
        ActivityIntro intro = launch();

        assertTrue(((TextView) intro.findViewById(R.id.tvCopyRightnVersion)).getText().toString().endsWith("| P 1.0.10"));
        // not installed from the store: notice 8001 (posted from its own thread), start-up goes on
        ShadowNotificationManager notifications = shadowOf(app().getSystemService(NotificationManager.class));
        for (int i = 0; i < 100 && notifications.getNotification(8001) == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(notifications.getNotification(8001));

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Collections.singletonList(ActivityPermissionAgree.class.getName()), startedActivities());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void withEveryPermissionAndNoNetworkTheStoreCheckIsSkippedForTheMainScreen() {
        grantRuntimePermissions();
        shadowOf(app().getSystemService(ConnectivityManager.class)).clearAllNetworks();
        ActivityIntro intro = launch();

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList(DrawerFrameActivityMain.class.getName()), startedActivities());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void standardEditionOnADeviceItDoesNotAllowShowsTheReinstallNotice() {
        // the standard edition needs Android 10 on a Google device
        ShadowBuild.setManufacturer(AppConfig.googleBrand);
        ActivityIntro intro = launch();

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(intro.getString(R.string.common__not_allow_standard), ((TextView) notice.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(Collections.emptyList(), startedActivities());

        notice.findViewById(R.id.btnOK).performClick();
        assertTrue(intro.isFinishing());
    }
}
