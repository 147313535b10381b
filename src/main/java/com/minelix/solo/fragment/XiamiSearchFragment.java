/*
 * Builds the search screen: a keyword field and confirm button send a search-all request, and the
 * result is handed to four child list fragments. The fragments are shown in a ViewPager under a
 * scrollable row of radio-button tabs. initViews fills mListTagInfo in display order, then
 * initAllViews wires the views, initTagList gives each tag its page index and creates or reuses
 * its fragment, and InitScrollTitle inflates one button per tag. Tabs and pages stay in step both
 * ways: a checked button moves the pager, and a selected page checks its button and scrolls it to
 * the centre. The pager adapter is attached only after a successful search.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.minelix.library.basis.Log;
import com.minelix.library.sortlistview.ClearEditText;
import com.minelix.library.widget.PostToast;
import com.minelix.solo.R;
import com.minelix.solo.xiami.IXiamiDataCallback;
import com.minelix.solo.xiami.XiamiCommonRequest;
import com.minelix.solo.xiami.data.HotWords;
import com.minelix.solo.xiami.data.SearchAll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XiamiSearchFragment extends BaseSupportFragment {
	private String TAG = "xiamiSearch";
	private PostToast mPostToast;
	private Context mContext;
	private ClearEditText mClearEditText;
	ListView resultList;
	private ViewGroup mParentTitle;
	private HorizontalScrollView mScrollTitle;
	private List<TagInfo> mListTagInfo;

	LinearLayout mNoResultLayout;
	private View mResult_scroll_view;
	private MediaPagerAdapter mMediaPagerAdapter;
	private ViewPager mViewPagerMedia;
	private List<FragmentInfo> mListFragmentInfo;
	private Button mSearchConfirmBtn;

	/**
	 * Constants start at 1 to 4, but initTagList overwrites each value with its tag's position,
	 * and updateFragmentPager then uses getValue as an index into mListFragmentInfo. Enum
	 * constants are single shared instances, so the rewritten values are seen by every instance of
	 * this fragment.
	 */
	private enum scroll_title{
		TRACKS(1), ARTIST(2), ALBUM(3), COLLECTS(4);
		private int value;
		private scroll_title(int value){
			this.value=value;
		}
		public int getValue(){
			return value;
		}
		public void setValue(int _value){
			value=_value;
		}
	}
	private View.OnClickListener mSearchBtnClkLinstener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			Log.d(TAG, "Button is clicked,so search all songs!!!");
			final String keyWord = mClearEditText.getText().toString();
			// An empty keyword sends no request.
			if (TextUtils.isEmpty(keyWord))
				return;

			HashMap<String, Object> params = new HashMap<String, Object>();
			// The keyword travels under the parameter key; a failed search is logged and leaves
			// the screen unchanged.
			params.put("key", keyWord);
			XiamiCommonRequest.getSearchAll(params,
					new IXiamiDataCallback<SearchAll>() {

						@Override
						public void onSuccess(SearchAll songslist) {
							Log.d(TAG, "searchall success: " + songslist);
							if (isViewDestroyed())
								return;
							// Pages are filled before the result area is made visible; a response
							// arriving after the view is destroyed is dropped.
							updateFragmentPager(songslist, keyWord);
							mResult_scroll_view.setVisibility(View.VISIBLE);
						}

						@Override
						public void onError(int errorcode, String message) {
							Log.d(TAG, "search all failed ,error code = "
									+ errorcode + " message = " + message);
							if (isViewDestroyed())
								return;
						}
					});
		}
	};

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			mListTagInfo.get(position).btn.setChecked(true);

			// scroll so that the selected title button is centered
			int nItemWidth = mScrollTitle.getRight() - mScrollTitle.getLeft();
			int bntItemWidth = (mListTagInfo.get(position).btn.getRight() - mListTagInfo
					.get(position).btn.getLeft());
			int scrollValue = mListTagInfo.get(position).btn.getLeft()
					- nItemWidth / 2 + bntItemWidth / 2;
			if(scrollValue < 0)scrollValue = 0;
			mScrollTitle.smoothScrollTo(scrollValue, 0);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		mSupportFragmentManage.getTitleBar().setVisible(false);
	}

	public void getHotKey() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Requests hot words with limit 50; the response is logged, and both callbacks stop once
		// the view is destroyed.
		params.put("limit", 50);
		XiamiCommonRequest.getSearchHotWords(params,
				new IXiamiDataCallback<HotWords>() {

					@Override
					public void onSuccess(HotWords songslist) {
						Log.d(TAG, "HOTWORDS = " + songslist);
						if (isViewDestroyed())
							return;

					}

					@Override
					public void onError(int errorcode, String message) {
						Log.d(TAG, "errorcode = " + errorcode + " message = "
								+ message);
						if (isViewDestroyed())
							return;
					}
				});
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		mListTagInfo = new ArrayList<TagInfo>();
		mListFragmentInfo = new ArrayList<FragmentInfo>();
		mPostToast = new PostToast(getActivity());

		// The order of these adds fixes the page order: tracks, album, artist, collects. After
		// initTagList, TRACKS, ALBUM, ARTIST and COLLECTS therefore map to 0, 1, 2 and 3.
		mListTagInfo.add(new TagInfo(getResources().getString(R.string.track),scroll_title.TRACKS));
		mListTagInfo.add(new TagInfo(getResources().getString(R.string.album),scroll_title.ALBUM));
		mListTagInfo.add(new TagInfo(getResources().getString(R.string.artist_str),scroll_title.ARTIST));
		mListTagInfo.add(new TagInfo(getResources().getString(R.string.Collects_str),scroll_title.COLLECTS));

		initAllViews(view);
	}

	public void initAllViews(View view) {

		ImageButton mSearchBtn = (ImageButton) view
				.findViewById(R.id.btn_search_back);
		mSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSupportFragmentManage.onFragmentPop();// close current fragment
			}
		});
		mContext = this.getActivity();

		resultList = (ListView) view.findViewById(R.id.search_result_list);
		mNoResultLayout = (LinearLayout) view
				.findViewById(R.id.no_result_page);

		// Built on the child fragment manager so the page fragments belong to this fragment; it is
		// not set on the pager until a search succeeds.
		mMediaPagerAdapter = new MediaPagerAdapter(getChildFragmentManager());
		mViewPagerMedia = (ViewPager) view.findViewById(R.id.pager_media);
		mParentTitle = (ViewGroup) view.findViewById(R.id.parent_title);
		mScrollTitle = (HorizontalScrollView) view
				.findViewById(R.id.scroll_title);
		mResult_scroll_view = view.findViewById(R.id.viewPage_layout);
		mSearchConfirmBtn = (Button) view
				.findViewById(R.id.search_confirm_btn);
		mClearEditText = (ClearEditText) view
				.findViewById(R.id.edit_search_content);
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		mSearchConfirmBtn.setOnClickListener(mSearchBtnClkLinstener);
		mViewPagerMedia.setOnPageChangeListener(mOnPageChangeListener);
		// initTagList appends to mListFragmentInfo, which initViews has just recreated empty, so
		// each view creation ends with one page per tag, four in all.
		initTagList();
		InitScrollTitle();
	}

	private void updateFragmentPager(SearchAll all, String keyWord) {
		// Each lookup depends on the enum values rewritten by initTagList; the casts hold because
		// initTagList put a fragment of the matching class at that index.
		XiamiTrackListFragment songFragment = (XiamiTrackListFragment) mListFragmentInfo.get(scroll_title.TRACKS.getValue()).fragment;
		songFragment.setOriTrackLists(all.getSongs(),all.getSongCount());
		songFragment.setKeyWord(keyWord);

		XiamiAlbumListFragment albumFragment = (XiamiAlbumListFragment) mListFragmentInfo.get(scroll_title.ALBUM.getValue()).fragment;
		albumFragment.setOriAlbumLists(all.getAlbums(),all.getAlbumCount());
		albumFragment.setKeyWord(keyWord);

		XiamiArtistListFragment artistFragment = (XiamiArtistListFragment) mListFragmentInfo.get(scroll_title.ARTIST.getValue()).fragment;
		artistFragment.setOriArtistLists(all.getArtists(),all.getArtistCount());
		artistFragment.setKeyWord(keyWord);

		XiamiCollectListFragment collectFragment = (XiamiCollectListFragment) mListFragmentInfo.get(scroll_title.COLLECTS.getValue()).fragment;
		collectFragment.setOriCollectLists(all.getCollects(),all.getCollectCount());
		collectFragment.setKeyWord(keyWord);

		// Checks the first tab and sets the adapter again; on the first search this is what makes
		// the pages appear at all.
		if (mListTagInfo.size() > 0)
			mListTagInfo.get(0).btn.setChecked(true);
		mViewPagerMedia.setAdapter(mMediaPagerAdapter);
		mViewPagerMedia.invalidate();
	}

	protected  void InitScrollTitle(){
		for(TagInfo info : mListTagInfo){
			addTitleButtonView(info);
		}
		// The guard keeps an empty tag list from failing on get(0).
		if(mListTagInfo.size() > 0){
			mListTagInfo.get(0).btn.setChecked(true);
		}
	}


	public class TagInfo {
		public TagInfo(String str, scroll_title i) {
			tagName = str;
			title = i;
		}

		public String tagName;
		public scroll_title title;
		/**
		 * btn is filled by addTitleButtonView; index is filled by initTagList and is the page this
		 * tab selects.
		 */
		public RadioButton btn;
		public int index;
	}

	class FragmentInfo {

		public FragmentInfo(Fragment f, String t) {
			fragment = f;
			title = t;
		}

		public Fragment fragment;
		public String title;
	}

	public void initTagList() {
		// the enum values are rewritten to the page index of each tag
		for (TagInfo info : mListTagInfo) {
			// indexOf finds each entry's own position because the TagInfo objects are distinct and
			// compare by identity.
			info.index = mListTagInfo.indexOf(info);
			info.title.setValue(info.index);
		}


		for (TagInfo info : mListTagInfo) {
			switch (info.title) {
			case TRACKS:
				// Reusing a fragment that the child manager kept across re-creation avoids a
				// second instance. FragmentPagerAdapter reattaches the retained one instead of
				// calling getItem, so the pager and this list point at the same object.
				Fragment oldSongs = retainedPage(info.index);
				XiamiTrackListFragment songsFragment = oldSongs instanceof XiamiTrackListFragment
						? (XiamiTrackListFragment) oldSongs : new XiamiTrackListFragment();
				songsFragment.setSearchTrackType();
				mListFragmentInfo.add(new FragmentInfo(songsFragment,
						info.tagName));
				break;
			case ALBUM:
				Fragment oldAlbum = retainedPage(info.index);
				XiamiAlbumListFragment albumFragment = oldAlbum instanceof XiamiAlbumListFragment
						? (XiamiAlbumListFragment) oldAlbum : new XiamiAlbumListFragment();
				albumFragment.setShowSearchResult();
				mListFragmentInfo.add(new FragmentInfo(albumFragment,
						info.tagName));
				break;
			case COLLECTS:
				Fragment oldCollects = retainedPage(info.index);
				XiamiCollectListFragment collectsFragment = oldCollects instanceof XiamiCollectListFragment
						? (XiamiCollectListFragment) oldCollects : new XiamiCollectListFragment();
				collectsFragment.setShowSearchResult(true);
				mListFragmentInfo.add(new FragmentInfo(collectsFragment,
						info.tagName));
				break;
			case ARTIST:
				Fragment oldArtist = retainedPage(info.index);
				XiamiArtistListFragment artistFragment = oldArtist instanceof XiamiArtistListFragment
						? (XiamiArtistListFragment) oldArtist : new XiamiArtistListFragment();
				artistFragment.setShowSearchResult();
				mListFragmentInfo.add(new FragmentInfo(artistFragment,
						info.tagName));
				break;

			}
		}
	}

	/**
	 * Returns the page fragment that the child fragment manager still holds under the pager's tag.
	 */
	private Fragment retainedPage(int index) {
		// The tag follows FragmentPagerAdapter's default naming of container view id plus item id,
		// where the item id is the position.
		return getChildFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pager_media + ":" + index);
	}

	void addTitleButtonView(TagInfo info) {

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching so the layout params below can be set before addView; the
		// layout's root must be a RadioButton for the cast to succeed.
		View view = inflater.inflate(R.layout.xm_viewpager_title_item,
				mParentTitle, false);
		RadioButton btn = (RadioButton) view;
		info.btn = btn;
		view.setTag(info);
		btn.setText(info.tagName);
		btn.setTag(info);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				RadioButton btn = (RadioButton) v;
				// Only a click that leaves the button checked moves the pager, to the index stored
				// in the button's tag.
				if(btn.isChecked()){
					TagInfo info = (TagInfo)v.getTag();
					mViewPagerMedia.setCurrentItem(info.index);
				}
			}
		});
		// Weight 1 on every button shares the row's spare width evenly among them.
		view.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		mParentTitle.addView(view);
	}

	class MediaPagerAdapter extends FragmentPagerAdapter {
		public MediaPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Count and pages come straight from mListFragmentInfo. getItem returns the prebuilt
			// fragment rather than a new one, so the setters called in updateFragmentPager reach
			// the page that is shown.
			return mListFragmentInfo.size();
		}

		@Override
		public Fragment getItem(int position) {
			Log.d(TAG, "getPosistion " + position);
			return mListFragmentInfo.get(position).fragment;
		}

	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.xiami_search_layout;
	}
	@Override
	public String getFragmentName() {
		return "XiamiSearchFragment";
	}
}
