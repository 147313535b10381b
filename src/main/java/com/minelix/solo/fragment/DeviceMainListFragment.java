/*
 * Hosts the device music browser: a view pager with folder, track, album and artist pages, topped
 * by a scrollable strip of radio buttons that mirrors the current page. initViews builds one
 * FragmentInfo for each page; InitAllView then wires the pager and adds a title button for each
 * entry. The list index, the pager position and FragmentInfo.index all agree, which lets page
 * changes check the matching button and button clicks move the pager. onResume and onPause pass
 * their lifecycle calls on to the child pages and tell the folder page when it is shown or hidden.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.minelix.library.basis.Log;
import com.minelix.solo.R;

import java.util.ArrayList;
import java.util.List;
import com.minelix.solo.util.SOURCE_TYPE;

public class DeviceMainListFragment  extends BaseSupportFragment{

	private static final String TAG = "DeviceMainListFragment";
	private boolean first;
	MediaPagerAdapter mMediaPagerAdapter;
	ViewGroup mParentTitle;
	HorizontalScrollView mScrollTitle;
	ViewPager mViewPagerMedia;

	private boolean mIsHidden = false;
	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_device_main_list;
	}


	@Override
	public void initViews(View view) {
		super.initViews(view);


		// The folder page is a tree browser or a flat folder list, depending on the app setting;
		// either way it is page 0.
		if(mAppContext.mShowTreeFile)
		{
			DeviceFolderListFragment folderFragment = new DeviceFolderListFragment();
			// Marks each page as living in a pager, so it loads when it becomes visible rather
			// than on resume.
			folderFragment.setIsUnderViewPager(true);
			mListFragmentInfo.add(new FragmentInfo(folderFragment, R.string.folder, R.drawable.sbtn_folder, 0));				
		}
		else
		{
			DeviceTrackFolderListFragment folderFragment = new DeviceTrackFolderListFragment();
			folderFragment.setIsUnderViewPager(true);
			mListFragmentInfo.add(new FragmentInfo(folderFragment, R.string.folder, R.drawable.sbtn_folder, 0));
		}
		DeviceTrackListFragment trackFragment = new DeviceTrackListFragment();
		trackFragment.setIsUnderViewPager(true);
		mListFragmentInfo.add(new FragmentInfo(trackFragment, R.string.track, R.drawable.sbtn_track, 1));

		DeviceAlbumListFragment artistFragment = new DeviceAlbumListFragment();
		artistFragment.setIsUnderViewPager(true);
		mListFragmentInfo.add(new FragmentInfo(artistFragment, R.string.album, R.drawable.sbtn_album, 2));

		DeviceArtistListFragment artistFragment2 = new DeviceArtistListFragment();
		artistFragment2.setIsUnderViewPager(true);
		mListFragmentInfo.add(new FragmentInfo(artistFragment2, R.string.artist, R.drawable.sbtn_artist, 3));

		InitAllView(view);
	}
	/**
	 * 初始各相关视图
	 */
	protected void InitAllView(View view) {

		first = true;
		mMediaPagerAdapter = new MediaPagerAdapter(getChildFragmentManager());
		mViewPagerMedia = (ViewPager) view.findViewById(R.id.pager_media);
		// A limit of five exceeds the four pages, so the pager keeps every page alive and no page
		// reloads when the user swipes back.
		mViewPagerMedia.setOffscreenPageLimit(5);
		mParentTitle = (ViewGroup) view.findViewById(R.id.parent_title);
		mScrollTitle = (HorizontalScrollView) view.findViewById(R.id.scroll_title);
		mViewPagerMedia.setAdapter(mMediaPagerAdapter);
		mViewPagerMedia.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

				mListFragmentInfo.get(arg0).btn.setChecked(true);

				int container = mScrollTitle.getRight() - mScrollTitle.getLeft();
				int child = mListFragmentInfo.get(arg0).btn.getRight() - mListFragmentInfo.get(arg0).btn.getLeft();
				int scrolllen = mListFragmentInfo.get(arg0).btn.getLeft();

				// scroll so that the selected button is centred in the title bar
				scrolllen = scrolllen - container/2 + child/2;
				// Buttons near the start would give a negative offset, so it is clamped to 0.
				if(scrolllen<0)
				{
					scrolllen = 0;
				}
				mScrollTitle.smoothScrollTo(scrolllen, 0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		for(FragmentInfo f : mListFragmentInfo)
		{
			addTitleButtonView(f);
		}
		if(mListFragmentInfo.size() > 0)
		{
			// Checks the first button to match the pager's initial page 0.
			mListFragmentInfo.get(0).btn.setChecked(true);
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// Stops early when the fragment is not being shown, so a hidden instance does not take
		// over the title and bottom bars.
		if(!isShowed())
		{
			return;
		}
		if(first)
		{
			first = false;
		}
		if (mSupportFragmentManage.getTitleBar() != null){
			mSupportFragmentManage.getTitleBar().setTitle(getResources().getString(R.string.music_device), 0);
			mSupportFragmentManage.getTitleBar().setVisible(true);
			mSupportFragmentManage.getTitleBar().setSourceType(SOURCE_TYPE.SOURCE_TYPE_DEVICE);
		}
		if (mSupportFragmentManage.getBottomBar() != null){
			mSupportFragmentManage.getBottomBar().setVisible(true);
		}

		for(FragmentInfo f : mListFragmentInfo)
		{
			if(f.fragment.isAdded())
			{
				// Child pages only get onResume forwarded once they are attached to the child
				// fragment manager.
				f.fragment.onResume();
			}
		}
		// Gets the current page's fragment by pager position, which relies on list order matching
		// pager positions.
		Fragment currentFragment = mListFragmentInfo.get(mViewPagerMedia.getCurrentItem()).fragment;

		if(mAppContext.mShowTreeFile)
		{
			if(currentFragment instanceof DeviceFolderListFragment)
			{
				if(currentFragment.isVisible())
				{
					Log.d(TAG, "notify Devicefolder fragment");
					((DeviceFolderListFragment) currentFragment).notifyShow();
				}
			}
		}
		else
		{
			if(currentFragment instanceof DeviceTrackFolderListFragment)
			{			
				Log.d(TAG, "notify DeivceTrackfolder fragment");
				if(currentFragment.isVisible())
				{
					((DeviceTrackFolderListFragment) currentFragment).notifyShow();
				}
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		for(FragmentInfo f : mListFragmentInfo)
		{
			if(f.fragment.isAdded())
			{
				f.fragment.onPause();
			}
			// When the pause comes from hiding the fragment, only a visible
			// DeviceFolderListFragment is told it is hidden.
			if(isHidden())
			{
				mIsHidden = true;
				if(f.fragment instanceof DeviceFolderListFragment)
				{
					if(f.fragment.isVisible())
					{
						Log.d(TAG, "notify Deivcefolder fragment");
						((DeviceFolderListFragment) f.fragment).notifyHide();
					}
				}
			}
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	class MediaPagerAdapter extends FragmentPagerAdapter{

		public MediaPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mListFragmentInfo.size();
		}

		@Override
		public Fragment getItem(int position) {
			Log.d(TAG, "getItem===================="+position);
			// Hands back the fragment already built in initViews, not a new one, so each page
			// keeps the settings made there.
			return mListFragmentInfo.get(position).fragment;
		}

	}
	List<FragmentInfo> mListFragmentInfo = new ArrayList<FragmentInfo>();
	class FragmentInfo{
		public Fragment fragment;
		public Drawable drawable;
		public String title;
		public int index;
		public RadioButton btn;
		/**
		 * index must equal the entry's position in mListFragmentInfo, because the title button
		 * click passes it to setCurrentItem.
		 */
		public FragmentInfo(Fragment fragment, int resTitleId, int resBgId, int index) {
			super();
			this.fragment = fragment;
			this.title = getResources().getString(resTitleId);
			this.drawable = getResources().getDrawable(resBgId);
			// A drawable has no bounds of its own, so they are set here to its intrinsic size.
			drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
			this.index = index;
		}

	}

	void addTitleButtonView(FragmentInfo item)
	{
		LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching so the button can be set up first; addView below then gives
		// it layout params from mParentTitle, which the cast to RadioGroup.LayoutParams expects to
		// be a RadioGroup.
		RadioButton btn = (RadioButton) factory.inflate(R.layout.device_viewpager_title_item, mParentTitle, false);
		item.btn = btn;
		btn.setTag(item);
		btn.setText(item.title);
		btn.setTag(item);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RadioButton btn = (RadioButton) arg0;
				// Only a button that is now checked moves the pager; the radio group unchecks the
				// one before it.
				if(!btn.isChecked())
				{
					return;
				}
				FragmentInfo info = (FragmentInfo) arg0.getTag();
				mViewPagerMedia.setCurrentItem(info.index);

			}
		});
		mParentTitle.addView(btn);

		RadioGroup.LayoutParams layoutParams = (RadioGroup.LayoutParams) btn.getLayoutParams();    			
		// Weight 1 with full width lets the buttons share the strip.
		layoutParams.weight = 1;
		layoutParams.width = RadioGroup.LayoutParams.MATCH_PARENT;
		btn.setLayoutParams(layoutParams);
		// A divider view is added after every button, including the last.
		View l = factory.inflate(R.layout.viewpager_divder_item, mParentTitle, false);
		mParentTitle.addView(l);
	}
}
