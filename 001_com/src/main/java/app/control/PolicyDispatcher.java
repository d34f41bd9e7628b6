/*
 * Routes each device policy request to the enforcement code for the current mode and manufacturer.
 * When AppConfig.getManufacturerLimit equals AppConfig.oneValue, the MDM path picks ActivationUtil
 * or MdmPolicyToggles by comparing DeviceInfo.getManufacturer with manufacturer strings from
 * resources. Other manufacturers get a true result with nothing applied. Otherwise the non-MDM
 * path uses ServiceControl, DeviceAdminHelper, an explicit service intent or nothing, depending on
 * the policy. Each method returns false only when the chosen call reports failure or an exception
 * is caught.
 */
package app.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.config.AppConfig;
import app.device.AppLogger;
import app.device.DeviceInfo;
import app.device.MntDatabase;
import app.device.PackageUtils;

public class PolicyDispatcher {

   /**
    * Single-letter log tag shared by every AppLogger call in this class.
    */
   public static final String TAG = "e";

   public static boolean applyBluetoothPolicy(Context context, boolean isUse, MntDatabase db) {
       // isUse is passed straight to the chosen toggle, so true allows Bluetooth and false blocks
       // it; db is used only on the non-MDM path.
       boolean result = false;
       try {
           // The mode check comes first, so the manufacturer matters only on the MDM path.
           if(AppConfig.getManufacturerLimit(context) == AppConfig.oneValue) {//MDM
               // Exact, case-sensitive equals against a resource string, so the resource must
               // match the device's reported manufacturer character for character.
               if(DeviceInfo.getManufacturer().equals(context.getResources().getString(AppConfig.samsungManufacturerCode))) {
                   if(ActivationUtil.toggleBluetooth(context, isUse)) {
                       result = true;
                   }

               }else if(DeviceInfo.getManufacturer().equals(context.getResources().getString(AppConfig.lgManufacturerCode))) {
                   if(MdmPolicyToggles.toggleBluetooth(context, isUse)) {
                       result = true;
                   }
               }else {
                   // Unrecognized manufacturers report success without changing anything, so a
                   // true result does not prove a policy was applied.
                   result = true;
               }
           }else {//MNT
               // On the non-MDM path Bluetooth goes through ServiceControl, which also receives
               // the database handle.
               if(ServiceControl.toggleBluetoothService(context, isUse, db)) {
                   result = true;
               }
           }
       }catch(Exception ex) {
           AppLogger.logException(TAG, ex);
       }

       return result;
   }

   public static boolean applyCameraPolicy(Context context, boolean isUse) {
       boolean result = false;
       try {
           if(AppConfig.getManufacturerLimit(context) == AppConfig.oneValue) {//MDM
               if(DeviceInfo.getManufacturer().equals(context.getResources().getString(AppConfig.samsungManufacturerCode))) {
                   if(ActivationUtil.toggleCamera(context, isUse)) {
                       result = true;
                   }

               }else if(DeviceInfo.getManufacturer().equals(context.getResources().getString(AppConfig.lgManufacturerCode))) {
                   if(MdmPolicyToggles.toggleCamera(context, isUse)) {
                       result = true;
                   }
               }else {
                   result = true;
               }
           }else {//MNT
               // On the non-MDM path the camera goes through DeviceAdminHelper instead of a
               // manufacturer library.
               if (DeviceAdminHelper.setCameraPolicy(context, isUse)) {
                   result = true;
               }
           }
       }catch(Exception ex) {
           AppLogger.logException(TAG, ex);
       }

       return result;
   }

   public static boolean applyMicrophonePolicy(Context context, boolean isUse) {
       boolean result = false;
       try {
           if(AppConfig.getManufacturerLimit(context) == AppConfig.oneValue) { //MDM
               if(DeviceInfo.getManufacturer().equals(context.getResources().getString(AppConfig.samsungManufacturerCode))) {
                   if(ActivationUtil.toggleMicrophone(context, isUse)) {
                       result = true;
                   }

               }else if(DeviceInfo.getManufacturer().equals(context.getResources().getString(AppConfig.lgManufacturerCode))) {
                   if(MdmPolicyToggles.toggleMicrophone(context, isUse)) {
                       result = true;
                   }
               }else {
                   result = true;
               }
           }else { //sticker
               // A request is sent only on compatible devices whose manufacturer matches the
               // manufacture_code_huawei resource; every other device still returns true.
               if(MntUtil.isCompatibleDevice(context)) {
                   if (DeviceInfo.getManufacturer().equals(context.getResources().getString(R.string.manufacture_code_huawei))) {
                       AppLogger.logDebug(TAG, "enable mic setting value : " + isUse);

                       // The mic setting is handed to a service in another package through an
                       // explicit component, with the extra sound_qr_mic set to "1" for use and
                       // "0" otherwise.
                       Intent intent = new Intent(Intent.ACTION_MAIN);
                       ComponentName component = new ComponentName("com.talsara.mobilestickermanager",
                               "com.talsara.mobilestickermanager.manager.ServicePolicy");

                       intent.putExtra("sound_qr_mic", isUse ? "1" : "0");
                       intent.setComponent(component);

                       // From API 26, Android restricts starting services from the background, so
                       // startForegroundService is used when both this app's target SDK and the
                       // device's SDK are 26 or higher; otherwise startService is used.
                       if (PackageUtils.getTargetSdkVersion(context, context.getPackageName()) >= 26 &&
                               Build.VERSION.SDK_INT >= 26) {
                           context.startForegroundService(intent);
                       } else {
                           context.startService(intent);
                       }
                   }
               }
               // Set regardless of whether an intent was sent, so the service's handling of the
               // request is not reflected in the result.
               result = true;
           }
       }catch(Exception ex) {
           AppLogger.logException(TAG, ex);
       }

       return result;
   }

