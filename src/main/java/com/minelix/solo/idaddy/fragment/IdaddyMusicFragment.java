/*
 * Shows audio categories as a row of radio-button tabs over a ViewPager, with one
 * IdaddyAlbumListFragment page per category. On the first resume while shown, loadTags reads the
 * category list from ACache, or fetches it through AudioInfoManager and caches it, then toggles
 * the pager, empty and error views and hides the busy spinner. onGetTagList builds parallel
 * TagInfo and FragmentInfo lists that skip category 17174, and InitAdatper wires the adapter, page
 * listener and tab buttons so swipes and tab clicks stay in sync. initViews must run before
 * loadTags, since it creates the lists and looks up the views.
 */
package com.minelix.solo.idaddy.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;

import com.minelix.solo.R;
import com.minelix.solo.fragment.BaseSupportFragment;
import com.minelix.solo.idaddy.audioinfo.AudioInfoManager;
import com.minelix.solo.idaddy.audioinfo.model.AudioCatInfo;
import com.minelix.solo.idaddy.audioinfo.model.AudioInfos;
import com.minelix.solo.idaddy.net.OnCommonResult;
import com.minelix.solo.idaddy.tools.ACache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class IdaddyMusicFragment extends BaseSupportFragment {

    /**
     * When true, onResume puts mMainTitle on the title bar.
     */
    private boolean mIfNeedChangeMainTile;
    private String mMainTitle;

    /**
     * One tab: index is its pager position, and btn is filled in by addTitleButtonView;
     * onGetTagList passes null for coverUrl.
     */
    public class TagInfo {
        public String tagName;
        public int index;
        public String coverUrl;
        public RadioButton btn;

        public TagInfo(String tagName, int index, String coverUrl) {
            this.tagName = tagName;
            this.index = index;
            this.coverUrl = coverUrl;
        }
    }

    /**
     * Page title; entries are added in mListTagInfo order, so a page position equals its tab
     * index.
     */
    class FragmentInfo {
        public String title;

        public FragmentInfo(String title) {
            this.title = title;
        }
    }

    /**
     * The page count comes from mListFragmentInfo, and each requested position gets a new album
     * list fragment.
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
            IdaddyAlbumListFragment idaddyAlbumListFragment = new IdaddyAlbumListFragment();
            // getShownCat uses the same 17174 skip rule as onGetTagList, so this id belongs to the
            // tab with the same position.
            idaddyAlbumListFragment.setCategoryId(getShownCat(position).cat_id);
            idaddyAlbumListFragment.setTagName(fragmentInfo.title);
            idaddyAlbumListFragment.setIsUnderViewPager(true);
            // Kept weakly so onHiddenChanged can reach live pages without holding them in memory.
            mWeakReferenceList.add(new WeakReference(idaddyAlbumListFragment));
            return idaddyAlbumListFragment;
        }
    }

    /**
     * Walks the categories and decrements position only for those other than 17174; for cats [5,
     * 17174, 9] and position 1, cat 5 drops position to 0, 17174 is passed over, and cat 9 is
     * returned. It returns null when position is beyond the visible categories, and it needs
     * mAudioInfos to be set first.
     */
    private AudioCatInfo getShownCat(int position) {
        for (AudioCatInfo cat : mAudioInfos.audioinfos.cats) {
            if (cat.cat_id != 17174 && position-- == 0) {
                return cat;
            }
        }
        return null;
    }

    MediaPagerAdapter mMediaPagerAdapter;
    ViewPager mViewPagerMedia;
    ViewGroup mParentTitle;
    HorizontalScrollView mScrollTitle;

    List<TagInfo> mListTagInfo;
    List<FragmentInfo> mListFragmentInfo;

    private AudioInfos mAudioInfos;

    View mListEmptyView;
    View mListErrorView;

    private static final String TAG = "IdaddyMusicFragment";

    @Override
    public String getFragmentName() {
        return TAG;
    }

    /**
     * Makes sure loadTags runs only on the first resume that happens while the fragment is shown.
     */
    private boolean first = true;

    /**
     * Cleared in onGetTagList and appended to in getItem.
     */
    ArrayList<WeakReference<IdaddyAlbumListFragment>> mWeakReferenceList = new ArrayList<>();
    long mCategoryId = -1;

    @Override
    public void initViews(View root) {
        super.initViews(root);

        mListTagInfo = new ArrayList<TagInfo>();
        mListFragmentInfo = new ArrayList<FragmentInfo>();
        InitAllView(root);
    }

    /**
     * The spinner keeps animating until the cache path or one of the network callbacks in loadTags
     * hides it.
     */
    protected void InitAllView(View mRootView) {
        mListEmptyView = mRootView.findViewById(R.id.list_empty_view);
        mListErrorView = mRootView.findViewById(R.id.list_error_view);

        this.mMediaPagerAdapter = new MediaPagerAdapter(getChildFragmentManager());
        this.mViewPagerMedia = (ViewPager) mRootView.findViewById(R.id.pager_media);
        this.mParentTitle = (ViewGroup) mRootView.findViewById(R.id.parent_title);
        this.mScrollTitle = (HorizontalScrollView) mRootView.findViewById(R.id.scroll_title);

        Animation busyAnim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.loading_animation);

        mViewBusy = mRootView.findViewById(R.id.img_busy);
        mViewBusy.startAnimation(busyAnim);
        mViewBusy.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning early leaves first set to true, so a later resume while shown still loads the
        // tags.
        if (!isShowed()) {
            return;
        }

        if (first) {
            first = false;
            loadTags();
        }

        if (mSupportFragmentManage.getTitleBar() != null) {
            if (mIfNeedChangeMainTile) {
                mSupportFragmentManage.getTitleBar().setTitle(mMainTitle, 0);
            }

            mSupportFragmentManage.getTitleBar().setVisible(true);
        }

        if (mSupportFragmentManage.getBottomBar() != null) {
            mSupportFragmentManage.getBottomBar().setVisible(true);
        }
    }

    public void setIfNeedChangeMainTile(boolean change) {
        mIfNeedChangeMainTile = change;
    }

    public void setMainTitle(String mainTitle) {
        mMainTitle = mainTitle;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Passes the hidden state on to each page that is still reachable; pages that have been
     * garbage collected return null and are skipped.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (mWeakReferenceList != null) {
            for (WeakReference<IdaddyAlbumListFragment> ref : mWeakReferenceList) {
                IdaddyAlbumListFragment fragment = ref.get();
                if (fragment != null) {
                    fragment.onHiddenChanged(hidden);
                }
            }
        }
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_xm_music;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setCategoryId(long categoryId) {
        mCategoryId = categoryId;
    }

    /**
     * Set only while a network fetch is pending, so repeated loadTags calls don't start a second
     * request.
     */
    private boolean mLoading = false;
    private boolean mHasSettedData = true;

    public void loadTags() {
        if (mLoading) {
            return;
        }

        // Same cache key that the success callback writes below.
        AudioInfos audioInfos = (AudioInfos) ACache
                .get(getActivity())
                .getAsObject("getAudioTagList");
        // A null at any level or an empty list counts as a cache miss and falls through to the
        // network fetch.
        if (audioInfos == null
                || audioInfos.audioinfos == null
                || audioInfos.audioinfos.cats == null
                || audioInfos.audioinfos.cats.isEmpty()) {
            mLoading = true;
        } else {
            mAudioInfos = audioInfos;

            mViewPagerMedia.setVisibility(View.VISIBLE);
            mListEmptyView.setVisibility(View.GONE);
            mListErrorView.setVisibility(View.GONE);

            onGetTagList(mAudioInfos.audioinfos.cats);

            mLoading = false;
            mViewBusy.clearAnimation();
            mViewBusy.setVisibility(View.GONE);

            return;
        }


        AudioInfoManager.getInstance(getActivity()).getAudioTagList(
                AudioInfoManager.VERBOSE,
                new OnCommonResult<AudioInfos>() {
                    @Override
                    public void setOnResult(boolean value, AudioInfos data) {
                        if (value) {
                            // Stops before touching views once the fragment's view is gone.
                            if (isViewDestroyed()) {
                                return;
                            }
                            // If data or its category list is null, the views are left unchanged;
                            // only mLoading is reset and the spinner is hidden.
                            if (data != null && data.audioinfos != null && data.audioinfos.cats != null) {
                                mAudioInfos = data;

                                // An empty list shows the empty view rather than the error view.
                                if (mAudioInfos.audioinfos.cats.size() > 0) {
                                    mViewPagerMedia.setVisibility(View.VISIBLE);
                                    mListEmptyView.setVisibility(View.GONE);
                                    mListErrorView.setVisibility(View.GONE);
                                } else {
                                    mViewPagerMedia.setVisibility(View.GONE);
                                    mListEmptyView.setVisibility(View.VISIBLE);
                                    mListErrorView.setVisibility(View.GONE);
                                }

                                // Removes the old entry first, so the fresh list replaces the
                                // cached copy.
                                ACache
                                        .get(getActivity())
                                        .remove("getAudioTagList");

                                ACache
                                        .get(getActivity())
                                        .put("getAudioTagList", data);

                                onGetTagList(data.audioinfos.cats);

                            }
                            mLoading = false;
                        } else if (!isViewDestroyed()) {
                            mLoading = false;

                            mViewPagerMedia.setVisibility(View.GONE);
                            mListEmptyView.setVisibility(View.GONE);
                            mListErrorView.setVisibility(View.VISIBLE);
                        }
                        mViewBusy.clearAnimation();
                        mViewBusy.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailedResult(String msg) {
                        if (isViewDestroyed()) {
                            return;
                        }
                        mLoading = false;

                        mViewPagerMedia.setVisibility(View.GONE);
                        mListEmptyView.setVisibility(View.GONE);
                        mListErrorView.setVisibility(View.VISIBLE);

                        mViewBusy.clearAnimation();
                        mViewBusy.setVisibility(View.GONE);
                    }
                }
        );
    }

    public void onGetTagList(List<AudioCatInfo> data) {
        // Old page references are dropped because the pages are about to be rebuilt.
        mWeakReferenceList.clear();
        // index counts only the kept categories, so for cats [5, 17174, 9] the tabs get indexes 0
        // and 1, matching pager positions and getShownCat.
        int index = 0;
        for (AudioCatInfo audioCat : data) {
            // Category 17174 gets no tab
            if (audioCat.cat_id != 17174) {
                mListTagInfo.add(new TagInfo(audioCat.cat_name, index, null));
                index++;
            }
        }
        // One page title per tag, in the same order, so getCount equals the number of tabs.
        for (TagInfo tagInfo : mListTagInfo) {
            mListFragmentInfo.add(new FragmentInfo(tagInfo.tagName));
        }
        InitAdatper();
    }

    protected void InitAdatper() {
        mViewPagerMedia.setAdapter(mMediaPagerAdapter);
        mViewPagerMedia.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Checking the selected page's button keeps the tab row in sync when the user
                // swipes.
                mListTagInfo.get(position).btn.setChecked(true);
                int wid = mScrollTitle.getRight() - mScrollTitle.getLeft();
                int wradio = mListTagInfo.get(position).btn.getRight() - mListTagInfo.get(position).btn.getLeft();
                // Centres the button in the scroll view: with a view 400 wide and a button at left
                // 500 that is 100 wide, scrollx is 500 - 200 + 50 = 350.
                int scrollx = mListTagInfo.get(position).btn.getLeft() - (wid / 2) + (wradio / 2);
                // Buttons near the start give negative values, for example left 50 gives 50 - 200
                // + 50 = -100, so the value is clamped to 0.
                if (scrollx < 0)
                    scrollx = 0;
                mScrollTitle.smoothScrollTo(scrollx, 0);

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // 创建标题
        for (TagInfo pos : mListTagInfo) {
            addTitleButtonView(pos);
        }
        // The pager starts on page 0, so the first tab is checked; an empty list leaves no tab
        // checked.
        if (mListTagInfo.size() > 0)
            mListTagInfo.get(0).btn.setChecked(true);
    }

    /**
     * Inflates a tab whose root view is cast to RadioButton, links it both ways with its TagInfo
     * so the click handler can read the index, and appends a divider after it.
     */
    void addTitleButtonView(TagInfo pos) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.xm_viewpager_title_item,
                mParentTitle, false);
        RadioButton btn = (RadioButton) view;

        pos.btn = btn;
        view.setTag(pos);

        btn.setText(pos.tagName);
        btn.setTag(pos);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton btn = (RadioButton) v;
                // Acts only when the click leaves the button checked; the page change then fires
                // onPageSelected, which scrolls the tab row.
                if (btn.isChecked()) {
                    TagInfo pos = (TagInfo) v.getTag();
                    mViewPagerMedia.setCurrentItem(pos.index);
                }
            }
        });

        mParentTitle.addView(view);
        // A divider follows every button, including the last one.
        view = inflater.inflate(R.layout.viewpager_divder_item, mParentTitle,
                false);
        mParentTitle.addView(view);
    }


    /**
     * Busy spinner started in InitAllView and hidden when loading ends.
     */
    private View mViewBusy;

}
