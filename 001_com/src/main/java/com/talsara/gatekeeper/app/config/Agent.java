/*
 * Holds the agent's build-wide configuration as static fields: branch codes, company codes, server
 * address, and Android resource IDs for names, icons and messages. The branch-dependent getters
 * compare the current AGENT_BRANCH against the AGENT_TYPE_BRANCH_* codes in if/else chains and
 * fall back to a default when no case matches. getAPIType sorts the device by the manufacturer and
 * model strings from MntDevice, and getAgentGDAMessage builds on that result. getAgentReleaseKey
 * reads the stored company code from MntDatabase. The fields are not final, so reassigning
 * AGENT_BRANCH or BUILD_TYPE at runtime changes what every later call returns.
 */
package com.talsara.gatekeeper.app.config;

import android.content.Context;
import android.content.res.Resources;

import com.talsara.gatekeeper.R;
import app.device.MntDatabase;
import com.talsara.gatekeeper.mnt.MntDevice;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * All members are static and the class keeps no instance state. Any public field can be reassigned
 * from anywhere, and each getter reads the field at call time rather than caching it.
 */
public class Agent {
    /**
     * getAPIType returns only AGENT_TYPE_STANDARD (0) or AGENT_TYPE_MANUFACTURE (1) from this
     * group.
     */
    public static int AGENT_TYPE_STANDARD = 0;
    public static int AGENT_TYPE_MANUFACTURE = 1;
    /**
     * Shares the value 1 with AGENT_TYPE_MANUFACTURE, so a comparison against either constant
     * matches the same getAPIType result.
     */
    public static int AGENT_TYPE_STANDARD_AEGIS = 1;
    public static int AGENT_TYPE_MANUFECTURE_AEGIS_MDM_SAMSUNG = 2;
    public static int AGENT_TYPE_MANUFECTURE_AEGIS_MDM_LG = 3;

    /**
     * Branch codes are not contiguous and are not declared in numeric order (10 follows 11). They
     * are matched only by == against AGENT_BRANCH, so each new branch needs a value distinct from
     * all the others.
     */
    public static int AGENT_TYPE_BRANCH_TALSARA = 8;
    public static int AGENT_TYPE_BRANCH_GATE_KEEPER = 9;
    public static int AGENT_TYPE_BRANCH_LOTTE_MART = 11;
    public static int AGENT_TYPE_BRANCH_TALSARA_FULL = 10;
    public static int AGENT_TYPE_BRANCH_KAI = 12;
    public static int AGENT_TYPE_BRANCH_KPIC = 13;

    public static int AGENT_TYPE_BRANCH_CSI 		= 14;

    public static int AGENT_TYPE_BRANCH_STORE 		= 20;
    public static int AGENT_TYPE_BRANCH_SEOUL_SEMICON 		= 21;

    /**
     * The value of AGENT_TYPE_BRANCH_STORE (20) is copied here during class initialization.
     * Changing AGENT_TYPE_BRANCH_STORE afterwards does not change AGENT_BRANCH. With this initial
     * value, getters take their STORE case, for example getAgentStandAloneType returns AGENT_STORE
     * (2).
     */
    public static int AGENT_BRANCH = AGENT_TYPE_BRANCH_STORE;

    // --------------------------------------------- 기준 설정 ---------------------------------------------
    public static int BUILD_TYPE_STD    = 0x01;
    public static int BUILD_TYPE_SAMSUNG = 0x02;
    public static int BUILD_TYPE_LG     = 0x03;
    /**
     * Within this class only useAccessibility reads BUILD_TYPE, and every value it can hold leads
     * to the same result there.
     */
    public static int BUILD_TYPE        = BUILD_TYPE_STD;
    // --------------------------------------------- 제조사 설정 ---------------------------------------------
    public static int MANUFACTURE_SAMSUNG = R.string.manufacture_code_samsung;
    /**
     * These two are string resource IDs rather than text. getAPIType and getAgentGDAMessage
     * resolve them through Resources.getString before comparing them with the device manufacturer.
     */
    public static int MANUFACTURE_LG = R.string.manufacture_code_lg;
    /**
     * Literal strings rather than resource IDs. The comparisons in this class use only the two
     * resource-backed manufacturers above.
     */
    public static String MANUFACTURE_XIAOMI = "Xiaomi";
    public static String MANUFACTURE_HUAWEI = "HUAWEI";
    public static String MANUFACTURE_OPPO = "oppo";
    public static String MANUFACTURE_VIVO = "vivo";
    public static String MANUFACTURE_ONEPLUS = "oneplus";

