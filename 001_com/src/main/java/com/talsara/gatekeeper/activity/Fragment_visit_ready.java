/*
 * Drives the visitor check-in screen, which listens for a sound QR id and turns a matching id into
 * device setup. A detected id goes from m_receiver through m_handlerReceiveMessage to
 * m_handlerReceiveInit, whose MSTICKER_INIT broadcast comes back to m_receiver. On the server
 * agent type the receiver sends a change-status request that reports to m_handlerResult; on other
 * types it messages m_handlerResult directly. m_handlerResult writes config, starts the policy
 * service, alerts the user and opens Fragment_visit_complete. The static handlers share static
 * state (mContext, mDB, m_TTS, saved volumes), so onCreateView must set mDB and initialize() must
 * set mContext before any broadcast arrives.
 */
package com.talsara.gatekeeper.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.app.config.Agent;
import com.talsara.gatekeeper.constant.InitData;
import com.talsara.gatekeeper.constant.JSONData;
import com.talsara.gatekeeper.lib.LibGDA;
import com.talsara.gatekeeper.lib.LibSoundQR;
import com.talsara.gatekeeper.mnt.MntApplication;
import com.talsara.gatekeeper.mnt.MntDB;
import com.talsara.gatekeeper.mnt.MntDevice;
import com.talsara.gatekeeper.mnt.MntFile;
import com.talsara.gatekeeper.mnt.MntJSON;
import com.talsara.gatekeeper.mnt.MntLog;
import com.talsara.gatekeeper.mnt.MntNotification;
import com.talsara.gatekeeper.mnt.MntPermission;
import com.talsara.gatekeeper.mnt.MntUtil;
import com.talsara.gatekeeper.service.ServicePolicy;
import com.talsara.gatekeeper.service.ServicePolicyMFLG;
import com.talsara.gatekeeper.service.ServicePolicyMFSS;

public class Fragment_visit_ready extends Fragment
{
	public static final String TAG = Fragment_visit_ready.class.getSimpleName();
	public static Fragment_visit_ready newInstance( )
	{
		return new Fragment_visit_ready( );
	}

	/**
	 * Music and ring volumes saved before the alert sound raises them; m_handlerSound writes them
	 * back about 7 seconds later.
	 */
	private static int m_currentMusicVolume = 0;
	private static int m_currentRingVolume = 0;
	private static TextToSpeech m_TTS = null;
	boolean mShowActionItems = true;
	private static Button mBtnOtherMethod;
	private static Button mBtnQuestion;
	private static ImageView mIvWave;
	private static ImageView mIvHand;
	private static MntDB mDB;
	private static Resources mRes;
	private static Context mContext;
	private static Dialog mDialog;
	/**
	 * Guards against running setup twice: set on the first successful MSTICKER_INIT and cleared on
	 * destroy, on device-admin failure, when the init file is missing, on a non-"1" result and on
	 * a handler exception.
	 */
	private static boolean mIsExcuteInit = false;
	private static ProgressDialog mProgressDlg;
	private static Toolbar mToolbar;
	private static InitData mInitData;

