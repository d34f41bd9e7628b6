package com.talsara.gatekeeper.br;

import android.content.Intent;
import android.os.Looper;

import com.talsara.gatekeeper.service.PolicyFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.device.MntDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sound-QR receivers: the heard ID of the site ends the scan and unlocks; status and results go to the log. */
@RunWith(RobolectricTestRunner.class)
public class SvcIDReceiverTest {
    private MntDatabase db;

    @Before
    public void setUp() {
        db = PolicyFixture.reset();
        PolicyFixture.lock(db);
    }

    private List<String> broadcastsAfter(String heardCode) {
        Intent id = new Intent("com.talsara.soundqr.service.app.SOUNDQR_ID");
        id.putExtra("SOUNDQR_ID", heardCode.getBytes(StandardCharsets.UTF_8));
        PolicyFixture.app().sendBroadcast(id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        List<String> actions = new ArrayList<String>();
        for (Intent sent : shadowOf(PolicyFixture.app()).getBroadcastIntents()) {
            if (sent == id) continue;
            actions.add(sent.getAction() + (sent.hasExtra("extra_company_code") ? ":" + sent.getStringExtra("extra_company_code") : ""));
        }
        shadowOf(PolicyFixture.app()).clearBroadcastIntents();
        return actions;
    }

    /** Builds that target Android 8+ hear the ID in the check-out screen instead; older ones here. */
    @Test
    public void siteIdStopsTheScanAndUnlocksOnOlderTargets() {
        assertTrue(broadcastsAfter(PolicyFixture.CODE).isEmpty());

        shadowOf(PolicyFixture.app().getPackageManager()).getInternalMutablePackageInfo(PolicyFixture.app().getPackageName()).applicationInfo.targetSdkVersion = 25;
        List<String> sent = broadcastsAfter(PolicyFixture.CODE);
        assertTrue(sent.toString(), sent.contains("com.talsara.wm.soundqr.SVC_CONTROL"));
        assertTrue(sent.toString(), sent.contains("com.talsara.aegis.vt.MSTICKER_UNLOCK:" + PolicyFixture.CODE));
        assertTrue(broadcastsAfter("othersite").isEmpty());
    }

    @Test
    public void statusAndResultsGoToTheLog() {
        Intent status = new Intent("com.talsara.soundqr.service.app.SVC_STATUS");
        status.putExtra("SVC_STATUS", 2);
        PolicyFixture.app().sendBroadcast(status);
        Intent results = new Intent("com.talsara.soundqr.service.app.SVC_RESULT");
        results.putStringArrayListExtra("SVC_RESULT", new ArrayList<String>(Arrays.asList(PolicyFixture.CODE, "othersite")));
        PolicyFixture.app().sendBroadcast(results);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2", ShadowLog.getLogsForTag(SvcStatusReceiver.TAG).get(0).msg);
        assertEquals(PolicyFixture.CODE, ShadowLog.getLogsForTag(SvcResultReceiver.TAG).get(0).msg);
        assertEquals("othersite", ShadowLog.getLogsForTag(SvcResultReceiver.TAG).get(1).msg);
    }
}
