/*
 * Builds a WebView screen with JavaScript and built-in zoom enabled, and installs MyWebViewClient
 * to drive it. The client shows a progress dialog when a page starts loading and dismisses it when
 * the page finishes or fails. It also keeps link navigation inside the same WebView and toasts
 * load errors. The Context and Resources the client needs are cached in static fields during
 * onCreate, so onCreate must run before any page callback.
 */
package com.talsara.gatekeeper.activity;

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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.mnt.MntDevice;
import com.talsara.gatekeeper.mnt.MntLog;
import com.talsara.gatekeeper.mnt.MntUtil;

/**
 * FAQ 화면.
 */
public class Fragment_faq extends Fragment {
    /* ***********************************************************************************************
	 * Fields
	 * **********************************************************************************************/
    public static final String TAG = Fragment_faq.class.getSimpleName();

    /**
     * Static and only checked in onCreateView, where a null value is logged as an error.
     */
    private static String m_url; // 웹뷰에서 로드할 주소
    private static WebView m_webView; // 웹뷰

    private static Handler m_handlerWebViewLoad = new Handler() {
        public void handleMessage(Message p_msg) {
        }
    };

    /**
     * Filled in onCreate and read by MyWebViewClient to build dialogs and strings.
     */
    private static Resources m_res;
    private static Context m_context;
    /**
     * Owned by the client callbacks: onPageStarted replaces it, and onPageFinished and
     * onReceivedError dismiss and clear it.
     */
    private ProgressDialog m_progressDlg = null;

    boolean showActionItems = true;

    /* ***********************************************************************************************
	 * App Cycle
	 * **********************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        MntLog.writeD(TAG, TAG + " create");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Cached statically so the inner client can reach the context and resources without going
        // through the fragment.
        m_context = getContext();
        m_res = m_context.getResources();
    }

    @Override
    public void onDestroy() {
        MntLog.writeD(TAG, TAG + " destroy");
        super.onDestroy();
    }

    /* ***********************************************************************************************
	 * Fragment Method
	 * **********************************************************************************************/

    public static Fragment_faq newInstance() {
        // Uses the no-argument constructor; no arguments bundle is attached.
        Fragment_faq fragmentMypage = new Fragment_faq();
        return fragmentMypage;
    }

    @Override
    public View onCreateView(LayoutInflater p_inflater, ViewGroup p_container, Bundle p_savedInstanceState) {
        View viewMain = p_inflater.inflate(R.layout.fragment_n_faq, p_container, false);

        // Only logs; the view is still built when no URL is set.
        if (null == m_url) {
            MntLog.writeE(TAG, "invalid message url");
        }

        // 웹뷰 생성
        m_webView = (WebView) viewMain.findViewById(R.id.webview);
        // JavaScript and built-in zoom are enabled on each new WebView, since the static reference
        // is replaced every time the view is created.
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setBuiltInZoomControls(true);
        m_webView.setWebViewClient(new MyWebViewClient());

        // A result of 0 from checkNetwork is treated as having no connection; the user gets a
        // toast but setup continues.
        if(0 == MntDevice.checkNetwork(getContext())) {
            MntUtil.sendToast(getContext(), R.string.toast___check_network);
        }
        // 0.1 초 후에 로드 핸들러 호출
        m_handlerWebViewLoad.sendEmptyMessageDelayed(0, 100);

        return viewMain;
    }

    /**
     * Stores the flag only; none of the menu callbacks in this class read it.
     */
    public void showActionItems(boolean showActionItems) {
        this.showActionItems = showActionItems;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /* ***********************************************************************************************
	 * Inner Class
	 * **********************************************************************************************/
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Dismisses any earlier dialog before showing a new one, so a chain of redirects
            // leaves one dialog instead of several.
            try {
                // 대기 화면 초기화
                MntUtil.stopProgress(m_progressDlg);
                m_progressDlg = null;

                // 대기 화면 띄우기
                m_progressDlg = MntUtil.startProgress(m_context, m_res.getString(R.string.popup___please_wait));
            } catch (Exception e) {
                MntLog.writeE(TAG, e);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // 대기 화면 초기화
            MntUtil.stopProgress(m_progressDlg);
            // Cleared after dismissal so the next onPageStarted does not stop an already closed
            // dialog.
            m_progressDlg = null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView p_view, String p_url) {
            // Loads the link in this same WebView; returning true tells the WebView the app has
            // handled the navigation.
            p_view.loadUrl(p_url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView p_view, final SslErrorHandler p_handler, SslError p_error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
            builder.setMessage("웹페이지를 통해 확인시겠습니까?");
            builder.setPositiveButton("계속", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface p_dialog, int p_which) {
                    p_handler.cancel();
                }
            });
            builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface p_dialog, int p_which) {
                    p_handler.cancel();
                }
            });

            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public void onLoadResource(WebView p_view, String p_url) {
            super.onLoadResource(p_view, p_url);
        }

        @Override
        public void onReceivedError(WebView p_view, int p_errorCode, String p_errorDescription, String p_failingUrl) {
            // The toast reads the error text followed by the code in brackets and the description,
            // for example "<error text>[code]description".
            MntUtil.sendToast(getContext(), getResources().getString(R.string.toast___error_in_webview) + "[" + p_errorCode + "]" + p_errorDescription);

            // A failed load may never reach onPageFinished, so the dialog is dismissed here too.
            MntUtil.stopProgress(m_progressDlg);
            m_progressDlg = null;
        }
    }
}
