/*
 * Shows a check-out form for name, phone, department and manager fields, checks the device's
 * position against the company's configured locations, and opens a messaging app with a check-out
 * request. The location button runs checkLocationSettings, whose confirm dialog calls
 * retryLocation and then startLocationUpdates; that registers listeners and posts a message which
 * locationHandler handles 5 seconds later, reading last known fixes, picking the nearest
 * configured point and showing success or failure. Views, the dialog, the location manager, the
 * chosen fix and its distance live in static fields shared by the handlers and static helpers.
 * onResume must run before a check, because startLocationUpdates and the dialogs use the context
 * it stores. The request button sends the fix chosen by the last check.
 */
package com.talsara.gatekeeper.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.constant.CompanyInfoV2;
import com.talsara.gatekeeper.constant.LocationInfoGK;
import com.talsara.gatekeeper.constant.SMSInfo;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.device.AppLogger;
import app.device.DeviceInfo;
import app.device.FileUtils;
import app.device.GatekeeperSync;
import app.device.MntDatabase;
import util.PermissionUtil;
import app.control.DeviceAdminHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import compat.SelfPermission;

public class ActivitySMSCheckOut extends AppCompatActivity implements View.OnClickListener
{
    public static final String logTag					= ActivitySMSCheckOut.class.getSimpleName();
    /**
     * Set in onResume and cleared in onDestroy only by the same instance; startLocationUpdates and
     * the handlers' dialogs and toasts all read it, so they need an activity that has resumed.
     */
    public static Context activityContext				= null;
    /**
     * The one shared dialog; each path that shows a new dialog dismisses and nulls the previous
     * one first, so these paths keep at most one open.
     */
    public static Dialog dialog						= null;
    /**
     * View references are static so the static dialog helpers and getters can reach them;
     * onDestroy nulls them.
     */
    public static ProgressBar progressBar				= null;
    public static TextView locationResult				= null;
    public static TextView companyValue				= null;
    public static ImageButton backButton				= null;
    public static Button locationButton				= null;
    public static Button requestButton					= null;
    public static EditText nameEdit					= null;
    public static EditText teleEdit1					= null;
    public static EditText teleEdit2					= null;
    public static EditText teleEdit3					= null;
    public static EditText departmentEdit				= null;
    public static EditText managerNameEdit				= null;
    public static EditText managerTeleEdit1			= null;
    public static EditText managerTeleEdit2			= null;
    public static EditText managerTeleEdit3			= null;
    /**
     * Assigned fresh by startLocationUpdates and, if still null, by locationHandler; all three
     * listeners are removed through it.
     */
    public static LocationManager locationManager		= null;
    /**
     * The what-code of the delayed check message; removeMessages with this id cancels a pending
     * check.
     */
    public static int locationMessageId  				= 1002;
    /**
     * Both accuracy limits are overwritten with the nearest location's radius before each
     * comparison, so these starting values are not used by the checks shown.
     */
    public static int gpsAccuracyLimit					= 150;
    public static int networkAccuracyLimit				= 500;
    /**
     * Nearest fix chosen by the last check; sendCheckoutSms puts its latitude and longitude into
     * the request.
     */
    public static Location lastLocation				= null;
    /**
     * 0 means no distance recorded yet. The value is cleared at the start of each check and in
     * onDestroy, so every check judges only its own fixes.
     */
    public static float minDistance					= 0;
    /**
     * Captured by initViews from the untouched views and read back by the success branch.
     */
    private static ColorStateList locationResultColors	= null;
    private static CharSequence locationButtonText		= null;
    
    /**
     * 패시브로 최근 좌표 요청
     */
    public static LocationListener passiveListener = new LocationListener()
   	{
   		// Only logs; the check reads fixes from the location manager when the delayed message
   		// arrives, not from these callbacks.
   		@Override
   		public void onLocationChanged(Location location)
   		{
   			Log.d(logTag, "Passive onLocationChanged");
   		}   	
       	public void onStatusChanged(String provider, int status, Bundle extras)
       	{
       		Log.d(logTag, "Passive onStatusChanged");
       	}
   		public void onProviderEnabled(String provider)
   		{
   			Log.d(logTag, "Passive onProviderEnabled");
   		}
   		public void onProviderDisabled(String provider)
   		{
   			Log.d(logTag, "Passive onProviderDisabled");
   		}
   	};	
      
   	/** 
   	 * gps로 좌표 요청
   	 **/
   	public static LocationListener gpsListener = new LocationListener()
   	{
   		// Logging only, like the passive listener; it stays registered for GPS updates until the
   		// check removes it.
   		@Override
   		public void onLocationChanged(Location location)
   		{
   			Log.d(logTag, "gps onLocationChanged");
   		}
   	
   		@Override
   		public void onStatusChanged(String provider, int status, Bundle extras)
   		{
   			Log.d(logTag, "gps onStatusChanged");
   		}
   
   		public void onProviderEnabled(String provider)
   		{
   			Log.d(logTag, "gps onProviderEnabled");
   		}
   
   		public void onProviderDisabled(String provider)
   		{
   			Log.d(logTag, "gps onProviderDisabled");
   		}
   	};
   
