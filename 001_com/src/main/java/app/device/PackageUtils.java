/*
 * Wraps PackageManager lookups about installed packages: presence, version name and code, first
 * install time, target SDK and this app's installer. It also starts the system install and
 * uninstall screens through intents. Lookup failures map to fixed results (false, null, "" or -1),
 * so callers must check for those values. compareVersion compares dotted version strings as text
 * after padding each segment, while compareVersionNumbers compares the first differing segment as
 * a number.
 */
package app.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.talsara.gatekeeper.mnt.MntUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

@SuppressWarnings({"unused", "RedundantThrows"})
public class PackageUtils
{
	public static final String LOG_TAG = "a";
	
	public static boolean isPackageInstalled(PackageManager packageManager, String packageName)
	{
		try
		{
			// Null or empty names are rejected before reaching PackageManager.
			if(packageName == null || "".equals(packageName))
			{
				AppLogger.logError(LOG_TAG,"input error: [" + packageName + "]");
				return false;
			}

			// getPackageInfo throws NameNotFoundException for an absent package, which ends in
			// false with no log entry.
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			if(packageInfo != null)
			{
				return true;
			}
			else
			{
				AppLogger.logError(LOG_TAG,"PackageInfo is null: " + packageName);
				return false;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// not installed
		}
		catch(Exception e)
		{
			AppLogger.logError(LOG_TAG,"packageName Exception: " + packageName);
			AppLogger.logError(LOG_TAG,""+e);
		}

		return false;
	}

	public static String getInstalledVersionName(PackageManager packageManager, String packageName)
	{
		try
		{
			if(packageName == null || "".equals(packageName))
			{
				AppLogger.logError(LOG_TAG,"input error: [" + packageName + "]");
				return null;
			}

			// This is the same lookup as isPackageInstalled but returns versionName; null covers
			// bad input, an absent package and any other exception.
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			if(packageInfo != null)
			{
				return  packageInfo.versionName;
			}
			else
			{
				AppLogger.logError(LOG_TAG,"PackageInfo is null: " + packageName);
				return null;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// not installed
		}
		catch(Exception e)
		{
			AppLogger.logError(LOG_TAG,"packageName Exception: " + packageName);
			AppLogger.logException(LOG_TAG,e);
		}

		return null;
	}

	public static int compareVersion(String version1, String version2)
	{
		// The comparison is by character, so it returns a raw difference rather than -1, 0 or 1.
		// For example, "1.2.10" vs "1.2.9" pad to "  1  2 10" and "  1  2  9"; '1' sorts after ' '
		// at the first difference, so the result is positive. Segments longer than three
		// characters are not padded. "1.2" vs "1.2.0" comes out negative because the shorter
		// string is a prefix of the longer one.
		String paddedVersion1 = padVersion(version1);
		String paddedVersion2 = padVersion(version2);
		return paddedVersion1.compareTo(paddedVersion2);
	}    

	public static Integer compareVersionNumbers(String oldVersion, String newVersion)
	{
		// split takes a regex, hence the escaped dot.
		List<String> version1 = new ArrayList<>(Arrays.asList(oldVersion.split("\\.")));
		List<String> version2 = new ArrayList<>(Arrays.asList(newVersion.split("\\.")));
		// pad the shorter version with "0" segments
		while(true)
		{
			// Example: for "1.2" vs "1.10.1", the first list gains "0" and becomes 1,2,0.
			if (version1.size() == version2.size()) break;
			if (version1.size() < version2.size()) version1.add("0");
			else version2.add("0");
		}
		// revisionCode counts the leading segments that are equal as text. For 1,2,0 vs 1,10,1 it
		// stops at 1, and 2 vs 10 then gives -1.
		int revisionCode = 0;
		for (int i = 0; i < version1.size(); i++)
		{
			if(i >= version1.size() || i >= version2.size()
				|| !version1.get(i).equals(version2.get(i))) break;
			revisionCode++;
		}
		// The first differing segment is compared as an integer, so "1.01" vs "1.1" returns 0. A
		// non-numeric segment throws NumberFormatException to the caller. When every segment
		// matches, the padded lists have equal size and the fallback yields 0.
		return revisionCode < version1.size() && revisionCode < version2.size() ?
				Integer.signum(Integer.valueOf(version1.get(revisionCode)).compareTo(Integer.valueOf(version2.get(revisionCode)))):
				Integer.signum(version1.size() - version2.size());
	}    

	// Example: "1.2.10" becomes "  1  2 10". Each segment is right-justified in at least three
	// characters.
	public static String padVersion(String version)
	{
		return padSegments(version, ".", 3);
	}    

	public static String padSegments(String version, String characterToSplitBy, int padding)
	{
		// Pattern.LITERAL makes the separator match as plain text, so "." splits only on dots.
		// split drops trailing empty segments.
		Pattern pattern = Pattern.compile(characterToSplitBy, Pattern.LITERAL);
		String[] split = pattern.split(version);
		StringBuilder paddedVersion = new StringBuilder();
		for (String segment : split)
		{
			paddedVersion.append(String.format("%" + padding + "s", segment));
		}    
		return paddedVersion.toString();
	}    

	public static String getVersionName(Context context, String packageName)
	{
		        try
		{
            PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			return packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException ignored)
		{
		}
		// An absent package gives "" here, unlike the null from getInstalledVersionName.
		return "";
	}    

	public static int getVersionCode(Context context, String packageName)
	{
		try
		{
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			return packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException ignored)
		{
		}
		// -1 marks an absent package.
		return -1;
	}    

	public static String getFirstInstallTime(Context context, String packageName)
	{
        String time = null;
		try
		{
            PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

			// firstInstallTime is epoch milliseconds; MntUtil.formatTime does the formatting.
			time = MntUtil.formatTime(packageInfo.firstInstallTime);
		}
		catch (PackageManager.NameNotFoundException ex)
		{
			AppLogger.logException(LOG_TAG,ex);
		}
        // Stays null when the package is not found.
        return time;
	}    
	
	public static int getTargetSdkVersion(Context context, String packageName)
	{
		// Stays -1 when the lookup throws for any reason.
		int targetSdkVersion = -1;
		try
		{
            PackageManager packageManager = context.getPackageManager();
			ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
			if (ai != null) {
				targetSdkVersion = ai.targetSdkVersion;
			}
		} catch (Exception ex) {
			AppLogger.logException(LOG_TAG,ex);
		}
		return targetSdkVersion;
	}

	/**
	 * @return installer package name of this app, or null on error
	 */
	public static String getInstallerPackageName2(Context context)
	{
		String installerName = null;
		try
		{
            PackageManager packageManager = context.getPackageManager();
			installerName = packageManager.getInstallerPackageName(context.getPackageName());
		}
		catch (Exception ex)
		{
			AppLogger.logException(LOG_TAG,ex);
		}
		return installerName;
	}

	public static boolean installApk(Context context, String filePath)
	{
		try
		{
			File installApk = new File(filePath);
			if (!installApk.exists()) {
				AppLogger.logError(LOG_TAG, filePath + " file is not exist.");
				return false;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				Intent intent;
				Uri uri;
				uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", installApk);
				intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
				// setFlags replaces all flags, so it must come before addFlags; the read grant
				// lets the installer open the content URI.
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// NEW_TASK lets this start from a context that is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				context.startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(installApk), "application/vnd.android.package-archive");
				context.startActivity(intent);
			}
			// true means the install screen was started, not that the package was installed.
			return true;
		}
		catch(Exception e)
		{
			AppLogger.logException(LOG_TAG,e);
		}
		return false;
	}

	public static boolean requestUninstall(Context context, String packageName)
	{
		try
		{
			// ACTION_DELETE with a "package:" URI opens the system's uninstall confirmation; true
			// only means that screen was launched.
			String packageURI = "package:" + packageName;
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
			uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			uninstallIntent.setData(Uri.parse(packageURI));
			context.startActivity(uninstallIntent);

			return true;
		} catch (Exception e)
		{
			AppLogger.logException(LOG_TAG, e);
		}
		return false;
	}
	
	public static boolean requestUninstallDialog(Context context, String packageName)
	{
		try
		{
			// Builds the same ACTION_DELETE intent as requestUninstall, with the same result
			// meaning.
			String packageURI = "package:" + packageName;
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
			uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			uninstallIntent.setData(Uri.parse(packageURI));
			context.startActivity(uninstallIntent);

			return true;
		} catch (Exception e)
		{
			AppLogger.logException(LOG_TAG, e);
		}
		return false;
	}
}