    // --------------------------------------------- Branch 설정 ---------------------------------------------
    // 회사 코드
    public static String AGENT_BRANCH_COMPANY_CODE_AEGIS             = "talsara";
    public static String AGENT_BRANCH_COMPANY_CODE_GATE_KEEPER       = "gatekeeper";
    public static String AGENT_BRANCH_COMPANY_CODE_LOTTE_MART        = "lottemart";
    public static String AGENT_BRANCH_COMPANY_CODE_KPIC              = "kpic";
    public static String AGENT_BRANCH_COMPANY_CODE_KAI               = "kai";
    public static String AGENT_BRANCH_COMPANY_CODE_CSI               = "csi";
    /**
     * Holds the same literal as AGENT_BRANCH_COMPANY_CODE_AEGIS, so the STORE and TALSARA branches
     * report an identical company code.
     */
    public static String AGENT_BRANCH_COMPANY_CODE_STORE             = "talsara";
    public static String AGENT_BRANCH_COMPANY_CODE_SEOUL_SEMICON             = "ss";
    public static String AGENT_BRANCH_COMPANY_CODE_SINGAPORE             = "jatis_singapore";
    public static String AGENT_BRANCH_COMPANY_CODE_KEPCO_CHUNGNAM             = "kepco_chungnam";

    /**
     * Built during static initialization from the fields declared above it. It depends on textual
     * order: if it were moved above those fields, the list would capture nulls. It holds five
     * codes. The GATE_KEEPER, SEOUL_SEMICON, SINGAPORE and KEPCO_CHUNGNAM codes are absent, but
     * the STORE code passes isSupportCompanyKey because it equals the AEGIS code.
     */
    public static ArrayList<String> AGENT_BRANCH_COMPANY_CODE = new ArrayList<>(Arrays.asList(
            AGENT_BRANCH_COMPANY_CODE_AEGIS,
            AGENT_BRANCH_COMPANY_CODE_KPIC,
            AGENT_BRANCH_COMPANY_CODE_LOTTE_MART,
            AGENT_BRANCH_COMPANY_CODE_KAI,
            AGENT_BRANCH_COMPANY_CODE_CSI
    ));
    // 회사 명
    public static int AGENT_BRANCH_NAME_STD       		= R.string.common___branch_name_talsara;
    public static int AGENT_BRANCH_NAME_LOTTE_MART      = R.string.common___branch_name_lotte_mart;
    public static int AGENT_BRANCH_NAME_KPIC            = R.string.common___branch_name_kpic;
    public static int AGENT_BRANCH_NAME_KAI             = R.string.common___branch_name_kai;
    public static int AGENT_BRANCH_NAME_CSI             = R.string.common___branch_name_csi;
    public static int AGENT_BRANCH_NAME_STORE             = R.string.common___branch_name_store;

    /**
     * Points to the same string resource as AGENT_BRANCH_NAME_STORE. getAgentBranchName returns
     * the STORE field for this branch anyway.
     */
    public static int AGENT_BRANCH_NAME_SEOUL_SEMICON             = R.string.common___branch_name_store;

    //--------------------------------------------- 서버 URL 설정 ---------------------------------------------
    public static String AGENT_BRANCH_SERVER_HOST = "http://203.0.113.10:8080";

    public static String AGENT_URL_JSON_DATA =  "https://ms.vendor.example:38448/visitor/resources/MobileSticker/Config.json";


    // --------------------------------------------- Application Name 설정 설정---------------------------------------------
    // 어플 명
    public static int AGENT_BRANCH_APP_NAME_STD         = R.string.common___app_name_mobile_sticker;
    public static int AGENT_BRANCH_APP_NAME_KPIC        = R.string.common___app_name_kpic;

    public static int AGENT_BRANCH_APP_NAME_GATE_KEEPER = R.string.common___app_name_gate_keeper;
    public static int AGENT_BRANCH_APP_NAME_STORE 		= R.string.common___app_name_store;
    /**
     * Same string resource as the STORE app name. getAgentName returns the STORE field for both
     * branches.
     */
    public static int AGENT_BRANCH_APP_NAME_SEOUL_SEMICON 		= R.string.common___app_name_store;


    // --------------------------------------------- 앱 인트로, 대표이미지 설정 설정 ---------------------------------------------
    public static int AGENT_BRANCH_INTRO_STD              = R.drawable.img_intro___intro_aegis;
    /**
     * Both intro fields reference the same drawable.
     */
    public static int AGENT_BRANCH_INTRO_POST             = R.drawable.img_intro___intro_aegis;

