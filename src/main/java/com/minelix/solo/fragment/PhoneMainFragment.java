/*
 * Shows four local music list pages (folder, track, album and artist) in a ViewPager and keeps a
 * row of radio buttons in step with whichever page is showing. initViews fills mListFragmentInfo
 * before InitAllView builds the pager adapter, because the adapter takes its page count and pages
 * straight from that list. The list's order fixes each page's index: 0 is folder, 1 track, 2 album
 * and 3 artist. onResume and onPause pass the lifecycle calls on to each child page that is
 * already added. mIsHidden tells the folder page to hide when this fragment pauses while hidden,
 * and to show again on the next resume.
 */
package com.minelix.solo.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.minelix.library.basis.Log;
import com.minelix.solo.R;

import java.util.ArrayList;
import java.util.List;
import com.minelix.solo.util.SOURCE_TYPE;

public class PhoneMainFragment extends BaseSupportFragment {
	private static final String TAG = "PhoneMainFragment";
	private boolean first = true;
	/**
	 * Set in onPause when this fragment is hidden, and cleared by the next onResume that gets past
	 * the isShowed check; only that cleared case calls notifyShow on the folder page.
	 */
	private boolean mIsHidden = false;		//用来标示目前是否是被隐藏的
	
	//音乐界面相关定义
	RadioButton mBtnTrack;
	RadioButton mBtnArtist;
	RadioButton mBtnAlbum;
	RadioButton mBtnFolder;
	MediaPagerAdapter mMediaPagerAdapter;
	ViewPager mViewPagerMedia;
	
	/**
	 * Pairs a child page with a title, and its position in mListFragmentInfo is that page's pager
	 * index.
	 */
	class FragmentInfo
	{
		public FragmentInfo(Fragment frag, String title)
		{
			fragment = frag;
			this.title = title;
		}
		public Fragment fragment;
		public String title;
	}
	/**
	 * The order of adds in initViews must match the hardcoded indexes in onPageSelected and in the
	 * button click listeners; changing one means changing all three.
	 */
	List<FragmentInfo> mListFragmentInfo = new ArrayList<FragmentInfo>();
	
	@Override
	public void initViews(View view) {
		super.initViews(view);
		// 创建本地的folderlist fragment
		PhoneFolderListFragment fragmentFolder = new PhoneFolderListFragment();
		fragmentFolder.setIsUnderViewPager(true);
		mListFragmentInfo.add(new FragmentInfo(fragmentFolder, "Folder"));

		// 创建本地的track list fragment
		PhoneTrackListFragment fragmentTrack = new PhoneTrackListFragment();
		fragmentTrack.setIsUnderViewPager(true);
		mListFragmentInfo.add(new FragmentInfo(fragmentTrack, "Track"));

		// 创建本地的album list fragment
		PhoneAlbumListFragment fragmentAlbum = new PhoneAlbumListFragment();
		fragmentAlbum.setIsUnderViewPager(true);
		mListFragmentInfo.add(new FragmentInfo(fragmentAlbum, "Album"));
		// 创建本地的artist list fragment
		PhoneArtistListFragment fragmentArtist = new PhoneArtistListFragment();
		fragmentArtist.setIsUnderViewPager(true);
		mListFragmentInfo.add(new FragmentInfo(fragmentArtist, "Artist"));

		// 初始化View

		InitAllView(view);
	}