   	/**
   	 * 네트워크로 좌표 요청
   	 */
   	public static LocationListener networkListener = new LocationListener()
   	{
   		// Logging only; removed together with the other two listeners before each check reads
   		// fixes.
   		@Override
   		public void onLocationChanged(Location location)
   		{
   			Log.d(logTag, "network onLocationChanged");
   		}   	
       	public void onStatusChanged(String provider, int status, Bundle extras)
       	{
       		Log.d(logTag, "network onStatusChanged");
       	}
   		public void onProviderEnabled(String provider)
   		{
   			Log.d(logTag, "network onProviderEnabled");
   		}
   		public void onProviderDisabled(String provider)
   		{
   			Log.d(logTag, "network onProviderDisabled");
   		}
   	};
      
    /** 
     * 위치 핸들러
     * 위치 요청을 보내고 5초 메세지 발동되는 위치 확인 핸들러 
     * */
   	@SuppressLint("HandlerLeak")
	public Handler locationHandler = new Handler()
   	{
   		// Runs on the thread that built the handler, 5 seconds after startLocationUpdates posts it
   		// with the context as obj. It stops all updates, then needs company info with at least one
   		// location and at least one last known fix that is not mocked; each failure shows a toast
   		// or dialog and returns. A non-numeric configured coordinate throws into the catch, which
   		// shows a generic toast.
   		@Override
   		public void handleMessage(Message msg)
   		{
   			Context context = (Context) msg.obj;
   			try
   			{
   				if(null != progressBar)
   				{
   					// Ends the busy state retryLocation set, whatever the outcome below.
   					progressBar.setVisibility(View.INVISIBLE);
   				}
   				if(null != locationButton)
   				{
   					locationButton.setEnabled(true);
   				}
   				if (null == locationManager)
   				{
   					locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
   				}
   
   				// Stops all three listeners before reading fixes, so no further updates arrive
   				// after this check.
   				locationManager.removeUpdates(passiveListener);
   				locationManager.removeUpdates(networkListener);
   				locationManager.removeUpdates(gpsListener);
   
   				//최근 좌표
   				CompanyInfoV2 companyInfo = GatekeeperSync.getCompanyInfo(context);
   				if(null == companyInfo)
   				{
   					MntUtil.showToast(getActivityContext(), R.string.qrcode_toast_invalid_c_info);
   					return;
   				}
   				ArrayList<LocationInfoGK> locationList=companyInfo.getLocations();
   				Location ref_location = null;
   				String minName = null;
   				if(null==locationList||locationList.size()==0)
   				{
   					MntUtil.showToastMessage(context, context.getResources().getString(R.string.request_gps_value_release_gps_data_null));
   					return;
   				}
   				 // Null or empty means no provider has a fix; a three-button dialog offers retry,
   				 // location settings or close.
   				 ArrayList<Location> currentLocation = MntUtil.getLastKnownLocationsFrom(locationManager);
   				 if (currentLocation==null||currentLocation.isEmpty()) {
     	        	AppLogger.error(logTag, "getLocation >> Current location is null");
     	        	context.getResources().getString(R.string.request_gps_value_release_gps_data_invalid);
     	        	
     	        	//		Error
     	        	AppLogger.error(logTag, "getLocations >> Current location is null");
     	        	if(null != dialog)
     				{
     					dialog.dismiss();
     					dialog = null;
     				}
     	        	
     	    		dialog = new Dialog(getActivityContext());
     	    		RelativeLayout layout = (RelativeLayout)View.inflate(getActivityContext(), R.layout.layout_dialog_common_3button_gk, null);
     	    		TextView titleTextView 		= (TextView)layout.findViewById(R.id.tvTitle);
     	    		TextView descTextView 		= (TextView)layout.findViewById(R.id.tvDescription);
     	    		Button okButton 			= (Button)layout.findViewById(R.id.btnOK);
     	    		Button cancelButton 		= (Button)layout.findViewById(R.id.btnCancel);
     	    		Button locationSettingBtn	= (Button)layout.findViewById(R.id.btnNeutral);
     	    		okButton.setText(R.string.common___retry);
     	    		cancelButton.setText(R.string.common___close);
     	    		titleTextView.setText(R.string.request_gps_value_release_gps);
     	    		descTextView.setText(R.string.request_location_fail_invalid);
     	    		okButton.setOnClickListener((view)->
     	    		{
     	                try
     	                {
     	                    if(null != dialog)
     	                    {
     	                        dialog.dismiss();
     	                        dialog = null;
     	                    }
     	                    // Re-registers listeners and posts another delayed check; this dialog
     	                    // is closed first so the next result can open its own.
     	                    restartLocationUpdates(ActivitySMSCheckOut.this);
     	                }
     	                catch(Exception e)
     	                {
     	                    AppLogger.exception(logTag, e);
     	                    MntUtil.showToastMessage(getActivityContext(), getActivityContext().getResources().getString(R.string.request_gps_value_release_gps_unuseful));
     	                }
     				});

     				locationSettingBtn.setOnClickListener((view)->
     				{
     					if(null != dialog)
     					{
     						dialog.dismiss();
     						dialog = null;
     					}
     					MntUtil.openLocationSettings(getActivityContext());
     				});
     				
     				cancelButton.setOnClickListener((view)->
     				{
     					if(null != dialog)
     					{
     						dialog.dismiss();
     						dialog = null;
     					}
					});

    	    		// Must come before setContentView, since Android rejects a window feature
    	    		// requested after content is set.
    	    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	    		dialog.setContentView(layout);
    	    		// The back key does not close it; one of the three buttons must.
    	    		dialog.setCancelable(false);
    	    		dialog.show();

    	    		return;
     	        }
   				
   				for(Location location:currentLocation)
   				{
   					AppLogger.info(logTag, "Current Location\n" 
   		   				+ "+ Provider : " + location.getProvider() + "\n" 
   		   				+ " - latitude : " + location.getLatitude() + "\n" 
   		   				+ " - longitude : " + location.getLongitude() + "\n" 
   		   				+ " - Accurancy : " + location.getAccuracy());
   				}
   				
   	        	// A mocked fix anywhere in the list rejects the whole check with an alert, before
   	        	// any distance is computed.
   	        	if(MntUtil.isMockLocation(context, currentLocation))
   	        	{
   	                AppLogger.error(logTag, "MockProvider >> invalid location data");
   	                //		Error
   	                context.getResources().getString(R.string.request_gps_value_release_request_unable_mock);
   	                new AlertDialog.Builder(getActivityContext(), R.style.Theme_alert)
   					 			.setMessage(R.string.request_gps_value_release_request_unable_mock)
   								.setPositiveButton(R.string.common___ok, null)
   								.show();
   	                return;
	        	}
   				// Resets the shared result so this check cannot reuse a fix or distance from an
   				// earlier one.
   				setMinDistance(0);
   				setLastLocation(null);
   				LocationInfoGK minInfo = null;
   				for(LocationInfoGK locations : locationList)
   				{
   					// Each configured entry becomes a Location whose latitude is parsed from its
   					// city field and longitude from its zip code field; Double.valueOf throws
   					// NumberFormatException on text that is not a number.
   					ref_location = new Location(companyInfo.getCode());
   					ref_location.setLatitude(Double.valueOf(locations.getCity()));
   					ref_location.setLongitude(Double.valueOf(locations.getZipCode()));
   					ref_location.setAccuracy(0f);
   					for(Location location:currentLocation)
   					{	
                       	float distance = location.distanceTo(ref_location);
                       	// Keeps the smallest distance over every pair of configured point and fix;
                       	// with distances 300 then 120 the result is 120 and its fix. Because 0
                       	// means unset, the first pair always sets the result, and a pair at
                       	// exactly 0 m can be replaced by a later pair.
                       	if(0==getMinDistance() || getMinDistance() > distance)
                       	{
                       		// minName gets the company code, which is the same for every entry;
                       		// minInfo records which configured entry was nearest.
                       		minName = companyInfo.getCode();
                       		setMinDistance(distance);
                       		setLastLocation(location);
                       		minInfo = locations;
                       	}
   					}
   				}
   					
   				// getLastLocation is non-null here because both lists were non-empty and the first
   				// pair always set it.
   				AppLogger.info(logTag, "Min Distance name : " + minName + " / " + getMinDistance() + "m / " + getLastLocation().getProvider() + " / " + getLastLocation().getAccuracy() + "m");
   				// 결과
   				boolean enableLocation = true;
   				ArrayList<LocationInfoGK> listInfo=locationList;
   				// The nearest configured location's radius is used, for both provider types.
   				setNetworkAccuracyLimit(minInfo.getRadius());
   				setGpsAccuracyLimit(minInfo.getRadius());

   				// 결과 값이 wifi 또는 cell_id 로 나온 경우 계산 
   				if("network".equals(getLastLocation().getProvider()))
   				{
   					// Success needs the device outside the radius by more than the fix's accuracy.
   					// With radius 100 m: distance 250 and accuracy 30 gives 220 > 100, success;
   					// distance 120 and accuracy 40 gives 80, failure on the second test; distance
   					// 80 fails the first test. A distance equal to the radius also fails.
   					if(!(getMinDistance() > minInfo.getRadius()))
   					{
   						enableLocation = false;
   					}
   					else if(!(getMinDistance() - getLastLocation().getAccuracy() > getNetworkAccuracyLimit()))
   					{
                       	AppLogger.error(logTag, "Current Location Accuracy is faraway");
   						enableLocation = false;
   					}
   				}
   				// 결과 값이 쌩 gps 로 나온 경우 계산 
   				else
   				{
   					// Same two tests as the network branch; both limits were just set to the same
   					// radius, so the provider does not change the outcome.
   					if(!(getMinDistance() > minInfo.getRadius()))
   					{
   						enableLocation = false;
   					}
   					else if(!(getMinDistance() - getLastLocation().getAccuracy() > getGpsAccuracyLimit()))
   					{
                       	AppLogger.error(logTag, "Current Location Accuracy is faraway");
   						enableLocation = false;
   					}
   				}


   				// 성공 일 때 
   				if(enableLocation)
   				{
   					// Company info is read again before the confirmation is shown; if it is
   					// missing now, only a toast appears.
   					if(null == GatekeeperSync.getCompanyInfo(getActivityContext()))
   					{
                        MntUtil.showToast(getActivityContext(), R.string.qrcode_toast_invalid_c_info);
   						return;
   					}
   					getLocationResult().setVisibility(View.VISIBLE);
   					getLocationResult().setText(R.string.common___confirm);
   					// Uses the colours captured in initViews, so initViews must have run before
   					// any check.
   					getLocationResult().setTextColor(locationResultColors);
   					getLocationButton().setText(locationButtonText);
   				}
   				// 실패 일 때 
   				else
   				{
   					// On failure the location button reads "retry" and the result text turns red.
   					// A later success restores the original colour and button text.
   					getLocationButton().setText(R.string.common___retry);
					getLocationResult().setVisibility(View.VISIBLE);
   					getLocationResult().setTextColor(Color.RED);
   					getLocationResult().setText(R.string.sms_checkout_location_result_fail);
	   					
   					setMinDistance(Math.abs(getMinDistance()));
                    AppLogger.error(logTag, ref_location.getProvider() + " distance to current Location - " + getMinDistance() + "m");
                    context.getResources().getString(R.string.request_gps_value_release_in_area_comment_1);
                    listInfo.get(0).getRadius();
                    getMinDistance();
                    context.getResources().getString(R.string.request_gps_value_release_in_area_comment_2);
                    
                    
    				/************************************************************************/
                    // Error
                    /************************************************************************/
                    if(null != dialog)
                    {
                        // Closes any open dialog so only the on-screen failure text remains.
                        dialog.dismiss();
                        dialog = null;
                    }
   				}
   				
   			}
   			catch(Exception e)
   			{	
   				// The progress bar and button were already reset at the top, so an exception
   				// leaves the screen usable for another try.
   				AppLogger.exception(logTag, e);
   				AppLogger.warn(logTag, context.getResources().getString(R.string.request_gps_value_release_request_unable));
   				//		Error
   				MntUtil.showToastMessage(context, context.getResources().getString(R.string.request_gps_value_release_request_unable));
   			}
   			
   		}
   	};
   	
