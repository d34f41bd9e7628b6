package app.checkin;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.activity.DrawerFrameActivityMain;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.control.DeviceAdminHelper;
import app.control.SoundQRScanner;
import app.device.DeviceInfo;
import app.device.MntDatabase;
import app.device.PermissionUtil;

import static org.robolectric.Shadows.shadowOf;

/** Test fixture for the check-in / check-out fragments: the company config, the lock state and a host activity. */
final class CheckinFixture {
    static final String CODE = "talsara";
    static final double SITE_LAT = 37.5;
    static final double SITE_LON = 127.0;

    static final List<ActivityController<?>> controllers = new ArrayList<>();

    private CheckinFixture() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Fresh database and scanner state (both are static in the app). */
    static MntDatabase reset() {
        MntDatabase.instance = null;
        SoundQRScanner.scanning = false;
        VisitReadyFragment.initDone = false;
        AppConfig.currentMode = AppConfig.DEFAULT_LIMIT;
        return MntDatabase.getInstance(app());
    }

    /** Writes ms_config_v2.json (src/test/resources) with the given checkOut flags and logo URL. */
    static void writeConfig(String sound, String gps, String sms, String logoUrl) throws Exception {
        String json;
        try (InputStream in = CheckinFixture.class.getResourceAsStream("ms_config_v2.json")) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        json = json.replace("@SOUND@", sound).replace("@GPS@", gps).replace("@SMS@", sms).replace("@LOGO@", logoUrl);
        File file = new File(app().getFilesDir(), "MobileSticker/task/ms_config_v2.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The state a finished check-in leaves: locked on this device model, company code stored. */
    static void lock(MntDatabase db) {
        db.upsertValue("DeviceInfo", "device_model", DeviceInfo.getModel());
        db.upsertValue("DeviceInfo", "device_lock_status", "on");
        db.upsertValue("ConfigInfo", "company_info_company_code", CODE);
    }

    /**
     * Starts the main screen as the program does once permissions and device admin are granted. A locked device gets
     * VisitCompleteFragment, an unlocked one in a non-default mode VisitReadyFragment.
     */
    static DrawerFrameActivityMain hostMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.runtimePermissions);
        DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(DeviceAdminHelper.getAdminComponent(app()));
        close();
        ActivityController<DrawerFrameActivityMain> controller = Robolectric.buildActivity(DrawerFrameActivityMain.class);
        controllers.add(controller);
        DrawerFrameActivityMain activity = controller.setup().get();
        idle(1500);   // VisitCompleteFragment's fragment cleanup runs after 1 s
        return activity;
    }

    /** Closes the screens started so far, as leaving them would (this stops VisitCompleteFragment's timer). */
    static void close() {
        for (ActivityController<?> previous : controllers) {
            try {
                previous.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        controllers.clear();
    }

    /** Adds the fragment to the checked-in main screen's content_frame, as the check-out fragments are added. */
    static DrawerFrameActivityMain host(Fragment fragment, String tag) {
        lock(MntDatabase.getInstance(app()));
        DrawerFrameActivityMain activity = hostMain();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment, tag).commitNow();
        idle(0);
        return activity;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static View view(FragmentActivity activity, String tag, int id) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).requireView().findViewById(id);
    }

    static boolean shown(FragmentActivity activity, String tag) {
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded();
    }

    /** Text of the latest MntUtil toast (a custom view with tvMessage). */
    static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvMessage)).getText().toString();
    }

    static void send(Intent intent) {
        intent.setPackage(app().getPackageName());
        app().sendBroadcast(intent);
    }

    /** Class names of the services started so far (drains Robolectric's record). */
    static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null) names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    static List<String> stoppedServices() {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            if (intent.getComponent() != null) names.add(intent.getComponent().getClassName());
        }
        return names;
    }
}