    // --------------------------------------------- Notification Icon 설정 ---------------------------------------------
    public static int AGENT_BRANCH_ICON_NOTI_STD       = R.drawable.img_common_icon_msticker_noti;
    public static int AGENT_BRANCH_ICON_NOTI_KPIC      = R.drawable.ase_img_noti___app_post_naju_21;

    /**
     * The SEOUL_SEMICON branch uses the same large drawable for its notification icon and its
     * popup icon (see AGENT_BRANCH_ICON_POPUP_SEOUL_SEMICON).
     */
    public static int AGENT_BRANCH_ICON_NOTI_SEOUL_SEMICON      = R.drawable.img_common_icon_msticker_noti_large;

    public static int AGENT_BRANCH_ICON_NOTI_STORE 		   = R.drawable.img_common_msticker_noti_icon_store;

    // --------------------------------------------- PopUp Icon 설정 ---------------------------------------------
    public static int AGENT_BRANCH_ICON_POPUP_STD        = R.drawable.img_common_icon_msticker_popup;
    /**
     * The KPIC popup icon reuses the KPIC notification drawable.
     */
    public static int AGENT_BRANCH_ICON_POPUP_KPIC       = R.drawable.ase_img_noti___app_post_naju_21;
    public static int AGENT_BRANCH_ICON_POPUP_SEOUL_SEMICON       = R.drawable.img_common_icon_msticker_noti_large;
    public static int AGENT_BRANCH_ICON_POPUP_STORE        =  R.drawable.img_common_msticker_noti_icon_store;


    // --------------------------------------------- 계약 형태별 설정 ---------------------------------------------
    // 보안 정책 (gate, mdm)
    public static int AGENT_POLICY_TYPE_GATE = 0x00;
    public static int AGENT_POLICY_TYPE_MDM = 0x01;
    public static int AGENT_POLICY_TYPE_MDM_FULL_SPEC = 0x02;   // MDM 제어 포함

    /**
     * getAgentGDAMessage chooses among these four IDs. Only the STORE branch can receive the three
     * STORE variants.
     */
    public static int AGENT_DEVICE_ADMIN_MSG_STD        = R.string.common_device_admin_description_talsara;
    public static int AGENT_DEVICE_ADMIN_MSG_STORE        = R.string.common_device_admin_description_store_pure;
    public static int AGENT_DEVICE_ADMIN_MSG_STORE_SAMSUNG        = R.string.common_device_admin_description_store_samsung;
    public static int AGENT_DEVICE_ADMIN_MSG_STORE_LG        = R.string.common_device_admin_description_store_lg;

    // 보안 정책 (각 제어 지원 유무 설정)
    public static String AGENT_POLICY_SET_CAMERA 	 = "camera";
    public static String AGENT_POLICY_SET_MIC 		 = "mic";
    public static String AGENT_POLICY_SET_USB 		 = "usb";
    public static String AGENT_POLICY_SET_WIFI 		 = "wifi";
    public static String AGENT_POLICY_SET_BLUETOOTH = "bluetooth";
    public static String AGENT_POLICY_SET_HOTSPOT 	 = "hotspot";

    /**
     * Each branch has its own list instance even when the contents match another branch's. Editing
     * one list does not affect the others.
     */
    public static ArrayList<String> AGENT_POLICY_SET_TALSARA = new ArrayList<>(Arrays.asList(
            AGENT_POLICY_SET_CAMERA,    // (제어 관련 옵션)
            AGENT_POLICY_SET_MIC
    ));

    public static ArrayList<String> AGENT_POLICY_SET_KPIC = new ArrayList<>(Arrays.asList(
            AGENT_POLICY_SET_CAMERA     // (제어 관련 옵션)
    ));

    public static ArrayList<String> AGENT_POLICY_SET_LOTTE = new ArrayList<>(Arrays.asList(
            AGENT_POLICY_SET_CAMERA,    // (제어 관련 옵션)
            AGENT_POLICY_SET_MIC
    ));

    public static ArrayList<String> AGENT_POLICY_SET_KAI = new ArrayList<>(Arrays.asList(
            AGENT_POLICY_SET_CAMERA,    // (제어 관련 옵션)
            AGENT_POLICY_SET_MIC
    ));

    public static ArrayList<String> AGENT_POLICY_SET_CSI = new ArrayList<>(Arrays.asList(
            AGENT_POLICY_SET_CAMERA,    // (제어 관련 옵션)
            AGENT_POLICY_SET_MIC
    ));

