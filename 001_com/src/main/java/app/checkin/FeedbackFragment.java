/*
 * Lets the user write a problem report and hands it to a mail app through a share chooser, with
 * the zipped log folder attached. A click on the send button checks the storage permission, the
 * network and empty input, then escapes markup characters. It then either starts a worker thread
 * at once or first shows a confirm dialog. The thread prunes log files older than 30 days, zips
 * the log folder and posts the zip result and the text to a main-looper handler. The handler
 * renames the zip, builds the subject and body from device and version info, and opens the chooser
 * with the file shared through a FileProvider URI.
 */
package app.checkin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.device.PackageUtils;
import app.device.MntDatabase;
import app.device.GatekeeperSync;
import app.device.AppLogger;
import app.device.DeviceInfo;
import app.device.FileUtils;
import app.config.AppConfig;
import app.compat.ColorResources;

import java.io.File;

public class FeedbackFragment extends Fragment {
    public static final String TAG = FeedbackFragment.class.getSimpleName();
    /**
     * Held statically so the static getAppContext and the handler can reach it. It is set in
     * onCreate, and onDestroy clears it only while it still holds this fragment's context.
     */
    private static Context appContext = null;

    private final String contactEmail = "account@mail.example";
    private final String password = "PASSWORD_PLACEHOLDER";
    private ProgressDialog progressDialog = null;
    private static String cachedText = null;

    private boolean enabled = true;
    private TextView countView = null;
    private TextView osView = null;
    private TextView deviceView = null;
    private TextView agentVersionView = null;
    private TextView phoneView = null;
    private EditText contentEditText = null;
    private Button sendButton = null;
    private Spinner frequencySpinner = null;
    /**
     * Picks the send flow in onSendClicked: 1 starts the worker thread at once and 0 asks for
     * confirmation first. Any other value makes a click do nothing after the input checks pass.
     */
    private int mode = 0;
    /**
     * Written by zipLogs on the worker thread and read by the handler after its message arrives,
     * so the handler sees the path of the zip just built.
     */
    private String logZipPath = null;

    private MntDatabase settings = MntDatabase.getInstance(getContext());
    /**
     * Both directories are resolved lazily in refreshInfo. zipLogs returns 0 while tempDir is
     * still null.
     */
    private String logDir = null;
    private String tempDir = null;
    private Resources resources = null;

