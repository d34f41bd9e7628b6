/*
 * Inflates the QR-code exit-ready layout and waits for the MSTICKER_UNLOCK broadcast carrying a
 * scan result. A "success" return code shows a progress dialog. The fragment then either sends an
 * "out" status-change request through MntJSON with m_handlerResult as the callback, or, for a
 * non-server company code, posts "1" to that handler directly. On outcome "1", the handler shows
 * Fragment_exit_complete, writes "off" for ServicePolicy into the MntDB config, and stops that
 * service. The receiver lives from onCreate to onDestroy, and m_db must be fetched before a result
 * arrives.
 */
package com.talsara.gatekeeper.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.app.config.Agent;
import com.talsara.gatekeeper.constant.JSONData;
import com.talsara.gatekeeper.mnt.MntApplication;
import com.talsara.gatekeeper.mnt.MntDB;
import com.talsara.gatekeeper.mnt.MntDevice;
import com.talsara.gatekeeper.mnt.MntJSON;
import com.talsara.gatekeeper.mnt.MntLog;
import com.talsara.gatekeeper.mnt.MntUtil;
import com.talsara.gatekeeper.service.ServicePolicy;

public class Fragment_exit_ready_qrcode extends Fragment {
    /* ***********************************************************************************************
	 * Fields
	 * **********************************************************************************************/
    public static final String TAG = Fragment_exit_ready_qrcode.class.getSimpleName();

    /**
     * These view, database and dialog fields are static, so every instance of this class shares
     * them and each new view creation overwrites the previous values.
     */
    private static Button m_btnBack;
    private static Button m_btnQuestion;

    private static ImageView m_ivWave;

    private static Toolbar m_toolbar;
    private static MntDB m_db;
    /**
     * Set by the receiver when a request starts and cleared by m_handlerResult, which dismisses it
     * first.
     */
    private static ProgressDialog m_progressDlg;

    boolean showActionItems = true;

