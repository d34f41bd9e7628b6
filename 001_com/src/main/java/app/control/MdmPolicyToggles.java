/*
 * Applies device restriction policies through the LG MDM library, one public static method per
 * feature, returning false whenever an exception is caught. Every method names the
 * BroadcastReceiverGDA_LG receiver in the caller's package as the admin component and fetches the
 * LGMDMManager singleton. Most methods read each setting and write it only when it differs from
 * the request, logging which case happened. toggleSelfProtection composes three others:
 * toggleMultiUser with its flag inverted, setAppUninstallBlock for this app's own package, and
 * toggleRemoveDeviceAdmin. Besides the log tag the class keeps no state, so the methods can be
 * called in any order.
 */
package app.control;

import android.content.ComponentName;
import android.content.Context;

import com.lge.mdm.LGMDMManager;
import com.lge.mdm.config.LGMDMApplicationState;
import com.talsara.gatekeeper.br.BroadcastReceiverGDA_LG;

import app.device.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MdmPolicyToggles {

   /**
    * Single-letter tag passed to every AppLogger call in this class, so log lines from all the
    * toggles share it.
    */
   public static final String TAG = "d";

   // date & time block
   public static boolean toggleDateAndTime(Context context, boolean enable) {
       // Starts false and becomes true only at the end of the try block, so any exception before
       // that point yields false. The same pattern is used by every toggle below.
       boolean isSuccess = false;
       try {
           // Built from the caller's package plus the receiver class; every library call in this
           // method passes it as the admin component.
           ComponentName appComponentName = new ComponentName(context, BroadcastReceiverGDA_LG.class);
           LGMDMManager lgMdmManager = LGMDMManager.getInstance();

           // Read-then-write: the setter runs only when the current value differs from the
           // request. Repeating a call with the same flag therefore changes nothing and only logs
           // the "is Enabled" or "is Disabled" text.
           if (enable) {
               if (lgMdmManager.getAllowChangeDateAndTime(appComponentName)) {
                   AppLogger.logDebug(TAG, "ChangeDateAndTime is Enabled");
               } else {
                   lgMdmManager.setAllowChangeDateAndTime(appComponentName, true);
                   AppLogger.logDebug(TAG, "Enable ChangeDateAndTime");
               }
           } else {
               if (lgMdmManager.getAllowChangeDateAndTime(appComponentName)) {
                   lgMdmManager.setAllowChangeDateAndTime(appComponentName, false);
                   AppLogger.logDebug(TAG, "Disable ChangeDateAndTime");
               } else {
                   AppLogger.logDebug(TAG, "ChangeDateAndTime is Disabled");
               }
           }

           // Timezone is handled after date and time with the same flag. If a date-and-time call
           // throws, this block is skipped and the method returns false, but a setting already
           // written before the exception stays in effect.
           if (enable) {
               if (lgMdmManager.getAllowChangeTimezone(appComponentName)) {
                   AppLogger.logDebug(TAG, "ChangeTimezone is Enabled");

               } else {
                   lgMdmManager.setAllowChangeTimezone(appComponentName, true);
                   AppLogger.logDebug(TAG, "Enable ChangeTimezone");
               }
           } else {
               if (lgMdmManager.getAllowChangeTimezone(appComponentName)) {
                   lgMdmManager.setAllowChangeTimezone(appComponentName, false);
                   AppLogger.logDebug(TAG, "Disable ChangeTimezone");
               } else {
                   AppLogger.logDebug(TAG, "ChangeTimezone is Disabled");
               }
           }

           isSuccess = true;
       } catch (Exception ex) {
           // Any exception, including one from getInstance, is logged here and becomes a false
           // result instead of propagating to the caller.
           AppLogger.logException(TAG, ex);
       }

       return isSuccess;
   }

   // bluetooth
   public static boolean toggleBluetooth(Context context, boolean enable) {
       boolean isSuccess = false;
       try {
           ComponentName appComponentName = new ComponentName(context, BroadcastReceiverGDA_LG.class);
           LGMDMManager lgMdmManager = LGMDMManager.getInstance();
           // Unlike the boolean getters elsewhere in this class, Bluetooth is an int setting, read
           // once before branching and reused in both branches.
           int allowBluetooth = lgMdmManager.getAllowBluetooth(appComponentName);

           if (enable) {
               // On enable, only a current value of 2 counts as already done; any other value is
               // overwritten with 2. Example: 1 becomes 2, while 2 just logs.
               if (2 == allowBluetooth) {
                   AppLogger.logDebug(TAG, "Bluetooth is Enabled");
               } else {
                   lgMdmManager.setAllowBluetooth(appComponentName, 2);
                   AppLogger.logDebug(TAG, "Enable Bluetooth");
               }
           } else {
               // On disable, both 1 and 2 are replaced by 0, and any other value, including 0,
               // only logs. Example: 2 becomes 0, while 0 logs "Bluetooth is Disabled".
               if (2 == allowBluetooth || 1 == allowBluetooth) {
                   lgMdmManager.setAllowBluetooth(appComponentName, 0);
                   AppLogger.logDebug(TAG, "Disable Bluetooth");
               } else {
                   AppLogger.logDebug(TAG, "Bluetooth is Disabled");
               }
           }

           isSuccess = true;
       } catch (Exception ex) {
           AppLogger.logException(TAG, ex);
       }

       return isSuccess;
   }

   // camera
   public static boolean toggleCamera(Context context, boolean enable) {
       boolean isSuccess = false;
       try {
           ComponentName appComponentName = new ComponentName(context, BroadcastReceiverGDA_LG.class);
           LGMDMManager lgMdmManager = LGMDMManager.getInstance();

           if (enable) {
               // The camera permission is read as a boolean but written together with a whitelist
               // of package names.
               if (lgMdmManager.getAllowCameraWithWhitelist(appComponentName)) {
                   AppLogger.logDebug(TAG, "Camera is Enabled");
               } else {
                   // A new one-entry list holding a fixed package name is built for this call, so
                   // the setter receives exactly that name.
                   List<String> whiteList = new ArrayList<String>();
                   whiteList.add("com.talsara.aegis");
                   lgMdmManager.setAllowCameraWithWhitelist(appComponentName, true, whiteList);
                   AppLogger.logDebug(TAG, "Enable Camera");
               }
           } else {
               if (lgMdmManager.getAllowCameraWithWhitelist(appComponentName)) {
                   // The same single-name whitelist is passed when disabling, so the setter gets
                   // the list whichever way the flag goes.
                   List<String> whiteList = new ArrayList<String>();
                   whiteList.add("com.talsara.aegis");
                   lgMdmManager.setAllowCameraWithWhitelist(appComponentName, false, whiteList);
                   AppLogger.logDebug(TAG, "Disable Camera");
               } else {
                   AppLogger.logDebug(TAG, "Camera is Disabled");
               }
           }

           isSuccess = true;
       } catch (Exception ex) {
           AppLogger.logException(TAG, ex);
       }

       return isSuccess;
   }

   // factory reset
   public static boolean toggleWipeData(Context context, boolean enable) {
       boolean isSuccess = false;
       try {
           ComponentName appComponentName = new ComponentName(context, BroadcastReceiverGDA_LG.class);
           LGMDMManager lgMdmManager = LGMDMManager.getInstance();

           // Wipe data and hardware factory reset both follow the enable flag, in that order, each
           // with its own read-then-write check.
           if (enable) {
               if (lgMdmManager.getAllowWipeData(appComponentName)) {
                   AppLogger.logDebug(TAG, "WipeData is Enabled");
               } else {
                   lgMdmManager.setAllowWipeData(appComponentName, true);
                   AppLogger.logDebug(TAG, "Enable WipeData");
               }
           } else {
               if (lgMdmManager.getAllowWipeData(appComponentName)) {
                   lgMdmManager.setAllowWipeData(appComponentName, false);
                   AppLogger.logDebug(TAG, "Disable WipeData");
               } else {
                   AppLogger.logDebug(TAG, "WipeData is Disabled");
               }
           }

           // Checked independently of the wipe-data outcome, so a mismatch in either setting is
           // corrected even when the other already matched.
           if (enable) {
               if (lgMdmManager.getAllowHardwareFactoryreset(appComponentName)) {
                   AppLogger.logDebug(TAG, "HardwareFactoryreset is Enabled");
               } else {
                   lgMdmManager.setAllowHardwareFactoryreset(appComponentName, true);
                   AppLogger.logDebug(TAG, "Enable HardwareFactoryreset");
               }
           } else {
               if (lgMdmManager.getAllowHardwareFactoryreset(appComponentName)) {
                   lgMdmManager.setAllowHardwareFactoryreset(appComponentName, false);
                   AppLogger.logDebug(TAG, "Disable HardwareFactoryreset");
               } else {
                   AppLogger.logDebug(TAG, "HardwareFactoryreset is Disabled");
               }
           }
           isSuccess = true;
       } catch (Exception ex) {
           AppLogger.logException(TAG, ex);
       }

       return isSuccess;
   }

   // GPS
   public static boolean toggleGpsLocation(Context context, boolean enable) {
       boolean isSuccess = false;
       try {
           ComponentName appComponentName = new ComponentName(context, BroadcastReceiverGDA_LG.class);
           LGMDMManager lgMdmManager = LGMDMManager.getInstance();
           // GPS, mock location and wireless location all follow the enable flag, in this order.
           // Mock and wireless location reuse the GPSLocation log text, so the log does not tell
           // the three apart.
           if (enable) {
               if (lgMdmManager.getAllowGPSLocation(appComponentName)) {
                   AppLogger.logDebug(TAG, "GPSLocation is Enabled");
               } else {
                   lgMdmManager.setAllowGPSLocation(appComponentName, true);
                   AppLogger.logDebug(TAG, "Enable GPSLocation");
               }
           } else {
               if (lgMdmManager.getAllowGPSLocation(appComponentName)) {
                   lgMdmManager.setAllowGPSLocation(appComponentName, false);
                   AppLogger.logDebug(TAG, "Disable GPSLocation");
               } else {
                   AppLogger.logDebug(TAG, "GPSLocation is Disabled");
               }
           }
           if (enable) {
               if (lgMdmManager.getAllowMockLocation(appComponentName)) {
                   AppLogger.logDebug(TAG, "GPSLocation is Enabled");
               } else {
                   lgMdmManager.setAllowMockLocation(appComponentName, true);
                   AppLogger.logDebug(TAG, "Enable GPSLocation");
               }
           } else {
               if (lgMdmManager.getAllowMockLocation(appComponentName)) {
                   lgMdmManager.setAllowMockLocation(appComponentName, false);
                   AppLogger.logDebug(TAG, "Disable GPSLocation");
               } else {
                   AppLogger.logDebug(TAG, "GPSLocation is Disabled");
               }
           }
           if (enable) {
               if (lgMdmManager.getAllowWirelessLocation(appComponentName)) {
                   AppLogger.logDebug(TAG, "GPSLocation is Enabled");
               } else {
                   lgMdmManager.setAllowWirelessLocation(appComponentName, true);
                   AppLogger.logDebug(TAG, "Enable GPSLocation");
               }
           } else {
               if (lgMdmManager.getAllowWirelessLocation(appComponentName)) {
                   lgMdmManager.setAllowWirelessLocation(appComponentName, false);
                   AppLogger.logDebug(TAG, "Disable GPSLocation");
               } else {
                   AppLogger.logDebug(TAG, "GPSLocation is Disabled");
               }
           }
           // Reached only if all three location settings were read, and written where needed,
           // without an exception.
           isSuccess = true;
       } catch (Exception ex) {
           AppLogger.logException(TAG, ex);
       }

       return isSuccess;
   }

   // microphone
   public static boolean toggleMicrophone(Context context, boolean enable) {
       boolean isSuccess = false;
       try {
           ComponentName appComponentName = new ComponentName(context, BroadcastReceiverGDA_LG.class);
           LGMDMManager lgMdmManager = LGMDMManager.getInstance();

           // Single boolean setting handled with the same read-then-write pattern used for date
           // and time.
           if (enable) {
               if (lgMdmManager.getAllowMicrophone(appComponentName)) {
                   AppLogger.logDebug(TAG, "Microphone is Enabled");
               } else {
                   lgMdmManager.setAllowMicrophone(appComponentName, true);
                   AppLogger.logDebug(TAG, "Enable Microphone");
               }
           } else {
               if (lgMdmManager.getAllowMicrophone(appComponentName)) {
                   lgMdmManager.setAllowMicrophone(appComponentName, false);
                   AppLogger.logDebug(TAG, "Disable Microphone");
               } else {
                   AppLogger.logDebug(TAG, "Microphone is Disabled");
               }
           }

           isSuccess = true;
       } catch (Exception ex) {
           AppLogger.logException(TAG, ex);
       }

       return isSuccess;
   }

   // external memory slot
   public static boolean toggleExternalMemorySlot(Context context, boolean enable) {
       boolean isSuccess = false;
       try {
           ComponentName appComponentName = new ComponentName(context, BroadcastReceiverGDA_LG.class);
           LGMDMManager lgMdmManager = LGMDMManager.getInstance();

           // Same read-then-write pattern on the external memory slot setting; true from the
           // getter means the slot is currently allowed.
           if (enable) {
               if (lgMdmManager.getAllowExternalMemorySlot(appComponentName)) {
                   AppLogger.logDebug(TAG, "ExternalMemorySlot is Enabled");
               } else {
                   lgMdmManager.setAllowExternalMemorySlot(appComponentName, true);
                   AppLogger.logDebug(TAG, "Enable ExternalMemorySlot");
               }
           } else {
               if (lgMdmManager.getAllowExternalMemorySlot(appComponentName)) {
                   lgMdmManager.setAllowExternalMemorySlot(appComponentName, false);
                   AppLogger.logDebug(TAG, "Disable ExternalMemorySlot");
               } else {
                   AppLogger.logDebug(TAG, "ExternalMemorySlot is Disabled");
               }
           }

           isSuccess = true;
       } catch (Exception ex) {
           AppLogger.logException(TAG, ex);
       }

       return isSuccess;
   }

   // multi user
   public static boolean toggleMultiUser(Context context, boolean enable) {
       boolean isSuccess = false;
       try {
           ComponentName appComponentName = new ComponentName(context, BroadcastReceiverGDA_LG.class);
           LGMDMManager lgMdmManager = LGMDMManager.getInstance();

           // Besides direct callers, toggleSelfProtection calls this method with its flag
           // inverted, so turning protection on disallows multiple users. The log texts here use
           // the setter name rather than the feature name.
           if (enable) {
               if (lgMdmManager.getAllowMultiUser(appComponentName)) {
                   AppLogger.logDebug(TAG, "setAllowMultiUser is Enabled");
               } else {
                   lgMdmManager.setAllowMultiUser(appComponentName, true);
                   AppLogger.logDebug(TAG, "Enable setAllowMultiUser");
               }
           } else {
               if (lgMdmManager.getAllowMultiUser(appComponentName)) {
                   lgMdmManager.setAllowMultiUser(appComponentName, false);
                   AppLogger.logDebug(TAG, "Disable setAllowMultiUser");
               } else {
                   AppLogger.logDebug(TAG, "setAllowMultiUser is Disabled");
               }
           }

           isSuccess = true;
       } catch (Exception ex) {
           AppLogger.logException(TAG, ex);
       }

       return isSuccess;
   }

   // nfc
   public static boolean toggleNfc(Context context, boolean enable) {
       boolean isSuccess = false;
       try {
           ComponentName appComponentName = new ComponentName(context, BroadcastReceiverGDA_LG.class);
           LGMDMManager lgMdmManager = LGMDMManager.getInstance();

           if (enable) {
               // NFC is an int setting and only 1 counts as enabled. On enable, any other value,
               // including values other than 0, is replaced by 1.
               if (lgMdmManager.getAllowNfc(appComponentName) == 1) {
                   AppLogger.logDebug(TAG, "Nfc is Enabled");
               } else {
                   lgMdmManager.setAllowNfc(appComponentName, 1);
                   AppLogger.logDebug(TAG, "Enable Nfc");
               }
           } else {
               // On disable, 0 is written only when the value was exactly 1; any other value is
               // left as it is and only logged.
               if (lgMdmManager.getAllowNfc(appComponentName) == 1) {
                   lgMdmManager.setAllowNfc(appComponentName, 0);
                   AppLogger.logDebug(TAG, "Disable Nfc");
               } else {
                   AppLogger.logDebug(TAG, "Nfc is Disabled");
               }
           }

           isSuccess = true;
       } catch (Exception ex) {
           AppLogger.logException(TAG, ex);
       }

       return isSuccess;
   }

   // self protection
   public static boolean toggleSelfProtection(Context context, boolean enable) {
       boolean isSuccess = false;

       // Each sub-result starts false, so an exception thrown before a given call leaves that part
       // counted as failed.
       boolean multiUserBlockResult = false;
       boolean uninstallBlockResult = false;
       boolean removeDeviceAdminBlockResult = false;

       try {
           // Inverted flag: protection on passes false and disallows multi-user, protection off
           // passes true and allows it.
           multiUserBlockResult = toggleMultiUser(context, !enable);
           // define app
           String mdmManagementApp = context.getPackageName();
           // Only this app's own package is passed, as a one-element array, so the uninstall block
           // covers nothing else.
           uninstallBlockResult = setAppUninstallBlock(context, enable, new String[]{mdmManagementApp});
           // The flag passes straight through as block, so protection on disallows removing the
           // device admin and protection off allows it.
           removeDeviceAdminBlockResult = toggleRemoveDeviceAdmin(context, enable);

           // All three calls have already run before this check, even when an earlier one failed,
           // so a partial failure still applies the others. Example: results true, false, true
           // give false.
           if (multiUserBlockResult == false || uninstallBlockResult == false || removeDeviceAdminBlockResult == false) {
               isSuccess = false;
           } else {
               isSuccess = true;
           }
       } catch (Exception ex) {
           AppLogger.logException(TAG, ex);
       }

       return isSuccess;
   }

   // tethering
   public static boolean toggleTethering(Context context, boolean enable) {
       boolean isSuccess = false;
       try {
           ComponentName appComponentName = new ComponentName(context, BroadcastReceiverGDA_LG.class);
           LGMDMManager lgMdmManager = LGMDMManager.getInstance();

           // Same read-then-write pattern on the tethering setting, following the enable flag.
           if (enable) {
               if (lgMdmManager.getAllowTethering(appComponentName)) {
                   AppLogger.logDebug(TAG, "Tethering is Enabled");

               } else {
                   lgMdmManager.setAllowTethering(appComponentName, true);
                   AppLogger.logDebug(TAG, "Enable Tethering");
               }
           } else {
               if (lgMdmManager.getAllowTethering(appComponentName)) {
                   lgMdmManager.setAllowTethering(appComponentName, false);
                   AppLogger.logDebug(TAG, "Disable Tethering");

               } else {
                   AppLogger.logDebug(TAG, "Tethering is Disabled");
               }
           }

           isSuccess = true;
       } catch (Exception ex) {
           AppLogger.logException(TAG, ex);
       }

       return isSuccess;
   }

   // usb
   public static boolean toggleUsb(Context context, boolean enable) {
       boolean isSuccess = false;
       try {
           ComponentName appComponentName = new ComponentName(context, BroadcastReceiverGDA_LG.class);
           LGMDMManager lgMdmManager = LGMDMManager.getInstance();

           // Four settings follow the same flag in this order: USB, USB debugging, MTP and USB
           // host storage. All four blocks log the same "Usb" texts, so the log does not show
           // which of them changed.
           if (enable) {
               if (lgMdmManager.getAllowUsb(appComponentName)) {
                   AppLogger.logDebug(TAG, "Usb is Enabled");
               } else {
                   lgMdmManager.setAllowUsb(appComponentName, true);

                   AppLogger.logDebug(TAG, "Enable Usb");
               }
           } else {
               if (lgMdmManager.getAllowUsb(appComponentName)) {
                   lgMdmManager.setAllowUsb(appComponentName, false);

                   AppLogger.logDebug(TAG, "Disable Usb");
               } else {
                   AppLogger.logDebug(TAG, "Usb is Disabled");
               }
           }

           // USB debugging is checked separately, so it can be corrected even when plain USB
           // already matched the request.
           if (enable) {
               if (lgMdmManager.getAllowUSBDebugging(appComponentName)) {
                   AppLogger.logDebug(TAG, "Usb is Enabled");
               } else {
                   lgMdmManager.setAllowUSBDebugging(appComponentName, true);

                   AppLogger.logDebug(TAG, "Enable Usb");
               }
           } else {
               if (lgMdmManager.getAllowUSBDebugging(appComponentName)) {
                   lgMdmManager.setAllowUSBDebugging(appComponentName, false);

                   AppLogger.logDebug(TAG, "Disable Usb");
               } else {
                   AppLogger.logDebug(TAG, "Usb is Disabled");
               }
           }

           // MTP follows the same flag; an exception here leaves USB and USB debugging as already
           // set and returns false.
           if (enable) {
               if (lgMdmManager.getAllowUSBMtp(appComponentName)) {
                   AppLogger.logDebug(TAG, "Usb is Enabled");
               } else {
                   lgMdmManager.setAllowUSBMtp(appComponentName, true);

                   AppLogger.logDebug(TAG, "Enable Usb");
               }
           } else {
               if (lgMdmManager.getAllowUSBMtp(appComponentName)) {
                   lgMdmManager.setAllowUSBMtp(appComponentName, false);

                   AppLogger.logDebug(TAG, "Disable Usb");
               } else {
                   AppLogger.logDebug(TAG, "Usb is Disabled");
               }
           }

           // Host storage is the last of the four; isSuccess is set only after it completes.
           if (enable) {
               if (lgMdmManager.getAllowUSBHostStorage(appComponentName)) {
                   AppLogger.logDebug(TAG, "Usb is Enabled");
               } else {
                   lgMdmManager.setAllowUSBHostStorage(appComponentName, true);

                   AppLogger.logDebug(TAG, "Enable Usb");
               }
           } else {
               if (lgMdmManager.getAllowUSBHostStorage(appComponentName)) {
                   lgMdmManager.setAllowUSBHostStorage(appComponentName, false);

                   AppLogger.logDebug(TAG, "Disable Usb");
               } else {
                   AppLogger.logDebug(TAG, "Usb is Disabled");
               }
           }
           isSuccess = true;
       } catch (Exception ex) {
           AppLogger.logException(TAG, ex);
       }

       return isSuccess;
   }

   // wifi
   public static boolean toggleWifi(Context context, boolean enable) {
       boolean isSuccess = false;
       try {
           ComponentName appComponentName = new ComponentName(context, BroadcastReceiverGDA_LG.class);
           LGMDMManager lgMdmManager = LGMDMManager.getInstance();

           // Same read-then-write pattern on the Wi-Fi setting.
           if (enable) {
               if (lgMdmManager.getAllowWifi(appComponentName)) {
                   AppLogger.logDebug(TAG, "Wifi is Enabled");
               } else {
                   lgMdmManager.setAllowWifi(appComponentName, true);
                   AppLogger.logDebug(TAG, "Enable Wifi");
               }
           } else {
               if (lgMdmManager.getAllowWifi(appComponentName)) {
                   lgMdmManager.setAllowWifi(appComponentName, false);
                   AppLogger.logDebug(TAG, "Disable Wifi");
               } else {
                   AppLogger.logDebug(TAG, "Wifi is Disabled");
               }
           }

           isSuccess = true;
       } catch (Exception ex) {
           AppLogger.logException(TAG, ex);
       }

       return isSuccess;
   }

   // self application protection -  app delete block
   public static boolean setAppUninstallBlock(Context context, boolean selfProtection, String[] appPackage) {
       // Rewrites the library's per-app state list. The entry matching a requested package is
       // removed, then re-added with uninstallation value 2 when selfProtection is true, or left
       // out when it is false.
       boolean isSuccess = false;
       List<LGMDMApplicationState> appList = new ArrayList<LGMDMApplicationState>();
       try {
           ComponentName appComponentName = new ComponentName(context, BroadcastReceiverGDA_LG.class);
           LGMDMManager lgMdmManager = LGMDMManager.getInstance();
           // The list returned by the library is edited in place and written back at the end, so
           // entries for other packages are kept.
           List<LGMDMApplicationState> lgAppState = lgMdmManager.getApplicationState(appComponentName);
           if (lgAppState.size() > 0) {
               for (Iterator<LGMDMApplicationState> it = lgAppState.iterator(); it.hasNext(); ) {
                   LGMDMApplicationState lgFa = it.next();
                   // The null check guards only this lookup. The add loop below reads
                   // appPackage.length, so a null array with selfProtection true throws, is
                   // caught, and the method returns false.
                   if (appPackage != null && Arrays.asList(appPackage).contains(lgFa.getPackageName())) {
                       AppLogger.logDebug(TAG, "disableApplicationUninstall remove app:" + lgFa.getPackageName());
                       // Removal goes through the iterator so the loop can continue safely. The
                       // break stops after the first match, so at most one entry is removed per
                       // call. With the single package that toggleSelfProtection passes, that is
                       // its one entry.
                       it.remove();
                       break;
                   }
               }
           }

           // Example: the list [A, self] with appPackage [self] becomes [A] after the loop. With
           // protection on it becomes [A, self with value 2]; with protection off the empty list
           // is written first and then [A].
           if (selfProtection == true) {
               // add
               for (int i = 0; i < appPackage.length; i++) {
                   // One new state per requested package is appended; each carries only the
                   // package name and uninstallation value 2.
                   LGMDMApplicationState lm = new LGMDMApplicationState();

                   lm.setPackageName(appPackage[i]);
                   lm.setAllowUninstallation(2);
                   lgAppState.add(lm);
                   AppLogger.logDebug(TAG, "disableApplicationUninstall Add app:" + appPackage[i]);
               }
           } else {
               // delete
               lgMdmManager.setApplicationState(appComponentName, new ArrayList<LGMDMApplicationState>());
           }

           // Runs in both branches. When selfProtection is false it follows the empty-list write,
           // so the final state is the old list minus the removed entry.
           lgMdmManager.setApplicationState(appComponentName, lgAppState);
           isSuccess = true;
       } catch (Exception ex) {
           AppLogger.logException(TAG, ex);
       }

       return isSuccess;
   }

   // self application protection - remove device admin block
   public static boolean toggleRemoveDeviceAdmin(Context context, boolean block) {
       // The flag is the reverse of the library's allow setting: block true writes allow false,
       // and block false writes allow true.
       boolean isSuccess = false;
       try {
           ComponentName appComponentName = new ComponentName(context, BroadcastReceiverGDA_LG.class);
           LGMDMManager lgMdmManager = LGMDMManager.getInstance();

           if (block) {
               // The getter is asked about this app's package name, while the setter is called
               // with the component alone. It writes only when the current answer differs from the
               // request.
               if (lgMdmManager.getAllowRemoveDeviceAdmin(appComponentName, context.getPackageName())) {
                   lgMdmManager.setAllowRemoveDeviceAdmin(appComponentName, false);

                   AppLogger.logDebug(TAG, "Disable RemoveDeviceAdmin");
               } else {
                   AppLogger.logDebug(TAG, "RemoveDeviceAdmin is Disabled");
               }
           } else {
               // When unblocking, an already-allowed state only logs; otherwise the setter
               // re-allows removal.
               if (lgMdmManager.getAllowRemoveDeviceAdmin(appComponentName, context.getPackageName())) {
                   AppLogger.logDebug(TAG, "RemoveDeviceAdmin is Enabled");
               } else {
                   lgMdmManager.setAllowRemoveDeviceAdmin(appComponentName, true);

                   AppLogger.logDebug(TAG, "Enable RemoveDeviceAdmin");
               }
           }

           isSuccess = true;
       } catch (Exception ex) {
           AppLogger.logException(TAG, ex);
       }

       return isSuccess;
   }
}
