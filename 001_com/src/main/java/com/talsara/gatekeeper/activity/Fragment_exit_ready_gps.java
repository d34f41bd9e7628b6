package com.talsara.gatekeeper.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.app.config.Agent;
import com.talsara.gatekeeper.constant.JSONData;
import com.talsara.gatekeeper.constant.LocationInfo;
import com.talsara.gatekeeper.lib.LibGDA;
import com.talsara.gatekeeper.mnt.MntApplication;
import com.talsara.gatekeeper.mnt.MntDB;
import com.talsara.gatekeeper.mnt.MntDevice;
import com.talsara.gatekeeper.mnt.MntFile;
import com.talsara.gatekeeper.mnt.MntJSON;
import com.talsara.gatekeeper.mnt.MntLog;
import com.talsara.gatekeeper.mnt.MntPermission;
import com.talsara.gatekeeper.mnt.MntUtil;
import com.talsara.gatekeeper.service.ServicePolicy;

import java.util.ArrayList;

/**
 * 출문 GPS 정보 수신 프래그먼트
 */
@SuppressWarnings("deprecation")
public class Fragment_exit_ready_gps extends Fragment
{
	public final static String TAG = Fragment_exit_ready_gps.class.getSimpleName();	

	/**
	 * Static so that updateLocation and the static handlers can reach it; initialize sets it and
	 * onDestroy sets it back to null.
	 */
	private static Context m_context;
	private static MntDB m_db;
	private static FragmentManager m_fragmentManager = null;
	private static Toolbar m_toolbar;
	private static Button m_btnBack;
	private static Button m_btnQuestion;	
	/**
	 * Shared by updateLocation, m_handlerGPS, m_handlerProgressCancel and onDestroy; each
	 * registration or removal of the three listeners goes through whatever manager is held here at
	 * that moment.
	 */
	private static LocationManager m_locationManager;
	/**
	 * The progress dialog now on screen; every path that stops it also sets this field to null,
	 * and each new start overwrites it.
	 */
	private static ProgressDialog m_progressDlg;
	
	boolean showActionItems = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		MntLog.writeD(TAG, TAG + " create");	

		super.onCreate(savedInstanceState);

		// Turns on the menu callbacks; the three menu overrides below only call the superclass, so
		// the fragment adds no items.
		setHasOptionsMenu(true);