   	/** 
     * GPS 못잡을 경우 재요청 
     */
   	@SuppressLint("HandlerLeak")
	public Handler rerequestHandler = new Handler()
    {
    	// Cancels any pending location check, stops all three listeners and shows a two-button
    	// dialog whose OK restarts updates. If locationManager is still null the first removal
    	// throws and the catch only logs, so no dialog appears.
    	@Override
    	public void handleMessage(Message msg)
    	{
            try
            {
		        locationHandler.removeMessages(locationMessageId);
				locationManager.removeUpdates(passiveListener);
				locationManager.removeUpdates(networkListener);
				locationManager.removeUpdates(gpsListener);

    	        if(null != dialog)
    	        {
    	        	dialog.dismiss();
    				dialog = null;
    	        }
    	        
    	        dialog = new Dialog(getActivityContext());
    			RelativeLayout layout = (RelativeLayout)View.inflate(getActivityContext(), R.layout.layout_dialog_common_2button_gk, null);

    			// Title
    			TextView titleTextView = (TextView)layout.findViewById(R.id.tvTitle);
    			TextView contentTextView = (TextView)layout.findViewById(R.id.tvDescription);
    			Button okButton = (Button)layout.findViewById(R.id.btnOK);
    			Button cancelButton = (Button)layout.findViewById(R.id.btnCancel);

    			titleTextView.setText(R.string.request_gps_value_release_gps);
    			contentTextView.setText(R.string.gk_check_out_rerequest_gps_desc);
    			
    			okButton.setOnClickListener((view)->
                {
                    try
                    {
                        if(null != dialog)
                        {
                        	dialog.dismiss();
                        	dialog = null;
                        }
                        DeviceInfo.getNetworkType(getActivityContext());
                        
                        restartLocationUpdates(ActivitySMSCheckOut.this);
                    }
                    catch(Exception e)
                    {
                		// On failure the dialog is closed before the toast, so the user is not
                		// left with an idle prompt.
                		if(null != dialog)
                		{
                			dialog.dismiss();
                			dialog = null;
                		}
                		AppLogger.exception(logTag, e);
                		MntUtil.showToastMessage(getActivityContext(), getActivityContext().getResources().getString(R.string.request_gps_value_release_gps_unuseful));
                    }
				});

				cancelButton.setOnClickListener((view)->
				{
					if(null != dialog)
					{
						dialog.dismiss();
						dialog = null;
					}
				});

    	        // 대화상자의 타이틀바 없앰.
    	        // 레이아웃을 setContentView()의 파라미터로 지정
    	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	        dialog.setContentView(layout);
    	        dialog.show();
    	        
            	
            }
            catch(Exception e)
            {
                AppLogger.exception(logTag, e);
            }
    	}
    };
	
