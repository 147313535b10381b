/*
 * Runs a search screen with three states: a first page of hot words and history, a dropdown of
 * typed-keyword tips, and a pager of four result lists. Typing sends the keyword to the tip
 * requests, which fill the shared autoStringList shown in a PopupWindow. A search from the button,
 * keyboard action, tip, hot word or history row passes the keyword to all four page fragments,
 * attaches the pager adapter and saves the keyword to history. Two hot-word requests append to one
 * grid list under syncObject. Title radio buttons and the pager follow each other, and the filter
 * checkboxes act as a single choice stored in a shared filter manager.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.minelix.library.basis.Log;
import com.minelix.library.sortlistview.ClearEditText;
import com.minelix.solo.R;
import com.minelix.solo.adapter.RvAdapterKeyThink;
import com.minelix.solo.adapter.SearchHistoryListAdapter;
import com.minelix.solo.adapter.SearchHistoryListItemInfo;
import com.minelix.solo.adapter.SearchHotWordAdapter;
import com.minelix.solo.adapter.SearchHotWordItemInfo;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.IHifiDataCallback;
import com.minelix.solo.hifi.data.HotSearchKeyword;
import com.minelix.solo.hifi.data.SearchKeyword;
import com.minelix.solo.util.SearchHistoryItem;
import com.minelix.solo.util.SearchHistoryManager;
import com.minelix.solo.util.SearchFilterManager;
import com.minelix.solo.xiami.IXiamiDataCallback;
import com.minelix.solo.xiami.XiamiCommonRequest;
import com.minelix.solo.xiami.data.AutoTips;
import com.minelix.solo.xiami.data.SearchWords;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.word.HotWord;
import com.ximalaya.ting.android.opensdk.model.word.HotWordList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 搜索所有列表
 */
public class AllSearchResultFragment extends BaseSupportFragment {
    private String TAG = "AllSearchResultFragment";
    /**
     * Lock for appends to mSearchHotWordItemList and the grid refresh, since two independent
     * hot-word callbacks add to it; it is created in initViews before either request is sent.
     */
    private Object syncObject;
    //热词数量
    private final int mXiamiHotKeyWordCounts = 8;  // 虾米默认显示热词数量
    /**
     * Upper bound on words picked from the CommonRequest.getHotWords reply; fewer are taken when
     * the reply holds fewer.
     */
    private final int mXmHotKeyWordCounts = 12;    //  喜马拉雅默认显示热词数量
    private final int mHifiHotKeyWordCounts = 4;   // hifi默认显示热词数量

    /**
     * Backs the hot-word grid; each hot-word callback appends its random picks here, so the grid
     * order depends on which reply arrives first.
     */
    private List<SearchHotWordItemInfo> mSearchHotWordItemList; // Search Hot Word List

    private SearchHotWordAdapter mSearchHotWordAdapter;             // Search Hot Word List Adapter
    private SearchHistoryListAdapter mHistoryAdapter;

    /**
     * History rows: one per saved non-null keyword, followed by one trailing no-name item, so a
     * size of 1 means no saved keywords remain.
     */
    private List<SearchHistoryListItemInfo> mSearchHistoryItemList; // Search History List
    private SearchHistoryManager mSearchHistoryManager = null;

    private ViewGroup mParentTitle;

    private ViewGroup mParentSearchFilter;
    private HorizontalScrollView mScrollTitle;
    private ImageButton mSearchConfirmBtn;
    private ClearEditText mSearchEditText;
    private LinearLayout mFirst_page_layout;
    private LinearLayout mHistory_page_layout;
    private GridView mHotWordGridView;
    private View mResult_scroll_view;
    private ListView mSearchHistoryListView;
    private Context mContext;
    private ViewPager mViewPagerMedia;

    ListView resultList;
    LinearLayout mNoResultLayout;

    /**
     * Page fragments in pager order; position i holds the fragment for the scroll_title whose
     * value is i.
     */
    private List<FragmentInfo> mListFragmentInfo;
    /**
     * Tab order here fixes each tab's index, its scroll_title value and its pager position.
     */
    private List<TagInfo> mListTagInfo;

    private LinearLayout ll_root;

