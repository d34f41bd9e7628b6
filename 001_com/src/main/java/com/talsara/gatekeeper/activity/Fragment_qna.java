/*
 * A question form fragment that, when sent, zips the app's recent log files and emails them,
 * together with the user's text and device details, as an attachment. The Send click checks
 * storage permission, hides the keyboard, escapes HTML characters and starts ThreadCreateLog,
 * either at once or after a confirmation dialog, depending on mCategory. That thread runs
 * createLogData, which prunes old logs and zips the rest into the temp folder, records the path in
 * mLogFile and posts the result to m_handlerCreateLog. The handler renames the zip, builds the
 * subject and body, and hands everything to sendEmailAsync, which sends the mail in the background
 * and shows a result toast.
 */
package com.talsara.gatekeeper.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.app.config.Agent;
import com.talsara.gatekeeper.mail.GMailUtil;
import com.talsara.gatekeeper.mnt.MntApplication;
import com.talsara.gatekeeper.mnt.MntDB;
import com.talsara.gatekeeper.mnt.MntDevice;
import com.talsara.gatekeeper.mnt.MntFile;
import com.talsara.gatekeeper.mnt.MntLog;
import com.talsara.gatekeeper.mnt.MntPermission;
import com.talsara.gatekeeper.mnt.MntUtil;

import java.io.File;
import java.util.zip.ZipOutputStream;

public class Fragment_qna extends Fragment {
    /**
     * Static, so every instance shares it; onCreate sets it and onDestroy clears it only while it
     * still holds this fragment's context, so a newer instance's value is kept.
     */
    private static Context mContext;
    public static final String TAG = "Fragment_qna";
    private ProgressDialog m_progressDlg = null;
    /**
     * Built once from string resources and kept across all instances, so the labels stay as they
     * were first read.
     */
    static private String[] mSpinnerList = null;
    static private String mTargetActivity;
    boolean mShowActionItems = true;
    /**
     * Dialog shown while the log zip is built; ThreadCreateLog stops and clears it from its worker
     * thread.
     */
    private ProgressDialog mProgressDlg = null;
    private TextView mTvCount = null;
    private TextView mTvOS = null;
    private TextView mTvDevice = null;
    private TextView mTvAgentVersion = null;
    private TextView mTvTelephoneNumber = null;
    private EditText mEditContent = null;
    private Button mBtnSend = null;
    private Spinner mSpCategory = null;
    /**
     * Picks the Send path: 1 builds the log at once with a progress dialog, 0 asks for
     * confirmation first, and any other value makes Send do nothing after escaping.
     */
    private int mCategory = 0;
    /**
     * Set by createLogData to the temp zip path and read by the handler, which renames that file
     * before mailing it.
     */
    private String mLogFile = null;                   // Path of log data of agent
    private MntDB mDB = MntDB.getInstance(getContext());
    /**
     * Both paths are resolved once in initialize(); createLogData returns 0 while mPathTemp is
     * still null.
     */
    private String mPathLog = null;
    private String mPathTemp = null;
    private Resources mRes = null;

    public static Fragment_qna newInstance() {
        Fragment_qna fragment = new Fragment_qna();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MntLog.writeD(TAG, TAG + " create");

        super.onCreate(savedInstanceState);

        // Enables options-menu callbacks; the menu overrides below only defer to the superclass.
        setHasOptionsMenu(true);
        mContext = getContext();
        mRes = mContext.getResources();
    }

    @Override
    public void onDestroy() {
        MntLog.writeD(TAG, TAG + " destroy");
        // onDestroyView, which runs before this, clears the view references, so the next
        // onCreateView binds fresh widgets.
        mProgressDlg = null;
        if (mContext == getContext()) {
            mContext = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clearing these lets the null-guarded lookups in onCreateView bind to the new view's
        // widgets instead of the destroyed ones.
        mTvCount = null;
        mTvOS = null;
        mTvDevice = null;
        mTvAgentVersion = null;
        mTvTelephoneNumber = null;
        mEditContent = null;
        mBtnSend = null;
        mSpCategory = null;
        super.onDestroyView();
    }

    public void showActionItems(boolean show) {
        mShowActionItems = show;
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

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_n_qna, container, false);
        // Each widget is looked up and wired only while its field is null. onDestroyView clears
        // these fields.
        if (mSpCategory == null) {
            // Filled only on the first view creation of any instance, because the array is static.
            if (mSpinnerList == null) {
                mSpinnerList =
                        new String[]{
                                getString(R.string.spinner_frequency_high),
                                getString(R.string.spinner_frequency_middle),
                                getString(R.string.spinner_frequency_low)};
            }

            SpinnerAdapter adapter = new SpinnerAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, mSpinnerList);
            mSpCategory = (Spinner)view.findViewById(R.id.spPersent);
            mSpCategory.setPrompt(mRes.getString(R.string.common___info));
            mSpCategory.setAdapter(adapter);
            mSpCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)  {
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }

