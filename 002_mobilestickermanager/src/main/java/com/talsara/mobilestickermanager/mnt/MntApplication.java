package com.talsara.mobilestickermanager.mnt;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class MntApplication {
	private static final String TAG = MntApplication.class.getSimpleName();

	/**
	 * Despite the name, this yields the package's targetSdkVersion. -1 means the lookup failed.
	 */
	public static int getVersionCodeTarget(Context context, String packageName) {
		ApplicationInfo applicationInfo;
		int versionCode = -1;
		try {
			applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
			if (applicationInfo != null) {
				versionCode = applicationInfo.targetSdkVersion;
			}
		} catch (Exception e) {
			MntLog.writeE(TAG, e);
		}
		return versionCode;
	}

	/**
	 * Compares dotted versions part by part as numbers, so "10.0" is above "4.1". A missing or
	 * non-numeric part counts as 0, so "" and "0" are below every version.
	 */
	public static int versionCompare(String version1, String version2) {
		String[] v1 = version1.split("\\.");
		String[] v2 = version2.split("\\.");
		for (int i = 0; i < Math.max(v1.length, v2.length); i++) {
			int n1 = i < v1.length ? toNumber(v1[i]) : 0;
			int n2 = i < v2.length ? toNumber(v2[i]) : 0;
			if (n1 != n2) {
				return n1 < n2 ? -1 : 1;
			}
		}
		return 0;
	}

	private static int toNumber(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
