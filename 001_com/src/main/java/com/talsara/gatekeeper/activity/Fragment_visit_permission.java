/*
 * Shows a permission-consent screen with one checkbox each for record-audio, camera and
 * phone-state permissions, plus an agree-all box. onResume sets every box from the actual grant
 * state reported by MntPermission.checkPermission, so taps never decide what a box finally shows.
 * Clicks request missing permissions or start MntPermission's release flow. Next opens
 * Fragment_visit_ready only when no permission in MntPermission.PERMISSION is denied. Views live
 * in static fields that are set on each onCreateView.
 */
package com.talsara.gatekeeper.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.mnt.MntDB;
import com.talsara.gatekeeper.mnt.MntLog;
import com.talsara.gatekeeper.mnt.MntPermission;
import com.talsara.gatekeeper.mnt.MntUtil;

public class Fragment_visit_permission extends Fragment
{
	public static final String TAG = Fragment_visit_permission.class.getSimpleName();
	
	/**
	 * Static fields, shared by all instances and overwritten by initView on each view creation;
	 * onDestroy does not clear them.
	 */
	private static Resources mRes = null;
	private static MntDB mDB;
	private static Toolbar mToolbar;
	private static ProgressDialog mProgressDlg;
	
	private static Button mBtnNext;
	
	private static CheckBox mCbAgreeAll;
	
	private static CheckBox mCbAudio;
	private static TextView mTvAudio;
	
	private static CheckBox mCbCamera;
	private static TextView mTvCamera;
	
	private static CheckBox mCbPhoneState;
	private static TextView mTvPhoneState;
	
