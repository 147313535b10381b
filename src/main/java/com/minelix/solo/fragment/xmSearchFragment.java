/*
 * Hosts a search screen whose results are split into three tabs (tracks, albums, radio), each a
 * list fragment shown in a ViewPager under a row of radio-button titles. initViews builds the tag
 * list, then creates one search-mode fragment per tag in the same order, so tag i and fragment i
 * share pager position i. A search click hands the keyword to all three fragments, re-attaches the
 * pager adapter and shows the result area. Tab clicks move the pager, and page changes check the
 * matching tab and scroll the title row to centre it.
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
import com.minelix.solo.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.word.HotWordList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class xmSearchFragment extends BaseSupportFragment {
    private String TAG = "xiamiSearch";
    private ViewPager mViewPagerMedia;
    private HorizontalScrollView mScrollTitle;
    private ViewGroup mParentTitle;
    private ClearEditText mClearEditText;//搜索内容输入框
    private Button mSearchConfirmBtn;//开始搜索按钮

    ListView resultList;
    LinearLayout mNoResultLayout;
    private View mResult_scroll_view;

    /**
     * Kept parallel with mListFragmentInfo: entry i names the tab for pager page i.
     */
    private List<TagInfo> mListTagInfo; // 标题列表
    private List<FragmentInfo> mListFragmentInfo;
    private MediaPagerAdapter mMediaPagerAdapter;
    @Override
    public int getFragmentLayoutResId() {
        return R.layout.xm_search_layout;
    }

    @Override
    public String getFragmentName() {
        return "xmSearchFragment";
    }

    /**
     * The constants' values are overwritten by initTagList with list positions; enum constants are
     * shared, so the last call decides the value.
     */
    private enum scroll_title {
        ALBUM(0),
        RADIO(1),
        TRACKS(2);
        private int value = 0;
        scroll_title(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
        public void setValue(int value) {
            this.value = value;
        }
    };


    /**
     * index is the pager position set by initTagList; btn stays null until addTitleButtonView
     * inflates the tab.
     */
    public class TagInfo {

        public int index;
        public scroll_title title;
        public String tagName;
        public RadioButton btn;

        public TagInfo(String tag, scroll_title title) {
            this.tagName = tag;
            this.title = title;
        }
    }
    class FragmentInfo {
        public Fragment fragment;
        public String title;
        public FragmentInfo(Fragment fragment, String title) {
            this.fragment = fragment;
            this.title = title;
        }
    }
    @Override
   public void onResume() {
        super.onResume();
        mSupportFragmentManage.getTitleBar().setVisible(false);
    }
    public void getHotKey()
    {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("top","20");
        CommonRequest.getHotWords(requestMap, new IDataCallBack<HotWordList>() {
            @Override
            public void onSuccess(HotWordList hotWordList) {
                Log.d(TAG,"xmlaya,hotKey = "+hotWordList);
            }

            @Override
            public void onError(int i, String errorMessage) {
                Log.d(TAG,"onError message ="+errorMessage);
            }
        });
    }
    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        mListTagInfo = new ArrayList<TagInfo>();
        mListFragmentInfo = new ArrayList<FragmentInfo>();
        mListTagInfo.add(new TagInfo(getResources().getString(R.string.track), scroll_title.TRACKS));
        mListTagInfo.add(new TagInfo(getResources().getString(R.string.album), scroll_title.ALBUM));
        mListTagInfo.add(new TagInfo(getResources().getString(R.string.radio),scroll_title.RADIO));
        initAllViews(contentView);
    }

    public void initAllViews(View contentView)
    {
        ImageButton imgBtn = (ImageButton) contentView.findViewById(R.id.btn_search_back);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves this screen through the host fragment manager.
                mSupportFragmentManage.onFragmentPop();
            }
        });
        resultList = (ListView) contentView.findViewById(R.id.search_result_list);
        mNoResultLayout = (LinearLayout) contentView.findViewById(R.id.no_result_page);
        mMediaPagerAdapter = new MediaPagerAdapter(getChildFragmentManager());
        mViewPagerMedia = (ViewPager) contentView.findViewById(R.id.pager_media);
        mParentTitle = (ViewGroup) contentView.findViewById(R.id.parent_title);
        mScrollTitle = (HorizontalScrollView) contentView.findViewById(R.id.scroll_title);
        mResult_scroll_view = contentView.findViewById(R.id.viewPage_layout);
        mSearchConfirmBtn = (Button) contentView.findViewById(R.id.search_confirm_btn);
        mClearEditText = (ClearEditText) contentView.findViewById(R.id.edit_search_content);
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String filterStr = s.toString();
            }
        });

        mSearchConfirmBtn.setOnClickListener(mSearchBtnClkLinstener);

        // Page changes drive tab selection; tab clicks drive the pager, so the two stay in sync
        // both ways.
        mViewPagerMedia.setOnPageChangeListener(mOnPageChangeListener);
        // Must run before InitScrollTitle: it assigns the index that each tab's click listener
        // reads.
        initTagList();
        InitScrollTitle();
    }

    /*设置搜索按钮时间响应*/
    private View.OnClickListener mSearchBtnClkLinstener = new View.OnClickListener() {
        // Each confirm click rebuilds the pager for the current keyword.
        @Override
        public void onClick(View v) {
            Log.d(TAG,"Button is clicked,so search all songs!!!");

            String keyWord = mClearEditText.getText().toString();
            // An empty or blank-free empty box does nothing, so the previous results stay as they
            // are.
            if(TextUtils.isEmpty(keyWord))
            {
                return;
            }
            Map<String,String> param = new HashMap<String,String>();
            param.put("key",keyWord);
            updateFragmentPager(keyWord);
            // Reveals the result pager only once a keyword has been sent to the fragments.
            mResult_scroll_view.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Each lookup uses the enum value that initTagList set to the tag's list position; the casts
     * hold because the fragment at that position was created for that enum in initTagList.
     */
    private void updateFragmentPager(String keyWord) {
        ((XmTrackListFragment)(mListFragmentInfo.get(scroll_title.TRACKS.getValue()).fragment)).setKeyWord(keyWord);
        ((XmAlbumListFragment)(mListFragmentInfo.get(scroll_title.ALBUM.getValue()).fragment)).setKeyWord(keyWord);
        ((XmRadioListFragment)(mListFragmentInfo.get(scroll_title.RADIO.getValue()).fragment)).setKeyWord(keyWord);
        // Resets the highlighted tab to the first one for the new search.
        if (mListTagInfo.size() > 0) {
            mListTagInfo.get(0).btn.setChecked(true);
        }

        // Setting the adapter after the keywords are stored, so the pages are built with the new
        // keyword.
        mViewPagerMedia.setAdapter(mMediaPagerAdapter);
        mViewPagerMedia.invalidate();
    }

    /**
     * Adds one title button per tag, in list order, then checks the first.
     */
    protected void InitScrollTitle() {

        for (TagInfo mTagInfo : mListTagInfo) {
            addTitleButtonView(mTagInfo);
        }
        if (mListTagInfo.size() > 0) {
            mListTagInfo.get(0).btn.setChecked(true);
        }

    }

    /**
     * First loop numbers tags by list position, e.g. the TRACKS tag added first gets index 0 and
     * TRACKS.getValue() becomes 0.
     */
    public void initTagList() {
        int index = 0;
        for (TagInfo mTagInfo : mListTagInfo) {
            mTagInfo.index = index;
            mTagInfo.title.setValue(index);
            index++;
        }
        // Creates one fragment per tag in list order, so each fragment's position in
        // mListFragmentInfo equals its tag's index; setShowSearchResult puts each in search-result
        // mode.
        for (TagInfo mTagInfo : mListTagInfo) {
            switch (mTagInfo.title) {
                case TRACKS:{

                    XmTrackListFragment curfragment = new XmTrackListFragment();
                    curfragment.setShowSearchResult();
                    mListFragmentInfo.add(new FragmentInfo(curfragment, mTagInfo.tagName));
                    break;
                }
                case ALBUM:{
                    XmAlbumListFragment curfragment = new XmAlbumListFragment();
                    curfragment.setShowSearchResult();
                    mListFragmentInfo.add(new FragmentInfo(curfragment, mTagInfo.tagName));
                    break;
                }
                case RADIO:{
                    XmRadioListFragment curfragment = new XmRadioListFragment();
                    curfragment.setShowSearchResult();
                    mListFragmentInfo.add(new FragmentInfo(curfragment, mTagInfo.tagName));
                    break;
                }
                default:
                    break;
            }

        }
    }

    /**
     * The item layout's root must be a RadioButton for the cast; weight 1 lets the buttons share
     * the title row's width.
     */
    void addTitleButtonView(TagInfo tag) {
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams mLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        View containerView = li.inflate(R.layout.xm_viewpager_title_item,
                mParentTitle, false);
        RadioButton containerBtn = (RadioButton) containerView;

        tag.btn = containerBtn;

        // The same TagInfo is set as tag on the view and the button (they are one object), and the
        // click listener reads it back.
        containerView.setTag(tag);

        containerBtn.setText(tag.tagName);
        containerBtn.setTag(tag);
        containerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton mbtn = (RadioButton) v;
                // Only a checked button moves the pager to its tag's page.
                if (mbtn.isChecked()) {
                    TagInfo tag = (TagInfo) v.getTag();
                    mViewPagerMedia.setCurrentItem(tag.index);
                }
            }
        });
        containerView.setLayoutParams(mLayoutParam);
        mParentTitle.addView(containerView);
    }

    /**
     * Pages come straight from mListFragmentInfo, so page count and order follow initTagList.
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
            Log.d(TAG, "getPosistion " + position);
            return mListFragmentInfo.get(position).fragment;
        }
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Checks the tab that matches the newly shown page, e.g. after a swipe.
            mListTagInfo.get(position).btn.setChecked(true);

            int Viewwidth =  mScrollTitle.getRight() - mScrollTitle.getLeft();
            int Textwidth =  mListTagInfo.get(position).btn.getRight() - mListTagInfo.get(position).btn.getLeft();

            // Centres the tab in the scroll view: with a 400 px view, a tab at left 300 and 100 px
            // wide gives 300 - 200 + 50 = 150.
            int scrollX = mListTagInfo.get(position).btn.getLeft()-Viewwidth/2+Textwidth/2;
            // A tab near the start would give a negative offset, so it is clamped to 0.
            if(scrollX<0){
                scrollX = 0;
            }
            mScrollTitle.smoothScrollTo(scrollX, 0);


        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
