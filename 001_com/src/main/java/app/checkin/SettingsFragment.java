/*
 * Builds and drives a settings screen: onCreateView opens the shared MntDatabase, getData turns
 * stored config values and device facts into a list of ListInfo rows, and preferenceListAdapter
 * renders each row either as a switch or as a value. Row clicks are routed by comparing the row's
 * displayed title with string resources. Alert switches persist "on"/"off" under ConfigInfo keys.
 * The release row opens a confirm dialog that starts ServiceAEGIS with a release action. Dialogs
 * are held in static fields so the lifecycle callbacks can dismiss them; onCreateView must run
 * before getData or the click listener touch m_db.
 */
package app.checkin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.app.config.Agent;
import com.talsara.gatekeeper.activity.ActivityPreferenceLicenseInfo;
import app.device.PackageUtils;
import app.device.MntDatabase;
import app.device.AppLogger;
import app.device.NotificationHelper;
import com.talsara.gatekeeper.mnt.MntUtil;
import com.talsara.gatekeeper.service.ServiceAEGIS;

import java.util.ArrayList;

public class SettingsFragment extends Fragment {
	public static final String TAG = SettingsFragment.class.getSimpleName();

	/**
	 * Static and set in onCreateView, so every instance shares it; getData and the click listener
	 * read it and would fail with a null pointer if used before a view was created.
	 */
	private static MntDatabase m_db = null;
	private static TextView m_tvDescription;
	
	boolean showActionItems = true;
	
	/**
	 * Holds the release confirmation dialog between the click that opens it and onDestroy, which
	 * dismisses it and clears the field.
	 */
	private static Dialog m_dialog = null;
	/**
	 * Holds the progress dialog opened by the version row click; onPause dismisses it and resets
	 * it to null.
	 */
	private static ProgressDialog m_progressDlg = null;
	
	/**
	* Method to get the instance of this Fragment
	*/
	public static SettingsFragment newInstance()
	{
		return new SettingsFragment();
	}

	/**
	* Method to decide whether to show the action items 
	* in this Fragment's Toolbar or not 
	*
	* @param {boolean} showActionItems
	*/
	public void showActionItems(boolean showActionItems) {
		this.showActionItems = showActionItems;
	}

