package com.talsara.gatekeeper.activity.qrcode;

import static com.talsara.gatekeeper.ScreensTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.talsara.gatekeeper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.device.FileUtils;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityQRScannerTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        reset();
        readyDevice();
        server = startServer();
        write(new File(served(), "ms_config_v2.json"), config(company("C77", "")));
    }

    @After
    public void tearDown() {
        closeAll();
        server.close();
    }

    @Test
    public void downloadsTheCompanyConfigAndTogglesTheTorch() throws Exception {
        ActivityQRScanner scanner = launch(ActivityQRScanner.class, new Intent(app(), ActivityQRScanner.class));
        waitFor(() -> ActivityQRScanner.companyList != null);

        assertEquals("GET", server.requests().get(0).method);
        assertEquals("/ms_config_v2.json", server.requests().get(0).path);
        assertEquals("C77", ActivityQRScanner.companyList.get(0).getName());
        assertTrue(new File(FileUtils.getBasePath(app(), "/MobileSticker/task/") + "ms_config_v2.json").length() > 0);

        assertTrue(ActivityQRScanner.isTorchOff);
        scanner.switchFlashlight(null);
        assertFalse(ActivityQRScanner.isTorchOff);
        scanner.switchFlashlight(null);
        assertTrue(ActivityQRScanner.isTorchOff);

        // the drawer's call-centre line shows its number and dials it
        TextView callCenter = scanner.findViewById(R.id.tvCallCenter);
        assertEquals(str(R.string.call_center_number), callCenter.getText().toString());
        shadowOf(app()).clearNextStartedActivities();
        callCenter.performClick();
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + str(R.string.call_center_number), dial.getDataString());
    }
}
