/*
 * Shows a music home page: it fetches the main-page data, or reuses the copy cached in
 * mAppContext, filters and sorts its menus, and builds a top picture carousel plus a grid of menu
 * sections. onResume uses the first flag to choose between loading data and just restarting the
 * carousel timer. onGetMainPageData fills mTopCoverInfoList for PictureAdapter, inflates grid
 * layouts in pairs and keeps the grid menus in mFirstPageData for the title-click listener. A
 * Handler moves the carousel every three seconds and reposts itself; onPause removes its messages.
 * Image clicks open a track list for the album id stored on the view.
 */
package com.minelix.solo.fragment;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minelix.library.text.Str;
import com.minelix.solo.R;
import com.minelix.solo.coverflow.core.PagerContainer;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.HifiTools;
import com.minelix.solo.hifi.IHifiDataCallback;
import com.minelix.solo.hifi.data.FirstPage;
import com.minelix.solo.hifi.data.Menu;
import com.minelix.solo.hifi.data.SliderContent;
import com.minelix.solo.util.UtilHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * HIFI 首页
 * 
 */
public class HifiMainPageFragment extends BaseSupportFragment {

	private static final String TAG = "HifiMainPageFragment";

	/**
	 * Message code for the carousel timer; also the only message code the Handler acts on.
	 */
	private static final int CHANGE_PICTURE = 1001;

	/**
	 * Number of indicator dots created in InitAllView and the point where the Handler wraps the
	 * page index. It also caps the carousel entries taken from the display-order-1 menu.
	 */
	private int MAX_SHOW_PIC = 3;

	private ViewPager mViewPagerTopCover;
	private ViewGroup mViewPoints;

	LayoutInflater mInflater;

	/**
	 * Backs PictureAdapter and is cleared and refilled on each onGetMainPageData call; the adapter
	 * holds this same list object.
	 */
	private ArrayList<HifiAlbumInfo> mTopCoverInfoList = null;
	private ArrayList<HifiAlbumInfo> mMenuListInfoList = null;

	/**
	 * Receives only the grid menus (display order above 2) and is passed to the recommend fragment
	 * on a title click; set to null in onDestroyView.
	 */
	private FirstPage mFirstPageData = new FirstPage();
	
	/**
	 * True after initViews and after a failed request; onResume clears it when it loads or reuses
	 * data.
	 */
	private boolean first = true;
	private boolean mLoading = false;

	/**
	 * Count of carousel entries actually added, at most MAX_SHOW_PIC; limits the dots updated in
	 * onPageScrolled.
	 */
	private int mTopShowedPicCounts = 0;
	private boolean mHasFixPicViewHeight = false;

	/**
	 * Shared by the Handler, which advances it, and the page listener, which sets it to the
	 * scrolled page so auto-advance continues from a manual swipe.
	 */
	private int mCurrentPos = 0;

	private int mChangePicTime = 5;
	PagerContainer mPageContainer = null;
	boolean mIsDownloadLocked = false;

	/**
	 * Each CHANGE_PICTURE advances mCurrentPos and wraps it, so with MAX_SHOW_PIC 3 it runs 0, 1,
	 * 2, 0. It then highlights the matching dot and posts the next message three seconds later.
	 * One chain runs until onPause removes the messages or the view is destroyed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Returning without reposting ends the chain once the view is gone, so no destroyed
			// views are touched.
			if(mIsViewDestroyed)
				return;
			if (msg.what == CHANGE_PICTURE) {
				if (mCurrentPos < MAX_SHOW_PIC) {
					mCurrentPos++;
					if (mCurrentPos == MAX_SHOW_PIC) {
						mCurrentPos = 0;
					}
				}
				mViewPagerTopCover.setCurrentItem(mCurrentPos);
				if (mTopPictureAdapter != null) {
					mTopPictureAdapter.notifyDataSetChanged();
				}
				for (int i = 0; i < MAX_SHOW_PIC; i++) {
					ImageView imageView = (ImageView) mViewPoints.getChildAt(i);
					if (i == mCurrentPos) {
						imageView.setImageResource(R.drawable.icon_white_point);
					} else {
						imageView.setImageResource(R.drawable.icon_white_point_1);
					}
				}
				// Reposting here is what keeps the carousel moving; nothing else schedules the
				// next step.
				mHandler.sendEmptyMessageDelayed(CHANGE_PICTURE, 1000 * 3);
			}
		};
	};

	/**
	 * Links one cover view to its album id, title and URL, and stores itself on the view under
	 * R.id.tag_first so mAlbumOnClickListener can read it back. The layout-id constructor inflates
	 * a new view and leaves loading to PictureAdapter.instantiateItem. The View constructor wraps
	 * an existing grid view and starts the Glide load at once.
	 */
	private class HifiAlbumInfo {
		public HifiAlbumInfo(String url, String title, long id, int layoutId) {
			this.coverUrl = url;
			// mInflater must already be set by initViews before any entry is built; the null
			// parent lets the ViewPager add the view later.
			mView = mInflater.inflate(layoutId, null);
			this.title = title;
			mView.setTag(R.id.tag_first, this);
			this.id = id;
			mView.setOnClickListener(mAlbumOnClickListener);
			bitmap = null;
		}

