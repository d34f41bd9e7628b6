/*
 * Builds, posts, checks and cancels status-bar notifications by integer id. Each instance holds
 * the content of one notification in its fields. Because the class is a Thread, start() runs run()
 * on a new thread, and run() posts only for type 1000 and only unless both the target level and
 * the device are at O_MR1 or later. getNotification builds an ongoing channel notification for
 * that newer case. The NotificationManager and the single low-importance channel are static and
 * shared by all instances and static methods, and every path that creates the channel sets the
 * manager first, because createNotiChannel registers through it.
 */
package com.talsara.mobilestickermanager.mnt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.talsara.mobilestickermanager.R;

/**
 * Make and Manage Notification class
 */
public class MntNotification extends Thread
{
	private static final String TAG = MntNotification.class.getSimpleName();

	/**
	 * These values serve as ids for notify, cancel and checkNotifiaction; run() also compares the
	 * type against 1000, the value of PROTECT_DEVICE, so any other value given as type posts
	 * nothing.
	 */
	public static final int 	PROTECT_DEVICE						= 1000;			// 장치보호 알림 ID
	public static final int 	RECEIVE_NEW_POlICY					= 1001;			// 신규 정책 수신
	public static final int 	GATE_IN 							= 1002;			// 인증 성공
	public static final int 	GATE_OUT 							= 1003;			// 인증 해제
	public static final int 	GATE_OUT_SS 						= 1004;			// 인증 해제(임시해제)
	public static final int 	ADMINISTRATOR_MESSAGE 				= 1005;			// 관리자 메세지
	public static final int 	APPLICATION_INSTALL 				= 1008;			// 프로그램 설치 다운로드
	public static final int 	APPLICATION_INSTALL_SUCCESS 		= 1009;			// 프로그램 설치 성공
	public static final int 	APPLICATION_INSTALL_ERROR 			= 1010;			// 프로그램 설치 에러
	public static final int 	APPLICATION_INSTALL_DOWNLOADING		= 1012;			// 프로그램 다운로드 중
	public static final int 	APPLICATION_DELETE 					= 1015;			// 프로그램 삭제중
	public static final int 	APPLICATION_DELETE_SUCCESS 			= 1016;			// 프로그램 삭제성공
	public static final int 	APPLICATION_DELETE_ERROR 			= 1017;			// 프로그램 삭제오류
	public static final int 	NOTICE_MESSAGE 						= 1018;			// 공지사항
	public static final int 	OS_UPDATE 							= 1019;			// OS 업데이트

	public static final int 	GATE_IN_BLUETOOTH 					= 1100;			// 블루투스 제한
	public static final int 	GATE_IN_AIRPLAIN 					= 1101;			// 비행기 모드 제한
	public static final int 	GATE_IN_BOOTING					 	= 1102;			// 부팅시
	public static final int 	GATE_IN_LOCATION 					= 1103;			// 위치설정

	public static final int 	ENTERPRISE_APP_RUNNING         	 	= 4001;			// EMM 사내 앱 실행


	public static final int 	EMERGENCY_STATUS					= 8001;			// 긴급모드 연결

	public static final int 	VIOLATION_APPLICATION_MNT			= 7001;			// MNT 비정상 알림
	public static final int 	VIOLATION_LOCATION_SERVICE			= 7002;			// 위치 설정 비정상
	public static final int 	VIOLATION_USB						= 7003;			// USB 설정 비정상
	public static final int 	VIOLATION_PASSWORD					= 7004;			// 비밀번호 미설정
	public static final int 	VIOLATION_PASSWORD_FAIL_LOCK		= 7005;			// 비밀번호 실패
	public static final int 	VIOLATION_ROOTING					= 7006;			// 루팅 탐지
	public static final int 	VIOLATION_SIM						= 7007;			// 유심변경?
	public static final int 	VIOLATION_ADMINISTRATOR				= 7008;			// 관리자 권한 비정상
	public static final int 	VIOLATION_PERMISSION				= 7009;			// 실행권한 비정상
	public static final int 	VIOLATION_PERMISSION_USAGESTATS		= 7010;			// 사용이력 권한 비정상
	public static final int 	VIOLATION_PERMISSION_ACCESSIBILITY	= 7011;			// 접근성 권한 비정상
	public static final int 	VIOLATION_LOSE_DEVICE				= 7012;			// 분실 기기
	public static final int 	VIOLATION_PERMISSION_LOCATION		= 7013;			// 위치 권한 비정상