    /**
     * Static, so the labels are read from string resources the first time a view is created and
     * reused by later instances.
     */
    private static String[] frequencyLabels = null;
    /**
     * Bound to the main looper so the chooser launch and view updates run on the UI thread,
     * whatever thread posts the message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int result = msg.arg1;
            // arg1 holds the zipLogs result, where a positive value means a zip was built, and obj
            // holds the escaped report text.
            String content = msg.obj.toString();

            Intent intent = null;
            String binFilePath = null;
            if (result > 0) {
                try {
                    String zipLogFilePath    = getLogZipPath();
                    if (FileUtils.fileExists(zipLogFilePath)) {
                        File fileLog = new File(zipLogFilePath);
                        // A path ending in log.zip becomes one ending in log.bin. String.replace
                        // changes every ".zip" in the path, not only the suffix.
                        binFilePath = zipLogFilePath.replace(".zip", ".bin");
                        if (fileLog.renameTo(new File(binFilePath))) {
                            AppLogger.logDebug(TAG, "file rename");
                        }
                        else {
                            AppLogger.logDebug(TAG, "file fail");
                            // If the rename fails, a toast is shown, the dialog is dismissed and
                            // cleared, and no mail is composed.
                            MntUtil.showToastOnUiThread(getAppContext(), "로그파일 추출에 실패했습니다");
                            MntUtil.dismissProgressDialog(getProgressDialog());
                            setProgressDialog(null);
                            return;
                        }
                    }

                    String companyCode = MntDatabase.readCompanyCode( getSettings() );
                    // The company lookup runs only for a non-empty stored code, and its result is
                    // not used in this method.
                    if ( companyCode != null && companyCode.length() != 0 ) {
                        GatekeeperSync.getCompanyInfoByCode( getAppContext(), companyCode );
                    }

                    PackageUtils.getVersionName(getAppContext(), getAppContext().getPackageName());
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("plain/text");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.putExtra(Intent.EXTRA_EMAIL,new String[]{"help@mail.example"});
                    String companyCodeSet  = MntDatabase.getCompanyCode(getAppContext());
                    // The subject reads "[code] Android Agent version/model". For example, code
                    // ABC, version 1.2 and model X1 give "[ABC] Android Agent 1.2/X1".
                    String title           = "["+companyCodeSet+"] Android Agent";
                    title                  += " "+ PackageUtils.getVersionName(getAppContext(), getAppContext().getPackageName());
                    title                  +="/"+ DeviceInfo.getModel();
                    intent.putExtra(Intent.EXTRA_SUBJECT,title);
                    // The body is rebuilt from scratch: a header block with OS, app version and
                    // model between dashed rules, then the user's escaped text, read again from
                    // msg.obj.
                    content                = "-----------------------------------------------\n";
                    content                += "* 운영체제\t: "   + DeviceInfo.getOsVersion() +"\n";
                    content                += "* 버전\t\t: "   + PackageUtils.getVersionName(getAppContext(), getAppContext().getPackageName()) +"\n";
                    content                += "* 모델명\t: "   + DeviceInfo.getModel()+"\n";
                    content                += "-----------------------------------------------\n\n";
                    content                += "* 상세내용 : " +  msg.obj.toString()+"\n";
                    intent.putExtra(Intent.EXTRA_TEXT,content);

                    // The authority is the package name plus ".provider", which has to match the
                    // app's declared FileProvider. The read-grant flag lets the chosen mail app
                    // open the attachment.
                    Uri logUri = FileProvider.getUriForFile(getAppContext(), getAppContext().getPackageName() + ".provider", new File(binFilePath));
                    intent.putExtra(Intent.EXTRA_STREAM, logUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.common_toast_bug_report)));
                    // Clearing the input fires the TextWatcher, so the counter drops back to
                    // "0/200".
                    getContentEditText().setText("");

                    if(getProgressDialog() != null){
                        MntUtil.dismissProgressDialog(getProgressDialog());
                        setProgressDialog(null);
                    }

                }
                catch (Exception e) {
                    AppLogger.logException(TAG, e);
                    MntUtil.dismissProgressDialog(getProgressDialog());
                    setProgressDialog(null);
                }
            }
            else{
                // A non-positive result means no zip was produced, so a no-log toast replaces the
                // mail.
                MntUtil.showToastResourceOnUiThread(getAppContext(), R.string.main_msg_send___toast_log_msg_not_exist);
                MntUtil.dismissProgressDialog(getProgressDialog());
            }
        }
    };

    /**
     * Updates the counter to the current length over 200 on each change; for example, 12
     * characters show "12/200". The 200 is only displayed here and is not enforced.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            TextView tv = getCountView();
            tv.setText(s.toString().length() + "/" + 200);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The closed spinner shows the selected label with simple_spinner_item in grey at 18sp. Open
     * dropdown rows use the given layout in black on white at 19sp. Recycled rows are reused, and
     * both layouts must contain android.R.id.text1.
     */
    public class DropdownAdapter extends ArrayAdapter<String> {
        private Context context;
        private String[] items;
        private int layoutRes;

        public DropdownAdapter(Context mContext, int layoutRes, String[] items) {
            super(mContext, layoutRes, items);
            this.items = items;
            this.layoutRes = layoutRes;
            this.context = mContext;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            View mView = convertView;
            if (mView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                mView = layoutInflater.inflate(layoutRes, parent, false);
            }

            TextView textView = (TextView) mView.findViewById(android.R.id.text1);
            textView.setText(items[position]);
            textView.setTextColor(Color.BLACK);
            textView.setBackgroundColor(Color.WHITE);
            textView.setTextSize(19.0f);

            return mView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View mView = convertView;
            if (mView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                mView = layoutInflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            }

            TextView textView = (TextView) mView.findViewById(android.R.id.text1);
            textView.setText(items[position]);
            textView.setTextColor(Color.rgb(90, 97, 115));
            textView.setTextSize(18.0f);

            return mView;
        }
    }

    /**
     * Keeps the zipping off the UI thread. It then passes the zip result and the report text to
     * MntUtil.sendDelayedMessage, which is aimed at the given handler.
     */
    public class SendThread extends Thread {
        private String message;
        private Handler handler;

        public SendThread(String message, Handler handler) {
            this.message = message;
            this.handler = handler;
        }

