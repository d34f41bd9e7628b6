/*
 * Reads the company configuration JSON from the app's task directory, turns each company entry
 * into a CompanyInfoV2, and builds and posts JSON activity reports to a server. getCompanyInfo and
 * getCompanyInfoByCode both call parseCompanyList and return the entry whose name matches a
 * company code, ignoring case. buildReportJson calls getCompanyInfoByCode for each stored check
 * value, and the company's DeviceEnv phone-number flag decides how buildActionJson fills
 * PhoneNumber. sendRequest hands a URL and body to a new SendThread, which POSTs the body, reads
 * ReturnCode through parseReturnCode, and in its finally block posts the numeric result to the
 * caller's Handler under the given messageWhat. Most methods catch and log errors through
 * AppLogger, so callers see null, an empty or partial list, or -1 instead of an exception.
 */
package app.device;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.constant.CheckIn;
import com.talsara.gatekeeper.constant.CheckOut;
import com.talsara.gatekeeper.constant.CheckValue;
import com.talsara.gatekeeper.constant.CompanyInfoV2;
import com.talsara.gatekeeper.constant.DeviceEnv;
import com.talsara.gatekeeper.constant.LocationInfoGK;
import com.talsara.gatekeeper.constant.Policy;
import com.talsara.gatekeeper.constant.SMSInfo;
import com.talsara.gatekeeper.mnt.MntUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @brief Gatekeeper 설정 파싱 및 HTTP 통신을 담당하는 클래스
 */
public class GatekeeperSync {
    /**
     * Log tag passed to every Log and AppLogger call in this class; SendThread reads it through
     * getTag.
     */
    public static String TAG = "g";

    /**
     * Public, mutable JSON text with "result" and "message" keys, the same shape that parseResult
     * reads.
     */
    public static String defaultResponse = "{\n" +
            "\"result\": \"1\" ,\n" +
            "\"message\": \"모바일스티커를 제거했습니다.\"\n" +
            "}";

    public static String getTag() {
        return TAG;
    }

    /**
     * Returns the "result" string of a JSON response, or null when the text is not JSON or has no
     * "result" key. The result is assigned before "message" is read, so a response that has only
     * "result" still returns its value: the missing "message" throws, the exception is logged, and
     * the already assigned result is returned.
     */
    public static String parseResult(Context context, String jsonResponse) {
        String result = null;

        try {
            Log.d(TAG, jsonResponse);
            JSONObject jsonObject = new JSONObject(jsonResponse);
            result  = jsonObject.getString("result");
            jsonObject.getString("message");
        } catch(Exception e) {
            AppLogger.logException(TAG, e);
        }

        return  result;
    }
    
