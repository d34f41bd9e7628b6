package app.checkin;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.talsara.gatekeeper.service.ServicePolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.MntDatabase;

import static app.checkin.CheckinFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BeaconFragmentTest {
    private MntDatabase db;

    @Before
    public void setUp() throws Exception {
        db = reset();
        lock(db);
        writeConfig("0", "0", "0", "");
    }

    @After
    public void tearDown() {
        close();
    }

    /** The QR check-out wait ends on the unlock broadcast: the policy service is stopped and check-out completes. */
    @Test
    public void unlockBroadcastChecksOut() {
        FragmentActivity activity = host(new BeaconFragment(), BeaconFragment.TAG);

        Intent intent = new Intent("com.talsara.aegis.vt.MSTICKER_UNLOCK");
        intent.putExtra("extra_company_code", CODE);
        intent.putExtra("extra_return_code", "success");
        send(intent);
        idle(0);

        assertTrue(shown(activity, ExitCompleteFragment.TAG));
        assertTrue(stoppedServices().contains(ServicePolicy.class.getName()));
        assertEquals("off", db.queryValue("ConfigInfo", ServicePolicy.class.getName(), "off"));
        assertEquals("off", db.queryValue("DeviceInfo", "device_lock_status", "off"));
    }
}
