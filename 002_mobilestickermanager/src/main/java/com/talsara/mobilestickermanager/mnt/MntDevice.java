/*
 * Static helpers that read device facts from Build, Settings.Secure, TelephonyManager,
 * ConnectivityManager and /proc/mounts, covering identity, locale, network type and emulator
 * detection. Several lookups catch exceptions, log them through MntLog and return an empty string,
 * UNKNOWN or null instead of throwing. The external storage lookup chains readMountsFile,
 * isAvailableFileSystem and checkMicroSDCard to narrow the mount points down to a single removable
 * card path, or to none.
 */
package com.talsara.mobilestickermanager.mnt;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class MntDevice {
	/**
	 * Return codes of checkNetwork.
	 */
	public static final int MOBILE = 1;
	public static final int WIFI = 2;
	public static final int WIMAx = 3;
	public static final int NOT_USED = 0;
	public static final String EMPTY = "";
	public static final String ROOTING = "1";
	public static final String NOT_ROOTING = "0";
	public static final String UNKNOWN = "unknown";
	
	private static final String TAG = MntDevice.class.getSimpleName();
	
	private static String m_deviceId = null;
	private static String m_deviceType = null;
	
	/** OS버전 정보 수집 */
	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/** 에물레이터 구동 확인 */
	public static boolean isRunningOnEmulator() {
		// A single match on fingerprint, model or manufacturer marks the device as an emulator.
		// The later checks run only when none of these match.
		boolean bGenymotion = Build.FINGERPRINT.startsWith("generic") ||
				Build.FINGERPRINT.startsWith("unknown") ||
				Build.MODEL.contains("google_sdk") ||
				Build.MODEL.contains("Emulator") ||
				Build.MODEL.contains("Android SDK built for x86") ||
				Build.MANUFACTURER.contains("Genymotion");

		if (bGenymotion)
			return true;
		
		// Requires both brand and device to begin with generic, so a device with only one generic
		// field is not flagged by this check.
		bGenymotion |= Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic");
		if (bGenymotion)
			return true;

		bGenymotion |= "google_sdk".equals( Build.PRODUCT );
		if (bGenymotion)
			return true;

		return bGenymotion;
	}

	/** BlueStacks 공유 폴더 확인 */
	public static boolean onBlueStacks()
	{
		// Only the existence of a shared folder under primary external storage is checked. Its
		// contents are not read.
		File sdcircusFolder = new File(Environment.getExternalStorageDirectory().toString() + File.separatorChar + "windows" + File.separatorChar + "BstSharedFolder");
		if(sdcircusFolder.exists())
			return true;
		else 
			return false;
	}
	
	/**
	 * 안드로이드 디바이스 고유번호를 반환하는 함수
	 */
	public static String getSSAID(Context context) {
		String deviceId = "";

		try {
			// Settings returns null when ANDROID_ID is absent. A thrown exception leaves the empty
			// default in place.
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch(NullPointerException ex) {
			MntLog.writeE(TAG, ex);
		} catch (Exception ex) {
			MntLog.writeE(TAG, ex);
		}
		return deviceId;
	}
	/** 단말기 IMEI 번호 수집 */
	public static String getIMEI(Context context) {

		String deviceId = "";

		try {
			// A null telephony service or a null device id both yield an empty string.
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
			{
				deviceId = tm.getDeviceId();
				if (deviceId == null)
					deviceId = "";
			}
		} catch (NullPointerException ex) {
			MntLog.writeE(TAG, ex);
		} catch (Exception ex) {
			MntLog.writeE(TAG, ex);
		}

		return deviceId;
	}
	
	/** 단말기 시리얼 번호 수집 */
	public static String getSerialNumber (Context context) {
		String deviceSerialID = "";
		// From API 26 the serial comes from Build.getSerial(), which throws SecurityException
		// without phone-state permission. That exception is not caught here and propagates to the
		// caller.
		if(android.os.Build.VERSION.SDK_INT >= 26) {
			deviceSerialID = Build.getSerial();
		}else {
			deviceSerialID = Build.SERIAL;
		}
		return deviceSerialID;
	}

	/** 단밀기 USIM ID 수집 */
	public static String getUsimId(TelephonyManager tm) {
		// A null manager keeps UNKNOWN, and a null or empty SIM serial also returns UNKNOWN.
		String usimID = UNKNOWN;
		
		try {
			if (tm != null && !EMPTY.equals (tm))
			{
				usimID = tm.getSimSerialNumber ();
				
				if (usimID == null || EMPTY.equals(usimID) )
					return UNKNOWN;
			}
		}
		catch (NullPointerException ex)
		{
			MntLog.writeE(TAG, ex);
		}
		catch (Exception ex)
		{
			MntLog.writeE(TAG, ex);
		}
		
		return usimID;
	}
	
	/** 단밀기 USIM ID 수집 */
	public static String getUsimId(Context context) {
		String usimID = UNKNOWN;
		
		try {
			// Unlike the TelephonyManager overload, a null service here causes an exception that
			// is caught, leaving UNKNOWN.
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			usimID = tm.getSimSerialNumber ();
			if (usimID == null || EMPTY.equals(usimID) )
				usimID = UNKNOWN;
		}
		catch (NullPointerException ex)
		{
			MntLog.writeE(TAG, ex);
		}
		catch (Exception ex)
		{
			MntLog.writeE(TAG, ex);
		}
		
		return usimID;
	}
	
	/** 단말기 단말기 언어 설정값 */
	public static String getLanguage(Context context)
	{
		Configuration config = context.getResources().getConfiguration();
		return config.locale.getLanguage();
	}
	
	/** 단말기 국가 코드 */
	public static String getCountryCode(Context context) {
		String countryCode = null;

		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService (Context.TELEPHONY_SERVICE);
			// Prefers the country ISO code of the current network. When that is null or empty, the
			// country of the configuration locale is used instead. If an exception occurs before
			// either value is set, the method returns null.
			countryCode = tm.getNetworkCountryIso ();

			if (countryCode == null || countryCode.length () == 0) 
			{				
				Configuration config = context.getResources ().getConfiguration ();
				countryCode = "us";
				countryCode = config.locale.getCountry ();
			}
		} 
		catch (NullPointerException ex)
		{
			MntLog.writeE(TAG, ex);
		}
		catch (Exception ex)
		{
			MntLog.writeE(TAG, ex);
		}

		return countryCode;
	}
	
	/** 단말기 네트워크 연결 상태 확인 
	 * @return int(WIFI, MOBILE or NOT_USED)
	 */
	public static int checkNetwork(Context context) {
		final ConnectivityManager cManager = (ConnectivityManager)context.getSystemService (Context.CONNECTIVITY_SERVICE);
		final String network_state = "Network is not available !!!";
		
		// Wi-Fi is checked first, so a device connected to both Wi-Fi and mobile reports WIFI.
		NetworkInfo info = cManager.getNetworkInfo (ConnectivityManager.TYPE_WIFI);
		if (info != null && info.isAvailable () && info.isConnected ()) 
			return WIFI;
		
		info = cManager.getNetworkInfo (ConnectivityManager.TYPE_MOBILE);
		if (info != null && info.isAvailable() && info.isConnected ())
			return MOBILE;
		
		info = cManager.getNetworkInfo (ConnectivityManager.TYPE_WIMAX);
		if (info != null && info.isAvailable () && info.isConnected ())
			return MOBILE;
		
		MntLog.writeD(TAG, network_state);
		return NOT_USED;
	}
	
	/** 단말기 Device 이름 */
	public static String getModelName() {
		return Build.MODEL;
	}
	
	/** 단말기 제조사  */
	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}
	
	public static String getPlaform() {
		return "Android";
	}

	/**
	 * 단말기의  외부 저장소필 파일 시스템 경로
	 */
	public static String getExternalStorageDirectory() {
		// Each candidate is removed unless it is an existing directory, avoids the excluded paths,
		// reports a nonzero size and is not an emulated path.
		List<String> dirs = readMountsFile(); 

		for (int i = 0; i < dirs.size(); i++)
		{
			String fileSystem = dirs.get(i);
			File dir = new File(fileSystem);
			if (dir.exists() && dir.isDirectory())
			{
				if (!isAvailableFileSystem(fileSystem))  {
					// Decrementing i after the removal keeps the element that shifts into index i
					// from being skipped.
					dirs.remove(i--); 
					continue;
				}

				if (!checkMicroSDCard(fileSystem)) {
					dirs.remove(i--); 
					continue;
				}
				
				// emulated 디렉토리는 제외
				if (fileSystem.contains("/emulated")) {
					dirs.remove(i--); 
				}
			}
			else
			{
				dirs.remove(i--); 
			}
		}

		// 파일 시스템이 하나만 남은 경우 해당 경로를 반환하고, 그 외에는 빈 문자열을 반환한다.
		if (dirs.size() == 1)
		{
			return dirs.get(0);
		}
		else
		{
			return EMPTY;
		}
	}

	/**
	 * 파일시스템이 단말기 저장소용으로 사용 가능한지 확인한다.
	 */
	private static boolean isAvailableFileSystem(String fileSystem)
	{
		// Matching is by substring anywhere in the path. For example, any mount point containing
		// legacy is rejected, not only paths that start with these entries.
		String [] unAvailableFileSystemList = 
			{ "/dev", "/mnt/asec", "/mnt/obb", "/mnt/secure", "/mnt/media_rw", "/mnt/shell", "/system", "/data", "/cache", "/efs", "/firmware", "legacy" };

		for (String unAvailableFileSystem : unAvailableFileSystemList)
		{
			if (fileSystem.contains(unAvailableFileSystem)) 
				return false;
		}
		
		// /sdcard link 파일 시스템은 제외
		if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(fileSystem))
			return false;

		return true;
	}

	/**
	 * MicroSDCard 인지 여부 확인
	 */
	private static boolean checkMicroSDCard(String fileSystem)
	{
		try {
			// StatFs throws for a path it cannot stat, and the catch turns that into false. A
			// total size of blockSize times count below 1 is also rejected, for example 4096-byte
			// blocks times 0 blocks equals 0.
			StatFs stat = new StatFs(fileSystem);
			
			long blockSize = stat.getBlockSize();
			long count = stat.getBlockCount();
			
			if ((blockSize * count) < 1)
				return false;
		}
		catch (NullPointerException ex)
		{
			MntLog.writeE(TAG, ex);
			return false;
		}
		catch (Exception ex)
		{
			MntLog.writeE(TAG, ex);
			return false;
		}
		
		return true;
	}

	/**
	 * "/proc/mounts" 파일을 읽어 단말기 파일 시스템 정보를 읽는다  
	 */
	private static List<String> readMountsFile()
	{
		// Scan the mounts file and add to list
		List<String> list = new ArrayList<String>();

		Scanner scanner = null;
		try
		{
		    // Each mounts line reads as device, mount point, type, options and so on. After
		    // splitting on spaces or tabs, only the mount point at index 1 is kept.
		    scanner = new Scanner(new File("/proc/mounts"));
		    while (scanner.hasNext())
		    {
		        String line = scanner.nextLine();
		        // Three groups of source devices qualify: vold block devices, extSdCard or
		        // /data/media sources, and FUSE mounts. Lines with any other source are skipped.
		        if (line.startsWith("/dev/block/vold/"))
		        {
		            String[] lineElements = line.split("[ \t]+");
		            String element = lineElements[1];
		            list.add(element);
		        }
		        else if (line.startsWith("/mnt/media_rw/extSdCard") || line.startsWith("/data/media"))
		        {
		            String[] lineElements = line.split("[ \t]+");
		            String element = lineElements[1];
		            list.add(element);
		        }
		        else if (line.startsWith("/dev/fuse"))
		        {
		            String[] lineElements = line.split("[ \t]+");
		            String element = lineElements[1];
		            list.add(element);
		        }
		    }
		}
		catch (NullPointerException ex)
		{
			MntLog.writeE(TAG, ex);
		}
		catch (Exception ex)
		{
			MntLog.writeE(TAG, ex);
		}
		finally
		{
		    // An error partway through reading returns the mount points gathered so far. The
		    // scanner is closed whenever it was opened.
		    if (scanner != null)
		    {
			    try
			    {
			    	scanner.close();
			    }
			    catch (Exception ex)
			    {
					MntLog.writeE(TAG, ex);
			    }
		    }
		}

		return list;
	}
}