    /**
     * Stays null until the Runnable posted in initPop runs after the search field is laid out.
     */
    private PopupWindow popupWindow;
    private RecyclerView rv_key;
    /**
     * The same list instance is handed to RvAdapterKeyThink, so clearing or appending here changes
     * what the dropdown shows once the adapter is notified.
     */
    private List<String> autoStringList;
    private RvAdapterKeyThink rvAdapterKeyThink;


    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_allsearch_result;
    }

    @Override
    public String getFragmentName() {
        return "AllSearchResultFragment";
    }
    /**
     * Its value is rewritten by initTagList to the tab position, and updateFragmentPager reads it
     * to find each page in mListFragmentInfo.
     */
    private static enum scroll_title{
        TRACKS(0),
        ALBUM(1),
        ARTIST(2),
        RADIO(3);
        private int value;
        private scroll_title(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
        public void setValue(int value) {
            this.value = value;
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // 从其他界面会到界面的时候 也要隐藏TitleBar  显示BottomBar
        if(isShowed()){
            if(!isHidden()){
                // The manager may have no title or bottom bar, so each is checked before it is
                // toggled.
                if(mSupportFragmentManage.getTitleBar() != null){
                    mSupportFragmentManage.getTitleBar().setVisible(false);
                }
                if(mSupportFragmentManage.getBottomBar() != null){
                    Log.d(TAG, "set botttom bar visible");
                    mSupportFragmentManage.getBottomBar().setVisible(true);
                }
            }
        }
    }
    /**
     * Tab and filter lists are filled before initAllViews, which builds the title and filter
     * buttons from them. Hot words are requested only when the app is online; offline, the grid is
     * never given an adapter.
     */
    @Override
    public void initViews(View v) {
        super.initViews(v);
        syncObject = new Object();
        mListTagInfo = new ArrayList<TagInfo>();
        mListFragmentInfo = new ArrayList<FragmentInfo>();

        mSearchHistoryItemList = new ArrayList<SearchHistoryListItemInfo>();
        mSearchHotWordItemList = new ArrayList<SearchHotWordItemInfo>();
        mSearchHistoryManager = SearchHistoryManager.getInstance();

        mListTagInfo.add(new TagInfo(getResources().getString(R.string.track), scroll_title.TRACKS));
        mListTagInfo.add(new TagInfo(getResources().getString(R.string.album), scroll_title.ALBUM));
        mListTagInfo.add(new TagInfo(getResources().getString(R.string.artist_str), scroll_title.ARTIST));
        mListTagInfo.add(new TagInfo(getResources().getString(R.string.radio), scroll_title.RADIO));

        // mSearchFilterInfoList is a field that outlives the view; onDestroyView clears it, so
        // these five entries are not added twice when the view is rebuilt.
        mSearchFilterInfoList.add(new SearchFilterInfo("设备", SearchFilterManager.SearchFilter.BITMASK_DEVICE));
        mSearchFilterInfoList.add(new SearchFilterInfo("手机", SearchFilterManager.SearchFilter.BITMASK_PHONE));
        mSearchFilterInfoList.add(new SearchFilterInfo("HIFI音乐", SearchFilterManager.SearchFilter.BITMASK_HIFI));
        mSearchFilterInfoList.add(new SearchFilterInfo("喜马拉雅FM", SearchFilterManager.SearchFilter.BITMASK_XIMALAYA));
        mSearchFilterInfoList.add(new SearchFilterInfo("口袋故事", SearchFilterManager.SearchFilter.BITMASK_IDADDY));
        initAllViews(v);
        //////get hot key////////////
        if(!mAppContext.mIsNoInternet) {
            getXmHotKey();
            getHifiHotKey();
        }
    }

    /**
     * Binds views and listeners. The order matters: initPop assigns rv_key before it is configured
     * here, and initTagList numbers the tabs and builds the pages before InitScrollTitle wires
     * buttons that jump to those indices.
     */
    public void initAllViews(View view) {
        ImageButton imgBack = (ImageButton) view.findViewById(R.id.btn_search_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSupportFragmentManage.onFragmentPop();
                // Pops the fragment first, then empties the tip list and closes the dropdown.
                dismissPopClearData();
            }
        });
        mContext = getActivity();
        resultList = (ListView) view.findViewById(R.id.search_result_list);
        mNoResultLayout = (LinearLayout) view.findViewById(R.id.no_result_page);
        //add media viewpager
        mMediaPagerAdapter = new MediaPagerAdapter(getChildFragmentManager());
        mViewPagerMedia = (ViewPager) view.findViewById(R.id.pager_media);
        // With four pages, a limit of 4 keeps every result page alive while tabs change.
        mViewPagerMedia.setOffscreenPageLimit(4);
        mParentTitle = (ViewGroup) view.findViewById(R.id.parent_title);
        mScrollTitle = (HorizontalScrollView) view.findViewById(R.id.scroll_title);
        mParentSearchFilter = (ViewGroup) view.findViewById(R.id.parent_filter);

        // save query result viewpager
        mResult_scroll_view = view.findViewById(R.id.viewPage_layout);

        mSearchConfirmBtn = (ImageButton) view.findViewById(R.id.search_confirm_btn);
        mSearchEditText = (ClearEditText) view.findViewById(R.id.edit_search_content);
        mSearchConfirmBtn.setOnClickListener(mSearchBtnClkLinstener);
        mViewPagerMedia.setOnPageChangeListener(mOnPageChangeListener);
        // Init all subview
        mHotWordGridView = (GridView) view.findViewById(R.id.hot_word_grid);
        mHotWordGridView.setOnItemClickListener(mHotWordGridOnItemClickListener);
        mSearchEditText.addTextChangedListener(mSearchEditWatcher);
        mSearchEditText.setOnEditorActionListener(mOnEditorActionListener);
        mHistory_page_layout = (LinearLayout) view.findViewById(R.id.history_layout);
        mFirst_page_layout = (LinearLayout) view.findViewById(R.id.first_page);
        mSearchHistoryListView = (ListView) view.findViewById(R.id.search_history_list);
        mFirst_page_layout.setVisibility(View.VISIBLE);
        mSearchHistoryListView.setOnItemClickListener(mHistoryListItemClickListener);
        initPop();
        ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
        // Both touch listeners return false so the touch still reaches child views; they only
        // close the dropdown.
        ll_root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPop();
                return false;
            }
        });
        mResult_scroll_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPop();
                return false;
            }
        });
        // Tapping the field reopens the dropdown; showPop does nothing while the text is empty.
        mSearchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rv_key.setLayoutManager(manager);
        autoStringList = new ArrayList<>();
        rvAdapterKeyThink = new RvAdapterKeyThink(autoStringList);
        // setText fires the TextWatcher, which may open the dropdown and request new tips;
        // startSearch then closes the dropdown and runs the search with the chosen tip.
        rvAdapterKeyThink.posClick(new RvAdapterKeyThink.onClick() {
            @Override
            public void posClick(String reslut) {
                 mSearchEditText.setText(reslut);
                startSearch(mSearchEditText,reslut);
            }
        });
        // Any scroll state change on the tip list, including a drag start, hides the keyboard so
        // more tips are visible.
        rv_key.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                    hideInput(getActivity(),mSearchEditText);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        rv_key.setAdapter(rvAdapterKeyThink);
        initTagList();
        InitScrollTitle();
        initHistoryList();
        initSearchFilterUi();
    }
    /** 隐藏键盘*/
    private void hideInput(Context context, EditText v) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean active = imm.isActive();
        android.util.Log.d("AllSearchResultFragment", "隐藏输入法了啊 啊a" + active);
        if (active) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
    /** pop刷新适配器*/
    private void updRVList(List<String> autoStringList) {
        android.util.Log.d("AllSearchResultFragment", "更新了" );
        // The adapter holds autoStringList itself, so adding it again would show every tip twice.
        rvAdapterKeyThink.notifyDataSetChanged();

    }

    private TextWatcher mSearchEditWatcher = new TextWatcher(){
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Empty text clears the tips and closes the dropdown; any other text opens it if it is
            // closed.
            if(mSearchEditText.length() <= 0){
                dismissPopClearData();
            } else {
                showPop();
            }

            // Tips are requested on every change; each callback drops replies whose key no longer
            // matches the field, so only the current text's tips are added.
            getAutoTips(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Clearing the field returns to the first page, with history reloaded from the manager
            // in case searches were saved meanwhile.
            if(TextUtils.isEmpty(s.toString())){
                updateHistory();
                mFirst_page_layout.setVisibility(View.VISIBLE);
                mResult_scroll_view.setVisibility(View.INVISIBLE);
            }
        }

    };
    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

        // Every editor action, whatever actionId is, starts a search with the field's text, and
        // returning true consumes the event.
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            {
                startSearch(v);
            }

            return true;
        }
    };

    /**
     * 创建popwindow
     */
    public void initPop() {
        // Inflates the dropdown content and defers creating the PopupWindow with post, because the
        // search field has no width until it is laid out. The list is sized to the field's width,
        // and the popup height is the display height divided by 2.2, for example 1920 / 2.2 =
        // 872.7, truncated to 872.
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_pophotsearch, null);
        rv_key = (RecyclerView) view.findViewById(R.id.rv_key);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getWidth();
        final int height = wm.getDefaultDisplay().getHeight();
        mSearchEditText.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = rv_key.getLayoutParams();
                layoutParams.width = mSearchEditText.getWidth();
                rv_key.setLayoutParams(layoutParams);
                popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (height / 2.2), true);
                // Not focusable, so input focus and the keyboard stay with the search field and
                // typing continues while the dropdown is open.
                popupWindow.setFocusable(false);
                popupWindow.setOutsideTouchable(false);
                //设置半透明背景
                popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.trans_black1)));
            }
        });

    }

    /**
     * 关闭弹窗
     */
    private void dismissPop() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 清空联想数据并关闭弹窗
     */
    private void dismissPopClearData() {

        // Unlike dismissPop, this also empties the adapter's data, so stale tips are not shown
        // when the dropdown next opens.
        rvAdapterKeyThink.clearData();
        popupWindow.dismiss();
    }

    /**
     * 弹出实现
     */
    private void showPop() {
        // Opens only when it is closed and the field holds text, anchored below the search field
        // with the cursor shown.
        if (!popupWindow.isShowing()) {
            if (mSearchEditText.length() > 0) {
                mSearchEditText.setCursorVisible(true);
                popupWindow.showAsDropDown(mSearchEditText);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The filter list is a field, so it is emptied here; initViews adds the five entries again
        // when the view is rebuilt.
        mSearchFilterInfoList.clear();
        dismissPopClearData();
    }

    /**
     * Reads the keyword from the search field. On empty text it only closes the dropdown and hides
     * the cursor. Otherwise it loads the result pages, saves the keyword and hides the keyboard
     * through v's window token.
     */
    private void startSearch(View v){
        dismissPop();
        mSearchEditText.setCursorVisible(false);
        Log.d(TAG, "Button is clicked,so search all songs!!!");
        String keyString = mSearchEditText.getText().toString();
        if(TextUtils.isEmpty(keyString)){
            return;
        }
        updateFragmentPager(keyString);
        saveKeyWord(keyString);
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * 按指定关键字搜索
     */
    private void startSearch(View v, String s){
        dismissPop();
        mSearchEditText.setCursorVisible(false);
        Log.d(TAG, "Button is clicked,so search all songs!!!");
        String keyString = s;
        if(TextUtils.isEmpty(keyString)){
            return;
        }
        updateFragmentPager(keyString);
        saveKeyWord(keyString);
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Adds the keyword to the history manager and writes the history out at once, so each search
     * is stored.
     */
    private void saveKeyWord(String keyString) {
        mSearchHistoryManager.add(new SearchHistoryItem(keyString));
        mSearchHistoryManager.save();
    }

    /**
     * Each cast relies on initTagList having put that fragment type at the position given by the
     * enum's value. After the keyword is set on all four pages, the first tab is checked, the
     * first page hidden and the adapter attached again, so the pager lays its pages out anew with
     * the new keyword.
     */
    private void updateFragmentPager(String keyString) {
        Log.d(TAG, "updateFragmentPager " + keyString);
        ((AllSearchResultTracksListFragment)mListFragmentInfo.get(scroll_title.TRACKS.getValue()).fragment).setKeyWord(keyString);
        ((AllSearchResultAlbumsListFragment)mListFragmentInfo.get(scroll_title.ALBUM.getValue()).fragment).setKeyWord(keyString);
        ((AllSearchResultArtistsListFragment)mListFragmentInfo.get(scroll_title.ARTIST.getValue()).fragment).setKeyWord(keyString);
        ((AllSearchResultRadiosListFragment)mListFragmentInfo.get(scroll_title.RADIO.getValue()).fragment).setKeyWord(keyString);

        if(mListTagInfo.size() > 0){
            mListTagInfo.get(0).btn.setChecked(true);
        }
        mFirst_page_layout.setVisibility(View.INVISIBLE);
        mViewPagerMedia.setAdapter(mMediaPagerAdapter);
        mViewPagerMedia.invalidate();
        mResult_scroll_view.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the row list from the manager, skipping null keywords and adding the trailing item.
     * The adapter is created on the first call and refreshed after that. Visibility goes by the
     * manager's list: with 0 saved keywords the rows hold only the trailing item and the history
     * section is hidden.
     */
    private void updateHistory() {
        mSearchHistoryItemList.clear();
        List<SearchHistoryItem> searchList = mSearchHistoryManager.getList();
        Log.d(TAG, "searchList.size = " + searchList.size());
        for(SearchHistoryItem searchItem : searchList){
            String keyWord = searchItem.getKeyword();
            Log.d(TAG, "keyword = " + keyWord);
            if(keyWord != null){
                mSearchHistoryItemList.add(new SearchHistoryListItemInfo(keyWord));
            }
        }
        // Add Total History Search Button
        SearchHistoryListItemInfo listItem = new SearchHistoryListItemInfo();
        mSearchHistoryItemList.add(listItem);
        if(mHistoryAdapter == null) {
            mHistoryAdapter =  new SearchHistoryListAdapter(getActivity(), mSearchHistoryItemList);
            mHistoryAdapter.setOnButtonClickListener(mOnButtonClickListener);
            mSearchHistoryListView.setAdapter(mHistoryAdapter);
        }else {
            mHistoryAdapter.refresh(mSearchHistoryItemList);
            if(mSearchHistoryListView.getAdapter() != mHistoryAdapter) {
                mSearchHistoryListView.setAdapter(mHistoryAdapter);
            }
        }

        if(searchList.size() > 0){
            mHistory_page_layout.setVisibility(View.VISIBLE);
        } else {
            mHistory_page_layout.setVisibility(View.INVISIBLE);

        }
    }

    private void initHistoryList() {
        updateHistory();
    }

    /**
     * position indexes mSearchHistoryItemList. The saved keyword is removed by building an item
     * with the same name. With two saved keywords the list holds 3 rows; deleting both leaves 1,
     * the trailing item, which hides the section.
     */
    private SearchHistoryListAdapter.OnButtonClickListener mOnButtonClickListener = new SearchHistoryListAdapter.OnButtonClickListener() {
        public void onClickDelete(int position) {
        SearchHistoryItem searchItem = new SearchHistoryItem(mSearchHistoryItemList.get(position).name);
        mSearchHistoryManager.remove(searchItem);
        mSearchHistoryManager.save();
        mSearchHistoryItemList.remove(position);
        if(mSearchHistoryItemList.size() == 1){
            mHistory_page_layout.setVisibility(View.INVISIBLE);
        }
        mHistoryAdapter.refresh(mSearchHistoryItemList);
    }
    // Empties the manager and the row list, trailing item included, before hiding the section.
    public void clearAllClick() {
        mSearchHistoryManager.clear();
        mSearchHistoryManager.save();
        mSearchHistoryItemList.clear();
        mHistory_page_layout.setVisibility(View.INVISIBLE);
        mHistoryAdapter.refresh(mSearchHistoryItemList);
    }
    };
    private AdapterView.OnItemClickListener mHistoryListItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            // The no-argument startSearch reads the field, so the keyword is set into it first;
            // arg1 is the clicked row, whose window token is used to hide the keyboard.
            String keyWord = mSearchHistoryItemList.get(position).name;
            Log.d(TAG, "search Key word = " + keyWord);
            mSearchEditText.setText(keyWord);
            startSearch(arg1);
            dismissPop();
            saveKeyWord(keyWord);
        }
    };
    private View.OnClickListener mSearchBtnClkLinstener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startSearch(v);
        }
    };
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener(){

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        // Checks the page's tab and scrolls the tab strip so that tab sits in the middle. For a
        // strip 720 wide (center 360) and a button 200 wide (center 100) with left edge 500,
        // scrollX = 500 - 360 + 100 = 240. Tabs near the left edge give a negative value, which is
        // clamped to 0.
        @Override
        public void onPageSelected(int posistion) {
            mListTagInfo.get(posistion).btn.setChecked(true);
            int scroll_center = (mScrollTitle.getRight()-mScrollTitle.getLeft())/2;
            int button_center = (mListTagInfo.get(posistion).btn.getRight()-mListTagInfo.get(posistion).btn.getLeft())/2;
            int scrollX = mListTagInfo.get(posistion).btn.getLeft()-scroll_center+button_center;
            if (scrollX < 0) {
                scrollX = 0;
            }
            mScrollTitle.smoothScrollTo(scrollX,0);
        }

    };

    private GridView.OnItemClickListener mHotWordGridOnItemClickListener = new GridView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long ui) {
            // pos indexes the grid's backing list, which holds hot words from both sources in the
            // order they were appended.
            String keyWordString = mSearchHotWordItemList.get(pos).name;
            Log.d(TAG, "click keyword = " + keyWordString);
            // Set EditText
            mSearchEditText.setText(keyWordString);
            startSearch(mSearchEditText, keyWordString);
        }
    };


    /**
     * Sends the hot-keyword request with empty query and params, then appends up to
     * mHifiHotKeyWordCounts random keywords to the grid list. An empty reply or a destroyed view
     * changes nothing, and errors are only logged.
     */
    private void getHifiHotKey() {
        HashMap<String, Object> query = new HashMap<String, Object>();
        HashMap<String, Object> params = new HashMap<String, Object>();
        HifiCommonRequest.getHotSearchKeyword(query, params, new IHifiDataCallback<HotSearchKeyword>() {
            @Override
            public void onSuccess(HotSearchKeyword object) {
                if (isViewDestroyed()) {
                    return;
                }
                List<SearchKeyword> list;
                list = object.getList();
                if (list.size() == 0) {
                    return;
                }
                ArrayList<String> hifiHotKeyWordList = getHifiRandHotKeyWord(mHifiHotKeyWordCounts, list);
                // The other hot-word callback appends to the same list, so appending and
                // refreshing the grid happen under one lock.
                synchronized (syncObject) {
                    for (String keyWord : hifiHotKeyWordList) {
                        mSearchHotWordItemList.add(new SearchHotWordItemInfo(keyWord));
                    }

                    if (list.size() > 0) {
                        updateHotWordArray();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "errorcode = " + code + " message = " + message);
                if (isViewDestroyed()) {
                    return;
                }
            }
        });
    }

    private void initHotWordView() {
    }


    /**
     * Asks CommonRequest.getHotWords for the top 20 words, picks up to mXmHotKeyWordCounts of them
     * at random, and appends them to the shared grid list under the lock; errors are only logged.
     */
    private void getXmHotKey() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("top", "20");
        CommonRequest.getHotWords(params, new IDataCallBack<HotWordList>() {
            @Override
            public void onSuccess( HotWordList object) {
                List<HotWord> list = object.getHotWordList();
                if (list.size() == 0) {
                    return;
                }
                ArrayList<String> xmlyHotKeyWordList = getXmRandHotKeyWord(mXmHotKeyWordCounts, object.getHotWordList());
                synchronized (syncObject) {
                    for (String keyWord : xmlyHotKeyWordList) {
                        mSearchHotWordItemList.add(new SearchHotWordItemInfo(keyWord));
                    }
                    if (list.size() > 0) {
                        updateHotWordArray();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                Log.d(TAG, " getXmHotKey errorcode = " + code + " message = " + message);
            }
        });
    }

    /**
     * Builds the grid adapter once over the shared list and refreshes it afterwards, attaching it
     * again if the grid holds another adapter; an empty list leaves the grid untouched.
     */
    private void updateHotWordArray() {
        Log.d(TAG, "updateHotWordArray now!!");
        if(!mSearchHotWordItemList.isEmpty()){
            if(mSearchHotWordAdapter == null){
                mSearchHotWordAdapter = new SearchHotWordAdapter(mContext,mSearchHotWordItemList);
                mHotWordGridView.setAdapter(mSearchHotWordAdapter);
            }
            else
            {
                mSearchHotWordAdapter.refresh(mSearchHotWordItemList);
                if(mHotWordGridView.getAdapter() != mSearchHotWordAdapter){
                    mHotWordGridView.setAdapter(mSearchHotWordAdapter);
                }
            }
        }
    }
    // 产生不重复的随机数
    private ArrayList<Integer> getRandomIndex(int blocknum,int counts){
        //random index
        ArrayList<Integer> randomValues = new ArrayList<Integer>();
        while(counts > 0){
            long seed = System.currentTimeMillis();
            Random random = new Random(seed);
            int randomValue = random.nextInt();
            randomValue = Math.abs(randomValue);
            randomValue = randomValue % (blocknum);// Random int form 0 to range
            // check if the randomValue is exist in randomValues
            boolean isExist = false;
            for(Integer value : randomValues){
                if(value == randomValue) {
                    isExist = true;
                    break;
                }
            }
            if(!isExist) {
                randomValues.add(randomValue);
                counts--;
            }
        }
        return randomValues;
    }
    /**
     * Caps the count at the list size, then maps random distinct indices to search words. With 20
     * words and 12 wanted it returns 12; with 5 words it returns all 5 in random order.
     */
    private ArrayList<String> getXmRandHotKeyWord(int counts,List<HotWord> hotWordList){
        ArrayList<String> hotKeyWordList = new ArrayList<String>();
        if(counts > hotWordList.size()){
            counts = hotWordList.size();
        }
        for(int index : getRandomIndex(hotWordList.size(), counts)){
            hotKeyWordList.add(hotWordList.get(index).getSearchword());
        }
        return hotKeyWordList;
    }
    private ArrayList<String> getXiaMiRandHotKeyWord(int counts,List<SearchWords> hotWordList){
        ArrayList<String> hotKeyWordList = new ArrayList<String>();
        if(counts > hotWordList.size()){
            counts = hotWordList.size();
        }
        for(int index : getRandomIndex(hotWordList.size(), counts)){
            hotKeyWordList.add(hotWordList.get(index).getWord());
        }
        return hotKeyWordList;
    }
    /**
     * Same picking as the other random pickers, but takes getChineseChar and falls back to
     * getSearchKey when that is null.
     */
    private ArrayList<String> getHifiRandHotKeyWord(int counts,List<SearchKeyword> hotWordList){
        ArrayList<String> hotKeyWordList = new ArrayList<String>();
        if(counts > hotWordList.size()){
            counts = hotWordList.size();
        }
        for(int index : getRandomIndex(hotWordList.size(), counts)){
            String properKeyWord = hotWordList.get(index).getChineseChar();
            if(properKeyWord == null){
                properKeyWord = hotWordList.get(index).getSearchKey();
            }
            hotKeyWordList.add(properKeyWord);
        }
        return hotKeyWordList;
    }
    /**
     * Inflates one radio button for the tab, stores it in tag.btn for later checking, and adds a
     * divider after it. A click moves the pager only if the button ends up checked, using the
     * index set by initTagList.
     */
    void addTitleButtonView(TagInfo tag){
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.xm_viewpager_title_item, mParentTitle,
                false);

        RadioButton radioButton = (RadioButton)view;
        tag.btn = radioButton;
        view.setTag(tag);
        radioButton.setText(tag.tagName);
        radioButton.setTag(tag);
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton radioButton = (RadioButton)v;
                boolean isChecked = radioButton.isChecked();
                if(isChecked == true) {
                    TagInfo tagInfo = (TagInfo) v.getTag();
                    mViewPagerMedia.setCurrentItem(tagInfo.index);
                }
            }
        });
        mParentTitle.addView(view);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        View divider = inflater.inflate(R.layout.viewpager_divder_item,
                mParentTitle, false);
        mParentTitle.addView(divider);
    }
    /**
     * Holds one tab: index is set by initTagList and btn by addTitleButtonView.
     */
    public class TagInfo{
        public TagInfo(String tagName, scroll_title title) {
            this.tagName = tagName;
            this.title = title;
        }
        public int index; // radion button 索引
        public String tagName;
        public scroll_title title;
        public RadioButton btn;  // scroll titile按钮
    }


    /**
     * Needs initTagList to have run, because the click handlers use tagInfo.index. The first tab
     * starts checked.
     */
    protected void InitScrollTitle()
    {
        for(TagInfo tagInfo:mListTagInfo)
        {
            addTitleButtonView(tagInfo);
        }
        if(mListTagInfo.size() > 0){
            mListTagInfo.get(0).btn.setChecked(true);
        }
    }
    /**
     * The first pass numbers tabs 0 to 3 in list order and writes each number into its enum
     * constant. The second pass builds one page per tab in that order, so the list position, the
     * enum value and the pager position match.
     */
    public void initTagList()
    {
        int index = 0;
        for(TagInfo tagInfo:mListTagInfo)
        {
            tagInfo.index = index++;
            tagInfo.title.setValue(tagInfo.index);
        }
        for(TagInfo tagInfo:mListTagInfo)
        {
            switch (tagInfo.title) {

                case TRACKS:
                {    Fragment old = retainedPage(tagInfo.index);
                    AllSearchResultTracksListFragment fragment = old instanceof AllSearchResultTracksListFragment
                            ? (AllSearchResultTracksListFragment) old : new AllSearchResultTracksListFragment();
                    fragment.setIsUnderViewPager(true);
                    mListFragmentInfo.add(new FragmentInfo(fragment, tagInfo.tagName));
                }
                    break;

                case ALBUM:
                {   Fragment old = retainedPage(tagInfo.index);
                    AllSearchResultAlbumsListFragment fragment = old instanceof AllSearchResultAlbumsListFragment
                            ? (AllSearchResultAlbumsListFragment) old : new AllSearchResultAlbumsListFragment();
                    fragment.setIsUnderViewPager(true);
                    mListFragmentInfo.add(new FragmentInfo(fragment, tagInfo.tagName));
                }
                    break;
                case ARTIST:
                {   Fragment old = retainedPage(tagInfo.index);
                    AllSearchResultArtistsListFragment fragment = old instanceof AllSearchResultArtistsListFragment
                            ? (AllSearchResultArtistsListFragment) old : new AllSearchResultArtistsListFragment();
                    fragment.setIsUnderViewPager(true);
                    mListFragmentInfo.add(new FragmentInfo(fragment, tagInfo.tagName));
                }
                    break;

                case RADIO:
                {   Fragment old = retainedPage(tagInfo.index);
                    AllSearchResultRadiosListFragment fragment = old instanceof AllSearchResultRadiosListFragment
                            ? (AllSearchResultRadiosListFragment) old : new AllSearchResultRadiosListFragment();
                    fragment.setIsUnderViewPager(true);
                    mListFragmentInfo.add(new FragmentInfo(fragment, tagInfo.tagName));
                }
                    break;

            }

        }
    }


    /** The page the pager kept from an earlier view, which it shows instead of a new one. */
    private Fragment retainedPage(int index) {
        return getChildFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager_media + ":" + index);
    }

    /**
     * Pairs a pager page with its tab title.
     */
    class FragmentInfo {
        public FragmentInfo(Fragment fragment,String title){
            this.fragment = fragment;
            this.title = title;
        }

        public Fragment fragment;
        public String title;
    }

    /**
     * Empties the shared tip list, then starts both tip requests. Matching replies append to it in
     * arrival order, so one keystroke can show tips from both sources.
     */
    private void getAutoTips(String s){
        autoStringList.clear();
        getXiaMiAutoTips(s);
        getHifiAutoTips(s);
        getxmlyAutoTips(s);
    }
    /**
     * Xiami自动补全
     */
    private void getXiaMiAutoTips(final String keyString){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("limit",50);
        params.put("key",keyString);
        XiamiCommonRequest.getAutoTips(params, new IXiamiDataCallback<AutoTips>() {
            @Override
            public void onSuccess(AutoTips tips) {
                if (isViewDestroyed()) {
                    return;
                }
                if (!keyString.equals(mSearchEditText.getText().toString())) {
                    return;
                }
                List<AutoTips.ObjectListBean> beanList = new ArrayList<>();

                beanList = tips.getObject_list();
                if (beanList.size() == 0){
                    return;
                }
                for (AutoTips.ObjectListBean objectListBean:beanList) {
                    autoStringList.add(objectListBean.getTip());
                }
                // pop插入刷新

                updRVList(autoStringList);

            }


            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "errorcode = " + code + " message = " + message);
                if (isViewDestroyed()) {
                    return;
                }
            }
        });
    }
    /**
     * Hifi自动补全
     */
    private void getHifiAutoTips(final String s){
        HashMap<String, Object> query = new HashMap<String, Object>();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("key",s);
        HifiCommonRequest.getHotSearchKeyword(query, params, new IHifiDataCallback<HotSearchKeyword>() {
            @Override
            public void onSuccess(HotSearchKeyword object) {
                if (isViewDestroyed()) {
                    return;
                }
                if (!s.equals(mSearchEditText.getText().toString())) {
                    return;
                }
                List<SearchKeyword> list;
                list = object.getList();
                if (list.size() == 0) {
                    return;
                }
               for (SearchKeyword hotWordList:list) {
                   autoStringList.add(hotWordList.getChineseChar());
               }
                // pop插入刷新
                updRVList(autoStringList);
            }

            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "errorcode = " + code + " message = " + message);
                if (isViewDestroyed()) {
                    return;
                }
            }
        });
    }
    /**
     * Xmly自动补全
     */
    private void getxmlyAutoTips(String s){
    }
    /**
     * 搜索过滤选项，bitmask 标识过滤的来源
     */
    class SearchFilterInfo{
        public SearchFilterInfo(String name, int bitmask) {
            this.bitmask = bitmask;
            this.name = name;
        }
        public int bitmask;
        public String name;
        public CheckBox button;
    }
    List<SearchFilterInfo> mSearchFilterInfoList = new ArrayList<SearchFilterInfo>();

    void initSearchFilterUi()
    {

        for(SearchFilterInfo tagInfo:mSearchFilterInfoList)
        {
            addSearchFilterButtonView(tagInfo);
        }
    }


    /**
     * Inflates a checkbox for the filter and adds it with a divider. A click unchecks every other
     * filter, so at most one stays checked. It then stores that filter's bitmask with chooseState
     * when checked, or calls clearState when unchecked. The initial checked state comes from the
     * manager's isVisibleUi for this bitmask.
     */
    void addSearchFilterButtonView(SearchFilterInfo tag){
        Log.d(TAG, String.format("addSearchFilterButtonView"));
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.search_filter_item, mParentSearchFilter,
                false);
        CheckBox checkBox = (CheckBox)view;
        tag.button = checkBox;
        view.setTag(tag);
        checkBox.setText(tag.name);
        checkBox.setTag(tag);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox)v;
                boolean isChecked = checkBox.isChecked();
                SearchFilterInfo tagInfo = (SearchFilterInfo)v.getTag();
                for (SearchFilterInfo filterInfo:mSearchFilterInfoList)
                {
                    if(filterInfo != tagInfo) {
                        filterInfo.button.setChecked(false);
                    }
                }
                if(isChecked)
                    mAppContext.mSearchFilterManager.chooseState(tagInfo.bitmask);
                else
                mAppContext.mSearchFilterManager.clearState();
            }
        });
        if(mAppContext.mSearchFilterManager.getSearchFilter().isVisibleUi(tag.bitmask))
        {
            checkBox.setChecked(true);
        }
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        mParentSearchFilter.addView(view);

        View divider = inflater.inflate(R.layout.viewpager_divder_item,
                mParentSearchFilter, false);
        mParentSearchFilter.addView(divider);
    }


    /**
     * Serves the prebuilt page fragments by position; the count follows mListFragmentInfo, four
     * after initTagList.
     */
    class MediaPagerAdapter extends FragmentPagerAdapter {

        public MediaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            Log.d(TAG, "getPosistion " + position);


            return mListFragmentInfo.get(position).fragment;
        }

        public int getCount() {
            return mListFragmentInfo.size();
        }
    }
    /**
     * Created in initAllViews and attached to the pager on each search by updateFragmentPager.
     */
    private MediaPagerAdapter mMediaPagerAdapter;
}