    public static ArrayList<String> AGENT_POLICY_SET_STORE = new ArrayList<>(Arrays.asList(
            AGENT_POLICY_SET_CAMERA     // (제어 관련 옵션)
    ));

    public static ArrayList<String> AGENT_POLICY_SET_SEOUL_SEMICON = new ArrayList<>(Arrays.asList(
            AGENT_POLICY_SET_CAMERA     // (제어 관련 옵션)
    ));

    // 엔진 구동 권한 허용 방식
    public static int AGENT_USER_AUTH_VALUE_IS_ID 		= 0x01;
    public static int AGENT_USER_AUTH_VALUE_IS_TEL_NUM 	= 0x02;
    public static int AGENT_USER_AUTH_VALUE_IS_EMPLOY_NUM = 0x03;

    // Agent 타입 설정
    public static int AGENT_STANDALONE 		 = 0x00;
    public static int AGENT_SERVER 	  		 = 0x01;
    public static int AGENT_STORE 	  		 = 0x02;

    // PUSH 타입 설정
    public static int AGENT_PUSH_TYPE_NONE     = 0x00;
    /**
     * Push types run from NONE (0) to PRIVATE (3). The selected AGENT_PUSH_TYPE starts as GCM (2).
     */
    public static int AGENT_PUSH_TYPE_POLLING  = 0x01;
    public static int AGENT_PUSH_TYPE_GCM 	   = 0x02;
    public static int AGENT_PUSH_TYPE_PRIVATE  = 0x03;

    // PUSH 타입 설정 GOOGLE_PLAY_SERVICE_PACKAGE_NAME
    public static String GOOGLE_PLAY_SERVICE_PACKAGE_NAME = "com.google.android.gms";

    // PUSH 타입 설정
    public static int AGENT_PUSH_TYPE = AGENT_PUSH_TYPE_GCM;

    public static String VOC_MAIL_TALSARA = "voc@mail.example";


    /**
     * ENABLE is 0 and DISABLE is 1, the reverse of a boolean reading. Callers must compare
     * useAccessibility's result with these constants rather than treating nonzero as enabled.
     */
    public static int AGENT_ACCESSIBILITY_ENABLE= 0; //접근성 사용시
    public static int AGENT_ACCESSIBILITY_DISABLE = 1; //접근성 미사용시

    /**
     * Each of these private IDs is returned unchanged by its getter, whatever the branch.
     */
    private static int AGENT_ACCESSIBILITY_DESCRIPTION_MSG_TALSARA   = R.string.common_accessibility_description;
    private static int AGENT_ACCESSIBILITY_REQ_DESCRIPTION_MSG_TALSARA  = R.string.common_accessibility_activity_description_talsara;
    private static int AGENT_ACCESSIBILITY_ALLOW_MSG_TALSARA  = R.string.common_accessibility_allow_complete_commmon;
    private static int AGENT_ACCESSIBILITY_DENY_MSG_TALSARA  = R.string.common_accessibility_deny_message_commmon;

    /**
     * Each image list has four drawables. The trailing comma after the last entry is legal Java
     * and does not add an element.
     */
    private static Integer[] AGENT_ACCESSIBILITY_DESC_IMG_LIST_COMMON  = {
            R.drawable.img_accessibility_permssion_allow_description_1,
            R.drawable.img_accessibility_permssion_allow_description_2,
            R.drawable.img_accessibility_permssion_allow_description_3,
            R.drawable.img_accessibility_permssion_allow_description_4,
    };

    private static Integer[] AGENT_ACCESSIBILITY_DESC_IMG_LIST_LOTTE  = {
            R.drawable.img_accessibility_permssion_allow_description_amore_0,
            R.drawable.img_accessibility_permssion_allow_description_amore_1,
            R.drawable.img_accessibility_permssion_allow_description_amore_2,
            R.drawable.img_accessibility_permssion_allow_description_amore_3,
    };

    private static Integer[] AGENT_ACCESSIBILITY_DESC_IMG_LIST_KAI  = {
            R.drawable.img_accessibility_permssion_allow_description_amore_0,
            R.drawable.img_accessibility_permssion_allow_description_amore_1,
            R.drawable.img_accessibility_permssion_allow_description_amore_2,
            R.drawable.img_accessibility_permssion_allow_description_amore_3,
    };

