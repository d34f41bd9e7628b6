/*
 * Static helpers that read device and system state from the Android framework: settings flags,
 * connection type, country, identifiers, phone number, build fields and rooting indicators. No
 * state is kept between calls beyond the constant log tag, and each method that needs a system
 * service or content resolver takes a Context. Most methods catch exceptions from system calls and
 * log them through AppLogger, so callers get a default such as "", null or false instead of an
 * exception. The two root checks return the strings "1" or "0" rather than booleans. One reads its
 * path lists from ConfigData and the other uses fixed lists.
 */
package app.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.talsara.gatekeeper.mnt.MntUtil;
import com.talsara.gatekeeper.mnt.config.ConfigData;

import java.io.File;

public class DeviceInfo
{
    /**
     * Short log tag passed to AppLogger for every message from this class.
     */
    public static final String TAG = "d";

    public static boolean isAdbEnabled(Context context)
    {
        // A missing setting reads as 0 and counts as disabled, and any nonzero value means
        // enabled.
        int enableADB = Settings.Global.getInt(
                context.getContentResolver(),
                Settings.Global.ADB_ENABLED, 0);
        return enableADB != 0;
    }

    /**
     * Returns 2 for connected Wi-Fi, 1 for connected mobile data and 0 otherwise. Wi-Fi is checked
     * first, so a device with both connected reports 2.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The per-type lookup can return null when the device has no such network type, which is
        // why each result is null-checked before use.
        NetworkInfo netInfoWifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if(netInfoWifi!=null && netInfoWifi.isAvailable() && netInfoWifi.isConnected()) {
            return 2; // Wi-Fi
        }

        NetworkInfo netInfoMobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if(netInfoMobile!=null && netInfoMobile.isAvailable() && netInfoMobile.isConnected()) {
            return 1; // mobile
        }
        AppLogger.logDebug(TAG, "Network is not available !!!");
        return 0; // no network
    }

    /**
     * Prefers the network country ISO from the telephony service and falls back to the
     * configuration locale when that is null or empty. If any step throws, the exception is logged
     * and whatever value was read so far, possibly null, is returned.
     */
    public static String getCountryCode(Context context)
    {
        String sCountryCode = null;

        try
        {
            TelephonyManager telephonies = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            sCountryCode = telephonies.getNetworkCountryIso();
            if (sCountryCode == null || sCountryCode.length() == 0) {
                Configuration configuration = context.getResources().getConfiguration();

                sCountryCode = "us"; // 기본값
                // Locale.getCountry gives an upper-case code, so a device with no network country
                // and locale en_US yields "US".
                sCountryCode = configuration.locale.getCountry();
            }
        }
        catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return sCountryCode;
    }

    /**
     * Returns "" only when the lookup throws; otherwise the value comes straight from
     * Settings.Secure.
     */
    public static String getAndroidId(Context context) 
    {
		String androidId = "";
		
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
			
		return androidId;
	}

    /**
     * Returns "" when the service is missing, the id is null or the call throws, for example with
     * a SecurityException when the phone-state permission is not granted.
     */
    public static String getDeviceId(Context context)
    {
    	String sDeviceId = "";

        try {
            TelephonyManager sManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (sManager != null) {
                String deviceId = sManager.getDeviceId();
                if(deviceId != null) sDeviceId = deviceId;
            }
        }
        catch (Exception e) {
        	AppLogger.logException(TAG, e);
        }

        return sDeviceId;
    }
    
