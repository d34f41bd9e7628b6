package app.checkin;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.activity.qrcode.ActivityQRScanManager;
import com.talsara.gatekeeper.mnt.MntUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.device.MntDatabase;
import stubs.server.StandInServer;

import static app.checkin.CheckinFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisitCompleteFragmentTest {
    private StandInServer server;
    private MntDatabase db;

    @Before
    public void setUp() throws Exception {
        db = reset();
        File served = Files.createTempDirectory("served").toFile();
        Files.write(new File(served, "logo.png").toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        server = StandInServer.start(served);
        writeConfig("1", "1", "0", server.url("/logo.png"));
    }

    @After
    public void tearDown() {
        close();
        server.close();
    }

    /** The checked-in screen shows the lock time, a running timer and the company logo (request 2003); help, second area and exit answer. */
    @Test
    public void checkedInStateAndExit() throws Exception {
        lock(db);
        long lockTime = System.currentTimeMillis() - 3723000L;   // 01:02:03 ago
        db.upsertValue("DeviceInfo", "device_lock_time", String.valueOf(lockTime));

        FragmentActivity activity = hostMain();
        assertTrue(shown(activity, VisitCompleteFragment.TAG));
        TextView visited = (TextView) view(activity, VisitCompleteFragment.TAG, R.id.tvVisitedTime);
        TextView delay = (TextView) view(activity, VisitCompleteFragment.TAG, R.id.tvDelayTime);
        ImageView logo = (ImageView) view(activity, VisitCompleteFragment.TAG, R.id.ivCompanyLogo);
        assertEquals(MntUtil.formatTime(lockTime), visited.getText().toString());

        // the logo arrives from the stand-in server on the HttpClient thread
        File icon = new File(activity.getFilesDir(), "MobileSticker/task/company_icon.png");
        for (int i = 0; i < 50 && !(icon.exists() && logo.getDrawable() != null); i++) {
            Thread.sleep(100);
            idle(0);
        }
        assertEquals("/logo.png", server.requests().get(0).path);
        assertNotNull(logo.getDrawable());

        // the timer keeps counting from the lock time (first tick after 1 s, then every 200 ms)
        Thread.sleep(1200);
        idle(0);
        String text = delay.getText().toString();
        assertTrue(text, text.matches("01:02:0[3-9]"));
        Thread.sleep(1200);
        idle(0);
        assertTrue(delay.getText().toString().compareTo(text) > 0);

        // help shows its dialog; "second area" reopens the QR check-in screen
        view(activity, VisitCompleteFragment.TAG, R.id.btnQuestion).performClick();
        assertEquals(activity.getString(R.string.request_gps_value_release_dialog_title), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
        shadowOf(activity).clearNextStartedActivities();
        view(activity, VisitCompleteFragment.TAG, R.id.btnSeconArea).performClick();
        assertEquals(ActivityQRScanManager.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        view(activity, VisitCompleteFragment.TAG, R.id.btnExit).performClick();
        idle(0);
        assertTrue(shown(activity, ExitReadyFragment.TAG));
    }
}