    private static Integer[] AGENT_ACCESSIBILITY_DESC_IMG_LIST_KPIC  = {
            R.drawable.img_accessibility_permssion_allow_description_1_kpic,
            R.drawable.img_accessibility_permssion_allow_description_2_kpic,
            R.drawable.img_accessibility_permssion_allow_description_3_kpic,
            R.drawable.img_accessibility_permssion_allow_description_4_kpic
    };

    /**
     * getAgentReleaseKey joins this prefix directly to the stored company code, with no separator
     * of its own.
     */
    private static String AGENT_RELEASE_KEY_PRE = "ma-";
    private static String AGENT_RELEASE_KEY_TALSARA = "ma-talsara";
    private static String AGENT_RELEASE_KEY_KPIC = "ma-kpic";
    private static String AGENT_RELEASE_KEY_LOTTEMART = "ma-lottemart";
    private static String AGENT_RELEASE_KEY_KAI = "ma-kai";
    private static String AGENT_RELEASE_KEY_CSI = "ma-csi";


    /**
     * 클라이언트 타입 반환
     */
    public static int getAgentBranch(){
        // Returns the live field, so this differs from the initial STORE value (20) only if
        // something has reassigned AGENT_BRANCH.
        return AGENT_BRANCH;
    }

    /**
     * API에 따른 설정 타입 반환
     */
    public static int getAPIType(Context context){
        // The manufacturer constants are resource IDs, so they must be resolved through the
        // Context's resources before comparison.
        Resources resource = context.getResources();

        // The manufacturer string is the receiver of equals, so matching is exact and
        // case-sensitive. A manufacturer matching the MANUFACTURE_SAMSUNG text returns
        // AGENT_TYPE_MANUFACTURE (1) whatever the model.
        if(MntDevice.getManufacturer().equals(resource.getString(MANUFACTURE_SAMSUNG))){ //기기 제조사가 SAMSUNG인 경우
            return AGENT_TYPE_MANUFACTURE;
        } else if(MntDevice.getManufacturer().equals(resource.getString(MANUFACTURE_LG))){ //기기 제조사가 LG인 경우
            // Nexus의 경우 STD로 설정
            if(("Nexus 4").equals(MntDevice.getModelName()) || ("Nexus 5").equals(MntDevice.getModelName()) || ("Nexus 5X").equals(MntDevice.getModelName())){ //NEXUS 찾기
                // For the MANUFACTURE_LG manufacturer, the three listed model names are treated as
                // standard devices. For example, a model name of exactly "Nexus 5X" returns 0,
                // while any other model returns 1.
                return AGENT_TYPE_STANDARD;
            } else {
                return AGENT_TYPE_MANUFACTURE;
            }

        } else {
            // Any manufacturer that matches neither resource string is standard (0), regardless of
            // model.
            return AGENT_TYPE_STANDARD;
        }
    }

    /**
     * SAMSUNG / LG 간 Device_Admin Message 분리
     */
    public static int getAgentGDAMessage(Context context){
        // Only the STORE branch looks at the device. For a STORE build on a MANUFACTURE_LG device
        // whose model is one of the three listed names, getAPIType returns STANDARD, so the plain
        // STORE message is returned.
        if(AGENT_BRANCH == AGENT_TYPE_BRANCH_STORE){
            if(getAPIType(context) == AGENT_TYPE_MANUFACTURE){
                // The manufacturer is compared again because getAPIType returns only a type code,
                // not which manufacturer matched.
                if(MntDevice.getManufacturer().equals(context.getResources().getString(MANUFACTURE_SAMSUNG))){ //기기 제조사가 SAMSUNG인 경우
                    return AGENT_DEVICE_ADMIN_MSG_STORE_SAMSUNG;
                } else if(MntDevice.getManufacturer().equals(context.getResources().getString(MANUFACTURE_LG))){ //기기 제조사가 LG인 경우
                    return AGENT_DEVICE_ADMIN_MSG_STORE_LG;
                } else {
                    return AGENT_DEVICE_ADMIN_MSG_STORE;
                }
            }else {
                return AGENT_DEVICE_ADMIN_MSG_STORE;
            }
        } else {
            // Every branch other than STORE gets the standard device-admin message, including
            // SEOUL_SEMICON, which other getters group with STORE.
            return AGENT_DEVICE_ADMIN_MSG_STD;
        }
    }


