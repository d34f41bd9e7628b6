/*
 * Posts, replaces and cancels the app's status-bar notifications on one shared channel. An
 * instance carries one notification's id, texts, icon and a type code. Starting it as a thread
 * runs run(), which picks a branch by type, builds a PendingIntent and a Notification.Builder,
 * tags the builder with the channel through applyChannel and posts it under notificationId. The
 * NotificationManager and NotificationChannel are static and shared by all instances and static
 * helpers: the constructors and init fill in the manager first and only then create the channel,
 * an order that createNotificationChannel relies on. buildNotification returns a ready
 * Notification for callers that do not start a thread.
 */
package app.device;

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

import app.config.AppConfig;
import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.activity.ActivityIntro;
import com.talsara.gatekeeper.activity.ActivityPermission;
import com.talsara.gatekeeper.activity.DrawerFrameActivityMain;
import app.compat.ColorResources;

public class NotificationHelper extends Thread {
    public static final String TAG = NotificationHelper.class.getSimpleName();
    public Context context;
    public int notificationId;
    public String title;
    public String contentText;
    public String ticker;
    public int iconRes;
    public Intent intent;
    /**
     * Selects the branch in run(); only 10001, 10002, 7009, 7011, 8001 and 8002 post anything, and
     * any other value does nothing.
     */
    public int type;

    /**
     * Shared by every instance; each constructor overwrites it with the manager from its own
     * context, and createNotificationChannel and cancelHandler read it.
     */
    public static NotificationManager notificationManager = null;
    /**
     * Stays null until a channel is created. When the target SDK or device is below API 26, each
     * constructor and init call therefore retries creation, which then does nothing.
     */
    public static NotificationChannel notificationChannel = null;

    public static NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public NotificationHelper(Context context, int notificationId, String title, String context_text, int iconRes, Intent intent, int type) {
        this.context = context;
        this.notificationId = notificationId;
        this.title = title;
        this.contentText = context_text;
        // This constructor reuses the content text as the ticker text.
        this.ticker = context_text;
        this.iconRes = iconRes;
        this.intent = intent;
        this.type = type;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The null check keeps later instances from creating the channel again.
        if (notificationChannel == null) {
            createNotificationChannel(context);
        }
    }