    /** 
     * @brief Json 파싱으로 CompanyInfoV2 정보를 가져오는 함수
     * @param context APP CONTEXT
     * @return CompanyInfoV2 회사 정보  
     */
    public static CompanyInfoV2 getCompanyInfo(Context context) {
        // Finds the company whose name equals, ignoring case, the company code stored in
        // MntDatabase. It returns null when the config file is absent, when parseCompanyList
        // yields null or an empty list, when no name matches, or when an exception is caught.
        CompanyInfoV2 companyInfo = null;

        try {
            String basePath = FileUtils.getBasePath(context, "/MobileSticker/task/");
            String jsonPath = basePath + "ms_config_v2.json";

            // With no config file on disk, the user sees a toast on the UI thread and the lookup
            // ends with null.
            if (!FileUtils.fileExists(jsonPath)) {
                MntUtil.showToastOnUiThread(context, context.getResources().getString(R.string.request_gps_value_release_gps_data_null));
                return null;
            }

            /* 회사 정보 파일 복사 (Asset -> File) */
            if (!FileUtils.fileExists(jsonPath)) {
                FileUtils.copyAsset(context, "ms_config_v2.json", jsonPath);
            }
            // parseCompanyList returns null when the file text could not be read, hence the null
            // check before iterating.
            ArrayList<CompanyInfoV2> companyList = parseCompanyList(jsonPath);

            if (companyList != null && companyList.size() > 0) {
                // A null stored code matches nothing, because equalsIgnoreCase(null) returns
                // false, so the loop ends with null.
                String companyCode = MntDatabase.readCompanyCode(MntDatabase.getInstance(context));

                for (CompanyInfoV2 info : companyList) {
                    if (info.getName().equalsIgnoreCase(companyCode)) {
                        return info;
                    }
                }
                // companyInfo is still null here, so a list with no matching name also gives null.
                return companyInfo;
            }
            return null;
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return companyInfo;
    }
    
    /** 
     * @brief 회사코드로 정보를 가져오는 함수
     * @param context APP CONTEXT
     * @param code 회사 CODE
     * @return CompanyInfoV2 회사 정보  
     */
    public static CompanyInfoV2 getCompanyInfoByCode(Context context, String code) {
        // Same lookup as getCompanyInfo, but for a caller-supplied code; for example, code "abc"
        // returns the entry whose name is "ABC". A null context or a null or empty code returns
        // null before any file is touched.
        CompanyInfoV2 companyInfo = null;

        if(context == null || code == null || code.length() == 0) return companyInfo;

        try {
            String jsonPath = FileUtils.getBasePath(context, "/MobileSticker/task/") + "ms_config_v2.json";

            /* 회사 코드 정보 파일 복사 (Asset -> File) */
            if( ! FileUtils.fileExists(jsonPath)) {
                // Copies the bundled asset to the task path when the file is missing, so a first
                // run still has a config to parse.
                FileUtils.copyAsset(context, "ms_config_v2.json", jsonPath);
            }

            ArrayList<CompanyInfoV2> companyList = parseCompanyList(jsonPath);
            if (companyList != null && companyList.size() > 0) {
                for (CompanyInfoV2 info : companyList) {
                    if (info.getName().equalsIgnoreCase(code)) {
                        return info;
                    }
                }
                return companyInfo;
            }
            return null;
        }catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return companyInfo;
    }


    /** 
     * @brief 회사 json 데이터 리스트를 반환하는 함수
     * @param jsonPath 회사 정보가 담긴 JSON
     * @return ArrayList<CompanyInfoV2> 회사코드 리스트
     */
    public static ArrayList<CompanyInfoV2> parseCompanyList(String jsonPath) {
        // Reads the config file, parses its "company" array, and returns one CompanyInfoV2 per
        // non-null entry, in file order. It returns null when no text could be read. If an entry
        // throws while it is being parsed, the catch logs the error and the list is returned
        // holding only the entries added before it.
        ArrayList<CompanyInfoV2> ret = new ArrayList<>(); // 결과 값을 담을 변수
        // Declared outside the loop, so an entry without a non-empty linkedCompany keeps the
        // previous entry's list, and both entries share the same ArrayList instance.
        ArrayList<String> linkedCompany = null;

        try {
            String jsonData = null;

            // 회사 정보 파일이 없을 경우 예외처리
            if(jsonPath != null && jsonPath.length()>0 && FileUtils.fileExists(jsonPath)) {
                // The file text first goes through MntUtil.decrypt with argument 3. If that
                // returns null, the raw text is used instead, so both stored forms of the file are
                // accepted.
                jsonData = MntUtil.decrypt(FileUtils.readFileText(jsonPath), 3);

                if (jsonData == null) {
                    jsonData = FileUtils.readFileText(jsonPath);
                }
            }else{
                AppLogger.logError(TAG, "Invalid json file path");
            }

            // jsonData is null when the path was invalid or the file was missing, which leads to
            // the error log and a null return.
            if(jsonData != null && jsonData.length()>0) {

                // JSON 문자열을 객체화 하기 위한 JSONObject 생성
                JSONObject jsonObject = new JSONObject(jsonData);
                JSONArray jsonArray = jsonObject.getJSONArray("company");

                CompanyInfoV2 companyInfo = new CompanyInfoV2();

                // 항목이 없는 회사는 이전 회사의 값을 그대로 사용한다.
                CheckIn checkIn = null;
                CheckOut checkOut = null;
                ArrayList<SMSInfo> infoSMS = null;
                DeviceEnv deviceEnv = null;
                Policy policy = null;

                // Because the section variables persist across iterations, an entry without a
                // section reuses the same object built for an earlier entry. For example, entry 0
                // has "policy" and entry 1 does not, so entry 1 receives entry 0's Policy
                // instance.
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Null array slots are skipped and add nothing to the result.
                    if(jsonArray.isNull(i)) continue;

                    jsonObject = jsonArray.getJSONObject(i);

                    // These seven keys are required: getString throws JSONException when one is
                    // missing, which ends the parse at this entry.
                    String  companyCode = jsonObject.getString("code");
                    String  companyName = jsonObject.getString("name");
                    String  logo = jsonObject.getString("logo");
                    String  desc = jsonObject.getString("description");
                    String  licenseExpired = jsonObject.getString("licenseExpired");
                    String  helpTel = jsonObject.getString("helpTel");
                    String  helpEmail = jsonObject.getString("helpEmail");
                    ArrayList<LocationInfoGK> infoGps = null;

                    // The value is split on a literal '|', escaped because split takes a regex.
                    // For example, "A|B" becomes ["A","B"], and an empty value leaves the
                    // inherited list unchanged.
                    if(jsonObject.has("linkedCompany")) {
                        String linked = jsonObject.getString("linkedCompany");
                        if (linked != null && linked.length() >0) {
                            linkedCompany = new ArrayList<>(Arrays.asList(linked.split("\\|")));
                        }
                    }

                    // Each missing deviceEnv key defaults to "0". The constructor takes update
                    // before network and check after collectionTel, so its argument order differs
                    // from the read order; keep it aligned with the DeviceEnv signature when
                    // adding keys.
                    if(jsonObject.has("deviceEnv")) {
                        JSONObject  deviceEnvObject = jsonObject.getJSONObject("deviceEnv");
                        String      forgery = deviceEnvObject.has("forgery") ? deviceEnvObject.getString("forgery") : "0";
                        String      debugger = deviceEnvObject.has("debugger") ? deviceEnvObject.getString("debugger") : "0";
                        String      validation = deviceEnvObject.has("validation") ? deviceEnvObject.getString("validation") : "0";
                        String      multiUser = deviceEnvObject.has("multiUser") ? deviceEnvObject.getString("multiUser") : "0";
                        String      network = deviceEnvObject.has("network") ? deviceEnvObject.getString("network") : "0";
                        String      autoTime = deviceEnvObject.has("autoTime") ? deviceEnvObject.getString("autoTime") : "0";
                        String      update = deviceEnvObject.has("update") ? deviceEnvObject.getString("update") : "0";
                        String      check = deviceEnvObject.has("check") ? deviceEnvObject.getString("check") : "0";
                        String      deletePopup = deviceEnvObject.has("deletePopup") ? deviceEnvObject.getString("deletePopup") : "0";
                        String      collectionTel = deviceEnvObject.has("collectionTel") ? deviceEnvObject.getString("collectionTel") : "0";
                        String      removeAdmin = deviceEnvObject.has("removeAdmin") ? deviceEnvObject.getString("removeAdmin") : "0";
                        String      debug = deviceEnvObject.has("debug") ? deviceEnvObject.getString("debug") : "0";

                        deviceEnv = new DeviceEnv(forgery, debugger, validation, multiUser, update, network, autoTime, deletePopup, collectionTel, check, removeAdmin, debug);
                    }

                    // Missing policy keys default to "0". The "time" key is stored as timeVal, and
                    // the constructor order (camera, mic, usb, sdcard, wifi, ...) differs from the
                    // read order.
                    if(jsonObject.has("policy")) {
                        JSONObject  policyObject = jsonObject.getJSONObject("policy");
                        String      camera = policyObject.has("camera") ? policyObject.getString("camera") : "0";
                        String      wifi = policyObject.has("wifi") ? policyObject.getString("wifi") : "0";
                        String      bluetooth = policyObject.has("bluetooth") ? policyObject.getString("bluetooth") : "0";
                        String      tethering = policyObject.has("tethering") ? policyObject.getString("tethering") : "0";
                        String      mic = policyObject.has("mic") ? policyObject.getString("mic") : "0";
                        String      usb = policyObject.has("usb") ? policyObject.getString("usb") : "0";
                        String      sdcard = policyObject.has("sdcard") ? policyObject.getString("sdcard") : "0";
                        String      nfc = policyObject.has("nfc") ? policyObject.getString("nfc") : "0";
                        String      gps = policyObject.has("gps") ? policyObject.getString("gps") : "0";
                        String      reset = policyObject.has("reset") ? policyObject.getString("reset") : "0";
                        String      timeVal = policyObject.has("time") ? policyObject.getString("time") : "0";
                        String      user = policyObject.has("user") ? policyObject.getString("user") : "0";

                        policy = new Policy(camera, mic, usb, sdcard, wifi, bluetooth, tethering, nfc, gps, reset, timeVal, user);
                    }

                    // Check-in options default to "0" when absent, and the whole CheckIn is
                    // inherited when the section is missing.
                    if(jsonObject.has("checkIn")) {
                        JSONObject  checkInObject = jsonObject.getJSONObject("checkIn");
                        String      qr = checkInObject.has("qr") ? checkInObject.getString("qr") : "0";
                        String      nfc = checkInObject.has("nfc") ? checkInObject.getString("nfc") : "0";
                        String      self = checkInObject.has("self") ? checkInObject.getString("self") : "0";
                        checkIn = new CheckIn(qr, nfc, self);
                    }

                    // Check-out options default to "0". The constructor takes beacon and nfc
                    // before sms, which is a different order from the reads.
                    if(jsonObject.has("checkOut")) {
                        JSONObject  checkOutObject = jsonObject.getJSONObject("checkOut");
                        String      sound = checkOutObject.has("sound") ? checkOutObject.getString("sound") : "0";
                        String      gps = checkOutObject.has("gps") ? checkOutObject.getString("gps") : "0";
                        String      sms = checkOutObject.has("sms") ? checkOutObject.getString("sms") : "0";
                        String      beacon = checkOutObject.has("beacon") ? checkOutObject.getString("beacon") : "0";
                        String      nfc = checkOutObject.has("nfc") ? checkOutObject.getString("nfc") : "0";
                        checkOut = new CheckOut(sound, gps, beacon, nfc, sms);
                    }

                    // infoGps is required and rebuilt for every entry, so unlike the other
                    // sections it is never inherited. A radius that is not an integer string makes
                    // Integer.parseInt throw NumberFormatException, which the outer catch turns
                    // into a partial list.
                    JSONArray jsonArrayGPS = jsonObject.getJSONArray("infoGps");
                    infoGps = new ArrayList<> ();
                    for(int j=0; j < jsonArrayGPS.length(); j++) {
                        JSONObject jsonObjectGPS = jsonArrayGPS.getJSONObject(j);
                        String  gpsType = jsonObjectGPS.getString("type");
                        String  gpsMode = jsonObjectGPS.getString("mode");
                        String  gpsLatitude = jsonObjectGPS.getString("latitude");
                        String  gpsLongitude = jsonObjectGPS.getString("longitude");
                        int     gpsRange = Integer.parseInt(jsonObjectGPS.getString("radius"));
                        infoGps.add(new LocationInfoGK(gpsType, gpsMode, gpsLatitude, gpsLongitude, gpsRange));
                    }

                    // infoSMS is a single JSON object, wrapped here into a one-element list with
                    // an empty second field. It is inherited when absent.
                    if(jsonObject.has("infoSMS")) {
                        JSONObject jsonObjectSMS = jsonObject.getJSONObject("infoSMS");
                        infoSMS = new ArrayList<>();
                        SMSInfo sms = new SMSInfo(jsonObjectSMS.getString("type"), "", jsonObjectSMS.getString("tel"), jsonObjectSMS.getString("crypto"));
                        infoSMS.add(sms);
                    }

                    // company 정보 생성
                    companyInfo = new CompanyInfoV2(companyCode, companyName, logo, desc, licenseExpired, helpTel, helpEmail, linkedCompany, deviceEnv, policy, checkIn, checkOut, infoGps, infoSMS);


                    // Each non-null entry is appended in array order, so duplicate names are all
                    // kept, and the lookups above return the first match.
                    ret.add(companyInfo);

                }
            }else{
                AppLogger.logError(TAG, "Invalid json file");
                return null;
            }

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return ret;
    }


    /** 
     * @brief 화이트리스트 애플리케이션 정보를 리턴하는 함수
     * @param context APP CONTEXT
     * @return ArrayList<Application> 화이트 리스트 앱 목록
     */
    public static ArrayList<com.talsara.gatekeeper.constant.Application> getWhitelistApps(Context context)
    {
        // Builds the whitelist from the "whitelist" array of the monitoring config. It returns an
        // empty list when parsing fails, or holds only the entries added before an exception.
        ArrayList<com.talsara.gatekeeper.constant.Application> arrApp = new ArrayList<com.talsara.gatekeeper.constant.Application>();

        try
        {
            // Unlike the company config, this asset is copied on every call, before every read,
            // with no existence check.
            String jsonPath = FileUtils.getBasePath(context, "/MobileSticker/task/") + "ms_config_monitoring.json";

            /* 모니터링 설정 파일 복사 (Asset -> File) */
            FileUtils.copyAsset(context, "ms_config_monitoring.json", jsonPath);

            /* Json 데이터 파싱 */
            String jsonData = FileUtils.readFileText(jsonPath);
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray jsonArray = jsonObject.getJSONArray("whitelist");

            for (int i = 0; i < jsonArray.length(); i++)
            {
                jsonObject = jsonArray.getJSONObject(i);

                com.talsara.gatekeeper.constant.Application application = new com.talsara.gatekeeper.constant.Application();
                // The JSON key appId maps to pkgName and appName maps to name; both keys are
                // required for each element.
                application.pkgName = jsonObject.getString("appId");
                application.name = jsonObject.getString("appName");
                arrApp.add(application);
            }
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }

        return arrApp;
    }

    /**
     * Builds the report body: a DeviceId plus an ActionEvent array that holds one event per stored
     * check value and ends with actionJson. The body is built by plain string concatenation, so it
     * stays valid JSON only while the inserted values contain no quote or backslash characters.
     */
    public static String buildReportJson(Context context, String actionJson) {
        String json;
        String id;

        // For example, a device on Android 9 running versionCode 1036 takes the else branch and
        // reports the device ID, or the serial number when that ID is null or empty.
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q || PackageUtils.getVersionCode(context, context.getPackageName()) >= 1037) { // Android 10 이상 또는 버전 코드 1037 이상은 Android ID 사용
            id = DeviceInfo.getAndroidId(context);
        } else {
            id = DeviceInfo.getDeviceId(context);
            if(id==null || id.length() == 0){
                id = DeviceInfo.getSerialNumber(context);
            }
        }

        // 1. 전송할 데이터가 있는 지 확인한다.
        ArrayList<CheckValue> checkInfo = MntDatabase.getInstance(context).loadCheckValues("CheckInfo");
        // Each stored check value becomes one ActionEvent entry followed by a comma, and
        // actionJson is always the last array element. For example, two records give
        // "{a},{b}," followed by actionJson.
        if (checkInfo.size() > 0) {
            // 전송할 데이터를 생성한다.
            StringBuffer sb = new StringBuffer();
            for (CheckValue checkValue : checkInfo) {

                // Each record's value name is used as its company code, so every event's
                // phone-number flag comes from that record's own company config.
                CompanyInfoV2 companyInfo = GatekeeperSync.getCompanyInfoByCode(context, checkValue.getValueName());
                // The flag is null when the company is unknown or has no DeviceEnv, and
                // buildActionJson treats that the same as any value other than "1".
                String phoneNumberFlag = (companyInfo != null && companyInfo.getDeviceEnv() != null) ? companyInfo.getDeviceEnv().getPhoneNumber() : null;

                sb.append(buildActionJson(context, checkValue.getValueName(), checkValue.getValueType(), checkValue.getValueData(), checkValue.getValueExtra(), phoneNumberFlag));
                sb.append(",");
            }
            json  = "{\n" +
                    "\"DeviceId\": \"" + id + "\",\n" +
                    "\"ActionEvent\":[\n" +
                    sb +
                    actionJson+"\n" +
                    "]\n" + "}\n";
        }else{
            // With no stored records, the array holds only actionJson.
            json  = "{\n" +
                    "\"DeviceId\": \"" + id + "\",\n" +
                    "\"ActionEvent\":[\n" +
                    actionJson+"\n" +
                    "]\n" + "}\n";
        }

        return json;
    }

