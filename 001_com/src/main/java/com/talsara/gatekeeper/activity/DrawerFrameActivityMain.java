/*
 * Runs the app's main screen inside a navigation drawer and chooses what to show at startup: the
 * permission screen, the QR scan screen, or a visit-ready or check-in fragment, depending on
 * permissions, device-admin state and the lock state kept in MntDatabase. Views, fragments, the
 * fragment manager and the transaction being built are held in static fields. Static handlers, the
 * drawer item listener and other classes reach them through static getters, so they are only
 * usable after initViews has run. Delayed handlers do the timed work: resetting the key counter
 * and exit flag, swapping fragments, opening a downloaded PDF, and speaking a prompt before
 * restoring volumes. Policy services are started or stopped per manufacturer, and handleDeepLink
 * checks URIs from incoming intents before asking ServiceAEGIS to release the agent.
 */
package com.talsara.gatekeeper.activity;

import app.checkin.ExitCompleteFragment;
import app.checkin.ExitReadyFragment;
import app.checkin.FaqFragment;
import app.checkin.FeedbackFragment;
import app.checkin.GpsFragment;
import app.checkin.ReadyBeaconFragment;
import app.checkin.BeaconFragment;
import app.checkin.SettingsFragment;
import app.checkin.VisitCompleteFragment;
import app.checkin.VisitReadyFragment;
import app.checkin.PermissionFragment;
import app.config.AppConfig;
import app.control.DeviceAdminHelper;
import app.control.PolicyDispatcher;
import app.control.SoundQRScanner;
import app.device.AppLogger;
import app.device.DeviceInfo;
import app.device.FileUtils;
import app.device.HttpClient;
import app.device.MntDatabase;
import app.device.NotificationHelper;
import app.device.PackageUtils;
import app.device.PermissionUtil;
import app.adapter.DrawerListAdapter;
import app.compat.ColorResources;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.activity.qrcode.ActivityQRScanManager;
import com.talsara.gatekeeper.mnt.MntUtil;
import com.talsara.gatekeeper.service.ServiceAEGIS;
import com.talsara.gatekeeper.service.ServiceMonitoringApp;
import com.talsara.gatekeeper.service.ServicePolicy;
import com.talsara.gatekeeper.service.ServicePolicyMFLG;
import com.talsara.gatekeeper.service.ServicePolicyMFSS;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DrawerFrameActivityMain
        extends AppCompatActivity {
    /**
     * Log tag passed to AppLogger by this class and by its handlers through getTag().
     */
    public static String tag = "DrawerFrameActivityMain";
    public static DrawerLayout drawerLayout;
    public static ListView drawerMenuList;
    public static LinearLayout leftDrawer;
    public static ConstraintLayout listTitleLayout;
    public static Toolbar toolbar;
    public static ActionBarDrawerToggle drawerToggle;
    public static TextView appNameText;
    public static TextView copyRightText;
    public static TextView callCenterText;
    public static DrawerListAdapter drawerAdapter;
    /**
     * The visit-ready and check-in fragments are created by initViews on first display and by
     * fragmentSwitchHandler later. The handler reuses an instance that is still added instead of
     * creating a new one.
     */
    public static VisitReadyFragment visitFragment;
    public static VisitCompleteFragment checkInFragment;
    public static FaqFragment faqFragment;
    public static FeedbackFragment qnaFragment;
    public static SettingsFragment preferenceFragment;
    /**
     * Set while the user-guide PDF downloads. Cleared by pdfOpenHandler when the response arrives,
     * or by onDestroy.
     */
    public static ProgressDialog progressDialog;
    /**
     * Points at the activity instance. It is assigned in onCreate and again in deleteApkFiles, and
     * cleared in onDestroy only if it still refers to the instance being destroyed, so a newer
     * instance keeps its value.
     */
    public static Context appContext;
    public static FragmentManager fragmentManager;
    /**
     * Holds the transaction currently being built. Every fragment switch begins a fresh one before
     * using it, because a committed FragmentTransaction cannot be committed again.
     */
    public static FragmentTransaction fragmentTransaction;
    /**
     * Values that volumeHandler writes back to the music and ring streams after speech. Both are 0
     * until something assigns them.
     */
    public static int musicVolume;
    public static int ringVolume;
    /**
     * Counts presses of key code 25 in onKeyDown. It returns to 0 through keyCountResetHandler or
     * when the developer dialog opens.
     */
    public static int keyPressCount = 0;
    /**
     * True during the two seconds after a first back press that had nothing to pop. A second press
     * inside that window finishes all activities.
     */
    public static boolean exitPending = false;

    /**
     * Obtained at field initialisation with this instance as context, before onCreate runs.
     * initViews may close it and fetch a new instance when the stored device model differs.
     */
    public MntDatabase configStore = MntDatabase.getInstance(this);

    @SuppressLint("HandlerLeak")
    public static Handler fragmentSwitchHandler = new Handler() {
        public void handleMessage(Message paramAnonymousMessage) {
            try {
                String str = (String) paramAnonymousMessage.obj;
                if (VisitReadyFragment.TAG.equals(str)) {
                    DrawerFrameActivityMain.setFragmentTransaction(DrawerFrameActivityMain.getMainFragmentManager().beginTransaction());
                    if ((DrawerFrameActivityMain.getVisitFragment() != null) && (DrawerFrameActivityMain.getVisitFragment().isAdded())) {
                        // Detaching and then attaching in one transaction rebuilds the fragment's
                        // view while keeping the same instance and its state.
                        DrawerFrameActivityMain.getFragmentTransaction().detach(DrawerFrameActivityMain.getVisitFragment()).attach(DrawerFrameActivityMain.getVisitFragment());
                    } else {
                        DrawerFrameActivityMain.setVisitFragment(VisitReadyFragment.newInstance());
                        DrawerFrameActivityMain.getFragmentTransaction().setCustomAnimations(R.anim.animation_left_in, R.anim.animation_left_out);
                        // A new visit fragment is added on top of whatever sits in content_frame,
                        // whereas the check-in branch below uses replace.
                        DrawerFrameActivityMain.getFragmentTransaction().add(R.id.content_frame, DrawerFrameActivityMain.getVisitFragment(), VisitReadyFragment.TAG);
                    }
                    DrawerFrameActivityMain.getFragmentTransaction().commit();
                    DrawerFrameActivityMain.getToolbar().setTitle(R.string.common_mobilesticker_toolbar_title_visit_ready);
                    // Both branches of this handler pass false to setActive, unlike initViews,
                    // which passes true on first display.
                    DrawerFrameActivityMain.getVisitFragment().setActive(false);
                } else {
                    if (VisitCompleteFragment.TAG.equals(str)) {
                        DrawerFrameActivityMain.setFragmentTransaction(DrawerFrameActivityMain.getMainFragmentManager().beginTransaction());
                        if ((DrawerFrameActivityMain.getCheckInFragment() != null) && (DrawerFrameActivityMain.getCheckInFragment().isAdded())) {
                            DrawerFrameActivityMain.getFragmentTransaction().detach(DrawerFrameActivityMain.getCheckInFragment()).attach(DrawerFrameActivityMain.getCheckInFragment());
                        } else {
                            DrawerFrameActivityMain.setCheckInFragment(VisitCompleteFragment.newInstance());
                            DrawerFrameActivityMain.getFragmentTransaction().setCustomAnimations(R.anim.animation_left_in, R.anim.animation_left_out);
                            // replace removes every fragment currently in content_frame before
                            // adding the check-in fragment.
                            DrawerFrameActivityMain.getFragmentTransaction().replace(R.id.content_frame, DrawerFrameActivityMain.getCheckInFragment(), VisitCompleteFragment.TAG);
                        }
                        DrawerFrameActivityMain.getFragmentTransaction().commit();
                        DrawerFrameActivityMain.getCheckInFragment().setActive(false);
                        DrawerFrameActivityMain.getToolbar().setTitle(R.string.common_mobilesticker_toolbar_title_visit_check_in);
                    }
                }
            } catch (Exception localException) {
                AppLogger.logException(DrawerFrameActivityMain.getTag(), localException);
            }
        }
    };
    @SuppressLint("HandlerLeak")
    public static Handler pdfOpenHandler = new Handler() {
        public void handleMessage(Message paramAnonymousMessage) {
            try {
                // The progress dialog is dismissed first, so it closes on every outcome, including
                // the failure toasts below.
                MntUtil.dismissProgressDialog(DrawerFrameActivityMain.getProgressDialog());
                DrawerFrameActivityMain.setProgressDialog(null);
                String str1 = ((HttpClient.HttpResponse) paramAnonymousMessage.obj).content;
                int i = paramAnonymousMessage.arg1;
                AppLogger.logInfo(DrawerFrameActivityMain.getTag(), "<<<<< RECEIVE HTTP: " + HttpClient.ActionNames.getRequestName(paramAnonymousMessage.what) + " / response code: " + i);
                AppLogger.logInfo(DrawerFrameActivityMain.getTag(), str1);
                boolean bool = false;
                // Only status 200 counts as success. Any other code, for example 404, ends at the
                // failure toast.
                if (200 == i) {
                    bool = true;
                } else {
                    String.valueOf(i);
                }
                if (bool) {
                    // The path must match the destination the user-guide item passed to
                    // HttpRequest: the temp directory plus MobileSticker.pdf.
                    String str2 = FileUtils.getBasePath(DrawerFrameActivityMain.getAppContext(), "/MobileSticker/temp/") + "MobileSticker.pdf";
                    if (FileUtils.fileExists(str2)) {
                        Intent localIntent = new Intent();
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        localIntent.setAction(Intent.ACTION_VIEW);
                        localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        localIntent.setDataAndType(Uri.fromFile(new File(str2)), "application/pdf");
                        // Checks that an installed activity can view PDFs before starting one. The
                        // no-viewer case then shows a toast instead of reaching startActivity.
                        if (DrawerFrameActivityMain.getAppContext().getPackageManager().queryIntentActivities(localIntent, 128).size() > 0) {
                            try {
                                DrawerFrameActivityMain.getAppContext().startActivity(localIntent);
                            } catch (Exception localException) {
                                AppLogger.logException(DrawerFrameActivityMain.getTag(), localException);
                            }
                        } else {
                            MntUtil.showToastOnUiThread(DrawerFrameActivityMain.getAppContext(), DrawerFrameActivityMain.getAppContext().getResources().getString(R.string.setting___toast_fail_open));
                        }
                    } else {
                        // The same failure toast covers a missing file after a 200 response, no
                        // PDF viewer, and a non-200 status.
                        MntUtil.showToastOnUiThread(DrawerFrameActivityMain.getAppContext(), DrawerFrameActivityMain.getAppContext().getResources().getString(R.string.setting___toast_fail_open));
                    }
                } else {
                    MntUtil.showToastOnUiThread(DrawerFrameActivityMain.getAppContext(), DrawerFrameActivityMain.getAppContext().getResources().getString(R.string.setting___toast_fail_open));
                }
            } catch (Exception localException) {
                AppLogger.logException(DrawerFrameActivityMain.getTag(), localException);
            }
        }
    };

    /**
     * Each press queues another reset, and pending resets are never removed. The first reset
     * therefore fires two seconds after the first press. Opening the developer dialog takes twelve
     * presses inside that window: eleven raise the count from 0 to 11, and the twelfth finds it
     * above 10.
     */
    public static Handler keyCountResetHandler = new Handler() {
        public void handleMessage(Message paramAnonymousMessage) {
            DrawerFrameActivityMain.setKeyPressCount(0);
        }
    };
    /**
     * Clears exitPending two seconds after the first back press, so a later single press shows the
     * toast again instead of exiting.
     */
    public static Handler exitBackHandler = new Handler() {
        public void handleMessage(Message paramAnonymousMessage) {
            setExitPending(false);
        }
    };
    /**
     * Per-instance speech engine. ttsHandler creates it, and volumeHandler or onDestroy shuts it
     * down and nulls it.
     */
    public TextToSpeech textToSpeech = null;
    /**
     * Registered in onResume and removed in onPause, so toolbar titles follow back stack changes
     * only while this activity is in the foreground.
     */
    public FragmentManager.OnBackStackChangedListener backStackListener = () -> updateToolbarTitle();
    @SuppressLint("HandlerLeak")
    public Handler ttsHandler = new Handler() {
        public void handleMessage(Message paramAnonymousMessage) {
            try {
                final Context localContext = (Context) paramAnonymousMessage.obj;
                DrawerFrameActivityMain.setTextToSpeech(DrawerFrameActivityMain.this, new TextToSpeech(localContext, new TextToSpeech.OnInitListener() {
                    public void onInit(int paramAnonymous2Int) {
                        try {
                            String str = DrawerFrameActivityMain.getAppContext().getString(R.string.common_mobilesticker_tts_text_visit);
                            if (Build.VERSION.SDK_INT >= 21) {
                                // On API 21 and later, speak takes an utterance id. Here it is the
                                // listener's hashCode followed by the text. Older devices use the
                                // overload without an id.
                                String localObject = hashCode() + str;
                                DrawerFrameActivityMain.getTextToSpeech(DrawerFrameActivityMain.this).speak(str, 0, null, localObject);
                            } else {
                                DrawerFrameActivityMain.getTextToSpeech(DrawerFrameActivityMain.this).speak(str, 0, null);
                            }
                        } catch (Exception localException) {
                            AppLogger.logException(DrawerFrameActivityMain.getTag(), localException);
                        }
                    }
                }));
                Message localMessage = new Message();
                localMessage.obj = localContext;
                // The 7000 ms delay is all the time the prompt gets before volumes are reset and
                // the engine is shut down.
                DrawerFrameActivityMain.getVolumeHandler(DrawerFrameActivityMain.this).sendMessageDelayed(localMessage, 7000L);
            } catch (Exception localException) {
                AppLogger.logException(DrawerFrameActivityMain.getTag(), localException);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    public Handler volumeHandler = new Handler() {
        public void handleMessage(Message paramAnonymousMessage) {
            try {
                AudioManager localAudioManager = (AudioManager) ((Context) paramAnonymousMessage.obj).getSystemService(Context.AUDIO_SERVICE);
                localAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, DrawerFrameActivityMain.getMusicVolume(), 0);
                localAudioManager.setStreamVolume(AudioManager.STREAM_RING, DrawerFrameActivityMain.getRingVolume(), 0);
                if (DrawerFrameActivityMain.getTextToSpeech(DrawerFrameActivityMain.this) != null) {
                    DrawerFrameActivityMain.getTextToSpeech(DrawerFrameActivityMain.this).shutdown();
                }
            } catch (Exception localException) {
                AppLogger.logException(DrawerFrameActivityMain.getTag(), localException);
            } finally {
                DrawerFrameActivityMain.setTextToSpeech(DrawerFrameActivityMain.this, null);
            }
        }
    };

    /**
     * Repaints the drawer title background with the base colour when the refresh action arrives,
     * and ignores null or other actions. onCreate registers it as not exported and onDestroy
     * unregisters it.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        public void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent) {
            try {
                String str = paramAnonymousIntent.getAction();
                if (str == null) {
                    return;
                }
                if ("com.talsara.aegis.vt.MSTICKER_REFRESH_VIEW".equals(str)) {
                    DrawerFrameActivityMain.getListTitleLayout().setBackground(ColorResources.getDrawable(DrawerFrameActivityMain.getAppContext(), R.color.common_base_color));
                }
            } catch (Exception localException) {
                AppLogger.logException(DrawerFrameActivityMain.getTag(), localException);
            }
        }
    };

    /**
     * Maps the tag of the fragment now in content_frame to a toolbar title. Several tags share a
     * title: the permission and visit-ready fragments both show the visit-ready title, and four
     * exit-related fragments share the check-out title. Unknown tags leave the title unchanged.
     */
    public static void updateToolbarTitle() {
        try {
            int i = fragmentManager.getBackStackEntryCount();
            // When content_frame holds no fragment, findFragmentById returns null. The getTag call
            // then throws, the exception is logged below, and the title is left unchanged.
            String str = fragmentManager.findFragmentById(R.id.content_frame).getTag();
            if ((PermissionFragment.TAG.equals(str)) || (VisitReadyFragment.TAG.equals(str))) {
                toolbar.setTitle(R.string.common_mobilesticker_toolbar_title_visit_ready);
            } else if (VisitCompleteFragment.TAG.equals(str)) {
                toolbar.setTitle(R.string.common_mobilesticker_toolbar_title_visit_check_in);
            } else if ((ExitReadyFragment.TAG.equals(str)) || (ReadyBeaconFragment.TAG.equals(str)) || (GpsFragment.TAG.equals(str)) || (BeaconFragment.TAG.equals(str))) {
                toolbar.setTitle(R.string.common_mobilesticker_toolbar_title_exit_check_out);
            } else if (ExitCompleteFragment.TAG.equals(str)) {
                toolbar.setTitle(R.string.common_mobilesticker_toolbar_title_exit_coomplete);
            } else if (FeedbackFragment.TAG.equals(str)) {
                toolbar.setTitle(R.string.common_mobilesticker_toolbar_title_qna);
            } else if (FaqFragment.TAG.equals(str)) {
                toolbar.setTitle(R.string.common_mobilesticker_toolbar_title_faq);
            } else if (SettingsFragment.TAG.equals(str)) {
                toolbar.setTitle(R.string.common_mobilesticker_toolbar_title_preference);
            }
            if (!VisitReadyFragment.TAG.equals(str)) {
                ExitReadyFragment.TAG.equals(str);
            }
            // Logs the id of the top back stack entry. With three entries, that is the entry at
            // index 2.
            if (i > 0) {
                int j = fragmentManager.getBackStackEntryAt(i - 1).getId();
                AppLogger.logInfo(getTag(), "onBackStackChanged  checkedId : " + j);
            }
            List localList = fragmentManager.getFragments();
            if (localList != null) {
                for (Iterator localIterator = localList.iterator(); localIterator.hasNext(); ) {
                    Fragment localFragment = (Fragment) localIterator.next();
                }
            }
        } catch (Exception localException) {
            AppLogger.logException(getTag(), localException);
        }
    }

    /**
     * Returns silently on devices that report no phone radio. Otherwise it opens the dialer with
     * the number shown in the call-centre text; the user still has to place the call.
     */
    private void onCallCenterClick(View paramView) {
        try {
            if (((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                return;
            }
            Intent localIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callCenterText.getText()));
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(localIntent);
        } catch (Exception localException) {
            AppLogger.logException(tag, localException);
        }
    }

    /**
     * Called from the developer dialog's OK button. Text equal to AppConfig.getPrefix (ignoring
     * case) resets the app, stops policy, removes device admin and asks to uninstall. Two fixed
     * codes either clear a window flag or export logs. Any other input does nothing.
     */
    private void checkDeveloperCode(final EditText paramEditText, DialogInterface paramDialogInterface, int paramInt) {
        String str = paramEditText.getText().toString();
        if (str == null) {
            return;
        }
        if (AppConfig.getPrefix(getBaseContext()).equalsIgnoreCase(str)) {
            // Marks the device unlocked and the terms not accepted before protection is turned off
            // and the matching policy service is stopped.
            this.configStore.upsertValue("DeviceInfo", "device_lock_status", "off");
            this.configStore.upsertValue("DeviceInfo", "company_info_agree_terms", "off");
            PolicyDispatcher.applyAppProtectionPolicy(appContext, false);
            // In manufacturer-limited builds, the service stopped depends on the manufacturer
            // string. It receives a start intent carrying extra_destroy=yes rather than a
            // stopService call. A manufacturer matching neither code gets no service intent here.
            if (AppConfig.getManufacturerLimit(getBaseContext()) == AppConfig.oneValue) {
                Intent localIntent;
                if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.samsungManufacturerCode))) {
                    this.configStore.upsertValue("ConfigInfo", ServicePolicyMFSS.class.getName(), "off");
                    localIntent = new Intent(getBaseContext(), ServicePolicyMFSS.class);
                    localIntent.putExtra("extra_destroy", "yes");
                    // startService is used when either the app's target SDK or the device API is
                    // below 26. startForegroundService is used only when both are 26 or higher.
                    if ((PackageUtils.getTargetSdkVersion(appContext, appContext.getPackageName()) < 26) || (Build.VERSION.SDK_INT < 26)) {
                        appContext.startService(localIntent);
                    } else {
                        appContext.startForegroundService(localIntent);
                    }
                } else if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.lgManufacturerCode))) {
                    this.configStore.upsertValue("ConfigInfo", ServicePolicyMFLG.class.getName(), "off");
                    localIntent = new Intent(getBaseContext(), ServicePolicyMFLG.class);
                    localIntent.putExtra("extra_destroy", "yes");
                    if ((PackageUtils.getTargetSdkVersion(appContext, appContext.getPackageName()) < 26) || (Build.VERSION.SDK_INT < 26)) {
                        appContext.startService(localIntent);
                    } else {
                        appContext.startForegroundService(localIntent);
                    }
                }
            } else {
                // Builds without the manufacturer limit stop the plain ServicePolicy directly,
                // after recording it as off.
                this.configStore.upsertValue("ConfigInfo", ServicePolicy.class.getName(), "off");
                stopService(new Intent(getBaseContext(), ServicePolicy.class));
            }
            // All tables are cleared and notification 10001 is cancelled before device admin is
            // removed. Admin removal has to come before the uninstall request, because Android
            // does not uninstall an app that is still an active device administrator.
            this.configStore.clearAllTables();
            NotificationHelper.cancelNotification(getBaseContext(), 10001);
            DeviceAdminHelper.removeDeviceAdmin(getBaseContext());
            this.configStore.clearTable("ConfigInfo");
            // The home screen is brought to the front before the uninstall prompt is requested.
            Intent homeIntent = new Intent();
            homeIntent.setFlags(268435456);
            homeIntent.setAction("android.intent.action.MAIN");
            homeIntent.addCategory("android.intent.category.HOME");
            startActivity(homeIntent);
            PackageUtils.requestUninstall(appContext, appContext.getPackageName());
        } else if ("#389090*".equals(str)) {
            // Shows a fixed toast and clears the same window flag that onResume adds in
            // non-debuggable builds.
            MntUtil.showToastOnUiThread(getBaseContext(), "\ucea1\uccd0\ubc29\uc9c0 \ud574\uc81c");
            getWindow().clearFlags(8192);
        } else if ("#174805*".equals(str)) {
            // Returns early without storage permission, and again if no external path is
            // available.
            if (!MntUtil.ensureStoragePermission(this, this)) {
                return;
            }
            String str1 = FileUtils.getExternalPath(this, "");
            if (str1 == null) {
                return;
            }
            if (!FileUtils.fileExists(str1 + "/MobileSticker")) {
                FileUtils.createDirectory(str1 + "/MobileSticker");
            }
            // Copies each log file into the external MobileSticker directory with an exportLog_
            // prefix, so a.log becomes exportLog_a.log. The toast appears only when the log
            // directory listing is not null.
            File[] arrayOfFile = FileUtils.listFiles(FileUtils.getLogPath("/MobileSticker/log/"));
            if (arrayOfFile != null) {
                int i = arrayOfFile.length;
                // Reuses paramInt as the loop index; the incoming button value is not needed after
                // this point.
                paramInt = 0;
                while (paramInt < i) {
                    File localFile = arrayOfFile[paramInt];
                    FileUtils.copyFile(localFile.getPath(), str1 + "/MobileSticker/exportLog_" + localFile.getName());
                    paramInt += 1;
                }
                MntUtil.showToastOnUiThread(this, "\uB85C\uADF8\uD30C\uC77C\uC744 \uCD94\uCD9C\uD588\uC2B5\uB2C8\uB2E4.\n\uACBD\uB85C-" + str1 + "/MobileSticker/");
            }
        }
    }

    /**
     * Empty click handler, so the error dialog's Close button only dismisses the dialog.
     */
    public static void ignoreDialogClick(DialogInterface paramDialogInterface, int paramInt) {
    }

    /**
     * Static accessors and setters for the shared fields. Each setter returns the value it stored.
     * The handlers and the inner drawer listener go through these instead of touching the fields
     * directly.
     */
    public static FragmentTransaction getFragmentTransaction() {
        return fragmentTransaction;
    }

    public static FeedbackFragment getQnaFragment() {
        return qnaFragment;
    }

    public static FeedbackFragment setQnaFragment(FeedbackFragment paramFeedbackFragment) {
        qnaFragment = paramFeedbackFragment;
        return paramFeedbackFragment;
    }

    public static FragmentTransaction setFragmentTransaction(FragmentTransaction paramFragmentTransaction) {
        fragmentTransaction = paramFragmentTransaction;
        return paramFragmentTransaction;
    }

    public static FaqFragment getFaqFragment() {
        return faqFragment;
    }

    public static FaqFragment setFaqFragment(FaqFragment paramFaqFragment) {
        faqFragment = paramFaqFragment;
        return paramFaqFragment;
    }

    public static SettingsFragment getPreferenceFragment() {
        return preferenceFragment;
    }

    public static SettingsFragment setPreferenceFragment(SettingsFragment paramSettingsFragment) {
        preferenceFragment = paramSettingsFragment;
        return paramSettingsFragment;
    }

    /**
     * Accessors that take an instance let static code and inner classes reach per-instance fields
     * such as configStore, textToSpeech and volumeHandler.
     */
    public static MntDatabase getConfigStore(DrawerFrameActivityMain paramDrawerFrameActivityMain) {
        return paramDrawerFrameActivityMain.configStore;
    }

    public static LinearLayout getLeftDrawer() {
        return leftDrawer;
    }

    public static DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public static TextToSpeech getTextToSpeech(DrawerFrameActivityMain paramDrawerFrameActivityMain) {
        return paramDrawerFrameActivityMain.textToSpeech;
    }

    public static TextToSpeech setTextToSpeech(DrawerFrameActivityMain paramDrawerFrameActivityMain, TextToSpeech paramTextToSpeech) {
        paramDrawerFrameActivityMain.textToSpeech = paramTextToSpeech;
        return paramTextToSpeech;
    }

    public static Handler getVolumeHandler(DrawerFrameActivityMain paramDrawerFrameActivityMain) {
        return paramDrawerFrameActivityMain.volumeHandler;
    }

    public static int getMusicVolume() {
        return musicVolume;
    }

    public static int getRingVolume() {
        return ringVolume;
    }

    public static FragmentManager getMainFragmentManager() {
        return fragmentManager;
    }

    public static ConstraintLayout getListTitleLayout() {
        return listTitleLayout;
    }

    public static int setKeyPressCount(int paramInt) {
        keyPressCount = paramInt;
        return paramInt;
    }

    public static boolean setExitPending(boolean paramBoolean) {
        exitPending = paramBoolean;
        return paramBoolean;
    }

    public static VisitReadyFragment getVisitFragment() {
        return visitFragment;
    }

    public static VisitReadyFragment setVisitFragment(VisitReadyFragment paramVisitReadyFragment) {
        visitFragment = paramVisitReadyFragment;
        return paramVisitReadyFragment;
    }

    public static Toolbar getToolbar() {
        return toolbar;
    }

    public static VisitCompleteFragment getCheckInFragment() {
        return checkInFragment;
    }

    public static VisitCompleteFragment setCheckInFragment(VisitCompleteFragment paramVisitCompleteFragment) {
        checkInFragment = paramVisitCompleteFragment;
        return paramVisitCompleteFragment;
    }

    public static String getTag() {
        return tag;
    }

    public static ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public static ProgressDialog setProgressDialog(ProgressDialog paramProgressDialog) {
        progressDialog = paramProgressDialog;
        return paramProgressDialog;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Handler getPdfOpenHandler() {
        return pdfOpenHandler;
    }

    /**
     * Passes touch events through unchanged.
     */
    public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
        return super.dispatchTouchEvent(paramMotionEvent);
    }

    /**
     * Acts only for request 1001 with result code 0: it shows the agree toast, stops QR sound
     * scanning and finishes every registered activity. Every other result is only logged.
     */
    public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
        AppLogger.logDebug(getTag(), "receive activity result: " + paramInt1 + ", " + paramInt2);
        if ((1001 == paramInt1) && (-1 != paramInt2) && (paramInt2 == 0)) {
            try {
                MntUtil.showToastResourceOnUiThread(this, R.string.common_toast_agree);
                SoundQRScanner.stopScanning(this);
                MntUtil.finishAllActivities();
            } catch (Exception localException) {
                AppLogger.logException(getTag(), localException);
            }
        }
    }

    /**
     * Closes the drawer first, then counts fragments that are neither null nor being removed.
     */
    public void onBackPressed() {
        try {
            drawerLayout.closeDrawer(leftDrawer);
            Iterator<Fragment> localIterator = fragmentManager.getFragments().iterator();
            int i = 0;
            while (localIterator.hasNext()) {
                Fragment localFragment = localIterator.next();
                if ((localFragment != null) && (!localFragment.isRemoving())) {
                    i += 1;
                }
            }

            // Pops only when there is a back stack entry and more than one live fragment, for
            // example the visit fragment with settings added on top. With just the base fragment
            // left, the two-step exit below applies.
            if ((fragmentManager.getBackStackEntryCount() > 0) && (i > 1)) {
                super.onBackPressed();
                return;
            }
            // The first press shows a toast and opens a two-second window through exitBackHandler.
            // A second press inside the window finishes every registered activity.
            if (!exitPending) {
                MntUtil.showToastResourceOnUiThread(this, R.string.toast___exit_back_btn);
                exitPending = true;
                exitBackHandler.sendEmptyMessageDelayed(0, 2000L);
            } else {
                MntUtil.finishAllActivities();
            }
        } catch (Exception localException) {
            AppLogger.logException(getTag(), localException);
        }
    }

    /**
     * Forwards configuration changes so the drawer toggle updates its indicator.
     */
    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
        drawerToggle.onConfigurationChanged(paramConfiguration);
    }

    /**
     * Registers this activity with MntUtil so finishAllActivities can close it. It then handles
     * any deep link and registers the refresh receiver. After that it either redirects to
     * ActivityPermission or builds the screen.
     */
    public void onCreate(Bundle paramBundle) {
        AppLogger.logDebug(getTag(), getTag() + " create");
        super.onCreate(paramBundle);
        setContentView(R.layout.drawer_base);
        try {
            MntUtil.registerActivity(this);
            // appContext must be set before handleDeepLink, because showErrorDialog builds its
            // dialog from appContext.
            appContext = this;
            handleDeepLink(getIntent());
            fragmentManager = getSupportFragmentManager();
            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter.addAction("com.talsara.aegis.vt.MSTICKER_REFRESH_VIEW");
            if (Build.VERSION.SDK_INT >= 26) {
                // On API 26 and later, registration goes through ColorResources with
                // RECEIVER_NOT_EXPORTED, so only broadcasts from inside the app reach the
                // receiver.
                ColorResources.registerReceiver(this, this.refreshReceiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(this.refreshReceiver, localIntentFilter);
            }
            // Redirects if any of these holds: a permission is missing, location is not always
            // allowed, there is no device policy manager, or getServiceStatusResId reports off.
            boolean bool = (PermissionUtil.getMissingPermissions(this).length > 0) || (!PermissionUtil.isAlwaysAllowed(this)) || (DeviceAdminHelper.getDevicePolicyManager(this) == null) || (getServiceStatusResId() == R.string.common___off);
            // Samsung devices without an active Knox license always go through the permission screen
            if ((AppConfig.getManufacturerLimit(this) == AppConfig.oneValue) && (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.samsungManufacturerCode))) && (("off".equals(MntDatabase.getInstance(this).queryValue("ConfigInfo", "config_knox_activated_new", "off"))) || ("off".equals(this.configStore.queryValue("ConfigInfo", "config_knox_activated", "off"))))) {
                bool = true;
            }
            if (bool) {
                Intent localIntent = new Intent(this, ActivityPermission.class);
                localIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(localIntent);
                // Finishes after launching the permission screen, so this activity is not left
                // underneath it.
                finish();
                return;
            }
            // initViews returns true on every path, so deleteApkFiles runs whenever the redirect
            // was not taken and no exception escaped.
            if (initViews()) {
                deleteApkFiles();
            }
        } catch (Exception localException) {
            AppLogger.logException(tag, localException);
        }
    }

    public boolean onCreateOptionsMenu(Menu paramMenu) {
        getMenuInflater().inflate(R.menu.fragment_menu, paramMenu);
        return true;
    }

    /**
     * Releases what this instance owns: the static context if it still refers to this instance,
     * the progress dialog, the speech engine and the receiver.
     */
    public void onDestroy() {
        AppLogger.logDebug(getTag(), getTag() + " destroy");
        try {
            if (appContext == this) {
                appContext = null;
            }
            if (progressDialog != null) {
                MntUtil.dismissProgressDialog(progressDialog);
                progressDialog = null;
            }
            if (this.textToSpeech != null) {
                this.textToSpeech.shutdown();
                this.textToSpeech = null;
            }
            try {
                // Unregistering has its own try because it throws when the receiver was never
                // registered, for example when onCreate failed early. Without it, a failure here
                // would skip unregisterActivity.
                unregisterReceiver(this.refreshReceiver);
            } catch (Exception localException2) {
                AppLogger.logException(tag, localException2);
            }
            MntUtil.unregisterActivity(this);
        } catch (Exception localException1) {
            AppLogger.logException(tag, localException1);
        }
        super.onDestroy();
    }

    /**
     * Only key code 25 is counted. The event is always passed to super, so the key's default
     * handling still happens.
     */
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        if (paramInt == 25) {
            if (keyPressCount > 10) {
                keyPressCount = 0;
                final EditText localEditText = new EditText(this);
                // Shows an input dialog. OK hands the typed text to checkDeveloperCode; Cancel has
                // no listener and only dismisses.
                new AlertDialog.Builder(this, R.style.Theme_alert).setView(localEditText).setIcon(AppConfig.getPopupIcon()).setTitle("developer mode").setPositiveButton(R.string.common___ok, (paramDialogInterface, which) -> checkDeveloperCode(localEditText, paramDialogInterface, which)).setNegativeButton(R.string.common___cancel, null).show();
            } else {
                keyPressCount += 1;
                keyCountResetHandler.sendEmptyMessageDelayed(0, 2000L);
            }
        }
        return super.onKeyDown(paramInt, paramKeyEvent);
    }

    /**
     * Handles deep links delivered to an already-running instance, which skips onCreate.
     */
    public void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
        handleDeepLink(paramIntent);
    }

    /**
     * Lets the drawer toggle consume the home button to open or close the drawer before normal
     * menu handling.
     */
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        if (drawerToggle.onOptionsItemSelected(paramMenuItem)) {
            return true;
        }
        return super.onOptionsItemSelected(paramMenuItem);
    }

    /**
     * Reverses onResume: removes the back stack listener and clears window flag 8192 in
     * non-debuggable builds. Blocked apps are restricted and a garbage collection is requested.
     */
    public void onPause() {
        AppLogger.logDebug(getTag(), getTag() + " pause");
        super.onPause();
        try {
            MntUtil.restrictBlockedApp(this);
            fragmentManager.removeOnBackStackChangedListener(this.backStackListener);
            if (!MntUtil.isDebuggable(this)) {
                getWindow().clearFlags(8192);
            }
            System.gc();
        } catch (Exception localException) {
            AppLogger.logException(tag, localException);
        }
    }

    /**
     * syncState makes the drawer indicator match the drawer's open state after restoration.
     * drawerToggle is null until initViews has created it.
     */
    public void onPostCreate(Bundle paramBundle) {
        super.onPostCreate(paramBundle);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    /**
     * Handles three request codes; each counts as granted only if every result is 0. An empty
     * results array leaves the flag true.
     */
    public void onRequestPermissionsResult(int paramInt, String[] paramArrayOfString, int[] paramArrayOfInt) {
        if (paramInt == 5468) {
            boolean bool1 = true;
            for (int result : paramArrayOfInt) {
                if (result != 0) {
                    bool1 = false;
                }
            }
            // For 5468, success is broadcast inside the app's own package. If the device is
            // locked, the policy service for this device is then recorded as on and started.
            if (bool1) {
                Intent localIntent = new Intent();
                localIntent.setAction("com.talsara.aegis.vt.MSTICKER_PERMISSION");
                localIntent.putExtra("extra_return_code", "success");
                localIntent.setPackage(getPackageName());
                sendBroadcast(localIntent);
                if (MntUtil.isDeviceLocked(this)) {
                    Intent serviceIntent;
                    if (AppConfig.getManufacturerLimit(this) == AppConfig.oneValue) {
                        if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.samsungManufacturerCode))) {
                            this.configStore.upsertValue("ConfigInfo", ServicePolicyMFSS.class.getName(), "on");
                            serviceIntent = new Intent(this, ServicePolicyMFSS.class);
                            if ((PackageUtils.getTargetSdkVersion(this, getPackageName()) >= 26) && (Build.VERSION.SDK_INT >= 26)) {
                                startForegroundService(serviceIntent);
                            } else {
                                startService(serviceIntent);
                            }
                            // When featureEnabled is false, the method returns before the
                            // monitoring service starts.
                            if (!AppConfig.featureEnabled) {
                                return;
                            }
                            serviceIntent = new Intent(this, ServiceMonitoringApp.class);
                            if ((PackageUtils.getTargetSdkVersion(this, getPackageName()) >= 26) && (Build.VERSION.SDK_INT >= 26)) {
                                startForegroundService(serviceIntent);
                            } else {
                                startService(serviceIntent);
                            }
                        } else if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.lgManufacturerCode))) {
                            this.configStore.upsertValue("ConfigInfo", ServicePolicyMFLG.class.getName(), "on");
                            serviceIntent = new Intent(this, ServicePolicyMFLG.class);
                            if ((PackageUtils.getTargetSdkVersion(this, getPackageName()) >= 26) && (Build.VERSION.SDK_INT >= 26)) {
                                startForegroundService(serviceIntent);
                            } else {
                                startService(serviceIntent);
                            }
                        }
                    } else {
                        this.configStore.upsertValue("ConfigInfo", ServicePolicy.class.getName(), "on");
                        serviceIntent = new Intent(this, ServicePolicy.class);
                        if ((PackageUtils.getTargetSdkVersion(this, getPackageName()) >= 26) && (Build.VERSION.SDK_INT >= 26)) {
                            startForegroundService(serviceIntent);
                        } else {
                            startService(serviceIntent);
                        }
                    }
                }
            } else {
                // Any denial for 5468 shows a toast and closes every registered activity.
                MntUtil.showToastResourceOnUiThread(this, R.string.permission_reqest_fail);
                MntUtil.finishAllActivities();
            }
        } else {
            // For 5467, the location-out broadcast is sent only when everything was granted. A
            // denial is only logged.
            if (paramInt == 5467) {
                boolean bool3 = true;
                for (int result : paramArrayOfInt) {
                    if (result != 0) {
                        bool3 = false;
                    }
                }
                AppLogger.logError(getTag(), "ACTION_MANAGE_PERMISSION_LOCATION_REQUEST_CODE ");
                if (!bool3) {
                    return;
                }
                Intent localIntent = new Intent();
                localIntent.setAction("com.talsara.aegis.vt.MSTICKER_REQUEST_LOCATION_OUT");
                localIntent.setPackage(getPackageName());
                sendBroadcast(localIntent);
                return;
            }
            // The audio request behaves like the location one: it broadcasts only when everything
            // was granted.
            if (paramInt == 5466) {
                boolean bool4 = true;
                for (int result : paramArrayOfInt) {
                    if (result != 0) {
                        bool4 = false;
                    }
                }
                AppLogger.logError(getTag(), "ACTION_MANAGE_PERMISSION_AUDIO_REQUEST_CODE ");
                if (!bool4) {
                    return;
                }
                Intent localIntent = new Intent();
                localIntent.setAction("com.talsara.aegis.vt.MSTICKER_REQUEST_AUDIO_OUT");
                localIntent.setPackage(getPackageName());
                sendBroadcast(localIntent);
                return;
            }
            // Other request codes go to super, which forwards results to fragments that made the
            // request.
            super.onRequestPermissionsResult(paramInt, paramArrayOfString, paramArrayOfInt);
        }
    }

    /**
     * Adds window flag 8192 in non-debuggable builds; onPause clears it again. It also queries the
     * network type for typeOne stores and starts listening for back stack changes.
     */
    public void onResume() {

        AppLogger.logDebug(getTag(), getTag() + " resume");
        super.onResume();
        try {
            if (!MntUtil.isDebuggable(this)) {
                getWindow().addFlags(8192);
            }
            if (AppConfig.getStoreType() == AppConfig.typeOne) {
                DeviceInfo.getNetworkType(this);
            }
            fragmentManager.addOnBackStackChangedListener(this.backStackListener);
        } catch (Exception localException) {
            AppLogger.logException(tag, localException);
        }
    }

    /**
     * Returns a string resource id, either on or off. Off means one of these: no device policy
     * manager; in manufacturer-limited builds, a samsungManufacturerCode device with either
     * activation flag off; or an lgManufacturerCode device at app version 1.0.09 or later with its
     * activation flag off. Missing keys default to "off", so an unset flag reports off. At version
     * 1.0.08 the lg check is skipped and on is returned. Any exception also returns off.
     */
    public final int getServiceStatusResId() {
        try {
            if (DeviceAdminHelper.getDevicePolicyManager(this) == null) {
                return R.string.common___off;
            }
            if (AppConfig.getManufacturerLimit(this) == AppConfig.oneValue) {
                if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.samsungManufacturerCode))) {
                    if ("off".equals(MntDatabase.getInstance(this).queryValue("ConfigInfo", "config_knox_activated_new", "off"))) return R.string.common___off;
                    if ("off".equals(MntDatabase.getInstance(this).queryValue("ConfigInfo", "config_knox_activated", "off")))
                        return R.string.common___off;
                } else {
                    if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.lgManufacturerCode))) {
                        if (PackageUtils.compareVersion(PackageUtils.getVersionName(this, getPackageName()), "1.0.09") >= 0) {
                            if ("off".equals(MntDatabase.getInstance(this).queryValue("ConfigInfo", "config_gda_lg_activated", "off")))
                                return R.string.common___off;
                        }
                    }
                }
            }
            return R.string.common___on;
        } catch (NullPointerException localNullPointerException) {
            AppLogger.logException(tag, localNullPointerException);
            return R.string.common___off;
        } catch (Exception localException) {
            AppLogger.logException(tag, localException);
            return R.string.common___off;
        }
    }

    public final boolean initViews() {
        try {
            // A missing stored model compares unequal, so a first run also clears the DeviceInfo
            // table. The store is then reopened, and the current model is saved below.
            if (!DeviceInfo.getModel().equals(this.configStore.queryValue("DeviceInfo", "device_model", null))) {
                this.configStore.clearTable("DeviceInfo");
                this.configStore.close();
                this.configStore = MntDatabase.getInstance(getBaseContext());
            }
            this.configStore.upsertValue("DeviceInfo", "device_model", DeviceInfo.getModel());
        } catch (Exception localException1) {
            AppLogger.logException(tag, localException1);
        }
        try {
            String str1 = FileUtils.getBasePath(getBaseContext(), "/MobileSticker/task/");
            String str2 = FileUtils.getBasePath(getBaseContext(), "/MobileSticker/log/");
            String str3 = FileUtils.getBasePath(getBaseContext(), "/MobileSticker/temp/");
            // The temp directory is deleted on each launch and the directories are recreated. A
            // previously downloaded manual is therefore downloaded again after every launch.
            FileUtils.deleteFile(str3);
            AppLogger.logDebug(tag, "create task dir: " + FileUtils.createDirectory(str1));
            AppLogger.logDebug(tag, "create log dir: " + FileUtils.createDirectory(str2));
            AppLogger.logDebug(tag, "create temp dir: " + FileUtils.createDirectory(str3));
            fragmentManager = getSupportFragmentManager();
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            listTitleLayout = (ConstraintLayout) findViewById(R.id.rlListTitle);
            leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);
            drawerMenuList = (ListView) findViewById(R.id.lvDrawerMenu);
            appNameText = (TextView) findViewById(R.id.tvAppName);
            appNameText.setText(getResources().getString(AppConfig.getStoreName()));
            copyRightText = (TextView) findViewById(R.id.tvCopyRightnVersion);
            copyRightText.setText("v" + PackageUtils.getVersionName(this, getPackageName()));
            callCenterText = (TextView) findViewById(R.id.tvCallCenter);
            callCenterText.setOnClickListener(paramView -> onCallCenterClick(paramView));
            // The drawer menu and its click listener are set up only when AppConfig supplies menu
            // ids.
            if (AppConfig.getBugMenuIds().length > 0) {
                drawerAdapter = new DrawerListAdapter(this, R.layout.layout_list_drawer_item, AppConfig.getBugMenuIds());
                drawerMenuList.setAdapter(drawerAdapter);
                drawerMenuList.setOnItemClickListener(new DrawerItemClickListener());
            }
            // A locked device shows the check-in fragment and colours the drawer title. An
            // unlocked device goes to the QR path or the visit-ready fragment.
            if (MntUtil.isDeviceLocked(this)) {
                listTitleLayout.setBackground(ColorResources.getDrawable(appContext, R.color.common_base_color));
                checkInFragment = VisitCompleteFragment.newInstance();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.content_frame, checkInFragment, VisitCompleteFragment.TAG);
                fragmentTransaction.commit();
                toolbar.setTitle(R.string.common_mobilesticker_toolbar_title_visit_check_in);
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                checkInFragment.setActive(true);
            } else {
                // An unlocked device with getMaxCount equal to DEFAULT_LIMIT stops whichever
                // policy services are running, closes all activities and opens
                // ActivityQRScanManager. It returns before the drawer toggle is created.
                if (AppConfig.getMaxCount() == AppConfig.DEFAULT_LIMIT) {
                    if (AppConfig.getManufacturerLimit(this) == AppConfig.oneValue) {
                        Intent localIntent;
                        if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.samsungManufacturerCode))) {
                            if (MntUtil.isServiceRunning(this, ServicePolicyMFSS.class.getName())) {
                                this.configStore.upsertValue("ConfigInfo", ServicePolicyMFSS.class.getName(), "off");
                                localIntent = new Intent(appContext, ServicePolicyMFSS.class);
                                localIntent.putExtra("extra_destroy", "yes");
                                if ((PackageUtils.getTargetSdkVersion(this, getPackageName()) >= 26) && (Build.VERSION.SDK_INT >= 26)) {
                                    startForegroundService(localIntent);
                                } else {
                                    startService(localIntent);
                                }
                            }
                            // The monitoring service is stopped only when featureEnabled is set
                            // and the service is running.
                            if ((AppConfig.featureEnabled) && (MntUtil.isServiceRunning(this, ServiceMonitoringApp.class.getName()))) {
                                localIntent = new Intent(this, ServiceMonitoringApp.class);
                                localIntent.putExtra("extra_destroy", "yes");
                                if ((PackageUtils.getTargetSdkVersion(this, getPackageName()) < 26) || (Build.VERSION.SDK_INT < 26)) {
                                    startService(localIntent);
                                } else {
                                    startForegroundService(localIntent);
                                }
                            }
                        } else if ((DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.lgManufacturerCode))) && (MntUtil.isServiceRunning(this, ServicePolicyMFLG.class.getName()))) {
                            this.configStore.upsertValue("ConfigInfo", ServicePolicyMFLG.class.getName(), "off");
                            localIntent = new Intent(appContext, ServicePolicyMFLG.class);
                            localIntent.putExtra("extra_destroy", "yes");
                            if ((PackageUtils.getTargetSdkVersion(this, getPackageName()) < 26) || (Build.VERSION.SDK_INT < 26)) {
                                startService(localIntent);
                            } else {
                                startForegroundService(localIntent);
                            }
                        }
                    } else if (MntUtil.isServiceRunning(this, ServicePolicy.class.getName())) {
                        this.configStore.upsertValue("ConfigInfo", ServicePolicy.class.getName(), "off");
                        appContext.stopService(new Intent(appContext, ServicePolicy.class));
                    }
                    MntUtil.finishAllActivities();
                    Intent qrIntent = new Intent(appContext, ActivityQRScanManager.class);
                    qrIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(qrIntent);
                    return true;
                }
                // Otherwise the visit-ready fragment becomes the base fragment and is marked
                // active.
                visitFragment = VisitReadyFragment.newInstance();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.content_frame, visitFragment, VisitReadyFragment.TAG);
                fragmentTransaction.commit();
                toolbar.setTitle(R.string.common_mobilesticker_toolbar_title_visit_ready);
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                visitFragment.setActive(true);
            }
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The store name serves as both the open and close description. Opening or closing the
            // drawer invalidates the options menu so it is rebuilt.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, AppConfig.getStoreName(), AppConfig.getStoreName()) {
                @Override
                public void onDrawerClosed(View paramAnonymousView) {
                    super.onDrawerClosed(paramAnonymousView);
                    DrawerFrameActivityMain.this.supportInvalidateOptionsMenu();
                }

                @Override
                public void onDrawerOpened(View paramAnonymousView) {
                    super.onDrawerOpened(paramAnonymousView);
                    DrawerFrameActivityMain.this.supportInvalidateOptionsMenu();
                }
            };
            drawerLayout.addDrawerListener(drawerToggle);
            // Starts the matching policy service only when none of the three is running and
            // configStore reports the device locked. Each start also records the service as on in
            // ConfigInfo.
            if ((!MntUtil.isServiceRunning(this, ServicePolicy.class.getName())) && (!MntUtil.isServiceRunning(this, ServicePolicyMFSS.class.getName())) && (!MntUtil.isServiceRunning(this, ServicePolicyMFLG.class.getName())) && (MntUtil.isDeviceLocked(this.configStore))) {
                Intent policyIntent;
                if (AppConfig.getManufacturerLimit(this) == AppConfig.oneValue) {
                    if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.samsungManufacturerCode))) {
                        this.configStore.upsertValue("ConfigInfo", ServicePolicyMFSS.class.getName(), "on");
                        policyIntent = new Intent(this, ServicePolicyMFSS.class);
                        if ((PackageUtils.getTargetSdkVersion(this, getPackageName()) >= 26) && (Build.VERSION.SDK_INT >= 26)) {
                            startForegroundService(policyIntent);
                        } else {
                            startService(policyIntent);
                        }
                        // Returns early when featureEnabled is false, so the monitoring service is
                        // not started.
                        if (!AppConfig.featureEnabled) {
                            return true;
                        }
                        policyIntent = new Intent(this, ServiceMonitoringApp.class);
                        if ((PackageUtils.getTargetSdkVersion(this, getPackageName()) >= 26) && (Build.VERSION.SDK_INT >= 26)) {
                            startForegroundService(policyIntent);
                        } else {
                            startService(policyIntent);
                        }
                    } else if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.lgManufacturerCode))) {
                        this.configStore.upsertValue("ConfigInfo", ServicePolicyMFLG.class.getName(), "on");
                        policyIntent = new Intent(this, ServicePolicyMFLG.class);
                        if ((PackageUtils.getTargetSdkVersion(this, getPackageName()) >= 26) && (Build.VERSION.SDK_INT >= 26)) {
                            startForegroundService(policyIntent);
                        } else {
                            startService(policyIntent);
                        }
                    }
                } else {
                    this.configStore.upsertValue("ConfigInfo", ServicePolicy.class.getName(), "on");
                    policyIntent = new Intent(this, ServicePolicy.class);
                    if ((PackageUtils.getTargetSdkVersion(this, getPackageName()) >= 26) && (Build.VERSION.SDK_INT >= 26)) {
                        startForegroundService(policyIntent);
                    } else {
                        startService(policyIntent);
                    }
                }
            }
            return true;
        } catch (Exception localException2) {
            AppLogger.logException(tag, localException2);
        }
        return true;
    }

    /**
     * Deletes each file in the external Download directory whose lower-cased name contains ".apk"
     * anywhere. Both setup.APK and a.apk.txt match.
     */
    public final boolean deleteApkFiles() {
        try {
            appContext = this;
            File[] arrayOfFile = FileUtils.listFiles(FileUtils.getExternalPath(this, "/Download"));
            if (arrayOfFile != null) {
                for (File localFile : arrayOfFile) {
                    if (localFile.getName().toLowerCase(Locale.getDefault()).contains(".apk")) {
                        FileUtils.deleteFile(localFile.getPath());
                    }
                }
            }
        } catch (Exception localException) {
            AppLogger.logException(tag, localException);
        }
        return true;
    }

    /**
     * Accepts a data URI with a null or http scheme, a null host, or the ms.admin.app host, and
     * takes everything after the first "p=" as the payload. Other URIs produce an empty payload
     * and return. If "p=" is absent, indexOf gives -1, so the payload is the whole URI minus its
     * first character.
     */
    public final void handleDeepLink(Intent paramIntent) {
        try {
            String str2;
            Uri localUri = paramIntent.getData();
            if (localUri == null) {
                return;
            }
            String str1 = localUri.getScheme();
            String localObject = localUri.getHost();
            if ((str1 == null) || ("http".equals(str1)) || (localObject == null) || ("ms.admin.app".equalsIgnoreCase(localObject))) {
                str2 = localUri.toString().substring(localUri.toString().indexOf("p=") + 2);
            } else {
                str2 = "";
            }
            if ((str2 == null) || (str2.length() <= 0)) {
                return;
            }
            // The payload is decrypted in mode 1 and split on '|'. Fewer than eight fields throws
            // ArrayIndexOutOfBoundsException, which is caught and logged.
            String decoded = MntUtil.decrypt(str2, 1);
            AppLogger.logDebug(tag, " " + decoded);
            localUri.toString().substring(localUri.toString().indexOf("p=") + 2);
            String companyCode = MntDatabase.readCompanyCode(this.configStore);
            String[] arrayOfString = decoded.split("\\|");
            str1 = arrayOfString[0];
            String str3 = arrayOfString[1];
            String str5 = arrayOfString[2];
            String str4 = arrayOfString[3];
            String str7 = arrayOfString[4];
            String str6 = arrayOfString[5];
            String str8 = arrayOfString[6];
            String str9 = arrayOfString[7];
            // Checks run in order: device locked, company code, stored lock time, stored checkout
            // request time, Android id, expiry. The first failure shows its own error dialog and
            // stops.
            if (!MntUtil.isDeviceLocked(this)) {
                showErrorDialog(appContext, R.layout.layout_dialog_common_button_gk, R.string.drawer_menu_sms_checkout_failed, R.string.mndmdm_sms_popup_invalid_desc);
                return;
            }
            if (!str1.equalsIgnoreCase(companyCode)) {
                showErrorDialog(appContext, R.layout.layout_dialog_common_button_gk, R.string.drawer_menu_sms_checkout_failed, R.string.mndmdm_sms_popup_not_match_time_desc);
                return;
            }
            if (!this.configStore.queryValue("DeviceInfo", "device_lock_time", "0").equals(str4)) {
                showErrorDialog(appContext, R.layout.layout_dialog_common_button_gk, R.string.drawer_menu_sms_checkout_failed, R.string.mndmdm_sms_popup_invalid_desc);
                return;
            }
            if (!this.configStore.queryValue("CompanyInfo", "company_info_request_checkout_time", "0").equals(str7)) {
                showErrorDialog(appContext, R.layout.layout_dialog_common_button_gk, R.string.drawer_menu_sms_checkout_failed, R.string.mndmdm_sms_popup_not_match_time_desc);
                return;
            }
            if (!DeviceInfo.getAndroidId(this).equalsIgnoreCase(str5)) {
                showErrorDialog(appContext, R.layout.layout_dialog_common_button_gk, R.string.drawer_menu_sms_checkout_failed, R.string.mndmdm_sms_popup_invalid_desc);
                return;
            }
            // The link expires at the issue time plus the minutes field times 60000. Issued at
            // 1,000,000 ms with 5 minutes, it fails after 1,300,000 ms. A minutes value of -1
            // disables expiry, and non-numeric fields throw NumberFormatException, which is
            // caught.
            if ((System.currentTimeMillis() > Long.valueOf(str6).longValue() + Long.valueOf(str8).longValue() * 60000L) && (Integer.valueOf(str8).intValue() != -1)) {
                showErrorDialog(appContext, R.layout.layout_dialog_common_button_gk, R.string.drawer_menu_sms_checkout_failed, R.string.mndmdm_sms_popup_invalid_time_desc);
                return;
            }
            // Only command 0722, with the lock, company and Android id checks repeated, reaches
            // the release path. Anything else shows the invalid toast.
            if (("0722".equalsIgnoreCase(str3)) && (MntUtil.isDeviceLocked(this)) && (str1.equalsIgnoreCase(companyCode)) && (DeviceInfo.getAndroidId(this).equalsIgnoreCase(str5))) {
                if (!str7.equalsIgnoreCase(this.configStore.queryValue("CompanyInfo", "company_info_request_checkout_time", ""))) {
                    MntUtil.showToastResourceOnUiThread(this, R.string.qrcode_toast_timeout_sms);
                    return;
                }
                if ((String.valueOf(System.currentTimeMillis()).compareTo(str6 + Integer.valueOf(str8).intValue() * 60000) < 1) && (Integer.valueOf(str8).intValue() != -1)) {
                    MntUtil.showToastResourceOnUiThread(this, R.string.qrcode_toast_timeout_sms);
                    return;
                }
                // The release request goes to ServiceAEGIS with sender id "sms".
                Intent localIntent = new Intent(this, ServiceAEGIS.class);
                localIntent.setAction("com.talsara.aegis.gate.AEGIS_GATE_ACTION_AGENT_RELEASE");
                localIntent.putExtra("extra_sender_id", "sms");
                ServiceAEGIS.startAegisService(this, localIntent);
                return;
            }
            MntUtil.showToastResourceOnUiThread(this, R.string.qrcode_toast_invalid_sms);
        } catch (Exception ex) {
            AppLogger.logException(tag, ex);
        }
    }

    /**
     * Builds the dialog from the static appContext rather than the context argument, so appContext
     * must hold a live Activity. The dialog cannot be cancelled and closes only through its Close
     * button.
     */
    public final void showErrorDialog(Context paramContext, int paramInt1, int paramInt2, int paramInt3) {
        try {
            new AlertDialog.Builder(appContext, R.style.Theme_alert).setTitle(paramInt2).setMessage(paramInt3).setCancelable(false).setNegativeButton(R.string.common___close, (paramDialogInterface, paramInt) -> ignoreDialogClick(paramDialogInterface, paramInt)).show();
            return;
        } catch (NullPointerException localNullPointerException) {
            AppLogger.logException(tag, localNullPointerException);
            return;
        } catch (Exception ex) {
            AppLogger.logException(tag, ex);
        }
    }

    /**
     * Turns a drawer position into a menu string id through AppConfig.getBugMenuId and handles
     * five of those ids. The drawer is closed after any id, except when the user-guide branch
     * returns early for permission.
     */
    public class DrawerItemClickListener
            implements AdapterView.OnItemClickListener {
        public DrawerItemClickListener() {
        }

        public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
            try {
                paramInt = AppConfig.getBugMenuId(paramInt);
                // If FAQ is showing, it is removed in its own committed transaction and a fresh
                // transaction is begun. Settings is added only when it is not already showing, and
                // it goes on the back stack so Back returns to the previous screen.
                if (R.string.drawer_menu_preference == paramInt) {
                    DrawerFrameActivityMain.setFragmentTransaction(DrawerFrameActivityMain.getMainFragmentManager().beginTransaction());
                    Fragment localFragment = DrawerFrameActivityMain.getMainFragmentManager().findFragmentById(R.id.content_frame);
                    if ((getFaqFragment() != null) && (FaqFragment.TAG.equals(localFragment.getTag()))) {
                        DrawerFrameActivityMain.getFragmentTransaction().remove(DrawerFrameActivityMain.getFaqFragment()).commit();
                        DrawerFrameActivityMain.setFragmentTransaction(getMainFragmentManager().beginTransaction());
                    }
                    localFragment = DrawerFrameActivityMain.getMainFragmentManager().findFragmentById(R.id.content_frame);
                    if ((getPreferenceFragment() == null) || (!SettingsFragment.TAG.equals(localFragment.getTag()))) {
                        DrawerFrameActivityMain.setPreferenceFragment(SettingsFragment.newInstance());
                        DrawerFrameActivityMain.getFragmentTransaction().add(R.id.content_frame, DrawerFrameActivityMain.getPreferenceFragment(), SettingsFragment.TAG);
                        DrawerFrameActivityMain.getFragmentTransaction().addToBackStack(SettingsFragment.TAG);
                        DrawerFrameActivityMain.getFragmentTransaction().commit();
                        DrawerFrameActivityMain.getToolbar().setTitle(DrawerFrameActivityMain.this.getResources().getString(R.string.drawer_menu_preference));
                        DrawerFrameActivityMain.this.setSupportActionBar(DrawerFrameActivityMain.getToolbar());
                        getPreferenceFragment().showActionItems(false);
                    }
                } else if (R.string.drawer_menu_faq == paramInt) {
                    DrawerFrameActivityMain.setFragmentTransaction(DrawerFrameActivityMain.getMainFragmentManager().beginTransaction());
                    Fragment localFragment = DrawerFrameActivityMain.getMainFragmentManager().findFragmentById(R.id.content_frame);
                    if ((getPreferenceFragment() != null) && (SettingsFragment.TAG.equals(localFragment.getTag()))) {
                        DrawerFrameActivityMain.getFragmentTransaction().remove(DrawerFrameActivityMain.getPreferenceFragment()).commit();
                        DrawerFrameActivityMain.setFragmentTransaction(DrawerFrameActivityMain.getMainFragmentManager().beginTransaction());
                    }
                    localFragment = DrawerFrameActivityMain.getMainFragmentManager().findFragmentById(R.id.content_frame);
                    if ((getFaqFragment() == null) || (!FaqFragment.TAG.equals(localFragment.getTag()))) {
                        DrawerFrameActivityMain.setFaqFragment(FaqFragment.newInstance());
                        DrawerFrameActivityMain.getFragmentTransaction().add(R.id.content_frame, DrawerFrameActivityMain.getFaqFragment(), FaqFragment.TAG);
                        DrawerFrameActivityMain.getFragmentTransaction().addToBackStack(FaqFragment.TAG);
                        DrawerFrameActivityMain.getFragmentTransaction().commit();
                        DrawerFrameActivityMain.getToolbar().setTitle(DrawerFrameActivityMain.this.getResources().getString(R.string.drawer_menu_faq));
                        DrawerFrameActivityMain.this.setSupportActionBar(DrawerFrameActivityMain.getToolbar());
                        getFaqFragment().setActive(false);
                    }
                } else if (R.string.drawer_menu_bug_report == paramInt) {
                    // Always creates a new feedback fragment. Any added one is detached and
                    // removed, and the whole back stack is popped before the new one is added and
                    // pushed.
                    DrawerFrameActivityMain.setFragmentTransaction(DrawerFrameActivityMain.getMainFragmentManager().beginTransaction());
                    if ((getQnaFragment() != null) && (getQnaFragment().isAdded())) {
                        DrawerFrameActivityMain.getFragmentTransaction().detach(DrawerFrameActivityMain.getQnaFragment()).remove(DrawerFrameActivityMain.getQnaFragment());
                    }
                    DrawerFrameActivityMain.setQnaFragment(FeedbackFragment.newInstance());
                    // The pop is queued on the fragment manager separately from the transaction
                    // built here.
                    DrawerFrameActivityMain.getMainFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    DrawerFrameActivityMain.getFragmentTransaction().add(R.id.content_frame, DrawerFrameActivityMain.getQnaFragment(), FeedbackFragment.TAG);
                    DrawerFrameActivityMain.getFragmentTransaction().addToBackStack(FeedbackFragment.TAG);
                    DrawerFrameActivityMain.getFragmentTransaction().commit();
                    DrawerFrameActivityMain.getToolbar().setTitle(DrawerFrameActivityMain.this.getResources().getString(R.string.drawer_menu_bug_report));
                    DrawerFrameActivityMain.this.setSupportActionBar(DrawerFrameActivityMain.getToolbar());
                    getQnaFragment().setEnabled(false);
                } else if (R.string.drawer_menu_user_guide == paramInt) {
                    try {
                        // Uses request code 5501 and returns early, leaving the drawer open, until
                        // storage permission is held. A cached PDF opens directly. Otherwise a
                        // progress dialog is shown and the file is downloaded to that path, with
                        // the response handled by pdfOpenHandler.
                        if (!MntUtil.ensureStoragePermissionWithCode(DrawerFrameActivityMain.this, DrawerFrameActivityMain.this, 5501)) {
                            return;
                        }
                        SoundQRScanner.stopScanning(getBaseContext());
                        String str = FileUtils.getBasePath(getBaseContext(), "/MobileSticker/temp/");
                        FileUtils.createDirectory(str);
                        str = str + "MobileSticker.pdf";
                        if (!FileUtils.fileExists(str)) {
                            DrawerFrameActivityMain.setProgressDialog(MntUtil.showProgressDialog(DrawerFrameActivityMain.getAppContext(), "\uBA54\uB274\uC5BC \uC218\uC2E0\uC911"));
                            String url = MntUtil.buildServerUrl(DrawerFrameActivityMain.getAppContext(), "MobileSticker.pdf");
                            HttpClient.HttpRequest localHttpRequest = new HttpClient.HttpRequest(2001, url, null, str, DrawerFrameActivityMain.getPdfOpenHandler(), null);
                            new HttpClient().send(localHttpRequest);
                        } else {
                            Intent localIntent = new Intent();
                            localIntent.setAction(Intent.ACTION_VIEW);
                            localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            localIntent.setDataAndType(Uri.fromFile(new File(str)), "application/pdf");
                            // Opens the cached file only when some activity can view PDFs;
                            // otherwise a not-open toast is shown.
                            if (getPackageManager().queryIntentActivities(localIntent, 128).size() > 0) {
                                try {
                                    DrawerFrameActivityMain.this.startActivity(localIntent);
                                } catch (ActivityNotFoundException localActivityNotFoundException) {
                                    AppLogger.logException(getTag(), localActivityNotFoundException);
                                }
                            } else {
                                MntUtil.showToastOnUiThread(getBaseContext(), getResources().getString(R.string.setting___toast_not_open));
                            }
                        }
                    } catch (Exception ex1) {
                        AppLogger.logException(getTag(), ex1);
                        // Any failure in this branch is logged and shown as a toast that combines
                        // the manual's label with fixed text.
                        MntUtil.showToastOnUiThread(getBaseContext(), getResources().getString(R.string.setting___list_item_manual) + " \uD30C\uC77C\uC744 \uC5F4\uC218 \uC5C6\uC2B5\uB2C8\uB2E4.");
                    }
                } else if (R.string.drawer_menu_agent_release == paramInt) {
                    try {
                        // Release runs only when the device is not locked; a locked device gets
                        // the remove-block toast. Order: clear DeviceInfo, delete app files, turn
                        // protection off, stop services, cancel notification 10001, stop scanning,
                        // remove device admin, clear ConfigInfo, close activities, then request
                        // uninstall.
                        if (!MntUtil.isDeviceLocked(getBaseContext())) {
                            getConfigStore(DrawerFrameActivityMain.this).clearTable("DeviceInfo");
                            FileUtils.deleteAllFiles(FileUtils.getBasePath(getBaseContext(), "/MobileSticker"));
                            PolicyDispatcher.applyAppProtectionPolicy(getBaseContext(), false);
                            if (AppConfig.getManufacturerLimit(getBaseContext()) == AppConfig.oneValue) {
                                Intent localIntent;
                                if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.samsungManufacturerCode))) {
                                    getConfigStore(DrawerFrameActivityMain.this).upsertValue("ConfigInfo", ServicePolicyMFSS.class.getName(), "off");
                                    localIntent = new Intent(getBaseContext(), ServicePolicyMFSS.class);
                                    localIntent.putExtra("extra_destroy", "yes");
                                    if ((PackageUtils.getTargetSdkVersion(getBaseContext(), getBaseContext().getPackageName()) >= 26) && (Build.VERSION.SDK_INT >= 26)) {
                                        startForegroundService(localIntent);
                                    } else {
                                        startService(localIntent);
                                    }
                                    // The monitoring service is sent its destroy intent only when
                                    // featureEnabled is set.
                                    if (AppConfig.featureEnabled) {
                                        localIntent = new Intent(getBaseContext(), ServiceMonitoringApp.class);
                                        localIntent.putExtra("extra_destroy", "yes");
                                        if ((PackageUtils.getTargetSdkVersion(getAppContext(), getAppContext().getPackageName()) < 26) || (Build.VERSION.SDK_INT < 26)) {
                                            startService(localIntent);
                                        } else {
                                            startForegroundService(localIntent);
                                        }
                                    }
                                } else if (DeviceInfo.getManufacturer().equals(getResources().getString(AppConfig.lgManufacturerCode))) {
                                    getConfigStore(DrawerFrameActivityMain.this).upsertValue("ConfigInfo", ServicePolicyMFLG.class.getName(), "off");
                                    localIntent = new Intent(getBaseContext(), ServicePolicyMFLG.class);
                                    localIntent.putExtra("extra_destroy", "yes");
                                    if ((PackageUtils.getTargetSdkVersion(getBaseContext(), getBaseContext().getPackageName()) < 26) || (Build.VERSION.SDK_INT < 26)) {
                                        startService(localIntent);
                                    } else {
                                        startForegroundService(localIntent);
                                    }
                                }
                            } else {
                                getConfigStore(DrawerFrameActivityMain.this).upsertValue("ConfigInfo", ServicePolicy.class.getName(), "off");
                                stopService(new Intent(getBaseContext(), ServicePolicy.class));
                            }
                            NotificationHelper.cancelNotification(getBaseContext(), 10001);
                            SoundQRScanner.stopScanning(getBaseContext());
                            DeviceAdminHelper.removeDeviceAdmin(getBaseContext());
                            getConfigStore(DrawerFrameActivityMain.this).clearTable("ConfigInfo");
                            MntUtil.finishAllActivities();
                            PackageUtils.requestUninstall(getBaseContext(), getBaseContext().getPackageName());
                        } else {
                            MntUtil.showToastResourceOnUiThread(getBaseContext(), R.string.common_mobilesticker_remove_block);
                        }
                    } catch (Exception ex2) {
                        AppLogger.logException(getTag(), ex2);
                    }
                }
                // Closes the drawer after every handled or unknown menu id.
                DrawerFrameActivityMain.getDrawerLayout().closeDrawer(DrawerFrameActivityMain.getLeftDrawer());
            } catch (Exception ex3) {
                AppLogger.logException(getTag(), ex3);
            }
        }
    }
}
