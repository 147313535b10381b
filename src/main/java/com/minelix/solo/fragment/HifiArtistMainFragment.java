/*
 * Builds a tabbed artist browser. On the first resume, loadCategory fetches the artist categories
 * once. onGetCAtegoryList then turns each category into a TagInfo for a title radio button and a
 * FragmentInfo for a pager page, both in server order. InitAdatper binds MediaPagerAdapter, which
 * creates one HifiArtistListFragment per category. It also links buttons and pages both ways: a
 * checked button selects its page, and a selected page checks its button and scrolls the title
 * strip. Weak references to the created list fragments let hide and show changes be passed on to
 * them.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;

import com.minelix.library.basis.Log;
import com.minelix.library.widget.PostToast;
import com.minelix.solo.R;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.IHifiDataCallback;
import com.minelix.solo.hifi.data.ArtistCategory;
import com.minelix.solo.hifi.data.ArtistCategoryList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HifiArtistMainFragment extends BaseSupportFragment {
	
	private static final String TAG = "HifiArtistMainFragment";
	
	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_xm_music;
	}
	
	@Override
	public String getFragmentName() {
		return TAG;
	}
	
	/**
	 * index is the category's position in the server list and equals its pager page; btn is filled
	 * in by addTitleButtonView.
	 */
	public class TagInfo{
		public String tagName; 
		public int index;
		public int id;
		public RadioButton btn;
		public TagInfo(String name, int idx,int id) {
			tagName = name;
			index = idx;
			this.id = id;
		}
	}
	
	/**
	 * Per-page data for MediaPagerAdapter: the title, and the category id that the child list
	 * receives as its artist id.
	 */
	class FragmentInfo{
		public String title;
		public long id;
		public FragmentInfo(String title, long id) {
			this.title = title;
			this.id = id;
		}
	}
	
	MediaPagerAdapter mMediaPagerAdapter;
	ViewPager mViewPagerMedia;
	List<TagInfo> mListTagInfo;
	List<FragmentInfo> mListFragmentInfo;
	ViewGroup mParentTitle;
	HorizontalScrollView mScrollTitle;
	
	private boolean first = true;
	
	PostToast mPostToast;
	View mListEmptyView;
	View mListErrorView;
	
	/**
	 * Holds list fragments created by the pager adapter without keeping them alive, so
	 * onHiddenChanged can reach the ones still present.
	 */
	ArrayList<WeakReference<HifiArtistListFragment>> mWeakReferenceList = new ArrayList<WeakReference<HifiArtistListFragment>>();
	
	private boolean mIfNeedChangeMainTile;
    private String mMainTitle;
	
	@Override
	public void initViews(View view) {
		super.initViews(view);
		
		mListTagInfo = new ArrayList<TagInfo>();
		mListFragmentInfo = new ArrayList<FragmentInfo>();
		mPostToast = new PostToast(getActivity());
		first = true;
		
		InitAllView(view);
	}
	
	/**
	 * Blocks a second category request while one is pending; it is reset on success and on error
	 * so a retry can run.
	 */
	private boolean mLoading = false;
	
	protected void InitAllView(View view) {
		mListEmptyView = view.findViewById(R.id.list_empty_view);
		mListErrorView = view.findViewById(R.id.list_error_view);
		mMediaPagerAdapter = new MediaPagerAdapter(getChildFragmentManager());
		mViewPagerMedia = (ViewPager) view.findViewById(R.id.pager_media);
		mParentTitle = (ViewGroup)view.findViewById(R.id.parent_title);
		mScrollTitle = (HorizontalScrollView) view.findViewById(R.id.scroll_title);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Nothing loads and no bar changes unless isShowed reports true; the first such resume
		// triggers the single category load.
		if (!isShowed()) {
			return;
		}
		if (first) {
			first = false;
			loadCategory();
		}
		
		if (mSupportFragmentManage.getTitleBar() != null) {
			if (mIfNeedChangeMainTile) {
				mSupportFragmentManage.getTitleBar().setTitle(mMainTitle,0);
			}
			mSupportFragmentManage.getTitleBar().setVisible(true);
		}
		if (mSupportFragmentManage.getBottomBar() != null) {
			mSupportFragmentManage.getBottomBar().setVisible(true);
		}
	}

	public void setIfNeedChangeMainTile(boolean isNeed) {
		mIfNeedChangeMainTile = isNeed;
	}

	public void setMainTitle(String title) {
		mMainTitle = title;
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (mWeakReferenceList != null) {
			for ( WeakReference<HifiArtistListFragment> w : mWeakReferenceList) {
				HifiArtistListFragment f = w.get();
				if (f != null) {
					f.onHiddenChanged(hidden);
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void loadCategory() {
		if (mLoading) {
			return;
		}
		mLoading = true;
		HifiCommonRequest.getArtistCategory(new HashMap<String, Object>(), new IHifiDataCallback<ArtistCategoryList>() {

			@Override
			public void onSuccess(ArtistCategoryList data) {
				Log.d(TAG, "data="+data);
				if (isViewDestroyed()) {
					return;
				}
				
				// A null response or list leaves the views as they were; an empty list swaps the
				// pager for the empty view.
				if( data != null && data.getList() != null) {
					Log.d(TAG, "getArtistCategory ok,data.getList()="+data.getList());
					if (data.getList().size() > 0) {
						mViewPagerMedia.setVisibility(View.VISIBLE);
						mListEmptyView.setVisibility(View.GONE);
						mListErrorView.setVisibility(View.GONE);
					}
					else {
						mViewPagerMedia.setVisibility(View.GONE);
						mListEmptyView.setVisibility(View.VISIBLE);
						mListErrorView.setVisibility(View.GONE);
					}
					onGetCAtegoryList(data.getList());
				}
				mLoading = false;
			}

			@Override
			public void onError(int errorCode, String message) {
				if (isViewDestroyed()) {
					return;
				}
				mLoading = false;
				
				// The error view is shown and a tap on it sends the request again.
				mListErrorView.setVisibility(View.VISIBLE);
				mListErrorView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isViewDestroyed()) {
							loadCategory();
						}
					}
				});
			}
			
		});
		
	}

	public void onGetCAtegoryList(List<ArtistCategory> datas) {
		// Each category becomes one TagInfo whose index matches its list position, so the third
		// category gets index 2 and pager page 2. One FragmentInfo per tag follows in the same
		// order.
		mWeakReferenceList.clear();
		int index = 0;
		for (ArtistCategory item:datas) {
			mListTagInfo.add(new TagInfo(item.getName(),index,item.getId()));
			index++;
		}
		for (TagInfo item:mListTagInfo) {
			mListFragmentInfo.add(new FragmentInfo(item.tagName,item.id));
		}
		InitAdatper();
	}
	
	/**
	 * Runs after both lists are filled, since the adapter sizes itself from mListFragmentInfo and
	 * onPageSelected reads each tag's button.
	 */
	protected void InitAdatper() {
		mViewPagerMedia.setAdapter(mMediaPagerAdapter);
		mViewPagerMedia.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Centering example: with a 400 px strip and a button at left 500 and width 100, x
				// is 500 - 200 + 50 = 350. A button near the start gives a negative x, which is
				// clamped to 0.
				mListTagInfo.get(position).btn.setChecked(true);
				// scroll the title bar so the selected button is centred
				int scollViewWidth = mScrollTitle.getRight() - mScrollTitle.getLeft();
				int btnWidth = mListTagInfo.get(position).btn.getRight() - mListTagInfo.get(position).btn.getLeft();
				int x = mListTagInfo.get(position).btn.getLeft() - scollViewWidth / 2 + btnWidth / 2;
				if( x < 0)
					x = 0;
				mScrollTitle.smoothScrollTo(x, 0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		for (TagInfo item:mListTagInfo) {
			addTitleButtonView(item);
		}
		if (mListTagInfo.size() > 0) {
			mListTagInfo.get(0).btn.setChecked(true);
		}
	}
		
	void addTitleButtonView(TagInfo item) {
		RadioButton titleButton;
		// Inflating with attachToRoot false keeps the parent's layout params; the button is then
		// added by hand, followed by a divider view.
		LayoutInflater  inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.xm_viewpager_title_item, mParentTitle,false);
		titleButton = (RadioButton) v;
		item.btn = titleButton;
		v.setTag(item);
		titleButton.setText(item.tagName);
		titleButton.setTag(item);
		titleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RadioButton btn = (RadioButton) v;
				// Acts only when the click left the button checked; setCurrentItem then fires
				// onPageSelected, which checks it again and scrolls the strip.
				if (btn.isChecked()) {
					TagInfo tag = (TagInfo) v.getTag();
					mViewPagerMedia.setCurrentItem(tag.index);					
				}
			}
		});
		mParentTitle.addView(v);
		View divder = inflater.inflate(R.layout.viewpager_divder_item, mParentTitle,false);
		mParentTitle.addView(divder);
			
	}
	
	class MediaPagerAdapter extends FragmentPagerAdapter{

		public MediaPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mListFragmentInfo.size();
		}

		/**
		 * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position. Each
		 * new list gets the category id as its artist id and is flagged as under a view pager, so
		 * its onResume leaves the first load to onVisible.
		 */
		@Override
		public Fragment getItem(int position) {
			FragmentInfo info = mListFragmentInfo.get(position);
			HifiArtistListFragment fragment = new HifiArtistListFragment();
			fragment.setArtistId(info.id);
			fragment.setIsUnderViewPager(true);
			mWeakReferenceList.add(new WeakReference<HifiArtistListFragment>(fragment));
			return fragment;
		}
		
	}
}
