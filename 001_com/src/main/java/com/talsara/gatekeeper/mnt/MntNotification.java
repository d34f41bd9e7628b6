/*
 * Posts and removes this app's status-bar notifications, building each one on its own thread when
 * the instance is started. A constructor stores the notification's text, icon and type and
 * refreshes the shared static NotificationManager, creating the shared channel the first time.
 * run() picks a layout by m_type: 10001 is an ongoing notification that opens the intro screen,
 * 10002 is a tap-dismissable notice that the static handler cancels after 5 seconds, and 7009 or
 * 7011 is an ongoing notification that opens the permission screen. Any other type posts nothing.
 * The static cancel helpers look up their own manager.
 */
package com.talsara.gatekeeper.mnt;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.activity.ActivityIntro;
import com.talsara.gatekeeper.activity.ActivityPermission;
import com.talsara.gatekeeper.activity.DrawerFrameActivityMain;
import com.talsara.gatekeeper.app.config.Agent;
import app.device.AppLogger;

/**
 * @brief Notification을 Status바에 표시하는 class
 */
public class MntNotification extends Thread
{
	private static final String TAG = "MntNotification";
	
	private Context m_context = null;
	private int m_id = -1;
	private String m_title = null;
	private String m_content = null;
	private String m_ticker = null;
	private int m_icon = -1;
	/**
	 * Shared by every instance. It stays null unless both the app's target SDK and the device SDK
	 * are 26 or higher, so on older setups each constructor just re-runs the version check.
	 */
	private static NotificationChannel m_notificationChannel = null;
	/**
	 * Static and overwritten by each constructor; the delayed-cancel handler reads it, so an
	 * instance or initNotification must have set it before a 10002 message arrives.
	 */
	private static NotificationManager m_notificationManager = null;
	private Intent m_intent = null;
	private int m_type = -1;

