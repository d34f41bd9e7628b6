/*
 * Static helpers that read the app's debuggable flag, show a custom-layout toast, finish every
 * activity held in a shared static list, and check whether a service with a given class name is
 * running. Toasts are not shown directly: they are posted to a static Handler, so they run on that
 * handler's thread.
 */
package com.talsara.mobilestickermanager.mnt;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsara.mobilestickermanager.R;

import java.util.ArrayList;

public class MntUtil extends Activity
{
	
	private static final String TAG = MntUtil.class.getSimpleName();
	
	/** 토스트 표시용 Handler */
	private static Handler s_handlerToast = new Handler();
	
	public static final boolean checkDebuggable( Context p_cContext )
	{
		// The result is true only when the FLAG_DEBUGGABLE bit is set in the application flags.
		boolean bDebuggable = (0 != (p_cContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		MntLog.writeE( TAG, "debuggable >> [" + bDebuggable + "]" );
		return bDebuggable;
	}
	
	public static void sendToast( final Context context, final String msg )
	{
		try
		{
			// The outer try covers a failing post, and the inner try covers inflate, lookup or
			// show errors, so a broken toast is only logged.
			s_handlerToast.post( new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						
						final LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
						// With a null parent, the root layout parameters of the inflated view are
						// not applied.
						View vToast = inflater.inflate( R.layout.layout_toast, null );
						
						// icon 이미지 setting.
						ImageView vIvIcon = (ImageView) vToast.findViewById( R.id.ivIcon );
						vIvIcon.setBackground( context.getResources().getDrawable( R.drawable.ase_img_common_msticker_app_icon_new ) );
						
						TextView vTvMessage = (TextView) vToast.findViewById( R.id.tvMessage );
						vTvMessage.setText( msg );
						
						Toast toast = new Toast( context );
						toast.setView( vToast );
						toast.setGravity( Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0 );
						toast.setDuration( Toast.LENGTH_SHORT );
						
						toast.show();
						
					}
					catch( Exception e )
					{
						MntLog.writeE( TAG, e );
					}
				}
			} );
		}
		catch( Exception e )
		{
			MntLog.writeE( TAG, e );
		}
	}
	
	private static ArrayList< Activity > m_activityManagedList = new ArrayList< Activity >();
	
	public static int getHasActivitySize()
	{
		// A null list and an empty list both report 0.
		if ( null == m_activityManagedList || 0 == m_activityManagedList.size() )
			return 0;
		return m_activityManagedList.size();
	}
	
	public static void removeActivityAll()
	{
		MntLog.writeI( TAG, "+ Exist Activity Cnt: " + m_activityManagedList.size() );
		for ( Activity activity : m_activityManagedList )
		{
			MntLog.writeD( TAG, "+ Kill Activity: " + activity.toString() );
			activity.finish();
		}
		// The list is cleared after the loop, because removing entries while iterating would throw
		// ConcurrentModificationException.
		m_activityManagedList.clear();
	}
	
	public static Boolean isRunningService( Context p_cContext, String p_sClassName )
	{
		// true : 실행중
		// false : 실행중이지 않음
		boolean isResult = false;
		try
		{
			// A null context or a null or empty class name returns false without querying the
			// system.
			if ( p_cContext == null || p_sClassName == null || p_sClassName.isEmpty() )
				return false;
			
			ActivityManager am = (ActivityManager) p_cContext.getSystemService( Activity.ACTIVITY_SERVICE );
			
			for ( ActivityManager.RunningServiceInfo info : am.getRunningServices( Integer.MAX_VALUE ) )
			{
				// The match compares the whole class name exactly, so a short name will not match.
				if ( p_sClassName.equals( info.service.getClassName() ) )
				{
					isResult = true;
					break;
				}
			}
		}
		catch ( Exception e )
		{
			// On failure the method returns what was found so far, which is false unless a match
			// was already recorded.
			MntLog.writeE( TAG, e );
		}
		
		return isResult;
	}
	
}
