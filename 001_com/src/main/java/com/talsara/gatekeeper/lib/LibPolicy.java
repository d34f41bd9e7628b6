/*
 * Each static method turns one device control on or off (app self-protection, microphone, USB,
 * Wi-Fi, Bluetooth, tethering) and returns whether the underlying library reported success. Every
 * method reads the agent type from Agent first. For the manufacturer type it compares
 * MntDevice.getManufacturer() with two manufacturer strings from resources and calls
 * ActivationUtil for the first and MdmPolicyToggles for the second. The class keeps no state
 * between calls, so the methods can be called in any order.
 */
package com.talsara.gatekeeper.lib;

import android.content.Context;

import com.talsara.gatekeeper.app.config.Agent;
import com.talsara.gatekeeper.mnt.MntDevice;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.control.ActivationUtil;
import app.control.MdmPolicyToggles;
import app.control.PolicyDispatcher;
import app.control.ServiceControl;
import app.device.AppLogger;
import app.device.MntDatabase;

/**
 * Routes each device control to the Samsung or LG library when the agent type is
 * AGENT_TYPE_MANUFACTURE. Otherwise it goes to the non-MDM path (ServiceControl or
 * PolicyDispatcher), where a method has that branch. Every method logs any exception and returns
 * false.
 */
public class LibPolicy {

    private static final String TAG = LibPolicy.class.getSimpleName();

    public static boolean protectApp(final Context context, boolean bEnable) {
        // bResult starts as true. A manufacturer that matches neither resource string falls
        // through the if chain, and here a non-manufacturer agent has no branch at all. Both cases
        // report success although nothing was changed.
        boolean bResult = true;

        try {
            if (Agent.getAPIType(context) == Agent.AGENT_TYPE_MANUFACTURE) {
                String manufacture = MntDevice.getManufacturer();

                // equals is called on the manufacturer value. If getManufacturer returned null,
                // this would throw NullPointerException, and the catch below would turn it into
                // false.
                if (manufacture.equals(context.getResources().getString(Agent.MANUFACTURE_SAMSUNG))) {
                    bResult = ActivationUtil.toggleSelfProtection(context, bEnable);

                } else if (manufacture.equals(context.getResources().getString(Agent.MANUFACTURE_LG))) {
                    bResult = MdmPolicyToggles.toggleSelfProtection(context, bEnable);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);

            bResult = false;
        }

        return bResult;
    }

    /**
     * Unlike protectApp, this method has a non-manufacturer branch:
     * PolicyDispatcher.applyMicrophonePolicy, which takes no MntDatabase.
     */
    public static boolean enableMIC(final Context context, boolean bEnable) {
        boolean bResult = true;

        try {
            if (Agent.getAPIType(context) == Agent.AGENT_TYPE_MANUFACTURE) {
                String manufacture = MntDevice.getManufacturer();

                if (manufacture.equals(context.getResources().getString(Agent.MANUFACTURE_SAMSUNG))) {
                    bResult = ActivationUtil.toggleMicrophone(context, bEnable);

                } else if (manufacture.equals(context.getResources().getString(Agent.MANUFACTURE_LG))) {
                    bResult = MdmPolicyToggles.toggleMicrophone(context, bEnable);
                }
            } else {
                bResult = PolicyDispatcher.applyMicrophonePolicy(context, bEnable);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);

            bResult = false;
        }

        return bResult;
    }

    public static boolean enableUSB(final Context context, boolean bEnable, final MntDatabase db) {
        boolean bResult = true;

        try {
            // On a debuggable build this shows a toast and returns true before the agent type is
            // checked. USB is then never changed on such builds, yet callers still see success.
            if(MntUtil.isDebuggable(context)) {
                MntUtil.showToastOnUiThread(context, "디버깅 버전에서는 usb 통제하지 않음!!!");
                return bResult;
            }

            // Like protectApp, USB has no non-MDM path; other agent types get true with no change.
            if (Agent.getAPIType(context) == Agent.AGENT_TYPE_MANUFACTURE) {
                String manufacture = MntDevice.getManufacturer();

                if (manufacture.equals(context.getResources().getString(Agent.MANUFACTURE_SAMSUNG))) {
                    bResult = ActivationUtil.toggleUsb(context, bEnable);

                } else if (manufacture.equals(context.getResources().getString(Agent.MANUFACTURE_LG))) {
                    bResult = MdmPolicyToggles.toggleUsb(context, bEnable);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);

            bResult = false;
        }

        return bResult;
    }

    public static boolean enableWIFI(final Context context, boolean bEnable, final MntDatabase db) {
        boolean bResult = true;

        try {
            if (Agent.getAPIType(context) == Agent.AGENT_TYPE_MANUFACTURE) {
                String manufacture = MntDevice.getManufacturer();

                if (manufacture.equals(context.getResources().getString(Agent.MANUFACTURE_SAMSUNG))) {
                    bResult = ActivationUtil.toggleWifi(context, bEnable);

                } else if (manufacture.equals(context.getResources().getString(Agent.MANUFACTURE_LG))) {
                    bResult = MdmPolicyToggles.toggleWifi(context, bEnable);
                }
            } else {
                // Only the non-MDM path receives db; the vendor libraries are called without it.
                bResult = ServiceControl.toggleWifiService(context, bEnable, db);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);

            bResult = false;
        }

        return bResult;
    }

    public static boolean enableBlueTooth(final Context context, boolean bEnable, final MntDatabase db) {
        boolean bResult = true;

        try {
            if (Agent.getAPIType(context) == Agent.AGENT_TYPE_MANUFACTURE) {
                String manufacture = MntDevice.getManufacturer();

                if (manufacture.equals(context.getResources().getString(Agent.MANUFACTURE_SAMSUNG))) {
                    bResult = ActivationUtil.toggleBluetooth(context, bEnable);

                } else if (manufacture.equals(context.getResources().getString(Agent.MANUFACTURE_LG))) {
                    bResult = MdmPolicyToggles.toggleBluetooth(context, bEnable);
                }
            } else {
                // This is the same non-manufacturer service path as Wi-Fi: ServiceControl receives
                // db.
                bResult = ServiceControl.toggleBluetoothService(context, bEnable, db);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);

            bResult = false;
        }

        return bResult;
    }

    public static boolean enableTether(final Context context, boolean bEnable, final MntDatabase db) {
        boolean bResult = true;

        try {
            if (Agent.getAPIType(context) == Agent.AGENT_TYPE_MANUFACTURE) {
                String manufacture = MntDevice.getManufacturer();

                if (manufacture.equals(context.getResources().getString(Agent.MANUFACTURE_SAMSUNG))) {
                    bResult = ActivationUtil.toggleTethering(context, bEnable);

                } else if (manufacture.equals(context.getResources().getString(Agent.MANUFACTURE_LG))) {
                    bResult = MdmPolicyToggles.toggleTethering(context, bEnable);
                }
            } else {
                // Tethering's non-manufacturer path goes through PolicyDispatcher rather than
                // ServiceControl, as Wi-Fi and Bluetooth do, and it still passes db along.
                bResult = PolicyDispatcher.applyTetheringPolicy(context, bEnable, db);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);

            bResult = false;
        }

        return bResult;
    }
}