    public static String getPhoneNumber(Context context) 
    {
        String sPhoneNumber = null;
        
        try {
            // 전화번호는 민감한 정보이기 때문에 PERMISSION 유/무에 따라 읽을 수 있다.
            if (Build.VERSION.SDK_INT < 23 || PermissionUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE))
            {
                TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telManager == null || "".equals(telManager))
                {
                    String sLocalPhoneNumber = MntDatabase.getTelephoneNumber(context);
                    return (sLocalPhoneNumber != null) ? sLocalPhoneNumber : "";
                }
                
                sPhoneNumber = telManager.getLine1Number();
                if (sPhoneNumber == null || "".equals(sPhoneNumber))
                {
                    String sLocalPhoneNumber = MntDatabase.getTelephoneNumber(context);
                    return (sLocalPhoneNumber != null) ? sLocalPhoneNumber : "";
                }
                else
                {
                    // 국제 번호(+82)를 국내 형식(0)으로 변환
                    if(sPhoneNumber.contains("+82"))
                    {
                        // replace rewrites every occurrence, so "+821012345678" becomes
                        // "01012345678".
                        sPhoneNumber = sPhoneNumber.replace("+82", "0");
                    }
                }
            }
            else {
                String sLocalPhoneNumber = MntDatabase.getTelephoneNumber(context);
                return (sLocalPhoneNumber != null) ? sLocalPhoneNumber : "";
            }
        }
        catch (Exception e) {
        	AppLogger.logException(TAG, e);
        }
        
        return sPhoneNumber;
    }
    
    /**
     * The SDK check guards the newer call, and SuppressLint silences the API-level warning.
     * Build.getSerial can throw SecurityException without phone-state access, and this method has
     * no try block, so that exception reaches the caller.
     */
    @SuppressLint("NewApi")
	public static String getSerialNumber(Context context) 
    {
        String sSerialNumber = "";
        
        if(Build.VERSION.SDK_INT >= 26)
        {
            sSerialNumber = Build.getSerial();
        }
        else {
            sSerialNumber = Build.SERIAL;
        }

        return sSerialNumber;
    }
    
    public static String getModel()
    {
        return Build.MODEL;
    }
    
    public static String getLanguage(Context context) 
    {
    	// Returns the language code of the current configuration locale, for example "en".
    	return context.getResources().getConfiguration().locale.getLanguage();
    }
    
    public static String getPlatformName()
    {
    	return "Android";
    }
    
    public static String getManufacturer()
    {
    	return Build.MANUFACTURER;
    }
    
    public static String getOsVersion()
    {
    	return android.os.Build.VERSION.RELEASE;
    }

    // 자동 날짜와 시간 설정이 되어 있는지 체크
    @SuppressLint("InlineApi")
    public static boolean isAutoTimeEnabled(Context context) {
        // The setting must equal exactly 1; a missing setting reads as 0 and counts as off.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AUTO_TIME, 0) == 1;
    }

    /// <summary>
    /// 루팅 파일과 루팅된 스마트폰에서만 볼 수 있는 디렉토리와 루팅된 스마트폰에서만 설치되는 패키지를 확인한다.
    /// 루팅 파일이 존재하면 "1"을 반환한다.
    /// </summary>
    public static String checkRootFiles(Context context)
    {
        boolean bResult = false;

        ConfigData configData = new ConfigData();

        configData.getRootFilePaths().split("|");
        // Each list is a pipe-separated string. The pipe is escaped because split takes a regex,
        // so "/a|/b" gives {"/a", "/b"}.
        String[] strRootingFile = configData.getRootFilePaths().split("\\|");

        String[] strRootingDir = configData.getRootDirectoryPaths().split("\\|");

        String[] strRootingApk = configData.getRootPackageNames().split("\\|");

        // The search runs in order over files, then directories, then installed packages. Each
        // stage runs only if the earlier ones found nothing, and the first hit ends its loop.
        int length = strRootingFile.length;
        for(int i=0; i< length; i++)
        {
            File  file = new File(strRootingFile[i]);
            if(file.exists())
            {
                bResult = true;
            }

            if(bResult)
            {
                break;
            }
        }

        if(!bResult)
        {
            length = strRootingDir.length;
            for (int i = 0; i < length; i++) {
                File dir = new File(strRootingDir[i]);
                // Only an existing directory counts here; a regular file at one of these paths
                // does not.
                bResult = dir.isDirectory();

                if (bResult) {
                    break;
                }
            }
        }

        if (!bResult) {
            length = strRootingApk.length;
            for (int i = 0; i < length; i++) {
                // A package counts as installed when PackageUtils returns a non-null version name
                // for it.
                if (PackageUtils.getInstalledVersionName(context.getPackageManager(), strRootingApk[i]) != null) {
                    bResult = true;
                    break;
                }
            }
        }

        return (bResult) ? "1" : "0";
    }

    /// <summary>
    /// Android Root 파일을 확인한다.
    /// 루팅 파일이 존재하면 "1"을 반환한다.
    /// </summary>
    public static String checkSuBinaries(Context context) {
        // 파일 읽기
        String[] strRootingFile = {
                "/system/bin/su",
                "/system/sbin/su",
                "/system/xbin/su",
                "/system/bin/.user/.su",
                "/dev/com.noshufou.android.su",
                "/data/app/com.tegrak.lagfix.apk",
                "/system/app/Superuser.apk",
                "/data/app/eu.chainfire.supersu.apk",
                "/data/app/com.noshufou.android.su.apk",
                "/data/app/com.jrummy.root.browserfree.apk"
        };

        String[] strRootingDir = {
                "/data/data/com.noshufou.android.su",
                "/data/data/com.tegrak.lagfix",
                "/data/data/eu.chainfire.supersu",
                "/data/data/com.noshufou.android.su",
                "/data/data/com.jrummy.root.browserfree"
        };

        String[] strRootingApk = {
                "com.tegrak.lagfix",
                "eu.chainfire.supersu",
                "com.noshufou.android.su",
                "com.jrummy.root.browserfree",
                "com.jrummy.busybox.installer",
                "me.blog.markan.UnRooting",
                "com.formyhm.hideroot"
        };

        // Runs the same three-stage search as checkRootFiles but over fixed lists, returning "1"
        // at the first file or directory hit.
        boolean bResult = false;
        int length = strRootingFile.length;
        File  file = null;

        for(int i=0; i< length; i++)
        {
            file = new File(strRootingFile[i]);

            // isFile means a directory sitting at one of these paths is not counted.
            bResult = file.isFile();
            if(bResult)
            {
                return "1";
            }
        }

        length = strRootingDir.length;
        for(int i=0; i< length; i++)
        {
            file = new File(strRootingDir[i]);
            bResult = file.isDirectory();

            if(bResult)
            {
                return "1";
            }
        }

        /// 루팅파일을 찾지 못하여 설치된 apk에서 검색한다.
        length = strRootingApk.length;
        // This stage is reached only when no file or directory matched.
        for(int i=0; i< length; i++)
        {
            if(PackageUtils.getInstalledVersionName(context.getPackageManager(), strRootingApk[i]) != null)
            {
                bResult = true;
                break;
            }
        }
        return (bResult) ? "1" : "0";
    }

    /**
     * Compares the ConfigData reference value with MntUtil.getSignatureHash, ignoring case. Any
     * exception, including a null reference value, is logged and yields false.
     */
    public static boolean isConfigMatched(Context context) {
        try {
            ConfigData configData = new ConfigData();
            return configData.getReferenceValue().equalsIgnoreCase(MntUtil.getSignatureHash(context));
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            return false;
        }
    }

}
