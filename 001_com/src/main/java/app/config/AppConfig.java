/*
 * Holds app-wide static settings: resource IDs for names, icons, menus and accessibility guide
 * images, branch identifiers, server endpoints, and small integer constants. Several getters pick
 * a resource by comparing the mutable currentMode with DEFAULT_LIMIT (20) and MAX_LIMIT (30), so
 * reassigning currentMode at runtime switches the name, icons, sequence and store type that
 * callers receive. getManufacturerLimit decides instead from the device manufacturer and model
 * read through DeviceInfo and from ActivationUtil. getPrefix builds an identifier from a company
 * code read out of MntDatabase. Every field is public and static, and all except the two menu
 * arrays are non-final, so any caller may reassign them.
 */
package app.config;

import android.content.Context;
import android.content.res.Resources;

import app.control.ActivationUtil;

import app.device.DeviceInfo;

import app.device.MntDatabase;

import com.talsara.gatekeeper.R;

import java.util.ArrayList;
import java.util.Arrays;

public class AppConfig {

    public static int zeroValue = 0;
    public static int oneValue = 1;

    /**
     * These two limits also serve as the mode values that currentMode is compared with; since they
     * are not final, reassigning either one changes every mode check below.
     */
    public static int DEFAULT_LIMIT = 20;
    public static int MAX_LIMIT = 30;


    public static int samsungManufacturerCode = R.string.manufacture_code_samsung;
    public static int lgManufacturerCode = R.string.manufacture_code_lg;
    public static String googleBrand = "Google";      // Brand Constant
    public static String xiaomiBrand = "Xiaomi";      // Brand Constant
    public static String huaweiBrand = "HUAWEI";      // Brand Constant

    /**
     * Starts at DEFAULT_LIMIT (20), so by default the getters take their first branch; any value
     * other than 20 or 30 selects the fallback resources.
     */
    public static int currentMode = DEFAULT_LIMIT;
    public static boolean featureEnabled;

    public static String vendorBranch = "talsara";
    public static String retailBranch = "lottemart";
    public static String partnerBranch = "kpic";
    public static String clientBranch = "kai";
    public static String customerBranch = "csi";
    /**
     * The list is filled once, when the class loads, with the five branch strings of that moment;
     * reassigning a branch field later does not change what isKnownBranch sees.
     */
    public static ArrayList<String> knownBranches = new ArrayList<>(Arrays.asList(vendorBranch, partnerBranch, retailBranch, clientBranch, customerBranch));

    public static int defaultBranchNameRes = R.string.common___branch_name_talsara;
    public static int storeBranchNameRes = R.string.common___branch_name_store;

    public static int storeBranchNameResAlt = R.string.common___branch_name_store;

    /**
     * Mode 20 gives the store branch name; mode 30 and any other value give the default branch
     * name.
     */
    public static int getBranchName() {
        if (currentMode == DEFAULT_LIMIT) {
            return storeBranchNameRes;
        } else if (currentMode == MAX_LIMIT) {
            return defaultBranchNameRes;
        }
        return defaultBranchNameRes;
    }


    /**
     * The mode value doubles as the maximum count, so with the initial mode this returns 20.
     */
    public static int getMaxCount() {
        return currentMode;
    }

    public static int mobileStickerAppNameRes = R.string.common___app_name_mobile_sticker;
    public static int partnerAppNameRes = R.string.common___app_name_kpic;
    public static int gateKeeperAppNameRes = R.string.common___app_name_gate_keeper;

    public static int storeAppNameRes = R.string.common___app_name_store;
    public static int storeAppNameResAlt = R.string.common___app_name_store;

    public static int introIconRes = R.drawable.img_intro___intro_aegis;
    public static int introIconResAlt = R.drawable.img_intro___intro_aegis;

    public static int mobileStickerNotiIconRes = R.drawable.img_common_icon_msticker_noti;
    public static int postNotiIconRes = R.drawable.ase_img_noti___app_post_naju_21;

    public static int mobileStickerNotiLargeIconRes = R.drawable.img_common_icon_msticker_noti_large;
    public static int storeNotiIconRes = R.drawable.img_common_msticker_noti_icon_store;

    public static int mobileStickerPopupIconRes = R.drawable.img_common_icon_msticker_popup;

    public static int postNotiIconResAlt = R.drawable.ase_img_noti___app_post_naju_21;
    public static int mobileStickerNotiLargeIconResAlt = R.drawable.img_common_icon_msticker_noti_large;
    public static int storeNotiIconResAlt = R.drawable.img_common_msticker_noti_icon_store;


