package com.talsara.gatekeeper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;
import android.widget.Toast;

import com.talsara.gatekeeper.activity.DrawerFrameActivityMain;
import com.talsara.gatekeeper.activity.qrcode.ActivityQRScanManager;
import com.talsara.gatekeeper.activity.qrcode.ActivityQRScanner;
import com.talsara.gatekeeper.mnt.MntUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.checkin.SelfCheckInFragment;
import app.config.AppConfig;
import app.control.DeviceAdminHelper;
import app.device.DeviceInfo;
import app.device.FileUtils;
import app.device.MntDatabase;
import app.device.PermissionUtil;
import stubs.server.StandInServer;

/**
 * Set-up shared by the drawer and check-in screen tests: clears the static state the screens keep
 * between runs, makes the device look ready (permissions, device admin), writes the company config
 * where the app reads it, and waits for replies that arrive on worker threads.
 */
public final class ScreensTestKit
{
    public static final String PAST_EXPIRY = "2020-01-01";
    private static final List<ActivityController<?>> launched = new ArrayList<>();
    private static final String CONFIG_URL = AppConfig.configUrl;

    private ScreensTestKit()
    {
    }

    /** Starts the activity as Android does (create, start, resume) and remembers it for closeAll. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent)
    {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        launched.add(controller);
        return controller.setup().get();
    }

    /** Pauses and destroys what launch started, so no screen timer runs on into the next test. */
    public static void closeAll()
    {
        for (ActivityController<?> controller : launched)
        {
            try
            {
                controller.pause().stop().destroy();
            }
            catch (RuntimeException e)
            {
                // already finished by the app
            }
        }
        launched.clear();
    }

    public static Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    public static void reset()
    {
        MntDatabase.instance = null;
        FileUtils.basePath = null;
        MntUtil.mActivityStack.clear();
        AppConfig.currentMode = AppConfig.DEFAULT_LIMIT;
        AppConfig.configUrl = CONFIG_URL;
        DrawerFrameActivityMain.exitPending = false;
        DrawerFrameActivityMain.keyPressCount = 0;
        DrawerFrameActivityMain.qnaFragment = null;
        DrawerFrameActivityMain.faqFragment = null;
        DrawerFrameActivityMain.preferenceFragment = null;
        DrawerFrameActivityMain.progressDialog = null;
        ActivityQRScanManager.isScanning = false;
        ActivityQRScanManager.progressDialog = null;
        ActivityQRScanner.progressDialog = null;
        ActivityQRScanner.companyList = null;
        ActivityQRScanManager.companyInfoList = null;
        ActivityQRScanner.backPressedOnce = false;
        ActivityQRScanner.feedbackFragment = null;
        ActivityQRScanner.settingsFragment = null;
        ActivityQRScanner.selfCheckInFragment = null;
        SelfCheckInFragment.setProgressDialog(null);
        // the folders the main screen makes on its first start
        for (String dir : new String[]{"/MobileSticker/task/", "/MobileSticker/log/", "/MobileSticker/temp/"}) {
            new File(FileUtils.getBasePath(app(), dir)).mkdirs();
        }
    }

    /** Grants what the start-up checks ask for: the runtime permissions and an active device admin. */
    public static void readyDevice()
    {
        shadowOf(app()).grantPermissions(PermissionUtil.runtimePermissions);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(DeviceAdminHelper.getAdminComponent(app()));
    }

    /** The folder the stand-in server serves files from. */
    public static File served()
    {
        return new File(app().getCacheDir(), "served");
    }

    /** Starts the stand-in server; the app's config download (AppConfig.configUrl) points at it. */
    public static StandInServer startServer()
    {
        StandInServer server = StandInServer.start(served());
        AppConfig.configUrl = server.url("/ms_config_v2.json");
        return server;
    }

    /** One company entry of ms_config_v2.json; every deviceEnv rule off, "check" is the check-in server URL. */
    public static String company(String code, String checkUrl)
    {
        return "{\"code\":\"" + code + "\",\"name\":\"Test Site " + code + "\",\"logo\":\"\",\"description\":\"\","
                + "\"licenseExpired\":\"" + PAST_EXPIRY + "\",\"helpTel\":\"000\",\"helpEmail\":\"help@mail.example\","
                + "\"deviceEnv\":{\"forgery\":\"0\",\"debugger\":\"0\",\"validation\":\"0\",\"network\":\"0\",\"autoTime\":\"0\",\"check\":\"" + checkUrl + "\"},"
                + "\"checkIn\":{\"qr\":\"1\",\"nfc\":\"0\",\"self\":\"1\"},"
                + "\"infoGps\":[{\"type\":\"0\",\"mode\":\"0\",\"latitude\":\"37.5\",\"longitude\":\"127.0\",\"radius\":\"100\"}]}";
    }

    public static String config(String... companies)
    {
        return "{\"company\":[" + String.join(",", companies) + "]}";
    }

    /** Writes the config to the task folder, where the screens read it. */
    public static void writeConfig(String json) throws Exception
    {
        String dir = FileUtils.getBasePath(app(), "/MobileSticker/task/");
        new File(dir).mkdirs();
        write(new File(dir, "ms_config_v2.json"), json);
    }

    public static void write(File file, String text) throws Exception
    {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The state a finished check-in leaves behind. */
    public static void lock(String companyCode, long lockTime)
    {
        MntDatabase db = MntDatabase.getInstance(app());
        db.upsertValue("ConfigInfo", "company_info_company_code", companyCode);
        db.upsertValue("DeviceInfo", "device_lock_status", "on");
        db.upsertValue("DeviceInfo", "device_lock_time", String.valueOf(lockTime));
        db.upsertValue("DeviceInfo", "device_model", DeviceInfo.getModel());
    }

    /** A QR text as decryptStoredKey reads it: AES/CBC with the encryKey/initVector assets, Base64. */
    public static String qrText(String payload) throws Exception
    {
        byte[] key = asset("encryKey");
        byte[] iv = asset("initVector");
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv, 0, 16));
        return new String(Base64.encode(c.doFinal(payload.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
    }

    private static byte[] asset(String name) throws Exception
    {
        try (InputStream in = app().getAssets().open(name))
        {
            return in.readAllBytes();
        }
    }

    /** Runs the main looper until the condition holds (replies come back from worker threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
            {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Text of the app's own toast view (layout_toast_black). */
    public static String latestToast()
    {
        idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null)
        {
            return null;
        }
        return ((TextView) toast.getView().findViewById(R.id.tvMessage)).getText().toString();
    }

    public static String str(int id)
    {
        return app().getString(id);
    }

    public static boolean locked()
    {
        return MntUtil.isDeviceLocked(app());
    }
}