	/**
	 * Binds every view into the static fields and saves the result text colours and button label
	 * before any check changes them; always returns true.
	 */
	public boolean initViews()
	{
		backButton = (ImageButton) findViewById(R.id.ibBack);
		backButton.setOnClickListener(this);
		locationButton = (Button) findViewById(R.id.btnLocation);
		locationButton.setOnClickListener(this);
		requestButton = (Button) findViewById(R.id.btnRequest);
		requestButton.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.pbLocation);
		locationResult = (TextView) findViewById(R.id.tvLocationResult);
		locationResultColors = locationResult.getTextColors();
		locationButtonText = locationButton.getText();
		companyValue = (TextView) findViewById(R.id.tvCompanyValue);
		
		nameEdit = (EditText) findViewById(R.id.etName);
		teleEdit1 = (EditText) findViewById(R.id.etTele_1);
		teleEdit2 = (EditText) findViewById(R.id.etTele_2);
		teleEdit3 = (EditText) findViewById(R.id.etTele_3);
		departmentEdit = (EditText) findViewById(R.id.etDep);
		managerNameEdit = (EditText) findViewById(R.id.etMntName);
		managerTeleEdit1 = (EditText) findViewById(R.id.etMntTele_1);
		managerTeleEdit2 = (EditText) findViewById(R.id.etMntTele_2);
		managerTeleEdit3 = (EditText) findViewById(R.id.etMntTele_3);