        @Override
        public void run() {
            int result = zipLogs();
            MntUtil.sendDelayedMessage(handler, 0, result, 0, message, 0);
        }
    }

    public FeedbackFragment() {
    }

    /**
     * This is the positive-button path of the confirm dialog. The progress dialog is stored before
     * the thread starts so the handler can find and dismiss it.
     */
    private void startSend(String text, DialogInterface dialog, int which) {
        this.progressDialog = MntUtil.showProgressDialogWithTitle(appContext, null, this.resources.getString(R.string.main_msg_send___popup_sending));
        SendThread sendThread = new SendThread(text, handler);
        sendThread.start();
    }
    private void onSendClicked(View view) {
        // Casting appContext to Activity requires the fragment's context to be an Activity;
        // otherwise this throws ClassCastException.
        if (!MntUtil.ensureStoragePermission(appContext, (Activity) appContext)) return;
        // A network type of 0 stops the send with a check-network toast.
        if (DeviceInfo.getNetworkType(appContext) == 0) {
            MntUtil.showToastResourceOnUiThread(appContext, R.string.toast___check_network);
            return;
        }

        InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before any dialog appears over the input.
        imm.hideSoftInputFromWindow(this.contentEditText.getWindowToken(), 0);

        String text = this.contentEditText.getText().toString();
        // The empty check runs before escaping and does not trim, so whitespace-only text passes.
        if (text.isEmpty()) {
            MntUtil.showToastResourceOnUiThread(appContext, R.string.main_msg_send___toast_msg_empty);
            return;
        }

        // Ampersands are escaped first so the entities added below are not escaped again, e.g. "<"
        // must end as "&lt;", not "&amp;lt;".
        if (text.contains("&")) {
            text = text.replace("&", "&amp;");
        }
        if (text.contains("<")) {
            text = text.replace("<", "&lt;");
        }
        if (text.contains(">")) {
            text = text.replace(">", "&gt;");
        }
        // The mode 1 branch repeats what startSend does, without the confirm dialog.
        if (1 == this.mode) {
            this.progressDialog = MntUtil.showProgressDialogWithTitle(appContext, null, this.resources.getString(R.string.main_msg_send___popup_sending));
            SendThread sendThread = new SendThread(text, handler);
            sendThread.start();
        } else if (0 == this.mode) {
            // A lambda can capture only an effectively final variable, and text was reassigned
            // above, hence this copy.
            String confirmedText = text;
            new AlertDialog.Builder(appContext, R.style.Theme_alert).setIcon(AppConfig.getPopupIcon()).setTitle(R.string.common___info).setMessage(R.string.main_msg_send___popup_confirm).setPositiveButton(R.string.common___send, (dialog, which) -> startSend(confirmedText, dialog, which)).setNegativeButton(R.string.common___cancel, null).show();
        }
    }

    /**
     * @return A new instance of fragment FeedbackFragment.
     */
    public static FeedbackFragment newInstance() {
        FeedbackFragment fragment = new FeedbackFragment();
        return fragment;
    }
    private MntDatabase getSettings() {
        return settings;
    }

    private static Context getAppContext() {
        return appContext;
    }

    private String getLogZipPath() {
        return logZipPath;
    }

    private TextView getCountView() {
        return countView;
    }
    private ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    private void setProgressDialog(ProgressDialog dialog) {
        this.progressDialog = dialog;
    }

    private EditText getContentEditText() {
        return contentEditText;
    }

    /**
     * Runs on the worker thread. It returns 0 when tempDir is unset, when the log folder cannot be
     * listed, or when zipping yields zero or less; otherwise it returns zipFolder's positive
     * result.
     */
    private int zipLogs() {
        if (tempDir == null) return 0;

        logZipPath = tempDir + "log.zip";
        // Removes a zip left by an earlier send before a new one is built.
        FileUtils.deleteFile(logZipPath);
        File files[] = FileUtils.listFiles(logDir);
        if (files == null) return 0;

        for (File file : files) {
            if (file.isDirectory()) continue;

            // log files older than 30 days are removed before zipping
            long ext = System.currentTimeMillis() - (30L * 24 * 60 * 60 * 1000);

            if (file.lastModified() < ext) {
                file.delete();
            }
        }

        // The folder is listed again after pruning, and a failed listing stops the zip.
        files = FileUtils.listFiles(logDir);
        if (files == null) return 0;

        int result = MntUtil.zipFolder(logDir, logZipPath, 8);
        if (result <= 0) return 0;

        return result;
    }

