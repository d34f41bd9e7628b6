package com.talsara.gatekeeper.activity;

import static com.talsara.gatekeeper.activity.ActivityTestSupport.grantRuntimePermissions;
import static com.talsara.gatekeeper.activity.ActivityTestSupport.latestToast;
import static com.talsara.gatekeeper.activity.ActivityTestSupport.startedActivities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talsara.gatekeeper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.device.PermissionUtil;

@RunWith(RobolectricTestRunner.class)
public class ActivityPermissionAgreeTest {

    @Before
    public void setUp() {
        ActivityTestSupport.freshState();
    }

    @Test
    public void listsThePermissionsAndAgreeAsksForTheFirstMissingOne() {
        ActivityPermissionAgree agree = Robolectric.buildActivity(ActivityPermissionAgree.class).setup().get();

        ListView list = agree.findViewById(R.id.lvPermission);
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView name = adapter.getView(i, null, list).findViewById(R.id.tvName);
            names.add(name.getText().toString());
        }
        assertTrue(names.contains(agree.getString(R.string.permission_camera)));
        assertTrue(names.contains(agree.getString(R.string.permission_noti)));

        agree.findViewById(R.id.btnAgree).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(agree).getLastRequestedPermission();
        assertEquals(5468, request.requestCode);
        assertEquals(PermissionUtil.runtimePermissions[0], request.requestedPermissions[0]);
    }

    /** Everything granted meanwhile in the settings: Agree moves on at once. */
    @Test
    public void agreeWithEverythingGrantedMovesOn() {
        grantRuntimePermissions();
        ActivityPermissionAgree agree = Robolectric.buildActivity(ActivityPermissionAgree.class).setup().get();
        assertEquals(Collections.emptyList(), startedActivities());
        agree.findViewById(R.id.btnAgree).performClick();
        assertEquals(Collections.singletonList(ActivityPermission.class.getName()), startedActivities());
        assertTrue(agree.isFinishing());
    }

    @Test
    public void aDenialStaysWithTheToastAndFullGrantMovesOnToThePermissionGates() {
        ActivityPermissionAgree agree = Robolectric.buildActivity(ActivityPermissionAgree.class).setup().get();

        agree.onRequestPermissionsResult(5468, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(agree.getString(R.string.permission_reqest_fail), latestToast());
        assertEquals(Collections.emptyList(), startedActivities());
        assertFalse(agree.isFinishing());

        grantRuntimePermissions();
        agree.onRequestPermissionsResult(5468, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Collections.singletonList(ActivityPermission.class.getName()), startedActivities());
        assertTrue(agree.isFinishing());
    }
}
