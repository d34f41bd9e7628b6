/*
 * Runs an Android service that denies device features (camera, mic, USB, SD card, Wi-Fi,
 * Bluetooth, tethering, NFC, location, factory reset, date and time, extra users) and allows them
 * again when it is destroyed. onStartCommand calls initService, which fills the static resources
 * and settings fields, goes on only when MntUtil.isDeviceLocked is true, and then runs
 * loadPolicyConfig to deny each feature that the matching company's policy marks "1". Each
 * set*Policy method calls a MdmPolicyToggles switch and records the state under ConfigInfo.
 * onDestroy calls applyAllPolicies, which allows everything unless the ConfigInfo entry named
 * after this class is "on", in which case it schedules a restart broadcast instead.
 */
package com.talsara.gatekeeper.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.br.BroadcastReceiverRestartAegisSAFER;
import com.talsara.gatekeeper.constant.CompanyInfoV2;
import com.talsara.gatekeeper.constant.Policy;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.config.AppConfig;

import app.control.MdmPolicyToggles;

import app.device.PackageUtils;
import app.device.MntDatabase;
import app.device.FileUtils;
import app.device.GatekeeperSync;
import app.device.AppLogger;
import app.device.NotificationHelper;

import java.util.ArrayList;

public class ServicePolicyMFLG extends Service
{
    public static final String logTag = ServicePolicyMFLG.class.getSimpleName();
    /**
     * Static so the set*Policy methods can build log text; it is null until initService runs, and
     * a setter called before then throws only after its toggle and database write are done.
     */
    public static Resources resources = null;
    /**
     * Set by initService and read by applyAllPolicies; while it is still null, applyAllPolicies
     * throws NullPointerException at its first query, which its own catch logs.
     */
    public static MntDatabase settings = null;
    public static TelephonyManager telephonyManager = null;
    /**
     * Replaced on every loadPolicyConfig call with the company list parsed from the JSON config
     * file.
     */
    public static ArrayList<CompanyInfoV2> companyInfos = null;

    @Override
    public IBinder onBind(Intent intent)
    {
        AppLogger.logDebug(logTag, logTag + " bind");
        // Returning null means clients cannot bind; the service is only driven through
        // startService intents.
        return null;
    }

