package com.talsara.mobilestickermanager.lib;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talsara.mobilestickermanager.manager.BroadcastReceiverGDA;
import com.talsara.mobilestickermanager.mnt.MntLog;

public class LibGDA {

	private static final String TAG = LibGDA.class.getSimpleName();
	public static final int DEVICE_ADMIN_RETURE_CODE = 1000;

	/***
	 *
	 * @param context : Context
	 * @return null if administrator not actived; DevicePolicyManager class
	 * otherwise
	 */
	public static DevicePolicyManager getGDA(Context context) {
		DevicePolicyManager dpm = null;
		try{
			ComponentName devAdmin = new ComponentName(context, BroadcastReceiverGDA.class);
			dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			if (!dpm.isAdminActive(devAdmin)) {
				dpm = null;
			}
		}catch(NullPointerException e){
			MntLog.writeE(TAG, e);
		}catch(Exception e){
			MntLog.writeE(TAG, e);
		}
		return dpm;
	}
	
	/**
	 * requestDeviceAdmin() : request device admin
	 * @param context : Activity context
	 * @param returnCode : DEVICE_ADMIN_RETURE_CODE(1000)
	 * @return true if the request activity was started, otherwise false
	 */
	public static boolean requestDeviceAdmin(Context context, int returnCode) {
		boolean bResult = false;
		try {
			ComponentName componentName = getComponentName(context);
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
			
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "request device admin");
			((Activity) context).startActivityForResult(intent, returnCode);
			bResult = true;
		} catch (Exception e) {
			MntLog.writeE(TAG, e);
		}
		return bResult;
	}

	/**
	 * enablePolicyAll() : enable all policy
	 * @param context : Context
	 * @return true if success, otherwise false
	 */
	public static boolean enablePolicyAll(Context context)
	{
		boolean bResult = false;
		try {
			bResult = true;
			
			//camera
			enableCamera(context, true);
		} catch (Exception e) {
			MntLog.writeE(TAG, e);
			bResult = false;
		}
		return bResult;
	}

	/**
	 * enableCamera() : Camera Enable/Disable
	 * @param context : Context
	 * @param bFlag : false-Disable true-Enable
	 * @return true if success, otherwise false
	 */
	public static boolean enableCamera(Context context, boolean bFlag) {
		boolean bResult;

		bResult = true;

		int iVersion = Build.VERSION.SDK_INT;

		if(iVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			bResult = false;
		}
		else
		{
			try {

				if (bFlag) {
					DevicePolicyManager dm = getGDA(context);
					ComponentName deviceAdmin = new ComponentName(context, BroadcastReceiverGDA.class);
					if (dm != null)
					{
						if (dm.getCameraDisabled(deviceAdmin)) {
							// enable the camera: setCameraDisabled(false)
							dm.setCameraDisabled(deviceAdmin, !bFlag);
						}
					}
				}
				else
				{
					DevicePolicyManager dm = getGDA(context);
					ComponentName deviceAdmin = new ComponentName(context, BroadcastReceiverGDA.class);

					if (dm != null)
					{
						if (!dm.getCameraDisabled(deviceAdmin)) {
							// disable the camera: setCameraDisabled(true)
							dm.setCameraDisabled(deviceAdmin, !bFlag);
						}
					}
				}


			} catch (NullPointerException e) {
				MntLog.writeE(TAG, e);
				bResult = false;
			}
			catch (Exception e) {
				MntLog.writeE(TAG, e);
				bResult = false;
			}
		}

		return bResult;
	}

	/**
	 * getComponentName() : GetComponent for device policy manager
	 * @param context : Context
	 * @return null for an exception error , otherwise component name for Device Policy Master
	 */
	public static ComponentName getComponentName(Context context) {
		ComponentName cmpName = null;
		try {
		    cmpName = new ComponentName(context, BroadcastReceiverGDA.class);
		} catch (Exception e) {
			MntLog.writeE(TAG, e);
		}
		return cmpName;
	}

	/**
	 * LibGDA.java removeDeviceAdmin
	 * 
	 * @param context
	 *            : Context
	 */
	public static void removeDeviceAdmin(Context context) {
		MntLog.writeD(TAG, "[removeDeviceAdmin] Call");
		DevicePolicyManager mDPM = null;

		mDPM = getGDA(context);

		try {
			ComponentName cNM = getComponentName(context);

			mDPM.removeActiveAdmin(cNM);
			
		} catch (Exception e) {
			MntLog.writeE(TAG, e);
		}
	}

}
