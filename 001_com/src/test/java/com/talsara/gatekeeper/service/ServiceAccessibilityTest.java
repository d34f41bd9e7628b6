package com.talsara.gatekeeper.service;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.talsara.gatekeeper.app.config.Agent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.device.MntDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accessibility guard: while checked in, the admin-removal screen for this app is left for the settings home. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAccessibilityTest {
    private final int branch = Agent.AGENT_BRANCH;
    private ServiceAccessibility service;

    @Before
    public void setUp() {
        MntDatabase db = PolicyFixture.reset();
        PolicyFixture.lock(db);
        DevicePolicyManager dpm = (DevicePolicyManager) PolicyFixture.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(PolicyFixture.admin());
        service = Robolectric.setupService(ServiceAccessibility.class);
    }

    @After
    public void tearDown() {
        Agent.AGENT_BRANCH = branch;
    }

    /** The system's DeviceAdminAdd screen showing this app's name. */
    private AccessibilityEvent adminRemovalScreen() {
        AccessibilityNodeInfo name = AccessibilityNodeInfo.obtain();
        name.setText(PolicyFixture.app().getString(Agent.getAgentName()));
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        shadowOf(root).addChild(name);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.settings");
        event.setClassName("com.android.settings.DeviceAdminAdd");
        shadowOf(event).setSourceNode(root);
        return event;
    }

    @Test
    public void adminRemovalScreenIsLeftWhereTheBranchUsesAccessibility() {
        Agent.AGENT_BRANCH = Agent.AGENT_TYPE_BRANCH_LOTTE_MART;
        service.onAccessibilityEvent(adminRemovalScreen());
        assertTrue(shadowOf(PolicyFixture.app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(PolicyFixture.app()).getNextStartedActivity().getAction());
    }

    /** This build's branch (store) does not use accessibility, and another settings screen is never touched. */
    @Test
    public void storeBranchAndOtherScreensAreLeftAlone() {
        service.onAccessibilityEvent(adminRemovalScreen());
        assertNull(shadowOf(PolicyFixture.app()).getNextStartedActivity());

        Agent.AGENT_BRANCH = Agent.AGENT_TYPE_BRANCH_LOTTE_MART;
        AccessibilityEvent other = adminRemovalScreen();
        other.setClassName("com.android.settings.wifi.WifiSettings");
        service.onAccessibilityEvent(other);
        assertNull(shadowOf(PolicyFixture.app()).getNextStartedActivity());
    }
}