	/**
	 * Per-instance description of one notification, filled by a constructor and read by run() on
	 * the new thread.
	 */
	private Context 	m_context					= null;							// context
	private int 		m_id						= -1;							// notification ID
	private String 		m_title						= null;							// notification Title
	private String 		m_content					= null;							// notification Contents
	private String 		m_ticker					= null;							// notification ticker
	private int 		m_icon						= -1;							// notification icon ID
	/**
	 * Set only by the overload that takes a Bitmap; null in every other instance.
	 */
	private Bitmap 		m_largeIcon					= null;
	private Intent 		m_intent					= null;							// call activity for starting
	private int 		m_type						= -1;							// notification type
	private String 		m_appMntType				= null;
	/**
	 * Defaults to true; only the overload with bAutoCancel changes it, and run() passes it to
	 * setAutoCancel.
	 */
	private boolean		m_autoCancel				= true;							// Auto cancel notification

	/**
	 * Used as the channel id, not the display name, in the channel, both builders and
	 * setChannelId; the visible name is set in createNotiChannel.
	 */
	private static final String NOTIFICATION_CHANNEL_NAME	= "as_noti_channel_info";
	/**
	 * Group key; on API 24+ every notification built here joins this group and marks itself as its
	 * summary.
	 */
	private static final String NOTIFICATION_CHANNEL_GROUPID = "as_noti_groupid";

	/**
	 * Shared by all instances; each constructor overwrites it with its context's manager, and
	 * createNotiChannel and both handlers read it, so it must be set before any of them runs.
	 */
	private static NotificationManager m_notificationManager = null;
	/**
	 * Stays null until a channel is registered, which never happens below O, so there each
	 * constructor calls createNotiChannel again.
	 */
	private static NotificationChannel m_notificationChannel = null;

