package app.control;

import android.app.ActivityManager;
import android.content.Context;

import com.samsung.android.knox.ApplicationPolicy;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.RestrictionPolicy;
import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;
import com.talsara.gatekeeper.constant.Application;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.device.AppLogger;

import java.util.ArrayList;

/**
 * Samsung Knox wrapper. Each set call writes one restriction of the Knox enterprise device manager
 * (true = allow). Licence activation goes to the Knox licence managers, which answer with the
 * licence status broadcast. On a device without Knox the Knox classes are absent and the version
 * reads -1.
 */
public class ActivationUtil {

   public static final String TAG = "c";

   // Knox version (API level), -1 when the device has no Knox
   public static double getKnoxVersion(Context context) {
       try {
           return EnterpriseDeviceManager.getAPILevel();
       } catch (Throwable ex) {
           return -1.0;
       }
   }

   public static double getActivationState(Context context) {
       return getKnoxVersion(context);
   }

   public static void activateLicense(Context context, String licenseKey, String packageName) {
       try {
           KnoxEnterpriseLicenseManager.getInstance(context).activateLicense(licenseKey, packageName);
       } catch (Exception ex) {
           AppLogger.logException(TAG, ex);
       }
   }

   public static void activateLegacyLicense(Context context, String licenseKey) {
       try {
           EnterpriseLicenseManager.getInstance(context).activateLicense(licenseKey);
       } catch (Exception ex) {
           AppLogger.logException(TAG, ex);
       }
   }

   public static boolean isDeviceAdmin(Context context) {
       return DeviceAdminHelper.isDeviceAdminActive(context);
   }

   private static boolean setAllowed(Context context, String restriction, boolean allow) {
       try {
           RestrictionPolicy restrictionPolicy = EnterpriseDeviceManager.getInstance(context).getRestrictionPolicy();
           return restrictionPolicy.setAllowed(restriction, allow);
       } catch (Exception ex) {
           AppLogger.logException(TAG, ex);
           return false;
       }
   }

   public static boolean setAutoTimeAllowed(Context context, boolean allow) { return setAllowed(context, "autoTime", allow); }
   public static boolean setBluetoothAllowed(Context context, boolean allow) { return setAllowed(context, "bluetooth", allow); }
   public static boolean setCameraAllowed(Context context, boolean allow) { return setAllowed(context, "camera", allow); }
   public static boolean setFactoryResetAllowed(Context context, boolean allow) { return setAllowed(context, "factoryReset", allow); }
   public static boolean setTetheringAllowed(Context context, boolean allow) { return setAllowed(context, "tethering", allow); }
   public static boolean setLocationAllowed(Context context, boolean allow) { return setAllowed(context, "location", allow); }
   public static boolean setMicrophoneAllowed(Context context, boolean allow) { return setAllowed(context, "microphone", allow); }
   public static boolean setMultiUserAllowed(Context context, boolean allow) { return setAllowed(context, "multiUser", allow); }
   public static boolean setNfcAllowed(Context context, boolean allow) { return setAllowed(context, "nfc", allow); }
   public static boolean setSdCardAllowed(Context context, boolean allow) { return setAllowed(context, "sdCard", allow); }
   public static boolean setUsbAllowed(Context context, boolean allow) { return setAllowed(context, "usb", allow); }
   public static boolean setWifiAllowed(Context context, boolean allow) { return setAllowed(context, "wifi", allow); }

   // PolicyDispatcher names
   public static boolean toggleBluetooth(Context context, boolean enable) { return setBluetoothAllowed(context, enable); }
   public static boolean toggleCamera(Context context, boolean enable) { return setCameraAllowed(context, enable); }
   public static boolean toggleMicrophone(Context context, boolean enable) { return setMicrophoneAllowed(context, enable); }
   public static boolean toggleTethering(Context context, boolean enable) { return setTetheringAllowed(context, enable); }
   public static boolean toggleUsb(Context context, boolean enable) { return setUsbAllowed(context, enable); }
   public static boolean toggleWifi(Context context, boolean enable) { return setWifiAllowed(context, enable); }

   // self protection: as the LG path, multi-user off, own package not uninstallable, admin not removable
   public static boolean toggleSelfProtection(Context context, boolean enable) {
       boolean multiUserResult = setMultiUserAllowed(context, !enable);
       boolean removeAdminResult = setAllowed(context, "removeDeviceAdmin", !enable);
       try {
           ApplicationPolicy applicationPolicy = EnterpriseDeviceManager.getInstance(context).getApplicationPolicy();
           return applicationPolicy.setUninstallBlocked(context.getPackageName(), enable) && multiUserResult && removeAdminResult;
       } catch (Exception ex) {
           AppLogger.logException(TAG, ex);
           return false;
       }
   }

   public static boolean setProtectionActive(Context context, boolean enable) { return toggleSelfProtection(context, enable); }
   public static boolean setProtectionEnabled(Context context, boolean enable) { return toggleSelfProtection(context, enable); }

   // app monitoring: the whitelist starts with this app itself
   public static void initialize(Context context) {
       ApplicationPolicy applicationPolicy = EnterpriseDeviceManager.getInstance(context).getApplicationPolicy();
       applicationPolicy.clearWhitelist();
       applicationPolicy.addPackageToWhitelist(context.getPackageName());
   }

   public static void applyWhitelistApps(Context context, ArrayList<Application> apps) {
       ApplicationPolicy applicationPolicy = EnterpriseDeviceManager.getInstance(context).getApplicationPolicy();
       for (Application app : apps) {
           applicationPolicy.addPackageToWhitelist(app.pkgName);
       }
   }

   // focus lost while checked in: an app in front that is not whitelisted is closed and the visitor goes home
   public static void onAppFocusChanged(Context context, boolean gained) {
       if (gained || !MntUtil.isDeviceLocked(context)) {
           return;
       }
       String topPackage = MntUtil.getTopPackageName(context);
       if (topPackage.length() > 0 && !EnterpriseDeviceManager.getInstance(context).getApplicationPolicy().getWhitelist().contains(topPackage)) {
           AppLogger.logDebug(TAG, "blocked app in front: " + topPackage);
           MntUtil.goToHome(context);
           ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(topPackage);
       }
   }
}