	boolean showActionItems = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	MntLog.writeD(TAG, TAG + " create");
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
    }

    @Override
    public void onResume()
    {
    	MntLog.writeD(TAG, TAG + " resume");
		super.onResume();
		try
		{
			// initialize returns true without doing anything.
			initialize();

			// Re-syncing on every resume makes the boxes match the real grant state after the user
			// returns from a permission prompt or a release screen. A null box is skipped.
			if (MntPermission.checkPermission(getContext(), Manifest.permission.RECORD_AUDIO))
			{
				if (mCbAudio != null)
					mCbAudio.setChecked(true);
			}
			else
			{
				if (mCbAudio != null)
					mCbAudio.setChecked(false);
			}

			if (MntPermission.checkPermission(getContext(), Manifest.permission.CAMERA))
			{
				if (mCbCamera != null)
					mCbCamera.setChecked(true);
			}
			else
			{
				if (mCbCamera != null)
					mCbCamera.setChecked(false);
			}

			if (MntPermission.checkPermission(getContext(), Manifest.permission.READ_PHONE_STATE))
			{
				if (mCbPhoneState != null)
					mCbPhoneState.setChecked(true);
			}
			else
			{
				if (mCbPhoneState != null)
					mCbPhoneState.setChecked(false);
			}

			// The array overload returns the denied permissions; an empty array means every
			// permission in the list is granted.
			if (MntPermission.checkPermission(getContext(), MntPermission.PERMISSION).length == 0)
			{
				if (mCbAgreeAll != null)
				{
					mCbAgreeAll.setChecked(true);
				}
			}
			else
			{
				if (mCbAgreeAll != null)
				{
					mCbAgreeAll.setChecked(false);
				}
			}
		}
		catch (Exception e)
		{
			MntLog.writeE(TAG, e);
		}
    }

    @Override
    public void onPause()
    {
    	MntLog.writeD(TAG, TAG + " pause");
		super.onPause();
    }

    @Override
    public void onDestroy()
    {
		MntLog.writeD(TAG, TAG + " destroy");
		super.onDestroy();
    }

    private void initView(View view)
    {
		try
		{
			
			// A missing id leaves its field null; onCreateView then throws when it attaches a
			// listener, which is caught and skips the remaining listeners.
			mBtnNext = (Button)view.findViewById(R.id.btnNext);

			mCbAgreeAll = (CheckBox)view.findViewById(R.id.cbAgreeAll);

			mCbAudio = (CheckBox)view.findViewById(R.id.cbPermssionAudio);
			mTvAudio = (TextView)view.findViewById(R.id.tvPermssionAudioDsc);

			mCbCamera = (CheckBox)view.findViewById(R.id.cbPermssionCamera);
			mTvCamera = (TextView)view.findViewById(R.id.tvPermssionCameraDsc);

			mCbPhoneState = (CheckBox)view.findViewById(R.id.cbPermssionPhone);
			mTvPhoneState = (TextView)view.findViewById(R.id.tvPermssionPhoneDsc);
		}
		catch (Exception e)
		{
			MntLog.writeE(TAG, e);
		}
    }
    
    private boolean initialize()
	{
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_n_visit_permission, container, false);

		try
		{
			
			mRes = getContext().getResources();
			mDB = MntDB.getInstance(getContext());

			// The listeners are attached after initView, so the fields must already be bound at
			// that point.
			initView(view);

			//버튼에 listener 지정.
			mCbAgreeAll.setOnClickListener(m_onClickListener);
			mBtnNext.setOnClickListener(m_onClickListener);

			mCbAudio.setOnClickListener(m_onClickListener);
			mCbCamera.setOnClickListener(m_onClickListener);
			mCbPhoneState.setOnClickListener(m_onClickListener);

			initialize();
		}
		catch (Exception e)
		{
			MntLog.writeE(TAG, e);
		}

		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
	
	
	//**************************************************************************
	//
	//  Listener
	//
	//**************************************************************************
	private View.OnClickListener	m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{//OnClickListener - onClick
			try 
			{
				switch (v.getId()) 
				{

					case R.id.cbAgreeAll:
					{
						// A CheckBox toggles before onClick runs, so isChecked is the new state.
						// Checked requests only the denied permissions, and nothing happens when
						// none are denied; unchecked starts the release flow.
						if(mCbAgreeAll.isChecked())
						{
							//Agree All
							//전체 permission check.
							String[] Denied = MntPermission.checkPermission(getContext(), MntPermission.PERMISSION);
							
							//권한 이 모두 부여된 상태라면.
							if(Denied.length == 0 || Denied.length <= 0)
							{
							}
							else
							{
								//하나라도 권한이 없을경우 요청
								MntPermission.requestPermission(getActivity(), 5468, Denied);
							}
						}
						else
						{
							//Release All
							MntPermission.requestReleasePermission(getActivity());

							// The box stays unchecked until the next onResume sets it from the
							// real grant state.
							MntUtil.sendToast(getContext(), R.string.common_mobilesticker_permission_release_dsc);
						}
					}break;

					case R.id.cbPermssionAudio:
					{
						// The choice follows the real grant state, not the box's new checked
						// state: a missing permission is requested, and a granted one starts the
						// release flow.
						if(MntPermission.checkPermission(getContext(), android.Manifest.permission.RECORD_AUDIO) == false)
						{
							//권한이 없음.
							MntPermission.requestPermission(getActivity(), android.Manifest.permission.RECORD_AUDIO);
						}
						else
						{
							// The release call gets only the activity, not the permission, and a
							// toast explains how to deactivate it.
							MntPermission.requestReleasePermission(getActivity());

							
							MntUtil.sendToast(getContext(), R.string.permission_msg_desc_deactivate);
						}
					}break;

					case R.id.cbPermssionCamera:
					{
						// Same pattern as audio, for the camera permission.
						if(MntPermission.checkPermission(getContext(), android.Manifest.permission.CAMERA) == false)
						{
							//권한이 없음.
							MntPermission.requestPermission(getActivity(), android.Manifest.permission.CAMERA);
						}
						else
						{
							MntPermission.requestReleasePermission(getActivity());

							MntUtil.sendToast(getContext(), R.string.permission_msg_desc_deactivate);
						}
					}break;

					case R.id.cbPermssionPhone:
					{
						// Same pattern as audio, for the phone-state permission.
						if(MntPermission.checkPermission(getContext(), android.Manifest.permission.READ_PHONE_STATE) == false)
						{
							//권한이 없음.
							MntPermission.requestPermission(getActivity(), android.Manifest.permission.READ_PHONE_STATE);
						}
						else
						{
							MntPermission.requestReleasePermission(getActivity());

							MntUtil.sendToast(getContext(), R.string.permission_msg_desc_deactivate);
						}
					}break;

					case R.id.btnNext:
					{
						//모두 승인된 상태라면
                        if (MntPermission.checkPermission(getContext(), MntPermission.PERMISSION).length == 0)
                        {
                            // Added on top with a back-stack entry, so Back returns to this
                            // screen.
                            Fragment fragment = new Fragment_visit_ready();
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.setCustomAnimations(R.anim.animation_left_in, R.anim.animation_left_out);
                            ft.add(R.id.content_frame, fragment, Fragment_visit_ready.TAG);
                            ft.addToBackStack(Fragment_visit_ready.TAG);
                            ft.commit();
                        }
                        else
						{
                            // With any permission denied, the screen stays and a toast asks the
                            // user to agree.
                            MntUtil.sendToast(getContext(), R.string.common_mobilesticker_permission_agree_dsc);
                        }
					}break;
				}
			}
			catch (Exception e) 
			{
				MntLog.writeE(TAG, e);
			}
		}
	};
}