   public static boolean applyTetheringPolicy(Context context, boolean isUse, MntDatabase db) {
       boolean result = false;
       try {
           if(AppConfig.getManufacturerLimit(context) == AppConfig.oneValue) {//MDM
               if(DeviceInfo.getManufacturer().equals(context.getResources().getString(AppConfig.samsungManufacturerCode))) {
                   if(ActivationUtil.toggleTethering(context, isUse)) {
                       result = true;
                   }

               }else if(DeviceInfo.getManufacturer().equals(context.getResources().getString(AppConfig.lgManufacturerCode))) {
                   if(MdmPolicyToggles.toggleTethering(context, isUse)) {
                       result = true;
                   }
               }else {
                   result = true;
               }
           }else { //MNT does not have mnt depend policy
               result = true;
           }
       }catch(Exception ex) {
           AppLogger.logException(TAG, ex);
       }

       return result;
   }

   public static boolean applyUsbPolicy(Context context, boolean isUse, MntDatabase db) {
       boolean result = false;
       try {
           // Debuggable builds never reach the USB toggles and report success, so USB stays
           // unrestricted on those builds.
           if(MntUtil.isDebuggable(context)) {
               AppLogger.logError(TAG, "디버깅 버전에서는 usb 통제하지 않음");
               result = true;
           }else {
               if(AppConfig.getManufacturerLimit(context) == AppConfig.oneValue) {//MDM

                   if(DeviceInfo.getManufacturer().equals(context.getResources().getString(AppConfig.samsungManufacturerCode))) {
                       if(ActivationUtil.toggleUsb(context, isUse)) {
                           result = true;
                       }

                   }else if(DeviceInfo.getManufacturer().equals(context.getResources().getString(AppConfig.lgManufacturerCode))) {
                       if(MdmPolicyToggles.toggleUsb(context, isUse)) {
                           result = true;
                       }
                   }else {
                       result = true;
                   }
               }else {//MNT
                   // On the non-MDM path USB has no enforcement here and always reports success.
                   result = true;
               }
           }
       }catch(Exception ex) {
           AppLogger.logException(TAG, ex);
       }

       return result;
   }

   public static boolean applyWifiPolicy(Context context, boolean isUse, MntDatabase db) {
       boolean result = false;
       try {
           if(AppConfig.getManufacturerLimit(context) == AppConfig.oneValue) {//MDM
               if(DeviceInfo.getManufacturer().equals(context.getResources().getString(AppConfig.samsungManufacturerCode))) {
                   if(ActivationUtil.toggleWifi(context, isUse)) {
                       result = true;
                   }

               }else if(DeviceInfo.getManufacturer().equals(context.getResources().getString(AppConfig.lgManufacturerCode))) {
                   if(MdmPolicyToggles.toggleWifi(context, isUse)) {
                       result = true;
                   }
               }else {
                   result = true;
               }
           }else {//MNT
               // On the non-MDM path Wi-Fi goes through ServiceControl with the database handle,
               // as Bluetooth does.
               if(ServiceControl.toggleWifiService(context, isUse, db)) {
                   result = true;
               }
           }
       }catch(Exception ex) {
           AppLogger.logException(TAG, ex);
       }

       return result;
   }

   public static boolean applyAppProtectionPolicy(Context context, boolean isUse) {
       // On the MDM path isUse becomes the self-protection flag; on the non-MDM path it is not
       // read.
       boolean result = false;
       try {
           if(AppConfig.getManufacturerLimit(context) == AppConfig.oneValue) {//MDM
               if(DeviceInfo.getManufacturer().equals(context.getResources().getString(AppConfig.samsungManufacturerCode))) {
                   if(ActivationUtil.toggleSelfProtection(context, isUse)) {
                       result = true;
                   }

               }else if(DeviceInfo.getManufacturer().equals(context.getResources().getString(AppConfig.lgManufacturerCode))) {
                   if(MdmPolicyToggles.toggleSelfProtection(context, isUse)) {
                       result = true;
                   }
               }else {
                   result = true;
               }
           }else {//sticker
               if(DeviceInfo.getManufacturer().equals(context.getResources().getString(AppConfig.samsungManufacturerCode))) {
                   // On the non-MDM path, for the Samsung code, protection is switched off rather
                   // than on, and only when the app is currently a device admin; non-admin devices
                   // report success.
                   boolean isDeviceAdmin = ActivationUtil.isDeviceAdmin(context);
                   if(isDeviceAdmin) {
                       result = ActivationUtil.toggleSelfProtection(context, false);
                   }else {
                       result = true;
                   }
               }else if(DeviceInfo.getManufacturer().equals(context.getResources().getString(R.string.manufacture_code_huawei))) {
                   // Devices matching the manufacture_code_huawei resource, like every other
                   // manufacturer on this path, return true without any call.
                   result = true;
               }else {
                   result = true;
               }
           }
       }catch(Exception ex) {
           AppLogger.logException(TAG, ex);
       }

       return result;
   }
}
