package app.checkin;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.MntDatabase;
import com.talsara.gatekeeper.libadc.service.ServiceBeaconScanner;

import static app.checkin.CheckinFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadyBeaconFragmentTest {
    private MntDatabase db;

    @Before
    public void setUp() throws Exception {
        db = reset();
        lock(db);
        writeConfig("0", "0", "0", "");
    }

    private static Intent unlock(String returnCode) {
        Intent intent = new Intent("com.talsara.aegis.vt.MSTICKER_UNLOCK");
        intent.putExtra("extra_company_code", CODE);
        intent.putExtra("extra_return_code", returnCode);
        return intent;
    }

    @After
    public void tearDown() {
        close();
    }

    /** The beacon wait starts the beacon scanner and ends on the MSTICKER_UNLOCK success broadcast: check-out complete, device released. */
    @Test
    public void unlockBroadcastChecksOut() {
        FragmentActivity activity = host(new ReadyBeaconFragment(), ReadyBeaconFragment.TAG);
        Intent started;
        boolean scanning = false;
        while ((started = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            scanning |= ServiceBeaconScanner.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(scanning);

        send(unlock("fail"));
        idle(0);
        assertFalse(shown(activity, ExitCompleteFragment.TAG));

        send(unlock("success"));
        idle(0);
        assertTrue(shown(activity, ExitCompleteFragment.TAG));
        assertEquals("off", db.queryValue("DeviceInfo", "device_lock_status", "off"));
    }

    /** An unlock that arrives after the screen has stopped still checks out. */
    @Test
    public void unlockWhileStoppedChecksOut() {
        FragmentActivity activity = host(new ReadyBeaconFragment(), ReadyBeaconFragment.TAG);
        controllers.get(controllers.size() - 1).pause().stop();
        send(unlock("success"));
        idle(0);
        assertTrue(shown(activity, ExitCompleteFragment.TAG));
    }
}
