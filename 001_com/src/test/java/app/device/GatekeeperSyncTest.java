package app.device;

import android.content.Context;
import android.provider.Settings;

import com.talsara.gatekeeper.constant.CompanyInfoV2;
import com.talsara.gatekeeper.constant.DeviceEnv;
import com.talsara.gatekeeper.constant.LocationInfoGK;
import com.talsara.gatekeeper.mnt.MntUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GatekeeperSyncTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        MntDatabase.instance = null;
        // ActivityIntro makes the task folder at start.
        FileUtils.createDirectory(FileUtils.getBasePath(context, "/MobileSticker/task/"));
    }

    /** The shipped config is copied out of the assets and read by position into CompanyInfoV2 / DeviceEnv. */
    @Test
    public void companyConfigFromAsset() {
        CompanyInfoV2 demo = GatekeeperSync.getCompanyInfoByCode(context, "DEMO");
        assertEquals("demo", demo.getName());
        assertEquals("Demo Company", demo.getCode());
        assertEquals("Camera, microphone and USB are restricted on this site.", demo.getPhone());
        // getEmail() holds licenseExpired: the shipped sample is already expired.
        assertTrue(MntUtil.getDateStamp() > Long.parseLong(demo.getEmail().replace("-", "")));
        DeviceEnv env = demo.getDeviceEnv();
        assertEquals("1", env.getDeviceId());      // forgery
        assertEquals("0", env.getOsVersion());     // validation
        assertEquals("", env.getNetworkType());    // check: no server, the check-in completes locally
        assertEquals("0", env.getPhoneNumber());   // collectionTel
        assertEquals("1", demo.getPolicy().camera);
        assertEquals("1", demo.getPolicy().usb);
        assertEquals("0", demo.getPolicy().wifi);
        LocationInfoGK gps = demo.getLocations().get(0);
        assertEquals("37.5665", gps.getCity());
        assertEquals("126.9780", gps.getZipCode());
        assertEquals(300, gps.getRadius());
        assertNull(GatekeeperSync.getCompanyInfoByCode(context, "unknown"));

        // getCompanyInfo picks the company whose code is stored.
        MntDatabase.getInstance(context).upsertValue("ConfigInfo", MntDatabase.COMPANY_INFO_COMPANY_CODE, "demo2");
        CompanyInfoV2 current = GatekeeperSync.getCompanyInfo(context);
        assertEquals("demo2", current.getName());
        assertEquals("000-0000-0001", current.getSmsInfos().get(0).getBody());
    }

    /** Absent keys read "0", sections carry over, a company without infoGps ends the parse; encrypted files are read too. */
    @Test
    public void parseRules() throws Exception {
        String head = "\"name\":\"n\",\"logo\":\"\",\"description\":\"d\",\"licenseExpired\":\"2025-12-31\",\"helpTel\":\"t\",\"helpEmail\":\"e\"";
        String json = "{\"company\":["
                + "{\"code\":\"a\"," + head + ",\"deviceEnv\":{\"check\":\"http://127.0.0.1/in\"},\"policy\":{\"camera\":\"1\"},\"infoGps\":[]},"
                + "{\"code\":\"b\"," + head + ",\"infoGps\":[]},"
                + "{\"code\":\"c\"," + head + "},"
                + "{\"code\":\"d\"," + head + ",\"infoGps\":[]}]}";
        File plain = write("plain.json", json);
        File encrypted = write("encrypted.json", MntUtil.encrypt(json, 3));

        for (File file : new File[] { plain, encrypted }) {
            ArrayList<CompanyInfoV2> list = GatekeeperSync.parseCompanyList(file.getPath());
            assertEquals(2, list.size());
            CompanyInfoV2 a = list.get(0);
            assertEquals("0", a.getDeviceEnv().getDeviceId());
            assertEquals("http://127.0.0.1/in", a.getDeviceEnv().getNetworkType());
            assertEquals("1", a.getPolicy().camera);
            assertEquals("0", a.getPolicy().mic);
            assertSame(a.getDeviceEnv(), list.get(1).getDeviceEnv());
            assertSame(a.getPolicy(), list.get(1).getPolicy());
        }
        assertNull(GatekeeperSync.parseCompanyList(new File(context.getFilesDir(), "missing.json").getPath()));
    }

    /** The check-in/out request: DeviceId plus one ActionEvent per stored check, also of a company no longer configured, and the new one last. */
    @Test
    public void reportJson() throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        MntDatabase db = MntDatabase.getInstance(context);
        db.upsertValue("DeviceInfo", "telephone_number", "01000000000");
        db.insertCheckInfo("CheckInfo", "demo2", "CheckIn", "2026-12-17 10:00:00+0900", "qr");
        db.insertCheckInfo("CheckInfo", "gone", "CheckIn", "2026-12-17 10:30:00+0900", "qr");   // no longer in the config
        String action = GatekeeperSync.buildActionJson(context, "demo", "CheckOut", "2026-12-17 11:00:00+0900", "gps", "0");

        JSONObject json = new JSONObject(GatekeeperSync.buildReportJson(context, action));
        assertEquals("a1b2c3d4", json.getString("DeviceId"));
        JSONArray events = json.getJSONArray("ActionEvent");
        assertEquals(3, events.length());
        JSONObject stored = events.getJSONObject(0);
        assertEquals("demo2", stored.getString("CompanyCode"));
        assertEquals("CheckIn", stored.getString("ActionType"));
        assertEquals("2026-12-17 10:00:00+0900", stored.getString("ActionTime"));
        assertEquals("qr", stored.getString("ActionTrigger"));
        assertEquals("01000000000", stored.getString("PhoneNumber"));   // demo2 collects the number
        assertEquals("", events.getJSONObject(1).getString("PhoneNumber"));
        JSONObject last = events.getJSONObject(2);
        assertEquals("demo", last.getString("CompanyCode"));
        assertEquals("CheckOut", last.getString("ActionType"));
        assertEquals("gps", last.getString("ActionTrigger"));
        assertEquals("", last.getString("PhoneNumber"));
    }

    @Test
    public void whitelistFromAsset() {
        ArrayList<com.talsara.gatekeeper.constant.Application> apps = GatekeeperSync.getWhitelistApps(context);
        assertEquals(2, apps.size());
        assertEquals("com.android.settings", apps.get(1).pkgName);
        assertEquals("Settings", apps.get(1).name);
    }

    private File write(String name, String text) throws Exception {
        File file = new File(context.getFilesDir(), name);
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }
}