	/**
	* Callback method invoked when the options menu is created
	*/
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		
	}

	/**
	* Callback method invoked when the options menu is prepared
	*/
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		
		super.onPrepareOptionsMenu(menu);
		
	
	}

	/**
	* Callback method invoked when an option menu item has been selected
	*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		return super.onOptionsItemSelected(item);
		
	
	}
	/**
	* Callback method invoked when the Fragment is created
	*/

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		AppLogger.logDebug(TAG, TAG + " create");
		super.onCreate(savedInstanceState);		
		// Needed for the options-menu callbacks above to be invoked at all; each of them only
		// delegates to the superclass.
		setHasOptionsMenu(true);
	}

	/**
	* Callback method invoked when the Fragment is being displayed
	*/

	@Override
	public void onResume() {
		AppLogger.logDebug(TAG, TAG + " resume");
		super.onResume();
		
		
		
	}

	@Override
	public void onPause() {
		AppLogger.logDebug(TAG, TAG + " pause");
		super.onPause();
		
		// Errors from dismissing are logged rather than rethrown, so pausing the fragment never
		// fails because of this dialog.
		try{
			if(m_progressDlg != null){
				MntUtil.dismissProgressDialog(m_progressDlg);
				m_progressDlg = null;
			}
		}
		catch(Exception ex){
			AppLogger.logException(TAG, ex);
		}
			
	}
	
	/**
	* Callback method invoked when the Fragment is destroy
	*/

	@Override
	public void onDestroy() {
		AppLogger.logDebug(TAG, TAG + " destroy");
		super.onDestroy();
		
		// Same guard as in onPause, applied to the release dialog, so a dialog left open is not
		// kept after the fragment is destroyed.
		try{
			if(m_dialog != null){
				m_dialog.dismiss();
				m_dialog = null;
			}
		}
		catch(Exception ex){
			AppLogger.logException(TAG, ex);
		}

	}

	/**
	* Callback method to inflate the Fragment's layout
	*/

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must come before getData below, because getData queries m_db for every stored setting.
		m_db = MntDatabase.getInstance(getContext());
		// Inflate the layout
		View v = inflater.inflate(R.layout.fragment_n_preference, container, false);

		m_tvDescription = (TextView)v.findViewById(R.id.tvDescription);
		// The description text is a fixed literal rather than a string resource.
		m_tvDescription.setText("Play 스토어 > 환경설정 > 자동 업데이트 설정");
    	 
		ListView lv = (ListView) v.findViewById(R.id.list);
		// The adapter receives a one-time snapshot from getData; later toggles change the switch
		// and the database directly, and the list is not rebuilt.
		lv.setAdapter(new preferenceListAdapter(getContext(), R.layout.layout_list_preference_item, getData(getContext())));
		lv.setOnItemClickListener(mItemClickListener);
		
		return v;

	}
	
	/**
	 * Decides which action to take by reading the clicked row's title text and comparing it with
	 * string resources, so two rows that show the same title would trigger the same branch.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long id)
		{
			try{
				TextView tvTitle = (TextView)v.findViewById(R.id.tvTitle);
				Switch swState = (Switch)v.findViewById(R.id.swState);
				
				String title = tvTitle.getText().toString();
				
				if(getContext().getResources().getString(R.string.preference_text_list_item_alert_icon).equals(title)){
					// Each alert toggle is driven by the switch's current checked state: it flips
					// the switch and stores the opposite value, so the database matches what the
					// switch now shows.
					if(swState.isChecked() == true){
						swState.setChecked(false);
						m_db.upsertValue("ConfigInfo", "config_alert_icon", "off");
						
						// Cancels the notification posted below, using the same ID 10001, so
						// turning the icon off also removes one that is already showing.
						NotificationHelper.cancelNotification(getContext(), 10001);
					}else{
						swState.setChecked(true);
						m_db.upsertValue("ConfigInfo", "config_alert_icon", "on");
						
						// Turning the icon on only posts the notification immediately while the
						// device is locked; when unlocked, only the stored value changes.
						if(MntUtil.isDeviceLocked(m_db)){
							new NotificationHelper(getContext(), 10001, getContext().getResources().getString(Agent.getAgentName()), getContext().getResources().getString(R.string.policy_noti_msg_comment), Agent.getNotificationIcon(), null, 10001).start();
						}
					}
				}
				else if(getContext().getResources().getString(R.string.preference_text_list_item_alert_vibration).equals(title)){
					if(swState.isChecked() == true){
						swState.setChecked(false);
						m_db.upsertValue("ConfigInfo", "config_alert_vibration", "off");
					}else{
						swState.setChecked(true);
						m_db.upsertValue("ConfigInfo", "config_alert_vibration", "on");
					}
				}
				else if(getContext().getResources().getString(R.string.preference_text_list_item_alert_sound).equals(title)){
					if(swState.isChecked() == true){
						swState.setChecked(false);
						m_db.upsertValue("ConfigInfo", "config_alert_sound", "off");
					}else{
						swState.setChecked(true);
						m_db.upsertValue("ConfigInfo", "config_alert_sound", "on");
					}
				}
				else if(getContext().getResources().getString(R.string.setting___list_item_manual).equals(title)){
					// 설명서
				}
				else if(getContext().getResources().getString(R.string.setting___list_item_version).equals(title)){
					// Keeps the returned dialog in the static field so that onPause can dismiss
					// it.
					m_progressDlg = MntUtil.showProgressDialogWithTitle(getContext(), null, getContext().getResources().getString(R.string.intro___popup_check_version));
				}
				else if(getContext().getResources().getString(R.string.setting___list_item_msg_history).equals(title)){
					
				}
				else if(getContext().getResources().getString(R.string.setting___list_item_bug_report).equals(title)){
					
				}
				else if(getContext().getResources().getString(R.string.setting___list_item_license).equals(title)){
					startActivity(new Intent(getContext(), ActivityPreferenceLicenseInfo.class));
				}
				else if(getContext().getResources().getString(R.string.preference_text_list_item_visit_place).equals(title)){

				}
				else if(getContext().getResources().getString(R.string.preference_text_list_item_release).equals(title)){
					// Any earlier release dialog is dismissed first, so only one is shown at a
					// time.
					if(m_dialog != null){
						m_dialog.dismiss();
						m_dialog = null;
					}
					
					// 다이얼로그 노출
					m_dialog = new Dialog(getContext());
					
					RelativeLayout rLayout = (RelativeLayout)View.inflate(getContext(), R.layout.layout_dialog_common_2button, null);
					TextView tvTitle2 = (TextView)rLayout.findViewById(R.id.tvTitle);
					TextView tvDescription = (TextView)rLayout.findViewById(R.id.tvDescription);
					Button btnOK = (Button)rLayout.findViewById(R.id.btnOK);
					Button btnCancel = (Button)rLayout.findViewById(R.id.btnCancel);

					tvTitle2.setText(R.string.common_mobilesticker_toolbar_title_exit_ready);
					tvDescription.setText(R.string.common_mobilesticker_toolbar_title_exit_ready_q);
					
					// OK sends an intent to ServiceAEGIS with a release action and names this
					// class as the sender, then closes the dialog.
					btnOK.setOnClickListener(new View.OnClickListener() {  
			            @Override  
			            public void onClick(View view) {
			            	Intent i = new Intent(getContext(), ServiceAEGIS.class);
							i.setAction("com.talsara.aegis.gate.AEGIS_GATE_ACTION_AGENT_RELEASE");
							i.putExtra("extra_broadcast_sender", SettingsFragment.class.getName());
							
							ServiceAEGIS.startAegisService(getContext(), i);
							
							m_dialog.dismiss();
			            }  
			        });
					
					btnCancel.setOnClickListener(new View.OnClickListener() {  
			            @Override  
			            public void onClick(View view) {
			            	m_dialog.dismiss();  
			            }  
			        });
					
					// The no-title feature must be requested before setContentView; requesting
					// window features after content is added throws at runtime.
					m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					m_dialog.setContentView(rLayout);
					m_dialog.show();
				}
			}
			catch(Exception ex){
				AppLogger.logException(TAG, ex);
			}
		}
	};

	/**
	 * Builds the rows in display order: alert icon, vibration, sound, install time, lock time if
	 * recorded, visit place if locked, version, license, and release if not locked.
	 */
	private ArrayList<ListInfo> getData(Context context)
	{
		Resources res = getContext().getResources();
		
		ArrayList<ListInfo> list = new ArrayList<ListInfo>();
		ListInfo data;

		{
			// 알림 아이콘 설정
			data = new ListInfo();
			data.m_title = res.getString(R.string.preference_text_list_item_alert_icon);
			data.m_subDescription = res.getString(R.string.preference_text_list_item_alert_icon_dsc);
			// The third argument is the fallback when the key is absent, so icon and vibration
			// default to "on" and sound defaults to "off".
			data.m_state = m_db.queryValue("ConfigInfo", "config_alert_icon", "on");
			
			list.add(data);
		}
		{
			// 진동 알림 설정
			data = new ListInfo();
			data.m_title = res.getString(R.string.preference_text_list_item_alert_vibration);
			data.m_state = m_db.queryValue("ConfigInfo", "config_alert_vibration", "on");
			list.add(data);
		}
		{
			// 소리 알림 설정
			data = new ListInfo();
			data.m_title = res.getString(R.string.preference_text_list_item_alert_sound);
			data.m_state = m_db.queryValue("ConfigInfo", "config_alert_sound", "off");
			list.add(data);
		}
		{
			//설치시간
			data = new ListInfo();
			data.m_title = res.getString(R.string.preference_text_list_item_install_time);
			// Non-switch rows fill m_value instead of m_state; the adapter shows m_value in the
			// value text view.
			data.m_value = PackageUtils.getFirstInstallTime(context, context.getPackageName());
			
			list.add(data);
		}
		{
			//보안단말 전환시간
			String val = m_db.queryValue("DeviceInfo", "device_lock_time", null);
			if(val != null){
				data = new ListInfo();
				data.m_title = res.getString(R.string.preference_text_list_item_lock_time);
				data.m_value = MntUtil.formatTime(Long.valueOf(val));
				// Elapsed seconds since the lock time are split into hours and leftover minutes,
				// e.g. 3725 s gives m=62, h=1, then m=2, which formats as "01 : 02".
				int Totalsec = (int) ((System.currentTimeMillis() - Long.valueOf(val)) / 1000);
				int m  = Totalsec/60;
				int h  = m/60;
				int s = Totalsec % 60;
				m = m % 60;
				
				data.m_subValue = String.format("%02d : %02d", h, m)+" "+getResources().getString(R.string.mobilesticker_visit_elapse);
				list.add(data);
			}
		}
		
		// The visit place row appears only while the device is locked and falls back to the
		// "unknown" string when no company name is stored.
		if(MntUtil.isDeviceLocked(m_db)){
			// 방문 장소
			data = new ListInfo();
			data.m_title = res.getString(R.string.preference_text_list_item_visit_place);
			data.m_value = m_db.queryValue("ConfigInfo", "company_info_company_name", context.getString(R.string.common___unknown));
			
			list.add(data);
		}
		
		{
			// 버전
			data = new ListInfo();
			data.m_title = res.getString(R.string.preference_text_list_item_version);
			data.m_value = PackageUtils.getVersionName(context, context.getPackageName());
			
			list.add(data);
		}
		{
			// 라이선스
			data = new ListInfo();
			data.m_title = res.getString(R.string.setting___list_item_license);
			list.add(data);
		}
		// The release row is offered only when the device is not locked; this check uses the
		// Context overload of isDeviceLocked rather than the database one used above.
		if(MntUtil.isDeviceLocked(context) == false){
			// 앱 종료
			data = new ListInfo();
			data.m_title = res.getString(R.string.preference_text_list_item_release);

			list.add(data);
		}

		return list;
	}

	/**
	 * One list row: m_title selects how the adapter draws it and which click branch runs, m_state
	 * feeds the switch, and m_value and m_subValue feed the text views.
	 */
	public class ListInfo
	{
		public String m_title;
		public String m_subDescription;
		public String m_value;
		public String m_subValue;
		public String m_state;
	}

	/**
	 * Caches a row's child views on the row view's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	public class ViewHolder {
		public ImageView m_ivIcon;
		public TextView m_tvTitle;
		public TextView m_tvSubDescription;
		public TextView m_tvValue;
		public TextView m_tvSubValue;
		public Switch m_swState;
	}

	/**
	 * Renders ListInfo rows from a fixed list using a single row layout, choosing switch or value
	 * mode per row from its title.
	 */
	private class preferenceListAdapter extends BaseAdapter {
		private LayoutInflater m_inflater = null;
		private ArrayList<ListInfo> m_arrlistInfo = null;
		private int m_nLayout = 0;
		private Context m_context = null;
		private Resources m_res = null;
		
		public preferenceListAdapter(Context context, int nLayout, ArrayList<ListInfo> arrlistInfo){
			m_context = context;
			m_res = m_context.getResources();
			m_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_arrlistInfo = arrlistInfo;
			m_nLayout = nLayout;
		}
		
		public int getCount() {
			return m_arrlistInfo.size();
		}

		public Object getItem(int position) {
			return m_arrlistInfo.get(position);
		}

		/**
		 * Positions double as IDs, since the list never changes after construction.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder row;
			
			// A null convertView means a fresh row must be inflated and its holder created;
			// otherwise the recycled row's holder is reused from its tag.
			if(convertView == null) {
				convertView = m_inflater.inflate(m_nLayout, parent, false);
				
				row = new ViewHolder();
				row.m_ivIcon = (ImageView)convertView.findViewById(R.id.ivIcon);
				row.m_tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
				row.m_tvSubDescription = (TextView)convertView.findViewById(R.id.tvSubDescription);
				row.m_tvValue = (TextView)convertView.findViewById(R.id.tvValue);
				row.m_tvSubValue = (TextView)convertView.findViewById(R.id.tvSubValue);
				row.m_swState = (Switch)convertView.findViewById(R.id.swState);
				
				convertView.setTag(row);
			}else{
				row = (ViewHolder)convertView.getTag();
			}
			
			ListInfo ListInfo = m_arrlistInfo.get(position);
			row.m_tvTitle.setText(ListInfo.m_title);
			
			// Visibility is set on every path because a recycled row may still carry the state of
			// whatever row it showed before.
			if(ListInfo.m_subDescription != null && !ListInfo.m_subDescription.isEmpty()){
				row.m_tvSubDescription.setVisibility(View.VISIBLE);
				row.m_tvSubDescription.setText(ListInfo.m_subDescription);
			}else{
				row.m_tvSubDescription.setVisibility(View.GONE);
			}
			
			// Only the three alert rows use the switch; their value and sub-value views are
			// hidden.
			if(ListInfo.m_title.equals(m_res.getString(R.string.preference_text_list_item_alert_icon))
					|| ListInfo.m_title.equals(m_res.getString(R.string.preference_text_list_item_alert_vibration))
					|| ListInfo.m_title.equals(m_res.getString(R.string.preference_text_list_item_alert_sound))){
				row.m_tvValue.setVisibility(View.GONE);
				row.m_swState.setVisibility(View.VISIBLE);
				row.m_tvSubValue.setVisibility(View.GONE);
				
				// Any state other than exactly "on", including null, shows the switch as off.
				if("on".equals(ListInfo.m_state)){
					row.m_swState.setChecked(true);
				}else{
					row.m_swState.setChecked(false);
				}
				
				if(ListInfo.m_title.equals(m_res.getString(R.string.preference_text_list_item_alert_icon))){
					row.m_ivIcon.setImageResource(R.drawable.img_common_preference_list_icon_alert);
				}else if(ListInfo.m_title.equals(m_res.getString(R.string.preference_text_list_item_alert_vibration))){
					row.m_ivIcon.setImageResource(R.drawable.img_common_preference_list_icon_vibration);
				}else if(ListInfo.m_title.equals(m_res.getString(R.string.preference_text_list_item_alert_sound))){
					row.m_ivIcon.setImageResource(R.drawable.img_common_preference_list_icon_sound);
				}
			}else{
				// Value rows hide the switch and show m_value; the sub-value line is hidden by
				// default and shown again only for the lock-time row.
				row.m_tvTitle.setVisibility(View.VISIBLE);
				row.m_tvValue.setVisibility(View.VISIBLE);
				row.m_swState.setVisibility(View.GONE);
				row.m_tvSubValue.setVisibility(View.GONE);
				row.m_tvValue.setText(ListInfo.m_value);
				
				if(ListInfo.m_title.equals(m_res.getString(R.string.preference_text_list_item_install_time))){
					row.m_ivIcon.setImageResource(R.drawable.img_common_preference_list_icon_install_time);
				}else if(ListInfo.m_title.equals(m_res.getString(R.string.preference_text_list_item_lock_time))){
					// Only the lock-time row shows its elapsed-time text from m_subValue.
					row.m_ivIcon.setImageResource(R.drawable.img_common_preference_list_icon_lock_time);
					
					row.m_tvSubValue.setVisibility(View.VISIBLE);
					row.m_tvSubValue.setText(ListInfo.m_subValue);
				}else if(ListInfo.m_title.equals(m_res.getString(R.string.preference_text_list_item_visit_place))){
					row.m_ivIcon.setImageResource(R.drawable.img_common_preference_list_icon_company);
				}else if(ListInfo.m_title.equals(m_res.getString(R.string.preference_text_list_item_version))){
					row.m_ivIcon.setImageResource(R.drawable.img_common_preference_list_icon_version);
				}else if(ListInfo.m_title.equals(m_res.getString(R.string.preference_text_list_item_release))){
					row.m_ivIcon.setImageResource(R.drawable.img_common_preference_list_icon_release);
				}
			}
			
			return convertView;
		}
	}
}
