/*
 * Shows a pager of album lists for one category, set through setCategoryId before the fragment is
 * shown. The first resume while shown fetches that category's tags with CommonRequest.getTags.
 * onGetTagList builds a fixed first tab plus one tab per tag, and each page is an
 * XmAlbumListFragment for the category and the tab's title. A row of radio buttons mirrors the
 * tabs: clicking a button moves the pager, and selecting a page checks its button and scrolls the
 * row to centre it. The tag result decides whether the pager, the empty view or the error view is
 * visible. Pages are tracked weakly so hide and show changes can be passed on to them.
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
import com.minelix.solo.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XmMusicFragment extends BaseSupportFragment
{
	private static final String TAG = "XmMusicFragment";

    MediaPagerAdapter				mMediaPagerAdapter;
    ViewPager 						mViewPagerMedia;
	/**
	 * Holds one entry per tab; each entry's index equals its position here, and addTitleButtonView
	 * later stores the entry's button in it.
	 */
	List<TagInfo>					mListTagInfo;
	List<FragmentInfo>				mListFragmentInfo;
	ViewGroup 						mParentTitle;
	HorizontalScrollView			mScrollTitle;

	private String 					mMainTitle;
	private boolean         		mIfNeedChangeMainTile;


	/**
	 * Holds the title of one pager page; getItem passes it to the album list as the tag name.
	 */
	class FragmentInfo
	{
		public String title;
		public FragmentInfo(String title)
		{
			this.title = title;
		}
	}


	class MediaPagerAdapter extends FragmentPagerAdapter
	{

		public MediaPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The page count comes from mListFragmentInfo, which stays empty until onGetTagList
			// fills it.
			return mListFragmentInfo.size();
		}

		@Override
		public Fragment getItem(int i) {

			// Each page gets the shared category id and its own title as the tag name, so the
			// first page uses the fixed first-tab label.
			FragmentInfo info = mListFragmentInfo.get(i);
            XmAlbumListFragment fragment = new XmAlbumListFragment();
			fragment.setCategoryId(mCategoryId);
			fragment.setTagName(info.title);
			fragment.setIsUnderViewPager(true);

			// Weak references keep the pages out of this fragment's own lifetime, and
			// onHiddenChanged walks this list.
			mWeakReferenceList.add(new WeakReference<XmAlbumListFragment>(fragment));

			return fragment;
		}
	}

	 ArrayList<WeakReference<XmAlbumListFragment>> mWeakReferenceList=new ArrayList<>();
	
	private boolean first = true;

	/**
	 * Stays -1 until setCategoryId is called. loadTags sends this value, so it must be set before
	 * the first resume while shown.
	 */
	long mCategoryId = -1;

	@Override
	public int getFragmentLayoutResId()
	{
		return R.layout.fragment_xm_music;
	}

	@Override
	public String getFragmentName()
	{
		return TAG;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		// Both lists start empty for each new view, and first is reset so the tags load again.
		mListTagInfo = new ArrayList<TagInfo>();
		mListFragmentInfo = new ArrayList<XmMusicFragment.FragmentInfo>();
		first = true;
		InitAllView(view);
	}
	
	protected void InitAllView(View parent_view) {
		mListEmptyView = parent_view.findViewById(R.id.list_empty_view);
		mListErrorView = parent_view.findViewById(R.id.list_error_view);

	    // The child fragment manager makes the album pages belong to this fragment.
	    mMediaPagerAdapter = new MediaPagerAdapter(getChildFragmentManager());
	    mViewPagerMedia = (ViewPager) parent_view.findViewById(R.id.pager_media);
	    mParentTitle = (ViewGroup) parent_view.findViewById(R.id.parent_title);

	    mScrollTitle = (HorizontalScrollView) parent_view.findViewById(R.id.scroll_title); 
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (!isShowed())
		{
			return;
		}
		
		// Tags load only on the first resume while shown after each view creation.
		if (first) {
			first = false;
			loadTags(mCategoryId);
		}
		if (mSupportFragmentManage.getTitleBar() != null)
		{
			if (mIfNeedChangeMainTile) {
				mSupportFragmentManage.getTitleBar().setTitle(mMainTitle, 0);
			}
			mSupportFragmentManage.getTitleBar().setVisible(true);
		}
		if (mSupportFragmentManage.getBottomBar() != null) {
			mSupportFragmentManage.getBottomBar().setVisible(true);
		}
	}

	public void setIfNeedChangeMainTile(boolean sign) {
		mIfNeedChangeMainTile = sign;
	}

	public void setMainTitle(String title) {
		mMainTitle = title;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden){
		super.onHiddenChanged(hidden);
		// Passes the hidden state on to every tracked page that is still alive; entries whose page
		// has been collected are skipped.
		if (mWeakReferenceList!=null) {
			for (WeakReference<XmAlbumListFragment> weak : mWeakReferenceList) {
				XmAlbumListFragment fragment = weak.get();
				if (fragment!=null){
					fragment.onHiddenChanged(hidden);
				}
			}
		}
	}

    @Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void setCategoryId(long id)
	{
		mCategoryId = id;
	}
	
	private 	boolean 		mLoading = false;
	public void loadTags(long category_id)
	{
		if (mLoading)
		{
			return;
		}
		mLoading = true;
		Map<String, String> map = new HashMap<String, String>();
		// The category id is sent as a decimal string, so id 3 becomes "3".
		map.put("category_id", ""+category_id);
		map.put("type", "0");
		
		CommonRequest.getTags(map, new IDataCallBack<TagList>() {
			@Override
			public void onSuccess(TagList object) {

				mLoading = false;
				if (isViewDestroyed()) {
					return;
				}

				// A null result or null list leaves every view as it was. An empty list shows the
				// empty view and still reaches onGetTagList, which builds only the fixed tab.
				if (object != null && object.getTagList() != null) {
					if (object.getTagList().size() > 0) {
						mViewPagerMedia.setVisibility(View.VISIBLE);
						mListEmptyView.setVisibility(View.GONE);
						mListErrorView.setVisibility(View.GONE);
					} else {
						mViewPagerMedia.setVisibility(View.GONE);
						mListEmptyView.setVisibility(View.VISIBLE);
						mListErrorView.setVisibility(View.GONE);
					}
					onGetTagList(object.getTagList());
				}
			}

			@Override
			public void onError(int code, String message) {
				Log.d(TAG,"getCategories error,code="+code+",message="+message);

				mLoading = false;
				if (isViewDestroyed()) {
					return;
				}

				// On failure, only the error view stays visible.
				mViewPagerMedia.setVisibility(View.GONE);
				mListEmptyView.setVisibility(View.GONE);
				mListErrorView.setVisibility(View.VISIBLE);
			}
		});
	}

	public void onGetTagList(List<Tag> listTag)
	{
		// Tracking of album pages starts over for the new tab set.
		mWeakReferenceList.clear();
		mListTagInfo.clear();
		// The fixed tab takes index 0 and each tag follows in order. For tags A and B this gives
		// fixed 0, A 1, B 2, which are the page numbers the buttons pass to setCurrentItem.
		mListTagInfo.add(new TagInfo("推荐", 0, null));
		int index=1;
		for (Tag item : listTag)
		{
			mListTagInfo.add(new TagInfo(item.getTagName(), index, null));
			index++;
		}

		for (TagInfo item : mListTagInfo)
		{
			// Adds one page per tab, each titled with its tab name.
			mListFragmentInfo.add(new FragmentInfo(item.tagName));
		}

		InitAdatper();
	}

	public class TagInfo
	{
		public String tagName;
		public String coverUrl;
		public int index;
		public RadioButton btn;
		public TagInfo(String tagName, int index, String coverUrl)
		{
			this.tagName = tagName;
			this.index = index;
			this.coverUrl = coverUrl;
		}
	}

	protected void InitAdatper() {
		// The adapter is attached only after the lists are filled, so getCount sees every tab.
		mViewPagerMedia.setAdapter(mMediaPagerAdapter);

		mViewPagerMedia.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mListTagInfo.get(position).btn.setChecked(true);

				// The scroll offset centres the button: left = button left - row width/2 + button
				// width/2. With a 400 px row and a 100 px button at 500, this gives 350 and puts
				// the button's centre at the row's middle. A button at 50 would give -100, which
				// is clamped to 0.
				int Width = mScrollTitle.getRight()-mScrollTitle.getLeft();
				int btnWidth = mListTagInfo.get(position).btn.getRight()-mListTagInfo.get(position).btn.getLeft();
				int left = mListTagInfo.get(position).btn.getLeft()-Width/2 + btnWidth/2;
				if (left < 0) {
					left = 0;
				}
				mScrollTitle.smoothScrollTo(left, 0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		for (TagInfo item : mListTagInfo)
		{
			addTitleButtonView(item);
		}
		// Checks the first button so the row matches page 0, which the pager shows first.
		if (mListTagInfo.size() > 0) {
			mListTagInfo.get(0).btn.setChecked(true);
		}
	}

	void addTitleButtonView(TagInfo item) {
		LayoutInflater inflate = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// Inflating with attachToRoot false takes layout params from mParentTitle, and the view is
		// added explicitly below.
		View view = inflate.inflate(R.layout.xm_viewpager_title_item, mParentTitle, false);
		RadioButton btn = (RadioButton)view;
		item.btn = btn;
		// The TagInfo is stored as the view's tag so the click handler can read the page index
		// back.
		view.setTag(item);
		btn.setText(item.tagName);
		btn.setTag(item);
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RadioButton chk = (RadioButton)v;
				// Moves the pager only when the click leaves the button checked.
				if (chk.isChecked()) {
					TagInfo clickItem = (TagInfo)v.getTag();
					mViewPagerMedia.setCurrentItem(clickItem.index);
				}
			}
		});
		mParentTitle.addView(view);

		// A divider follows each button, so the row alternates button, divider.
		View divder = inflate.inflate(R.layout.viewpager_divder_item, mParentTitle, false);
		mParentTitle.addView(divder);
	}
	View mListEmptyView;
	View mListErrorView;
}
