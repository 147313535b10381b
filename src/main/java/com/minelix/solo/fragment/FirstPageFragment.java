/*
 * Builds the app's front page: a timed banner pager at the top, a row of source entries, and a
 * vertical stack of horizontally scrolling recommendation sections filled from several remote
 * services. initViews wires the views and starts one chain of requests. The HiFi main-page result
 * places its sections and then starts the early-childhood request and the first album-list
 * request, which in turn starts the next album-list request. The banner is fetched on the first
 * onResume by a raw HttpURLConnection thread whose result comes back through mHandler, and
 * mHandler also advances the pager every three seconds until onPause. Most click handlers open
 * detail fragments through showNewFragment, while radio items queue songs into the shared
 * pending-play and playlist managers.
 */
package com.minelix.solo.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minelix.library.basis.Log;
import com.minelix.library.text.Str;
import com.minelix.library.util.EasyRunnable;
import com.minelix.solo.R;
import com.minelix.solo.adapter.AppListViewAdapter;
import com.minelix.solo.adapter.FirstPageContentListViewAdapter;
import com.minelix.solo.adapter.PictureAdapter;
import com.minelix.solo.api.ApiServer;
import com.minelix.solo.coverflow.core.PagerContainer;
import com.minelix.solo.data.CheckDeviceTypeBean;
import com.minelix.solo.data.EarlyChildhoodRecommendBean;
import com.minelix.solo.data.TopBannerViewBean;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.IHifiDataCallback;
import com.minelix.solo.hifi.data.FirstPage;
import com.minelix.solo.hifi.data.Menu;
import com.minelix.solo.hifi.data.SearchResultItem;
import com.minelix.solo.hifi.data.SliderContent;
import com.minelix.solo.idaddy.fragment.IdaddyMainFragment;
import com.minelix.solo.util.CheckLineinAgent;
import com.minelix.solo.util.CheckPlayObject;
import com.minelix.solo.util.DeviceUtils;
import com.minelix.solo.util.PendingPlayObject;
import com.minelix.solo.util.PendingPlaySong;
import com.minelix.solo.util.PendingPlaySongList;
import com.minelix.solo.util.UtilHelp;
import com.minelix.solo.util.SOURCE_TYPE;
import com.minelix.solo.view.HorizontalListView;
import com.minelix.solo.xiami.EasyXiamiDataCallback;
import com.minelix.solo.xiami.IXiamiDataCallback;
import com.minelix.solo.xiami.XiamiCommonRequest;
import com.minelix.solo.xiami.data.CollectList;
import com.minelix.solo.xiami.data.RadioDetail;
import com.minelix.solo.xiami.data.RadioList;
import com.minelix.solo.xiami.data.Song;
import com.minelix.solo.xiami.util.XiamiTools;
import com.google.gson.Gson;
import com.lzy.okgo.callback.StringCallback;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Every network callback here checks isViewDestroyed, or mIsViewDestroyed in the handler, before
 * touching views, because results can arrive after the fragment's view is gone.
 */
public class FirstPageFragment extends BaseSupportFragment {