    public static int modeZero = 0;
    public static int modeOne = 1;
    public static int modeTwo = 2;


    /**
     * Modes 20 and 30 both give the alternate store notification icon; any other mode gives the
     * popup icon.
     */
    public static int getPopupIcon() {
        if (currentMode == DEFAULT_LIMIT) {
            return storeNotiIconResAlt;
        }
        if (currentMode == MAX_LIMIT) {
            return storeNotiIconResAlt;
        }
        return mobileStickerPopupIconRes;
    }

    /**
     * Same mode split as getPopupIcon, but with the primary store icon and the small notification
     * icon as the fallback.
     */
    public static int getSmallNotiIcon() {
        if (currentMode == DEFAULT_LIMIT) {
            return storeNotiIconRes;
        }
        if (currentMode == MAX_LIMIT) {
            return storeNotiIconRes;
        }
        return mobileStickerNotiIconRes;
    }


    /**
     * Returns 1 or 0 from the manufacturer string compared with three string resources: the first
     * two comparisons are case-sensitive, the third ignores case, and any manufacturer that
     * matches none of them gets 0.
     */
    public static int getManufacturerLimit(Context mContext) {
        Resources res = mContext.getResources();

        if (DeviceInfo.getManufacturer().equals(res.getString(samsungManufacturerCode))) {
            // The activation state is compared as a double, so only a state of exactly -1 yields
            // 0; every other state on this manufacturer yields 1.
            if (-1.0 == ActivationUtil.getActivationState(mContext)) {
                return zeroValue;
            }
            return oneValue;
        } else if (DeviceInfo.getManufacturer().equals(res.getString(lgManufacturerCode))) {
            // Model names are compared ignoring case, so a model reported as "nexus 5x" matches
            // "Nexus 5X" and returns 0; any unlisted model from this manufacturer returns 1.
            if ("Nexus 4".equalsIgnoreCase(DeviceInfo.getModel())
                    || "Nexus 5".equalsIgnoreCase(DeviceInfo.getModel())
                    || "Nexus 5X".equalsIgnoreCase(DeviceInfo.getModel())
                    || "Pixel 3 XL".equalsIgnoreCase(DeviceInfo.getModel())
                    || "LM-Q910".equalsIgnoreCase(DeviceInfo.getModel())
                    || "LMQ910UM".equalsIgnoreCase(DeviceInfo.getModel())
                    || "LM-Q927L".equalsIgnoreCase(DeviceInfo.getModel())) {
                return zeroValue;
            }

            return oneValue;
        } else if (DeviceInfo.getManufacturer().equalsIgnoreCase(res.getString(R.string.manufacture_code_huawei))) {
            return zeroValue;
        }
        return zeroValue;
    }


    public static int stateOne = 1;
    public static int stateTwo = 2;
    public static int stateThree = 3;

    public static int typeZero = 0;
    public static int typeOne = 1;
    public static int typeTwo = 2;

    public static int levelZero = 0;
    public static int levelOne = 1;
    public static int levelTwo = 2;
    public static int levelThree = 3;


    public static int storeDeviceAdminDescRes = R.string.common_device_admin_description_store;


    /**
     * Every mode returns the same store device-admin description resource.
     */
    public static int getDescriptionText(Context context) {
        if (currentMode == DEFAULT_LIMIT) {
            return storeDeviceAdminDescRes;
        }
        return storeDeviceAdminDescRes;
    }

    public static String googlePlayServicesPackage = "com.google.android.gms";
    public static int defaultSequenceValue = 2;


