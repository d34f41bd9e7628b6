package com.talsara.mobilestickermanager.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.talsara.mobilestickermanager.R;
import com.talsara.mobilestickermanager.mnt.MntApplication;
import com.talsara.mobilestickermanager.mnt.MntLog;
import com.talsara.mobilestickermanager.mnt.MntNotification;

public class ServiceDeviceAdmin extends Service {
	private static final String TAG = ServiceDeviceAdmin.class.getSimpleName();

	@Override
	public IBinder onBind( Intent intent ) {
		return null;
	}
	
	
	@Override
	public void onCreate() {
		Log.e(TAG, TAG + " create");
		super.onCreate();

		try{
			try{
			int iTargetVersion = MntApplication.getVersionCodeTarget( this, getPackageName() );
			if ( iTargetVersion >= 26 && Build.VERSION.SDK_INT >= 26 ) {
				MntNotification.initNotification( this );
				Notification noti = MntNotification.getNotification( this, "모바일스티커 매니저", "서비스 실행중", R.drawable.ase_img_common_msticker_app_icon_new );
                startForeground( 3, noti );
			}
			}catch(NullPointerException e){
				// a NullPointerException skips the settings screens below
				throw e;
			}catch(Exception e){
				MntLog.writeE( TAG, e );
			}

			Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			
			PendingIntent sender = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			sender.send();

			Intent intentDeviceAdmin = new Intent();
			intentDeviceAdmin.setClassName("com.android.settings", "com.android.settings.DeviceAdminSettings");
			intentDeviceAdmin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
			intentDeviceAdmin.addCategory(Intent.CATEGORY_DEFAULT);
			PendingIntent sender2 = PendingIntent.getActivity(this, 0, intentDeviceAdmin, PendingIntent.FLAG_IMMUTABLE);
		
			sender2.send();

			Intent intentMain = new Intent(Intent.ACTION_MAIN);
			intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentMain.addCategory(Intent.CATEGORY_HOME);
			
			PendingIntent sender3 = PendingIntent.getActivity(this, 0, intentMain, PendingIntent.FLAG_IMMUTABLE);
			sender3.send();

		} catch ( NullPointerException e ) {
			Log.e( TAG, "NullPointerException : " + e );
		} catch ( Exception e ) {
			Log.e( TAG, "Exception : " + e );
		} finally {
			stopSelf();
		}
		
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.e(TAG, "OnDestroy");

			try{
				if ( Build.VERSION.SDK_INT >= 26 ) {
					stopForeground( true );
				}
			}catch(NullPointerException npe){
				Log.e(TAG, "NullPointerException");
			}catch(Exception e){
				Log.e(TAG, "NullPointerException");
			}
		
	}
	
	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		Log.e(TAG, TAG + "start onStartCommand");
		super.onStartCommand( intent, flags, startId );

		return START_STICKY;
	}
}