	/**
	 * Registers m_receiver with the host activity; onDestroy unregisters it from the same
	 * activity, so the two calls must stay paired.
	 */
	@Override public void onCreate( Bundle savedInstanceState )
	{
		MntLog.writeD( TAG, TAG + " create" );
		super.onCreate( savedInstanceState );
		setHasOptionsMenu( true );
		IntentFilter filter = new IntentFilter( );
		filter.addAction( "com.talsara.aegis.vt.MSTICKER_PERMISSION" );
		filter.addAction( "com.talsara.aegis.vt.MSTICKER_DEVICE_ADMIN" );
		filter.addAction( "com.talsara.aegis.vt.MSTICKER_INIT" );
		// The SOUNDQR_ID action is added only when both the app's target SDK and the running
		// device are O or later, so on older setups this fragment never sees detected ids.
		if( MntApplication.getVersionCodeTarget(getContext(), getContext().getPackageName()) >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
			filter.addAction( "com.talsara.soundqr.service.app.SOUNDQR_ID" );
		app.compat.ColorResources.registerReceiver( getActivity( ), m_receiver, filter, Context.RECEIVER_NOT_EXPORTED );
	}

	/**
	 * Asks for the phone number only when MntDevice reports "unknown" or null. The dialog cannot
	 * be cancelled and its cancel button is hidden, so only a valid entry closes it. That entry is
	 * saved under DeviceInfo/telephone_number and restarts sound QR recording.
	 */
	public void showTelNumberDlg(Context context)
	{
		// standalone은 전화번호를 이용하지 않기 때문에 여기서 끝냄
		if(Agent.AGENT_STANDALONE == Agent.getAgentStandAloneType())	return;
		
		String strTelNumber = MntDevice.getTelephoneNumber(context);
		if("unknown".equals(strTelNumber) || strTelNumber == null)
		{
			// Any open dialog is dismissed first, so at most one dialog is tracked in the shared
			// mDialog field.
			if( mDialog != null )
			{
				mDialog.dismiss( );
				mDialog = null;
			}
			mDialog = new Dialog( context );
			android.widget.RelativeLayout layout = ( android.widget.RelativeLayout )android.view.View.inflate( context, R.layout.layout_dialog_common_2button_edittext, null );
			TextView tvTitle = ( TextView )layout.findViewById( R.id.tvTitle );
			TextView tvDescription = ( TextView )layout.findViewById( R.id.tvDescription );
			final EditText etValue = (EditText) layout.findViewById(R.id.etValue);
			Button btnOK = (Button) layout.findViewById(R.id.btnOK);
			Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);

			btnCancel.setVisibility(View.GONE);
			
			tvTitle.setText( Agent.getAgentName() );
			tvDescription.setText( R.string.toast___write_telephone_no );
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(android.view.View view)
				{
					String strTelNumber = etValue.getText().toString();
					// Input must be at least 10 characters and pass MntUtil.stringConsistNumber;
					// for example, a 9-character entry only shows the error toast and leaves the
					// dialog open.
					if(strTelNumber == null || strTelNumber.length() < 10 || !MntUtil.stringConsistNumber(strTelNumber)){
						MntUtil.sendToast(getContext(),R.string.enroll___txt_tell_no_wrong);
					}else{
						mDB.setValue( "DeviceInfo", "telephone_number", strTelNumber );
						mDialog.dismiss( );
						mDialog = null;
						LibSoundQR.startRecord( getContext( ) );
					}
				}
			});
			btnCancel.setOnClickListener( new View.OnClickListener( )
			{
				@Override public void onClick( android.view.View v )
				{
					LibSoundQR.startRecord( getContext( ) );
					mDialog.dismiss( );
					mDialog = null;
				}
			} );

			mDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
			mDialog.setContentView( layout ); 
			mDialog.setCancelable(false);
			mDialog.show( );
		}
	}

	/**
	 * Order matters: the toolbar is fetched and initialize() runs before the GDA check, because
	 * initialize() also sets mContext for the static handlers.
	 */
	@Override public void onResume( )
	{
		MntLog.writeD( TAG, TAG + " resume" );
		super.onResume( );
		try
		{
			// 툴바 참조
			mToolbar = (Toolbar) getActivity().findViewById( R.id.toolbar );
			// 초기화
			initialize( );

			// gda가 없으면 중단
			if( LibGDA.getGDA( getContext( ) ) == null )   return;

			// Recording starts only when every standard permission is granted, GDA is active,
			// accessibility is enabled and MntUtil.checkLockStatus returns false.
			if( MntPermission.checkPermission( getContext( ), MntPermission.PERMISSION_ARRAY_STANDARD ).length == 0
					&& LibGDA.isActivateGDA( getContext( ) )
					&& MntPermission.checkAccessibilityEnabled( getContext( ) ) && !MntUtil.checkLockStatus( getContext( ) ) )
			{
				LibSoundQR.startRecord( getContext( ) );
			}
			// 서버 타입에서 전화 번호 입력 받기
			if( Agent.getAgentStandAloneType() == Agent.AGENT_SERVER )
			{
				String strTelNumber = MntDevice.getTelephoneNumber(getContext());
				// Checking mDialog == null keeps repeated resumes from stacking a second
				// phone-number dialog over one already shown.
				if(mDialog == null && ("unknown".equals(strTelNumber) || strTelNumber == null))
				{
					showTelNumberDlg(getContext());
				}
			}
		}
		catch( Exception e )
		{
			MntLog.writeE( TAG, e );
		}
	}
	/**
	 * Stops listening and closes any progress dialog while the screen is hidden; onResume restarts
	 * recording when its conditions hold.
	 */
	@Override public void onPause( )
	{
		MntLog.writeD( TAG, TAG + " pause" );
		super.onPause( );
		try
		{
			// 음파 수신 중지
			LibSoundQR.stopRecord( getContext( ) );
			if( mProgressDlg != null )
			{
				MntUtil.stopProgress(mProgressDlg);
				mProgressDlg = null;
			}
		}
		catch( Exception e )
		{
			MntLog.writeE( TAG, e );
		}
	}

	@Override public void onDestroy( )
	{
		MntLog.writeD( TAG, TAG + " destroy" );
		super.onDestroy( );
		try
		{
			getActivity( ).unregisterReceiver( m_receiver );
			if( mDialog != null )
			{
				mDialog.dismiss( );
				mDialog = null;
			}
			// Cleared so that a later instance of this fragment can run setup again, since the
			// flag is static.
			mIsExcuteInit = false;
		}
		catch( Exception e )
		{
			MntLog.writeE( TAG, e );
		}
	}

	/**
	 * Dispatches by action and reads "extra_return_code" once for the permission, init and
	 * device-admin branches. Every failure is logged instead of thrown, so a bad broadcast cannot
	 * crash the host activity.
	 */
	public BroadcastReceiver m_receiver = new BroadcastReceiver( )
	{
		@Override public void onReceive( Context context, Intent intent )
		{
			try
			{
				String action = intent.getAction( );
				if( action == null )    return;

				String returnCode = intent.getStringExtra( "extra_return_code" );
				if( "com.talsara.aegis.vt.MSTICKER_PERMISSION".equals( action ) )
				{
					// Without a GDA, device admin is requested with request code 1001 and the
					// permission result is otherwise ignored.
					if( LibGDA.getGDA( getContext( ) ) == null )
					{
						LibGDA.requestDeviceAdmin( getContext( ), 1001 );
						return;
					}
					
					if( "success".equals( returnCode ) )
					{
						MntDevice.getTelephoneNumber(getContext());
						if( !MntUtil.checkLockStatus( context ) && !LibSoundQR.isRunningRecord( getContext( ) ) )
							LibSoundQR.startRecord( getContext( ) );
					}
				}
				else if( "com.talsara.aegis.vt.MSTICKER_INIT".equals( action ) )
				{
					if( "success".equals( returnCode ) )
					{
						// Recording stops before the duplicate check, so a repeated init broadcast
						// also leaves the microphone off.
						LibSoundQR.stopRecord( getContext( ) );
						if( mIsExcuteInit )   return;
						mIsExcuteInit = true;
						String companyCode = intent.getStringExtra( "extra_company_code" );
						MntLog.writeD(TAG, ">>>>> Sound QR Scanning Result - " + returnCode + " / " + companyCode);

						String vibration = mDB.getValue( "ConfigInfo", "config_alert_vibration", "on" );
						if( "on".equals( vibration ) )
						{
							Vibrator vib = ( Vibrator )getContext( ).getSystemService( Context.VIBRATOR_SERVICE );
							vib.vibrate( 500 );
						}

						if( mProgressDlg == null )
							mProgressDlg = MntUtil.startProgress(getContext(), R.string.qrcode_progress_text_init);

						// The agent type is chosen here from the received company code, while
						// m_handlerResult later uses the no-argument getAgentStandAloneType(). On
						// the server path the progress dialog stays up until m_handlerResult
						// receives the server reply.
						if( Agent.AGENT_SERVER == Agent.getAgentStandAloneType(companyCode) )
						{
							JSONData dat = new JSONData( );
							dat.setChangeStatusData(companyCode, MntJSON.getURL( "out" ), "out", MntDevice.getTelephoneNumber(getContext()), "21", MntDevice.getModelName(), MntDevice.getOSVersion(), MntApplication.getVersionName(getContext(),getContext().getPackageName()), m_handlerResult );
							MntJSON.requestChangeStatus( dat );
						}
						else    // POLICY & STANDALONE
						{
							mDB.setValue( "ConfigInfo", "company_info_company_name", companyCode );
							// Other agent types skip the network and hand the company code
							// straight to m_handlerResult, with arg1 set to 1.
							Message msg = new Message( );
							msg.obj = companyCode;
							msg.arg1 = 1;
							m_handlerResult.sendMessage( msg );
						}
					}
				}
				else if("com.talsara.aegis.vt.MSTICKER_DEVICE_ADMIN".equals( action ))
				{
					// A failed device-admin result clears the init guard so that the next scan can
					// try setup again.
					if( "fail".equals( returnCode ) )
					{
						mIsExcuteInit = false;
					}
				}
				else if( "com.talsara.soundqr.service.app.SOUNDQR_ID".equals( action ) && !"com.talsara.wm.soundqr.SVC_CONTROL".equals( action ) )
				{
					// 검출된 음파 값 얻기
					byte[] receivedKey = intent.getByteArrayExtra( "SOUNDQR_ID" );
					// new String(byte[]) decodes the id with the platform default charset; the
					// same decoded value is used for the key check below.
					MntLog.writeD( TAG, "onReceive getId=[" + new String( receivedKey ) + "]" );
					String mstickerID = new String( receivedKey );
					MntLog.writeD( TAG, ">>>>> >>>>>>>>>>>>>>>>>>>>>>>>>>" + mstickerID );

					// 지원하는 방문자용 회사일 경우
					if( Agent.isSupportCompanyKey( mstickerID ) )
					{
						// 음파 수신 중지
						MntLog.writeD( TAG, ">>>>> Sound QR Scanning - STOP" );
						// Recording stops once a supported key is seen. m_handlerReceiveMessage
						// restarts it on the paths that do not go on to init or unlock.
						LibSoundQR.stopRecord( mContext );

						MntLog.writeE( TAG, ">>>>> Sound QR Scanning - m_handlerReceiveMessage" );
						Message msg = new Message( );
						msg.obj = mstickerID;
						m_handlerReceiveMessage.sendMessage( msg );
					}
				}
			}
			catch( Exception e )
			{
				MntLog.writeE( TAG, e );
			}
		}
	};

	/**
	 * 결과 수신 핸들러
	 */
	@SuppressLint("HandlerLeak")
	private Handler m_handlerResult = new Handler( )
	{
		// Always dismisses the progress dialog first. Only a code of "1" runs setup, and that code
		// comes only on non-server agent types. On the server type the else branch clears the init
		// guard and resumes listening.
		@Override public void handleMessage( Message msg )
		{
			try
			{
				if( mProgressDlg != null )
				{
					MntUtil.stopProgress(mProgressDlg);
					mProgressDlg = null;
				}
				String code = Agent.AGENT_SERVER == Agent.getAgentStandAloneType() ? null : "1";

				if( "1".equals( code ) )
				{
					// Uses mInitData's company code when mInitData is set, and otherwise the code
					// carried in msg.obj.
					String companyCode = mInitData != null ? mInitData.getCompanyCode() : ( String )msg.obj;
					//JSON data
					String jsondata = MntFile.getPath(getContext(), "/MobileSticker/task/") + "Config.json";
					// The KPIC branch always writes init data for its fixed company code, whatever
					// code was scanned.
					if(Agent.getAgentBranch() == Agent.AGENT_TYPE_BRANCH_KPIC) {
						MntFile.saveFile(jsondata, MntJSON.getInitDataString(getContext(), Agent.AGENT_BRANCH_COMPANY_CODE_KPIC));
					} else {
						MntFile.saveFile(jsondata, MntJSON.getInitDataString(getContext(), companyCode));
					}

					// The file is checked after saving. If it is missing, setup stops and the
					// guard is cleared so that a later scan can retry.
					if(!MntFile.exist(jsondata)){
						MntLog.writeD(TAG,"Not exit init data file.");
						mIsExcuteInit = false;
						return;
					}
					// 음파 수신 중지
					LibSoundQR.stopRecord( getContext( ) );

					// Company settings are written only for a non-null code, but the service flags
					// and device state below are written either way.
					if( companyCode != null )
					{
						mDB.setValue( "ConfigInfo", "company_info_server_url", Agent.getServerHost( ) );
						mDB.setValue( "ConfigInfo", "company_info_company_code", companyCode );
						mDB.setValue( "ConfigInfo", "company_info_has_init_info", "on" );
					}
					// 서비스 작동 값 변경
					mDB.setValue( "ConfigInfo", ServicePolicy.class.getName( ), "on" );

					// 제조사별 서비스 실행
					if(Agent.getAPIType(mContext) ==  Agent.AGENT_TYPE_MANUFACTURE){
						if(MntDevice.getManufacturer().equals(getResources().getString(Agent.MANUFACTURE_SAMSUNG))){
							mDB.setValue( "ConfigInfo", ServicePolicyMFSS.class.getName( ), "on" );
							Intent intent = new Intent( mContext,ServicePolicyMFSS.class );
							// startForegroundService is used only when both the target SDK and the
							// device are O or later; otherwise startService is used.
							if(MntApplication.getVersionCodeTarget(mContext,mContext.getPackageName()) >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								mContext.startForegroundService(intent);
							} else {
								mContext.startService( intent );
							}
						}else if(MntDevice.getManufacturer().equals(getResources().getString(Agent.MANUFACTURE_LG))){
							mDB.setValue( "ConfigInfo", ServicePolicyMFLG.class.getName( ), "on" );
							Intent intent = new Intent( mContext,ServicePolicyMFLG.class );
							if(MntApplication.getVersionCodeTarget(mContext,mContext.getPackageName()) >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								mContext.startForegroundService(intent);
							} else {
								mContext.startService( intent );
							}
						}
					} else {
						// 서비스 실행
						mDB.setValue( "ConfigInfo", ServicePolicy.class.getName( ), "on" );
						Intent intent = new Intent( mContext, ServicePolicy.class );
						if(MntApplication.getVersionCodeTarget(mContext,mContext.getPackageName()) >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							mContext.startForegroundService(intent);
						} else {
							mContext.startService( intent );
						}
					}

					// 단말 상태 정보 저장
					mDB.setValue( "DeviceInfo", "company_info_agree_terms", "on" );
					mDB.setValue( "DeviceInfo", "device_lock_status", "on" );
					// Lock time is stored as epoch milliseconds in string form.
					mDB.setValue( "DeviceInfo", "device_lock_time", String.valueOf( System.currentTimeMillis( ) ) );
					mDB.setValue( "DeviceInfo", "device_model", MntDevice.getModelName( ) );

					// 정책 알림
					String icon = mDB.getValue( "ConfigInfo", "config_alert_icon", "on" );
					String vibration = mDB.getValue( "ConfigInfo", "config_alert_vibration", "on" );
					String sound = mDB.getValue( "ConfigInfo", "config_alert_sound", "off" );
					if( "on".equals( icon ) )
					{
						new MntNotification( getContext( ), 10001, getContext().getResources().getString(Agent.getAgentName()), getContext( ).getResources( ).getString( R.string.policy_noti_msg_comment ), Agent.getNotificationIcon(), null, 10001 ).start( );
					}
					if( "on".equals( vibration ) )
					{
						Vibrator vib = ( Vibrator )getContext( ).getSystemService( Context.VIBRATOR_SERVICE );
						vib.vibrate( 500 );
					}
					if( "on".equals( sound ) )
					{
						// Any earlier engine is shut down before a new one is made, since m_TTS is
						// a single static slot.
						if( m_TTS != null )
						{
							m_TTS.shutdown( );
							m_TTS = null;
						}

						try
						{
							AudioManager audiomanager = ( AudioManager )getContext( ).getSystemService( Context.AUDIO_SERVICE );
							m_currentMusicVolume = audiomanager.getStreamVolume( AudioManager.STREAM_MUSIC );
							int maxMusicVolume = audiomanager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
							m_currentRingVolume = audiomanager.getStreamVolume( AudioManager.STREAM_RING );
							int maxRingVolume = audiomanager.getStreamMaxVolume( AudioManager.STREAM_RING );
							// Both streams go to 60% of their maximum, truncated toward zero. For
							// example, a music maximum of 15 gives (int)(9.0) = 9, and a ring
							// maximum of 7 gives (int)(4.2) = 4.
							audiomanager.setStreamVolume( AudioManager.STREAM_MUSIC ,( int )( maxMusicVolume * 0.6f ), 0 );
							audiomanager.setStreamVolume( AudioManager.STREAM_RING ,( int )( maxRingVolume * 0.6f ), 0 );
						}
						catch( Exception e )
						{
							MntLog.writeE( TAG, e );
						}
						Uri alert = RingtoneManager.getActualDefaultRingtoneUri( getContext( ), RingtoneManager.TYPE_NOTIFICATION );
						Ringtone ringtone = RingtoneManager.getRingtone( getContext( ), alert );
						ringtone.play( );

						Message sendMsg = new Message( );
						sendMsg.obj = getContext( );
						// A zero delay still defers speech creation to a later pass of the main
						// loop, after the ringtone has started.
						m_handlerAudio.sendMessageDelayed( sendMsg, 0 );
					}

					// 완료 화면으로 전환
					Fragment_visit_complete fragment_visit_complete = new Fragment_visit_complete();
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					transaction.setCustomAnimations( R.anim.animation_left_in, R.anim.animation_left_out );
					transaction.add(R.id.content_frame, fragment_visit_complete, Fragment_visit_complete.TAG);
					transaction.addToBackStack(null );
					transaction.commit();
					mToolbar.setTitle(  R.string.common_mobilesticker_toolbar_title_visit_ready );
				}
				else
				{
					mIsExcuteInit = false;
					LibSoundQR.startRecord( getContext( ) );
				}
			}
			catch( Exception e )
			{
				mIsExcuteInit = false;
				MntLog.writeE( TAG, e );
			}
		}
	};

	/**
	 * Chooses between the init and unlock paths for a scanned key, each delayed by 500 ms.
	 * hasMessages keeps only one request of each kind pending; a second detection of the init kind
	 * just restarts recording.
	 */
	private static Handler m_handlerReceiveMessage = new Handler( )
	{
		@Override public void handleMessage( Message msg )
		{
			try
			{
				String companyKey = ( String )msg.obj;
				// When MntUtil.checkLockStatus returns false, the key goes to the init path;
				// otherwise it must match the stored company code (ignoring case) to go to the
				// unlock path.
				if( !MntUtil.checkLockStatus( mContext ) )
				{
					if( !m_handlerReceiveInit.hasMessages( 200 ) )
					{
						MntLog.writeE( TAG, ">>>>> Sound QR Scanning - m_handlerReceiveInit" );
						Message initMsg = new Message( );
						initMsg.what = 200;
						initMsg.obj = msg.obj;
						m_handlerReceiveInit.sendMessageDelayed( initMsg, 500 );
					}
					else
					{
						// 초기화 대기 중이면 음파 수신 재시작
						LibSoundQR.startRecord( mContext );
					}
				}
				// 정책용 기록 중지 처리
				else if( companyKey.equalsIgnoreCase( mDB.getValue( "ConfigInfo", "company_info_company_code", null ) ) )
				{
					// outMsg.what is left at its default of 0, which is why the pending check
					// tests for message 0.
					if( !m_handlerReceiveOut.hasMessages( 0 ) )
					{
						MntLog.writeE( TAG, ">>>>> Sound QR Scanning - m_handlerReceiveOut" );
						Message outMsg = new Message( );
						outMsg.obj = msg.obj;
						m_handlerReceiveOut.sendMessageDelayed( outMsg, 500 );
					}
				}
				else
					LibSoundQR.startRecord( mContext );
			}
			catch(Exception e)
			{
				MntLog.writeE( TAG, e.getMessage());
			}
		}
	};

	/**
	 * 메시지 전송 처리
	 */
	private static Handler m_handlerReceiveInit = new Handler( )
	{
		// Sends the init broadcast back to m_receiver with return code "success", which restarts
		// the MSTICKER_INIT branch above using the scanned company code.
		@Override public void handleMessage( Message msg )
		{
			Intent intent = new Intent( );
			intent.setAction("com.talsara.aegis.vt.MSTICKER_INIT");
			intent.putExtra( "extra_company_code", ( String )msg.obj );
			intent.putExtra( "extra_return_code", "success" );
			mContext.sendBroadcast( intent );
		}
	};

	private static Handler m_handlerReceiveOut = new Handler( )
	{
		@Override public void handleMessage( Message msg )
		{
			// Sends an unlock broadcast carrying the scanned company code. This fragment does not
			// register for that action.
			Intent intent = new Intent( );
			intent.setAction("com.talsara.aegis.vt.MSTICKER_UNLOCK");
			intent.putExtra( "extra_company_code", ( String )msg.obj );
			intent.putExtra( "extra_return_code", "success" );
			mContext.sendBroadcast( intent );
		}
	};

	/**
	 * TTS 음성 안내 처리
	 */
	private static Handler m_handlerAudio = new Handler( )
	{
		// Creates the speech engine, speaks the visit message once it is ready, then queues
		// m_handlerSound for 7 seconds later to restore volumes and release the engine.
		@Override public void handleMessage( Message msg )
		{
			try
			{

				final Context con = ( Context )msg.obj;
				m_TTS = new TextToSpeech( con, new TextToSpeech.OnInitListener( )
					{
						public void onInit( int status )
						{
							String ttsText = mContext.getResources( ).getString( R.string.common_mobilesticker_tts_text_visit );
							if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP )
							{
								// The utterance id joins the listener's hash code with the text;
								// the four-argument speak that takes it is used only from Lollipop
								// on.
								String myUtteranceID = this.hashCode( ) + ttsText;
								m_TTS.speak( ttsText, TextToSpeech.QUEUE_FLUSH, null, myUtteranceID );
							}
							else
								m_TTS.speak( ttsText, TextToSpeech.QUEUE_FLUSH, null );
						}
					} );

				Message sendMsg = new Message( );
				sendMsg.obj = con;
				m_handlerSound.sendMessageDelayed( sendMsg, 7000 );
			}
			catch( Exception e )
			{
				MntLog.writeE( TAG, e );
			}
		}
	};

	/**
	 * Restores the volumes saved before the alert. The finally block clears m_TTS even if the
	 * restore throws, so the next alert starts from an empty slot.
	 */
	private static Handler m_handlerSound = new Handler( )
	{
		@Override public void handleMessage( Message msg )
		{
			Context con = ( Context )msg.obj;
			try
			{
				AudioManager audiomanager = ( AudioManager )con.getSystemService( Context.AUDIO_SERVICE );
				audiomanager.setStreamVolume( AudioManager.STREAM_MUSIC,m_currentMusicVolume, 0 );
				audiomanager.setStreamVolume( AudioManager.STREAM_RING, m_currentRingVolume, 0 );
				if( m_TTS != null )
					m_TTS.shutdown( );
			}
			catch( Exception e )
			{
				MntLog.writeE( TAG, e );
			}
			finally
			{
				m_TTS = null;
			}
		}
	};

	/**
	 * Steps run in order and each one can end the method early. A missing accessibility setting
	 * opens ActivityAccessibilityDesc and returns, and a missing GDA returns. In both cases the
	 * hand and wave animations are not started.
	 */
	private void initialize()
	{
		try {
			mContext = getContext();
			// 접근성 설정이 꺼져 있으면 안내 화면을 띄운다.
			if( !MntPermission.checkAccessibilityEnabled(getContext())){
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName(getContext(), ActivityAccessibilityDesc.class.getName());
				intent.putExtra("extra_sender_id", DrawerFrameActivityMain.class.getSimpleName());
				startActivity(intent);
				return;
			}

			if ( LibGDA.getGDA(getContext()) == null) return;

			String[] permissions = MntPermission.checkPermission(getContext(),MntPermission.PERMISSION_ARRAY_STANDARD);
			// Missing permissions are requested with code 5468. The phone-number dialog appears
			// only when none are missing.
			if( permissions.length > 0 ) {
				MntPermission.requestPermission(getActivity(),5468,permissions);
			} else {
				// 電話番号の登録画面表示
				showTelNumberDlg(getContext());
			}

			Animation handMotion = AnimationUtils.loadAnimation(getContext(), R.anim.animation_move_hand);
			mIvHand.setAnimation( handMotion );
			mIvWave.setBackgroundResource(R.anim.animation_wave);
			// The wave background is read back as an AnimationDrawable, so R.anim.animation_wave
			// must be an animation-list resource.
			AnimationDrawable animationDrawable = (AnimationDrawable)mIvWave.getBackground();
			animationDrawable.start();

		}
		catch (Exception e)
		{
			MntLog.writeE(TAG,e);
		}
	}
	/**
	 * Sets mRes and mDB before building views; mDB must be ready before any receiver or handler
	 * that reads or writes settings.
	 */
	@Override public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View rootView = inflater.inflate( R.layout.fragment_n_visit_ready, container, false );
		try
		{
			mRes = getContext().getResources();
			mDB = MntDB.getInstance(getContext());
			//view 생성
			createView(rootView);
		}
		catch( Exception e )
		{
			MntLog.writeE( TAG, e );
		}
		return rootView;
	}

	//view 생성
	private  void  createView(View view) {
		try {
			mBtnOtherMethod = (Button) view.findViewById(R.id.btnOtherMethod);
			mBtnOtherMethod.setOnClickListener(m_onClickListener);
			mBtnQuestion = (Button) view.findViewById(R.id.btnQuestion);
			mBtnQuestion.setOnClickListener(m_onClickListener);
			mIvWave = (ImageView) view.findViewById(R.id.ivWave);
			mIvHand = (ImageView) view.findViewById(R.id.ivHand);
		}catch (Exception e){
			MntLog.writeE( TAG, e );
		}
	}

	public void showActionItems( boolean show )
	{
		mShowActionItems = show;
	}

	@Override public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
	{
		super.onCreateOptionsMenu( menu, inflater );
	}

	@Override public void onPrepareOptionsMenu( Menu menu )
	{
		super.onPrepareOptionsMenu( menu );
	}

	@Override public boolean onOptionsItemSelected( MenuItem item )
	{
		return super.onOptionsItemSelected( item );
	}

	/*Event Listener*/
	private View.OnClickListener m_onClickListener = new View.OnClickListener( )
	{
		@Override public void onClick( View v )
		{
			// The question button replaces any open dialog, as the phone-number dialog does, so
			// the two dialogs never overlap in mDialog.
			switch (v.getId())
			{
				case R.id.btnOtherMethod : {
					startActivity(new Intent(mContext, ActivityQRCodeScan.class));
				}break;

				case R.id.btnQuestion : {
					if( mDialog != null )
					{
						mDialog.dismiss( );
						mDialog = null;
					}
					mDialog = new Dialog( getContext( ) );
					android.widget.RelativeLayout layout = ( android.widget.RelativeLayout )android.view.View.inflate( getContext( ), R.layout.layout_dialog_common_text, null );
					TextView tvTitle = ( TextView )layout.findViewById( R.id.tvTitle );
					TextView tvDescription = ( TextView )layout.findViewById( R.id.tvDescription );
					Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);

					tvTitle.setText( R.string.common_dialog_title_msg );
					tvDescription.setText( R.string.common_dialog_msg_description_visit );
					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mDialog.dismiss( );
							mDialog = null;
						}
					});
					mDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
					mDialog.setContentView( layout );
					mDialog.show( );
				}break;
			}
		}
	};
}