	/**
	 * Cancels the notification whose id is msg.what, e.g. a message with what 1001 removes
	 * notification 1001. The no-argument Handler binds to the Looper of the thread that first
	 * initializes this class.
	 */
	private static Handler m_handlerStopNotiReceiveNewPolicy = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			m_notificationManager.cancel(msg.what);
		}
	};

	/**
	 * Same cancel-by-what behaviour on a separate Handler instance.
	 */
	private static Handler m_handlerStopNotiViolationMessage = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			m_notificationManager.cancel(msg.what);
		}
	};


	/**
	 * Ticker repeats the content, auto-cancel stays true and no large icon is set; the shared
	 * manager is refreshed from this context before the channel check.
	 */
	public MntNotification(Context context, int id, String title, String content, int icon, Intent intent, int type) {
		m_context = context;
		m_id = id;
		m_title = title;
		m_content = content;
		m_ticker = content;
		m_icon = icon;
		m_intent = intent;
		m_type = type;

		m_notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(m_notificationChannel == null)
		{
			createNotiChannel(context);
		}

	}

	/**
	 * Like the first overload but lets the caller choose auto-cancel; with false, tapping leaves
	 * the ongoing notification in place.
	 */
	public MntNotification(Context context, int id, String title, String content, int icon, Intent intent, int type, boolean bAutoCancel) {
		m_context = context;
		m_id = id;
		m_title = title;
		m_content = content;
		m_ticker = content;
		m_icon = icon;
		m_intent = intent;
		m_type = type;
		m_autoCancel = bAutoCancel;
		
		m_notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(m_notificationChannel == null)
		{
			createNotiChannel(context);
		}

	}

	/**
	 * Takes its own ticker text instead of reusing the content.
	 */
	public MntNotification(Context context, int id, String title, String content, String ticker, int icon, Intent intent, int type) {
		m_context = context;
		m_id = id;
		m_title = title;
		m_content = content;
		m_ticker = ticker;
		m_icon = icon;
		m_intent = intent;
		m_type = type;
		
		m_notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(m_notificationChannel == null)
		{
			createNotiChannel(context);
		}
	}
	
	/**
	 * In run() a given large icon is used as-is, so the small icon resource is not decoded.
	 */
	public MntNotification(Context context, int id, String title, String content, String ticker, int smallIcon, Bitmap largeIcon, Intent intent, int type) {
		m_context = context;
		m_id = id;
		m_title = title;
		m_content = content;
		m_ticker = ticker;
		m_icon = smallIcon;
		m_largeIcon = largeIcon;
		m_intent = intent;
		m_type = type;
		
		m_notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(m_notificationChannel == null)
		{
			createNotiChannel(context);
		}
	}

	/**
	 * Sets the manager only when missing and then ensures the channel; any exception is logged,
	 * not thrown.
	 */
	public static void initNotification(Context context)
	{
		try
		{
			if(m_notificationManager == null)
			{
				m_notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			}

			if (m_notificationChannel == null)
			{
				createNotiChannel(context);
			}
		}
		catch (Exception e)
		{
			MntLog.writeE(TAG, e);
		}
	}

	/**
	 * Registers one channel with no lights, vibration or badge only when both the
	 * MntApplication.getVersionCodeTarget value for this package and the device are at O or later;
	 * it reads m_notificationManager, so callers set that first.
	 */
	private static void createNotiChannel(final Context context)
	{
		try
		{
			if (MntApplication.getVersionCodeTarget(context, context.getPackageName()) >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				CharSequence name = "모바일스티커 매니저";
				// Create the channel for the notification
				m_notificationChannel =
						new NotificationChannel(NOTIFICATION_CHANNEL_NAME, name, NotificationManager.IMPORTANCE_LOW);

				m_notificationChannel.enableLights(false);
				m_notificationChannel.enableVibration(false);
				m_notificationChannel.setShowBadge(false);

				// Set the Notification Channel for the Notification Manager.
				m_notificationManager.createNotificationChannel(m_notificationChannel);
			}
		}
		catch (Exception e)
		{
			MntLog.writeE(TAG, e);
		}
	}

	/**
	 * Below O on either side it returns a blank new Notification(); between O and O_MR1 the
	 * channel is ensured but the result is still blank. From O_MR1 it builds an ongoing
	 * notification with big-text content.
	 */
	public static Notification getNotification(Context context, String title, String text, int smalliconId)
	{
		Notification notification = new Notification();

		if (MntApplication.getVersionCodeTarget(context, context.getPackageName()) >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			m_notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			if (m_notificationChannel == null)
			{
				createNotiChannel(context);
			}

			if(MntApplication.getVersionCodeTarget(context, context.getPackageName()) >= Build.VERSION_CODES.O_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
			{
				// Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse and update
				// one PendingIntent for the empty Intent.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				int icon = smalliconId;
				notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_NAME)
						.setOngoing(true)
						.setContentTitle(title)
						.setSmallIcon(icon)
						.setContentIntent(pendingIntent)
						.setAutoCancel(true)
						.setChannelId(NOTIFICATION_CHANNEL_NAME)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
						.build();
			}
		}

		return notification;
	}

	/**
	 * Uses the same two-sided check as createNotiChannel, so a builder names the channel only when
	 * that channel can have been registered.
	 */
	private void setChannelID(Notification.Builder builder)
	{
		if (MntApplication.getVersionCodeTarget(m_context, m_context.getPackageName()) >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			builder.setChannelId(NOTIFICATION_CHANNEL_NAME);
		}
	}

	/**
	 * Auto-cancel is always true here; if a setter throws, the error is logged and the builder is
	 * returned with the settings applied before the failure.
	 */
	private Notification.Builder setNotiOption(Context context, int iconId, String ticker, String title, String content, boolean ongoing, PendingIntent intent)
	{
		Notification.Builder builder = new Notification.Builder(context);
		try
		{
			builder.setSmallIcon(iconId);
			builder.setTicker(ticker);
			builder.setContentTitle(title);
			builder.setContentText(content);
			builder.setOngoing(ongoing);
			builder.setAutoCancel(true);
			if (android.os.Build.VERSION.SDK_INT > 23)
			{
				builder.setGroup(NOTIFICATION_CHANNEL_GROUPID);
				builder.setGroupSummary(true);
			}
			builder.setContentIntent(intent);
			setChannelID(builder);
		}
		catch (Exception e)
		{
			MntLog.writeE(TAG, e);
		}

		return builder;
	}

	@Override
	public void run() {
		try {
			
			// Nothing is posted when both levels are O_MR1 or later; getNotification is the method
			// here that builds one under those conditions.
			if(MntApplication.getVersionCodeTarget(m_context, m_context.getPackageName()) >= Build.VERSION_CODES.O_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
				return;
			
			switch (m_type) {
			case 1000:

				// Without an intent, an empty Intent still gives the notification a tap target. In
				// this branch the small icon resource is decoded into the large icon when none was given.
				if (m_intent == null) {
					// blank pending intent
					PendingIntent activity = PendingIntent.getActivity(m_context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
					Notification.Builder builder = new Notification.Builder(m_context);
					Bitmap bm = (m_largeIcon != null) ? m_largeIcon : BitmapFactory.decodeResource(m_context.getResources(), m_icon);
					builder.setSmallIcon(m_icon);
					builder.setLargeIcon(bm);
					builder.setTicker(m_ticker);
					builder.setContentTitle(m_title);
					builder.setContentText(m_content);
					// Ongoing stops the user from swiping it away, while auto-cancel, when enabled,
					// removes it when tapped.
					builder.setOngoing(true);
					builder.setAutoCancel(m_autoCancel);
					if (android.os.Build.VERSION.SDK_INT > 23)
					{
						builder.setGroup(NOTIFICATION_CHANNEL_GROUPID);
						builder.setGroupSummary(true);
					}
					builder.setContentIntent(activity);
					setChannelID(builder);
					// Posting under m_id replaces any shown notification with the same id, so two
					// PROTECT_DEVICE posts leave one entry.
					m_notificationManager.notify(m_id, builder.build());
				}
				else {
					// Request code 0 without an update flag means an already existing matching
					// PendingIntent is returned with its old extras.
					PendingIntent activity = PendingIntent.getActivity(m_context, 0, m_intent, PendingIntent.FLAG_IMMUTABLE);
					Notification.Builder builder = new Notification.Builder(m_context);
					builder.setSmallIcon(m_icon);
					// Unlike the branch without an intent, nothing is decoded when no large icon
					// was given.
					if (m_largeIcon != null) builder.setLargeIcon(m_largeIcon);
					builder.setTicker(m_ticker);
					builder.setContentTitle(m_title);
					builder.setContentText(m_content);
					builder.setOngoing(true);
					builder.setAutoCancel(m_autoCancel);
					if (android.os.Build.VERSION.SDK_INT > 23)
					{
						builder.setGroup(NOTIFICATION_CHANNEL_GROUPID);
						builder.setGroupSummary(true);
					}
					builder.setContentIntent(activity);
					setChannelID(builder);
					m_notificationManager.notify(m_id, builder.build());
				}
				
				
				break;

			default:
				break;
			}
		} catch (Exception e) {
			// Any exception is logged and the thread ends without posting.
			MntLog.writeE(TAG, e);
		}
	}
	
	/**
	 * Matches on id only, not tag, among this app's active notifications; below M or on an
	 * exception it returns false.
	 */
	public static boolean checkNotifiaction(Context context, int notiId) {
		
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				NotificationManager mNotificationManager;
				mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				StatusBarNotification[] notifications = mNotificationManager.getActiveNotifications();

				for (StatusBarNotification not : notifications) {
					if (not.getId() == notiId) {
						return true;
					}
				}

				return false;
			}
		} catch (Exception e) {
			MntLog.writeE(TAG, e);
		}
		
		return false;
	}
	
	/**
	 * Fetches the context's own manager instead of the static one, so it works before any instance
	 * exists; a null context returns silently.
	 */
	public static void cancelAllNotification(Context context) {
		
		if (context == null) return;

		NotificationManager mNotificationManager;
		
		try {
			mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancelAll();
		} catch (Exception e) {
			MntLog.writeE(TAG, e);
		}
	}

	
	/**
	 * Cancels by id alone, e.g. GATE_IN removes notification 1002; a null context is ignored and
	 * failures are logged.
	 */
	public static void cancelNotification(Context context, int nConstant) {
		
		if (context == null) return;

		NotificationManager mNotificationManager;
		
		try {
			mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(nConstant);			
		} catch (Exception e) {
			MntLog.writeE(TAG, e);
		}
	}

}