		return true;
	}
	
	/**
	 * Shows the stored company name, or an empty string if none, and limits the first phone field
	 * to 3 characters and the other two to 4, for both the user and the manager. Errors are logged
	 * and it still returns true.
	 */
	public boolean initCompanyAndFilters()
	{
		try
		{
			MntDatabase mntDb = MntDatabase.getInstance(this);
			companyValue.setText(mntDb.queryValue("ConfigInfo", "company_info_company_name", ""));
			
			InputFilter filterAreaNo			= new InputFilter.LengthFilter(3);
			InputFilter filterTelNoMid			= new InputFilter.LengthFilter(4);
			// AllCaps is added to both filter arrays, so letters typed into the phone fields
			// become upper case.
			InputFilter allCaps					= new InputFilter.AllCaps();
			InputFilter[] filtersAreaNo			= { filterAreaNo, allCaps };
			InputFilter[] filtersTelNoMid		= { filterTelNoMid, allCaps};
			
			teleEdit1.setFilters(filtersAreaNo);
			managerTeleEdit1.setFilters(filtersAreaNo);

			teleEdit2.setFilters(filtersTelNoMid);
			teleEdit3.setFilters(filtersTelNoMid);
			managerTeleEdit2.setFilters(filtersTelNoMid);
			managerTeleEdit3.setFilters(filtersTelNoMid);
		}
		catch(Exception e)
		{
			AppLogger.exception(logTag, e);
		}
		return true;
	}
	
    /**
     * 체크인 관련 다이얼로그 동작
     * 사내 좌표 수신 중일 때 취소 버트
     */
	public static void dismissDialog(View v)
	{
		// Nulls the field after dismissing so later paths do not dismiss the same dialog twice.
		if(null != dialog)
		{
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * 위치 수신 재시도 버튼
	 */
	private void retryLocation(Context context, View v)
	{
		// Closes the prompt, shows the progress bar and disables the location button until
		// locationHandler re-enables both, then starts updates.
		try
		{
			if(null != dialog)
			{
				dialog.dismiss();
				dialog = null;
			}

			if(null != progressBar)
			{
				progressBar.setVisibility(View.VISIBLE);
			}
			if(null != locationButton)
			{
				locationButton.setEnabled(false);
			}
			
			DeviceInfo.getNetworkType(context);
			startLocationUpdates();			
		}
        catch(Exception e)
        {
            AppLogger.exception(logTag, e);
            MntUtil.showToastMessage(context, context.getResources().getString(R.string.request_gps_value_release_gps_unuseful));
        }
	}
	
	/**
	 * 위치 설정 화면으로 이동 버튼
	 */
	public static void dismissDialogAndOpenSettings(Context context, View v)
	{
		if(null != dialog)
		{
			dialog.dismiss();
			dialog = null;
		}
		// Dismisses first so the prompt is gone when the user comes back from the settings screen.
		MntUtil.openLocationSettings(context);
	}
	
	public static void dismissDialogOnly(View v)
	{
		if(null != dialog)
		{
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 위치 권한이 있으면 위치 업데이트를 요청하고 5초 뒤 위치 확인 메시지를 보냄
	 */
	public final void startLocationUpdates()
	{
		try
		{
			// Either fine or coarse permission is enough; with neither, only the progress bar is
			// hidden and no check is posted.
			int gpsPermissionStatus = SelfPermission.check(activityContext, Manifest.permission.ACCESS_FINE_LOCATION);
			int networkPermissionStatus = SelfPermission.check(activityContext, Manifest.permission.ACCESS_COARSE_LOCATION);
			if((gpsPermissionStatus == PackageManager.PERMISSION_GRANTED || networkPermissionStatus == PackageManager.PERMISSION_GRANTED))
			{
				locationManager = null;
				locationManager = (LocationManager) activityContext.getSystemService(Context.LOCATION_SERVICE);
				// Listeners are registered only when GPS or network is on, but the delayed check
				// below is posted either way, so it still runs and judges whatever fixes exist.
				if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				{
			        List<String> list = locationManager.getAllProviders();
			        Iterator<String> provider = list.iterator();
			        while(provider.hasNext())
			        {
			            String pro_name = provider.next();
	            	    // Of the providers the manager lists, only the passive, GPS and network
	            	    // ones get a listener, each with zero minimum time and distance.
	            	    if(LocationManager.PASSIVE_PROVIDER.equals(pro_name))
	    				{
	            	    	locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, passiveListener);
	    				}
	            	    else if(LocationManager.GPS_PROVIDER.equals(pro_name))
	    				{
	            	    	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
	    				}
	            	    else if(LocationManager.NETWORK_PROVIDER.equals(pro_name))
				    	{
	    	    			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
				    	}
			        }
				}
	            // The handler takes the context from obj; 5*1000 = 5000 ms is the time the
	            // providers get before the fixes are read.
	            Message msg = new Message();
	            msg.obj = activityContext;
	            msg.what = locationMessageId;
	            locationHandler.sendMessageDelayed(msg,5*1000);
			}
			else
			{
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
		catch(Exception e)
		{
			AppLogger.exception(logTag, e);
		}
    }
	
	@Override
	public void onClick(View v)
	{
		try
		{
			int id = v.getId();
			if(id == R.id.ibBack)
			{
				finish();
			}
			else if(id == R.id.btnLocation)
			{
				checkLocationSettings(this);
			}
			else if(id == R.id.btnRequest)
			{
				sendCheckoutSms(this);
			}
		}
		catch(Exception e)
		{
			AppLogger.exception(logTag, e);
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smscheck_out);
        
        // Views must be bound first, since initCompanyAndFilters sets filters on the static view
        // fields.
        initViews();
        initCompanyAndFilters();
    }

    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	// Runs for every instance, since the handler belongs to this object, so no check fires
    	// after destruction.
    	locationHandler.removeMessages(locationMessageId);
    	if(activityContext == this)
    	{
    		if(null != locationManager)
    		{
    			locationManager.removeUpdates(passiveListener);
    			locationManager.removeUpdates(networkListener);
    			locationManager.removeUpdates(gpsListener);
    		}
    		dismissDialogOnly(null);
    		activityContext = null;
    		progressBar = null; locationResult = null; companyValue = null; backButton = null;
    		locationButton = null; requestButton = null; nameEdit = null; departmentEdit = null;
    		teleEdit1 = null; teleEdit2 = null; teleEdit3 = null; managerNameEdit = null;
    		managerTeleEdit1 = null; managerTeleEdit2 = null; managerTeleEdit3 = null;
    	}
    	// Clears the result so the next screen starts with no candidate. Views and the context
    	// are released when this is the activity last resumed.
    	lastLocation = null;
    	minDistance = 0;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MntUtil.onActivityPause(this);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
		// Makes this instance the one that the static helpers, the handlers and onDestroy's
		// release test refer to.
		activityContext = this;
    }
	
    /**
     * 체크 아웃 요청 전문
     * 
     * 전문 구조
     * 전문 코드(4) - 0721 장치 체크아웃 요청 
     * 단체 ID
     * 장치ID
     * 보낸시간 - 현재 시간 설정
     * 응답시간 - 필요 없음 -1 설정
     * 이름, 연락처, 부서, 담당자, 담당자연락처
     * GPS 좌표 - 위에서 수신한 좌표
     */
    public final void sendCheckoutSms(Context context)
    {
		try
		{
			// Returns silently when the views were released by onDestroy.
			if(null == nameEdit
				|| null == teleEdit1
				|| null == teleEdit2
				|| null == teleEdit3
				|| null == departmentEdit
				|| null == managerNameEdit
				|| null == managerTeleEdit1
				|| null == managerTeleEdit2
				|| null == managerTeleEdit3)
			{
				/**********************************************************/
				// error
				/**********************************************************/
				return;
			}
			
			String name = nameEdit.getText().toString();
			// An empty name returns with no toast; the other empty fields below show a hint toast.
			if(name.length() == 0)
			{
				return;
			}
			
			// The three parts are joined without separators, e.g. 010, 1234 and 5678 give
			// 01012345678; the check passes if any part is non-empty.
			String tele = teleEdit1.getText().toString() + teleEdit2.getText().toString() + teleEdit3.getText().toString();
			if(tele.length() == 0)
			{
				MntUtil.showToast(context, R.string.main_msg_send___edit_hint);
				return;
			}
			String department = departmentEdit.getText().toString();
			if(department.length() == 0)
			{
				MntUtil.showToast(context, R.string.main_msg_send___edit_hint);
				return;
			}
			
			String manager = managerNameEdit.getText().toString();
			if(manager.length() == 0)
			{
				MntUtil.showToast(context, R.string.main_msg_send___edit_hint);
				return;
			}
			
			String managerTele = managerTeleEdit1.getText().toString() + managerTeleEdit2.getText().toString() + managerTeleEdit3.getText().toString();
			if(managerTele.length() == 0)
			{
				MntUtil.showToast(context, R.string.enroll___txt_tell_no);
				return;
			}

			// The same millisecond value is stored in the database and sent in the request.
			long currentTime = System.currentTimeMillis();

			MntDatabase mntDb = MntDatabase.getInstance(context);
			mntDb.upsertValue("CompanyInfo", "company_info_request_checkout_time", String.valueOf(currentTime));
			
			String companyId = MntDatabase.readCompanyCode(mntDb);
			StringBuilder builder = new StringBuilder();

			// Fields are joined by a vertical bar in this order: company code, 0721, Android id,
			// send time, -1, name, phone, department, manager, manager phone, latitude, longitude.
			builder.append(companyId);
			builder.append("|");
			builder.append("0721");
			builder.append("|");
			builder.append(DeviceInfo.getAndroidId(context));
			builder.append("|");
			builder.append(currentTime);
			builder.append("|");
			builder.append("-1");
			builder.append("|");
			builder.append(name);		// name
			builder.append("|");
			builder.append(tele);		// tel
			builder.append("|");
			builder.append(department);// department
			builder.append("|");
			builder.append(manager);	// manager
			builder.append("|");
			builder.append(managerTele);// managerTele
			builder.append("|");
			// With no check done, append receives a null String and writes the text null for both
			// coordinates.
			builder.append(lastLocation == null ? null : String.valueOf(lastLocation.getLatitude()));		// latitude
			builder.append("|");
			builder.append(lastLocation == null ? null : String.valueOf(lastLocation.getLongitude()));	// longitude

			// The joined payload is passed with the company code plus _0721 as the second
			// argument.
			String message = MntUtil.getManagerSmsMessage(builder.toString(), companyId + "_" + "0721");
			
			CompanyInfoV2 c_info = GatekeeperSync.getCompanyInfo(context);
			// The recipient is the body of the first SMS entry; missing company info or an empty
			// list throws and is only logged.
			String smsTo = ((SMSInfo)c_info.getSmsInfos().get(0)).getBody();

			String smsBody = "ms.admin.app?p=" + message;
			Uri uri = Uri.parse("smsto:" + smsTo);

			// ACTION_SENDTO with an smsto URI and the sms_body extra opens a messaging app with
			// the text filled in; the user still sends it.
			Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", smsBody);
			startActivity(intent);
		}
		catch(Exception e)
		{
			AppLogger.exception(logTag, e);
		}
	}
	
    /**
     * 위치 수신 정보를 화면에 보여줌.
     * 
     * 1) 디바이스 관리자 등록 여부 체크
     * 2) 위치 권한 체크
     * 3) GPS, 네트워크 사용 가능 여부 체크
     * 4) 사내 좌표 설정 파일 확인
     * 5) 패시브, 네트워크, GPS 이용하여 좌표 요청
     * 6) 리스너를 통해서 좌표 수신
     * 7) 5초 뒤에 핸들러로 위치 확인
     * 8) 수신 좌표 사내 좌표 확인
     * 9) 지오펜스 계산
     * 10) 결과 표시
     */
    public final void checkLocationSettings(Context context)
    {
    	try
    	{
            // Hides the last result so a stale success or failure is not shown while this check
            // runs.
            if(null != locationResult)
            {
                locationResult.setVisibility(View.INVISIBLE);
            }
            MntDatabase mntDb = MntDatabase.getInstance(context);
            // 디바이스 관리자 미등록 상태
            if(null == DeviceAdminHelper.getAdminComponent(context))
            {
            	// A device not registered as admin gets a toast and no check.
            	MntUtil.showToast(context, R.string.device_admin___released);
            	return;
            }
    
            // 필요한 권한 체크
            String[] denyPermission = PermissionUtil.getDeniedPermissions(context, PermissionUtil.LOCATION_PERMISSIONS);
    		// Requests the denied location permissions with request code 5467 and stops; the check
    		// proceeds only on a later tap once they are granted. The context must be an Activity
    		// for the cast.
    		if(denyPermission.length > 0)
    		{
    	        // 요청 필요
   				PermissionUtil.requestPermissions((Activity)context, 5467, denyPermission);
    			return;
    		}
    
    		// locationManager
    		LocationManager locationMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    		// GPS 사용 가능 여부 체크
            if ((!locationMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
            	&& ( !locationMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)))
            {
                // Neither GPS nor network is on: the dialog offers location settings or close, and
                // no updates start.
                if(null != dialog)
                {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = new Dialog(context);
                RelativeLayout layout = (RelativeLayout)View.inflate(context, R.layout.layout_dialog_common_2button_gk, null);

                // Title
                TextView titleTextView = (TextView)layout.findViewById(R.id.tvTitle);
                TextView descTextView = (TextView)layout.findViewById(R.id.tvDescription);
                Button okButton = (Button)layout.findViewById(R.id.btnOK);
                Button cancelButton = (Button)layout.findViewById(R.id.btnCancel);
                titleTextView.setText(R.string.request_gps_value_release_gps);
                descTextView.setText(R.string.request_gps_value_release_need_gps_on);
                okButton.setOnClickListener((view)->
                {
                	dismissDialogAndOpenSettings(context, view);
				});
				
				cancelButton.setOnClickListener((view)->
				{
					dismissDialogOnly(view);
				});

                // 대화상자의 타이틀바 없앰.
                // 레이아웃을 setContentView()의 파라미터로 지정
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(layout);
                dialog.show();
            }
    		/********************************************/
    		// 위치 좌표 정보 가져오기
    		/*******************************************/
    		else
    		{
                // 관리 좌표가 없는 경우 
                if(!FileUtils.exists(FileUtils.getStoragePath(context, "/MobileSticker/task/") + "ms_config_v2.json"))
				{
                    // Without the configuration file the check stops with a toast before any
                    // dialog or location request.
                    DeviceInfo.getNetworkType(context);
                    MntUtil.showToastMessage(context, context.getResources().getString(R.string.request_gps_value_release_gps_data_null));
    				return;
    			}
    	        /********************************************/
    	        // 위치 좌표 요청
    	        /*******************************************/
   				if(null != dialog)
				{
					dialog.dismiss();
					dialog = null;
				}
	            
				// Confirmation dialog; its OK calls retryLocation, which starts updates, and
				// cancel only closes it.
				dialog = new Dialog(context);
			    RelativeLayout layout = (RelativeLayout)View.inflate(context, R.layout.layout_dialog_common_2button_gk, null);
			
				// Title
				TextView titleTextView = (TextView)layout.findViewById(R.id.tvTitle);
				TextView descTextView = (TextView)layout.findViewById(R.id.tvDescription);
				
				Button okButton = (Button)layout.findViewById(R.id.btnOK);
				Button cancelButton = (Button)layout.findViewById(R.id.btnCancel);
				
				titleTextView.setText(R.string.request_gps_value_release_gps);
				String compName = mntDb.queryValue("ConfigInfo"
												, "company_info_company_name"
												, context.getString(R.string.gk_common_location));
				// The company name from ConfigInfo, or the generic location label if none is
				// stored, fills the format string.
				String description = String.format(context.getString(R.string.gk_check_out_request_gps_desc_sms), compName);
				descTextView.setText(description);

				okButton.setOnClickListener((view)->
				{
					retryLocation(context, view);
				});
				
				cancelButton.setOnClickListener((view)->
				{
					dismissDialog(view);
				});
	
				// 대화상자의 타이틀바 없앰.
				// 레이아웃을 setContentView()의 파라미터로 지정
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(layout);
				dialog.show();
    		}
    	}
    	catch(Exception e)
    	{
            AppLogger.exception(logTag, e);
    	}      
    }
    
	/** 
	 * 싱글톤 로깅 태그 반환  
	 */
	public static String getLogTag()
	{
		return logTag;
	}
	/*
	 * 싱글톤 액티비티 컨텍스트 반환
	 */
	public static Context getActivityContext()
	{	
	    return activityContext;
	}
	/**
	 * 싱글톤 팝업창 다이얼로그 객체 반환 
	 */
	public static Dialog getDialog()
	{
		return dialog;
	}
	
	/**
	 * 싱글톤 팝업창 다이얼로그 객체 갱신 
	 * @param dialog 팝업창 다이얼로그 객체 
	 */
	public static Dialog setDialog(Dialog dialog)
	{
		// Replaces the shared dialog without dismissing the one it held.
		ActivitySMSCheckOut.dialog = dialog;
		return ActivitySMSCheckOut.dialog;
	}
	public static LocationManager getLocationManager()
	{
		return locationManager;
	}
	public static LocationManager setLocationManager(LocationManager locationMan)
	{
		locationManager = locationMan;
		return locationManager;
	}
	public static LocationListener getPassiveListener()
	{
		return passiveListener;
	}
	public static LocationListener getNetworkListener()
	{
		return networkListener;
	}
	public static LocationListener getGpsListener()
	{
		return gpsListener;
	}
	public static Handler getLocationHandler(ActivitySMSCheckOut activityObject)
	{
		// The handler is per instance while most other state is static, so the caller must pass
		// the instance.
		return activityObject.locationHandler;
	}
    
    public static void restartLocationUpdates(ActivitySMSCheckOut activityObject)
    {
    	// Registers listeners again and posts a fresh delayed check for that instance.
    	activityObject.startLocationUpdates();
    }
    
    public static int getGpsAccuracyLimit(){
    	return gpsAccuracyLimit;
	}
    
	/**
	 * The check overwrites this with the nearest entry's radius, so a value set here lasts only
	 * until the next check.
	 */
	public static int setGpsAccuracyLimit(int value){
		gpsAccuracyLimit = value;
		return gpsAccuracyLimit;
	}
	
	public static int getNetworkAccuracyLimit(){
    	return networkAccuracyLimit;
	}
    
	/**
	 * Same as the GPS limit: each check replaces it with the nearest entry's radius.
	 */
	public static int setNetworkAccuracyLimit(int value){
		networkAccuracyLimit = value;
		return networkAccuracyLimit;
	}
	
	public static Location getLastLocation()
	{
		// Null until a check picks a fix, and again after onDestroy or at the start of the next
		// check.
		return lastLocation;
	}
	public static Location setLastLocation(Location location)
	{
		lastLocation = location;
		return lastLocation;
	}
	
	public static float getMinDistance()
	{
		// 0 doubles as no distance yet in the nearest-point search.
		return minDistance;
	}
	public static float setMinDistance(float distance)
	{
		minDistance = distance;
		return minDistance;
	}
	public static int getLocationMessageId()
	{
		return locationMessageId;
	}
	public static TextView getLocationResult()
	{
		// Null after onDestroy of the instance last resumed.
		return locationResult;
	}
	public static ProgressBar getProgressBar()
	{
		return progressBar;
	}
	public static Button getLocationButton()
	{
		return locationButton;
	}
}
