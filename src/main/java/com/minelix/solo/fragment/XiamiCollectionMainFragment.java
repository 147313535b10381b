/*
 * Hosts a collection list as a child fragment and switches it between recommended collections and
 * keyword search results. initViews adds the child and keeps a reference so the buttons and the
 * tags screen can drive it. The hot and new buttons set the search sort type and reload. The title
 * opens a tags fragment whose change callback reads the search flag and keyword from the app
 * context, swaps which buttons are visible and reloads the child.
 */
package com.minelix.solo.fragment;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.minelix.solo.R;

public class XiamiCollectionMainFragment extends BaseSupportFragment {
	private static final String TAG = "XiamiCollectionMainFragment";
	CheckBox mBtnRecommend;
	CheckBox mBtnHot;
	CheckBox mBtnNew;
	TextView mBtnTitle;
	private boolean first;
	private boolean mIfNeedChangeMainTile;
	private String mMainTitle;
	
	XiamiCollectListFragment mXiamiCollectListFragment;

	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);
		first = true;

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		BaseSupportFragment fragment = new XiamiCollectListFragment();
		transaction.add(R.id.parent_list, fragment, fragment.getFragmentName());
		transaction.commitAllowingStateLoss();
		// All the button handlers and the tags callback use this reference to reach the child.
		mXiamiCollectListFragment = (XiamiCollectListFragment) fragment;
		InitAllView(rootView);
	}
	
	protected void InitAllView(View rootView) {
		// recommend button onclick
		mBtnRecommend = (CheckBox) rootView.findViewById(R.id.btn_recommend);
		mBtnRecommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBtnRecommend.setChecked(true);
			}		
		});
		
		// hot button onclick
		mBtnHot = (CheckBox) rootView.findViewById(R.id.btn_hot);
		mBtnHot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sort type is set before setOnChange, because the reload that setOnChange
				// starts reads it.
				mXiamiCollectListFragment.setSortType("hot");
				mXiamiCollectListFragment.setOnChange();
				mBtnHot.setChecked(true);
				// Hot and new act as a pair: checking one unchecks the other.
				mBtnNew.setChecked(false);
			}		
		});

		// new button onclick
		mBtnNew = (CheckBox) rootView.findViewById(R.id.btn_new);
		mBtnNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mXiamiCollectListFragment.setSortType("new");
				mXiamiCollectListFragment.setOnChange();
				mBtnHot.setChecked(false);
				mBtnNew.setChecked(true);
			}		
		});

		mBtnTitle = (TextView) rootView.findViewById(R.id.btn_title);
		mBtnTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XiamiCollectionTagsFragment nextFragment = new XiamiCollectionTagsFragment();
				nextFragment.addOnChangeListener(mOnChangeListener);
				showNewFragment(nextFragment);
			}		
		});
		
		// The sort buttons stay hidden until the tags screen switches to search mode.
		mBtnHot.setVisibility(View.GONE);
		mBtnNew.setVisibility(View.GONE);
	}
	
	public void setIfNeedChangeMainTile(boolean ifNeedChangeMainTile){
		mIfNeedChangeMainTile = ifNeedChangeMainTile;
	}
	
	public void setMainTitle(String mainTitle){
		mMainTitle = mainTitle;
	}
	
	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_xiami_collect_main;
	}

	@Override
	public String getFragmentName() {
		return "XiamiCollectionMainFragment";
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(!isShowed())
		{
			return;
		}
		
		if (first) {
			first = false;
		}
		
		if (mSupportFragmentManage.getTitleBar() != null) {
			// The title is replaced only when setIfNeedChangeMainTile(true) was called; the bar is
			// shown either way.
			if(mIfNeedChangeMainTile){
				mSupportFragmentManage.getTitleBar().setTitle(mMainTitle, R.drawable.icon_xiami_logo);
			}
			mSupportFragmentManage.getTitleBar().setVisible(true);		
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
	
	XiamiCollectionTagsFragment.OnChangeListener mOnChangeListener = new XiamiCollectionTagsFragment.OnChangeListener(){

		@Override
		public void onChange() {
			// Search mode and keyword must reach the child before setOnChange, which restarts
			// paging and loads with them.
			mXiamiCollectListFragment.setShowSearchResult(mAppContext.mXiamiCollectionIsLoadFromSearch);
			mXiamiCollectListFragment.setKeyWord(mAppContext.mXiamiCollectionKeyWord);
			if(mAppContext.mXiamiCollectionIsLoadFromSearch){
				// In search mode the sort buttons replace the recommend box; otherwise the
				// reverse.
				mBtnRecommend.setVisibility(View.GONE);
				mBtnHot.setVisibility(View.VISIBLE);
				mBtnNew.setVisibility(View.VISIBLE);
			}else{
				mBtnRecommend.setVisibility(View.VISIBLE);
				mBtnHot.setVisibility(View.GONE);
				mBtnNew.setVisibility(View.GONE);
			}
			mBtnTitle.setText(mAppContext.mXiamiCollectionKeyWord);
			mXiamiCollectListFragment.setOnChange();
		}
	};
	
}
