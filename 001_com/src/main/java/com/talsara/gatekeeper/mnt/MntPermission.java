package com.talsara.gatekeeper.mnt;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.talsara.gatekeeper.app.config.Agent;
import com.talsara.gatekeeper.service.ServiceAccessibility;

import java.util.ArrayList;
import app.device.AppLogger;

/**
 * Static helpers for checking and requesting runtime permissions and special access such as usage
 * stats, accessibility and overlays. Below API 23 runtime permissions are granted at install, so
 * the checks report granted or return an empty array.
 */
public class MntPermission
{
	private static final String TAG = MntPermission.class.getSimpleName();
	
	public static String[] PERMISSION_ARRAY_STANDARD = new String[] {
		android.Manifest.permission.WRITE_EXTERNAL_STORAGE
		,android.Manifest.permission.RECORD_AUDIO
	};

	public static String[] PERMISSION_ARRAY_STORE = new String[] {
		android.Manifest.permission.WRITE_EXTERNAL_STORAGE
		,android.Manifest.permission.CAMERA
	};
	
	public static String[] PERMISSION_ARRAY_STORE_SS = new String[] {
		android.Manifest.permission.READ_PHONE_STATE
		,android.Manifest.permission.ACCESS_FINE_LOCATION
		,android.Manifest.permission.ACCESS_COARSE_LOCATION
		,android.Manifest.permission.WRITE_EXTERNAL_STORAGE
		,android.Manifest.permission.RECORD_AUDIO
		,android.Manifest.permission.CAMERA
	};
	
	private static String[] PERMISSION_ARRAY_SOUNDQR = new String[] {
		android.Manifest.permission.RECORD_AUDIO
		,android.Manifest.permission.CAMERA
	};
	
	/**
	 * This is the set used by checkPermission(Context). It refers to the same array object as
	 * PERMISSION_ARRAY_STORE, so reassigning the field switches sets, while changing an element
	 * changes both.
	 */
	public static String[] PERMISSION = PERMISSION_ARRAY_STORE;
	public static String[] PERMISSION_ARRAY_LOCATION = {android.Manifest.permission.ACCESS_FINE_LOCATION,android.Manifest.permission.ACCESS_COARSE_LOCATION};
	public static String[] PERMISSION_ARRAY_OPTIONAL = {android.Manifest.permission.RECORD_AUDIO,android. Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
	
	/**
	 * Usage access is an app op rather than a runtime permission, so checkSelfPermission cannot
	 * report it. Any failure, such as a missing package, counts as not granted.
	 */
	public static boolean checkUsageStatsPermission(Context context)
	{
		boolean bApproved = false;
		
		try
		{
			// Below API 21 there is no usage access to check, so it is treated as granted.
			if(Build.VERSION.SDK_INT < 21)
				return true;
			
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);  
			AppOpsManager appOpsManager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
			
			// Only MODE_ALLOWED counts; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all give
			// false.
			int mode = appOpsManager.checkOp("android:get_usage_stats", appInfo.uid, appInfo.packageName);
			bApproved = mode == AppOpsManager.MODE_ALLOWED; 
		}
		catch(Exception e)
		{
			bApproved = false;
		}
		
		return bApproved;
	}
	
	/**
	 * Returns true whenever the check does not apply: below API 24, when accessibility use is
	 * disabled, or for the manufacture API type. Otherwise it is true only if ServiceAccessibility
	 * appears in the enabled services setting.
	 */
	public static boolean checkAccessibilityEnabled(Context context) 
    {
		if(Build.VERSION.SDK_INT >= 24 && Agent.useAccessibility() != Agent.AGENT_ACCESSIBILITY_DISABLE)
		{
			if(Agent.getAPIType(context) == Agent.AGENT_TYPE_MANUFACTURE)
				return true;
			
	    	// Entries in the setting look like "package/full.Class.Name" and are separated by
	    	// colons. The comparison ignores case.
	    	String service = context.getPackageName() + "/" + ServiceAccessibility.class.getName();
	    	// Stays 0 when the setting is absent, which is treated as disabled.
	    	int accessibilityEnabled = 0;
	    
	    	// Check if accessibility is enabled
	        try {
	            accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
	            AppLogger.logDebug(TAG,"ACCESSIBILITY: " + accessibilityEnabled);
	        } catch (Settings.SettingNotFoundException e) {
	            // Settings not found
	            AppLogger.logDebug(TAG, "Error finding setting, default accessibility to not found: " + e.getMessage());
	        }
	        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
	    
	      // Look for this service among the enabled accessibility services
	        if(accessibilityEnabled == 1) {
	        	AppLogger.logDebug(TAG,"***ACCESSIBILIY IS ENABLED***: ");
	        
	            String settingValue = Settings.Secure.getString(context.getContentResolver(),
	            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
	            AppLogger.logDebug(TAG,"Setting: " + settingValue);
	            if (settingValue != null) { 
	                mStringColonSplitter.setString(settingValue);
	                while (mStringColonSplitter.hasNext()) {
	                	String accessabilityService = mStringColonSplitter.next();
	              	  AppLogger.logDebug(TAG,"Setting: " + accessabilityService);
	                    if (accessabilityService.equalsIgnoreCase(service)) {
	                    	AppLogger.logDebug(TAG,"We've found the correct setting - accessibility is switched on!");
	                        return true;
	                    }
	                }
	            }
	        	AppLogger.logDebug(TAG,"***END***");
	        }
	        else {
		    	AppLogger.logDebug(TAG,"***ACCESSIBILIY IS DISABLED***");
	        }
	        return false;
		}
		return true;
    }
    
    /**
     * The result comes back to the caller's onActivityResult with request code 5472. Like the
     * check above, this is skipped for the manufacture API type.
     */
    public static void requestAccessibility(Activity activity)
    {
    	if(Agent.getAPIType(activity) == Agent.AGENT_TYPE_MANUFACTURE) 
    		return;
    		
    	activity.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 5472);			
    }
    