    /**
     * 클라이언트 보안 정책 세트 반환
     */
    public static ArrayList<String> getAgentPolicySet() {
        // CSI has no case of its own and falls to the TALSARA set. SEOUL_SEMICON receives the
        // STORE set, not AGENT_POLICY_SET_SEOUL_SEMICON. The same static list instance is returned
        // on each call, so a caller that modifies it changes the result for all later callers.
        if (AGENT_BRANCH == AGENT_TYPE_BRANCH_TALSARA) {
            return AGENT_POLICY_SET_TALSARA;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_KPIC){
            return AGENT_POLICY_SET_KPIC;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_LOTTE_MART){
            return AGENT_POLICY_SET_LOTTE;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_KAI) {
            return AGENT_POLICY_SET_KAI;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_STORE) {
            return AGENT_POLICY_SET_STORE;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_SEOUL_SEMICON) {
            return AGENT_POLICY_SET_STORE;
        } else {
            // GATE_KEEPER and TALSARA_FULL also reach this default, along with CSI.
            return AGENT_POLICY_SET_TALSARA;
        }
    }

    /**
     * 클라이언트 제품 회사 코드 반환
     */
    public static String getAgentBranchCompanyCode() {
        // GATE_KEEPER and TALSARA_FULL fall to the AEGIS code. STORE and SEOUL_SEMICON both return
        // "talsara".
        if (AGENT_BRANCH == AGENT_TYPE_BRANCH_TALSARA) {
            return AGENT_BRANCH_COMPANY_CODE_AEGIS;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_KPIC){
            return AGENT_BRANCH_COMPANY_CODE_KPIC;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_LOTTE_MART){
            return AGENT_BRANCH_COMPANY_CODE_LOTTE_MART;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_KAI) {
            return AGENT_BRANCH_COMPANY_CODE_KAI;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_CSI) {
            return AGENT_BRANCH_COMPANY_CODE_CSI;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_STORE || AGENT_BRANCH == AGENT_TYPE_BRANCH_SEOUL_SEMICON) {
            return AGENT_BRANCH_COMPANY_CODE_STORE;
        } else {
            return AGENT_BRANCH_COMPANY_CODE_AEGIS;
        }
    }

    /**
     * Checks membership in AGENT_BRANCH_COMPANY_CODE, for example "kpic" returns true and "ss"
     * returns false.
     */
    public static boolean isSupportCompanyKey(String value) {
        boolean bSupport = false;
        // ArrayList.contains uses equals, so the match is case-sensitive ("KPIC" returns false). A
        // null value returns false because the list holds no null.
        if(Agent.AGENT_BRANCH_COMPANY_CODE.contains(value)) {
            bSupport = true;
        }

        return bSupport;
    }


    /**
     * 클라이언트 명칭 반환
     */
    public static int getAgentBranchName(){
        // GATE_KEEPER and TALSARA_FULL get the standard name. SEOUL_SEMICON shares the store name.
        if (AGENT_BRANCH == AGENT_TYPE_BRANCH_TALSARA) {
            return AGENT_BRANCH_NAME_STD;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_KPIC){
            return AGENT_BRANCH_NAME_KPIC;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_LOTTE_MART){
            return AGENT_BRANCH_NAME_LOTTE_MART;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_KAI) {
            return AGENT_BRANCH_NAME_KAI;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_CSI) {
            return AGENT_BRANCH_NAME_CSI;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_STORE || AGENT_BRANCH == AGENT_TYPE_BRANCH_SEOUL_SEMICON) {
            return AGENT_BRANCH_NAME_STORE;
        } else {
            return AGENT_BRANCH_NAME_STD;
        }
    }

    /**
     * 서버 주소 반환
     */
    public static String getServerHost(){
        // Returns the field's current value, the same for every branch.
        return AGENT_BRANCH_SERVER_HOST;
    }

    /**
     * 어플 명칭 반환
     */
    public static int getAgentName(){
        // LOTTE_MART, KAI, CSI and TALSARA_FULL have no case here and get
        // AGENT_BRANCH_APP_NAME_STD from the final return.
        if (AGENT_BRANCH == AGENT_TYPE_BRANCH_TALSARA) {
            return AGENT_BRANCH_APP_NAME_STD;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_GATE_KEEPER){
            return AGENT_BRANCH_APP_NAME_GATE_KEEPER;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_KPIC){
            return AGENT_BRANCH_APP_NAME_KPIC;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_STORE || AGENT_BRANCH == AGENT_TYPE_BRANCH_SEOUL_SEMICON) {
            return AGENT_BRANCH_APP_NAME_STORE;
        }

        // Reached by every branch not matched above, so an unknown AGENT_BRANCH still yields a
        // valid resource ID.
        return AGENT_BRANCH_APP_NAME_STD;
    }


