/*
 * Shows the exit-complete screen and, as soon as its view is created, undoes the device lock. The
 * lock and consent flags go off, the DeviceInfo table and the app data directory are deleted, app
 * protection is lifted, and each running policy service is told to stop. It then removes every
 * other fragment from the manager so only this one stays. The remove button drops device admin
 * when active and requests uninstalling this package, while onResume fetches the database again
 * and retitles the toolbar.
 */
package com.talsara.gatekeeper.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.app.config.Agent;
import com.talsara.gatekeeper.lib.LibGDA;
import com.talsara.gatekeeper.lib.LibPolicy;
import com.talsara.gatekeeper.mnt.MntApplication;
import com.talsara.gatekeeper.mnt.MntDB;
import com.talsara.gatekeeper.mnt.MntFile;
import com.talsara.gatekeeper.mnt.MntLog;
import com.talsara.gatekeeper.mnt.MntNotification;
import com.talsara.gatekeeper.mnt.MntUtil;
import com.talsara.gatekeeper.service.ServicePolicy;
import com.talsara.gatekeeper.service.ServicePolicyMFLG;
import com.talsara.gatekeeper.service.ServicePolicyMFSS;

import java.util.List;

public class Fragment_exit_complete extends Fragment
{
    public static final String TAG = "Fragment_exit_complete";

	boolean showActionItems = true;
	
	
    /**
     * The view fields belong to each instance; m_db and m_progressDlg are static and shared by every instance.
     */
    private Button 	m_btnRemoveApp		= null;
    private TextView m_tvPolicyDsc		= null;
    private Toolbar  m_toolbar			= null;
    private static MntDB  m_db					= null;
    private static ProgressDialog	  m_progressDlg			= null;

    public Fragment_exit_complete() {
    }
    //----------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	MntLog.writeD(TAG, TAG + " create");
    	
