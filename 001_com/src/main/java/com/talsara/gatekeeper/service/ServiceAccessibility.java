package com.talsara.gatekeeper.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.app.config.Agent;
import com.talsara.gatekeeper.mnt.MntApplication;
import com.talsara.gatekeeper.mnt.MntNotification;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.control.DeviceAdminHelper;
import app.device.AppLogger;

/**
 * Watches system settings screens and, while MntUtil.isDeviceLocked passes, sends the user away
 * from the device admin screen for this agent and from the accessibility screen that lists it.
 */
public class ServiceAccessibility extends AccessibilityService
{
	private static final String TAG = ServiceAccessibility.class.getSimpleName();

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event)
	{
		if(event == null)
			return;
		
		try
		{
			// This is stricter than MntPermission.checkAccessibilityEnabled: events are handled
			// only when accessibility use is set to enabled, not merely when it is set to
			// something other than disabled.
			if((Build.VERSION.SDK_INT < 24) || (Agent.AGENT_ACCESSIBILITY_ENABLE != Agent.useAccessibility())) return;

			// Applies only when both the target SDK and the device are Android 9 or later.
			if((MntApplication.getVersionCodeTarget(this, getPackageName()) >= Build.VERSION_CODES.P) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P))
			{
				Notification notification = new Notification();
				startForeground(0, notification);
			}

			if(!MntUtil.isDeviceLocked(this))
				return;

			if(event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
			{
				if(event.getPackageName() == null	|| event.getClassName() == null) return;

				String packageName = event.getPackageName().toString();

				// Only the two settings packages are inspected; events from any other package
				// return early.
				if((!"com.android.settings".equals(packageName)) && (!"com.android.settingsaccessibility".equals(packageName)))
					return;
				
				// flattenToShortString drops the package prefix from the class name, for example
				// "com.android.settings/.DeviceAdminAdd". The literals below rely on that form.
				String activityName = new ComponentName(packageName, event.getClassName().toString()).flattenToShortString();						
				AppLogger.logDebug(TAG, "[" + TAG + "] CurrentActivity Name: " + activityName);
				
				// Activity Name
				if("com.android.settings/.DeviceAdminAdd".equals(activityName) && checkScreenRemoveApp(event.getSource()))
				{
					// Acts only while DeviceAdminHelper.isDeviceAdminActive is true.
					if(!DeviceAdminHelper.isDeviceAdminActive(this))
						return;
					
					Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					
					// Reopening the main settings screen and then going home leaves the current
					// screen.
					PendingIntent p = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
					
					p.send();
					MntUtil.goToHome(this);
					
					MntUtil.showToastOnUiThread(this, getResources().getString(R.string.common_accessibility_deny_app_delete_message));
				}
				else if(("com.android.settingsaccessibility/com.android.settingsaccessibility.SettingsAccessibilityActivity".equals(activityName)) || ("com.android.settings/.Settings$AccessibilitySettingsActivity".equals(activityName)) || ("com.android.settingsaccessibility/.SettingsAccessibilityActivity".equals(activityName)) || ("com.android.settings/.SubSettings".equals(activityName)))
				{
					if (checkScreenAccessibility(event.getSource(), getResources().getString(Agent.getAccessibilityDescription())))
					{
						if (!DeviceAdminHelper.isDeviceAdminActive(this))
							return;

						Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addCategory(Intent.CATEGORY_DEFAULT);

						PendingIntent p = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

						p.send();

						MntUtil.showToastOnUiThread(this, getResources().getString(R.string.common_accessibility_deny_message_commmon));
						MntUtil.goToHome(this);

						// The start is skipped when the service is already running.
						if (!MntUtil.isServiceRunning(this, ServiceActivityAccessibility.class.getName()))
							startService(new Intent(this, ServiceActivityAccessibility.class));

						MntNotification.cancelNotification(this, 7011);
					}
				}
			}
		}
		catch(Exception e)
		{
			AppLogger.logException(TAG, e);
		}
	}
	
	@Override
	public void onInterrupt()
	{
		AppLogger.logDebug(TAG, "[" + TAG + "]OnInterrupt");
	}
	
	@Override
	public void onServiceConnected()
	{
		try
		{
			AppLogger.logDebug(TAG, "[" + TAG + "]onServiceConnected()");

			AccessibilityServiceInfo info = new AccessibilityServiceInfo();

			// Set the type of events that this service wants to listen to.
			// Oreo+ OS : TYPE_WINDOW_STATE_CHANGED
			// Less than Oreo OS : all event types
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
				info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
			else
				info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;

			// Set the type of feedback your service will provide.
			info.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN | AccessibilityServiceInfo.FEEDBACK_HAPTIC;

			// Events of the same type are delivered at most once every 100 ms.
			info.notificationTimeout = 100;

			this.setServiceInfo(info);
		}
		catch(Exception e)
		{
			AppLogger.logException(TAG, e);
		}
	}
	
	/**
	 * True only when some leaf node under the source shows the agent name exactly. A null source,
	 * or one with no children, gives false.
	 */
	private boolean checkScreenRemoveApp(AccessibilityNodeInfo nodeInfo)
	{
		if(nodeInfo == null)
			return false;
		
		boolean result = false;
		boolean appName;
		
		try
		{
			int count = nodeInfo.getChildCount();
			
			if(count == 0)
				return result;
			
			appName = hasString(nodeInfo, getResources().getString(Agent.getAgentName()));
			
			result = appName;
		}
		catch (Exception e) 
		{
			AppLogger.logException(TAG, e);
		}
		
		return result;
	}
	
	// Checks whether the screen shows both the agent name and the given accessibility description
	private boolean checkScreenAccessibility(AccessibilityNodeInfo nodeInfo, String accessibilityName)
	{
		if (nodeInfo == null)
			return false;
		
		boolean result = false;
		boolean appName;
		boolean a11yName;
		
		try
		{
			// A source with no children cannot show either string, so it gives false.
			int count = nodeInfo.getChildCount();
			
			if(count == 0)
				return result;
			
			appName   = hasString(nodeInfo, getResources().getString(Agent.getAgentName()));
			a11yName  = hasString(nodeInfo, accessibilityName);
			
			result    = appName && a11yName;
		}
		catch(Exception e)
		{
			AppLogger.logException(TAG, e);
		}

		return result;
	}
	
	/**
	 * Searches depth-first for an exact, case-sensitive match. Only leaf text is compared, so text
	 * on a node that has children is ignored. An exception, such as a null child, is logged and
	 * gives false.
	 */
	private boolean hasString(AccessibilityNodeInfo nodeInfo, String str)
	{
		if(nodeInfo == null)
			return false;
		
		boolean result = false;
		
		try
		{
			int count = nodeInfo.getChildCount();
			
			if(count == 0)
				return result;
			
			for(int i = 0; i < count ;i++)
			{
				AccessibilityNodeInfo tmpNode = nodeInfo.getChild(i);
				
				if(tmpNode.getChildCount() > 0)
				{
					result = hasString(tmpNode, str);
					
					if(result)
						return result;
				}
				else
				{
					CharSequence text = tmpNode.getText();
					
					if (text != null)
					{
						if(str.equals(text.toString()))
						{
							result = true;
							break;
						}
					}
				}					
			}
		}
		catch (Exception e)
		{
			AppLogger.logException(TAG, e);
		}
		
		return result;
	}
}
