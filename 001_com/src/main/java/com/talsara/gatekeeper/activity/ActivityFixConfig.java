/*
 * Lets the user add and delete administrator phone numbers kept in the "AdminTelInfo" table of
 * MntDatabase. onCreate sets up the views, then loads every stored value into a list that the
 * activity and AdminTelAdapter share. Pressing the fix button writes a valid entry to the database
 * first and appends it to that list only when the insert succeeds. Tapping a row opens a
 * confirmation dialog, and a confirmed delete removes the value from the database and then from
 * the list. Each handler catches and logs its own exceptions, so a failure leaves the screen open.
 */
package com.talsara.gatekeeper.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.device.AppLogger;
import app.device.MntDatabase;

import java.util.ArrayList;

/**
 * 관리자 전화번호 정보 관리
 */
public class ActivityFixConfig extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = ActivityFixConfig.class.getSimpleName();

    /**
     * Assigned in onResume and used as the dialog and toast context in AdminTelItemClickListener;
     * before the first onResume it is still null.
     */
    public Context context = null;
    public MntDatabase dbHelper = null;

    public RelativeLayout nameLayout = null;
    public RelativeLayout adminTelLayout = null;
    public Button telFixButton = null;
    public Button requestButton = null;
    public ImageButton backButton = null;
    public EditText telEdit = null;
    /**
     * Set in setupAdminTelList and handed to AdminTelAdapter as its items, so adding to or
     * removing from this list changes what the adapter shows once notifyDataSetChanged is called.
     */
    public ArrayList<String> adminTelList = null;
    public ListView adminTelListView = null;

    /**
     * Built once in setupAdminTelList; onClick and the delete dialog call notifyDataSetChanged on
     * it after changing adminTelList.
     */
    public AdminTelAdapter adminTelAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_tel);

        try {
            // Removing before registering means repeated creation of this activity leaves only one
            // registration in MntUtil.
            MntUtil.removeActivity(this);
            MntUtil.registerActivity(this);
            initViews();
            setupAdminTelList();
        } catch (NullPointerException npe) {
            AppLogger.logException(TAG, npe);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            adminTelList = null;
            MntUtil.removeActivity(this);
        } catch (NullPointerException npe) {
            AppLogger.logException(TAG, npe);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Captures the activity for the inner listener, whose dialog needs a context; onResume
            // runs before the user can tap a row.
            context = this;
            MntUtil.isDeviceLocked(this);
        } catch (NullPointerException npe) {
            AppLogger.logException(TAG, npe);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            // Back and request buttons both hide the keyboard tied to the phone field before
            // closing, so it does not stay up after finish.
            if (id == R.id.ibBack || id == R.id.btnRequest) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(telEdit.getWindowToken(), 0);
                finish();
            } else if (id == R.id.btnTelFix) {
                // Valid only when the text is exactly 11 characters and the insert does not return
                // -1; e.g. "0101234567" (10 chars) is not inserted and shows the toast. The &&
                // short-circuit means a wrong length never reaches the database.
                if(telEdit.getText().toString().length() == 11 && dbHelper.insertUniqueValue("AdminTelInfo", telEdit.getText().toString()) != -1) {
                    // The list is updated only after the database accepted the value, keeping the
                    // two in step.
                    adminTelList.add(telEdit.getText().toString());
                    adminTelAdapter.notifyDataSetChanged();
                    telEdit.setText("");
                }else {
                    MntUtil.showToastOnUiThread(ActivityFixConfig.this, "관리자 전화번호가 유효하지 않습니다.");
                }
            }
        } catch (NullPointerException npe) {
            AppLogger.logException(TAG, npe);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * 전화번호 목록 리스트 뷰 어댑터 내부 뷰 홀더 클래스
     */
    public class ViewHolder {
        public TextView titleView = null;
    }

    /**
     * 전화번호 목록 리스트 뷰 아이템 클릭 리스너
     */
    public class AdminTelItemClickListener implements AdapterView.OnItemClickListener {
        public AdminTelItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The value is read from the row's TextView rather than from the list by position;
                // it is final so the OK lambda can use it later.
                final String selItem = ((TextView)view.findViewById(R.id.tvTitle)).getText().toString();
                new AlertDialog.Builder(context, R.style.Theme_alert)
                        .setTitle("관리자 전화번호 삭제")
                        .setMessage("관리자 전화번호 삭제하시겠습니까?\n" + selItem)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common___ok, (dialog, which) -> {
                            // List and view change only if the database delete reports true;
                            // otherwise the row stays and no toast appears.
                            if(dbHelper.deleteByValue("AdminTelInfo", selItem)) {
                                MntUtil.showToastOnUiThread(context, "전화번호 삭제했습니다.");
                                // Removes the first list element equal to the text.
                                adminTelList.remove(selItem);
                                adminTelAdapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton(R.string.common___cancel, (dialog, which) -> {})
                        .show();
            } catch (NullPointerException npe) {
                AppLogger.logException(TAG, npe);
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
    }

    /**
     * 전화번호 목록 리스트 뷰 어댑터 클래스
     */
    public class AdminTelAdapter extends BaseAdapter {
        public Context context = null;
        public Resources resources = null;
        public LayoutInflater inflater = null;
        /**
         * Same list object as the activity's adminTelList, not a copy.
         */
        public ArrayList<String> items = null;
        public int layoutId = 0;

        public AdminTelAdapter(Context context, int layoutId, ArrayList<String> items) {
            this.context = context;
            this.resources = context.getResources();
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
            this.layoutId = layoutId;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row is inflated and its holder attached as the tag; recycled rows reuse the
            // tag, which avoids calling findViewById on every bind.
            if (null == convertView) {
                convertView = inflater.inflate(layoutId, parent, false);

                holder = new ViewHolder();

                holder.titleView = convertView.findViewById(R.id.tvTitle);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.titleView.setText(items.get(position));

            return convertView;
        }
    }

    /**
     * 화면 요소 초기화
     */
    public boolean initViews() {
        boolean result = false;

        // The loop body runs exactly once.
        do {
            dbHelper = MntDatabase.getInstance(this);

            backButton = findViewById(R.id.ibBack);
            backButton.setOnClickListener(this);
            nameLayout = findViewById(R.id.rlName);
            adminTelLayout = findViewById(R.id.rlAdminTel);
            telFixButton = findViewById(R.id.btnTelFix);
            telFixButton.setOnClickListener(this);
            requestButton = findViewById(R.id.btnRequest);
            requestButton.setOnClickListener(this);
            telEdit = findViewById(R.id.etTele);
            adminTelListView = findViewById(R.id.lvAdminTel);

            result = true;
        } while (false);

        return result;
    }

    /**
     * 이름, 전화번호 목록 리스트 뷰 설정
     */
    public boolean setupAdminTelList( ) {
        boolean result = true;

        try {
            adminTelLayout.setVisibility(View.VISIBLE);
            // Must follow initViews, which assigns dbHelper and the views used here; if initViews
            // threw, these calls hit null and are logged.
            adminTelList = dbHelper.getAllValues("AdminTelInfo");
            adminTelAdapter = new AdminTelAdapter(this, R.layout.layout_list_item_admin_tel, adminTelList);
            adminTelListView.setAdapter(adminTelAdapter);
            // Rows become tappable only after the adapter is set, so a tap always finds a bound
            // list.
            adminTelListView.setOnItemClickListener(new AdminTelItemClickListener());

            this.nameLayout.setVisibility(View.VISIBLE);
        } catch (NullPointerException npe) {
            AppLogger.logException(TAG, npe);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return result;
    }
}