		// regist receiver
		{
			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction("com.talsara.aegis.vt.MSTICKER_UNLOCK");
			intentfilter.addAction("com.talsara.aegis.vt.MSTICKER_REQUEST_LOCATION_OUT");
			// Both actions are delivered to m_receiver; registration is made on the hosting
			// activity with RECEIVER_NOT_EXPORTED, and onDestroy unregisters through
			// getActivity().
			app.compat.ColorResources.registerReceiver(getActivity(), m_receiver, intentfilter, Context.RECEIVER_NOT_EXPORTED);
		}
	}

    @Override
	public void onResume()
    {
		MntLog.writeD(TAG, TAG + " resume");

    	super.onResume();
    	
		// Refreshes m_context and m_db on every resume so that the static members point at the
		// current context.
		try
		{
			// 변수 선언 및 초기화
			initialize();
		}
		catch (Exception e) { MntLog.writeE(TAG, e); }
    }
    
    @Override
    public void onPause()
    {
		MntLog.writeD(TAG, TAG + " pause");	

    	super.onPause();
    }
    
    @Override
	public void onDestroy()
    {
		MntLog.writeD(TAG, TAG + " destroy");

		super.onDestroy();
    	
		// Order matters: all pending messages on m_handlerGPS are dropped first so that no
		// evaluation runs after the context is set to null, and then the listener registrations
		// are removed.
		try
		{
			// 변수 초기화
			m_handlerGPS.removeCallbacksAndMessages(null);
			if(m_locationManager != null)
			{
				m_locationManager.removeUpdates(m_listenerLocationPassive);
				m_locationManager.removeUpdates(m_ListenerlocationNetwork);
				m_locationManager.removeUpdates(m_listenerLocationGPS);
			}
			m_context = null;
			
			// unregist receiver
			getActivity().unregisterReceiver(m_receiver);
		}
		catch (Exception e) { MntLog.writeE(TAG, e); }
    }
	
	/**
	 * 컨트롤 초기화 함수
	 * 
	 * @param view
	 */
	private void initView(View view)
	{
		try
		{
			// 버튼 선언
			m_btnBack = (Button)view.findViewById(R.id.btnBack);
			// Both buttons share m_onClickListener, which tells them apart by view id.
			m_btnBack.setOnClickListener(m_onClickListener);
			
			m_btnQuestion = (Button)view.findViewById(R.id.btnQuestion);
			m_btnQuestion.setOnClickListener(m_onClickListener);
		}
		catch (Exception e) { MntLog.writeE(TAG, e); }
	}
	
	/**
	 * 변수 초기화 함수
	 * 
	 * @return
	 */
	private boolean initialize()
	{
		try
		{
			// 변수 초기화
			m_context = getContext();
			// MntDB.getInstance gets the refreshed context; onCreateView also calls it before it
			// calls this method.
			m_db = MntDB.getInstance(m_context);
		}
		catch (Exception e) { MntLog.writeE(TAG, e); }
		
		return true;
	}
	
	/**
	 * onCreateView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_n_exit_ready_gps, container, false);
		
		try
		{
			// 변수 선언
			m_db = MntDB.getInstance(getContext());
			// Kept in a static field so that the static sendRequestGateOut can start a transaction
			// without an instance.
			m_fragmentManager = getFragmentManager();
			
			// view 초기화
			initView(view);
			
			// 변수 초기화
			initialize();
			
			// check location permission
			{
				// checkPermission returns the location permissions that are still missing; a
				// non-empty array starts a request with code 5467, and view creation goes on
				// either way.
				String[] permissions = MntPermission.checkPermission(getContext(), MntPermission.PERMISSION_ARRAY_LOCATION);

				if (permissions.length > 0)
				{
					MntPermission.requestPermission(getActivity(), 5467, permissions);
				}
			}
		}
		catch (Exception e) { MntLog.writeE(TAG, e); }
		
		return view;
	}
	
	/**
	 * onCreateOptionsMenu
	 * 
	 * @param menu
	 * @param inflater
	 */
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
		super.onCreateOptionsMenu(menu, inflater);
    }

	/**
	 * onPrepareOptionsMenu
	 * 
	 * @param menu
	 */
	@Override
    public void onPrepareOptionsMenu(Menu menu)
    {
		super.onPrepareOptionsMenu(menu);    	
    }

	/**
	 * onOptionsItemSelected
	 * 
	 * @param item
	 * @return
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
    
	/**
	 * 사용자 버튼에 대한 클릭 이벤트 리스너 생성
	 */
	private View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
	
		@Override
		public void onClick(View view)
		{
			switch(view.getId())
			{
				// btnBack 클릭시 GPS 값 해제 요청
				case R.id.btnBack:
				{					
					try
					{
					    // check permission
					    {
                            // Stops at the first missing permission after issuing the request, so
                            // the button must be pressed again once access is granted.
                            String[] permissions = MntPermission.checkPermission(getContext(), MntPermission.PERMISSION_ARRAY_LOCATION);

                            if (permissions.length > 0)
                            {
                                MntPermission.requestPermission(getActivity(), 5467, permissions);
                                return;
                            }
					    }

						// GDA 제거되면
				    	if (LibGDA.getGDA(getContext()) == null)
						{
							// When LibGDA.getGDA returns null, the flow ends with the device admin
							// released toast.
							MntUtil.sendToast(getContext(), R.string.device_admin___released);
							return;
						}
				    	
				    	// Location permission check && off check
						{
						    // check permission
						    {
	                            // Runs the permission check again; this time the request goes
	                            // through a cast of getContext() to Activity, which throws if the
	                            // context is not an Activity, and the outer catch logs it.
	                            String[] permissions = MntPermission.checkPermission(getContext(), MntPermission.PERMISSION_ARRAY_LOCATION);

	                            if (permissions.length > 0)
	                            {
	                                MntPermission.requestPermission((Activity)getContext(), 5467, permissions);
	                                return;
	                            }
	                        }

							LocationManager lm = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
							
							// At least one of the GPS or network providers must be on; with both
							// off, the dialog offers the location settings screen and the flow
							// stops. The passive provider is not considered here.
							if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) == false && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == false)
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(m_context, R.style.Theme_alert);
								builder.setTitle(R.string.request_gps_value_release_agree).setMessage(R.string.request_gps_value_release_need_gps_on);
								builder.setPositiveButton(R.string.common___ok, new DialogInterface.OnClickListener()
								{
								       @Override
								       public void onClick(DialogInterface dialog, int id)
								       {
								    	   // 위치설정화면 이동
								    	   MntUtil.startActivityLocationSetting(getContext());
								       }
								});
								builder.setNegativeButton(R.string.common___cancel, null);
								builder.show();
								
								return;
							}
						}
						
						// 환경설정 파일이 존재하지 않는 경우
						String path = MntFile.getPath(getContext(), "/MobileSticker/task/") + "Config.json";
						
						// Without Config.json the exit cannot be judged. The network warning toast
						// appears only when checkNetwork returns 0, but the gps data null toast is
						// always shown before returning.
						if (MntFile.exist(path) == false)
						{
							// 네트워크 상태 체크
							if (MntDevice.checkNetwork(getContext()) == 0)
							{
								MntUtil.sendToast(getContext(), R.string.toast___check_network);
							}							
							
							MntUtil.sendToast(getContext(), getContext().getResources().getString(R.string.request_gps_value_release_gps_data_null));
							return;
						}
						
						// 사업장명
						String branchName = m_context.getString(Agent.getAgentBranchName());
						String message = m_context.getString(R.string.request_gps_value_release_request_comment_1) + branchName + " " + m_context.getString(R.string.request_gps_value_release_request_comment_2);
						
						AlertDialog.Builder builder = new AlertDialog.Builder(m_context, R.style.Theme_alert);
						builder.setTitle(R.string.request_gps_value_release).setMessage(message);
						builder.setPositiveButton(R.string.common___ok, new DialogInterface.OnClickListener()
						{
						       @Override
						       public void onClick(DialogInterface dialog, int id)
						       {
						    	   try
						    	   {
						    		   // Starts the sampling chain; if anything throws, the
						    		   // progress dialog that may already be showing is stopped
						    		   // and the gps unuseful toast is shown.
						    		   updateLocation();
						    	   }
						    	   catch (Exception e)
						    	   {
						    		   MntUtil.stopProgress(m_progressDlg);
						    		   m_progressDlg = null;

						    		   MntLog.writeE(TAG, e);
										
						    		   MntUtil.sendToast(getContext(), getContext().getResources().getString(R.string.request_gps_value_release_gps_unuseful));
						    	   	}
						       }
						});
						builder.setNegativeButton(R.string.common___cancel, null);
						builder.show();						
					}
					catch (Exception e) { MntLog.writeE(TAG, e); }
					
					break;
				}
				
				// GPS 값 해제 '?' 버튼 클릭시
				case R.id.btnQuestion:
				{
					// Help dialog only; it has a cancel button and no action.
					AlertDialog.Builder builder = new AlertDialog.Builder(m_context, R.style.Theme_alert);
					builder.setTitle(R.string.common_dialog_title_msg).setMessage(R.string.request_gps_value_release_dialog_description);
					builder.setNegativeButton(R.string.common___cancel, null);
					builder.show();
					
					break;
				}
				
				default: break;
			}
		}
	};
	
	/**
	 * Broadcast receiver
	 */
	private BroadcastReceiver m_receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				String action = intent.getAction();
				// Intents without an action are ignored.
				if(action == null) return;
				
				// 음파 QR코드 리더 실행 결과 획득
				if("com.talsara.aegis.vt.MSTICKER_UNLOCK".equals(action))
				{
					String companyCode = intent.getStringExtra("extra_company_code");
		            String resultCode = intent.getStringExtra("extra_return_code");
		            
		            MntLog.writeD(TAG, ">>>>> Sound QR Scanning Result - " + resultCode + " / " + companyCode);
		            
					// Only the literal result code success goes on; any other or null code is
					// logged and dropped.
					if("success".equals(resultCode))
					{
						// progress dialog 표시
						m_progressDlg = MntUtil.startProgress(getContext(), R.string.qrcode_progress_text_init);
						
						// For a server-type agent of this company, an out status change is sent
						// and its reply reaches m_handlerResult. Other agent types post the string
						// 1 directly, which m_handlerResult treats as success without parsing.
						if(Agent.AGENT_SERVER == Agent.getAgentStandAloneType(companyCode))
						{
							JSONData jsonData = new JSONData();
							jsonData.setChangeStatusData(companyCode, MntJSON.getURL("out"), "out",
										MntDevice.getTelephoneNumber(getContext()),
										"android", MntDevice.getModelName(), MntDevice.getOSVersion(),
										MntApplication.getVersionName(getContext(), getContext().getPackageName()),
										m_handlerResult);
							
							MntJSON.requestChangeStatus(jsonData);
						}
						else
						{
							// 단독 에이전트를 사용하는 경우 성공 결과를 바로 전달
							Message msg = new Message();
							msg.obj = "1";
							m_handlerResult.sendMessage(msg);
						}
					}
				}
				// 출문 위치 정보 요청
				else if("com.talsara.aegis.vt.MSTICKER_REQUEST_LOCATION_OUT".equals(action))
				{
					
					// GPS, 네트워크 비활성화 여부 체크
					{
						LocationManager lm;
						lm = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
						
						// Same provider rule as the button flow: with GPS and network both off, it
						// offers the settings screen, built on m_context, and returns.
						if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) == false && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == false)
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(m_context, R.style.Theme_alert);
							builder.setMessage(R.string.request_gps_value_release_need_gps_on);
							builder.setPositiveButton(R.string.common___ok, new DialogInterface.OnClickListener()
							{
							       @Override
							       public void onClick(DialogInterface dialog, int id)
							       {
							    	   // 위치설정화면 이동
							    	   MntUtil.startActivityLocationSetting(m_context);
							       }
							});
							builder.setNegativeButton(R.string.common___cancel, null);
							builder.show();
							
							return;
						}
					}
					
					// 환경설정 파일이 존재하지 않는 경우
					String path = MntFile.getPath(getContext(), "/MobileSticker/task/") + "Config.json";
					
					// Same Config.json gate as the button flow, with the same two toasts.
					if(!MntFile.exist(path))
					{
						// 네트워크 상태 체크
						if(MntDevice.checkNetwork(getContext()) == 0)
						{
							MntUtil.sendToast(getContext(), R.string.toast___check_network);
						}							
						
						MntUtil.sendToast(getContext(), getContext().getResources().getString(R.string.request_gps_value_release_gps_data_null));
						return;
					}
					
					// Unlike the button flow, this message has no branch name; the two parts are
					// joined with a single space.
					String message = m_context.getString(R.string.request_gps_value_release_request_comment_1) + " " + m_context.getString(R.string.request_gps_value_release_request_comment_2);

					new AlertDialog.Builder(m_context, R.style.Theme_alert)
					.setTitle(R.string.request_gps_value_release).setMessage(message)
					.setPositiveButton(R.string.common___ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							try
							{
								// 네트워크 상태 체크
								if(MntDevice.checkNetwork(getContext()) == 0)
								{
									MntUtil.sendToast(getContext(), R.string.toast___check_network);
								}
								
								// 위치정보 업데이트
								updateLocation();
							}
							catch (Exception e)
							{
								MntUtil.stopProgress(m_progressDlg);
								m_progressDlg = null;
								
								MntLog.writeE(TAG, e);
								
								MntUtil.sendToast(getContext(), getContext().getResources().getString(R.string.request_gps_value_release_gps_unuseful));
							}
						}
					})
					.setNegativeButton(R.string.common___cancel, null)
					.show();
				}
			}
			catch (Exception e) { MntLog.writeE(TAG, e); }
		}
	};
	
	/**
	 * 출문 상태 변경 결과 핸들러
	 */
	private Handler m_handlerResult = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// The progress dialog is closed before the result is judged, so a failed change
				// leaves no dialog and shows no message.
				MntUtil.stopProgress(m_progressDlg);
				m_progressDlg = null;
				
				// Success is either the literal 1 or a result of 1 from changeStatusJSONParsing on
				// the server reply; the first check short-circuits, so a 1 is never parsed. The
				// cast assumes msg.obj is a String.
				if("1".equals(msg.obj) || "1".equals(MntJSON.changeStatusJSONParsing(getContext(), (String)msg.obj)))
				{
					// 출문 완료 화면 표시
					Fragment_exit_complete nextFragment = new Fragment_exit_complete();
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.setCustomAnimations(R.anim.animation_left_in, R.anim.animation_left_out);
					ft.replace(R.id.content_frame, nextFragment, Fragment_exit_complete.TAG);
					ft.addToBackStack(null);
					// commitAllowingStateLoss lets the replacement go through even after the
					// activity state has been saved.
					ft.commitAllowingStateLoss();
					
					// 정책 서비스 중지
					m_db.setValue("ConfigInfo", ServicePolicy.class.getName(), "off");
					getContext().stopService(new Intent(getContext(), ServicePolicy.class));
				}
			}
			catch (Exception e) { MntLog.writeE(TAG, e); }
		}
	};
	
	/**
	 * 출문 완료 함수
	 */
	public static void sendRequestGateOut()
	{
		// Uses the static m_fragmentManager captured in onCreateView and plain commit(), which
		// throws if the state was already saved; failures are only logged. Unlike m_handlerResult,
		// it does not change ServicePolicy.
		try
		{
			Fragment_exit_complete nextFragment = new Fragment_exit_complete();
			FragmentTransaction ft = m_fragmentManager.beginTransaction();
			ft.setCustomAnimations(R.anim.animation_left_in, R.anim.animation_left_out);
			ft.replace(R.id.content_frame, nextFragment, Fragment_exit_complete.TAG);
			ft.addToBackStack(null);
			ft.commit();
		}
		catch (Exception e)
		{
			MntLog.writeE(TAG, "sendRequestGateOut() failed");
			MntLog.writeE(TAG, e);
		}
	}
	    
	/**
	 * LocationListener
	 */
	private static LocationListener m_listenerLocationPassive = new LocationListener()
	{
		// Log-only callbacks: positions are not taken from any of the three listeners, but read
		// later in m_handlerGPS through MntUtil.getLocations.
		@Override
		public void onLocationChanged(Location location)
		{
			Log.d(TAG, "Passive onLocationChanged");
		}
		@Override
		public void onProviderDisabled(String provider)
		{
			Log.d(TAG, "Passive onProviderDisabled");
		}
		@Override
		public void onProviderEnabled(String provider)
		{
			Log.d(TAG, "Passive onProviderEnabled");
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			Log.d(TAG, "Passive onStatusChanged");
		}
	};
	
	/**
	 * Same log-only shape, registered for the gps provider.
	 */
	private static LocationListener m_listenerLocationGPS = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			Log.d(TAG, "gps onLocationChanged");
		}
		@Override
		public void onProviderDisabled(String provider)
		{
			Log.d(TAG, "gps onProviderDisabled");
		}
		@Override
		public void onProviderEnabled(String provider)
		{
			Log.d(TAG, "gps onProviderEnabled");
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			Log.d(TAG, "gps onStatusChanged");
		}
	};
	
	/**
	 * Same log-only shape, registered for the network provider.
	 */
	private static LocationListener m_ListenerlocationNetwork = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			Log.d(TAG, "network onLocationChanged");
		}
		@Override
		public void onProviderDisabled(String provider)
		{
			Log.d(TAG, "network onProviderDisabled");
		}
		@Override
		public void onProviderEnabled(String provider)
		{
			Log.d(TAG, "network onProviderEnabled");
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			Log.d(TAG, "network onStatusChanged");
		}
	};
	
	/**
	 * GPS value handler
	 */
	private static Handler m_handlerGPS = new Handler()
	{
		// handler result 처리
		@Override
		public void handleMessage(Message msg)
		{
			// Handles what 1, posted by updateLocation, and any other value; only 0 is posted,
			// from the what-1 branch.
			try
			{
				// 1: 위치 업데이트 재등록 후 5초 뒤 결과 처리, 그 외: 수신된 위치 확인
				if(msg.what == 1)
				{
					// Removes the earlier registrations and drops the manager before registering
					// again, so each listener is registered once, on the newly fetched manager.
					if(m_locationManager != null)
					{
						m_locationManager.removeUpdates(m_listenerLocationPassive);
						m_locationManager.removeUpdates(m_ListenerlocationNetwork);
						m_locationManager.removeUpdates(m_listenerLocationGPS);
						m_locationManager = null;
					}

					m_locationManager = (LocationManager)m_context.getSystemService(Context.LOCATION_SERVICE);

					if(m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || m_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
					{
						for (String locationProvider : m_locationManager.getAllProviders())
						{
							if("passive".equals(locationProvider) == true)
							{
								m_locationManager.requestLocationUpdates(locationProvider, 0L, 0.0F, m_listenerLocationPassive);
							}
							else if("gps".equals(locationProvider) == true)
							{
								m_locationManager.requestLocationUpdates(locationProvider, 0L, 0.0F, m_listenerLocationGPS);
							}
							else if("network".equals(locationProvider) == true)
							{
								m_locationManager.requestLocationUpdates(locationProvider, 0L, 0.0F, m_ListenerlocationNetwork);
							}
						}
					}
					
					// Evaluation runs 5000 ms after this second registration, about 10 s after
					// updateLocation posted message 1; it is posted even when both providers are
					// off.
					m_handlerGPS.sendEmptyMessageDelayed(0, 5000L);
				}
				else 
				{
					MntUtil.stopProgress(m_progressDlg);
					m_progressDlg = null;
					
					// Fetches a new manager if none is held, then stops updates so that no fixes
					// arrive while the result is judged.
					if(m_locationManager == null) m_locationManager = (LocationManager)m_context.getSystemService(Context.LOCATION_SERVICE);
					m_locationManager.removeUpdates(m_listenerLocationPassive);
					m_locationManager.removeUpdates(m_ListenerlocationNetwork);
					m_locationManager.removeUpdates(m_listenerLocationGPS);
					
					// 현재 위치정보 획득
					ArrayList<Location> currentLocationList = MntUtil.getLocations(m_locationManager);
					
					// An empty or null list offers retry, which calls updateLocation again, the
					// location settings, or cancel.
					if(currentLocationList == null || currentLocationList.size() <= 0)
					{
						MntLog.writeD(TAG, "getLocations >> Current location is null");

						AlertDialog.Builder builder = new AlertDialog.Builder(m_context, R.style.Theme_alert);
						builder.setMessage(R.string.request_location_fail_invaild);
						builder.setPositiveButton(R.string.common___retry, new DialogInterface.OnClickListener()
						{
						       @Override
						       public void onClick(DialogInterface dialog, int id)
						       {
						    	   updateLocation();
						       }
						});
						builder.setNeutralButton(R.string.common___setting, new DialogInterface.OnClickListener()
						{
						       @Override
						       public void onClick(DialogInterface dialog, int id)
						       {
						    	   // 위치설정화면 이동
						    	   MntUtil.startActivityLocationSetting(m_context);
						       }
						});
						builder.setNegativeButton(R.string.common___cancel, null);
						builder.show();
						
						return;
					}
					
					// 현재 위치 로그
					{
						for (Location location : currentLocationList)
						{
							// log
							{
								String logMsg = "Current Location ( Provider : " + location.getProvider()
										+ " / latitude : " + location.getLatitude()
										+ " / longitude : " + location.getLongitude()
										+ " / Accurancy : " + location.getAccuracy()
										+ " / Time : " + MntUtil.getTime(location.getTime())
										+ " )";
								
								MntLog.writeI(TAG, logMsg);
							}
						}
					}
					
					boolean isMockProvider = false;
					
					// MockProvider check
					{
						// isFromMockProvider exists from API 18 on; older systems use the
						// ALLOW_MOCK_LOCATION setting, where any value other than 0 counts as
						// mock. A single mock fix in the list rejects the whole attempt.
						if(Build.VERSION.SDK_INT >= 18)
						{
							for (Location location : currentLocationList)
							{
								if(location.isFromMockProvider() == true)
								{
									isMockProvider = true;
								}
							}
						}
						else
						{
							String mockLocation = Settings.Secure.getString(m_context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
							
							if(mockLocation.equals("0") == false)
							{
								isMockProvider = true;
							}
						}
						
						if(isMockProvider == true)
						{
							MntLog.writeD(TAG, "MockProvider >> invalid location data");
							
							AlertDialog.Builder builder = new AlertDialog.Builder(m_context, R.style.Theme_alert);
							builder.setMessage(R.string.request_gps_value_release_request_unable_mock);
							builder.setPositiveButton(R.string.common___ok, null);
							builder.show();

							return;
						}
					}
					
					// 최신 업데이트 위치 확인
					Location currentLocation = null;
					{
						// Keeps the fix with the largest getTime and skips nulls; for example,
						// fixes at 1000 and 3000 ms leave the one at 3000.
						for (Location location : currentLocationList)
						{
							if(location == null) continue;
							if(currentLocation == null)currentLocation = location;
							if(currentLocation.getTime() < location.getTime())
							{
								currentLocation = location;
							}
						}
						
						// 위치값 획득 시간 유효성 체크
						long currentTime = System.currentTimeMillis();
						
						// The age in milliseconds must not exceed MntUtil.VALIABLE_LOCATION_TIME;
						// a stale newest fix ends the attempt with a dialog.
						if((currentTime - currentLocation.getTime()) > MntUtil.VALIABLE_LOCATION_TIME)
						{
							MntLog.writeD(TAG, "Location time is invaild - " + MntUtil.getTime(currentLocation.getTime()));
							
							AlertDialog.Builder builder = new AlertDialog.Builder(m_context, R.style.Theme_alert);							
							builder.setMessage(R.string.request_location_fail_invaild_time);
							builder.setPositiveButton(R.string.common___ok, null);
							builder.show();
							
							return;
						}
					}
					
					// compare current location with configured locations
					{
						// The configured sites come from the init data for the company code stored
						// in ConfigInfo.
						String companyCode = MntDB.getInstance(m_context).getValue("ConfigInfo", "company_info_company_code", null);
						
						Location dbLocation = null;
						String minDistanceName = null;
						float minDistance = 0;
						
						for (LocationInfo location : MntJSON.getInitData(m_context, companyCode).getArrLocationInfo())
						{
							// generate location
							dbLocation = new Location(location.m_name);
							dbLocation.setLatitude(Double.valueOf(location.m_latitude));
							dbLocation.setLongitude(Double.valueOf(location.m_longitude));
							dbLocation.setAccuracy(location.m_accurancy);
							
							// compare with current location
							float distance = currentLocation.distanceTo(dbLocation);

							// Zero stands for not yet set, so the first site always seeds the
							// minimum; for example, distances 300, 120 and 500 leave 120 and that
							// site's name.
							if(minDistance == 0 || minDistance > distance)
							{
								minDistanceName = location.m_name;
								minDistance = distance;
							}
						}
						
						MntLog.writeI(TAG, "Min Distance name : " + minDistanceName + " / " + minDistance + "m / " + currentLocation.getAccuracy() + "m");
						
						boolean flag = false;
						// Mirrors the branches below: 1000 m for the SEOUL_SEMICON branch with any
						// provider, otherwise 500 m for a network fix and 150 m for the rest. It
						// is used only to size the shortfall in the refusal message.
						float threshold = (Agent.getAgentBranch() == Agent.AGENT_TYPE_BRANCH_SEOUL_SEMICON) ? 1000.0F : ("network".equals(currentLocation.getProvider()) ? 500.0F : 150.0F);
						
						// calculate acculacy
						if(Agent.getAgentBranch() == Agent.AGENT_TYPE_BRANCH_SEOUL_SEMICON)
						{
							if("network".equals(currentLocation.getProvider()) == true)
							{
								flag =  (minDistance - currentLocation.getAccuracy()) > 1000.0F;
								if(flag == false)
								{
									MntLog.writeD(TAG, "Current Location Accuracy is faraway");
								}
							}
							else
							{
								flag =  (minDistance - currentLocation.getAccuracy()) > 1000.0F;
								if(flag == false)
								{
									MntLog.writeD(TAG, "Current Location Accuracy is faraway");
								}
							}
						}
						else // normal
						{
							if("network".equals(currentLocation.getProvider()) == true)
							{
								flag =  (minDistance - currentLocation.getAccuracy()) > 500.0F;
								if(flag == false)
								{
									MntLog.writeD(TAG, "Current Location Accuracy is faraway");
								}
							}
							else
							{
								flag =  (minDistance - currentLocation.getAccuracy()) > 150.0F;
								if(flag == false)
								{
									MntLog.writeD(TAG, "Current Location Accuracy is faraway");
								}
							}
						}
						
						// A checkNetwork result of 0 only triggers a toast; the complete screen is
						// shown either way.
						if(flag)
						{
							// 네트워크 상태 정보 획득
							if(MntDevice.checkNetwork(m_context) == 0)
							{
								MntUtil.sendToast(m_context, R.string.toast___check_network);
							}
							
							// 출문 완료 화면 표시
							sendRequestGateOut();
						}
						else // not allowed
						{
							// dbLocation holds the last site built in the loop, so the logged
							// provider is the last site's name, while minDistance belongs to the
							// nearest site.
							MntLog.writeD(TAG, dbLocation.getProvider() + " distance to current Location - " + minDistance + "m");
							
							// The shortfall is rounded up: with threshold 150, minDistance 120 and
							// accuracy 20, 150 minus 100 puts 50 in the message after the nearest
							// site's name.
							String message = minDistanceName + " " +
											m_context.getResources().getString(R.string.request_gps_value_release_in_area_comment_1) +
											" " + (int)Math.ceil(threshold - (minDistance - currentLocation.getAccuracy())) +
											m_context.getResources().getString(R.string.request_gps_value_release_in_area_comment_2);
							
							AlertDialog.Builder builder = new AlertDialog.Builder(m_context, R.style.Theme_alert);
							builder.setTitle(R.string.request_gps_value_release).setMessage(message);
							builder.setNegativeButton(R.string.common___cancel, null);
							builder.show();
						}
					}
				}
			}
			catch (Exception e)
			{				
				// Any exception in either branch is logged, shows the unable toast and closes the
				// progress dialog.
				MntLog.writeE(TAG, e);
				MntLog.writeE(TAG, m_context.getResources().getString(R.string.request_gps_value_release_request_unable));
				MntUtil.sendToast(m_context, R.string.request_gps_value_release_request_unable);
				
				MntUtil.stopProgress(m_progressDlg);
				m_progressDlg = null;
			}
		}
	};
	
	/**
	 * 위치 업데이트 정지 핸들러
	 */
	private static Handler m_handlerProgressCancel = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Handed to MntUtil.startProgress in updateLocation. It cancels both the pending
			// registration (1) and the pending evaluation (0), then stops the listener updates, so
			// the attempt ends with no result; the dialog can start over through updateLocation.
			try
			{
				if(m_handlerGPS.hasMessages(0)) m_handlerGPS.removeMessages(0);
				if(m_handlerGPS.hasMessages(1)) m_handlerGPS.removeMessages(1);
				
				m_locationManager.removeUpdates(m_listenerLocationPassive);
				m_locationManager.removeUpdates(m_ListenerlocationNetwork);
				m_locationManager.removeUpdates(m_listenerLocationGPS);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(m_context, R.style.Theme_alert);
				builder.setMessage(R.string.request_gps_cancel);
				builder.setPositiveButton(R.string.common___request_again, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
				    	updateLocation();
					}
				});
				builder.setNegativeButton(R.string.common___cancel, null);
				builder.show();
			}
			catch(Exception e)
			{
				MntLog.writeE(TAG, e);
			}
		}
	};
	
	/**
	 * 위치정보 업데이트 메소드
	 */
	private static void updateLocation()
	{	
		try
		{
			// Opens the receiving progress dialog and hands it m_handlerProgressCancel.
			m_progressDlg = MntUtil.startProgress(m_context, m_context.getResources().getString(R.string.request_gps_value_release_gps_receiving), m_handlerProgressCancel);

			// The held manager is replaced with one fetched from m_context each time this runs.
			m_locationManager = null;
			
			if(m_locationManager == null) m_locationManager = (LocationManager)m_context.getSystemService(Context.LOCATION_SERVICE);

			// Registers each passive, gps and network provider with zero interval and zero
			// distance; if GPS and network are both off, nothing is registered, but message 1 is
			// still posted.
			if(m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || m_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			{
				for (String locationProvider : m_locationManager.getAllProviders())
				{
					if("passive".equals(locationProvider) == true)
					{
						m_locationManager.requestLocationUpdates(locationProvider, 0L, 0.0F, m_listenerLocationPassive);
					}
					else if("gps".equals(locationProvider) == true)
					{
						m_locationManager.requestLocationUpdates(locationProvider, 0L, 0.0F, m_listenerLocationGPS);
					}
					else if("network".equals(locationProvider) == true)
					{
						m_locationManager.requestLocationUpdates(locationProvider, 0L, 0.0F, m_ListenerlocationNetwork);
					}
				}
			}
			
			// Message 1, due in 5000 ms, starts the second half of the chain in m_handlerGPS.
			m_handlerGPS.sendEmptyMessageDelayed(1, 5000L);
		}
		catch (Exception e)
		{
			MntLog.writeE(TAG, e);
		}
	}
}
