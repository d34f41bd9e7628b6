package com.talsara.gatekeeper.service;

import android.content.ComponentName;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.talsara.gatekeeper.br.BroadcastReceiverGDA_LG;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.device.MntDatabase;

import static org.robolectric.Shadows.shadowOf;

/** Test fixture for the policy services: the company config (every feature restricted), the lock state, the maker. */
public final class PolicyFixture {
    public static final String CODE = "testco";

    private PolicyFixture() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static ComponentName admin() {
        return new ComponentName(app(), BroadcastReceiverGDA_LG.class);
    }

    /** Fresh database (static in the app). */
    public static MntDatabase reset() {
        MntDatabase.instance = null;
        return MntDatabase.getInstance(app());
    }

    /** Writes ms_config_v2.json; serverUrl goes to deviceEnv "check" (the company's server URL, "" for none). */
    public static void writeConfig(String serverUrl) throws Exception {
        String json;
        try (InputStream in = PolicyFixture.class.getResourceAsStream("ms_config_v2.json")) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        File file = new File(app().getFilesDir(), "MobileSticker/task/ms_config_v2.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.replace("@CHECK@", serverUrl).getBytes(StandardCharsets.UTF_8));
    }

    /** The state a finished check-in leaves: locked, company code stored. */
    public static void lock(MntDatabase db) {
        db.upsertValue("DeviceInfo", "device_lock_status", "on");
        db.upsertValue("ConfigInfo", MntDatabase.COMPANY_INFO_COMPANY_CODE, CODE);
    }

    /** Build.MANUFACTURER as the device reports it, e.g. the string resource of a maker code. */
    public static void maker(String manufacturer) {
        ShadowBuild.setManufacturer(manufacturer);
    }

    /** Usage stats that put the package in front, as MntUtil.getTopPackageName reads it. */
    public static void inFront(String packageName) {
        long now = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(now - 60000).setLastTimeStamp(now).setLastTimeUsed(now).build());
    }
}