		public HifiAlbumInfo(String url, String title, long id, View view) {
			this.coverUrl = url;
			mView = view;
			this.title = title;
			final long gettedId = id;
			this.id = gettedId;
			mView.setTag(R.id.tag_first, this);
			mView.setOnClickListener(mAlbumOnClickListener);
			// The view passed in must be an ImageView, or this cast throws.
			Glide.with(mFragment).load(url).into((ImageView)mView);
		}

		public String coverUrl;
		private Bitmap bitmap;
		public long id;
		private View mView;
		public String title;

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		public Bitmap getBimap() {
			return bitmap;
		}

		public View getView() {
			return mView;
		}

		public ImageView getImageView() {
			// The cast works only when the held view is an ImageView; instantiateItem makes the
			// same assumption.
			return (ImageView)mView;
		}

		private boolean mHasGetImage = false;

		public boolean hasGetImage() {
			return mHasGetImage;
		}

		public void setmHasGetImage(boolean mHasGetImage) {
			this.mHasGetImage = mHasGetImage;
		}

		private static final int TAG_KEY = 1001;
	}
	
	/**
	 * Recreates both info lists and the inflater before InitAllView, so later layout code has
	 * somewhere to add entries.
	 */
	@Override
	public void initViews(View baseView) {
		super.initViews(baseView);
		first = true;
		mTopCoverInfoList = new ArrayList<HifiAlbumInfo>();
		mMenuListInfoList = new ArrayList<HifiAlbumInfo>();
		mInflater = getActivity().getLayoutInflater();

		InitAllView(baseView);
	}

	/**
	 * Empties and drops the menu data and info lists; initViews recreates the lists.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mFirstPageData.getMenus() != null) {
			mFirstPageData.getMenus().clear();
		}
		mFirstPageData = null;
		mTopCoverInfoList.clear();
		mTopCoverInfoList = null;
		mMenuListInfoList.clear();
		mMenuListInfoList = null;
	}

	private ViewGroup mMenu_list_page;

	View mListEmptyView ;
	View mListErrorView ;
	View mToolBtnPage ;
	View mMainContent;

	/**
	 * Finds the content, empty and error views, makes the carousel area square and creates one
	 * indicator dot per possible picture, with the first one highlighted. It also wires the menu,
	 * search, recommend and artist buttons.
	 */
	protected void InitAllView(View root) {
		mMainContent = root.findViewById(R.id.scroll_content);
		mMenu_list_page = (ViewGroup)root.findViewById(R.id.content_menu_page);
		mListEmptyView = root.findViewById(R.id.list_empty_view);
		mListErrorView = root.findViewById(R.id.list_error_view);

		mViewPagerTopCover = (ViewPager) root.findViewById(R.id.pager_picture);

		// The height is set to the screen width, so a 1080-pixel-wide screen gets a 1080 by 1080
		// carousel area.
		int value = UtilHelp.getScreenMetrics(getActivity()).widthPixels;
		FrameLayout pic_page = (FrameLayout) root.findViewById(R.id.pic_page);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,value);
		pic_page.setLayoutParams(params);

		mViewPoints = (ViewGroup) root.findViewById(R.id.layout_viewgroup);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		for (int i = 0; i < MAX_SHOW_PIC; i++) {
			ImageView imageView = new ImageView(getActivity());
			android.view.ViewGroup.LayoutParams param = new android.view.ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(param);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setPadding(0, 0, 15, 15);
			if (i == 0) {
				imageView.setImageResource(R.drawable.icon_white_point);
			} else {
				imageView.setImageResource(R.drawable.icon_white_point_1);
			}
			mViewPoints.addView(imageView);
		}

