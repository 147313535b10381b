/*
 * Shows artist lists in a swipeable pager with one page per category, each page opening its own
 * artist table. initViews builds four TagInfo entries, each with a label, an artist type code and
 * a table name. InitAllView then runs onGetTagList, which numbers the entries, copies them into
 * mListFragmentInfo for the adapter and calls InitAdatper. InitAdatper installs the adapter and
 * adds one RadioButton per category to a scrolling title strip. Swiping checks the matching button
 * and scrolls the strip to it; clicking a checked button moves the pager to that page.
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

import java.util.ArrayList;
import java.util.List;

public class XiamiMusicMainFragment extends BaseSupportFragment {
    private static final String TAG = "XiamiMusicMainFragment";

    //region 变量定义
    private boolean mIfNeedChangeMainTile;

    /**
     * Callers such as the main menu set this, together with setMainTitle, before showing the
     * fragment; onResume reads it.
     */
    public void setIfNeedChangeMainTile(boolean ifNeedChangeMainTile) {
        mIfNeedChangeMainTile = ifNeedChangeMainTile;
    }

    private String mMainTitle;

    public void setMainTitle(String mMainTitle) {
        this.mMainTitle = mMainTitle;
    }

    PostToast mPostToast;

    //标签类型
    public class TagInfo {
        public TagInfo(String tagName, String artistType, String tableName) {
            this.tagName = tagName;
            this.artistType = artistType;
            this.tableName = tableName;
        }
        public String tagName;
        public String artistType;
        public String tableName;
        public int index;
        public RadioButton btn;
    }
    //标签列表
    List<TagInfo> mListTagInfo;

    //页面信息
    class FragmentInfo {
        /**
         * Holds the data the adapter needs to build one page; its list order matches mListTagInfo.
         */
        public FragmentInfo(String title, String artistType, String tableName) {
            this.title = title;
            this.artistType = artistType;
            this.tableName = tableName;
        }
        public String title;
        public String artistType;
        public String tableName;
    }
    //页面列表
    List<FragmentInfo> mListFragmentInfo;
    //endregion

    @Override
    public void initViews(View v) {
        super.initViews(v);
        // Both lists are recreated for each view build, so tags and pages are not added twice.
        mListTagInfo = new ArrayList<TagInfo>();
        mListFragmentInfo = new ArrayList<FragmentInfo>();

        mPostToast = new PostToast(getActivity());

        // The order of these calls sets the page order and the button order: Chinese is page 0,
        // then English, Japanese and Korean.
        mListTagInfo.add(new TagInfo(getResources().getString(R.string.artist_type_chinese), "chinese_B", "xiami_artist_chinese"));
        mListTagInfo.add(new TagInfo(getResources().getString(R.string.artist_type_english), "english_B", "xiami_artist_english"));
        mListTagInfo.add(new TagInfo(getResources().getString(R.string.artist_type_japanese), "japanese_B", "xiami_artist_japanese"));
        mListTagInfo.add(new TagInfo(getResources().getString(R.string.artist_type_korea), "korea_B", "xiami_artist_korea"));

        InitAllView(v);
    }

    protected void InitAllView(View v) {
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        mMediaPagerAdapter = new MediaPagerAdapter(getChildFragmentManager());
        mViewPagerMedia = (ViewPager) v.findViewById(R.id.pager_media);
        //分类条
        mParentTitle = (ViewGroup) v.findViewById(R.id.parent_title);
        mScrollTitle = (HorizontalScrollView) v.findViewById(R.id.scroll_title);

        //调整标签列表
        onGetTagList();
    }

    private boolean first = true;

    @Override
    public void onResume() {
        super.onResume();

        // Returns early when isShowed is false, so a hidden instance does not change the bars.
        if (!isShowed()){
            return;
        }

        if (first) {
            first = false;
        }

        if (mSupportFragmentManage.getTitleBar() != null) {
            // The title is replaced only if the caller asked for it; the title bar is made visible
            // either way.
            if (mIfNeedChangeMainTile) {
                mSupportFragmentManage.getTitleBar().setTitle(this.mMainTitle, R.drawable.icon_xiami_logo);
            }
            mSupportFragmentManage.getTitleBar().setVisible(true);
        }
        if (mSupportFragmentManage.getBottomBar() != null) {
            mSupportFragmentManage.getBottomBar().setVisible(true);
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

    //region 载入类型列表
    //目前分类
    long mCategoryId = -1;

    public void setCategoryId(long categoryId) {
        mCategoryId = categoryId;
    }

    /**
     * Indices must be assigned before the buttons are built, because button clicks map back to
     * pages through TagInfo.index. mListFragmentInfo must be filled before InitAdatper sets the
     * adapter, since getCount reads its size.
     */
    public void onGetTagList() {

        //设置序号
        int i = 0;
        for(TagInfo iter : mListTagInfo) {
            iter.index = i++;
        }

        for(TagInfo iter : mListTagInfo) {
            XiamiArtistListFragment mediaFragmentTemp = new XiamiArtistListFragment();
            mediaFragmentTemp.setArtistType(iter.artistType);
            mediaFragmentTemp.setTableName(iter.tableName);
            mediaFragmentTemp.setIsUnderViewPager(true);
            mListFragmentInfo.add(new FragmentInfo(iter.tagName, iter.artistType, iter.tableName));
        }

        //填充至界面
        InitAdatper();
    }
    //-----------------------------------------------------------------------------------------------
    ViewPager mViewPagerMedia;
    MediaPagerAdapter mMediaPagerAdapter;
    ViewGroup mParentTitle;
    HorizontalScrollView mScrollTitle;

    /**
     * Sets the adapter and page listener, then builds the title buttons. It runs after
     * onGetTagList has filled both lists.
     */
    protected void InitAdatper() {
        mViewPagerMedia.setAdapter(mMediaPagerAdapter);

        mViewPagerMedia.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page position equals the TagInfo index, because both lists were built in the
                // same order.
                mListTagInfo.get(position).btn.setChecked(true);
                //动画选中
                //获取要停止的地方
                int w = mScrollTitle.getRight() - mScrollTitle.getLeft();
                //获取自身长度
                int childWidth = mListTagInfo.get(position).btn.getRight() - mListTagInfo.get(position).btn.getLeft();
                // Scrolls so the button is centered in the strip. With a strip 400 wide and a
                // button at left 500 and width 120, destX = 500 - 200 + 60 = 360. A button at left
                // 40 gives -100, which is clamped to 0.
                int destX = mListTagInfo.get(position).btn.getLeft() - w/2 + childWidth/2;
                if (destX < 0) {
                    destX = 0;
                }
                mScrollTitle.smoothScrollTo(destX, 0);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        //生成按钮
        for(TagInfo iter : mListTagInfo) {
            addTitleButtonView(iter);
        }
        //首张为激活态
        if (mListTagInfo.size() > 0) {
            // Checks the first button to match the pager's starting page. setChecked does not fire
            // the click listener, so the pager is not moved.
            mListTagInfo.get(0).btn.setChecked(true);
        }
    }
    //endregion

    void addTitleButtonView(TagInfo iter) {
        // Inflates the title button with mParentTitle as the parent for layout params only; it is
        // attached by the addView call further down.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RadioButton btn = (RadioButton) inflater.inflate(R.layout.xm_viewpager_title_item, mParentTitle, false);
        iter.btn = btn;
        btn.setTag(iter);
        btn.setText(iter.tagName);
        btn.setTag(iter);
        //设置点击侦听
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton btnTemp = (RadioButton) view;
                // The page is changed only when the button is checked after the click, which is
                // the case for a RadioButton tap.
                if (btnTemp.isChecked()) {
                    TagInfo tagInfo = (TagInfo) view.getTag();
                    //滑到对应页
                    mViewPagerMedia.setCurrentItem(tagInfo.index);
                }
            }
        });
        mParentTitle.addView(btn);

        // A divider follows every button, including the last one.
        View divider = inflater.inflate(R.layout.viewpager_divder_item, mParentTitle, false);
        mParentTitle.addView(divider);
    }


    /**
     * Builds a new XiamiArtistListFragment for each position from mListFragmentInfo.
     * FragmentPagerAdapter calls getItem only when the child manager has no fragment for that
     * position yet.
     */
    class MediaPagerAdapter extends FragmentPagerAdapter {
        public MediaPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            // The page count follows mListFragmentInfo, so there are four pages once onGetTagList
            // has run.
            return mListFragmentInfo.size();
        }
        @Override
        public Fragment getItem(int i) {
            FragmentInfo iter = mListFragmentInfo.get(i);
            XiamiArtistListFragment mediaFragmentTemp = new XiamiArtistListFragment();
            mediaFragmentTemp.setArtistType(iter.artistType);
            mediaFragmentTemp.setTableName(iter.tableName);
            mediaFragmentTemp.setIsUnderViewPager(true);
            return mediaFragmentTemp;
        }
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_xm_music;
    }

    @Override
    public String getFragmentName() {
        return "XiamiMusicMainFragment";
    }
}