    /**
     * The Context argument is not read. Every call returns the same address field.
     */
    public static String getAgentVocMailList(Context context){
        return VOC_MAIL_TALSARA;
    }

    public static int getNotificationIcon() {
        // The STD icon is the default. LOTTE_MART, KAI, CSI, GATE_KEEPER and TALSARA_FULL keep it
        // because no branch below reassigns it for them.
        int branchIcon = AGENT_BRANCH_ICON_NOTI_STD;

        if (AGENT_BRANCH == AGENT_TYPE_BRANCH_TALSARA) {
            // Assigns the same value the variable already holds, so the TALSARA case matches the
            // default.
            branchIcon = AGENT_BRANCH_ICON_NOTI_STD;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_KPIC){
            branchIcon = AGENT_BRANCH_ICON_NOTI_KPIC;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_SEOUL_SEMICON) {
            // SEOUL_SEMICON and STORE are separate cases here and get different drawables, unlike
            // in the name and company-code getters.
            branchIcon = AGENT_BRANCH_ICON_NOTI_SEOUL_SEMICON;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_STORE) {
            branchIcon = AGENT_BRANCH_ICON_NOTI_STORE;
        }

        return branchIcon;
    }


    public static int getPopUpIcon() {
        // Mirrors getNotificationIcon: the STD popup drawable is kept for every branch not listed
        // below.
        int branchIcon = AGENT_BRANCH_ICON_POPUP_STD;

        if (AGENT_BRANCH == AGENT_TYPE_BRANCH_TALSARA){
            branchIcon = AGENT_BRANCH_ICON_POPUP_STD;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_KPIC){
            branchIcon = AGENT_BRANCH_ICON_POPUP_KPIC;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_SEOUL_SEMICON) {
            branchIcon = AGENT_BRANCH_ICON_POPUP_SEOUL_SEMICON;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_STORE) {
            branchIcon = AGENT_BRANCH_ICON_POPUP_STORE;
        }

        return branchIcon;
    }

    public static int getAgentStandAloneType(){
        // Every listed branch except STORE yields AGENT_STANDALONE, which is also the starting
        // value.
        int type = AGENT_STANDALONE;

        if (AGENT_BRANCH == AGENT_TYPE_BRANCH_TALSARA) {
            type = AGENT_STANDALONE;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_KPIC){
            type = AGENT_STANDALONE;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_LOTTE_MART){
            type = AGENT_STANDALONE;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_KAI) {
            type = AGENT_STANDALONE;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_CSI) {
            type = AGENT_STANDALONE;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_STORE) {
            // Only the STORE code (20) produces AGENT_STORE (2). SEOUL_SEMICON (21) is not grouped
            // with STORE here, so it returns AGENT_STANDALONE.
            type = AGENT_STORE;
        }

        return type;
    }

    public static int getAgentStandAloneType(String strSecurityPolicy) {
        // The policy string is ignored. This overload returns AGENT_STANDALONE even for the STORE
        // branch, unlike the no-argument form.
        return AGENT_STANDALONE;
    }

    public static String getAgentReleaseKey(Context context){
        // The prefix is joined directly to the stored company code. For example, a stored "kpic"
        // gives "ma-kpic", which matches AGENT_RELEASE_KEY_KPIC. The literal "talsara" is passed
        // as the third argument to queryValue.
        String releaseKey = AGENT_RELEASE_KEY_PRE + MntDatabase.getInstance(context).queryValue("ConfigInfo", "company_info_company_code", "talsara");

        return releaseKey;
    }

    public static int getAccessibilityRequestDescription(){
        // The same resource ID is returned for every branch.
        return AGENT_ACCESSIBILITY_REQ_DESCRIPTION_MSG_TALSARA;
    }

    public static int getAccessibilityAllowDescription(){
        return AGENT_ACCESSIBILITY_ALLOW_MSG_TALSARA;
    }

    public static int getAccessibilityDenyDescription(){
        return AGENT_ACCESSIBILITY_DENY_MSG_TALSARA;
    }
    // 접근성 사용시
    public static int useAccessibility(){
        // Only LOTTE_MART and KAI return AGENT_ACCESSIBILITY_ENABLE (0). Every other branch,
        // including an unknown one, returns DISABLE (1).
        if (AGENT_BRANCH == AGENT_TYPE_BRANCH_LOTTE_MART) {
            return AGENT_ACCESSIBILITY_ENABLE;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_KAI){
            return AGENT_ACCESSIBILITY_ENABLE;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_STORE) {
            // Both BUILD_TYPE checks return the same value as the fall-through below, so a STORE
            // build returns DISABLE for any BUILD_TYPE.
            if(BUILD_TYPE == BUILD_TYPE_SAMSUNG){
                return AGENT_ACCESSIBILITY_DISABLE;
            }else if(BUILD_TYPE == BUILD_TYPE_LG){
                return AGENT_ACCESSIBILITY_DISABLE;
            }

            return AGENT_ACCESSIBILITY_DISABLE;
        }

        return AGENT_ACCESSIBILITY_DISABLE;
    }

