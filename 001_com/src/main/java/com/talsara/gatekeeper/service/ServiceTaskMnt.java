package com.talsara.gatekeeper.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.activity.DrawerFrameActivityMain;
import com.talsara.gatekeeper.br.BroadcastReceiverRestartAegisSAFER;
import com.talsara.gatekeeper.mnt.MntData;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.config.AppConfig;
import app.device.AppLogger;
import app.device.MntDatabase;
import app.device.NotificationHelper;
import app.device.PackageUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 작업 모니터링 서비스
 */
public class ServiceTaskMnt extends Service 
{
	// 서비스 컨텍스트 저장용 클래스 변수
    public static Context appContext = null;
    
	// 현재 실행 중인 액티비티 클래스 저장용 변수
	public static Class<?> topActivityClass = null;
	
	// 스레드 핸들러 객체
	public static TaskHandler taskHandler = new TaskHandler();
	
	/**
	 * Static, so it is shared by every instance of this service and outlives any one of them.
	 */
	public static Timer timer = new Timer();
    public MntDatabase helper = MntDatabase.getInstance(this);

	/**
	 * ServiceTaskMnt 클래스 생성자
	 * 
	 */
    public ServiceTaskMnt() { }
	
	/**
	 * 컨텍스트 반환
	 * 
	 * @return Context 컨텍스트
	 */
	public static Context getAppContext() { return appContext; }
		
	/**
	 * 스레드 핸들러 반환
	 * 
	 * @return Handler 스레드
	 */
    public static TaskHandler getTaskHandler() { return taskHandler; }

	/**
	 * 최상위 액티비티 모니터링
	 *
	 * @param nHandler Handler
	 * @param activityMngr ActivityManager
	 * @param powerMngr PowerManager
	 * @param keyguardMngr KeyguardManager
	 */
	public static void checkTopTask(Handler nHandler, ActivityManager activityMngr, 
													PowerManager powerMngr, KeyguardManager keyguardMngr) 
	{ handleTopTask(nHandler, activityMngr, powerMngr, keyguardMngr); }
	