    /**
     * Builds a new list on each call, so a caller may modify it without affecting later calls;
     * modes 20 and 30 give [1, 2, 9], any other mode gives 1 through 9.
     */
    public static ArrayList<Integer> getDefaultSequence() {

        if (currentMode == DEFAULT_LIMIT) {
            return new ArrayList<>(Arrays.asList(1, 2, 9));
        } else if (currentMode == MAX_LIMIT) {
            return new ArrayList<>(Arrays.asList(1, 2, 9));
        }

        return new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9));

    }

    /**
     * Modes 20 and 30 give typeTwo (2); any other mode gives typeZero (0).
     */
    public static int getStoreType() {
        if (currentMode == DEFAULT_LIMIT) {
            return typeTwo;
        }
        if (currentMode == MAX_LIMIT) {
            return typeTwo;
        }
        return typeZero;
    }


    /**
     * Modes 20 and 30 give the store app name; any other mode gives the mobile sticker app name.
     */
    public static int getStoreName() {
        if (currentMode == DEFAULT_LIMIT) {
            return storeAppNameRes;
        }
        if (currentMode == MAX_LIMIT) {
            return storeAppNameRes;
        }
        return mobileStickerAppNameRes;
    }

    public static String supportEmail = "support@mail.example";

    public static String idPrefix = "ma-";

    /**
     * Result is "ma-" followed by whatever readCompanyCode returns for this database instance.
     */
    public static String getPrefix(Context context) {
        // The context is needed only to obtain the database instance, which is looked up again on
        // every call.
        return idPrefix + MntDatabase.readCompanyCode(MntDatabase.getInstance(context), "talsara");
    }


    public static int zeroIndex = 0;
    public static int oneIndex = 1;


    /**
     * Both arrays hold the same two string IDs in the same order. final fixes only the reference:
     * the getters hand out the arrays themselves, so a write into a returned array changes it for
     * every caller.
     */
    public static final int[] bugMenuIds = new int[]{
            R.string.drawer_menu_bug_report,
            R.string.drawer_menu_preference};
    public static final int[] preferenceMenuIds = new int[]{
            R.string.drawer_menu_bug_report,
            R.string.drawer_menu_preference};


    public static int[] getBugMenuIds() {
        return bugMenuIds;
    }

    /**
     * index must be 0 or 1 (zeroIndex or oneIndex); any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getBugMenuId(int index) {
        return bugMenuIds[index];
    }

    public static int[] getPreferenceMenuIds() {
        return preferenceMenuIds;
    }

    public static int getPreferenceMenuId(int index) {
        return preferenceMenuIds[index];
    }


    public static String enterLogUrl = "https://server.example:39440/enter-logs/insert";
    public static String configUrl = "https://server.example:38448/visitor/resources/MobileSticker/ms_config_v2.json";
    public static String agentServerHost = "http://demo2.example";
    public static String agentServerPort = ":7778";

    /**
     * An exact, case-sensitive match against the list built at class load, so "Kai" is not matched
     * by "kai".
     */
    public static boolean isKnownBranch(String branch) {
        if (knownBranches.contains(branch)) {
            return true;
        }
        return false;
    }

    /**
     * Reads enterLogUrl on each call, so reassigning that field changes the upload target.
     */
    public static String getUploadUrl() {
        return enterLogUrl;
    }


    public static int accessibilityDescriptionRes = R.string.common_accessibility_description;
    public static int accessibilityActivityDescRes = R.string.common_accessibility_activity_description_talsara;
    public static int accessibilityAllowTextRes = R.string.common_accessibility_allow_complete_commmon;
    public static int accessibilityDenyTextRes = R.string.common_accessibility_deny_message_commmon;


    public static int getAccessibilityAllowText() {
        return accessibilityAllowTextRes;
    }

    public static int getAccessibilityDenyText() {
        return accessibilityDenyTextRes;

    }


    /**
     * Four guide images in display order; the alternate array and its copy hold identical IDs.
     */
    public static Integer[] accessibilityAllowImages = new Integer[] {
            R.drawable.img_accessibility_permssion_allow_description_1,
            R.drawable.img_accessibility_permssion_allow_description_2,
            R.drawable.img_accessibility_permssion_allow_description_3,
            R.drawable.img_accessibility_permssion_allow_description_4
    };

    public static Integer[] accessibilityAltImages = new Integer[] {
            R.drawable.img_accessibility_permssion_allow_description_amore_0,
            R.drawable.img_accessibility_permssion_allow_description_amore_1,
            R.drawable.img_accessibility_permssion_allow_description_amore_2,
            R.drawable.img_accessibility_permssion_allow_description_amore_3
    };

    public static Integer[] accessibilityAltImagesCopy = new Integer[]{
            R.drawable.img_accessibility_permssion_allow_description_amore_0,
            R.drawable.img_accessibility_permssion_allow_description_amore_1,
            R.drawable.img_accessibility_permssion_allow_description_amore_2,
            R.drawable.img_accessibility_permssion_allow_description_amore_3};
    public static Integer[] accessibilityPartnerImages = new Integer[] {
            R.drawable.img_accessibility_permssion_allow_description_1_kpic,
            R.drawable.img_accessibility_permssion_allow_description_2_kpic,
            R.drawable.img_accessibility_permssion_allow_description_3_kpic,
            R.drawable.img_accessibility_permssion_allow_description_4_kpic
    };



}
