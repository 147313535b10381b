/*
 * Hosts one page per radio category in a ViewPager, with a scrollable row of title buttons that
 * follows it. On the first shown resume, loadCategories fetches the categories. onGetCategoryList
 * then reverses them into mListTagInfo and mListFragmentInfo, and InitAdatper attaches the pager
 * adapter, adds one button per tag and checks the first. Each page is a XiamiRadioListFragment
 * marked as being in a pager, so it loads its own radios once visible. A button click moves the
 * pager to TagInfo.index, and a page change checks the matching button and scrolls it toward the
 * center.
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

import com.minelix.library.widget.PostToast;
import com.minelix.solo.R;
import com.minelix.solo.xiami.IXiamiDataCallback;
import com.minelix.solo.xiami.XiamiCommonRequest;
import com.minelix.solo.xiami.data.CategorieList;
import com.minelix.solo.xiami.data.Category;

import java.util.ArrayList;
import java.util.List;

public class XiamiRadioMainFragment extends BaseSupportFragment {
    private static final String TAG = "XiamiRadioMainFragment";

    View mListEmptyView;
    View mListErrorView;

    private String mMainTitle;

    ViewPager mViewPagerMedia;
    ViewGroup mParentTitle;
    MediaPagerAdapter mMediaPagerAdapter;

    /**
     * Tags in display order; each entry's position matches its index field and its pager page.
     */
    List<TagInfo> mListTagInfo;
    /**
     * One entry per page, in the same order as mListTagInfo; MediaPagerAdapter reads it for the
     * page count and each page's category.
     */
    List<FragmentInfo> mListFragmentInfo;

    private boolean first = true;
    private boolean mIfNeedChangeMainTile;

    HorizontalScrollView mScrollTitle;

    PostToast mPostToast;
    
    /**
     * Blocks a second category request while one is in flight.
     */
    private boolean mLoading = false;

    @Override
    public void initViews(View parentView) {
        super.initViews(parentView);

        mListTagInfo = new ArrayList<XiamiRadioMainFragment.TagInfo>();
        mListFragmentInfo = new ArrayList<FragmentInfo>();
        first = true;
        mLoading = false;

        mPostToast = new PostToast(getActivity());
        
        InitAllView(parentView);
    }

    protected void InitAllView(View parentView) {
        mListEmptyView = parentView.findViewById(R.id.list_empty_view);
        mListErrorView = parentView.findViewById(R.id.list_error_view);
        // Uses the child fragment manager so the category pages belong to this fragment.
        mMediaPagerAdapter = new MediaPagerAdapter(getChildFragmentManager());
        mViewPagerMedia = (ViewPager) parentView.findViewById(R.id.pager_media);
        mParentTitle = (ViewGroup) parentView.findViewById(R.id.parent_title);
        mScrollTitle = (HorizontalScrollView) parentView.findViewById(R.id.scroll_title);
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_xm_music;
    }
    
    @Override
    public void onResume() {
        super.onResume();

        if (!isShowed()) {
            return;
        }

        // first is set back to true in initViews, so categories are requested on the first shown
        // resume after the views are built.
        if (first) {
            first = false;

            loadCategories();
        }

        // The title is always set here with the Xiami logo, whether or not setIfNeedChangeMainTile
        // was called.
        if (mSupportFragmentManage.getTitleBar() != null) {
            mSupportFragmentManage.getTitleBar().setTitle(mMainTitle, R.drawable.icon_xiami_logo);
            mSupportFragmentManage.getTitleBar().setVisible(true);
        }
        if (mSupportFragmentManage.getBottomBar() != null) {
            mSupportFragmentManage.getBottomBar().setVisible(true);
        }
    }

    public void setIfNeedChangeMainTile(boolean ifNeedChangeMainTile) {
        mIfNeedChangeMainTile = ifNeedChangeMainTile;
    }

    public void setMainTitle(String mainTitle) {
        mMainTitle = mainTitle;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * btn stays null until addTitleButtonView fills it, and onPageSelected reads it, so the
     * buttons must be added before any page change.
     */
    public class TagInfo {
        public String tagName;
        public String coverUrl;
        public int index;
        public RadioButton btn;
        public int categoryId;

        public TagInfo(String tagName, int index, String coverUrl, int categoryId) {
            this.tagName = tagName;
            this.index = index;
            this.coverUrl = coverUrl;
            this.categoryId = categoryId;
        }
    }

    class FragmentInfo {
        public String title;
        public int categoryId;

        public FragmentInfo(int categoryId, String title) {
            this.categoryId = categoryId;
            this.title = title;

        }
    }

    public void loadCategories() {
        if (mLoading) {
            return;
        }
        
        mLoading = true;
        
        XiamiCommonRequest.getRadioCategories(null, new IXiamiDataCallback<CategorieList>() {
            @Override
            public void onSuccess(CategorieList categorieList) {
                if (isViewDestroyed()) {
                    return;
                }

                // A null reply leaves the views as they were but still clears mLoading below.
                if (categorieList == null || categorieList.getCategories() == null) {
                    // nothing
                } else {
                    // An empty list shows the empty view and still goes through onGetCategoryList,
                    // which then adds no pages or buttons.
                    if (categorieList.getCategories().size() > 0) {
                        mViewPagerMedia.setVisibility(View.VISIBLE);
                        mListEmptyView.setVisibility(View.GONE);
                        mListErrorView.setVisibility(View.GONE);
                    } else {
                        mViewPagerMedia.setVisibility(View.GONE);
                        mListEmptyView.setVisibility(View.VISIBLE);
                        mListErrorView.setVisibility(View.GONE);
                    }
                    
                    onGetCategoryList(categorieList.getCategories());    
                }
                
                mLoading = false;
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (isViewDestroyed()) {
                    return;
                }
                
                mLoading = false;
                
                // On failure only the error view shows; first is already false, so a new load
                // happens only if loadCategories is called again.
                mViewPagerMedia.setVisibility(View.GONE);
                mListEmptyView.setVisibility(View.GONE);
                mListErrorView.setVisibility(View.VISIBLE);
            }
        });
    }

    class MediaPagerAdapter extends FragmentPagerAdapter {
        public MediaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mListFragmentInfo.size();
        }

        /**
         * FragmentPagerAdapter calls this only for a position that has no fragment yet;
         * setIsUnderViewPager makes the new page load from onVisible instead of onResume.
         */
        @Override
        public Fragment getItem(int index) {
            FragmentInfo fragmentInfo = mListFragmentInfo.get(index);

            BaseSupportFragment baseSupportFragment = new XiamiRadioListFragment();
            ((XiamiRadioListFragment) baseSupportFragment).setCategoryId(fragmentInfo.categoryId);
            ((XiamiRadioListFragment) baseSupportFragment).setIsUnderViewPager(true);
            return baseSupportFragment;
        }
    }

    /**
     * If categories A, B, C arrive, the tags become C with index 0, B with 1 and A with 2, so C is
     * the first page and the first button.
     */
    public void onGetCategoryList(List<Category> listCategory) {
        // categories are shown in reverse order
        int index = 0;
        for (int i = listCategory.size() - 1; i >= 0; i--) {
            Category category = listCategory.get(i);
            TagInfo tagInfo = new TagInfo(category.getCategoryName(), index, category.getRadioLogo(),
                    category.getCategoryId());
            mListTagInfo.add(tagInfo);

            index++;
        }

        for (final TagInfo tagInfo : mListTagInfo) {
            BaseSupportFragment baseSupportFragment = new XiamiRadioListFragment();
            ((XiamiRadioListFragment) baseSupportFragment).setCategoryId(tagInfo.categoryId);
            ((XiamiRadioListFragment) baseSupportFragment).setIsUnderViewPager(true);

            // FragmentInfo mirrors each TagInfo so that page i shows the category of button i.
            mListFragmentInfo.add(new FragmentInfo(tagInfo.categoryId, tagInfo.tagName));
        }

        InitAdatper();
    }

    /**
     * The listener set here reads btn fields, which are only filled as the buttons are added
     * below; the first button is checked last, after all buttons exist.
     */
    protected void InitAdatper() {
        mViewPagerMedia.setAdapter(mMediaPagerAdapter);
        mViewPagerMedia.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                mListTagInfo.get(index).btn.setChecked(true);

                // scroll the title bar so the selected button is centered
                int scrollWidth = mScrollTitle.getRight() - mScrollTitle.getLeft();
                int buttonWidth = mListTagInfo.get(index).btn.getRight() - mListTagInfo.get(index).btn.getLeft();
                // With a scroll view 400 pixels wide and a button at left 500 with width 100, toX
                // is 500 - 200 + 50 = 350; a button at left 50 gives -100, which is clamped to 0.
                int toX = mListTagInfo.get(index).btn.getLeft() - scrollWidth / 2 + buttonWidth / 2;
                if (toX < 0) {
                    toX = 0;
                }
                mScrollTitle.smoothScrollTo(toX, 0);
            }
        });
        for (TagInfo tagInfo : mListTagInfo) {
            addTitleButtonView(tagInfo);
        }

        if (mListTagInfo.size() > 0) {
            mListTagInfo.get(0).btn.setChecked(true);
        }
    }

    /**
     * comment: 增加大标题按钮
     *
     
     * @param tagInfo
     */
    void addTitleButtonView(TagInfo tagInfo) {
        // Inflated with attachToRoot false, so the button gets layout params from mParentTitle but
        // is added to it explicitly below.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RadioButton btn = (RadioButton) inflater.inflate(R.layout.xm_viewpager_title_item, mParentTitle, false);
        tagInfo.btn = btn;
        btn.setTag(tagInfo);
        btn.setText(tagInfo.tagName);
        btn.setTag(tagInfo);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton btn = (RadioButton) v;

                // Only a click that leaves the button checked moves the pager, to the page stored
                // in the button's TagInfo.
                if (btn.isChecked()) {
                    TagInfo tagInfo = (TagInfo) v.getTag();
                    mViewPagerMedia.setCurrentItem(tagInfo.index);
                }
            }
        });
        // add button
        mParentTitle.addView(btn);
        // add divider
        View divider = inflater.inflate(R.layout.viewpager_divder_item, mParentTitle, false);
        // A divider follows every button, the last one included.
        mParentTitle.addView(divider);
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }
}