    public NotificationHelper(Context context, int notificationId, String title, String contentText, String ticker, int iconRes, Intent intent, int type) {
        this.context = context;
        this.notificationId = notificationId;
        this.title = title;
        this.contentText = contentText;
        this.ticker = ticker;
        this.iconRes = iconRes;
        this.intent = intent;
        this.type = type;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationChannel == null) {
            createNotificationChannel(context);
        }
    }

    /**
     * Removes every notification this app has posted; a null context is ignored and failures are
     * only logged.
     */
    public static void cancelAllNotifications(Context context) {
        if (context == null) {
            return;
        }
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public static void cancelNotification(Context context, int id) {
        if (context == null) {
            return;
        }
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(id);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Cancels the notification whose id arrives as msg.what, so sending a delayed empty message
     * with an id schedules its removal. It reads the static manager, which must already have been
     * set. The no-argument Handler binds to the Looper of the thread that initialises this class.
     */
    public static Handler cancelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            NotificationManager nm = getNotificationManager();
            nm.cancel(msg.what);
        }
    };

    @TargetApi(Build.VERSION_CODES.O)
    public static void createNotificationChannel(Context context) {
        // Both the app's target SDK and the device must be at API 26 or higher. Example: target 25
        // on an API 30 device creates no channel, and notificationChannel stays null. The id must
        // match the one used in buildNotification and applyChannel. Low importance, with lights,
        // vibration and badge off, keeps the notifications quiet.
        if (PackageUtils.getTargetSdkVersion(context, context.getPackageName()) >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(AppConfig.getStoreName());

            notificationChannel = new NotificationChannel("ms_noti_channel", name, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);

            // Requires notificationManager to be set beforehand, as the constructors and init do.
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Returns an empty Notification unless both the target SDK and the device reach API 27.
     * Example: on an API 26 device the channel is still created, but the empty object is returned.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static Notification buildNotification(Context context, String title, String contentText, int iconRes) {
        Notification notification = new Notification();

        if (PackageUtils.getTargetSdkVersion(context, context.getPackageName()) >= Build.VERSION_CODES.O &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationChannel == null) {
                createNotificationChannel(context);
            }

            if (PackageUtils.getTargetSdkVersion(context, context.getPackageName()) >= Build.VERSION_CODES.O_MR1 &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                Intent notification_intent = new Intent(Intent.ACTION_MAIN);
                notification_intent.setClassName(context.getPackageName(), ActivityIntro.class.getName());
                // A tap launches ActivityIntro through an immutable PendingIntent.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notification_intent, PendingIntent.FLAG_IMMUTABLE);
                Notification.Builder builder = new Notification.Builder(context)
                        .setContentTitle(title).setContentText(contentText)
                        .setSmallIcon(iconRes).setChannelId("ms_noti_channel")
                        .setContentIntent(contentIntent);

                notification = builder.build();
            }
        }

        return notification;
    }

    public static void init(Context context) {
        try {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            if (notificationChannel == null) {
                createNotificationChannel(context);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Adds the shared channel id only when both the target SDK and the device are at API 26 or
     * higher; otherwise the builder is left unchanged.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public final void applyChannel(Notification.Builder builder) {
        if (PackageUtils.getTargetSdkVersion(context, context.getPackageName()) < Build.VERSION_CODES.O ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        builder.setChannelId("ms_noti_channel");
    }

    @Override
    public void run() {
        // Every exception, including a null manager, is caught and logged, so the thread ends
        // without throwing.
        try {
            // PendingIntent flags. From M on they are FLAG_IMMUTABLE alone, so
            // FLAG_UPDATE_CURRENT is dropped there.
            int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE;
            }

            // Posts an ongoing notification that opens ActivityIntro. It does not cancel the id
            // first, so notify replaces any notification already posted under the same id.
            if (10001 == type) {
                intent = new Intent(context, DrawerFrameActivityMain.class);

                Intent notification_intent = new Intent(Intent.ACTION_MAIN);
                notification_intent.setClassName(context.getPackageName(), ActivityIntro.class.getName());
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notification_intent, pendingIntentFlags);

                Notification.Builder builder = new Notification.Builder(context);
                // From API 23 the color comes through ColorResources, on API 21 and 22 through
                // Resources.getColor, and below API 21 no color is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    builder.setColor(ColorResources.getColor(context, R.color.msticker_color_visit_ready_smartmanager_text_background));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setColor(context.getResources().getColor(R.color.msticker_color_visit_ready_smartmanager_text_background));
                }
                builder.setSmallIcon(iconRes);
                builder.setTicker(ticker);
                builder.setContentTitle(title);
                builder.setContentText(contentText);
                builder.setOngoing(true);
                builder.setContentIntent(contentIntent);

                applyChannel(builder);

                notificationManager.notify(notificationId, builder.build());
            } else if (10002 == type) {
                AppLogger.logDebug(TAG, "Unlock Device");
                // The old notification under this id is cancelled before the auto-cancel one is
                // posted.
                notificationManager.cancel(notificationId);

                // The PendingIntent wraps an empty Intent that names no activity.
                Intent notification_intent = new Intent();
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notification_intent, pendingIntentFlags);

                Notification.Builder builder = new Notification.Builder(context);
                builder.setSmallIcon(iconRes);
                builder.setTicker(ticker);
                builder.setContentTitle(title);
                builder.setContentText(contentText);
                builder.setAutoCancel(true);
                builder.setContentIntent(contentIntent);

                applyChannel(builder);

                // Once the notification is posted, the id is sent to cancelHandler as msg.what
                // with a 5000 ms delay.
                notificationManager.notify(notificationId, builder.build());

                // 5초뒤에 notification 제거
                cancelHandler.sendEmptyMessageDelayed(notificationId, 5000);
            } else if (7009 == type) {
                // Types 7009 and 7011 build the same ongoing notification, which opens
                // ActivityPermission in a new task.
                notificationManager.cancel(notificationId);

                Intent notification_intent = new Intent(Intent.ACTION_MAIN);
                notification_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notification_intent.setClassName(context.getPackageName(), ActivityPermission.class.getName());
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notification_intent, pendingIntentFlags);

                Notification.Builder builder = new Notification.Builder(context);
                builder.setSmallIcon(iconRes);
                builder.setTicker(ticker);
                builder.setContentTitle(title);
                builder.setContentText(contentText);
                builder.setOngoing(true);
                builder.setContentIntent(contentIntent);

                applyChannel(builder);

                notificationManager.notify(notificationId, builder.build());
            } else if (7011 == type) {
                notificationManager.cancel(notificationId);

                Intent notification_intent = new Intent(Intent.ACTION_MAIN);
                notification_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notification_intent.setClassName(context.getPackageName(), ActivityPermission.class.getName());
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notification_intent, pendingIntentFlags);

                Notification.Builder builder = new Notification.Builder(context);
                builder.setSmallIcon(iconRes);
                builder.setTicker(ticker);
                builder.setContentTitle(title);
                builder.setContentText(contentText);
                builder.setOngoing(true);
                builder.setContentIntent(contentIntent);

                applyChannel(builder);

                notificationManager.notify(notificationId, builder.build());
            } else if (8001 == type || 8002 == type) {
                // Same ongoing shape as 7009, except that a tap opens ActivityIntro.
                notificationManager.cancel(notificationId);

                Intent notification_intent = new Intent(Intent.ACTION_MAIN);
                notification_intent.setClassName(context.getPackageName(), ActivityIntro.class.getName());
                notification_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notification_intent, pendingIntentFlags);

                Notification.Builder builder = new Notification.Builder(context);
                builder.setSmallIcon(iconRes);
                builder.setTicker(ticker);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // android 8.0 이상 버전에서는 title 을 설정하지 않는다.
                    builder.setContentTitle(title);
                }
                builder.setContentText(contentText);
                builder.setOngoing(true);
                builder.setContentIntent(contentIntent);

                applyChannel(builder);

                notificationManager.notify(notificationId, builder.build());
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
