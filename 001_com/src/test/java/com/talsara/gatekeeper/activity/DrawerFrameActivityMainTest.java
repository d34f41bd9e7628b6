package com.talsara.gatekeeper.activity;

import static com.talsara.gatekeeper.ScreensTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.activity.qrcode.ActivityQRScanManager;
import com.talsara.gatekeeper.mnt.MntUtil;
import com.talsara.gatekeeper.service.ServiceAEGIS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import app.checkin.FaqFragment;
import app.checkin.FeedbackFragment;
import app.checkin.SettingsFragment;
import app.checkin.VisitCompleteFragment;
import app.config.AppConfig;
import app.device.FileUtils;
import app.device.MntDatabase;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DrawerFrameActivityMainTest {
    private static final String CODE = "D01";
    private StandInServer server;
    private final String host = AppConfig.agentServerHost, port = AppConfig.agentServerPort;

    @Before
    public void setUp() throws Exception {
        reset();
        readyDevice();
        writeConfig(config(company(CODE, "")));
    }

    @After
    public void tearDown() {
        closeAll();
        if (server != null) server.close();
        AppConfig.agentServerHost = host;
        AppConfig.agentServerPort = port;
    }

    private DrawerFrameActivityMain start(Intent intent) {
        DrawerFrameActivityMain activity = launch(DrawerFrameActivityMain.class, intent);
        idle();
        return activity;
    }

    private DrawerFrameActivityMain startLocked() {
        lock(CODE, System.currentTimeMillis());
        return start(new Intent(app(), DrawerFrameActivityMain.class));
    }

    private static void clickMenu(DrawerFrameActivityMain activity, int position) {
        ListView list = activity.findViewById(R.id.lvDrawerMenu);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    private static String title() {
        return DrawerFrameActivityMain.getToolbar().getTitle().toString();
    }

    private static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    private static java.util.List<Intent> startedActivities() {
        java.util.List<Intent> started = new java.util.ArrayList<>();
        for (Intent i; (i = nextActivity()) != null; ) started.add(i);
        return started;
    }

    @Test
    public void drawerOpensAndListsItsMenu() {
        DrawerFrameActivityMain activity = startLocked();

        shadowOf(activity).clickMenuItem(android.R.id.home);
        frames();
        assertTrue(DrawerFrameActivityMain.getDrawerLayout().isDrawerOpen(DrawerFrameActivityMain.getLeftDrawer()));

        ListView list = activity.findViewById(R.id.lvDrawerMenu);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(str(R.string.drawer_menu_bug_report), ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(str(R.string.drawer_menu_preference), ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvTitle)).getText().toString());

        // the call-centre line shows its number and dials it
        TextView callCenter = activity.findViewById(R.id.tvCallCenter);
        assertEquals(str(R.string.call_center_number), callCenter.getText().toString());
        startedActivities();
        callCenter.performClick();
        Intent dial = nextActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + str(R.string.call_center_number), dial.getDataString());

        // choosing an item closes the drawer
        clickMenu(activity, 1);
        frames();
        assertFalse(DrawerFrameActivityMain.getDrawerLayout().isDrawerVisible(DrawerFrameActivityMain.getLeftDrawer()));
    }

    /** Lets the drawer slide: the frames that drawing would run (Robolectric does not draw). */
    private static void frames() {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            DrawerFrameActivityMain.getDrawerLayout().computeScroll();
        }
    }

    @Test
    public void startUpRoutesByDeviceState() {
        // unlocked (default mode): the QR check-in screen takes over
        DrawerFrameActivityMain unlocked = start(new Intent(app(), DrawerFrameActivityMain.class));
        assertEquals(ActivityQRScanManager.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(unlocked.isFinishing());

        // locked: the checked-in screen shows in the drawer shell
        DrawerFrameActivityMain locked = startLocked();
        assertFalse(locked.isFinishing());
        assertNotNull(locked.getSupportFragmentManager().findFragmentByTag(VisitCompleteFragment.TAG));
        assertEquals(str(R.string.common_mobilesticker_toolbar_title_visit_check_in), title());

        // a device admin that was taken away sends the user back to the permission screen
        ((android.app.admin.DevicePolicyManager) app().getSystemService(android.content.Context.DEVICE_POLICY_SERVICE))
                .removeActiveAdmin(app.control.DeviceAdminHelper.getAdminComponent(app()));
        nextActivity();
        DrawerFrameActivityMain noAdmin = start(new Intent(app(), DrawerFrameActivityMain.class));
        assertEquals(ActivityPermission.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(noAdmin.isFinishing());
    }

    @Test
    public void drawerScreensUseTheBackStack() {
        DrawerFrameActivityMain activity = startLocked();

        clickMenu(activity, 1);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // bug report clears the back stack before it opens
        clickMenu(activity, 0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FeedbackFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG));

        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof VisitCompleteFragment);
        assertEquals(str(R.string.common_mobilesticker_toolbar_title_visit_check_in), title());
    }

    @Test
    public void backTwiceExits() {
        DrawerFrameActivityMain activity = startLocked();

        activity.onBackPressed();
        assertEquals(str(R.string.toast___exit_back_btn), latestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static AlertDialog openDeveloperMode(DrawerFrameActivityMain activity) {
        for (int i = 0; i < 12; i++) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void enter(AlertDialog dialog, String code) {
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void hiddenDeveloperCodes() throws Exception {
        DrawerFrameActivityMain activity = startLocked();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        // ten presses are not enough
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 10; i++) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        }
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        enter(openDeveloperMode(activity), "#389090*");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        // the log export code copies the logs to external storage
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        write(new File(FileUtils.getLogPath("/MobileSticker/log/"), "today.log"), "log line");
        enter(openDeveloperMode(activity), "#174805*");
        assertTrue(new File(FileUtils.getExternalPath(activity, ""), "MobileSticker/exportLog_today.log").exists());

        nextActivity();
        enter(openDeveloperMode(activity), AppConfig.getPrefix(activity));
        assertFalse(locked());
        assertEquals("", MntDatabase.readCompanyCode(MntDatabase.getInstance(app())));
        java.util.List<Intent> started = startedActivities();
        assertTrue(started.stream().anyMatch(i -> i.hasCategory(Intent.CATEGORY_HOME)));
        assertTrue(started.stream().anyMatch(i -> Intent.ACTION_DELETE.equals(i.getAction()) && ("package:" + app().getPackageName()).equals(i.getDataString())));
    }

    @Test
    public void otherCodedMenuItems() throws Exception {
        int[] menu = AppConfig.getBugMenuIds();
        int saved = menu[0];
        try {
            DrawerFrameActivityMain activity = startLocked();

            // FAQ
            menu[0] = R.string.drawer_menu_faq;
            clickMenu(activity, 0);
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FaqFragment);
            assertEquals(str(R.string.drawer_menu_faq), title());

            // user guide: request 2001 fetches the PDF from the stand-in server, then it is opened
            write(new File(served(), "MobileSticker.pdf"), "%PDF-1.4 guide");
            server = startServer();
            AppConfig.agentServerHost = "http://127.0.0.1";
            AppConfig.agentServerPort = ":" + Uri.parse(server.url("/")).getPort();
            // a PDF viewer is installed
            ComponentName viewer = new ComponentName("pdf.viewer", "pdf.viewer.Main");
            IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
            pdfs.addDataScheme("file");
            pdfs.addDataType("application/pdf");
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(viewer);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(viewer, pdfs);
            nextActivity();
            menu[0] = R.string.drawer_menu_user_guide;
            clickMenu(activity, 0);
            String pdf = FileUtils.getBasePath(app(), "/MobileSticker/temp/") + "MobileSticker.pdf";
            waitFor(() -> new File(pdf).length() > 0 && DrawerFrameActivityMain.getProgressDialog() == null);
            assertTrue(server.requests().get(0).path.endsWith("/MobileSticker.pdf"));
            Intent opened = nextActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("application/pdf", opened.getType());
            assertEquals(pdf, opened.getData().getPath());

            // agent release: refused while checked in, done once checked out
            menu[0] = R.string.drawer_menu_agent_release;
            clickMenu(activity, 0);
            assertEquals(str(R.string.common_mobilesticker_remove_block), latestToast());
            assertEquals(CODE, MntDatabase.readCompanyCode(MntDatabase.getInstance(app())));

            MntDatabase.getInstance(app()).upsertValue("DeviceInfo", "device_lock_status", "off");
            nextActivity();
            clickMenu(activity, 0);
            assertEquals("", MntDatabase.readCompanyCode(MntDatabase.getInstance(app())));
            assertTrue(startedActivities().stream().anyMatch(i -> Intent.ACTION_DELETE.equals(i.getAction()) && ("package:" + app().getPackageName()).equals(i.getDataString())));
            assertTrue(activity.isFinishing());
        } finally {
            menu[0] = saved;
        }
    }

    private static String link(String payload) {
        return "http://ms.admin.app/release?p=" + MntUtil.encrypt(payload, 1);
    }

    private DrawerFrameActivityMain openLink(String url) {
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(url), app(), DrawerFrameActivityMain.class));
    }

    private static boolean releaseRequested() {
        Intent service;
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            if ("com.talsara.aegis.gate.AEGIS_GATE_ACTION_AGENT_RELEASE".equals(service.getAction())) {
                assertEquals(ServiceAEGIS.class.getName(), service.getComponent().getClassName());
                assertEquals("sms", service.getStringExtra("extra_sender_id"));
                return true;
            }
        }
        return false;
    }

    /** Message of the last alert shown (progress dialogs left out). */
    private static String lastMessage() {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof android.app.ProgressDialog)) {
                return shadowOf((AlertDialog) shown.get(i)).getMessage().toString();
            }
        }
        return null;
    }

    @Test
    public void smsReplyLinkReleases() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        long lockTime = System.currentTimeMillis() - 3600000L;
        lock(CODE, lockTime);
        String id = "a1b2c3d4";
        // the check-out request this reply answers, as ActivityCheckOutSMS stores it
        long request = System.currentTimeMillis() - 60000L;
        MntDatabase.getInstance(app()).upsertValue("CompanyInfo", "company_info_request_checkout_time", String.valueOf(request));

        // a link whose validity window has passed
        long start = System.currentTimeMillis() - 7200000L;
        openLink(link(CODE + "|0722|" + id + "|" + lockTime + "|" + request + "|" + start + "|10|0"));
        assertEquals(str(R.string.mndmdm_sms_popup_invalid_time_desc), lastMessage());
        assertFalse(releaseRequested());

        // a link for another check-in (lock time differs)
        openLink(link(CODE + "|0722|" + id + "|" + (lockTime + 1) + "|" + request + "|" + start + "|-1|0"));
        assertEquals(str(R.string.mndmdm_sms_popup_invalid_desc), lastMessage());
        assertFalse(releaseRequested());

        // a reply to another request
        openLink(link(CODE + "|0722|" + id + "|" + lockTime + "|" + (request + 1) + "|" + start + "|-1|0"));
        assertEquals(str(R.string.mndmdm_sms_popup_not_match_time_desc), lastMessage());
        assertFalse(releaseRequested());

        // a wrong action code
        openLink(link(CODE + "|0721|" + id + "|" + lockTime + "|" + request + "|" + start + "|-1|0"));
        assertEquals(str(R.string.qrcode_toast_invalid_sms), latestToast());
        assertFalse(releaseRequested());

        // the admin's release reply
        openLink(link(CODE + "|0722|" + id + "|" + lockTime + "|" + request + "|" + start + "|-1|0"));
        assertTrue(releaseRequested());
    }
}