    //////////////////// 접근성 안내 화면 //////////////////////////////

    public static int getAccessibilityDescription(){
        // Returned unconditionally, so every branch shows the same accessibility description text.
        return AGENT_ACCESSIBILITY_DESCRIPTION_MSG_TALSARA;
    }

    public static Integer[] getDescriptionImgList(){
        // TALSARA, LOTTE_MART and KAI all receive the COMMON image list.
        if (AGENT_BRANCH == AGENT_TYPE_BRANCH_TALSARA) {
            return AGENT_ACCESSIBILITY_DESC_IMG_LIST_COMMON;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_LOTTE_MART){
            return AGENT_ACCESSIBILITY_DESC_IMG_LIST_COMMON;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_KAI){
            return AGENT_ACCESSIBILITY_DESC_IMG_LIST_COMMON;
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_KPIC){
            // Only KPIC receives a branch-specific image list.
            return AGENT_ACCESSIBILITY_DESC_IMG_LIST_KPIC;
        }

        // The shared private array itself is returned, so writing into the result changes what
        // every later call sees.
        return AGENT_ACCESSIBILITY_DESC_IMG_LIST_COMMON;
    }

    /**
     * A new list is built on each call, so a caller may modify the result without affecting
     * others. The store branches get only 1, 2 and 9. Unlisted branches, including GATE_KEEPER,
     * get the full 1 to 9, the same as TALSARA_FULL.
     */
    public static ArrayList<Integer> getAgentGateTypeSignal() {
        ArrayList<Integer> agentGateTypeSignal;
        if (AGENT_BRANCH == AGENT_TYPE_BRANCH_TALSARA) {
            // TALSARA, KPIC, LOTTE_MART, KAI and CSI all receive the four signals 1, 2, 6 and 9.
            agentGateTypeSignal = new ArrayList<>(Arrays.asList(
                    1, 2, 6, 9));
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_TALSARA_FULL){
            agentGateTypeSignal = new ArrayList<>(Arrays.asList(
                    1, 2, 3, 4, 5, 6, 7, 8, 9));
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_KPIC){
            agentGateTypeSignal = new ArrayList<>(Arrays.asList(
                    1, 2, 6, 9));
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_LOTTE_MART){
            agentGateTypeSignal = new ArrayList<>(Arrays.asList(
                    1, 2, 6, 9));
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_KAI){
            agentGateTypeSignal = new ArrayList<>(Arrays.asList(
                    1, 2, 6, 9));
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_CSI){
            agentGateTypeSignal = new ArrayList<>(Arrays.asList(
                    1, 2, 6, 9));
        } else if(AGENT_BRANCH == AGENT_TYPE_BRANCH_STORE || AGENT_BRANCH == AGENT_TYPE_BRANCH_SEOUL_SEMICON){
            agentGateTypeSignal = new ArrayList<>(Arrays.asList(
                    1, 2,9));
        } else {
            agentGateTypeSignal = new ArrayList<>(Arrays.asList(
                    1, 2, 3, 4, 5, 6, 7, 8, 9));
        }

        return agentGateTypeSignal;
    }

    // Drawer 관련 추가 상수
    // 0 : VOC / 1: Preference
    public final static int[] DRAWABLE_MENU_AEGIS = {
            R.string.drawer_menu_bug_report,    // VOC
            R.string.drawer_menu_preference,    // 설정 항목
    };

    /**
     * Returns the array itself. Being final fixes only the reference, so entries written through
     * the result change it for every later caller.
     */
    public static int[] getDrawableMenu(){
        return DRAWABLE_MENU_AEGIS;
    }

    public static int getDrawableMenuTitle(int pos) {
        // pos must be 0 (bug-report entry) or 1 (preference entry). For example, pos 1 returns
        // R.string.drawer_menu_preference. Any other index throws ArrayIndexOutOfBoundsException.
        return DRAWABLE_MENU_AEGIS[pos];
    }
}
