/*
 * Shows an open-source license page in a WebView with a back icon. onCreate hides the title,
 * registers the activity with MntUtil, binds the views in initWebView and then calls
 * loadLicenseUrl, which loads a fixed address only when a network is present. LicenseWebViewClient
 * keeps navigation inside the WebView and shows a wait dialog from page start until finish or
 * error, storing it in progressDialog through the static accessors. Back press goes through
 * MntUtil.removeActivity, and onPause calls MntUtil.restrictBlockedApp.
 */
package com.talsara.gatekeeper.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.device.DeviceInfo;
import app.device.AppLogger;

/*
 * ****************************************************************
 * 오픈 소스 라이선스 정보 화면
 * ****************************************************************
 */

public class ActivityPreferenceLicenseInfo extends Activity implements View.OnClickListener {

    public static final String TAG = ActivityPreferenceLicenseInfo.class.getSimpleName();

    /**
     * Holds at most one wait dialog, which the client replaces or clears on each page event.
     */
    public ProgressDialog progressDialog = null;
    public WebView webView = null;
    public ImageView backButton = null;
    public String licenseUrl = null;

    /*
     * ****************************************************************
     *
     *	 [[ Get Method ]]
     */
    public static ProgressDialog getProgressDialog(ActivityPreferenceLicenseInfo activityPreferenceLicenseInfo) { return activityPreferenceLicenseInfo.progressDialog; }

    /*
     * ****************************************************************
     *
     *	 [[ Set Method ]]
     */
    public static ProgressDialog setProgressDialog(ActivityPreferenceLicenseInfo activityPreferenceLicenseInfo, ProgressDialog progressDialog) { return activityPreferenceLicenseInfo.progressDialog = progressDialog; }

    /*
     * ****************************************************************
     *
     *	 [[ Processing Method ]]
     */


    /**
     * initWebView
     * 웹뷰 초기화
     * @return boolean
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final boolean initWebView() {
        // JavaScript and the custom client are set only on the first lookup, so repeated calls do
        // not reset them.
        if(webView == null) {
            webView = (WebView) findViewById(R.id.webview);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            webView.setWebViewClient(new LicenseWebViewClient());
        }

        if(backButton == null) {
            backButton = (ImageView) findViewById(R.id.ivBack);
            backButton.setOnClickListener(this);
        }

        return true;
    }

    /**
     * loadLicenseUrl
     * 라이선스 URL 설정
     * @return boolean
     */
    public final boolean loadLicenseUrl() {
        try {
            // No network connection
            if(DeviceInfo.getNetworkType(this) == 0) {
                return false;
            }

            licenseUrl = "https://github.com/zxing/zxing/blob/master/LICENSE";
            AppLogger.logInfo(TAG, "[" + TAG + "] url: " + licenseUrl);
        }
        catch (Exception e) {
            AppLogger.logException(TAG, e);
            return false;
        }

        // The null checks cover a call made before initWebView has bound the view; the method
        // still returns true then.
        if (webView != null && licenseUrl != null) {
            webView.loadUrl(licenseUrl);
            webView.requestFocus();
        }

        return true;
    }

    /*
     * ****************************************************************
     *
     *	 [[ Override Method ]]
     */
    @Override
    public void onBackPressed() {
        // Back press is handed to MntUtil.removeActivity instead of the default handling, while
        // the back icon in onClick calls finish().
        MntUtil.removeActivity(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ivBack) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.logDebug(TAG, "[" + TAG + "] create");
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_preference_license_info);
        // Pairs with MntUtil.removeActivity in onBackPressed.
        MntUtil.registerActivity(this); // Register activity

        // initWebView returns true on its only path, so the load is attempted on every create.
        if(initWebView()) {
            loadLicenseUrl();
        }
    }

    @Override
    public void onDestroy() {
        AppLogger.logDebug(TAG, "[" + TAG + "] destroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        AppLogger.logDebug(TAG, "[" + TAG + "] pause");
        super.onPause();
        MntUtil.restrictBlockedApp(this);
    }
    @Override
    public void onResume() {
        AppLogger.logDebug(TAG, "[" + TAG + "] onResume");
        super.onResume();

        if(DeviceInfo.getNetworkType(this) == 0) {
            MntUtil.showToastResourceOnUiThread(this, R.string.toast___check_network);
        }
    }

    /*
     * ****************************************************************
     *
     *	 [[ WebView Method ]]
     * 웹뷰 LicenseWebViewClient
     */
    public class LicenseWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every followed link in this same WebView; returning true tells the WebView the
            // app has handled the navigation itself.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A dialog left over from an earlier start, such as one from a redirect, is dismissed
            // first so only one is shown at a time.
            if(getProgressDialog(ActivityPreferenceLicenseInfo.this) != null) {
                MntUtil.dismissProgressDialog(getProgressDialog(ActivityPreferenceLicenseInfo.this));
                setProgressDialog(ActivityPreferenceLicenseInfo.this, null);
            }

            setProgressDialog(ActivityPreferenceLicenseInfo.this, MntUtil.showProgressDialog(ActivityPreferenceLicenseInfo.this, getResources().getString(R.string.popup___please_wait)));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Dismisses and clears the dialog. onReceivedError does the same, so a failed load
            // does not leave the dialog open.
            MntUtil.dismissProgressDialog(getProgressDialog(ActivityPreferenceLicenseInfo.this));
            setProgressDialog(ActivityPreferenceLicenseInfo.this, null);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)  {
            // The toast text joins the error string resource, the error code in brackets and the
            // description.
            MntUtil.showToastOnUiThread(ActivityPreferenceLicenseInfo.this, getResources().getString(R.string.toast___error_in_webview) + "[" + errorCode + "]" + description);
            MntUtil.dismissProgressDialog(getProgressDialog(ActivityPreferenceLicenseInfo.this));
            setProgressDialog(ActivityPreferenceLicenseInfo.this, null);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Asks the user with a dialog. Both buttons call handler.cancel(), so the page with
            // the certificate error is not loaded whichever one is chosen.
            final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPreferenceLicenseInfo.this);
            String message = "웹페이지를 통해 확인시겠습니까?";

            builder.setMessage(message);
            builder.setPositiveButton("계속", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    handler.cancel();
                }
            });

            builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    handler.cancel();
                }
            });

            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