        if (mEditContent == null) {
            mEditContent = (EditText) view.findViewById(R.id.etContent);
            // The watcher refreshes the count label on every edit.
            mEditContent.addTextChangedListener(m_textWatcherInput);
        }
        if (mTvCount == null) {
            mTvCount = (TextView) view.findViewById(R.id.tvCount);
        }
        if (mTvOS == null) {
            mTvOS = (TextView) view.findViewById(R.id.tvOS);
        }
        if (mTvDevice == null) {
            mTvDevice = (TextView) view.findViewById(R.id.tvDevice);
        }
        if (mTvAgentVersion == null) {
            mTvAgentVersion = (TextView) view.findViewById(R.id.tvAgentVersion);
        }
        if (mTvTelephoneNumber == null) {
            mTvTelephoneNumber = (TextView) view.findViewById(R.id.tvTelephoneNumber);
        }
        if (mBtnSend == null) {
            mBtnSend = (Button)view.findViewById(R.id.btnSend);
            mBtnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without write permission it only requests it and returns, so the user must
                    // press Send again after granting.
                    if (!MntPermission.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {              // File
                        MntPermission.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        return;
                    }
                    // Reads the shared static context into a final local for use by the dialog and
                    // its listeners.
                    final Context mContext = Fragment_qna.mContext;
                    InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before any toast or dialog appears.
                    imm.hideSoftInputFromWindow(mEditContent.getWindowToken(), 0);

                    String content = mEditContent.getText().toString();
                    // Only an empty string stops here; text made only of spaces still goes on to
                    // be sent.
                    if (content.isEmpty()) {
                        MntUtil.sendToast(mContext, R.string.main_msg_send___toast_msg_empty);
                        return;
                    }
                    if (content.contains("&")) {
                        // The ampersand must be escaped first; doing it later would turn the "&"
                        // of "&lt;" and "&gt;" into "&amp;lt;" and "&amp;gt;". Example: "a<b&c"
                        // becomes "a&lt;b&amp;c".
                        content = content.replace("&", "&amp;");
                    }
                    // After the ampersand step, "<" and ">" become entities, so the text can be
                    // placed in the mail as HTML.
                    if (content.contains("<")) {
                        content = content.replace("<", "&lt;");
                    }
                    if (content.contains(">")) {
                        content = content.replace(">", "&gt;");
                    }

                    if (1 == mCategory) {
                        mProgressDlg = MntUtil.startProgress(mContext, null, mRes.getString(R.string.main_msg_send___popup_prepare_log_msg));
                        // Passes the handler so the result is processed on the handler's thread,
                        // not on the worker.
                        new ThreadCreateLog(content, m_handlerCreateLog).start();
                    } else if (0 == mCategory) {
                        // Copied into a final local because the anonymous listener can capture
                        // only effectively final variables, and content was reassigned above.
                        final String confirmedContent = content;
                        new AlertDialog.Builder(mContext, R.style.Theme_alert)
                                .setIcon(Agent.getPopUpIcon())
                                .setTitle(R.string.common___info)
                                .setMessage(R.string.main_msg_send___popup_confirm)
                                .setPositiveButton(R.string.common___accept, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The log is built only after the user accepts; Cancel
                                        // leaves the typed text in the box.
                                        new ThreadCreateLog(confirmedContent, m_handlerCreateLog).start();
                                    }
                                })
                                .setNegativeButton(R.string.common___cancel, null)
                                .show();
                        return;
                    }
                }
            });
        }

        // Initialize
        initialize();
        return view;
    }

    //----------------------------------------------------------------------------------------------
    //
    //  Thread
    //
    //----------------------------------------------------------------------------------------------
    private Handler m_handlerCreateLog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 is createLogData's result, where 0 means no temp path, no log files or a failed
            // zip; obj is the escaped text.
            int iResultCode = msg.arg1;
            String items = msg.obj.toString();
            if (iResultCode > 0) {
                try {
                    String strFileName = null;
                    // Renames log.zip to log.bin in the same folder, for example
                    // ".../temp/log.zip" to ".../temp/log.bin"; replace changes every ".zip" in
                    // the path. If the rename fails it shows a toast and returns without sending.
                    if (MntFile.exist(mLogFile)) {
                        File fileOld = new File(mLogFile);

                        strFileName = mLogFile.replace(".zip", ".bin");
                        File fileNew = new File(strFileName);
                        if (!fileOld.renameTo(fileNew)) {
                            MntLog.writeD(TAG, "file fail");
                            MntUtil.sendToast(mContext, "로그파일 추출에 실패했습니다");
                            return;
                        }
                        MntLog.writeD(TAG, "file rename");
                    }

                    // Subject: the company code in brackets, a fixed label and the app's version
                    // name.
                    String form = "[" + MntDB.getCompanyCode(mContext) + "] Android MobileStickker Agent " + MntApplication.getVersionName(mContext, mContext.getPackageName());
                    String content = "";
                    // Body: a block with OS version, app version and model, then the user's text.
                    content += "-----------------------------------------------\n"
                             + "* 운영체제\t: " + MntDevice.getOSVersion() + "\n"
                             + "* 버전\t\t: " + MntApplication.getVersionName(mContext, mContext.getPackageName()) + "\n"
                             + "* 모델명\t: " + MntDevice.getModelName() + "\n"
                             + "-----------------------------------------------\n\n"
                             + "* 상세내용 : " + items + "\n";

                    // Seven arguments, in the order doInBackground reads them: account, password,
                    // subject, body, sender, recipient list and attachment path.
                    new sendEmailAsync().execute("support@mail.example", "YOUR_MAIL_PASSWORD", form, content, "support@mail.example", Agent.getAgentVocMailList(mContext), strFileName.toString());
                    // The input is cleared as soon as the send task is queued, before the result
                    // of the send is known.
                    mEditContent.setText("");

                } catch (Exception e) {
                    // Exceptions here are only logged; the user sees no toast.
                    MntLog.writeE(TAG, e);
                }
			} else {
				// On a result of 0 the user is told no log exists; the progress dialog was already
				// stopped by the worker.
				MntUtil.sendToast(mContext, R.string.main_msg_send___toast_log_msg_not_exist);
				MntUtil.stopProgress(mProgressDlg);
			}
        }
    };

    /**
     * Builds the log zip off the main thread, then posts the result and the user's text to the
     * given handler.
     */
    private class ThreadCreateLog extends Thread {
        String m_content = null;
        Handler m_handler = null;

        public ThreadCreateLog(String content, Handler handler) {
            m_content = content;
            m_handler = handler;
        }

        public void run(){
            // 로그 데이터 생성
            int iResultCode =  createLogData();

            // Stops the dialog before posting, so mProgressDlg is already null by the time the
            // handler runs.
            MntUtil.stopProgress(mProgressDlg);
            mProgressDlg = null;

            // handleMessage reads the result code from arg1 and the text from obj.
            MntUtil.sendMessage(m_handler, 0, iResultCode, 0, m_content, 0);
        }
    }

    //----------------------------------------------------------------------------------------------
    //
    //  Private function
    //
    //----------------------------------------------------------------------------------------------
    TextWatcher m_textWatcherInput = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the current length over 200, for example "57/200" after 57 characters.
            mTvCount.setText(s.toString().length() + "/200");
        }
    };

    /**
     * Resolves the log and temp paths once, fills the device labels and asks for storage
     * permission; it writes to the TextViews, so it must run after they are bound, and it returns
     * true every time.
     */
    private boolean initialize() {
        if (mPathLog == null) {
            mPathLog      = MntFile.getPath("/MobileSticker/log/");
        }
        if (mPathTemp == null) {
            mPathTemp     = MntFile.getPath(mContext, "/MobileSticker/temp/");
        }

        mTvOS.setText(MntDevice.getOSVersion());
        mTvDevice.setText(MntDevice.getModelName());
        mTvAgentVersion.setText(MntApplication.getVersionName(mContext, mContext.getPackageName()));

        // Asks up front each time the view is created; the Send click checks again before building
        // the log.
        if (!MntPermission.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {              // File
            MntPermission.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return true;
    }
    //----------------------------------------------------------------------------------------------
    //
    //  Spinner Adapter
    //
    //----------------------------------------------------------------------------------------------
    public class SpinnerAdapter extends ArrayAdapter<String> {
        Context m_context;
        String[] m_items = new String[]{};
        int spinnerItem_res = 0;

        /**
         * Keeps the array and row layout so both views below can fill rows by position.
         */
        public SpinnerAdapter(Context context, int textViewResourceId, String[]objects) {
            super(context, textViewResourceId, objects);
            m_items = objects;
            spinnerItem_res = textViewResourceId;
            m_context = context;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates only when none is.
            if (convertView == null) {
                convertView = LayoutInflater.from(m_context).inflate(spinnerItem_res, parent, false);
            }
            TextView tv = (TextView)convertView.findViewById(android.R.id.text1);
            // Reads the label from m_items, the same array passed to the superclass, so it matches
            // getItem(position).
            tv.setText(m_items[position]);
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundColor(Color.WHITE);
            tv.setTextSize(19);

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(m_context).inflate(android.R.layout.simple_spinner_item, parent, false);
            }
            TextView tv = (TextView)convertView.findViewById(android.R.id.text1);
            tv.setText(m_items[position]);
            // The closed spinner shows a smaller gray label than the black-on-white dropdown rows.
            tv.setTextColor(Color.rgb(90,97,115)); // Gray
            tv.setTextSize(18);

            return convertView;
        }
    }
    //----------------------------------------------------------------------------------------------
    //
    //  private fuction
    //
    //----------------------------------------------------------------------------------------------
    // Method for create log data - Return : 0 or result of compressing the log files
    private int createLogData() {
        // Check path to save log file
        if (mPathTemp == null) {
            return 0;
        }
        mLogFile = mPathTemp + "log.zip";
        // Removes any zip left by an earlier send so a stale archive is never mailed.
        MntFile.delete(mLogFile);

        // Delete log
        File[] files = MntFile.getFileList(mPathLog);
        if (files == null) {
            return 0;
        }
        // 30 * 24 * 3600 * 1000 = 2,592,000,000 ms, which exceeds the int maximum of
        // 2,147,483,647; the L suffix keeps the product in long arithmetic.
        long trimDate = 30L * 24 * 3600 * 1000; // 30 days (To milisecond)
        for (File file : files) {
            if (file.isDirectory()) {
                continue;
            }
            // Files whose last change is older than now minus 30 days are deleted; folders are
            // skipped above.
            long time = System.currentTimeMillis() - trimDate;
            if (file.lastModified() < time) {
                file.delete();
            }
        }
        // Check log files
        File[] listLog = MntFile.getFileList(mPathLog);
        // Listed again so the zip step sees the folder after the deletions.
        if (listLog == null) {
            // Isn't log data
            return 0;
        }
        // Compress log files
        int ret = MntUtil.createZip(mPathLog, mLogFile, ZipOutputStream.DEFLATED);
        // Non-positive results are turned into 0, so the handler's "> 0" test means a zip was
        // made.
        if (ret <= 0) {
            // Compress error
            return 0;
        }
        return ret;
    }

    /**
     * Sends the mail on a background thread and clears m_progressDlg when it finishes or is
     * cancelled.
     */
    public class sendEmailAsync extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                int count = params.length;

                String userEmailId = params[0];
                String password = params[1];
                String subjectParam = params[2];
                String bodyParam = params[3];
                String fromEmailId = params[4];
                String toEmailId = params[5];
                // Positions 0 to 6 must match the order of the execute call in the handler.
                String attached = params[6];

                GMailUtil.sendMailMultiPart(userEmailId, password, subjectParam, bodyParam, fromEmailId, toEmailId, attached);
                // Toasts report success or failure; sendMailMultiPart errors are also logged.
                MntUtil.sendToast(getContext(), R.string.main_msg_send___popup_complete);

            } catch (Exception e) {
                MntLog.writeE(TAG, e);
                MntUtil.sendToast(getContext(), R.string.main_msg_send___popup_failed);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after doInBackground, so the dialog is dismissed there.
            if (m_progressDlg != null) {
                MntUtil.stopProgress(m_progressDlg);
                m_progressDlg = null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (m_progressDlg != null) {
                MntUtil.stopProgress(m_progressDlg);
                m_progressDlg = null;
            }
        }
    }
}
