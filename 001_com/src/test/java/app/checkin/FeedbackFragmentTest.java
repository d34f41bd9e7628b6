package app.checkin;

import static com.talsara.gatekeeper.ScreensTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.activity.DrawerFrameActivityMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipInputStream;

import app.device.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    @Before
    public void setUp() throws Exception {
        reset();
        readyDevice();
        writeConfig(config(company("F01", "")));
        lock("F01", System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        closeAll();
    }

    @Test
    public void bugReportMailsTheZippedLogs() throws Exception {
        DrawerFrameActivityMain activity = launch(DrawerFrameActivityMain.class, new Intent(app(), DrawerFrameActivityMain.class));
        idle();
        write(new File(FileUtils.getLogPath("/MobileSticker/log/"), "today.log"), "log line");

        ListView list = activity.findViewById(R.id.lvDrawerMenu);
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        idle();
        FeedbackFragment feedback = (FeedbackFragment) activity.getSupportFragmentManager().findFragmentByTag(FeedbackFragment.TAG);
        assertNotNull(feedback);

        feedback.getView().findViewById(R.id.btnSend).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.main_msg_send___popup_confirm), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"help@mail.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri attached = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", attached.getScheme());
        assertEquals(app().getPackageName() + ".provider", attached.getAuthority());
        assertTrue(attached.getPath().endsWith("log.bin"));

        File bin = new File(FileUtils.getBasePath(app(), "/MobileSticker/temp/"), "log.bin");
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(bin))) {
            boolean found = false;
            for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null; ) found |= e.getName().endsWith("today.log");
            assertTrue(found);
        }
    }
}