		mToolBtnPage = root.findViewById(R.id.tool_btn_page);

		root.findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops this fragment off the fragment stack.
				mSupportFragmentManage.onFragmentPop();
			}
		});
		root.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AllSearchResultFragment allSearchResultFragment = new AllSearchResultFragment();
				// Removes any existing fragment with the search fragment's name before showing a
				// new one, so at most one such instance stays registered.
				mSupportFragmentManage.removeFragment(allSearchResultFragment.getFragmentName());
				showNewFragment(allSearchResultFragment);
			}
		});
		root.findViewById(R.id.recomend_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFirstPageMainFragment(null, 0);
			}
		});

		root.findViewById(R.id.aritst_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HifiArtistMainFragment artistMainFragment = new HifiArtistMainFragment();
				artistMainFragment.setMainTitle(getActivity().getString(R.string.hifi_music)
						+getActivity().getString(R.string.middle_dot)
						+getActivity().getString(R.string.artist));
				artistMainFragment.setIfNeedChangeMainTile(true);
				showNewFragment(artistMainFragment);
			}
		});
	}

	/**
	 * Opens the recommend page with a composed title. The recommend button passes null and 0, so
	 * no data is set; title clicks pass the grid menus and a display order.
	 */
	void showFirstPageMainFragment(FirstPage data, int pos) {
		HifiFirstPageMainFragment fragment = new HifiFirstPageMainFragment();
		fragment.setMainTitle(getActivity().getString(R.string.hifi_music)
				+ getActivity().getString(R.string.middle_dot)
				+ getActivity().getString(R.string.recommend));
		fragment.setIfNeedChangeMainTile(true);
		if(data != null){
			fragment.setHasSettedData(data, pos);
		}
		showNewFragment(fragment);
	}

	/**
	 * Requests the main page asynchronously. On success with a menu list, it switches between
	 * content and empty views, caches COUNT and menus in mAppContext and builds the page. Null
	 * data or a null menu list leaves the views unchanged. On error it shows the error view and
	 * sets first so the next resume retries.
	 */
	void LoadMainPageData() {
		mLoading = true;
		HifiCommonRequest.getMainPage(new HashMap<String, String>(), new IHifiDataCallback<FirstPage>() {
			public void onSuccess(FirstPage data) {
				// The reply can arrive after the view is destroyed, so it stops here instead of
				// touching released views.
				if (isViewDestroyed()) {
					return;
				}
				if (data != null && data.getMenus() != null) {
					if (data.getMenus().size()>0){
						mMainContent.setVisibility(View.VISIBLE);
						mListEmptyView.setVisibility(View.GONE);
						if (mPageContainer != null) {
							mPageContainer.setVisibility(View.VISIBLE);
						}
						mListErrorView.setVisibility(View.GONE);
					}else {
						mMainContent.setVisibility(View.GONE);
						mViewPagerTopCover.setVisibility(View.GONE);
						mListEmptyView.setVisibility(View.VISIBLE);
						if (mPageContainer != null) {
							mPageContainer.setVisibility(View.GONE);
						}
						mListErrorView.setVisibility(View.GONE);
					}
					// With COUNT above zero cached here, a later first resume builds the page from
					// this copy without a new request.
					mAppContext.mHiFiFirstPageData.setCOUNT(data.getCOUNT());
					mAppContext.mHiFiFirstPageData.setMenus(data.getMenus());
					onGetMainPageData(data);
				}
				mLoading = false;
			}

			public void onError(int code, String msg) {
				if (isViewDestroyed()) {
					return;
				}
				mLoading = false;
				mViewPagerTopCover.setVisibility(View.GONE);
				mListEmptyView.setVisibility(View.GONE);
				mListErrorView.setVisibility(View.VISIBLE);
				// The next resume requests the page again after an error.
				first = true;
			}
		});
	}

	/**
	 * Copies each menu, dropping menus whose name contains "DTS" and, inside a menu, items of type
	 * goods or url or with a DTS title. Menus left with no items are dropped, so every kept menu
	 * has at least one item. The result is sorted by display order and then laid out.
	 */
	public void onGetMainPageData(FirstPage fdata) {
		List<Menu> data = new ArrayList<Menu>();
		for (Menu menu : fdata.getMenus()) {
			String menuname = menu.getMenuname();
			if (menuname != null) {
				if (menuname.matches(".*DTS.*")) {
					continue;
				}
			}
			Menu newMenu = new Menu();
			newMenu.setMenuname(menu.getMenuname());
			newMenu.setDisplayOrder(menu.getDisplayOrder());
			newMenu.setSliderContent(new ArrayList<SliderContent>());
			newMenu.setMenuid(menu.getMenuid());
			List<SliderContent> scl = newMenu.getSliderContent();
			boolean addMenu = false;
			for (SliderContent content : menu.getSliderContent()) {
				// Items of these types or titles are left out of the copy; the source menu is not
				// changed.
				if (Str.isEqual(content.getType(), "goods")
						|| Str.isEqual(content.getType(), "url")
						|| (content.getContentTitle() != null && content
								.getContentTitle().matches(".*(DTS.*)"))) {
					continue;
				} else {
					scl.add(content);
					addMenu = true;
				}
			}
			if (addMenu) {
				data.add(newMenu);
			}
		}
		// When nothing survives filtering, it shows a toast and returns before any adapter is set
		// or the timer is started.
		if (data.size() == 0) {
			mSupportFragmentManage.toast("列表为空");
			return;
		}
		mTopShowedPicCounts = 0;
		mTopCoverInfoList.clear();
		// Move each menu to the index given by its display order
		for(int i = 0; i < data.size(); i++){
			Menu one = data.get(i);
			// Display order is 1-based, so order 3 belongs at index 2. Each step swaps the held
			// menu into its slot and picks up the one it displaced. For orders [3,1,2] at i=0:
			// A(3) goes to index 2 and C(2) is taken, C goes to index 1 and B(1) is taken, then
			// curPos is 0, so B lands at 0, giving [1,2,3].
			int curPos = one.getDisplayOrder() - 1;
			int steps = 0;
			// The loop stops on orders outside the list, and steps caps the swaps at data.size()
			// per index, so duplicate orders cannot loop forever.
			while (curPos != i && curPos >= 0 && curPos < data.size() && steps++ < data.size()) {
				Menu tmpMenu = one;
				one = data.get(curPos);
				data.set(curPos, tmpMenu);
				curPos = one.getDisplayOrder() - 1;
			}
			data.set(i, one);

		}
		
		View menuContent = null;
		int currentMenu = 0;

		// Display order 1 feeds the carousel, order 2 is skipped, and menus with fewer than five
		// items are skipped. Remaining menus fill grid layouts in pairs, and only their first five
		// items are shown.
		for (Menu menu : data) {
			if (menu.getDisplayOrder() == 1) {
				List<SliderContent> list1 = menu.getSliderContent();
				// Filtering guarantees at least one item, so get(0) has an element.
				SliderContent data1 = list1.get(0);
				// Takes at most MAX_SHOW_PIC items, so a five-item menu gives three carousel
				// entries; a null item stops the loop at the next check.
				for( int i = 0 ;i < MAX_SHOW_PIC && i < list1.size() && data1!=null; i++){
					data1 = list1.get(i);
					mTopShowedPicCounts++;
					// The carousel uses the big-image URL built from each item's image URL, while
					// grid entries use the image URL as is.
					mTopCoverInfoList.add(new HifiAlbumInfo(
							HifiTools.genBigImageUrl(data1.getImgUrl()), data1.getContentTitle(),
							data1.getContentId(),
							R.layout.hifi_image_layout));
				}

			} else if (menu.getDisplayOrder() == 2) {
			} else if (menu.getSliderContent().size() < 5) {
				// Grid menus with fewer than five items are not laid out.
			} else {
				// currentMenu alternates 0 and 1: 0 inflates a new two-section layout and fills
				// section 0, and 1 fills section 1 of that same layout.
				if (currentMenu == 0) {
					menuContent = mInflater.inflate(R.layout.hifi_menu_conent_layout, null);
					mMenu_list_page.addView(menuContent);
					// Each cell is (screen width minus three margins) / 2 wide and two margins
					// shorter than that. With a 1080-pixel screen and a 20-pixel margin, that
					// gives 510 wide and 470 tall.
					DisplayMetrics dm = UtilHelp.getScreenMetrics(getActivity());
					int margin = getActivity().getResources().getDimensionPixelOffset(R.dimen.hifi_content_margin);
					margin = margin * 3;
					int width = dm.widthPixels;
					width = width - margin;
					width = width / 2;
					LinearLayout.LayoutParams params00 = (LinearLayout.LayoutParams)menuContent.findViewById(R.id.part_00).getLayoutParams();
					params00.width = width;
					params00.height = width - 2*getActivity().getResources().getDimensionPixelOffset(R.dimen.hifi_content_margin);
					FrameLayout part_00 = (FrameLayout) menuContent.findViewById(R.id.part_00);
					part_00.setLayoutParams(params00);

					LinearLayout.LayoutParams params01 = (LinearLayout.LayoutParams)menuContent.findViewById(R.id.part_01).getLayoutParams();
					params01.width = width;
					params01.height = width - 2*getActivity().getResources().getDimensionPixelOffset(R.dimen.hifi_content_margin);
					LinearLayout part_01 = (LinearLayout) menuContent.findViewById(R.id.part_01);
					part_01.setLayoutParams(params01);

					LinearLayout.LayoutParams params10 = (LinearLayout.LayoutParams)menuContent.findViewById(R.id.part_10).getLayoutParams();
					params10.width = width;
					params10.height = width - 2*getActivity().getResources().getDimensionPixelOffset(R.dimen.hifi_content_margin);
					FrameLayout part_10 = (FrameLayout) menuContent.findViewById(R.id.part_10);
					part_10.setLayoutParams(params10);

					LinearLayout.LayoutParams params11 = (LinearLayout.LayoutParams)menuContent.findViewById(R.id.part_11).getLayoutParams();
					params11.width = width;
					params11.height = width -2* getActivity().getResources().getDimensionPixelOffset(R.dimen.hifi_content_margin);
					LinearLayout part_11 = (LinearLayout) menuContent.findViewById(R.id.part_11);
					part_11.setLayoutParams(params11);

					List<SliderContent> list2 = menu.getSliderContent();
					HifiAlbumInfo info;
					SliderContent data2;
					TextView tv = (TextView)menuContent.findViewById(R.id.content_title_tv_0);
					tv.setText(menu.getMenuname());
					View titleLayout = menuContent.findViewById(R.id.content_title_layout_0);
					// The display order stored here is read back by mContentTitleOnClickListener
					// and passed as the position.
					titleLayout.setTag(menu.getDisplayOrder());
					titleLayout.setOnClickListener(mContentTitleOnClickListener);


					// Only the first cover of a section shows an artist name; the other four show
					// titles only.
					data2 = list2.get(0);
					info = new HifiAlbumInfo(data2.getImgUrl(),
							data2.getContentTitle(),
							data2.getContentId(),
							menuContent.findViewById(R.id.image_view_00));
					mMenuListInfoList.add(info);
					tv = (TextView)menuContent.findViewById(R.id.cover_title_00);
					tv.setText(data2.getContentTitle());
					tv = (TextView)menuContent.findViewById(R.id.cover_artist_00);
					tv.setText(data2.getArtistName());

					data2 = list2.get(1);
					info = new HifiAlbumInfo(data2.getImgUrl(),
							data2.getContentTitle(),
							data2.getContentId(),
							menuContent.findViewById(R.id.image_view_01));
					tv = (TextView)menuContent.findViewById(R.id.cover_title_01);
					tv.setText(data2.getContentTitle());
					mMenuListInfoList.add(info);

					data2 = list2.get(2);
					info = new HifiAlbumInfo(data2.getImgUrl(),
							data2.getContentTitle(),
							data2.getContentId(),
							menuContent.findViewById(R.id.image_view_02));
					tv = (TextView)menuContent.findViewById(R.id.cover_title_02);
					tv.setText(data2.getContentTitle());
					mMenuListInfoList.add(info);

					data2 = list2.get(3);
					info = new HifiAlbumInfo(data2.getImgUrl(),
							data2.getContentTitle(),
							data2.getContentId(),
							menuContent.findViewById(R.id.image_view_03));
					tv = (TextView)menuContent.findViewById(R.id.cover_title_03);
					tv.setText(data2.getContentTitle());
					mMenuListInfoList.add(info);

					data2 = list2.get(4);
					info = new HifiAlbumInfo(data2.getImgUrl(),
							data2.getContentTitle(),
							data2.getContentId(),
							menuContent.findViewById(R.id.image_view_04));
					tv = (TextView)menuContent.findViewById(R.id.cover_title_04);
					tv.setText(data2.getContentTitle());
					mMenuListInfoList.add(info);

					currentMenu = 1;
				} else if (currentMenu == 1) {
					// Reuses menuContent inflated for the previous grid menu, so this branch
					// relies on the pair having been started.
					List<SliderContent> list2 = menu.getSliderContent();
					HifiAlbumInfo info;
					SliderContent data2;
					TextView tv = (TextView)menuContent.findViewById(R.id.content_title_tv_1);
					tv.setText(menu.getMenuname());
					View titleLayout = menuContent.findViewById(R.id.content_title_layout_1);
					titleLayout.setTag(menu.getDisplayOrder());
					titleLayout.setOnClickListener(mContentTitleOnClickListener);


					data2 = list2.get(0);
					info = new HifiAlbumInfo(data2.getImgUrl(),
							data2.getContentTitle(),
							data2.getContentId(),
							menuContent.findViewById(R.id.image_view_10));
					mMenuListInfoList.add(info);
					tv = (TextView)menuContent.findViewById(R.id.cover_title_10);
					tv.setText(data2.getContentTitle());
					tv = (TextView)menuContent.findViewById(R.id.cover_artist_10);
					tv.setText(data2.getArtistName());

					data2 = list2.get(1);
					info = new HifiAlbumInfo(data2.getImgUrl(),
							data2.getContentTitle(),
							data2.getContentId(),
							menuContent.findViewById(R.id.image_view_11));
					mMenuListInfoList.add(info);
					tv = (TextView)menuContent.findViewById(R.id.cover_title_11);
					tv.setText(data2.getContentTitle());



					data2 = list2.get(2);
					info = new HifiAlbumInfo(data2.getImgUrl(),
							data2.getContentTitle(),
							data2.getContentId(),
							menuContent.findViewById(R.id.image_view_12));
					mMenuListInfoList.add(info);
					tv = (TextView)menuContent.findViewById(R.id.cover_title_12);
					tv.setText(data2.getContentTitle());

					data2 = list2.get(3);
					info = new HifiAlbumInfo(data2.getImgUrl(),
							data2.getContentTitle(),
							data2.getContentId(),
							menuContent.findViewById(R.id.image_view_13));
					mMenuListInfoList.add(info);
					tv = (TextView)menuContent.findViewById(R.id.cover_title_13);
					tv.setText(data2.getContentTitle());

					data2 = list2.get(4);
					info = new HifiAlbumInfo(data2.getImgUrl(),
							data2.getContentTitle(),
							data2.getContentId(),
							menuContent.findViewById(R.id.image_view_14));
					mMenuListInfoList.add(info);
					tv = (TextView)menuContent.findViewById(R.id.cover_title_14);
					tv.setText(data2.getContentTitle());

					// Shown only when a second menu fills the section; with an odd number of grid
					// menus the last layout keeps its layout default.
					menuContent.findViewById(R.id.page_right_big).setVisibility(View.VISIBLE);
					
					currentMenu = 0;
				}
			}
		}
		// After sorting, display orders 1 (carousel) and 2 come first. Dropping the ones the list
		// holds leaves only the grid menus in mFirstPageData.
		while (data.size() > 0 && data.get(0).getDisplayOrder() <= 2) {
			data.remove(0);
		}
		// The field is null after onDestroyView, so the menus are stored only while it exists.
		if(mFirstPageData != null){
			mFirstPageData.setCOUNT(data.size());
			mFirstPageData.setMenus(data);
		}
		// The adapter is set before the timer starts, so the first tick has pages to move to. On
		// the first-resume path this is the only timer start.
		InitAdatper();
		mHandler.sendEmptyMessageDelayed(CHANGE_PICTURE, 1000 * 3);

	}

	PictureAdapter mTopPictureAdapter;

	/**
	 * Builds PictureAdapter over mTopCoverInfoList and keeps the dots and mCurrentPos in step with
	 * manual scrolling, then shows the pager.
	 */
	protected void InitAdatper() {
		mTopPictureAdapter = new PictureAdapter(mTopCoverInfoList);
		mViewPagerTopCover.setAdapter(mTopPictureAdapter);
		mViewPagerTopCover.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				// During a scroll, position is the page on the left side of the swipe, so its dot
				// is highlighted before the swipe settles.
				for (int i = 0; i < mTopShowedPicCounts; i++) {
					ImageView imageView = (ImageView) mViewPoints.getChildAt(i);
					if (i == position) {
						imageView.setImageResource(R.drawable.icon_white_point);
					} else {
						imageView.setImageResource(R.drawable.icon_white_point_1);
					}
				}
				mCurrentPos = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {

			}
		});
		mViewPagerTopCover.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing unless isShowed() is true. The first resume builds from cached data when COUNT
	 * is above zero, or else requests it. Any other resume restarts the timer that onPause
	 * stopped, then hides the title bar and shows the bottom bar.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!isShowed()) {
			return;
		}
		// Only the first resume after the view is created, or after a failed load, loads or
		// reuses data. Later resumes just restart the carousel timer.
		if(first){
			first = false;
			if(mAppContext.mHiFiFirstPageData.getCOUNT() > 0){
				onGetMainPageData(mAppContext.mHiFiFirstPageData);
			}
			else{
				LoadMainPageData();
			}
		}else{
			mHandler.sendEmptyMessageDelayed(CHANGE_PICTURE, 1000*3);
		}

		if(mSupportFragmentManage.getTitleBar() != null){
			mSupportFragmentManage.getTitleBar().setVisible(false);
		}
		if(mSupportFragmentManage.getBottomBar() != null){
			mSupportFragmentManage.getBottomBar().setVisible(true);
		}
		if(mIsDownloadLocked) {
			mIsDownloadLocked = false;
		}
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.hifi_mainpage_fragment_layout;
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Removing pending ticks ends the Handler chain while paused; onResume starts a new one.
		mHandler.removeMessages(CHANGE_PICTURE);
		super.onPause();
	}

	/**
	 * Reads the HifiAlbumInfo stored on the clicked view and opens its album's track list with its
	 * title, id and cover URL.
	 */
	public View.OnClickListener mAlbumOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HifiAlbumInfo info = (HifiAlbumInfo) v.getTag(R.id.tag_first);
			HifiTrackListFragment hifiAlbumDetailFragment = new HifiTrackListFragment();
			hifiAlbumDetailFragment.setTrackType(HifiTrackListFragment.TRACK_TYPE.TRACK_TYPE_UnderAlbum);
			hifiAlbumDetailFragment.setMainTitle(info.title);
			hifiAlbumDetailFragment.setAlbumId(info.id);
			hifiAlbumDetailFragment.setmCoverUrl(info.coverUrl);
			showNewFragment(hifiAlbumDetailFragment);
		}
	};

	public View.OnClickListener mContentTitleOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the Integer display order set on the title layout when the section was
			// filled.
			int value = (Integer) v.getTag();
			showFirstPageMainFragment(mFirstPageData, value);
		}
	};


	// PictureAdapter
	class PictureAdapter extends PagerAdapter {
		/**
		 * Pages are the views owned by the HifiAlbumInfo entries, so each page view is inflated
		 * once and added or removed as the pager needs.
		 */
		private ArrayList<HifiAlbumInfo> hifiAlbumInfos = null;

		public PictureAdapter(ArrayList<HifiAlbumInfo> infos) {
			hifiAlbumInfos = infos;
		}

		public void setAlbumInfos(ArrayList<HifiAlbumInfo> infos) {
			hifiAlbumInfos = infos;
		}

		@Override
		public int getCount() {
			return hifiAlbumInfos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so an identity check matches page to
			// key.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(hifiAlbumInfos.get(position).getView());
			// Glide loads the cover each time the page is instantiated, after the view is already
			// in the container.
			Glide.with(mFragment).load(hifiAlbumInfos.get(position).coverUrl).into((ImageView)hifiAlbumInfos.get(position).getView());
			return hifiAlbumInfos.get(position).getView();
		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}

		/**
		 * Keeps the default position result, so the Handler's notifyDataSetChanged does not
		 * recreate existing pages.
		 */
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
		}

		@Override
		public Parcelable saveState() {
			return super.saveState();
		}
	}
}