    /**
     * Resolves the log and temp directories on the first call and fills the OS, model and version
     * views. It must run after those views are bound, and it returns true on every call.
     */
    private boolean refreshInfo() {
        if (logDir == null) logDir = FileUtils.getLogPath("/MobileSticker/log/");
        if (tempDir == null)
            tempDir = FileUtils.getBasePath(FeedbackFragment.appContext, "/MobileSticker/temp/");

        osView.setText(DeviceInfo.getOsVersion());
        deviceView.setText(DeviceInfo.getModel());
        String versionName = PackageUtils.getVersionName(appContext, appContext.getPackageName());
        agentVersionView.setText(versionName);
        // The result of the permission helper is ignored here; onSendClicked checks it again
        // before sending.
        MntUtil.ensureStoragePermission(appContext, getActivity());
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.logDebug(TAG, TAG + " create");
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Set here because onCreateView uses appContext and resources for the adapter, the button
        // and refreshInfo.
        appContext = getContext();
        resources = appContext.getResources();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_n_qna, container, false);

        // Each view reference is bound only while null. onDestroyView clears them so a recreated
        // view binds afresh.
        if (this.frequencySpinner == null) {
            if (frequencyLabels == null) {
                frequencyLabels = new String[]{
                        getString(R.string.spinner_frequency_high),
                        getString(R.string.spinner_frequency_middle),
                        getString(R.string.spinner_frequency_low)};
            }
            DropdownAdapter dataAdapter = new DropdownAdapter(appContext, android.R.layout.simple_spinner_dropdown_item, frequencyLabels);
            this.frequencySpinner = (Spinner) view.findViewById(R.id.spPersent);
            this.frequencySpinner.setPrompt(resources.getString(R.string.common___info));
            this.frequencySpinner.setAdapter(dataAdapter);
            this.frequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        if (this.contentEditText == null) {
            this.contentEditText = (EditText) view.findViewById(R.id.etContent);
            // The sample text is set before the watcher is added, so the counter does not reflect
            // its length until the first edit.
            this.contentEditText.setText(R.string.gk_edittext_desc_sample);
            this.contentEditText.addTextChangedListener(textWatcher);
        }
        if (this.countView == null) {
            this.countView = (TextView) view.findViewById(R.id.tvCount);
        }
        if (this.osView == null) {
            this.osView = (TextView) view.findViewById(R.id.tvOS);
        }
        if (this.deviceView == null) {
            this.deviceView = (TextView) view.findViewById(R.id.tvDevice);
        }
        if (this.agentVersionView == null) {
            this.agentVersionView = (TextView) view.findViewById(R.id.tvAgentVersion);
        }
        if (this.phoneView == null) {
            this.phoneView = (TextView) view.findViewById(R.id.tvTelephoneNumber);
        }
        if (this.sendButton == null) {
            this.sendButton = (Button) view.findViewById(R.id.btnSend);
            this.sendButton.setBackground(ColorResources.getDrawable(appContext,R.drawable.style_common_btn_new));
            this.sendButton.setOnClickListener((View v) -> {
                FeedbackFragment.this.onSendClicked(v);
            });
        }
        // Called last because refreshInfo writes into the views bound above.
        refreshInfo();
        return view;
    }

    @Override
    public void onDestroyView() {
        this.countView = null;
        this.osView = null;
        this.deviceView = null;
        this.agentVersionView = null;
        this.phoneView = null;
        this.contentEditText = null;
        this.sendButton = null;
        this.frequencySpinner = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        AppLogger.logDebug(TAG, TAG + " destroy");

        // The dialog reference is dropped here; onDestroyView, which runs before this, drops the
        // views.
        this.progressDialog = null;
        // Only this fragment's own context is cleared, so a context stored by a newer instance is
        // kept.
        if (appContext == getContext()) {
            appContext = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hides four activity menu items on this screen. Each id must exist in the menu, since
        // findItem's result is used without a null check.
        menu.findItem(R.id.action_refresh_policy).setVisible(false);
        menu.findItem(R.id.action_refresh_qrcode).setVisible(false);
        menu.findItem(R.id.action_refresh_qrcode_mdm_release).setVisible(false);
        menu.findItem(R.id.action_second_area).setVisible(false);

    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

}
