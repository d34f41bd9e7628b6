/*
 * Shows help pages in a WebView with JavaScript and zoom enabled, covering each page load with a
 * progress dialog. onCreate saves the context and resources in static fields; FaqWebViewClient
 * reads them when a page starts, and onDestroy clears them along with the WebView. The client
 * shows the dialog on page start and dismisses it on finish or error, keeping it per instance
 * through the static getter and setter pair. Links open in the same WebView, and an SSL error
 * shows a two-button prompt.
 */
package app.checkin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.device.AppLogger;
import app.device.DeviceInfo;

public class FaqFragment extends Fragment {

    public static final String TAG = FaqFragment.class.getSimpleName();

    /**
     * Both fields are set in onCreate and cleared in onDestroy. onPageStarted depends on them, so
     * a page starting after onDestroy hits null resources, and that exception is logged.
     */
    public static Context context = null;
    public static Resources resources = null;

    // Define
    public static WebView webView = null;

    // Member
    public ProgressDialog progressDialog = null;
    public boolean active = true;

    // Messages
    public static String messageUrl = null;

    @SuppressLint("HandlerLeak")
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    public static FaqFragment newInstance() {
        FaqFragment fragment = new FaqFragment();
        return fragment;
    }

    public FaqFragment() {
    }

    /**
     * These static accessors take the instance explicitly. The inner web client uses them to read
     * and replace this fragment's dialog.
     */
    public static ProgressDialog getProgressDialog(FaqFragment parent) {
        return parent.progressDialog;
    }

    public static ProgressDialog setProgressDialog(FaqFragment parent, ProgressDialog dialog) {
        parent.progressDialog = dialog;
        return parent.progressDialog;
    }

    public static Context getSavedContext() {
        return context;
    }

    public static Resources getSavedResources() {
        return resources;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.logDebug(TAG, TAG + " create");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        context = getContext();
        // The context and resources are saved statically so the web client can build the dialog
        // and its text after onCreate.
        resources = context.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = (View) inflater.inflate(R.layout.fragment_n_faq, container, false);

        // Check message URL
        if (messageUrl == null) {
            AppLogger.logError(TAG, "invalid message url");
        }

        // Set web view
        webView = (WebView) rootView.findViewById(R.id.webview);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setBuiltInZoomControls(true);
        webView.setWebViewClient(new FaqWebViewClient());

        // Check network state
        if (DeviceInfo.getNetworkType(getContext()) == 0) {
            MntUtil.showToastResourceOnUiThread(getContext(), R.string.toast___check_network);
        }
        handler.sendEmptyMessageDelayed(0, 100);

        return rootView;
    }

    @Override
    public void onDestroy() {
        AppLogger.logDebug(TAG, TAG + " destroy");
        super.onDestroy();
        // The static references are dropped so the WebView and context of a destroyed instance are
        // no longer held.
        webView = null;
        context = null;
        resources = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Policy refresh menu
        menu.findItem(R.id.action_refresh_policy).setVisible(false);

        // QR code refresh menu
        menu.findItem(R.id.action_refresh_qrcode). setVisible(false);

        // MDM menu
        menu.findItem(R.id.action_refresh_qrcode_mdm_release).setVisible(false);

        // Second area menu
        menu.findItem(R.id.action_second_area).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public class FaqWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Any dialog from an earlier page start is dismissed first, so quick navigation or
            // redirects leave at most one dialog. The new dialog uses the saved static context,
            // and failures are logged.
            try {
                MntUtil.dismissProgressDialog(getProgressDialog(FaqFragment.this));
                setProgressDialog(FaqFragment.this, null);
                setProgressDialog(FaqFragment.this, MntUtil.showProgressDialog(getSavedContext(), getSavedResources().getString(R.string.popup___please_wait)));
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            MntUtil.dismissProgressDialog(getProgressDialog(FaqFragment.this));
            setProgressDialog(FaqFragment.this, null);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The toast text joins the error string, the code in brackets and the description. For
            // example, code -2 appends "[-2]" followed by the description.
            MntUtil.showToastOnUiThread(FaqFragment.this.getContext(), getResources().getString(R.string.toast___error_in_webview) + "[" + errorCode + "]" + description);
            MntUtil.dismissProgressDialog(getProgressDialog(FaqFragment.this));
            setProgressDialog(FaqFragment.this, null);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler sslHandler, SslError error) {
            // Both buttons call cancel, so the load stops whichever one is chosen; proceed is
            // never called.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage("웹페이지를 통해 확인시겠습니까?");

            builder.setPositiveButton("계속", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sslHandler.cancel();
                }
            });

            builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sslHandler.cancel();
                }
            });

            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
