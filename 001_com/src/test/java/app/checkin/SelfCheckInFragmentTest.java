package app.checkin;

import static com.talsara.gatekeeper.ScreensTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.activity.DrawerFrameActivityMain;
import com.talsara.gatekeeper.activity.qrcode.ActivityQRScanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.config.AppConfig;
import app.device.MntDatabase;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SelfCheckInFragmentTest {
    private StandInServer server;
    private int savedMenuId;

    @Before
    public void setUp() throws Exception {
        reset();
        readyDevice();
        server = startServer();
        String json = config(company("S01", server.url("/checkin")));
        write(new File(served(), "ms_config_v2.json"), json);
        writeConfig(json);
        savedMenuId = AppConfig.getPreferenceMenuIds()[0];
    }

    @After
    public void tearDown() {
        AppConfig.getPreferenceMenuIds()[0] = savedMenuId;
        closeAll();
        server.close();
    }

    private static long posts(StandInServer server) {
        return server.requests().stream().filter(r -> "POST".equals(r.method)).count();
    }

    @Test
    public void typedCompanyCodeChecksIn() throws Exception {
        ActivityQRScanner scanner = launch(ActivityQRScanner.class, new Intent(app(), ActivityQRScanner.class));
        waitFor(() -> ActivityQRScanner.getProgressDialog() == null);

        // the drawer's self check-in item (in the scanner's menu array)
        AppConfig.getPreferenceMenuIds()[0] = R.string.drawer_menu_self_checkin;
        ListView menu = scanner.findViewById(R.id.lvDrawerMenu);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, menu.getItemIdAtPosition(0));
        idle();
        SelfCheckInFragment fragment = (SelfCheckInFragment) scanner.getSupportFragmentManager().findFragmentByTag(SelfCheckInFragment.TAG);
        EditText input = fragment.getView().findViewById(R.id.etCompanyCode);

        input.setText("NOPE");
        fragment.getView().findViewById(R.id.btnCheckIn).performClick();
        assertEquals(str(R.string.qrcode_toast_invalid_companycode), latestToast());
        assertEquals("", input.getText().toString());
        assertFalse(locked());
        assertEquals(0, posts(server));

        input.setText("S01");
        fragment.getView().findViewById(R.id.btnCheckIn).performClick();
        waitFor(() -> locked());
        assertEquals(1, posts(server));
        assertTrue(server.requests().stream().anyMatch(r -> r.body != null && r.body.contains("\"ActionTrigger\":\"self\"")));
        assertEquals("S01", MntDatabase.readCompanyCode(MntDatabase.getInstance(app())));
        assertEquals(DrawerFrameActivityMain.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