	/**
	 * Must run after mListFragmentInfo is filled, because the adapter created here reads its size
	 * and entries.
	 */
	protected void InitAllView(View view) {
		mBtnTrack = (RadioButton) view.findViewById(R.id.btn_track);
		mBtnArtist = (RadioButton) view.findViewById(R.id.btn_artist);
		mBtnAlbum = (RadioButton) view.findViewById(R.id.btn_album);
		mBtnFolder = (RadioButton) view.findViewById(R.id.btn_folder);

		// The child fragment manager makes the pages children of this fragment, so they are
		// attached and detached with it.
		mMediaPagerAdapter = new MediaPagerAdapter(getChildFragmentManager());
		mViewPagerMedia = (ViewPager) view.findViewById(R.id.pager_media);
		mViewPagerMedia.setAdapter(mMediaPagerAdapter);
		mViewPagerMedia.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {
				// Maps a page index to its button, e.g. swiping to page 2 checks mBtnAlbum. Any
				// index above 3 leaves the buttons unchanged.
				switch (position) {
				case 0:
					mBtnFolder.setChecked(true);
					break;
				case 1:
					mBtnTrack.setChecked(true);
					break;
				case 2:
					mBtnAlbum.setChecked(true);
					break;
				case 3:
					mBtnArtist.setChecked(true);
					break;
				default:
					break;
				}
			}
		});
		mBtnFolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The pager moves only when the click leaves the button checked, using that
				// button's fixed page index.
				if (mBtnFolder.isChecked()) {
					mViewPagerMedia.setCurrentItem(0);
				}
			}
		});
		mBtnTrack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBtnTrack.isChecked()) {
					mViewPagerMedia.setCurrentItem(1);
				}
			}
		});
		mBtnAlbum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBtnAlbum.isChecked()) {
					mViewPagerMedia.setCurrentItem(2);
				}
			}
		});
		mBtnArtist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBtnArtist.isChecked()) {
					mViewPagerMedia.setCurrentItem(3);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// When this fragment is not showing, the title bar, bottom bar and child pages are left
		// untouched.
		if(!isShowed()){
			return;
		}
		if (first) {
			first = false;
		}

		if (mSupportFragmentManage.getTitleBar() != null) {
			mSupportFragmentManage.getTitleBar().setTitle(getResources().getString(R.string.music_phone), 0);
			mSupportFragmentManage.getTitleBar().setVisible(true);
			mSupportFragmentManage.getTitleBar().setSourceType(SOURCE_TYPE.SOURCE_TYPE_PHONE);
		}
		if (mSupportFragmentManage.getBottomBar() != null) {
			mSupportFragmentManage.getBottomBar().setVisible(true);
		}

		// Only pages the adapter has already added get onResume; pages not yet created are
		// skipped.
		for (FragmentInfo info : mListFragmentInfo) {
			if (info.fragment.isAdded()) {
				info.fragment.onResume();
			}
		}

		if (mIsHidden) {
			mIsHidden = false;
			// The current pager item indexes the list directly, e.g. item 0 gives the folder page,
			// which gets notifyShow only if it is visible.
			Fragment fragment = mListFragmentInfo.get(mViewPagerMedia.getCurrentItem()).fragment;
			if (fragment instanceof PhoneFolderListFragment) {
				Log.d(TAG, "notify phonefolder fragment");
				if (fragment.isVisible()) {
					PhoneFolderListFragment fragment2 = (PhoneFolderListFragment) fragment;
					fragment2.notifyShow();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		for (FragmentInfo info : mListFragmentInfo) {
			if (info.fragment.isAdded()) {
				info.fragment.onPause();
			}
		}
		// isHidden() is true when this fragment has been hidden through a fragment transaction,
		// which is what arms mIsHidden for the next resume.
		if (isHidden()) {
			mIsHidden = true;
			Fragment fragment = mListFragmentInfo.get(mViewPagerMedia.getCurrentItem()).fragment;
			if (fragment instanceof PhoneFolderListFragment) {
				Log.d(TAG, "notify phonefolder fragment");
				if (fragment.isVisible()) {
					PhoneFolderListFragment fragment2 = (PhoneFolderListFragment) fragment;
					fragment2.notifyHide();
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * FragmentPagerAdapter calls getItem only for a position it has no fragment for yet, and
	 * reuses that fragment afterwards, so each list entry is handed out once per fragment manager.
	 */
	class MediaPagerAdapter extends FragmentPagerAdapter {
		public MediaPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mListFragmentInfo.size();
		}

		@Override
		public Fragment getItem(int index) {
			Log.d(TAG, "getItem====================" + index);
			return mListFragmentInfo.get(index).fragment;
		}
	}
	
	/*
	 * 函数：获取Fragment布局id
	 * 输出：
	 * @return Fragment布局id
	 */
	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_phone_main;
	}

	/*
	 * 函数：获取Fragment名字 输入：无 输出：返回Fragment名字
	 */
	@Override
	public String getFragmentName() {
		return "PhoneMainFragment";
	}
}