    @Override
    public void onCreate()
    {
        AppLogger.logDebug(logTag, logTag + " create");
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // Policies are applied after super.onDestroy, so the features are switched back on each
        // time the service stops, whether it was stopped by stopSelf or by the system.
        super.onDestroy();
        AppLogger.logDebug(logTag, logTag + " destroy");

        try
        {
            // With the ConfigInfo entry for this class at "off" (as initService failure writes
            // it), every feature is allowed again; with "on" the restrictions stay and a restart
            // is scheduled.
            applyAllPolicies();

            if (PackageUtils.getTargetSdkVersion(this, getPackageName()) >= 26 && Build.VERSION.SDK_INT >= 26)
            {
                // Mirrors the startForeground condition in onStartCommand; true removes the
                // notification posted with id 1.
                stopForeground(true);
            }
        }
        catch (NullPointerException ex)
        {
            AppLogger.logException(logTag, ex);
        }
        catch (Exception ex)
        {
            AppLogger.logException(logTag, ex);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        AppLogger.logDebug(logTag, "[" + logTag + "] start command");
        super.onStartCommand(intent, flags, startId);

        try
        {
            // A null intent, as a restarted sticky service may receive, throws here and ends in
            // the NullPointerException catch, which stops the service.
            String destroyFlag = intent.getStringExtra("extra_destroy");
            if ("yes".equals(destroyFlag))
            {
                // Self-protection is switched off before stopSelf so the service can actually be
                // stopped; onDestroy then applies applyAllPolicies as usual.
                MdmPolicyToggles.toggleSelfProtection(this, false);
                stopSelf();
                return START_STICKY;
            }

            if (initService() == false)
            {
                // Writing "off" before stopping makes applyAllPolicies in onDestroy allow every
                // feature rather than schedule a restart.
                MntDatabase.getInstance(this).upsertValue("ConfigInfo", ServicePolicyMFLG.class.getName(), "off");
                stopSelf();
            }
        }
        catch (NullPointerException ex)
        {
            AppLogger.logException(logTag, ex);
            stopSelf();
        }
        catch (Exception ex)
        {
            // Any other failure during set-up is treated as a bad policy and the service stops;
            // onDestroy still runs applyAllPolicies.
            AppLogger.logError(logTag, "bad data policy !!!");
            AppLogger.logException(logTag, ex);
            stopSelf();
        }

        // Runs even when the block above has called stopSelf, so the foreground notification may
        // still be posted for a service that is stopping.
        try
        {
            int targetSdkVersion = PackageUtils.getTargetSdkVersion(this, getPackageName());

            // Both the app's target SDK and the device's SDK must be at least 26; on 26 a target
            // of 25 skips this block.
            if (targetSdkVersion >= 26 && Build.VERSION.SDK_INT >= 26)
            {
                NotificationHelper.init(this);
                Notification alertNoti = NotificationHelper.buildNotification(this, getResources().getString(AppConfig.getStoreName()), getResources().getString(R.string.policy_noti_msg_comment), AppConfig.getSmallNotiIcon());
                // Foreground id 1 is the one onDestroy later removes with stopForeground(true).
                startForeground(1, alertNoti);
            }
        }
        catch (NullPointerException ex)
        {
            AppLogger.logException(logTag, ex);
        }
        catch (Exception ex)
        {
            AppLogger.logException(logTag, ex);
        }

        // START_STICKY asks the system to recreate the service if it is killed, which delivers a
        // null intent to the code above.
        return START_STICKY;
    }

    public final void applyAllPolicies()
    {
        try
        {
            // A missing entry defaults to "off", so a fresh install allows every feature when the
            // service is destroyed.
            String disableAgent = settings.queryValue("ConfigInfo", ServicePolicyMFLG.class.getName(), "off");

            if ("on".equals(disableAgent))
            {
                AppLogger.logError(logTag, "adnormal service stop [" + ServicePolicyMFLG.class.getName() + "], restart service after 1000ms");
                // Restarts through a broadcast alarm 1000 ms later and returns before any allow
                // calls, so current restrictions remain in force.
                MntUtil.scheduleBroadcastAlarm(this, BroadcastReceiverRestartAegisSAFER.class, "com.talsara.aegis.vt.MSTICKER_POLICY_SERVICE", null, (1 * 1000L));
                return;
            }

            // "1" is any value other than "0", so each setter takes its allow branch and stores
            // "off" for its feature.
            setCameraPolicy("1", settings);
            setUsbPolicy("1", settings);
            setSdCardPolicy("1", settings);
            setMicPolicy("1", settings);
            setWifiPolicy("1", settings);
            setBluetoothPolicy("1", settings);
            setHotSpotPolicy("1", settings);
            setNfcPolicy("1", settings);
            setLocationPolicy("1", settings);
            setFactoryResetPolicy("1", settings);
            setAutoTimePolicy("1", settings);
            setUserPolicy("1", settings);
        }
        catch (NullPointerException ex)
        {
            AppLogger.logException(logTag, ex);
        }
        catch (Exception ex)
        {
            AppLogger.logException(logTag, ex);
        }
    }

    public final boolean initService()
    {
        try
        {
            // These statics must be set before loadPolicyConfig, since the setters it calls log
            // through resources and write to settings.
            resources = getResources();
            settings = MntDatabase.getInstance(this);

            // When the device is not locked, no restriction is applied and onStartCommand stops
            // the service.
            if (MntUtil.isDeviceLocked(this) == false)
                return false;

            MdmPolicyToggles.toggleSelfProtection(this, true);

            // Its return code is ignored: initService still returns true when some policies failed
            // to apply.
            loadPolicyConfig();

            // The alert icon defaults to "on"; a separate NotificationHelper with id 10001 is
            // shown only when the target SDK or the device SDK is below 27, since the foreground
            // notification covers newer builds.
            if ("on".equals(settings.queryValue("ConfigInfo", "config_alert_icon", "on")))
            {
                int targetSdkVersion = PackageUtils.getTargetSdkVersion(this, getPackageName());
                if (targetSdkVersion < 27 || Build.VERSION.SDK_INT < 27)
                {
                    NotificationHelper notiHelper = new NotificationHelper(this, 10001, getResources().getString(AppConfig.getStoreName()), getResources().getString(R.string.policy_noti_msg_comment), AppConfig.getSmallNotiIcon(), null, 10001);
                    notiHelper.start();
                }
            }
            return true;
        }
        catch (NullPointerException ex)
        {
            AppLogger.logException(logTag, ex);
        }
        catch (Exception ex)
        {
            AppLogger.logException(logTag, ex);
        }

        // Reached only through one of the catch blocks, which makes onStartCommand mark the
        // service "off" and stop.
        return false;
    }

    // Returns 1 when every requested policy was applied, otherwise the code of the last policy that failed.
    public final int loadPolicyConfig()
    {
        // Returned only when an exception is caught, for example when the company code read from
        // settings is null.
        int nRet = 220101;

        try
        {
            StringBuilder strbuf = new StringBuilder();
            strbuf.append(FileUtils.getBasePath(this, "/MobileSticker/task/"));
            strbuf.append("ms_config_v2.json");

            String taskFile = strbuf.toString();
            // On first run the bundled asset is copied to the task path; later runs read whatever
            // file is already there.
            if (FileUtils.fileExists(taskFile) == false)
                FileUtils.copyAsset(this, "ms_config_v2.json", taskFile);

            companyInfos = GatekeeperSync.parseCompanyList(taskFile);

            String itemName = "";
            // Starts at success and is overwritten by each failed setter, so with no matching
            // company, or a matching company whose policy is null, the result stays 1.
            int policyResult = 1;
            String targetCompanyCode = MntDatabase.readCompanyCode(settings);
            Policy itemPolicyInfo = null;

            // Every entry whose name equals the company code is processed, so duplicate names
            // apply each entry's policy in list order.
            for (CompanyInfoV2 companyInfo : companyInfos)
            {
                itemName = companyInfo.getName();
                if (targetCompanyCode.equals(itemName) == true)
                {
                    itemPolicyInfo = companyInfo.getPolicy();
                    if (itemPolicyInfo == null)
                        break;

                    // Only "1" in a policy field denies; any other value leaves that feature
                    // untouched, not explicitly allowed.
                    if ("1".equals(itemPolicyInfo.camera) && setCameraPolicy("0", settings) == false)
                    {
                        policyResult = 270001;
                    }

                    if ("1".equals(itemPolicyInfo.mic) && setMicPolicy("0", settings) == false)
                    {
                        policyResult = 270002;
                    }

                    if ("1".equals(itemPolicyInfo.usb) && setUsbPolicy("0", settings) == false)
                    {
                        policyResult = 270003;
                    }

                    if ("1".equals(itemPolicyInfo.tethering) && setHotSpotPolicy("0", settings) == false)
                    {
                        policyResult = 270007;
                    }

                    if ("1".equals(itemPolicyInfo.wifi) && setWifiPolicy("0", settings) == false)
                    {
                        policyResult = 270005;
                    }

                    if ("1".equals(itemPolicyInfo.bluetooth) && setBluetoothPolicy("0", settings) == false)
                    {
                        policyResult = 270006;
                    }

                    if ("1".equals(itemPolicyInfo.nfc) && setNfcPolicy("0", settings) == false)
                    {
                        policyResult = 270008;
                    }

                    // Checks run in this order, not in code order: if camera (270001) and sdcard
                    // (270004) both fail, the result is 270004 because sdcard is checked later.
                    if ("1".equals(itemPolicyInfo.sdcard) && setSdCardPolicy("0", settings) == false)
                    {
                        policyResult = 270004;
                    }

                    if ("1".equals(itemPolicyInfo.gps) && setLocationPolicy("0", settings) == false)
                    {
                        policyResult = 270009;
                    }

                    if ("1".equals(itemPolicyInfo.reset) && setFactoryResetPolicy("0", settings) == false)
                    {
                        policyResult = 270010;
                    }

                    if ("1".equals(itemPolicyInfo.time) && setAutoTimePolicy("0", settings) == false)
                    {
                        policyResult = 270011;
                    }

                    if ("1".equals(itemPolicyInfo.user) && setUserPolicy("0", settings) == false)
                    {
                        // A false result from setUserPolicy, the last check, overrides any earlier
                        // failure code.
                        policyResult = 270012;
                    }
                }
            }

            return policyResult;
        }
        catch (NullPointerException ex)
        {
            AppLogger.logException(logTag, ex);
        }
        catch (Exception ex)
        {
            AppLogger.logException(logTag, ex);
        }

        return nRet;
    }

    // "0" denies the feature, any other value allows it.
    public final boolean setCameraPolicy(String policyCode, MntDatabase settings)
    {
        // Takes the boolean returned by MdmPolicyToggles.toggleCamera, where false means deny;
        // null or any code other than "0" selects the allow branch.
        boolean result = false;

        if ("0".equals(policyCode))
        {
            result = MdmPolicyToggles.toggleCamera(this, false);
            // "on" here records that the camera is denied; the stored value is the reverse of the
            // toggle argument.
            settings.upsertValue("ConfigInfo", "camera", "on");
            AppLogger.logDebug(logTag, "[ setPolicyAllowCamera ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
        }
        else
        {
            result = MdmPolicyToggles.toggleCamera(this, true);
            settings.upsertValue("ConfigInfo", "camera", "off");
            AppLogger.logDebug(logTag, "[ setPolicyAllowCamera ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
        }

        return result;
    }

    public final boolean setUsbPolicy(String policyCode, MntDatabase settings)
    {
        // Same pattern as setCameraPolicy: "0" calls toggleUsb(false) and stores "on" under "usb",
        // anything else calls toggleUsb(true) and stores "off".
        boolean result = false;

        if ("0".equals(policyCode))
        {
            result = MdmPolicyToggles.toggleUsb(this, false);
            settings.upsertValue("ConfigInfo", "usb", "on");
            AppLogger.logDebug(logTag, "[ setPolicyAllowUSB ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
        }
        else
        {
            result = MdmPolicyToggles.toggleUsb(this, true);
            settings.upsertValue("ConfigInfo", "usb", "off");
            AppLogger.logDebug(logTag,"[ setPolicyAllowUSB ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
        }

        return result;
    }

    public final boolean setSdCardPolicy(String policyCode, MntDatabase settings)
    {
        // "0" turns the external memory slot off and stores "on" under "sdcard"; any other code
        // turns it on and stores "off".
        boolean result = false;

        if ("0".equals(policyCode))
        {
            result = MdmPolicyToggles.toggleExternalMemorySlot(this, false);
            settings.upsertValue("ConfigInfo", "sdcard", "on");
            AppLogger.logDebug(logTag,"[ setPolicyAllowSdCard ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
        }
        else
        {
            result = MdmPolicyToggles.toggleExternalMemorySlot(this, true);
            settings.upsertValue("ConfigInfo", "sdcard", "off");
            AppLogger.logDebug(logTag,"[ setPolicyAllowSdCard ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
        }

        return result;
    }

    public final boolean setMicPolicy(String policyCode, MntDatabase settings)
    {
        // "0" calls toggleMicrophone(false) and stores "on" under "mic"; any other code allows it
        // and stores "off".
        boolean result = false;

        if ("0".equals(policyCode))
        {
            result = MdmPolicyToggles.toggleMicrophone(this, false);
            settings.upsertValue("ConfigInfo", "mic", "on");
            AppLogger.logDebug(logTag,"[ setPolicyAllowMIC ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
        }
        else
        {
            result = MdmPolicyToggles.toggleMicrophone(this, true);
            settings.upsertValue("ConfigInfo", "mic", "off");
            AppLogger.logDebug(logTag,"[ setPolicyAllowMIC ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
        }

        return result;
    }

    public final boolean setWifiPolicy(String policyCode, MntDatabase settings)
    {
        // "0" calls toggleWifi(false) and records "on" under "wifi"; any other code re-enables
        // Wi-Fi and records "off".
        boolean result = false;

        if ("0".equals(policyCode))
        {
            result = MdmPolicyToggles.toggleWifi(this, false);
            settings.upsertValue("ConfigInfo", "wifi", "on");
            AppLogger.logDebug(logTag,"[ setPolicyAllowWIFI ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
        }
        else
        {
            result = MdmPolicyToggles.toggleWifi(this, true);
            settings.upsertValue("ConfigInfo", "wifi", "off");
            AppLogger.logDebug(logTag,"[ setPolicyAllowWIFI ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
        }

        return result;
    }

    public final boolean setBluetoothPolicy(String policyCode, MntDatabase settings)
    {
        // "0" calls toggleBluetooth(false) and stores "on" under "bluetooth"; any other code
        // allows it and stores "off".
        boolean result = false;

        if ("0".equals(policyCode))
        {
            result = MdmPolicyToggles.toggleBluetooth(this, false);
            settings.upsertValue("ConfigInfo", "bluetooth", "on");
            AppLogger.logDebug(logTag,"[ setPolicyAllowBluetooth ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
        }
        else
        {
            result = MdmPolicyToggles.toggleBluetooth(this, true);
            settings.upsertValue("ConfigInfo", "bluetooth", "off");
            AppLogger.logDebug(logTag,"[ setPolicyAllowBluetooth ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
        }

        return result;
    }

    public final boolean setHotSpotPolicy(String policyCode, MntDatabase settings)
    {
        // Hotspot maps to the "tethering" key and to toggleTethering, matching the policy field
        // that loadPolicyConfig reads.
        boolean result = false;

        if ("0".equals(policyCode))
        {
            result = MdmPolicyToggles.toggleTethering(this, false);
            settings.upsertValue("ConfigInfo", "tethering", "on");
            AppLogger.logDebug(logTag,"[ setPolicyAllowHotSpot ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
        }
        else
        {
            result = MdmPolicyToggles.toggleTethering(this, true);
            settings.upsertValue("ConfigInfo", "tethering", "off");
            AppLogger.logDebug(logTag,"[ setPolicyAllowHotSpot ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
        }

        return result;
    }

    public final boolean setNfcPolicy(String policyCode, MntDatabase settings)
    {
        // "0" calls toggleNfc(false) and stores "on" under "nfc"; any other code allows it and
        // stores "off".
        boolean result = false;

        if ("0".equals(policyCode))
        {
            result = MdmPolicyToggles.toggleNfc(this, false);
            settings.upsertValue("ConfigInfo", "nfc", "on");
            AppLogger.logDebug(logTag,"[ setPolicyAllowNFC ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
        }
        else
        {
            result = MdmPolicyToggles.toggleNfc(this, true);
            settings.upsertValue("ConfigInfo", "nfc", "off");
            AppLogger.logDebug(logTag,"[ setPolicyAllowNFC ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
        }

        return result;
    }

    public final boolean setLocationPolicy(String policyCode, MntDatabase settings)
    {
        // Location maps to toggleGpsLocation and the "gps" key, matching the gps policy field.
        boolean result = false;

        if ("0".equals(policyCode))
        {
            result = MdmPolicyToggles.toggleGpsLocation(this, false);
            settings.upsertValue("ConfigInfo", "gps", "on");
            AppLogger.logDebug(logTag,"[ setPolicyAllowLocation ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
        }
        else
        {
            result = MdmPolicyToggles.toggleGpsLocation(this, true);
            settings.upsertValue("ConfigInfo", "gps", "off");
            AppLogger.logDebug(logTag,"[ setPolicyAllowLocation ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
        }

        return result;
    }

    public final boolean setFactoryResetPolicy(String policyCode, MntDatabase settings)
    {
        // Factory reset maps to toggleWipeData and the "reset" key; "0" stops data wipes, anything
        // else allows them.
        boolean result = false;

        if ("0".equals(policyCode))
        {
            result = MdmPolicyToggles.toggleWipeData(this, false);
            settings.upsertValue("ConfigInfo", "reset", "on");
            AppLogger.logDebug(logTag,"[ setPolicyAllowFactoryReset ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
        }
        else
        {
            result = MdmPolicyToggles.toggleWipeData(this, true);
            settings.upsertValue("ConfigInfo", "reset", "off");
            AppLogger.logDebug(logTag,"[ setPolicyAllowFactoryReset ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
        }

        return result;
    }

    public final boolean setUserPolicy(String policyCode, MntDatabase settings)
    {
        // "0" calls toggleMultiUser(false) and stores "on" under "user"; any other code allows
        // extra users and stores "off".
        boolean result = false;

        if ("0".equals(policyCode))
        {
            result = MdmPolicyToggles.toggleMultiUser(this, false);
            settings.upsertValue("ConfigInfo", "user", "on");
            AppLogger.logDebug(logTag,"[ setPolicyAllowFactoryReset ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
        }
        else
        {
            result = MdmPolicyToggles.toggleMultiUser(this, true);
            settings.upsertValue("ConfigInfo", "user", "off");
            AppLogger.logDebug(logTag,"[ setPolicyAllowFactoryReset ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
        }

        return result;
    }

    public final boolean setAutoTimePolicy(String policyCode, MntDatabase settings)
    {
        // Auto time maps to toggleDateAndTime and the "time" key, the last setter in both
        // applyAllPolicies and loadPolicyConfig.
        boolean result = false;

        if ("0".equals(policyCode))
        {
            result = MdmPolicyToggles.toggleDateAndTime(this, false);
            settings.upsertValue("ConfigInfo", "time", "on");
            AppLogger.logDebug(logTag,"[ setPolicyAlloAutoTime ] >>> " + resources.getString(R.string.common___deny) + " >> Result: " + result);
        }
        else
        {
            result = MdmPolicyToggles.toggleDateAndTime(this, true);
            settings.upsertValue("ConfigInfo", "time", "off");
            AppLogger.logDebug(logTag,"[ setPolicyAlloAutoTime ] >>> " + resources.getString(R.string.common___allow) + " >> Result: " + result);
        }

        return result;
    }
}
