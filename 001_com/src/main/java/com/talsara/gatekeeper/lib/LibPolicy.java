package com.talsara.gatekeeper.lib;

import android.content.Context;

import com.talsara.gatekeeper.app.config.Agent;
import com.talsara.gatekeeper.mnt.MntDB;
import com.talsara.gatekeeper.mnt.MntDevice;
import com.talsara.gatekeeper.mnt.MntLog;
import com.talsara.gatekeeper.mnt.MntUtil;

/**
 * Routes each device control to the Samsung or LG library when the agent type is
 * AGENT_TYPE_MANUFACTURE. Otherwise it goes to LibADC, where a method has that branch. Every
 * method logs any exception and returns false.
 */
public class LibPolicy {

    private static final String TAG = LibPolicy.class.getSimpleName();

    public static boolean protectApp(final Context context, boolean bEnable) {
        boolean bResult = true;

        try {
            // Protecting the app has no path for other agent types, so on those this returns true
            // without doing anything.
            if (Agent.getAPIType(context) == Agent.AGENT_TYPE_MANUFACTURE) {
                String manufacture = MntDevice.getManufacturer();

                // A manufacturer other than Samsung or LG matches neither branch, and the result
                // stays true although nothing was changed.
                if (manufacture.equals(context.getResources().getString(Agent.MANUFACTURE_SAMSUNG))) {
                    bResult = LibKNOX.enableProtectApp(context, bEnable);

                } else if (manufacture.equals(context.getResources().getString(Agent.MANUFACTURE_LG))) {
                    bResult = LibLGMDM.enableProtectApp(context, bEnable);
                }
            }
        } catch (Exception e) {
            MntLog.writeE(TAG, e);

            bResult = false;
        }

        return bResult;
    }

    public static boolean enableMIC(final Context context, boolean bEnable) {
        boolean bResult = true;

        try {
            if (Agent.getAPIType(context) == Agent.AGENT_TYPE_MANUFACTURE) {
                String manufacture = MntDevice.getManufacturer();

                if (manufacture.equals(context.getResources().getString(Agent.MANUFACTURE_SAMSUNG))) {
                    bResult = LibKNOX.enableMIC(context, bEnable);

                } else if (manufacture.equals(context.getResources().getString(Agent.MANUFACTURE_LG))) {
                    bResult = LibLGMDM.enableMIC(context, bEnable);
                }
            } else {
                bResult = LibADC.enableMIC(context, bEnable);
            }
        } catch (Exception e) {
            MntLog.writeE(TAG, e);

            bResult = false;
        }

        return bResult;
    }

    public static boolean enableUSB(final Context context, boolean bEnable, final MntDB db) {
        boolean bResult = true;

        try {
            // Debuggable builds skip USB control entirely: a toast is shown and true is returned,
            // so such builds never report the real outcome.
            if(MntUtil.checkDebuggable(context)) {
                MntUtil.sendToast(context, "디버깅 버전에서는 usb 통제하지 않음!!!");
                return bResult;
            }

            // Like protectApp, USB has no LibADC path; other agent types get true with no change.
            if (Agent.getAPIType(context) == Agent.AGENT_TYPE_MANUFACTURE) {
                String manufacture = MntDevice.getManufacturer();

                if (manufacture.equals(context.getResources().getString(Agent.MANUFACTURE_SAMSUNG))) {
                    bResult = LibKNOX.enableUSB(context, bEnable);

                } else if (manufacture.equals(context.getResources().getString(Agent.MANUFACTURE_LG))) {
                    bResult = LibLGMDM.enableUSB(context, bEnable);
                }
            }
        } catch (Exception e) {
            MntLog.writeE(TAG, e);

            bResult = false;
        }

        return bResult;
    }

    public static boolean enableWIFI(final Context context, boolean bEnable, final MntDB db) {
        boolean bResult = true;

        try {
            if (Agent.getAPIType(context) == Agent.AGENT_TYPE_MANUFACTURE) {
                String manufacture = MntDevice.getManufacturer();

                if (manufacture.equals(context.getResources().getString(Agent.MANUFACTURE_SAMSUNG))) {
                    bResult = LibKNOX.enableWIFI(context, bEnable);

                } else if (manufacture.equals(context.getResources().getString(Agent.MANUFACTURE_LG))) {
                    bResult = LibLGMDM.enableWIFI(context, bEnable);
                }
            } else {
                // Only the LibADC path receives db; the vendor libraries are called without it.
                bResult = LibADC.enableWIFI(context, bEnable, db);
            }
        } catch (Exception e) {
            MntLog.writeE(TAG, e);

            bResult = false;
        }

        return bResult;
    }

    public static boolean enableBlueTooth(final Context context, boolean bEnable, final MntDB db) {
        boolean bResult = true;

        try {
            if (Agent.getAPIType(context) == Agent.AGENT_TYPE_MANUFACTURE) {
                String manufacture = MntDevice.getManufacturer();

                if (manufacture.equals(context.getResources().getString(Agent.MANUFACTURE_SAMSUNG))) {
                    bResult = LibKNOX.enableBluetooth(context, bEnable);

                } else if (manufacture.equals(context.getResources().getString(Agent.MANUFACTURE_LG))) {
                    bResult = LibLGMDM.enableBluetooth(context, bEnable);
                }
            } else {
                bResult = LibADC.enableBlueTooth(context, bEnable, db);
            }
        } catch (Exception e) {
            MntLog.writeE(TAG, e);

            bResult = false;
        }

        return bResult;
    }

    public static boolean enableTether(final Context context, boolean bEnable, final MntDB db) {
        boolean bResult = true;

        try {
            if (Agent.getAPIType(context) == Agent.AGENT_TYPE_MANUFACTURE) {
                String manufacture = MntDevice.getManufacturer();

                if (manufacture.equals(context.getResources().getString(Agent.MANUFACTURE_SAMSUNG))) {
                    bResult = LibKNOX.enableTether(context, bEnable);

                } else if (manufacture.equals(context.getResources().getString(Agent.MANUFACTURE_LG))) {
                    bResult = LibLGMDM.enableTether(context, bEnable);
                }
            } else {
                bResult = LibADC.enableTether(context, bEnable, db);
            }
        } catch (Exception e) {
            MntLog.writeE(TAG, e);

            bResult = false;
        }

        return bResult;
    }
}