	/**
	 * 최상위 액티비티 처리
	 *
	 * @param nHandler Handler
	 * @param activityMngr ActivityManager
	 * @param powerMngr PowerManager
	 * @param keyguardMngr KeyguardManager
	 */
	public static void handleTopTask(Handler nHandler, final ActivityManager activityMngr, final PowerManager powerMngr, final KeyguardManager keyguardMngr) 
	{
		// 화면 켜짐 여부 확인
    	if ((powerMngr != null) && (!powerMngr.isScreenOn())) { return; }
    	
    	// 락 화면 여부 확인
    	if ((keyguardMngr != null) && (keyguardMngr.isKeyguardLocked())) { return; }
    	
		// 현재 수행 중인 작업 목록 취득
		List<RunningTaskInfo> tasks = activityMngr.getRunningTasks(10);
		// Stays empty unless one of the listed tasks belongs to this app, and the check below then
		// does nothing.
		String curPackageName = "";
		
		// 자체 패키지의 작업이 있으면 최상위 작업의 패키지명 취득
		for (RunningTaskInfo taskInfo : tasks)
		{
			// Only up to 10 running tasks are listed. When one belongs to this app, the package
			// checked is the app in front, which may be another app; the running-task list holds
			// only this app's own tasks on current versions.
			if (appContext.getPackageName().equals(taskInfo.topActivity.getPackageName()))
			{
				curPackageName = MntUtil.getTopPackageName(appContext);
				
				// topActivityClass changes only while this app is in front, so it keeps the last
				// own activity seen and is used for the relaunch below.
				if (curPackageName.equals(appContext.getPackageName()))
				{
					try 
					{
						topActivityClass = Class.forName(tasks.get(0).topActivity.getClassName());
					}
					catch (ClassNotFoundException e) { AppLogger.logException(ServiceTaskMnt.class.getSimpleName(), e); }
				}
			
				break;
			}
		}
		
		// 현재 액티비티가 존재할 경우
		if (!curPackageName.isEmpty())
		{
			// When the front package is listed in MntData.taskManagerPackages, the user is sent home,
			// an own activity is started, and that package's background processes are killed.
			for (String packName : MntData.taskManagerPackages)
		    {
				if (packName.equals(curPackageName))
				{
					// 빈 작업 객체 생성
					Runnable run = new Runnable() 
					{
						public void run() { }
					};
					
					// 스레드 핸들러에 작업 전달
					nHandler.post(run);

					// 홈 화면으로 이동
					try 
					{
						// Launcher로 이동하기 위한 객체 생성
						Intent i = new Intent(Intent.ACTION_MAIN);
						// NEW_TASK is needed because the intent is started from a service context,
						// not an activity.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.addCategory(Intent.CATEGORY_HOME);
						
						PendingIntent mPendingIntent = PendingIntent.getActivity(appContext, 0, i, PendingIntent.FLAG_IMMUTABLE);
						mPendingIntent.send();
					}
					catch (NullPointerException e) { AppLogger.logException(ServiceTaskMnt.class.getSimpleName(), e); }
					catch (Exception e) { AppLogger.logException(ServiceTaskMnt.class.getSimpleName(), e); }
				    
					// 액티비티 실행
					try 
					{
						PendingIntent mPendingIntent = null;
						
						// Falls back to DrawerFrameActivityMain until an own activity has been
						// seen in front.
						if (topActivityClass == null)
						{
				            // DrawerFrameActivityMain 클래스 객체 생성
				            Intent intent = new Intent(appContext, DrawerFrameActivityMain.class);
				            mPendingIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
						}	
						else
						{
				            // TopActivity 클래스 객체 생성
				            Intent intent = new Intent(appContext, topActivityClass);
				            mPendingIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
						}	
						
			            mPendingIntent.send();
					}
					catch (CanceledException e) { AppLogger.logException(ServiceTaskMnt.class.getSimpleName(), e); }
					
					// 특정 패키지 프로세스 제거
					activityMngr.killBackgroundProcesses(curPackageName);
					
					// Stops at the first match, so a package listed twice is handled once.
					break;
				}
		    }
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) { return null; }
	
	
	@Override
	public void onCreate()
	{
		AppLogger.logDebug(this.getClass().getSimpleName(), "ServiceTaskMnt create");
		
		super.onCreate();
		
		try
		{
			// 컨텍스트 설정
			appContext = this;
			
			// Runs in the foreground, with notification id 1, only when both the target SDK and
			// the device are O or later.
			if (PackageUtils.getTargetSdkVersion(this, getPackageName()) >= Build.VERSION_CODES.O &&
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				NotificationHelper.init(this);
				Notification mNotification = NotificationHelper.buildNotification(this, getResources().getString(AppConfig.getStoreName()),
																		getResources().getString(R.string.policy_noti_msg_comment), AppConfig.getSmallNotiIcon());
				startForeground(1 ,mNotification) ;	
			}
			
			timer.cancel();
			timer = new Timer();
			timer.purge();
	        // No first delay, then every 3600 * 1000 = 3,600,000 ms, one hour.
	        timer.schedule(new RootCheckTask(), 0, 3600 * 1000);
		}
		catch (NullPointerException e) { AppLogger.logException(ServiceTaskMnt.class.getSimpleName(), e); }
		catch (Exception e) { AppLogger.logException(ServiceTaskMnt.class.getSimpleName(), e); }
	}
	
	
	@Override
	public void onDestroy()
	{
		AppLogger.logDebug(this.getClass().getSimpleName(), "ServiceTaskMnt destroy");
		
		super.onDestroy();
		
		// 스레드 핸들러에 액티비티 확인 메시지 삭제
		taskHandler.removeMessages(0);
		
		timer.cancel();
		
		// 서비스 재시작 예약
		if (MntUtil.isDeviceLocked(this))
		{
			// The restart is scheduled only while MntUtil.isDeviceLocked is true.
			MntUtil.scheduleBroadcastAlarm(this, BroadcastReceiverRestartAegisSAFER.class, "com.talsara.aegis.gate.AEGIS_GATE_SERVICE_TASK_MNT", null, 1000);
		}
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		AppLogger.logDebug(this.getClass().getSimpleName(), "ServiceTaskMnt start command");
		
		super.onStartCommand(intent, flags, startId);
		
		try
		{
			// 스레드 핸들러에 액티비티 확인 메시지 삭제
			getTaskHandler().removeMessages(0);

			// 스레드 핸들러에 액티비티 확인 메시지 전달
			Message msg = new Message();
            // A new Message has what 0, so the removeMessages(0) above drops a pending check.
            // Repeated start commands then leave one check loop, not several.
            getTaskHandler().sendMessageDelayed(msg, 0);

			return START_REDELIVER_INTENT;
		}
		catch (NullPointerException e) { AppLogger.logException(ServiceTaskMnt.class.getSimpleName(), e); }
		catch (Exception e) { AppLogger.logException(ServiceTaskMnt.class.getSimpleName(), e); }
		
        // 오류 발생 시 서비스를 종료
		stopSelf();
				
		// Even after stopSelf on an error, the same restart mode is returned.
		return START_REDELIVER_INTENT;
	}
	
	/**
	 * RootCheckTask 클래스
	 * 
	 */
	public class RootCheckTask extends TimerTask
	{
		/**
		 * RootCheckTask 클래스 생성자
		 *
		 */
		public RootCheckTask() {}
		
		@Override
		public void run()
		{
			try 
			{
				AppLogger.logInfo(ServiceTaskMnt.class.getSimpleName(), "----- Rooting Check -----" + MntUtil.getTimestamp());
				
				// Root권한 획득 여부 확인
				if (MntUtil.isDeviceRooted())
				{
					// 모든 액티비티 종료
					MntUtil.finishAllActivities();
				}
			}
			catch (NullPointerException e) { AppLogger.logException(ServiceTaskMnt.class.getSimpleName(), e); }
			catch (Exception e) { AppLogger.logException(ServiceTaskMnt.class.getSimpleName(), e); }
		}
	}
	
	/**
	 * TaskHandler 클래스
	 * 
	 */
	public static class TaskHandler extends Handler 
	{
		/**
		 * 수신된 메시지를 처리
		 *
		 * @param msg Message
		 */
		@Override
		public void handleMessage(Message msg) 
		{
			// getAppContext is null until onCreate runs, so this needs the service created first.
			checkTopTask(new Handler(), (ActivityManager)getAppContext().getSystemService(Context.ACTIVITY_SERVICE), 
										(PowerManager)getAppContext().getSystemService(Service.POWER_SERVICE), 
										(KeyguardManager)getAppContext().getSystemService(Service.KEYGUARD_SERVICE));
			
			Message mmsg = new Message();
			// Posts itself again every 1000 ms, so the check runs about once a second until
			// onDestroy removes the what-0 messages.
			getTaskHandler().sendMessageDelayed(mmsg, 1000);
		}
	}
}
