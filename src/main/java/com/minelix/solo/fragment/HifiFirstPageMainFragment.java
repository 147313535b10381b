/*
 * Builds a tabbed page of content menus. It either fetches the main page through HifiCommonRequest
 * or takes a page handed in through setHasSettedData. It then filters and orders the menus and
 * turns each kept menu into a radio-button title in a horizontal strip and a
 * HifiFirstPageListFragment page in a ViewPager. The strip and the pager follow each other both
 * ways: selecting a page checks and centres its button, and clicking a button moves the pager.
 * mListTagInfo and mListFragmentInfo are filled from the same list in the same order, so index i
 * in each refers to the same menu.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;

import com.minelix.library.text.Str;
import com.minelix.library.widget.PostToast;
import com.minelix.solo.R;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.IHifiDataCallback;
import com.minelix.solo.hifi.data.FirstPage;
import com.minelix.solo.hifi.data.Menu;
import com.minelix.solo.hifi.data.SliderContent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.minelix.solo.util.SOURCE_TYPE;

public class HifiFirstPageMainFragment extends BaseSupportFragment {
    private static final String TAG = "HifiFirstPageMainFragment";

    MediaPagerAdapter mMediaPagerAdapter;
    ViewGroup mParentTitle;

    ViewPager mViewPagerMedia;
    HorizontalScrollView mScrollTitle;
    private boolean first = true;
    List<TagInfo> mListTagInfo;//title列表
    /**
     * Page data for the adapter, one entry per kept menu; getCount reads its size, so it is filled
     * before InitAdatper calls setAdapter.
     */
    List<FragmentInfo> mListFragmentInfo;


    PostToast mPostToast;

    private String mMainTitle;
    private boolean mIfNeedChangeMainTile;

    View mListEmptyView;
    View mListErrorView;
    /**
     * When true, the page is applied directly instead of fetched, the busy spinner is never looked
     * up or started, menus are not sorted or trimmed, and the pager opens at the matching menu.
     */
    private boolean mHasSettedData = false;
    private int mInitShowMenuId =0;
    /**
     * Position in the filtered menu list whose display order equals mInitShowMenuId; it stays 0
     * when nothing matches, and the last match wins when several do.
     */
    private int mInitShowIndex = 0;
    private FirstPage mInitFirstPage = null;
    View mViewBusy;

    /**
     * Holds weak references, so forwarding hidden changes does not keep pages alive; filled by
     * getItem and cleared each time a page is applied.
     */
    ArrayList<WeakReference<HifiFirstPageListFragment>> mWeakReferenceList = new ArrayList<>();

    public HifiFirstPageMainFragment() {

    }

    /**
     * Call this before the view is created and before the first resume: InitAllView reads the flag
     * to skip the spinner, and onResume reads it to apply the page. menuId is later compared with
     * each menu's display order, not its id.
     */
    public void setHasSettedData(FirstPage page, int menuId) {
        mHasSettedData = true;
        mInitShowMenuId = menuId;
        mInitFirstPage = page;
    }
    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_xm_music;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        mListTagInfo = new ArrayList<>();
        mListFragmentInfo = new ArrayList<>();
        mPostToast = new PostToast(getActivity());
        InitAllView(view);
    }

    protected void InitAllView(View view) {
        mListEmptyView = view.findViewById(R.id.list_empty_view);
        mListErrorView = view.findViewById(R.id.list_error_view);
        mMediaPagerAdapter = new MediaPagerAdapter(getChildFragmentManager());
        mViewPagerMedia = (ViewPager)view.findViewById(R.id.pager_media);
        mParentTitle = (ViewGroup)view.findViewById(R.id.parent_title);
        mScrollTitle = (HorizontalScrollView)view.findViewById(R.id.scroll_title);
        // With preset data no fetch follows, so the busy view is not looked up and mViewBusy stays
        // null.
        if (mHasSettedData == false) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
            mViewBusy = view.findViewById(R.id.img_busy);
            mViewBusy.startAnimation(animation);
            mViewBusy.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getFragmentName() {
        return "HifiArtistMainFragment";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns early when isShowed reports false, so the load waits for a later resume.
        if (!isShowed()) {
            return;
        }

        // The page is loaded or applied once per instance, and again after a failed load.
        if (first) {
            first = false;
            if (mHasSettedData) {
                onGetFristPage(mInitFirstPage);
            } else {
                loadFirstPage();
            }

        }
        if (mSupportFragmentManage.getTitleBar() != null) {
            mSupportFragmentManage.getTitleBar().setTitle(getString(R.string.source_hifi), 0);
            mSupportFragmentManage.getTitleBar().setSourceType(SOURCE_TYPE.SOURCE_TYPE_HIFI);
            // The requested title replaces the default source title set just above, and only when
            // the opener asked for it.
            if (mIfNeedChangeMainTile) {
                mSupportFragmentManage.getTitleBar().setTitle(mMainTitle, 0);
            }
            mSupportFragmentManage.getTitleBar().setVisible(true);
        }
        if (mSupportFragmentManage.getBottomBar() != null) {
            mSupportFragmentManage.getBottomBar().setVisible(true);
        }
    }

    public void setIfNeedChangeMainTile(boolean mIfNeedChangeMainTile) {
        this.mIfNeedChangeMainTile = mIfNeedChangeMainTile;
    }

    public void setMainTitle(String mainTitle) {
        mMainTitle = mainTitle;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Passes the new hidden state to every list page that is still reachable; pages already
        // collected are skipped.
        if (mWeakReferenceList != null) {
            for (WeakReference<HifiFirstPageListFragment> item : mWeakReferenceList) {
                HifiFirstPageListFragment fragment = item.get();
                if (fragment != null) {
                    fragment.onHiddenChanged(hidden);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stops a second request while one is in flight; both callbacks clear it once they find the
     * view still alive.
     */
    private boolean mLoading = false;
    public void loadFirstPage() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        Map<String, String > param = new HashMap<>();
        HifiCommonRequest.getMainPage(param, new IHifiDataCallback<FirstPage>() {
            @Override
            public void onSuccess(FirstPage firstPage) {
                // The response can arrive after the view is gone, and touching the views then
                // would fail, so the result is dropped.
                if (isViewDestroyed()) {
                    return;
                }

                // A null page or a null menu list changes no visibility and applies nothing, but
                // the spinner below is still stopped.
                if (firstPage != null && firstPage.getMenus() != null) {

                    // Visibility depends on the raw menu count before filtering. A page whose
                    // menus are all filtered out still shows the pager and reaches the empty-list
                    // toast in onGetFristPage.
                    if (firstPage.getMenus().size() > 0) {
                        mViewPagerMedia.setVisibility(View.VISIBLE);
                        mListEmptyView.setVisibility(View.GONE);
                        mListErrorView.setVisibility(View.GONE);
                    } else {
                        mViewPagerMedia.setVisibility(View.GONE);
                        mListEmptyView.setVisibility(View.VISIBLE);
                        mListErrorView.setVisibility(View.GONE);
                    }

                    onGetFristPage(firstPage);
                }

                mLoading = false;
                mViewBusy.clearAnimation();
                mViewBusy.setVisibility(View.GONE);
            }

            @Override
            public void onError(int code, String msg) {
                if (isViewDestroyed()) {
                    return;
                }
                mLoading = false;
                mViewBusy.clearAnimation();
                mViewBusy.setVisibility(View.GONE);
                mListErrorView.setVisibility(View.VISIBLE);
                // The next resume requests the page again after an error.
                first = true;
            }
        });
    }

    /**
     * Copies each menu into a new Menu with a fresh content list, so the source menus are only
     * read. Menus whose name contains DTS are skipped. Content of type goods or url, or with a
     * title containing DTS, is dropped. A menu left with no content is dropped. Example: a menu
     * holding a url item, a goods item and one other item with a plain title keeps only the third.
     */
    public void onGetFristPage(FirstPage firstPage) {
        List<Menu> listMenu = new ArrayList<>();
        for (Menu item : firstPage.getMenus()) {
            if (item.getMenuname() != null && item.getMenuname().matches(".*DTS.*")) {
                continue;
            }
            boolean hasContent = false;
            Menu menu = new Menu();
            menu.setMenuname(item.getMenuname());
            menu.setDisplayOrder(item.getDisplayOrder());
            menu.setSliderContent(new ArrayList<SliderContent>());
            menu.setMenuid(item.getMenuid());


            List<SliderContent> contentList = menu.getSliderContent();
            for (SliderContent content : item.getSliderContent()) {
                if (Str.isEqual(content.getType(), "goods") || Str.isEqual(content.getType(), "url")) {
                    continue;
                }

                String title = content.getContentTitle();
                boolean isMatch = title != null && title.matches(".*(DTS.*)") ? true : false;

                if (!isMatch) {
                    contentList.add(content);
                    hasContent = true;
                }
            }
            if (hasContent) {
                listMenu.add(menu);
            }
        }

        // This sorts the kept menus by ascending display order. Gaps and duplicates are allowed.
        // Example: orders [3,1,2] end as [1,2,3].
        if (!mHasSettedData) {
            //reSort
            Collections.sort(listMenu, new Comparator<Menu>() {
                @Override
                public int compare(Menu a, Menu b) {
                    int x = a.getDisplayOrder();
                    int y = b.getDisplayOrder();
                    // Compares the values instead of subtracting them, so extreme display orders
                    // cannot overflow into the wrong sign.
                    return x < y ? -1 : (x == y ? 0 : 1);
                }
            });

            // Drops the menus with display order 1 and 2, the ones the list still holds.
            while (!listMenu.isEmpty() && listMenu.get(0).getDisplayOrder() <= 2) {
                // The list is sorted, so removing the head while its order is at most 2 drops
                // every menu ordered 2 or lower, including zero, negatives and repeats. Example:
                // [1,2,2,5] leaves [5].
                listMenu.remove(0);
            }
        }

        // With nothing left the adapter is never bound, so the pager stays empty and only the
        // toast appears.
        if (listMenu.size() == 0) {
            mSupportFragmentManage.toast("列表为空");
            return ;
        }
        // Forgets references collected for earlier pages before the adapter is bound again.
        mWeakReferenceList.clear();

        int pos = 0;
        for (Menu item : listMenu) {
            if (mHasSettedData) {
                // The preset id is matched against the display order of each kept menu.
                if (item.getDisplayOrder() == mInitShowMenuId) {
                    mInitShowIndex = pos;
                }
            }
            // pos++ gives each tag its position in listMenu, which is also its pager index,
            // because the page list below is built from the same list in the same order.
            mListTagInfo.add(new TagInfo(item.getMenuname(), pos++));
        }

        for (Menu item : listMenu) {
            mListFragmentInfo.add(new FragmentInfo(item.getMenuname(),
                    item.getSliderContent(), item.getMenuid()));
        }
        InitAdatper();
    }

    /**
     * Binds the adapter, wires the pager to the strip, creates one button per tag, then checks the
     * starting button. The buttons exist before setCurrentItem runs, because onPageSelected reads
     * TagInfo.btn.
     */
    protected void InitAdatper() {
        mViewPagerMedia.setAdapter(mMediaPagerAdapter);

        mViewPagerMedia.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mListTagInfo.get(position).btn.setChecked(true);

                int visibleLength = mScrollTitle.getRight() - mScrollTitle.getLeft();
                int radioButtonLength = mListTagInfo.get(position).btn.getRight() - mListTagInfo.get(position).btn.getLeft();

                // Centres the button in the strip: its left edge, minus half the visible width,
                // plus half the button width. Example: a strip 400 wide and a button at 500 that
                // is 100 wide give 500-200+50=350; a button at 50 gives -100, which is clamped to
                // 0.
                int scroll = mListTagInfo.get(position).btn.getLeft() - visibleLength / 2 + radioButtonLength / 2;
                if (scroll < 0) {
                    scroll = 0;
                }

                mScrollTitle.smoothScrollTo(scroll, 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        for (TagInfo info : mListTagInfo) {
            addTitleButtonView(info);
        }
        if (mHasSettedData) {
            if (mListTagInfo.size() > 0) {
                mViewPagerMedia.setCurrentItem(mInitShowIndex);
                // Button positions are only known after layout, so the first centring waits for
                // the first global layout of the strip.
                mScrollTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    boolean isFirst = true;
                    @Override
                    public void onGlobalLayout() {

                        //先删除，在后续调用避免重复调用
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // The listener removes itself on its first call so later layouts do
                            // not scroll the strip again. The removal method was renamed at API
                            // 16, so older devices use the deprecated name.
                            mScrollTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mScrollTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        if (isFirst) {
                            isFirst = false;

                            int visibleLength = mScrollTitle.getRight() - mScrollTitle.getLeft();
                            int radioButtonLength = mListTagInfo.get(mInitShowIndex).btn.getRight() - mListTagInfo.get(mInitShowIndex).btn.getLeft();

                            int scroll = mListTagInfo.get(mInitShowIndex).btn.getLeft() - visibleLength / 2 + radioButtonLength / 2;
                            if (scroll < 0) {
                                scroll = 0;
                            }

                            mScrollTitle.smoothScrollTo(scroll, 0);
                        }
                    }
                });
                // The button is checked directly because ViewPager calls onPageSelected only when
                // the index differs from the current page, which is not the case for 0.
                mListTagInfo.get(mInitShowIndex).btn.setChecked(true);
            }
        } else {
            if (mListTagInfo.size() > 0) {
                // Without preset data the pager starts at page 0, so the first button is checked.
                mListTagInfo.get(0).btn.setChecked(true);
            }
        }

    }

    void addTitleButtonView(TagInfo info) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The strip is passed as parent for layout params but the view is not attached, then it is
        // added explicitly; the cast below needs the layout's root to be a RadioButton.
        View tmp = inflater.inflate(R.layout.xm_viewpager_title_item, mParentTitle, false);
        
        RadioButton radioButton = (RadioButton) tmp;
        info.btn = radioButton;
        tmp.setTag(info);

        radioButton.setText(info.tagName);
        radioButton.setTag(info);

        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Acts only when the click leaves the button checked, then moves the pager to the
                // index stored in the tag; the resulting onPageSelected centres the strip.
                if (((RadioButton)v).isChecked()) {
                    TagInfo tag = (TagInfo) v.getTag();
                    mViewPagerMedia.setCurrentItem(tag.index);
                }
            }
        });
        mParentTitle.addView(tmp);


        // A divider follows every button, including the last.
        View view = inflater.inflate(R.layout.viewpager_divder_item, mParentTitle, false);
        mParentTitle.addView(view);
    }

    /**
     * btn stays null until addTitleButtonView runs for this tag.
     */
    public class TagInfo {
        public TagInfo(String tagName, int index) {
            this.tagName = tagName;
            this.index = index;
        }
        public int index;
        public String tagName;
        public RadioButton btn;
    }
    class FragmentInfo {
        public FragmentInfo(String title, List<SliderContent> sliderContent, int menuId) {
            this.title = title;
            this.sliderContentList = sliderContent;
            this.menuId = menuId;
        }
        public String title;
        public List<SliderContent> sliderContentList;
        public int menuId;
    }

    /**
     * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position. Each
     * call builds a new list page from the matching FragmentInfo and records it for hidden-state
     * forwarding.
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
        public Fragment getItem(int position) {
            FragmentInfo fragmentInfo = mListFragmentInfo.get(position);
            HifiFirstPageListFragment fragment = new HifiFirstPageListFragment();
            fragment.setSliderContentList(fragmentInfo.sliderContentList);
            fragment.setMenuId(fragmentInfo.menuId);
            fragment.setIsUnderViewPager(true);

            mWeakReferenceList.add(new WeakReference<HifiFirstPageListFragment>(fragment));

            return fragment;
        }
    }

}