	/** 전달된 id의 통지를 삭제하는 handler */
	private static Handler m_handlerNotification = new Handler()
	{
		// Created during class initialization, so it binds to the Looper of the thread that first
		// loads this class.
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the notification id queued by the 10002 branch of run().
			m_notificationManager.cancel(msg.what);
		}
	};
	
	/**
	 * MntNotification 생성자
	 * 
	 * @param context context
	 * @param id alert id
	 * @param title alert title
	 * @param content alert content
	 * @param icon alert icon
	 * @param intent intent
	 * @param type alert type
	 */
	public MntNotification(	Context context
						, int id
						, String title
						, String content
						, int icon
						, Intent intent
						, int type)
	{
		m_context = context;
		m_id = id;
		m_title = title;
		m_content = content;
		// The shorter constructor reuses the content text as the ticker.
		m_ticker = m_content;
		m_icon = icon;
		m_intent = intent;
		m_type = type;

		// Each new instance replaces the shared manager with one from its own context.
		m_notificationManager = (NotificationManager)m_context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (null == m_notificationChannel)
			MntNotification.createNotiChannel(context);
	}
	
	/**
	 * MntNotification 생성자
	 * 
	 * @param context context
	 * @param id alert id
	 * @param title alert title
	 * @param content alert content
	 * @param ticker alert ticker
	 * @param icon alert icon
	 * @param intent intent
	 * @param type alert type
	 */
	public MntNotification(	Context context
						, int id
						, String title
						, String content
						, String ticker
						, int icon
						, Intent intent
						, int type)
	{
		m_context = context;
		m_id = id;
		m_title = title;
		m_content = content;
		m_ticker = ticker;
		m_icon = icon;
		m_intent = intent;
		m_type = type;

		m_notificationManager = (NotificationManager)m_context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (null == m_notificationChannel)
			MntNotification.createNotiChannel(context);
	}
	
	/**
	 * Lets callers prepare the manager and channel without building a notification; it fills only
	 * fields that are still null.
	 */
	public static void initNotification(Context context) {
		try {
			if(null == m_notificationManager)
				m_notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

			if (null == m_notificationChannel)
				MntNotification.createNotiChannel(context);
		}
		catch ( Exception e ) {
			AppLogger.logException( TAG, e );
		}
	}

	@TargetApi(26)
	static private void createNotiChannel(Context context) {
		// The channel is created only when both the app's target and the running device are API
		// 26+. The ID below must match the literal in setChannelID, or built notifications would
		// name a channel that was never registered.
		if(MntApplication.getVersionCodeTarget(context, context.getPackageName()) >= 26 && Build.VERSION.SDK_INT >= 26) {
			int channelImportance = NotificationManager.IMPORTANCE_DEFAULT;
			// The channel's visible name is the string resource whose id Agent.getAgentName
			// returns.
			String channleName = context.getString(Agent.getAgentName());
			String channelID = "ms_noti_channel";
			m_notificationChannel = new NotificationChannel(channelID, channleName, channelImportance);
			m_notificationChannel.enableLights(false);
			m_notificationChannel.enableVibration(false);

			m_notificationManager.createNotificationChannel(m_notificationChannel);
		}
	}

	@TargetApi(26)
	static public Notification getNotification(Context context, String title, String content, int id) {
		Notification notification = null;
		if(MntApplication.getVersionCodeTarget(context, context.getPackageName()) >= 26 && Build.VERSION.SDK_INT >= 26) {
			// Refreshes the shared manager and ensures the channel exists under the same version
			// rule as createNotiChannel.
			m_notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

			if (null == m_notificationChannel)
				MntNotification.createNotiChannel(context);
		}
		return notification;
	}

	@TargetApi(26)
	private void setChannelID(Notification.Builder builder) {
		// Uses the same check as createNotiChannel, so the builder names the channel only in the
		// cases where it was registered.
		if(MntApplication.getVersionCodeTarget(m_context, m_context.getPackageName()) >= 26 && Build.VERSION.SDK_INT >= 26) {
			builder.setChannelId("ms_noti_channel"); 
		}
	}

	/**
	 * thread run
	 */
	@Override
	public void run()
	{
		try
		{
			if (10001 == m_type)
			{
				m_intent = new Intent( m_context, DrawerFrameActivityMain.class );

				Intent intent = new Intent( Intent.ACTION_MAIN );
				intent.setClassName(m_context.getPackageName(), ActivityIntro.class.getName() );

				// Request code 0 with FLAG_UPDATE_CURRENT means a matching earlier PendingIntent
				// is reused and has its extras replaced rather than a new one being made.
				PendingIntent activity = PendingIntent.getActivity( m_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
				
				// Builds the notification field by field; devices below API 21 get no accent
				// color.
				Notification.Builder builder = new Notification.Builder(m_context);
				/** notification 배경 설정 */
				if( Build.VERSION.SDK_INT >= 23 )
				{
					// ContextCompat resolves the color against the context's theme on API 23+.
					builder.setColor(ContextCompat.getColor(m_context, R.color.msticker_color_visit_ready_smartmanager_text_background));
				}
				/** SDK 21 ~ 22 일 경우 처리 */
				else if( Build.VERSION.SDK_INT >= 21 )
				{
					builder.setColor(m_context.getResources().getColor(R.color.msticker_color_visit_ready_smartmanager_text_background));
				}
				builder.setSmallIcon( m_icon );
				builder.setTicker( m_ticker );
				builder.setContentTitle( m_title );
				builder.setContentText( m_content );
				// Ongoing notifications cannot be swiped away; they leave only through cancel
				// calls with this id or cancelAll.
				builder.setOngoing( true );
				builder.setContentIntent( activity );
				setChannelID(builder);
				// Posting with an id already shown replaces that notification in place.
				m_notificationManager.notify( m_id, builder.build() );
			}
			else if (10002 == m_type)
			{
				AppLogger.logDebug(TAG, "Unlock Device");
				
				// Clears any notification already posted under this id before the new one is
				// built.
				m_notificationManager.cancel( m_id );
				
				Intent intent = new Intent();
				// An empty Intent gives a tap target that launches nothing; setAutoCancel then
				// removes the notice on tap.
				PendingIntent activity = PendingIntent.getActivity(m_context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

				Notification.Builder builder = new Notification.Builder(m_context);
				builder.setSmallIcon(m_icon);
				builder.setTicker(m_ticker);
				builder.setContentTitle(m_title);
				builder.setContentText(m_content);
				builder.setAutoCancel(true);
				builder.setContentIntent(activity);
				setChannelID(builder);
				// After posting, a message with what equal to m_id is queued for 5000 ms, and the
				// handler then cancels that id.
				m_notificationManager.notify(m_id, builder.build());
				
				// 5초 후 통지 삭제
				m_handlerNotification.sendEmptyMessageDelayed( m_id, 5000 );
			}
			// app permission notification
			else if (7009 == m_type)
			{
				// remove a notifications by id
				m_notificationManager.cancel( m_id );

				Intent intent = new Intent( Intent.ACTION_MAIN );
				// NEW_TASK lets the permission screen start from a notification tap, outside any
				// existing activity stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClassName(m_context.getPackageName(), ActivityPermission.class.getName() );

				// 7009 and 7011 build equal intents with request code 0, so they resolve to the
				// same PendingIntent.
				PendingIntent activity = PendingIntent.getActivity( m_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
				
				Notification.Builder builder = new Notification.Builder(m_context);
				builder.setSmallIcon( m_icon );
				builder.setTicker( m_ticker );
				builder.setContentTitle( m_title );
				builder.setContentText( m_content );
				builder.setOngoing( true );
				builder.setContentIntent( activity );
				setChannelID(builder);
				m_notificationManager.notify( m_id, builder.build() );
			}
			else if (7011 == m_type)
			{
				// remove a notifications by id
				m_notificationManager.cancel( m_id );

				Intent intent = new Intent( Intent.ACTION_MAIN );
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClassName(m_context.getPackageName(), ActivityPermission.class.getName() );

				// Same target and request code as the 7009 branch; only the caller-supplied text,
				// icon and id differ.
				PendingIntent activity = PendingIntent.getActivity( m_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
				
				Notification.Builder builder = new Notification.Builder(m_context);
				builder.setSmallIcon( m_icon );
				builder.setTicker( m_ticker );
				builder.setContentTitle( m_title );
				builder.setContentText( m_content );
				builder.setOngoing( true );
				builder.setContentIntent( activity );
				setChannelID(builder);
				m_notificationManager.notify( m_id, builder.build() );
			}
		}
		catch(Exception e)
		{
			// Any failure while building or posting is only logged, and the thread ends with
			// nothing shown.
			AppLogger.logException(TAG, e);
		}
	}
	
	/**
	 * 모든 통지 삭제
	 * 
	 * @param context context
	 */
	public static void cancelAllNotification(Context context)
	{
		// A null context is ignored silently, with nothing logged.
		if (context == null) {
			return;
		}

		try {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Removes every notification this app has posted, ongoing ones included.
			notificationManager.cancelAll();

		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}
	
	/**
	 * 대상 통지 삭제
	 * 
	 * @param context context
	 * @param id alert id
	 */
	public static void cancelNotification(Context context, int id)
	{
		// Returns quietly on a null context, matching cancelAllNotification.
		if ( context == null )
		{
			return;
		}

		try
		{
			// Fetches its own manager, so this works even if no instance was ever constructed.
			NotificationManager notificationManager = ( NotificationManager )context.getSystemService( Context.NOTIFICATION_SERVICE );
			notificationManager.cancel( id );
		}
		catch ( Exception e )
		{
			AppLogger.logException( TAG , e );
		}
	}
}