        super.onCreate(savedInstanceState);
        // This turns on options menu callbacks, and the menu overrides below only defer to the
        // superclass.
        setHasOptionsMenu(true);
    }
    //----------------------------------------------------------------------------------------------------
    @Override
    public void onResume()
    {
    	MntLog.writeD(TAG, TAG + " resume");
    	
    	super.onResume();
        try
        {
        	initialize();
        }
        catch (Exception ex)
        {
            MntLog.writeE(TAG, ex);
        }
    }
    //----------------------------------------------------------------------------------------------------
    @Override
    public void onPause()
    {
    	MntLog.writeD(TAG, TAG + " pause");
    	
    	super.onPause();
    }
    //----------------------------------------------------------------------------------------------------
    @Override
    public void onDestroy()
    {
    	MntLog.writeD(TAG, TAG + " destroy");
    	
    	super.onDestroy();
    }
    //-------------------------------------------------------------------------------------------------------------    
    private void initView(View convertView)
    {
    	try
		{
    		m_btnRemoveApp		= (Button)convertView.findViewById(R.id.btnRemoveApp);
    		m_tvPolicyDsc		= (TextView)convertView.findViewById(R.id.tvReleasePolicyDescription);
    		
    		// The description is hidden for every agent branch except the one compared here.
    		if (Agent.getAgentBranch() != Agent.AGENT_TYPE_BRANCH_LOTTE_MART)
    			m_tvPolicyDsc.setVisibility(View.GONE);
		}
		catch (Exception ex)
		{
			MntLog.writeE(TAG, ex);
		}
    }
    //----------------------------------------------------------------------------------------------------
    private boolean initialize()
    {
        // Always returns true; failures here are only logged.
        try
        {
        	/** Initialize DB */
        	m_db = MntDB.getInstance(getContext());

			// The toolbar belongs to the host activity, not to this fragment's view.
			m_toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
			m_toolbar.setTitle(R.string.common_mobilesticker_toolbar_title_exit_coomplete);
        }
        catch (Exception ex)
        {
        	MntLog.writeE(TAG, ex);
        }
        return true;
    }
    //----------------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // Inflation happens before the exit steps, so the view is still returned when a later step
        // throws.
        View convertView = inflater.inflate(R.layout.fragment_n_exit_complete, container, false);
        
        try
        {
            m_db = MntDB.getInstance(getContext());

            // The lock and consent flags are switched off before DeviceInfo is deleted, and the
            // generic service flag is set off under ConfigInfo, which is not deleted here.
            m_db.setValue("DeviceInfo", "device_lock_status", "off");
            m_db.setValue("DeviceInfo", "company_info_agree_terms", "off");
            m_db.setValue("ConfigInfo", ServicePolicy.class.getName(), "off");
            m_db.delete("DeviceInfo");
            MntFile.deleteRecursive(MntFile.getPath(getContext(), "/MobileSticker"));
			LibPolicy.protectApp(getContext(), false);

            // The generic service is stopped directly. The two maker-specific services below
            // instead get a start intent carrying extra_destroy=yes, and a foreground start is
            // used only when both target and system are O or later.
            if (MntUtil.isRunningService(getContext(), ServicePolicy.class.getName()) == true)
			{
				m_db.setValue("ConfigInfo", ServicePolicy.class.getName(), "off");
				getContext().stopService(new Intent(getContext(), ServicePolicy.class));
			}

            if (MntUtil.isRunningService(getContext(), ServicePolicyMFSS.class.getName()) == true)
			{
				m_db.setValue("ConfigInfo", ServicePolicyMFSS.class.getName(), "off");
				Intent intent = new Intent(getContext(), ServicePolicyMFSS.class);
				intent.putExtra("extra_destroy", "yes");
				if (MntApplication.getVersionCodeTarget(getContext(), getContext().getPackageName()) >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					getContext().startForegroundService(intent);
				else
					getContext().startService(intent);
			}

            if (MntUtil.isRunningService(getContext(), ServicePolicyMFLG.class.getName()) == true)
			{
				m_db.setValue("ConfigInfo", ServicePolicyMFLG.class.getName(), "off");
				Intent intent = new Intent(getContext(), ServicePolicyMFLG.class);
				intent.putExtra("extra_destroy", "yes");
				if (MntApplication.getVersionCodeTarget(getContext(), getContext().getPackageName()) >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					getContext().startForegroundService(intent);
				else
					getContext().startService(intent);
			}

            MntNotification.cancelNotification(getContext(), 10001);


			// Device admin is removed here only for the branch compared; other branches keep it
			// until the remove button is used.
			if (Agent.getAgentBranch() == Agent.AGENT_TYPE_BRANCH_KPIC)
				LibGDA.removeDeviceAdmin(getContext());

            // initView must run before the listener is set, since it looks up m_btnRemoveApp.
            initView(convertView);

            m_btnRemoveApp.setOnClickListener(m_onClickListener);

        	initialize();


			/** fragment 관리 부분 */
			FragmentManager fm = getFragmentManager();
			List<Fragment> fragments = fm.getFragments();
			// Fragments whose tag differs from TAG, untagged ones included, are detached and
			// removed, each in its own transaction; null list entries are skipped.
			for (Fragment f : fragments)
			{
				if (f == null)
					continue;

				if (TAG.equals(f.getTag()) == false)
				{
					fm.beginTransaction().detach(f).remove(f).commit();
				}
			}
        }
        catch (Exception ex)
        {
        	MntLog.writeE(TAG, ex);
        }
        
        return convertView;
    }
    //----------------------------------------------------------------------------------------------------
    private View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Device admin is dropped first because an active admin app cannot be uninstalled
			// until it is deactivated, and all tracked screens close before the uninstall request.
			if (view.getId() == R.id.btnRemoveApp)
			{
				ComponentName cn = LibGDA.getGDA(getContext());
				if (cn != null)
					LibGDA.removeDeviceAdmin(getContext());

				MntUtil.removeActivityAll();
				MntApplication.uninstallApk(getContext(), getContext().getPackageName());
			}
		}
	};
    //----------------------------------------------------------------------------------------------------
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
		super.onCreateOptionsMenu(menu, inflater);
    }
    //----------------------------------------------------------------------------------------------------
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
	}
    //----------------------------------------------------------------------------------------------------
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
    	return super.onOptionsItemSelected(item);
    }
}