    /** 
     * @brief 응답 코드 JSON 파싱
     * @param jsonResponse 응답 JSON
     * @return String 응답 코드
     */
    public static String parseReturnCode(String jsonResponse) {
        // Expects a shape like {"ResponseValue":[{"ReturnCode":"0"}]} and returns "0" for it. Only
        // the first array element is read, and any other shape or invalid text gives null after
        // the exception is logged.
        String result = null;

        try {
            Log.d(TAG, jsonResponse);

            JSONObject jsonObject = new JSONObject(jsonResponse);
            JSONArray jsonArray = jsonObject.getJSONArray("ResponseValue");
            jsonObject = jsonArray.getJSONObject(0);
            result = jsonObject.getString("ReturnCode");

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return result;
    }

    /**
     * @brief 동작 이벤트 JSON 문자열을 생성한다.
     */
    public static String buildActionJson(Context context, String companyCode, String checkType, String checkTime, String checkEvent, String phoneNumberFlag) {
        // Builds one ActionEvent object. Only the exact string "1" includes the real phone number;
        // any other flag, including null (the comparison is null-safe), writes an empty
        // PhoneNumber. Sequence is the current time in milliseconds, and DeviceName and
        // DeviceModel both come from getModel.
        String  json = "";
        if("1".equals(phoneNumberFlag))
        {
            json = "{\n" +
                    "\"Sequence\":" + "\"" + System.currentTimeMillis() + "\",\n" +
                    "\"DeviceName\":" + "\"" + DeviceInfo.getModel() + "\",\n" +
                    "\"DeviceModel\":" + "\"" + DeviceInfo.getModel() + "\",\n" +
                    "\"Manufacturer\":" + "\"" + DeviceInfo.getManufacturer() + "\",\n" +
                    "\"AppVersion\":" + "\"" + PackageUtils.getVersionName(context, context.getPackageName()) + "\",\n" +
                    "\"SystemType\":" + "\"" + DeviceInfo.getPlatformName() + "\",\n" +
                    "\"SystemVersion\":" + "\"" + DeviceInfo.getOsVersion() + "\",\n" +
                    "\"CountryCode\":" + "\"" + DeviceInfo.getCountryCode(context) + "\",\n" +
                    "\"LanguageCode\":" + "\"" + DeviceInfo.getLanguage(context) + "\",\n" +
                    "\"PhoneNumber\":" + "\"" + DeviceInfo.getPhoneNumber(context) + "\"" + ",\n" +
                    "\"SystemForgery\":" + "\"" + DeviceInfo.checkSuBinaries(context) + "\",\n" +
                    "\"CompanyCode\":" + "\"" + companyCode + "\",\n" +
                    "\"ActionType\":" + "\"" + checkType + "\",\n" +
                    "\"ActionTime\":" + "\"" + checkTime + "\",\n" +
                    "\"ActionTrigger\":" + "\"" + checkEvent + "\"\n" +
                    "}";
        }
        else {
            json = "{\n" +
                    "\"Sequence\":" + "\"" + System.currentTimeMillis() + "\",\n" +
                    "\"DeviceName\":" + "\"" + DeviceInfo.getModel() + "\",\n" +
                    "\"DeviceModel\":" + "\"" + DeviceInfo.getModel() + "\",\n" +
                    "\"Manufacturer\":" + "\"" + DeviceInfo.getManufacturer() + "\",\n" +
                    "\"AppVersion\":" + "\"" + PackageUtils.getVersionName(context, context.getPackageName()) + "\",\n" +
                    "\"SystemType\":" + "\"" + DeviceInfo.getPlatformName() + "\",\n" +
                    "\"SystemVersion\":" + "\"" + DeviceInfo.getOsVersion() + "\",\n" +
                    "\"CountryCode\":" + "\"" + DeviceInfo.getCountryCode(context) + "\",\n" +
                    "\"LanguageCode\":" + "\"" + DeviceInfo.getLanguage(context) + "\",\n" +
                    "\"PhoneNumber\":" + "\"" + "" + "\"" + ",\n" +
                    "\"SystemForgery\":" + "\"" + DeviceInfo.checkSuBinaries(context) + "\",\n" +
                    "\"CompanyCode\":" + "\"" + companyCode + "\",\n" +
                    "\"ActionType\":" + "\"" + checkType + "\",\n" +
                    "\"ActionTime\":" + "\"" + checkTime + "\",\n" +
                    "\"ActionTrigger\":" + "\"" + checkEvent + "\"\n" +
                    "}";
        }

        return json;
    }

    /** 
     * @brief 서버에 정보 전송을 수행하는 함수
     * @param messageWhat 메시지
     * @param url ActionType에 따른 url 정보
     * @param body 전송하고자 하는 데이터
     * @param handler 핸들러
     */
    public static void sendRequest(int messageWhat, String url, String body,CompanyInfoV2 info,  Handler handler) {
        // Returns as soon as the thread starts. The outcome reaches the caller only through the
        // handler message that the new SendThread posts, and each call creates a separate thread.
        try {
            AppLogger.logInfo(TAG, ">>>>> SEND HTTP: " + HttpClient.ActionNames.getRequestName(messageWhat));
            AppLogger.logInfo(TAG, url);
            AppLogger.logInfo(TAG, body);
            SendThread      sendThread = new SendThread(messageWhat, url, body, info, handler);
            sendThread.start();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * @brief HTTP 전송 스레드 클래스
     */
    public static class SendThread extends Thread {
        /**
         * Connection and stream handles are public per-request fields, so the finally block in run
         * can close and null each one whatever step failed.
         */
        public HttpURLConnection   connection = null;
        public OutputStream        outputStream = null;
        public OutputStreamWriter  outputStreamWriter = null;
        public PrintWriter         writer = null;
        public BufferedReader      reader = null;
        public InputStream         inputStream = null;
        public Reader              datareader = null;

        public int             messageWhat = -1;
        public String          url = null;
        public String          body = null;
        public Handler         handler = null;

        /**
         * Stays -1 unless the server answers HTTP 200 with a ReturnCode that parses as an integer.
         * A transport error, a non-200 status, a missing code or a non-numeric code such as "OK"
         * all leave -1.
         */
        public int             result = -1;
        public String          jsonResult = "";
        public CompanyInfoV2   companyInfo = null;

        /**
         * Lines are appended with no separators, so line breaks from the response are dropped
         * before parsing, which JSON tolerates.
         */
        public StringBuffer    responseBuffer = new StringBuffer();

        public SendThread(int messageWhat, String url, String body, CompanyInfoV2 info,  Handler handler) {
            this.messageWhat = messageWhat;
            this.url = url;
            this.body = body;
            this.companyInfo = info;
            this.handler = handler;
        }

        @Override
        public void run() {
            try  {
                URL serverURL = new URL(url);
                // The scheme is compared in lower case, so "HTTPS" also takes this branch. Here
                // HttpClient.installDefaultTrust runs and HttpClient's defaultHostnameVerifier is
                // set on the connection.
                if(serverURL.getProtocol().toLowerCase().equals("https")) {
                    HttpClient.installDefaultTrust();
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection)serverURL.openConnection();
                    httpsURLConnection.setHostnameVerifier(HttpClient.defaultHostnameVerifier);
                    connection =  httpsURLConnection;
                    httpsURLConnection.disconnect();
                } else {
                    connection = (HttpURLConnection) serverURL.openConnection();
                }
                connection.setUseCaches(false);
                // Connecting and reading each wait up to 45 seconds before throwing, and that
                // exception leaves result at -1.
                connection.setConnectTimeout(45000);
                connection.setReadTimeout(45000);
                connection.setRequestProperty("Connection", "Keep-Alive");
                // setRequestProperty replaces an earlier value for the same key, so the Connection
                // header sent is "close".
                connection.setRequestProperty("Connection", "close");
                connection.setRequestProperty("Content-type", "application/json");
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // getOutputStream opens the connection, so every property and the method must
                // already be set above it.
                outputStream = connection.getOutputStream();
                outputStreamWriter = new OutputStreamWriter(outputStream, "UTF8");
                writer = new PrintWriter(outputStreamWriter);
                writer.write(body);
                // The flush pushes the buffered body through the PrintWriter to the socket before
                // getResponseCode waits for the reply.
                writer.flush();

                int responseCode = connection.getResponseCode();
                AppLogger.logInfo(getTag(), "response code: " + responseCode);

                // Only a 200 response is read; for any other status the body is ignored and result
                // stays -1.
                if (HttpURLConnection.HTTP_OK == responseCode) {
                    inputStream = connection.getInputStream();
                    datareader = new InputStreamReader(inputStream);
                    reader = new BufferedReader(datareader);

                    String line;
                    while ((line = reader.readLine()) != null) {
                        responseBuffer.append(line);
                    }
                    jsonResult = responseBuffer.toString();
                    AppLogger.logInfo(getTag(), "response result: " +jsonResult);

                    String returnCode = parseReturnCode(jsonResult);
                    if(parseReturnCode(jsonResult) != null) {
                        result = Integer.parseInt(returnCode);
                    }
                }
            } catch (IOException e) {
                AppLogger.logException(getTag(), e);
            } catch (Exception e) {
                AppLogger.logException(getTag(), e);
            } finally {
                // Each cleanup step has its own try, so a failing disconnect or close does not
                // skip the remaining closes or the handler message below.
                try {
                    if (null != connection) {
                        connection.disconnect();
                        connection = null;
                    }
                } catch (Exception e) {
                    AppLogger.logException(getTag(), e);
                }

                if(outputStreamWriter != null) {
                    try {
                        outputStreamWriter.close();
                        outputStreamWriter = null;
                    } catch (IOException e) {}
                }

                if(outputStream != null) {
                    try {
                        outputStream.close();
                        outputStream = null;
                    } catch (IOException e) {}
                }

                if (null != writer) {
                    try {
                        writer.close();
                        writer = null;
                    } catch (Exception e) {}
                }

                if(reader != null) {
                    try{
                        reader.close();
                        reader = null;
                    } catch (IOException e) {}
                }

                if(inputStream != null) {
                    try{
                        inputStream.close();
                        inputStream = null;
                    } catch (IOException e) {}
                }

                if(datareader != null) {
                    try{
                        datareader.close();
                        datareader = null;
                    } catch (IOException e) {}
                }

                // Runs inside finally, so the handler receives messageWhat, result and companyInfo
                // after success and failure alike.
                MntUtil.sendDelayedMessage(handler, messageWhat,  result, 0, companyInfo, 0);
            }
        }
    }
}
