/*
 * Shows the section's entry screen with two buttons: one opens the story library fragment for
 * mCategoryIdMusic, the other opens the network host list. While wiring the buttons, it also
 * requests a device token from AudioInfoManager. A valid token is stored on the shared app
 * context, and a failure clears it to an empty string. onResume sets the title bar's title, source
 * type and visibility while the fragment is shown. A reload dialog can be opened and dismissed,
 * with at most one instance held at a time.
 */
package com.minelix.solo.idaddy.fragment;

import android.text.TextUtils;
import android.view.View;

import com.minelix.library.framework.OnDialogDestroyListener;
import com.minelix.library.view.PressedAllListener;
import com.minelix.library.widget.PostToast;
import com.minelix.solo.R;
import com.minelix.solo.fragment.BaseSupportFragment;
import com.minelix.solo.fragment.InfoDialogFragment;
import com.minelix.solo.idaddy.audioinfo.AudioInfoManager;
import com.minelix.solo.idaddy.audioinfo.model.AudioDeviceToken;
import com.minelix.solo.idaddy.net.OnCommonResult;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.minelix.solo.util.SOURCE_TYPE;

public class IdaddyMainFragment extends BaseSupportFragment
{
	private static final String TAG = "IdaddyMainFragment";
	View mBtnMusic;
	View mBtnComic;
	

	@Override
	public void initViews(View view)
	{
		super.initViews(view);
		
		mPostToast = new PostToast(getActivity());
		
		InitAllView(view);
	}

	private boolean first = true;

	private boolean mLoading = false;
	
	protected void InitAllView(View view)
	{
		mBtnMusic = view.findViewById(R.id.btn_music);
		mBtnMusic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IdaddyMusicFragment fragment = new IdaddyMusicFragment();
				fragment.setCategoryId(mCategoryIdMusic);
				
				fragment.setIfNeedChangeMainTile(true);
				// The title joins the source name, a middle dot and the story library label.
				fragment.setMainTitle(getActivity().getString(R.string.source_idaddy)+getActivity().getString(R.string.middle_dot)+getActivity().getString(R.string.txt_idaddy_story_library));
				showNewFragment(fragment);
			}
		});
		mBtnMusic.setOnTouchListener(new PressedAllListener());
		
		
		View btnRadio = view.findViewById(R.id.btn_radio);
		btnRadio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IdaddyHostListFragment fragment = new IdaddyHostListFragment();
				fragment.setRadioType(IdaddyHostListFragment.RADIO_TYPE_Network);
				fragment.setMainTitle(getActivity().getString(R.string.txt_idaddy_hot));
				fragment.setIfNeedChangeMainTile(true);
				showNewFragment(fragment);
			}
		});
		btnRadio.setOnTouchListener(new PressedAllListener());
		// The token is requested each time the view is built. A successful response replaces the
		// stored token only when the new one is non-empty; otherwise the previous value stays.
		AudioInfoManager.getInstance(getActivity()).refreshDeviceToken(new OnCommonResult<AudioDeviceToken>() {
			
			@Override
			public void setOnResult(boolean isOk, AudioDeviceToken data) 
			{
				if(isOk && data!=null && data.data!=null)
				{
					if(!TextUtils.isEmpty(data.data.device_token))
					{
						mAppContext.Idaddy_device_token = data.data.device_token;
					}
				}
			}

			@Override
			public void onFailedResult(String msg) 
			{
				// On failure the stored token is reset to an empty string rather than kept.
				mAppContext.Idaddy_device_token = "";
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(!isShowed())
		{
			return;
		}
		if(first)
		{
			first = false;
		}
		// Title, source type and visibility are set on every resume while shown, so the bar
		// carries this screen's title each time it returns to the front.
		if(mSupportFragmentManage.getTitleBar()!=null)
		{
			mSupportFragmentManage.getTitleBar().setTitle(getResources().getString(R.string.source_idaddy), 0);
			mSupportFragmentManage.getTitleBar().setSourceType(SOURCE_TYPE.SOURCE_TYPE_XM);
			mSupportFragmentManage.getTitleBar().setVisible(true);
		}
		if(mSupportFragmentManage.getBottomBar()!=null)
		{
			mSupportFragmentManage.getBottomBar().setVisible(true);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private CommonRequest mXimalaya;
	long mCategoryIdComic = -1;
	/**
	 * Category passed to the music fragment; -1 by default.
	 */
	long mCategoryIdMusic = -1;
	
	InfoDialogFragment mDialogReload;
	PostToast mPostToast;
	/**
	 * Creates and shows the dialog only when none is held. The destroy listener clears the field,
	 * so a later call can show a new dialog.
	 */
	void openDialogReload()
	{
		if(mDialogReload==null)
		{
			mDialogReload = new InfoDialogFragment();
			mDialogReload.setHasOkButton(true);
			mDialogReload.setOnClickBtnListener(new InfoDialogFragment.OnClickBtnListener() {
				
				@Override
				public void onClickBtnOk() {
					
				}
				
				@Override
				public void onClickBtnCancel() {
					
				}
			});
			mDialogReload.setOnDialogDestroyListener(new OnDialogDestroyListener() {
				
				@Override
				public void onDestroy() {
					mDialogReload = null;
				}
			});
			mDialogReload.show(mFragmentManager);
		}
	}
	
	/**
	 * dismissAllowingStateLoss lets this run even after the fragment state has been saved. The
	 * field is cleared right away instead of waiting for the destroy listener.
	 */
	public void dismissDialogReload()
	{
		if(mDialogReload!=null)
		{
			mDialogReload.dismissAllowingStateLoss();
			mDialogReload = null;
		}
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_idaddy_main;
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
}