    /** 버튼 클릭 리스너 */
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        // Chooses the action from the clicked view's id; other ids are ignored.
        public void onClick(final View v) {
            int id = v.getId();
            if (id == R.id.btnBack) {
                // Removes this fragment without adding a back-stack entry, so it cannot be
                // restored by Back.
                getActivity().getSupportFragmentManager().beginTransaction().remove(Fragment_exit_ready_qrcode.this).commit();

            } else if (id == R.id.btnQuestion) {
                // Inflated without a parent; the dialog becomes its container through
                // setContentView.
                RelativeLayout layout = (RelativeLayout) View.inflate(getContext(), R.layout.layout_dialog_common_text, null);

                TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
                TextView tvDescription = (TextView) layout.findViewById(R.id.tvDescription);
                tvTitle.setText(R.string.common_dialog_title_qrcode);
                tvDescription.setText(R.string.common_dialog_title_qrcode_dsc);

                Dialog dlgQuestion = new Dialog(getContext());
                // Has to run before setContentView, because window features cannot be requested
                // after content is set.
                dlgQuestion.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dlgQuestion.setContentView(layout);
                dlgQuestion.show();
            }
        }
    };

    /** 브로드 캐스트 리시버 */
    private BroadcastReceiver m_receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                String h_action = intent.getAction();
                // Broadcasts without an action are dropped before any extra is read.
                if (h_action == null) {
                    return;
                }
                if ("com.talsara.aegis.vt.MSTICKER_UNLOCK".equals(h_action)) {
                    String h_strCompanyCode = intent.getStringExtra("extra_company_code");
                    String h_strReturnCode = intent.getStringExtra("extra_return_code");
                    MntLog.writeD(TAG, ">>>>> Sound QR Scanning Result - " + h_strReturnCode + " / " + h_strCompanyCode);

                    // A null or non-"success" return code ends handling here: no dialog, no
                    // request.
                    if ("success".equals(h_strReturnCode)) {
                        // 대기 바 표시
                        m_progressDlg = MntUtil.startProgress(getContext(), R.string.qrcode_progress_text_init);

                        /***********************************************************************************************************************************
                         * 사용자 유형에 따른 분기
                         *
                         * 1. 매니지드 사용자
                         * 2. 스탠드 얼론 사용자
                         **********************************************************************************************************************************/
                        if (Agent.AGENT_SERVER == Agent.getAgentStandAloneType(h_strCompanyCode)) {
                            // 매니지드 사용자
                            JSONData h_jsonData = new JSONData();
                            // Arguments in order: company code, URL for "out", status "out", phone
                            // number, "android", model name, OS version, app version name, and the
                            // handler that gets the reply.
                            h_jsonData.setChangeStatusData(h_strCompanyCode, MntJSON.getURL("out"), "out", MntDevice.getTelephoneNumber(getContext()), "android", MntDevice.getModelName(), MntDevice.getOSVersion(), MntApplication.getVersionName(getContext(), getContext().getPackageName()), m_handlerResult);
                            MntJSON.requestChangeStatus(h_jsonData);
                        } else {
                            // 스탠드 얼론 사용자
                            Message h_msg = new Message();
                            // Supplies the handler's success value without a network call; for
                            // example, a company code not of type AGENT_SERVER leads straight to
                            // the completion screen and the service shutdown.
                            h_msg.obj = "1";
                            m_handlerResult.sendMessage(h_msg);
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions are logged and the broadcast is lost; a dialog shown before the
                // failure is not dismissed here.
                MntLog.writeE(TAG, e);
            }
        }
    };

    /** JSON 핸들러 */
    private Handler m_handlerResult = new Handler() {
        @Override
        public void handleMessage(Message p_msg) {
            // 대기 바 숨김
            MntUtil.stopProgress(m_progressDlg);
            m_progressDlg = null;

            // Only the exact string "1" bypasses parsing; any other obj, including null (which
            // becomes "null"), goes through changeStatusJSONParsing, and only a parsed "1"
            // continues.
            String h_strResult = "1".equals(p_msg.obj) ? "1" : MntJSON.changeStatusJSONParsing(getContext(), String.valueOf(p_msg.obj));
            if("1".equals(h_strResult)) {
                Fragment l_fmtComplete = new Fragment_exit_complete();
                FragmentManager l_fm = getFragmentManager();
                FragmentTransaction l_ft = l_fm.beginTransaction();
                l_ft.setCustomAnimations(R.anim.animation_left_in, R.anim.animation_left_out);
                l_ft.replace(R.id.content_frame, l_fmtComplete, Fragment_exit_complete.TAG);
                // Keeps this screen on the back stack under the completion screen.
                l_ft.addToBackStack(null);
                // The reply can come in after state was saved, where commit would throw; this
                // variant tolerates losing the transaction.
                l_ft.commitAllowingStateLoss();

                // 정책 서비스 설정 off
                m_db.setValue("ConfigInfo", ServicePolicy.class.getName(), "off");

                // 정책 서비스 stop
                Intent l_intent = new Intent(getContext(), ServicePolicy.class);
                // Stopping the service follows the config write, so the stored "off" value is
                // already in place when it stops.
                getContext().stopService(l_intent);
            }
        }
    };

    /* ***********************************************************************************************
	 * App Cycle
	 * **********************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        MntLog.writeD(TAG, TAG + " create");
        super.onCreate(savedInstanceState);

        // Makes the fragment receive the options-menu callbacks defined below.
        setHasOptionsMenu(true);

        // Register Broadcast Receiver
        IntentFilter h_intentFilter = new IntentFilter();
        h_intentFilter.addAction("com.talsara.aegis.vt.MSTICKER_UNLOCK");
        // Registration goes through the activity with the not-exported flag; the matching
        // unregister in onDestroy uses the same activity.
        app.compat.ColorResources.registerReceiver(getActivity(), m_receiver, h_intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onResume() {
        MntLog.writeD(TAG, TAG + " resume");
        super.onResume();
        // Refreshes m_db on each resume; failures are only logged.
        try {
            // 초기화
            initialize();
        } catch (Exception e) {
            MntLog.writeE(TAG, e);
        }
    }

    @Override
    public void onPause() {
        MntLog.writeD(TAG, TAG + " pause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        MntLog.writeD(TAG, TAG + " destroy");
        super.onDestroy();
        try {
            // Only logs failures, for example when the receiver was never registered, so
            // destruction proceeds.
            getActivity().unregisterReceiver(m_receiver);
        } catch (Exception e) {
            MntLog.writeE(TAG, e);
        }
    }

    /* ***********************************************************************************************
	 * Init Method
	 * **********************************************************************************************/
    private void initView(View p_view) {
        // Attaches the shared listener to both buttons and looks up m_ivWave; if a view is
        // missing, the rest is skipped and the error logged.
        try {
            // findViewById
            m_btnBack = (Button) p_view.findViewById(R.id.btnBack);
            m_btnBack.setOnClickListener(m_onClickListener);
            m_btnQuestion = (Button) p_view.findViewById(R.id.btnQuestion);
            m_btnQuestion.setOnClickListener(m_onClickListener);

            m_ivWave = (ImageView) p_view.findViewById(R.id.ivWave);
        } catch (Exception e) {
            MntLog.writeE(TAG, e);
        }
    }

    /**
     * The result is true on every path, so it does not report whether getInstance failed.
     */
    private boolean initialize() {
        try {
            m_db = MntDB.getInstance(getContext());
        } catch (Exception e) {
            MntLog.writeE(TAG, e);
        }

        return true;
    }

    /* ***********************************************************************************************
	 * Fragment Method
	 * **********************************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager does that with the returned
        // view.
        View viewMain = inflater.inflate(R.layout.fragment_n_exit_ready_qrcode, container, false);
        try {
            m_db = MntDB.getInstance(getContext());

            initView(viewMain);
            initialize();
        } catch (Exception e) {
            MntLog.writeE(TAG, e);
        }
        return viewMain;
    }

    /**
     * Passes through to the default; no items are added here.
     */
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
}
