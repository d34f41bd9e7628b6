package com.talsara.gatekeeper.service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.talsara.gatekeeper.activity.DrawerFrameActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Task monitor: a listed task manager in front, with this app's task running, is closed. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTaskMntTest {
    @Test
    public void taskManagerInFrontIsClosed() {
        Context app = PolicyFixture.app();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo own = new ActivityManager.RunningTaskInfo();
        own.topActivity = new ComponentName(app, DrawerFrameActivityMain.class);
        shadowOf(am).setTasks(Collections.singletonList(own));
        PolicyFixture.inFront("com.sec.android.app.taskmanager");

        ServiceTaskMnt.appContext = app;
        ServiceTaskMnt.checkTopTask(new Handler(Looper.getMainLooper()), am,
                (PowerManager) app.getSystemService(Context.POWER_SERVICE), (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE));
        assertEquals("com.sec.android.app.taskmanager", shadowOf(am).getBackgroundPackage());
    }
}
