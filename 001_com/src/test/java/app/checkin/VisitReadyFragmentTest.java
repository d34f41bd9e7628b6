package app.checkin;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.talsara.gatekeeper.service.ServicePolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

import app.config.AppConfig;
import app.device.MntDatabase;

import static app.checkin.CheckinFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VisitReadyFragmentTest {
    private MntDatabase db;

    @Before
    public void setUp() throws Exception {
        db = reset();
        writeConfig("1", "1", "0", "http://127.0.0.1:1/none.png");
    }

    /** The main screen of an unlocked device shows the sound-QR wait in the modes other than the default (QR scanner) one. */
    private static FragmentActivity hostUnlocked() {
        AppConfig.currentMode = AppConfig.MAX_LIMIT;
        FragmentActivity activity = hostMain();
        assertTrue(shown(activity, VisitReadyFragment.TAG));
        return activity;
    }

    @After
    public void tearDown() {
        close();
        AppConfig.currentMode = AppConfig.DEFAULT_LIMIT;
    }

    private static Intent soundQrResult(String code) {
        Intent intent = new Intent("com.talsara.soundqr.service.app.SOUNDQR_ID");
        intent.putExtra("SOUNDQR_ID", code.getBytes(StandardCharsets.UTF_8));
        return intent;
    }

    /** A known company code heard by the sound-QR service checks the device in: locked, policy service, checked-in screen. */
    @Test
    public void soundQrResultChecksIn() {
        FragmentActivity activity = hostUnlocked();
        startedServices();

        send(soundQrResult(CODE));
        idle(2000);   // SOUNDQR_ID -> (500 ms) MSTICKER_INIT -> init handler

        assertEquals("on", db.queryValue("DeviceInfo", "device_lock_status", "off"));
        assertEquals(CODE, db.queryValue("ConfigInfo", "company_info_company_code", null));
        assertEquals("on", db.queryValue("ConfigInfo", ServicePolicy.class.getName(), "off"));
        assertTrue(startedServices().contains(ServicePolicy.class.getName()));
        assertTrue(shown(activity, VisitCompleteFragment.TAG));
    }

    /** An init that finds no company config does not block the next: once the config is there, the same code checks in. */
    @Test
    public void failedInitLetsTheNextCodeCheckIn() throws Exception {
        hostUnlocked();
        new File(app().getFilesDir(), "MobileSticker/task/ms_config_v2.json").delete();
        send(soundQrResult(CODE));
        idle(2000);
        assertEquals("off", db.queryValue("DeviceInfo", "device_lock_status", "off"));

        writeConfig("1", "1", "0", "http://127.0.0.1:1/none.png");
        send(soundQrResult(CODE));
        idle(2000);
        assertEquals("on", db.queryValue("DeviceInfo", "device_lock_status", "off"));
    }

    /** A code that is no known company is ignored: nothing is locked and the screen stays. */
    @Test
    public void unknownCodeIsRefused() {
        FragmentActivity activity = hostUnlocked();

        send(soundQrResult("nosuchsite"));
        idle(2000);

        assertEquals("off", db.queryValue("DeviceInfo", "device_lock_status", "off"));
        assertFalse(shown(activity, VisitCompleteFragment.TAG));
    }
}
