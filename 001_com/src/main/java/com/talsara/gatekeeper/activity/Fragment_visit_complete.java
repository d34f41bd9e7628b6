/*
 * Shows the visit-complete screen: the time the visit started, taken from the DB key
 * device_lock_time, and an elapsed-time counter that keeps counting while the screen is visible.
 * onCreateView binds the views into static fields and runs initialize, which finds the configured
 * company in Config.json, shows its cached logo or downloads it, and starts the service. It then
 * posts a delayed message that removes every other fragment except the exit-ready one. onResume
 * starts a Timer and onPause stops it; the timer thread stores elapsed milliseconds in
 * m_lockedTime and posts m_display_run so the text is set on the UI thread. The static view fields
 * are shared with the static handlers and cleared in onDestroy.
 */
package com.talsara.gatekeeper.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.constant.CompanyInfo;
import com.talsara.gatekeeper.mnt.MntDB;
import com.talsara.gatekeeper.mnt.MntFile;
import com.talsara.gatekeeper.mnt.MntHttp;
import com.talsara.gatekeeper.mnt.MntJSON;
import com.talsara.gatekeeper.mnt.MntLog;
import com.talsara.gatekeeper.mnt.MntUtil;
import com.talsara.gatekeeper.service.ServiceAEGIS;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Fragment_visit_complete extends Fragment
{
	public static final String TAG = Fragment_visit_complete.class.getSimpleName();
	
	/**
	 * Static, so every instance and both static handlers read the views bound by the most recent
	 * onCreateView.
	 */
	private static Resources m_res = null;
	private static Context m_context;
	private static Button m_btnExit;
	private static TextView m_tvTItle;
	private static TextView m_tvVisitedTime;
	private static TextView m_tvDelayTime;
	private static ImageView m_ivStickerCamera;
	private static Toolbar m_toolbar;
	private static RelativeLayout m_rlTitle;
	static private Dialog mDialog;
	private static MntDB m_db;

	private static ImageView m_ivCompanyLogo;
	private static ProgressDialog m_progressDlg;
	
	boolean showActionItems = true;

    public static Fragment_visit_complete newInstance()
    {
    	return new Fragment_visit_complete();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	MntLog.writeD(TAG, TAG + " create");
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
    }

    @Override
    public void onResume()
    {
    	MntLog.writeD(TAG, TAG + " resume");
		super.onResume();
		try
		{
			// Paired with stopTimer in onPause, so the counter runs only while the fragment is
			// resumed.
			startTimer();
		}
		catch (Exception e)
		{
			MntLog.writeE(TAG, e);
		}
    }

    @Override
    public void onPause()
    {
    	MntLog.writeD(TAG, TAG + " pause");
		super.onPause();
		try
		{
			stopTimer();
		}
		catch (Exception e)
		{
			MntLog.writeE(TAG, e);
		}
    }

    @Override
    public void onDestroy()
    {
		MntLog.writeD(TAG, TAG + " destroy");
		super.onDestroy();
		
		try
		{
			// Drops the static references so the destroyed views and context are not held after
			// the fragment is gone; an open progress dialog is closed first.
			m_context = null;
			m_res = null;
			m_btnExit = null;
			m_tvTItle = null;
			m_tvVisitedTime = null;
			m_tvDelayTime = null;
			m_ivStickerCamera = null;
			m_rlTitle = null;
			m_ivCompanyLogo = null;
			if (m_progressDlg != null)
			{
				MntUtil.stopProgress(m_progressDlg);
				m_progressDlg = null;
			}
		}
		catch (Exception e)
		{
			MntLog.writeE(TAG, e);
		}
    }

    private void initView(View view)
    {
		try
		{
			m_btnExit = (Button)view.findViewById(R.id.btnExit);
			// If btnExit is missing, the NullPointerException is caught below and the remaining
			// lookups are skipped, leaving those fields null.
			m_btnExit.setOnClickListener(m_onClickListener);
			
			m_rlTitle = (RelativeLayout)view.findViewById(R.id.rlTitle);
			
			m_tvTItle = (TextView)view.findViewById(R.id.tvTitle);
			
			m_tvVisitedTime = (TextView)view.findViewById(R.id.tvVisitedTime);
			m_tvDelayTime = (TextView)view.findViewById(R.id.tvDelayTime);
			
			m_ivStickerCamera = (ImageView)view.findViewById(R.id.ivCameraSticker);
			
			m_ivCompanyLogo = (ImageView)view.findViewById(R.id.ivCompanyLogo);
		}
		catch (Exception e)
		{
			MntLog.writeE(TAG, e);
		}
    }
    
    private boolean initialize()
	{
		try
		{
			m_context = getContext();
			m_db = MntDB.getInstance(getContext());
			
			// Proceeds only when initView found both text views.
			if (m_tvVisitedTime != null && m_tvDelayTime != null)
			{
				// Default "0" gives a start of epoch zero, so elapsed time becomes the whole
				// current epoch time; a non-numeric value throws NumberFormatException, which is
				// caught below and skips the logo and the service start.
				long valueStart = Long.valueOf(m_db.getValue("DeviceInfo", "device_lock_time", "0"));
				long value = System.currentTimeMillis() - valueStart;

				//방문 시간: 방문에 들어간 시간
				m_tvVisitedTime.setText(MntUtil.getTime(valueStart));

				// Example: value 3,725,000 ms gives 3725 s, 62 min and 1 h; after the remainders
				// below, 5 s and 2 min, shown as "01:02:05". Hours are not wrapped at 24.
				int nVisitTimeSeconds	= (int) (value / 1000);
				int nVisitTimeMinutes	= nVisitTimeSeconds / 60;
				int nVisitTimeHours		= nVisitTimeMinutes / 60;

				nVisitTimeSeconds = nVisitTimeSeconds % 60;
				nVisitTimeMinutes = nVisitTimeMinutes % 60;

				String value3 = String.format("%02d:%02d:%02d", nVisitTimeHours, nVisitTimeMinutes, nVisitTimeSeconds);
				m_tvDelayTime.setText(value3);

				AnimationUtils.loadAnimation( getContext(), R.anim.animation_fade_in);
				//업체 코드를 DB에서 읽어서 처리
				String companyCode = m_db.getValue("ConfigInfo", "company_info_company_code", null);
				String sFilePath = MntFile.getPath(getContext(), "/MobileSticker/task/");
				String sFile = sFilePath + "Config.json";
				String jsonString = MntFile.readFile(sFile);
				//업체 리스트 받아 업체 코드와 DB에 가지고 있는 업체 코드와 비교해
				CompanyInfo cNowCompany = null;
				// The first company whose code matches is used.
				for(CompanyInfo company : MntJSON.initJSONParsingGateKeeper(jsonString))
				{
					if(company.getCompanyCode().equals(companyCode))
					{
						cNowCompany = company;
						break;
					}
					
				}
				
				//만일 찾을 수 없다면
				if(cNowCompany == null)
				{
					MntUtil.sendToast(getContext(), R.string.qrcode_toast_invaild_c_info);
					// Without a matching company, the logo and the service start are both skipped.
					return true;
				}
				
				//target에 image 파일 존재하는지 확인.
				final String sCompanyLogoFileName = MntFile.getPath(getContext(), "/MobileSticker/task/") + "company_icon.png";
				final String sUrl = cNowCompany.getLogo();
				
				//이미지 파일 없을시
				if (!MntFile.exist(sCompanyLogoFileName))
				{
					// Any earlier dialog is closed first so m_progressDlg tracks only one dialog,
					// which m_handlerHttp closes when the response arrives.
					if (m_progressDlg != null)
					{
						MntUtil.stopProgress(m_progressDlg);
						m_progressDlg = null;
					}

					m_progressDlg = MntUtil.startProgress(m_context, R.string.popup___please_wait);

					// Command 2003 saves the download to sCompanyLogoFileName, and the response
					// goes to m_handlerHttp, whose case 2003 loads that same file.
					MntHttp.HttpData data = new MntHttp.HttpData(2003, sUrl, null, sCompanyLogoFileName, m_handlerHttp, null);
					new MntHttp().request(data);
				}
				else
				{
					m_ivCompanyLogo.setBackground(Drawable.createFromPath(sCompanyLogoFileName));
				}
				
				// The sender extra names this class for the service.
				Intent service = new Intent();
				service.putExtra("extra_broadcast_sender", Fragment_visit_complete.class.getName());
				ServiceAEGIS.runService(getContext(), service);
			}
		}
		catch (Exception e)
		{
			MntLog.writeE(TAG, e);
		}

		// Returns true on every path; onCreateView ignores the result.
		return true;
	}
    
    
    //handler
    private static Handler m_handlerRemoveFragment = new Handler()
	{
    	@Override
        public void handleMessage(Message msg)
        {
    		try
    		{
				FragmentManager fm = (FragmentManager) msg.obj;
				List<Fragment> fragments = fm.getFragments();

				for (Fragment fragment : fragments)
				{
					if (fragment == null || TAG.equals(fragment.getTag()) || Fragment_exit_ready.TAG.equals(fragment.getTag()))
					{// NULL, 현재 Fragment, Fragment_exit_ready는 제외.
						continue;
					}

					// Each fragment is removed in its own committed transaction.
					fm.beginTransaction().detach(fragment).remove(fragment).commit();
				}
			}
    		catch (Exception e)
    		{
    			MntLog.writeE(TAG, e);
			}
        }
	};

	/**
	 * msg.what carries the command, msg.arg1 the HTTP status and msg.obj a ParameterObject with
	 * the response text.
	 */
	private static Handler m_handlerHttp = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				MntHttp.ParameterObject parameteObject = (MntHttp.ParameterObject) msg.obj;
				String str = parameteObject.m_message;
				int cmd = msg.what;
				int code = msg.arg1;

				MntLog.writeI(TAG, "<<<<< RECEIVE HTTP: " + MntHttp.Command.getString(cmd) + " / response code: " + String.valueOf(code));
				MntLog.writeI(TAG, str);

				// 결과 확인.
				boolean blResult = false;

				// Closed before the status check so the dialog goes away on failure as well.
				if (m_progressDlg != null)
				{
					MntUtil.stopProgress(m_progressDlg);
					m_progressDlg = null;
				}

				// The boxed 200 equals the autoboxed int only when the status is exactly HTTP_OK.
				if (Integer.valueOf(HttpURLConnection.HTTP_OK).equals(code))
				{
					blResult = true;
				}
				else
				{
					// On failure the logged result is false and no view changes.
					str = String.valueOf(code);
				}

				
				// 분기하여 처리...
				if (blResult)
				{
					switch (cmd)
					{
						case 2003:
						{//회사 아이콘 다운로드
							// Rebuilds the same path initialize passed to the download.
							final String sCompanyLogoFileName = MntFile.getPath(m_context, "/MobileSticker/task/") + "company_icon.png";
							
							m_ivCompanyLogo.setBackground(Drawable.createFromPath(sCompanyLogoFileName));
						}
							break;
					}
				}

				MntLog.writeD(TAG, "[" + TAG + "]" + " " + MntHttp.Command.getString(cmd) + " request result : " + String.valueOf(blResult));
			}
			catch (Exception e)
			{
				MntLog.writeE(TAG, e);
			}
		}
	};
    

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_n_visit_complete_gk, container, false);

		try
		{
			m_res = getContext().getResources();
			m_db = MntDB.getInstance(getContext());

			initView(view);
			
			initialize();
			
			Message m = new Message();
			// The handler needs the FragmentManager to remove the other fragments; it runs about
			// 1000 ms after the view is created.
			m.obj = getFragmentManager();
			//handler 보냄.
			m_handlerRemoveFragment.sendMessageDelayed(m, 1000);
		}
		catch (Exception e)
		{
			MntLog.writeE(TAG, e);
		}

		return view;
	}
	
	public void showActionItems(boolean showActionItems)
	{
		this.showActionItems = showActionItems;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * m_startTimeValue is set by startTimer; m_lockedTime is written on the Timer thread and read
	 * by m_display_run on the UI thread.
	 */
	public String m_timeValue = null;
	public long   m_startTimeValue = 0;
	public long   m_currentTime = 0;
	public long   m_lockedTime = 0;
	private Timer m_timer = null;
	
	/**
	 * initView attaches this listener only to btnExit. btnExit adds Fragment_exit_ready on top and
	 * records it on the back stack, so Back returns here.
	 */
	private View.OnClickListener	m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				Fragment fragment = null;
				RelativeLayout layout = null;
				switch (v.getId())
				{
					case R.id.btnExit:
					{
						fragment = new Fragment_exit_ready();
						FragmentManager fm = getFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						ft.setCustomAnimations(R.anim.animation_left_in, R.anim.animation_left_out);
						ft.add(R.id.content_frame, fragment, Fragment_exit_ready.TAG);
						ft.addToBackStack(Fragment_exit_ready.TAG);
						ft.commit();
					}break;
					
					case R.id.btnQuestion:
					{
						layout = (RelativeLayout)View.inflate(getContext(), R.layout.layout_dialog_common_text, null);
						TextView title = (TextView)layout.findViewById(R.id.tvTitle);
						TextView description = (TextView)layout.findViewById(R.id.tvDescription);
						title.setText(R.string.request_gps_value_release_dialog_title);
						description.setText(R.string.request_gps_value_release_dialog_description);
						Dialog dialog = new Dialog(getContext());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(layout);
						dialog.show();
					}break;
					
					default:
					{
						
					}break;
				}
			}
			catch (Exception e)
			{
				MntLog.writeE(TAG, e);
			}
		}
	};
	
	public void startTimer()
	{
		// If the key is missing, the start defaults to now, so the counter starts at zero.
		String valueStart = m_db.getValue("DeviceInfo", "device_lock_time", String.valueOf(System.currentTimeMillis()));
		m_currentTime = System.currentTimeMillis();
		long delayTime = m_currentTime - m_startTimeValue - 60000;

		int nDiffSeconds = (int)( delayTime / 1000 );
		int nDiffMinutes = nDiffSeconds / 60;
		int nDiffHours = nDiffMinutes / 60;

		nDiffSeconds = nDiffSeconds % 60;
		nDiffMinutes = nDiffMinutes % 60;
		
		// A non-numeric stored value throws here, before any Timer is created; onResume catches it
		// and no counting happens.
		m_startTimeValue = Long.valueOf(valueStart);
		
		m_timer = new Timer();
		// First tick after 1000 ms, then every 200 ms on the Timer's own thread.
		m_timer.schedule(new timeTask(), 1000, 200);
	}
	
	public void stopTimer()
	{
		// Nulling the field lets stopTimer be called again safely, for example from onPause after
		// a failed startTimer.
		if (m_timer != null)
		{
			m_timer.purge();
			m_timer.cancel();
			m_timer = null;
		}
	}
	
	/**
	 * Runs off the UI thread, so it only stores elapsed milliseconds and hands the view update to
	 * m_display_run via post.
	 */
	class timeTask extends TimerTask
	{
		@Override
		public void run()
		{
			try
			{
				//방문 경과 시간 계산.

				m_currentTime = System.currentTimeMillis();
				long delayTime = m_currentTime - m_startTimeValue;

				int nVisitTimeSeconds = (int)( delayTime / 1000 );
				int nVisitTimeMinutes = nVisitTimeSeconds / 60;
				int nVisitTimeHours = nVisitTimeMinutes / 60;

				nVisitTimeSeconds = nVisitTimeSeconds % 60;
				nVisitTimeMinutes = nVisitTimeMinutes % 60;

				m_lockedTime = delayTime;
				// If onDestroy has already nulled the view, the NullPointerException is caught and
				// logged.
				m_tvDelayTime.post(m_display_run);
			}
			catch (Exception e)
			{
				MntLog.writeE(TAG, e);
			}
		}
	}
	
	Runnable m_display_run = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				// Same split as initialize; for example, 59,999 ms shows "00:00:59".
				long nLockTime = m_lockedTime;
				int nVisitTimeSeconds = (int) (nLockTime / 1000);
				int nVisitTimeMinutes = nVisitTimeSeconds / 60;
				int nVisitTimeHours = nVisitTimeMinutes / 60;

				nVisitTimeSeconds = nVisitTimeSeconds % 60;
				nVisitTimeMinutes = nVisitTimeMinutes % 60;

				String value = String.format("%02d:%02d:%02d", nVisitTimeHours, nVisitTimeMinutes, nVisitTimeSeconds);
				m_tvDelayTime.setText(value);
			}
			catch (Exception e)
			{
				MntLog.writeE(TAG, e);
			}
		}
	};
}