    public static void requestAccessibilityNForResult(Activity activity)
    {
    	if(Agent.getAPIType(activity) == Agent.AGENT_TYPE_MANUFACTURE) 
    		return;
    	
		Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		// Opens settings in a fresh task and expects no result, unlike requestAccessibility.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
    }
    
	@TargetApi(23)
	public static void requestUsageStatsPermission(Activity activity)
	{
		Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
		activity.startActivityForResult(intent, 5471);
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	public static boolean checkAlertPermission(Context context)
	{
		if (Build.VERSION.SDK_INT < 23)
			return true;
    	
		return Settings.canDrawOverlays(context);
	}
	
	public static boolean checkPermission(Context context,String permission)
	{
		if(Build.VERSION.SDK_INT < 23)
			return true;
		
		return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * Returns the entries of PERMISSION that are not yet granted, in array order. It is never
	 * null, and it is empty when everything is granted or below API 23.
	 */
	public static String[] checkPermission(Context context)
	{
		if (Build.VERSION.SDK_INT < 23)
			return new String[0];
		
		ArrayList<String> permissions = new ArrayList<String>();
		
		String[] result;
		
		for (String permission : PERMISSION)
		{
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				permissions.add(permission);
		}
		
		if(permissions.size()>0)
		{
			result = new String[permissions.size()];
			result = permissions.toArray(result);
		}
		else
			result = new String[0];
		
		AppLogger.logDebug(TAG, "CheckPermission result :"+result.length);
		return result;
	}
	
	/**
	 * Same as above for a caller-supplied array; a null array throws NullPointerException.
	 */
	public static String[] checkPermission(Context context, String[] permission_array)
	{
		if (Build.VERSION.SDK_INT < 23)
			return new String[0];
		
		ArrayList<String> permissions = new ArrayList<String>();
		
		String[] result;
		
		for (String permission : permission_array)
		{
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				permissions.add(permission);
		}
		
		if(permissions.size()>0)
		{
			result = new String[permissions.size()];
			result = permissions.toArray(result);
		}
		else
			result = new String[0];
		
		return result;
	}
	
	/**
	 * Always returns true, whether or not a dialog was shown. The outcome arrives in
	 * onRequestPermissionsResult with code 5468, and nothing is requested when the permission is
	 * already granted.
	 */
	public static boolean requestPermission(Activity activity, String permission)
	{
		if(Build.VERSION.SDK_INT < 23)
			return true;
		
		if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) 
			activity.requestPermissions(new String[] { permission }, 5468 );
		
		return true;
		
	}
	
	@TargetApi(23)
    public static void requestPermission(Activity activity, String[] permissions, int requestCode)
	{
		try
		{
			for(String permission : permissions)
			{
				activity.shouldShowRequestPermissionRationale(permission);
			}
			
			for(String permission : permissions)
				AppLogger.logDebug(TAG,"Diabled permission ( "+permission +" )");
			
			activity.requestPermissions(permissions, requestCode);
		}
		catch(Exception e)
		{
			AppLogger.logException(TAG, e);
		}
	}
	
	/**
	 * Same as requestPermission(Activity, String) but with the caller's request code.
	 */
	public static boolean requestPermission(Activity activity, String permission,int code)
	{
		if(Build.VERSION.SDK_INT < 23)
			return true;
		
		if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) 
			activity.requestPermissions(new String[] { permission }, code );
		
		return true;
	}

	public static void requestReleasePermission(Activity activity)
	{
		// Opens this app's details page, where permissions can be changed by hand.
		activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
	}

	@TargetApi(23)
	public static void requestPermission(Activity activity, int requestCode, String[] permissions)
	{
		try
		{
			for (String permission : permissions)
			{
				activity.shouldShowRequestPermissionRationale(permission);
			}

			for (String permission : permissions)
				AppLogger.logDebug(TAG, "Diabled permission ( " + permission + " )");

			activity.requestPermissions(permissions, requestCode);
		}
		catch (Exception e)
		{
			AppLogger.logException(TAG, e);
		}
	}
}
