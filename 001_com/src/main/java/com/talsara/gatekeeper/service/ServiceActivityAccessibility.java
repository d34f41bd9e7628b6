package com.talsara.gatekeeper.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsara.gatekeeper.R;

import app.config.AppConfig;
import app.device.AppLogger;
import app.device.MntDatabase;
import app.device.NotificationHelper;
import app.device.PackageUtils;

/**
 * Started service that shows a bottom overlay with the app icon and a message, then stops itself
 * after 5 s. onDestroy removes the overlay.
 */
public class ServiceActivityAccessibility extends Service {

    public static final String TAG = ServiceActivityAccessibility.class.getSimpleName();
    public WindowManager windowManager = null;
    public RelativeLayout rootLayout = null;
    public ImageView appIconView = null;
    public TextView messageView = null;
    /**
     * A no-argument Handler binds to the constructing thread's looper, here the main thread. Any
     * message stops the service.
     */
    public Handler dismissHandler = new Handler(new DismissCallback());
    
    public class DismissCallback implements Handler.Callback {
        public DismissCallback() {}

        @Override
        public boolean handleMessage(Message message) {
            ServiceActivityAccessibility.this.stopSelf();
            return true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        AppLogger.logDebug(TAG, TAG + " onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {        
    	try {
            // windowManager is assigned just before addView. Both fields set means the overlay was
            // added or adding it was attempted. rootLayout is then nulled.
            if (windowManager != null && rootLayout != null) {
                AnimationSet animSet = new AnimationSet(true);
                AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
                alphaAnim.setDuration(200L);
                animSet.addAnimation(alphaAnim);
                rootLayout.startAnimation(animSet);
                windowManager.removeView(rootLayout);
                rootLayout = null;
            }
            if (PackageUtils.getTargetSdkVersion(this, this.getPackageName()) >= Build.VERSION_CODES.O
            		&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.stopForeground(true);
            }
        }
        catch (NullPointerException e) {
            AppLogger.logException(TAG, e);
        }
        catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.logDebug(TAG, TAG + " start command");
        super.onStartCommand(intent, flags, startId);
        
    	try {
            if (PackageUtils.getTargetSdkVersion(this, this.getPackageName()) >= Build.VERSION_CODES.O
            		&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification = NotificationHelper.buildNotification(this.getBaseContext(),
                		this.getResources().getString(AppConfig.getStoreName()), 
                		this.getResources().getString(R.string.noti___protect),
                		AppConfig.getSmallNotiIcon());
                // Needed when started with startForegroundService on O or later, and uses id 1.
                this.startForeground(1, notification);
            }
        }
        catch (NullPointerException e) {
            AppLogger.logException(TAG, e);
        }
        catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        try {
            LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = layoutInflater.inflate(R.layout.layout_agent_accessibility, null);
            rootLayout = (RelativeLayout)contentView.findViewById(R.id.rlroot);
            appIconView = (ImageView)contentView.findViewById(R.id.ivAppIcon);
            messageView = (TextView)contentView.findViewById(R.id.tvMessage);
            
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                appIconView.setImageDrawable(this.getResources().getDrawable(AppConfig.getSmallNotiIcon()));
            }
            else {
                appIconView.setImageDrawable(this.getResources().getDrawable(AppConfig.getSmallNotiIcon(), null));
            }
            MntDatabase db = MntDatabase.getInstance(this);
            // The first run shows the allow text and flips accessibility_agree to "on". Every
            // later run shows the deny text.
            String agreeStatus = db.queryValue("ConfigInfo", "accessibility_agree", "off");
            if ("off".equals(agreeStatus)) {
                messageView.setText(AppConfig.getAccessibilityAllowText());
                db.upsertValue("ConfigInfo", "accessibility_agree", "on");
            }
            else {
                messageView.setText(AppConfig.getAccessibilityDenyText());
            }
            
            // -2 is WRAP_CONTENT for both width and height.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(-2, -2, 
            		WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, 
            		WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            		| WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
            		PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.BOTTOM;
            windowManager = (WindowManager)this.getSystemService(WINDOW_SERVICE);
            windowManager.addView(rootLayout, params);
            
            AnimationSet animSet = new AnimationSet(false);
            AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
            alphaAnim.setDuration(200L);
            animSet.addAnimation(alphaAnim);
            rootLayout.startAnimation(animSet);
            dismissHandler.sendEmptyMessageDelayed(0, 5000L);
        }
        catch (NullPointerException e) {
            AppLogger.logException(TAG, e);
            // Setup failed, so the service stops at once and onDestroy tears down whatever was
            // added.
            this.stopSelf();
        }
        catch (Exception e) {
            AppLogger.logException(TAG, e);
            this.stopSelf();
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }
}