    private static final String TAG = "FirstPageFragment";
    /**
     * Message codes handled by mHandler. CHANGE_PICTURE advances the banner one page, and
     * RESPONSE_TOP carries the banner JSON body read by sendRequestWithHttpClient.
     */
    private static final int CHANGE_PICTURE = 1001;
    private static final int RESPONSE_TOP = 1002;
    /**
     * Static, so every instance of this fragment uses the same Gson instance for all of its
     * parsing.
     */
    protected static Gson mGson = new Gson();
    /**
     * Section data lists. Item click handlers read these fields by position, so item i of a
     * section must stay index i of the list that filled its adapter.
     */
    List<SearchResultItem> mHiFiChildlist;
    List<Album> XMAlbumlist;
    List<Album> XMAlbumChildlist;
    List<Album> XMAlbumMusiclist;
    CollectList listCollect;
    /**
     * Held so the radio section's item click can look up the radio id by position after the
     * callback has returned.
     */
    RadioList listRadio;
    List<SliderContent> mHiFiRecommandList;
    List<SliderContent> mHiFiMusicList;
    View mMainContent;
    PictureAdapter mTopPictureAdapter;
    /**
     * Banner pages, rebuilt on each RESPONSE_TOP with at most MAX_SHOW_PIC entries, and handed to
     * a new PictureAdapter by InitAdatper.
     */
    private ArrayList<HifiAlbumInfo> mTopCoverInfoList;
    private ViewPager mTopCoverViewPager;
    private HorizontalListView mTopItemListView;
    private ViewGroup mDotViews;
    private ViewGroup mContentList;
    /**
     * Number of dot views created in InitAllView and the upper bound on banner pages. The timer
     * cycles through exactly this many positions.
     */
    private int MAX_SHOW_PIC = 3;
    private FirstPage mFirstPageData = null;
    /**
     * True while the banner has not loaded yet or its last load failed. onResume requests the
     * banner only while this is true, and each failure path sets it back so the next resume tries
     * again.
     */
    private boolean first = true;
    /**
     * Number of banner pages actually filled, which can be below MAX_SHOW_PIC. Swipe handling
     * updates only this many dots.
     */
    private int mTopShowedPicCounts = 0;
    /**
     * Gates the third source icon in initTopHorizonalView and the request chain's step into
     * getXMChildData. checkVipVersion only ever sets it to true.
     */
    private boolean isVipVersion = true;
    /**
     * Index of the banner page now shown. It is written both by the CHANGE_PICTURE timer and by
     * swipes through onPageScrolled.
     */
    private int mCurrentPos = 0;
    /**
     * Busy flag so that only one radio-detail request runs at a time. loadTracksUnderRadio rejects
     * calls while it is set.
     */
    private boolean mLoadingRadio;
    PagerContainer mPageContainer = null;
    View mToolBtnPage;
    boolean mIsDownloadLocked = false;
    LayoutInflater mInflater;
    List<TopBannerViewBean.BannerMusic> mToplist;
    /**
     * Built with no Looper argument, so it runs on the looper of the thread that creates the
     * fragment. sendRequestWithHttpClient posts to it from a worker thread so that the banner
     * views are only touched here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // A delayed CHANGE_PICTURE or a late banner response may arrive after the view is
            // destroyed. It is dropped here, and CHANGE_PICTURE is not rescheduled.
            if (mIsViewDestroyed) {
                return;
            }

            switch (msg.what) {
                case CHANGE_PICTURE:
                    // Wraps around: with MAX_SHOW_PIC 3, position 0 goes to 1, 1 goes to 2, and 2
                    // goes to 3, which equals the maximum and resets to 0. The cycle is 0, 1, 2,
                    // 0.
                    if (mCurrentPos < MAX_SHOW_PIC) {
                        mCurrentPos = mCurrentPos + 1;
                        if (mCurrentPos == MAX_SHOW_PIC) {
                            mCurrentPos = 0;
                        }

                    }
                    mTopCoverViewPager.setCurrentItem(mCurrentPos);

                    // Walks all MAX_SHOW_PIC dots, even when fewer banner pages are filled. The
                    // dot at mCurrentPos gets the filled image and the others get the hollow one.
                    for (int i = 0; i < MAX_SHOW_PIC; i++) {
                        ImageView view = (ImageView) mDotViews.getChildAt(i);
                        if (i == mCurrentPos) {
                            view.setImageResource(R.drawable.icon_white_point);
                        } else {
                            view.setImageResource(R.drawable.icon_white_point_1);
                        }
                    }
                    // Reposting from inside the handler keeps the rotation running. It stops only
                    // when removeMessages runs in onPause, onResume or RESPONSE_TOP, or when the
                    // view is destroyed.
                    mHandler.sendEmptyMessageDelayed(CHANGE_PICTURE, 3000);

                    break;
                case RESPONSE_TOP:
                    // The body arrives as one string with its lines joined and line breaks removed
                    // by readLine.
                    String  topResult = (String)msg.obj;
                    TopBannerViewBean mTopBannerBean = null;
                    try {
                        mTopBannerBean = mGson.fromJson(topResult, TopBannerViewBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A parse failure or a missing list leaves the pager as it was. Setting first
                    // makes the next onResume request the banner again.
                    if (mTopBannerBean == null || mTopBannerBean.getList() == null) {
                        first = true;
                        break;
                    }
                    mToplist.clear();
                    mToplist = mTopBannerBean.getList();
                    mTopShowedPicCounts = 0;
                    mTopCoverInfoList.clear();
                    // Copies at most MAX_SHOW_PIC entries. For example, 5 entries give 3 pages and
                    // a counter of 3, while 2 entries give 2 pages and a counter of 2.
                    for (int i = 0; i < MAX_SHOW_PIC && i < mToplist.size(); i++) {
                        TopBannerViewBean.BannerMusic mTopBean = mToplist.get(i);
                        mTopShowedPicCounts++;
                        // Contentid becomes HifiAlbumInfo.id, which mAlbumOnClickListener uses to
                        // choose the target fragment. The hifi_image_layout root is cast to
                        // ImageView by HifiAlbumInfo.
                        mTopCoverInfoList.add(new HifiAlbumInfo(mTopBean.getImgurl(), mTopBean.getName(), mTopBean.getContentid(), R.layout.hifi_image_layout));
                    }

                    InitAdatper();
                    // Pending timer messages are removed before one new message is posted, so only
                    // one rotation chain runs. Two chains would each advance the pager and double
                    // its speed.
                    mHandler.removeMessages(CHANGE_PICTURE);
                    mHandler.sendEmptyMessageDelayed(CHANGE_PICTURE, 3000);
                    break;
            }
        }
    };
    /**
     * Counts consecutive empty radio-detail results. It is reset to 0 only when songs arrive.
     */
    private int mRetryCount = 0;
    /**
     * One-shot retry flags. They are only ever set to true in this class, so each of the two
     * requests is retried at most once per fragment instance.
     */
    private boolean mEarlyChildhoodRetried = false;
    private boolean mHiFiRecommendRetried = false;
    /**
     * Click handler shared by every banner page. Each page view carries its HifiAlbumInfo under
     * tag_first, set in the HifiAlbumInfo constructor.
     */
    public View.OnClickListener mAlbumOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            HifiAlbumInfo album = (HifiAlbumInfo) view.getTag(R.id.tag_first);
            // An id of 1 or 2 opens a custom album list of the first or second top-list type. Any
            // other id is passed on as a HiFi album id together with the page's cover and title.
            if (album.id == 1) {

                HiFiCustomAlbumListFragment fragment = new HiFiCustomAlbumListFragment();
                fragment.setMainTitle(album.title);
                fragment.setAlbumType(HiFiCustomAlbumListFragment.CustomAlbumType.HIFI_TOP_LIST1);
                showNewFragment(fragment);
            } else if (album.id == 2) {
                HiFiCustomAlbumListFragment fragment = new HiFiCustomAlbumListFragment();
                fragment.setMainTitle(album.title);
                fragment.setAlbumType(HiFiCustomAlbumListFragment.CustomAlbumType.HIFI_TOP_LIST2);
                showNewFragment(fragment);
            } else {
                HifiTrackListFragment fragment = new HifiTrackListFragment();
                fragment.setTrackType(HifiTrackListFragment.TRACK_TYPE.TRACK_TYPE_UnderAlbum);
                fragment.setMainTitle(album.title);
                fragment.setAlbumId(album.id);
                fragment.setmCoverUrl(album.coverUrl);
                showNewFragment(fragment);
            }
        }
    };

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        mTopCoverInfoList = new ArrayList<>();
        mToplist = new ArrayList<>();
        mHiFiChildlist = new ArrayList<>();
        mHiFiRecommandList = new ArrayList<>();
        mHiFiMusicList = new ArrayList<>();
        mInflater = getActivity().getLayoutInflater();
        InitAllView(contentView);
    }

    /**
     * Both outcomes rebuild the top row and request the HiFi main page again. On success,
     * checkVipVersion runs first, so the rebuilt row and the later child section use the updated
     * flag.
     */
    private void getDeviceType() {
        ApiServer.getDeviceTypeList(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                CheckDeviceTypeBean deviceBean = mGson.fromJson(s, CheckDeviceTypeBean.class);
                // The device name from the app context is matched against the number ranges in the
                // returned device list.
                String device = mAppContext.mDeviceInfo2.devicename;
                checkVipVersion(deviceBean, device);
                initTopHorizonalView();
                getHiFiEveryWeekRecommend();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                initTopHorizonalView();
                getHiFiEveryWeekRecommend();
            }
        });
    }

    private void getEarlyChildhoodRecommend() {
        ApiServer.getEarlyChildhoodRecommend(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                successAndSetView(s);
            }

            @Override
            public void onCacheSuccess(String s, Call call) {
                super.onCacheSuccess(s, call);
                successAndSetView(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // On error the same request is issued once more, while the view exists.
                if (isViewDestroyed() || mEarlyChildhoodRetried) {
                    return;
                }
                mEarlyChildhoodRetried = true;
                getEarlyChildhoodRecommend();
            }

            // Builds the early-childhood section from the JSON string. It adds nothing when the
            // parsed list is empty.
            private void successAndSetView(String s) {
                if (isViewDestroyed()) {
                    return;
                }
                mHiFiChildlist.clear();
                EarlyChildhoodRecommendBean EarlyRecommendBean = mGson.fromJson(s, EarlyChildhoodRecommendBean.class);
                // The field is replaced by the parsed list, so the item click below reads name, id
                // and cover from the latest parsed result by position.
                mHiFiChildlist = EarlyRecommendBean.getList();
                if (mHiFiChildlist.size() > 0) {
                    View child_layout_view = mInflater.inflate(R.layout.layout_firstpageitem, null);
                    child_layout_view.setTag(getString(R.string.firstpage_sort_childhood));
                    // addView goes at index 2, or at the end when mContentList holds fewer
                    // children. The section is tagged with its title string so it can be found
                    // by tag.
                    mContentList.addView(child_layout_view, Math.min(2, mContentList.getChildCount()));
                    TextView title = (TextView) child_layout_view.findViewById(R.id.title);
                    // The title joins a fixed label, the middle_dot string resource and a fixed
                    // suffix. The other sections build their titles the same way.
                    title.setText("早教音乐" + getActivity().getString(R.string.middle_dot) + "推荐");
                    LinearLayout showall = (LinearLayout) child_layout_view.findViewById(R.id.layout_showall);
                    showall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HiFiCustomAlbumListFragment fragment = new HiFiCustomAlbumListFragment();
                            fragment.setMainTitle("早教音乐");
                            fragment.setAlbumType(HiFiCustomAlbumListFragment.CustomAlbumType.HIFI_CHILD_LIST);
                            showNewFragment(fragment);
                        }
                    });

                    HorizontalListView childlistview = (HorizontalListView) child_layout_view.findViewById(R.id.list_content);
                    FirstPageContentListViewAdapter adapter1 = new FirstPageContentListViewAdapter(getActivity());
                    ArrayList<String> stringlist = new ArrayList<>();
                    ArrayList<String> imagelist = new ArrayList<>();
                    // Titles and image URLs are built as parallel lists in the same order, so
                    // adapter position i matches mHiFiChildlist index i.
                    for (int i = 0; i < mHiFiChildlist.size(); i++) {
                        stringlist.add(mHiFiChildlist.get(i).getName());
                        imagelist.add(mHiFiChildlist.get(i).getImgurl());
                    }
                    adapter1.setTitles(stringlist);
                    adapter1.setImageUrls(imagelist);
                    childlistview.setAdapter(adapter1);
                    childlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            HifiTrackListFragment fragment = new HifiTrackListFragment();
                            fragment.setTrackType(HifiTrackListFragment.TRACK_TYPE.TRACK_TYPE_UnderAlbum);
                            fragment.setMainTitle(mHiFiChildlist.get(i).getName());
                            fragment.setAlbumId(mHiFiChildlist.get(i).getContentid());
                            fragment.setmCoverUrl(mHiFiChildlist.get(i).getImgurl());
                            showNewFragment(fragment);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets isVipVersion when the device's number falls inside any listed range. The number is read
     * from index 4 onward, so "ABCD103" gives 103.
     */
    private void checkVipVersion(CheckDeviceTypeBean deviceBeanRequest, String deviceName) {
        // Stays -1 when the rest of the name is empty or not numeric, so it can only fall inside a
        // range that itself covers -1.
        int deviceNum = -1;
        // A deviceName shorter than four characters makes substring throw
        // StringIndexOutOfBoundsException before the parse.
        if (!TextUtils.isEmpty(deviceName.substring(4, deviceName.length()))) {
            try {
                deviceNum = Integer.valueOf(deviceName.substring(4, deviceName.length()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each entry covers num through num plus count minus one, inclusive. For example, num 100
        // and count 5 cover 100 to 104, so a device number of 103 matches and 105 does not.
        for (int i = 0; i < deviceBeanRequest.getDevicelist().size(); i++) {
            CheckDeviceTypeBean.DevicelistBean device = deviceBeanRequest.getDevicelist().get(i);
            String str = device.getDevice();
            // List entries are parsed the same way but outside any try, so a non-numeric entry
            // throws out of this method.
            int num = Integer.valueOf(str.substring(4, str.length()));
            int DeviceNumEnd = num + device.getCount() - 1;
            if (num <= deviceNum && deviceNum <= DeviceNumEnd) {
                // No entry sets the flag back to false, so a device outside every range keeps the
                // flag's earlier value.
                isVipVersion = true;
            }
        }
    }

    /**
     * Finds the fixed views, sizes the banner frame, creates the dot row, wires the menu and
     * search buttons, then builds the top row and starts the request chain.
     */
    protected void InitAllView(View contentView) {
        mMainContent = contentView.findViewById(R.id.scroll_content);
        mContentList = (ViewGroup) contentView.findViewById(R.id.content_list);
        mTopCoverViewPager = (ViewPager) contentView.findViewById(R.id.pager_picture);
        mDotViews = (ViewGroup) contentView.findViewById(R.id.dot_views);
        mTopItemListView = (HorizontalListView) contentView.findViewById(R.id.list_apps);
        int width = UtilHelp.getScreenMetrics(getActivity()).widthPixels;
        // Fixes the banner at an 18:11 width-to-height ratio. For example, a width of 1080 px
        // gives 1080 * 11 / 18 = 660 px.
        final int height = width * 11 / 18;
        FrameLayout picLayout = (FrameLayout) contentView.findViewById(R.id.pic_page);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        picLayout.setLayoutParams(layoutParams);
        // One dot per possible banner page. Only the first starts filled, matching mCurrentPos 0.
        for (int i = 0; i < MAX_SHOW_PIC; i++) {
            ImageView view = new ImageView(getActivity());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setScaleType(ImageView.ScaleType.CENTER);
            // Right and bottom padding of 15 px space the dots apart from each other and from the
            // frame's edge.
            view.setPadding(0, 0, 15, 15);
            if (i == 0) {
                view.setImageResource(R.drawable.icon_white_point);
            } else {
                view.setImageResource(R.drawable.icon_white_point_1);
            }
            mDotViews.addView(view);
        }
        mToolBtnPage = contentView.findViewById(R.id.tool_btn_page);
        contentView.findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu button delegates to the fragment manager's side menu.
                mSupportFragmentManage.showMenu();
            }
        });
        View searchView = contentView.findViewById(R.id.btn_search);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AllSearchResultFragment fragment = new AllSearchResultFragment();
                // A fragment registered under the search fragment's name is removed before the new
                // one is shown.
                mSupportFragmentManage.removeFragment(fragment.getFragmentName());
                showNewFragment(fragment);
            }
        });
        // The top row is built with isVipVersion's starting value before any request has run.
        // getHiFiEveryWeekRecommend begins the chain that adds every section below the banner.
        initTopHorizonalView();
        getHiFiEveryWeekRecommend();
    }

    /**
     * Fills the horizontal source row. Positions 0, 1 and 2 map to the HiFi, second-source and
     * third-source main fragments in the same order as the titles.
     */
    private void initTopHorizonalView() {
        if (getActivity().getApplicationContext() != null) {
            AppListViewAdapter adapter = new AppListViewAdapter(getActivity().getApplicationContext());
            ArrayList<String> stringlist1 = new ArrayList<>();
            // Three titles are always added, but the third icon is added only when isVipVersion is
            // set. Title and icon counts can therefore differ by one.
            stringlist1.add(getString(R.string.source_hifi));
            stringlist1.add(getString(R.string.source_ximalaya));
            mAppConfig.setIsVipVersion(true);
            stringlist1.add(getString(R.string.source_idaddy));
            mAppConfig.setIsVipVersion(false);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTopItemListView.getLayoutParams();
            // The row gets a fixed width of 252 dp, converted to pixels for the current screen
            // density.
            layoutParams.width = DeviceUtils.dip2px(getActivity(), 252);
            mTopItemListView.setLayoutParams(layoutParams);
            ArrayList<Integer> imagelist1 = new ArrayList<>();
            imagelist1.add(R.drawable.icon_hifilogo);
            imagelist1.add(R.drawable.icon_ximalaya);
            if (isVipVersion) {
                imagelist1.add(R.drawable.icon_idaddy);
            }
            adapter.setTitles(stringlist1);
            adapter.setImageIds(imagelist1);
            mTopItemListView.setAdapter(adapter);
            mTopItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Positions outside 0 to 2 match no case and do nothing.
                    switch (i) {
                        case 0:
                            HifiMainPageFragment fragment0 = new HifiMainPageFragment();
                            showNewFragment(fragment0);
                            break;
                        case 1:
                            XmMainFragment fragment = new XmMainFragment();
                            showNewFragment(fragment);
                            break;
                        case 2:
                            IdaddyMainFragment idaddyMainFragment = new IdaddyMainFragment();
                            showNewFragment(idaddyMainFragment);
                            break;
                    }
                }
            });
        }
    }


    /**
     * Runs a GET on a new thread per call. On success, the whole body is handed to mHandler as a
     * Message with what set to MSG. Any exception, including a malformed URL, a timeout or an HTTP
     * error status that makes getInputStream throw, resets first so the next onResume retries.
     */
    private void sendRequestWithHttpClient(final String Url, final int MSG) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                HttpURLConnection connection = null;
                try {
                    URL url = new URL(Url);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // The connect timeout and the read timeout are each 8000 ms, so a stalled
                    // server fails after about 8 seconds in either phase.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    String line;
                    // readLine drops line terminators, so the lines are concatenated directly.
                    // JSON is unaffected by this.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }

                    android.os.Message msg = new android.os.Message();
                    msg.what = MSG;
                    msg.obj = result.toString();
                    // The body crosses to the handler's thread here. The worker thread itself
                    // never touches a view.
                    mHandler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    // This field is written from the worker thread and read in onResume on the
                    // main thread.
                    first = true;
                } finally {
                    // Runs on both the success and the failure path, so the connection is always
                    // released.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }


    /**
     * Each call creates a new PictureAdapter over the current mTopCoverInfoList and replaces the
     * page-change listener. It is called after every successful banner response.
     */
    protected void InitAdatper() {
        // Adapter
        mTopPictureAdapter = new PictureAdapter(mTopCoverInfoList);
        mTopCoverViewPager.setAdapter(mTopPictureAdapter);

        mTopCoverViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Only the first mTopShowedPicCounts dots are updated. With fewer pages than dots,
                // the extra dots keep whatever image they last had.
                for (int i = 0; i < mTopShowedPicCounts; i++) {
                    ImageView view = (ImageView) mDotViews.getChildAt(i);
                    if (i == position) {
                        view.setImageResource(R.drawable.icon_white_point);
                    } else {
                        view.setImageResource(R.drawable.icon_white_point_1);
                    }
                }
                // Keeps the timer in step with swipes, so the next CHANGE_PICTURE advances from
                // the page the user moved to rather than from the old position.
                mCurrentPos = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The pager is made visible only once an adapter with banner pages is attached.
        mTopCoverViewPager.setVisibility(View.VISIBLE);
    }

    private void getTopBannerViewData() {
        // The response is routed to the RESPONSE_TOP case of mHandler.
        sendRequestWithHttpClient("http://banner-host.example/doc/HiFiFirstPageTop.html",RESPONSE_TOP);
    }

    /**
     * Requests the HiFi main page with an empty parameter map.
     */
    private void getHiFiEveryWeekRecommend() {
        Map<String, Object> params = new HashMap<>();
        // A successful result builds the HiFi sections, and everything after them follows from
        // there. An error retries once, while the view exists.
        HifiCommonRequest.getMainPage(params, new IHifiDataCallback<FirstPage>() {
            @Override
            public void onSuccess(FirstPage firstPage) {
                // A result that arrives after the view is gone is dropped, and the rest of the
                // chain is never started.
                if (isViewDestroyed()) {
                    return;
                }
                setHiFiRecommendView(firstPage);
            }

            @Override
            public void onError(int code, String message) {
                if (isViewDestroyed()) {
                    return;
                }

                if (!mHiFiRecommendRetried) {
                    mHiFiRecommendRetried = true;
                    getHiFiEveryWeekRecommend();
                }
            }
        });
    }

    /**
     * Requests page 1 of the radio list for category 5. Both success and error continue to
     * getXMData, so a failed radio list does not stop the album sections.
     */
    private void getXiaMiRadioData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("category_id", 5);
        map.put("page", 1);
        XiamiCommonRequest.getRadioList(map, new IXiamiDataCallback<RadioList>() {
            @Override
            public void onSuccess(RadioList radioList) {
                Log.d(TAG, "radioList=" + radioList);
                if (isViewDestroyed()) {
                    return;
                }
                // A null or empty radio list adds no section, but the chain still continues below.
                if (radioList != null && radioList.getRadios() != null && radioList.getRadios().size() > 0) {
                    listRadio = radioList;
                    View child_layout_view1 = mInflater.inflate(R.layout.layout_firstpageitem, null);
                    mContentList.addView(child_layout_view1);
                    TextView title1 = (TextView) child_layout_view1.findViewById(R.id.title);
                    title1.setText("虾米音乐" + getActivity().getString(R.string.middle_dot) + "电台" +
                            getActivity().getString(R.string.middle_dot) + "推荐");
                    LinearLayout showall1 = (LinearLayout) child_layout_view1.findViewById(R.id.layout_showall);
                    showall1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            XiamiRadioMainFragment radioMainFragment = new XiamiRadioMainFragment();
                            radioMainFragment.setMainTitle(getActivity().getString(R.string.xiami_music) + getActivity().getString(R.string.middle_dot) + getActivity().getString(R.string.radio));
                            radioMainFragment.setIfNeedChangeMainTile(true);
                            showNewFragment(radioMainFragment);
                        }
                    });

                    HorizontalListView categorylistview1 = (HorizontalListView) child_layout_view1.findViewById(R.id.list_content);
                    FirstPageContentListViewAdapter adapter3 = new FirstPageContentListViewAdapter(getActivity());

                    ArrayList<String> stringlist3 = new ArrayList<>();
                    ArrayList<String> imagelist3 = new ArrayList<>();
                    for (int i = 0; i < radioList.getRadios().size(); i++) {
                        stringlist3.add(radioList.getRadios().get(i).getRadioName());
                        imagelist3.add(radioList.getRadios().get(i).getRadioLogo());
                    }
                    adapter3.setTitles(stringlist3);
                    adapter3.setImageUrls(imagelist3);
                    categorylistview1.setAdapter(adapter3);
                    categorylistview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Uses listRadio rather than the callback's radioList, looking the
                            // radio id up by clicked position.
                            loadTracksUnderRadio(listRadio.getRadios().get(i).getRadioId());
                        }
                    });
                }
                getXMData();
            }

            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "errorCode=" + code + ",message=" + message);
                if (isViewDestroyed()) {
                    return;
                }
                getXMData();
            }
        });
    }

    /**
     * Fetches one radio's songs and queues them for playback. Empty results are retried up to
     * twice before a toast is shown.
     */
    public void loadTracksUnderRadio(final int radioId) {
        // While a request is in flight, a second call only shows a busy toast and returns.
        if (mLoadingRadio) {
            mSupportFragmentManage.toast("忙");
            return;
        }

        mLoadingRadio = true;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", radioId);
        // The radio id is passed into the callback and read back as mObject1, so a retry asks for
        // the same radio.
        EasyXiamiDataCallback<RadioDetail> callback = new EasyXiamiDataCallback<RadioDetail>(radioId) {
            @Override
            public void onSuccess(RadioDetail radioDetail) {
                Log.d(TAG, "radioDetail=" + radioDetail);
                if (isViewDestroyed()) {
                    return;
                }
                int theRadioId = (Integer) mObject1;
                boolean hasData = radioDetail != null && radioDetail.getSongs().size() != 0;
                if (!hasData) {
                    // Retry trace: the first empty result makes the count 1 and retries, the
                    // second makes it 2 and retries, and the third makes it 3 and shows the
                    // no-data toast. That is three requests in total.
                    mRetryCount = mRetryCount + 1;
                    if (mRetryCount <= 2) {
                        // The busy flag must be cleared before the recursive call, or the guard at
                        // the top would reject the retry.
                        mLoadingRadio = false;
                        loadTracksUnderRadio(theRadioId);
                        return;
                    } else {
                        mSupportFragmentManage.toast("没有获取到数据");
                    }
                } else {
                    // mRetryCount is reset only after songs are handed off.
                    addAllRadioTracks(radioDetail.getSongs());
                    mRetryCount = 0;
                }
                mLoadingRadio = false;
            }

            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "errorCode=" + code + ",message=" + message);
                if (isViewDestroyed()) {
                    return;
                }
                // An error clears the busy flag and shows the code and message, with no retry.
                mLoadingRadio = false;
                mSupportFragmentManage.toast("加载失败,错误码=" + code + ",消息=" + message);
            }
        };

        XiamiCommonRequest.getRadioDetail(map, callback);
    }

    /**
     * Runs the song hand-off through CheckLineinAgent. startCheck receives the track list wrapped
     * in an EasyRunnable, along with the value 300.
     */
    public void addAllRadioTracks(final List<Song> trackList) {
        if (trackList == null || trackList.size() == 0) {
            return;
        }

        CheckLineinAgent checker = new CheckLineinAgent(mFragment);
        checker.setFragmentManager(getFragmentManager());
        checker.setSupportFragmentManage(mSupportFragmentManage);
        checker.startCheck(new EasyRunnable(trackList) {
            @Override
            public void run() {
                // EasyRunnable carries the list as an untyped mObject1, so it is cast back to
                // List<Song> here.
                List<Song> tracks = (List<Song>) mObject1;
                doActionAddAllRadioTracks(tracks);
            }
        }, 300);
    }

    /**
     * Replaces the current play queue with these songs. An empty or null list does nothing.
     */
    public void doActionAddAllRadioTracks(final List<Song> trackList) {
        if (trackList == null || trackList.size() == 0) {
            return;
        }

        // 清空现存播放列表;
        mAppContext.mPendingAfterLineinManager.dropOld();
        // The order matters: old line-in pending work is dropped and the pending queue and play
        // queue are cleared before the new song list request is added, so the new songs replace
        // the current queue rather than joining it.
        mAppContext.mPendingPlayManager.addRequest(new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PENDING));
        mAppContext.mPendingPlayManager.addRequest(new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PLAY_QUEUE));

        // fill songList
        PendingPlaySongList songList = new PendingPlaySongList();
        // startPos is chosen at random in 0 to size minus 1. For example, 10 songs give
        // Math.random() * 10 in [0, 10), truncated to an index from 0 to 9.
        songList.isGetPlayUrl = true;
        songList.isAddToPlayQueue = true;
        songList.isAddTag = true;
        songList.isSaveToCache = false;
        // start rand index
        songList.startPos = (int) (Math.random() * ((double) trackList.size()));
        // check play object
        songList.checkPlayObject = new CheckPlayObject();
        // songLists is the list held by songList, so adding to it fills the request in place.
        ArrayList<PendingPlaySong> songLists = songList.pendingPlaySongList;
        for (Song track : trackList) {
            PendingPlaySong song = new PendingPlaySong();
            song.artist = track.getArtistName();
            song.album = track.getAlbumName();
            song.track = track.getSongName();
            // The album logo URL is passed through XiamiTools.changeHighQualityImageUrl before it
            // is used as the cover.
            song.coverUrl = XiamiTools.changeHighQualityImageUrl(track.getAlbumLogo());
            song.netSongId = track.getSongId();
            // Every song in this list is tagged with the same source type, SOURCE_TYPE_XIAMI.
            song.sourceType = SOURCE_TYPE.SOURCE_TYPE_XIAMI;
            songLists.add(song);
        }

        // 增加播放类;
        mAppContext.mPendingPlayManager.addRequest(songList);
        // The same songList object is given to both the pending-play manager and the phone
        // playlist manager.
        mAppContext.mPhonePlaylistManager.setPlaylist(songList);
    }

    /**
     * Loads page 1 of album category 2 and appends it as a section. It then continues the chain
     * with getXMData on success only; an error ends the chain here.
     */
    private void getXMData_music() {
        // The short HTTP config is set on the shared CommonRequest instance for this request. Both
        // callbacks restore the default config before the destroyed-view check, so the shared
        // instance is restored even when the result is dropped.
        CommonRequest.getInstanse().setHttpConfig(mAppContext.getXmShortConfig());
        Map<String, String> map = new HashMap<String, String>();
        map.put("category_id", "2");
        map.put("calc_dimension", "1");
        map.put("page", "1");
        CommonRequest.getAlbumList(map, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albumList) {
                CommonRequest.getInstanse().setHttpConfig(mAppContext.getXmDefaultConfig());
                if (isViewDestroyed()) {
                    return;
                }
                if (albumList != null && albumList.getAlbums() != null) {
                    XMAlbumMusiclist = albumList.getAlbums();
                    View child_layout_view = mInflater.inflate(R.layout.layout_firstpageitem, null);
                    mContentList.addView(child_layout_view);
                    TextView title = (TextView) child_layout_view.findViewById(R.id.title);
                    title.setText("喜马拉雅FM" + getActivity().getString(R.string.middle_dot) + "音乐" + getActivity().getString(R.string.middle_dot) + "推荐");
                    LinearLayout showall = (LinearLayout) child_layout_view.findViewById(R.id.layout_showall);
                    showall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            XmMusicFragment xmMusicFragment = new XmMusicFragment();
                            xmMusicFragment.setIfNeedChangeMainTile(true);
                            xmMusicFragment.setMainTitle(getActivity().getString(R.string.ximalaya) + getActivity().getString(R.string.middle_dot) + "音乐");
                            // The same category id as the request, as a long, so the show-all
                            // screen lists the same category.
                            xmMusicFragment.setCategoryId(2l);
                            showNewFragment(xmMusicFragment);
                        }
                    });

                    HorizontalListView categorylistview = (HorizontalListView) child_layout_view.findViewById(R.id.list_content);
                    FirstPageContentListViewAdapter adapter1 = new FirstPageContentListViewAdapter(getActivity());
                    ArrayList<String> stringlist1 = new ArrayList<>();
                    ArrayList<String> imagelist1 = new ArrayList<>();
                    // At most 9 albums are shown. Because they are the first 9 in order, click
                    // position i still maps to XMAlbumMusiclist index i.
                    for (int i = 0; i < XMAlbumMusiclist.size() && i < 9; i++) {
                        stringlist1.add(XMAlbumMusiclist.get(i).getAlbumTitle());
                        imagelist1.add(XMAlbumMusiclist.get(i).getCoverUrlMiddle());
                    }
                    adapter1.setTitles(stringlist1);
                    adapter1.setImageUrls(imagelist1);
                    categorylistview.setAdapter(adapter1);
                    categorylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            XmTrackListFragment trackListFragment = new XmTrackListFragment();
                            trackListFragment.setmCoverUrl(XMAlbumMusiclist.get(i).getCoverUrlLarge());
                            trackListFragment.setmCoverDetailInfo(XMAlbumMusiclist.get(i).getAlbumIntro());
                            trackListFragment.setAlbumId(XMAlbumMusiclist.get(i).getId());
                            trackListFragment.setAlbumName(XMAlbumMusiclist.get(i).getAlbumTitle());
                            trackListFragment.setMainTitle(XMAlbumMusiclist.get(i).getAlbumTitle());
                            trackListFragment.setIfNeedMainTitle(true);
                            showNewFragment(trackListFragment);
                        }
                    });
                }
                // Runs after a success even when the album list was null, so the next section is
                // still requested.
                getXMData();
            }

            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "getAlbums error,code=" + code + ",message=" + message);
                CommonRequest.getInstanse().setHttpConfig(mAppContext.getXmDefaultConfig());
                if (isViewDestroyed()) {
                    return;
                }
            }
        });
    }

    /**
     * Loads page 1 of album category 13 and appends it. It hands off to getXMChildData only when
     * isVipVersion is set.
     */
    private void getXMData() {
        CommonRequest.getInstanse().setHttpConfig(mAppContext.getXmShortConfig());
        Map<String, String> map = new HashMap<String, String>();
        map.put("category_id", "13");
        map.put("calc_dimension", "1");
        map.put("page", "1");
        CommonRequest.getAlbumList(map, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albumList) {
                CommonRequest.getInstanse().setHttpConfig(mAppContext.getXmDefaultConfig());
                if (isViewDestroyed()) {
                    return;
                }
                if (albumList != null && albumList.getAlbums() != null) {
                    XMAlbumlist = albumList.getAlbums();
                    View child_layout_view = mInflater.inflate(R.layout.layout_firstpageitem, null);
                    mContentList.addView(child_layout_view);
                    TextView title = (TextView) child_layout_view.findViewById(R.id.title);
                    title.setText("喜马拉雅FM" + getActivity().getString(R.string.middle_dot) + "教育培训" + getActivity().getString(R.string.middle_dot) + "推荐");
                    LinearLayout showall = (LinearLayout) child_layout_view.findViewById(R.id.layout_showall);
                    showall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            XmMusicFragment xmMusicFragment = new XmMusicFragment();
                            xmMusicFragment.setIfNeedChangeMainTile(true);
                            xmMusicFragment.setMainTitle(getActivity().getString(R.string.ximalaya) + getActivity().getString(R.string.middle_dot) + "教育培训");
                            xmMusicFragment.setCategoryId(13l);
                            showNewFragment(xmMusicFragment);
                        }
                    });

                    HorizontalListView categorylistview = (HorizontalListView) child_layout_view.findViewById(R.id.list_content);
                    FirstPageContentListViewAdapter adapter = new FirstPageContentListViewAdapter(getActivity());
                    ArrayList<String> stringlist = new ArrayList<>();
                    ArrayList<String> imagelist = new ArrayList<>();
                    for (int i = 0; i < XMAlbumlist.size() && i < 9; i++) {
                        stringlist.add(XMAlbumlist.get(i).getAlbumTitle());
                        imagelist.add(XMAlbumlist.get(i).getCoverUrlMiddle());
                    }
                    adapter.setTitles(stringlist);
                    adapter.setImageUrls(imagelist);
                    categorylistview.setAdapter(adapter);
                    categorylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            XmTrackListFragment trackListFragment = new XmTrackListFragment();
                            trackListFragment.setmCoverUrl(XMAlbumlist.get(i).getCoverUrlLarge());
                            trackListFragment.setmCoverDetailInfo(XMAlbumlist.get(i).getAlbumIntro());
                            trackListFragment.setAlbumId(XMAlbumlist.get(i).getId());
                            trackListFragment.setAlbumName(XMAlbumlist.get(i).getAlbumTitle());
                            trackListFragment.setMainTitle(XMAlbumlist.get(i).getAlbumTitle());
                            trackListFragment.setIfNeedMainTitle(true);
                            showNewFragment(trackListFragment);
                        }
                    });
                }
                // The child section is requested only in this success path. An error or a
                // destroyed view ends the chain.
                if (isVipVersion) {
                    getXMChildData();
                }
            }

            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "getAlbums error,code=" + code + ",message=" + message);
                CommonRequest.getInstanse().setHttpConfig(mAppContext.getXmDefaultConfig());
                if (isViewDestroyed()) {
                    return;
                }
            }
        });
    }

    /**
     * Last step of the chain. It loads page 1 of album category 6 and appends it with the same
     * 9-item limit.
     */
    private void getXMChildData() {
        CommonRequest.getInstanse().setHttpConfig(mAppContext.getXmShortConfig());
        Map<String, String> map = new HashMap<String, String>();
        map.put("category_id", "6");
        map.put("calc_dimension", "1");
        map.put("page", "1");
        CommonRequest.getAlbumList(map, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albumList) {
                CommonRequest.getInstanse().setHttpConfig(mAppContext.getXmDefaultConfig());
                if (isViewDestroyed()) {
                    return;
                }
                if (albumList != null && albumList.getAlbums() != null) {
                    XMAlbumChildlist = albumList.getAlbums();
                    View child_layout_view = mInflater.inflate(R.layout.layout_firstpageitem, null);
                    mContentList.addView(child_layout_view);
                    TextView title = (TextView) child_layout_view.findViewById(R.id.title);
                    title.setText("喜马拉雅FM" + getActivity().getString(R.string.middle_dot) + "儿童" + getActivity().getString(R.string.middle_dot) + "推荐");
                    LinearLayout showall = (LinearLayout) child_layout_view.findViewById(R.id.layout_showall);
                    showall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            XmMusicFragment xmMusicFragment = new XmMusicFragment();
                            xmMusicFragment.setIfNeedChangeMainTile(true);
                            xmMusicFragment.setMainTitle(getActivity().getString(R.string.ximalaya) + getActivity().getString(R.string.middle_dot) + "儿童");
                            xmMusicFragment.setCategoryId(6l);
                            showNewFragment(xmMusicFragment);
                        }
                    });

                    HorizontalListView categorylistview = (HorizontalListView) child_layout_view.findViewById(R.id.list_content);
                    FirstPageContentListViewAdapter adapter1 = new FirstPageContentListViewAdapter(getActivity());
                    ArrayList<String> stringlist1 = new ArrayList<>();
                    ArrayList<String> imagelist1 = new ArrayList<>();
                    for (int i = 0; i < XMAlbumChildlist.size() && i < 9; i++) {
                        stringlist1.add(XMAlbumChildlist.get(i).getAlbumTitle());
                        imagelist1.add(XMAlbumChildlist.get(i).getCoverUrlMiddle());
                    }
                    adapter1.setTitles(stringlist1);
                    adapter1.setImageUrls(imagelist1);
                    categorylistview.setAdapter(adapter1);
                    categorylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            XmTrackListFragment trackListFragment = new XmTrackListFragment();
                            trackListFragment.setmCoverUrl(XMAlbumChildlist.get(i).getCoverUrlLarge());
                            trackListFragment.setmCoverDetailInfo(XMAlbumChildlist.get(i).getAlbumIntro());
                            trackListFragment.setAlbumId(XMAlbumChildlist.get(i).getId());
                            trackListFragment.setAlbumName(XMAlbumChildlist.get(i).getAlbumTitle());
                            trackListFragment.setMainTitle(XMAlbumChildlist.get(i).getAlbumTitle());
                            trackListFragment.setIfNeedMainTitle(true);
                            showNewFragment(trackListFragment);
                        }
                    });
                }
            }

            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "getAlbums error,code=" + code + ",message=" + message);
                CommonRequest.getInstanse().setHttpConfig(mAppContext.getXmDefaultConfig());
                if (isViewDestroyed()) {
                    return;
                }
            }
        });
    }

    /**
     * Filters the HiFi main page, then shows the menu with display order 2 at the top of the list
     * and the menu with display order 3 appended below, and finally starts the early-childhood and
     * album-list requests.
     */
    public void setHiFiRecommendView(FirstPage firstPage) {
        List<Menu> menusList = new ArrayList<>();
        // Menus whose name contains DTS anywhere are skipped entirely. A null name is kept.
        for (Menu menu : firstPage.getMenus()) {
            String menuName = menu.getMenuname();
            if (menuName != null) {
                if (menuName.matches(".*DTS.*")) {
                    continue;
                }
            }
            // A new Menu is built with a new content list, so filtering never changes the lists
            // inside firstPage.
            Menu recommandMenu = new Menu();
            recommandMenu.setMenuname(menu.getMenuname());
            recommandMenu.setDisplayOrder(menu.getDisplayOrder());
            recommandMenu.setSliderContent(new ArrayList<SliderContent>());
            recommandMenu.setMenuid(menu.getMenuid());

            boolean addThis = false;
            List<SliderContent> newContentList = recommandMenu.getSliderContent();
            // Within a menu, items of type goods or url are dropped, as are items whose title
            // contains DTS. A menu is kept only if at least one item survives.
            for (SliderContent content : menu.getSliderContent()) {
                if (Str.isEqual(content.getType(), "goods")) {
                    continue;
                }
                if (Str.isEqual(content.getType(), "url")) {
                    continue;
                }

                String contentTitle = content.getContentTitle();
                if (contentTitle != null && contentTitle.matches(".*(DTS.*)")) {
                    continue;
                }

                newContentList.add(content);
                addThis = true;
            }
            if (addThis) {
                menusList.add(recommandMenu);
            }
        }
        // When no menu survives, a toast is shown and the method returns before the later
        // requests, so no early-childhood or album section is added.
        if (menusList.size() == 0) {
            mSupportFragmentManage.toast("列表为空");
            return;
        }
        // The first surviving menu with display order 2 is used. If none exists, the field keeps
        // its earlier list, which is empty after initViews.
        for (Menu menu : menusList) {
            if (menu.getDisplayOrder() == 2) {
                mHiFiRecommandList = menu.getSliderContent();
                break;
            }
        }
        if (mHiFiRecommandList.size() > 0) {
            View child_layout_view = mInflater.inflate(R.layout.layout_firstpageitem, null);
            // Inserted at index 0, so this section sits above every section already present.
            mContentList.addView(child_layout_view, 0);
            TextView title = (TextView) child_layout_view.findViewById(R.id.title);
            title.setText("HiFi音乐" + getActivity().getString(R.string.middle_dot) + "每周推荐");
            LinearLayout showall = (LinearLayout) child_layout_view.findViewById(R.id.layout_showall);
            showall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HifiFirstPageMainFragment hifiFirstPageMainFragment = new HifiFirstPageMainFragment();
                    hifiFirstPageMainFragment.setMainTitle(getActivity().getString(R.string.hifi_music) + getActivity().getString(R.string.middle_dot) + getActivity().getString(R.string.recommend));
                    hifiFirstPageMainFragment.setIfNeedChangeMainTile(true);
                    showNewFragment(hifiFirstPageMainFragment);
                }
            });

            HorizontalListView categorylistview = (HorizontalListView) child_layout_view.findViewById(R.id.list_content);
            FirstPageContentListViewAdapter adapter = new FirstPageContentListViewAdapter(getActivity());
            ArrayList<String> stringlist = new ArrayList<String>();
            ArrayList<String> imagelist = new ArrayList<String>();
            for (int i = 0; i < mHiFiRecommandList.size(); i++) {
                stringlist.add(mHiFiRecommandList.get(i).getContentTitle());
                imagelist.add(mHiFiRecommandList.get(i).getImgUrl());
            }
            adapter.setTitles(stringlist);
            adapter.setImageUrls(imagelist);
            categorylistview.setAdapter(adapter);
            categorylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    HifiTrackListFragment fragment = new HifiTrackListFragment();
                    fragment.setTrackType(HifiTrackListFragment.TRACK_TYPE.TRACK_TYPE_UnderAlbum);
                    fragment.setMainTitle(mHiFiRecommandList.get(i).getContentTitle());
                    fragment.setAlbumId(mHiFiRecommandList.get(i).getContentId());
                    fragment.setmCoverUrl(mHiFiRecommandList.get(i).getImgUrl());
                    showNewFragment(fragment);
                }
            });
        }

        // Same lookup for display order 3. Its section is appended at the end.
        for (Menu menu : menusList) {
            if (menu.getDisplayOrder() == 3) {
                mHiFiMusicList = menu.getSliderContent();
                break;
            }
        }
        if (mHiFiMusicList.size() > 0) {
            View child_layout_view = mInflater.inflate(R.layout.layout_firstpageitem, null);
            mContentList.addView(child_layout_view);
            TextView title = (TextView) child_layout_view.findViewById(R.id.title);
            title.setText("HiFi音乐" + getActivity().getString(R.string.middle_dot) + "HiFi");
            LinearLayout showall = (LinearLayout) child_layout_view.findViewById(R.id.layout_showall);
            showall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HifiFirstPageMainFragment hifiFirstPageMainFragment = new HifiFirstPageMainFragment();
                    // Both HiFi sections open the same show-all fragment with the same title.
                    hifiFirstPageMainFragment.setMainTitle(getActivity().getString(R.string.hifi_music) + getActivity().getString(R.string.middle_dot) + getActivity().getString(R.string.recommend));
                    hifiFirstPageMainFragment.setIfNeedChangeMainTile(true);
                    showNewFragment(hifiFirstPageMainFragment);
                }
            });

            HorizontalListView categorylistview = (HorizontalListView) child_layout_view.findViewById(R.id.list_content);
            FirstPageContentListViewAdapter adapter = new FirstPageContentListViewAdapter(getActivity());
            ArrayList<String> stringlist = new ArrayList<String>();
            ArrayList<String> imagelist = new ArrayList<String>();
            for (int i = 0; i < mHiFiMusicList.size(); i++) {
                stringlist.add(mHiFiMusicList.get(i).getContentTitle());
                imagelist.add(mHiFiMusicList.get(i).getImgUrl());
            }
            adapter.setTitles(stringlist);
            adapter.setImageUrls(imagelist);
            categorylistview.setAdapter(adapter);
            categorylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    HifiTrackListFragment fragment = new HifiTrackListFragment();
                    fragment.setTrackType(HifiTrackListFragment.TRACK_TYPE.TRACK_TYPE_UnderAlbum);
                    fragment.setMainTitle(mHiFiMusicList.get(i).getContentTitle());
                    fragment.setAlbumId(mHiFiMusicList.get(i).getContentId());
                    fragment.setmCoverUrl(mHiFiMusicList.get(i).getImgUrl());
                    showNewFragment(fragment);
                }
            });
        }
        // The early-childhood request starts only after the HiFi sections are placed. Its section
        // is inserted at index 2, or at the end when mContentList holds fewer children.
        getEarlyChildhoodRecommend();
        // Starts the album-list chain: getXMData_music, then getXMData, then getXMChildData.
        getXMData_music();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does nothing while the fragment is not the one shown, so a hidden front page neither
        // fetches nor restarts the banner.
        if (!isShowed()) {
            return;
        }
        // The first visible resume fetches the banner, and the RESPONSE_TOP case starts the timer.
        // Later resumes only restart the timer, which onPause stopped.
        if (first) {
            first = false;
            getTopBannerViewData();
        } else {
            // Removing before posting keeps exactly one rotation chain, even if a message was
            // still queued.
            mHandler.removeMessages(CHANGE_PICTURE);
            mHandler.sendEmptyMessageDelayed(CHANGE_PICTURE, 3000);
        }
        // The front page hides the title bar and shows the bottom bar each time it resumes.
        if (mSupportFragmentManage.getTitleBar() != null) {
            mSupportFragmentManage.getTitleBar().setVisible(false);
        }
        if (mSupportFragmentManage.getBottomBar() != null) {
            mSupportFragmentManage.getBottomBar().setVisible(true);
        }
        if (mIsDownloadLocked) {
            mIsDownloadLocked = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {

        //让Banner停止滚动
        mHandler.removeMessages(CHANGE_PICTURE);
        // onResume posts CHANGE_PICTURE again when the page comes back, so removing it here only
        // pauses the rotation.
        super.onPause();
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_firstpage;
    }

    @Override
    public String getFragmentName() {
        // The tag doubles as the fragment's name, which the fragment manager uses to find or
        // remove this fragment.
        return TAG;
    }


    /**
     * One banner page: it holds the cover URL, title and id and owns an inflated image view that
     * shows the cover and opens the target on click. As an inner class, it uses the outer
     * fragment's mInflater, click listener and mFragment, so it must be built after initViews.
     */
    public class HifiAlbumInfo {
        public String coverUrl;
        private View view;
        public String title;
        public long id;

        public HifiAlbumInfo(String coverUrl, String title, long id, int resId) {
            this.coverUrl = coverUrl;
            // The inflated root must be an ImageView, because it is cast to one for Glide below.
            view = mInflater.inflate(resId, null);
            this.title = title;
            this.id = id;
            // Storing this object under tag_first lets mAlbumOnClickListener recover the title, id
            // and cover from the clicked view.
            view.setTag(R.id.tag_first, this);
            view.setOnClickListener(mAlbumOnClickListener);
            // Glide is bound to mFragment and loads the cover URL into this page's ImageView.
            Glide.with(mFragment).load(coverUrl).into((ImageView) view);
        }

        public View getView() {
            return view;
        }
    }
}
