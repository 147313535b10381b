/*
 * Lists renewal records from the server one page at a time in a pull-to-refresh list. The first
 * resume while shown calls loadRenewRecord, which requests ITEMS_PER_PAGE records starting at
 * mCurrentIndex. The results are appended to mOriListAlbum, the offset and mHasMore advance, and
 * updateAlbumListUi rebuilds the adapter items from the full list. Pulling down resets the offset
 * and list before reloading, and reaching the last item loads the next page while mHasMore is
 * true. mLoading keeps at most one request in flight.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minelix.library.basis.Log;
import com.minelix.library.ourams.IOuramsDataCallback;
import com.minelix.library.ourams.OuramsCommonRequest;
import com.minelix.library.ourams.data.RenewRecord;
import com.minelix.library.ourams.data.RenewRecordList;
import com.minelix.solo.R;
import com.minelix.solo.adapter.HifiRenewRecordListAdapter;
import com.minelix.solo.adapter.HifiRenewRecordListItemInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HifiRenewRecordListFragment extends BaseSupportFragment {
    private static final String TAG = "HifiRenewRecordListFragment";
    private boolean first;
    /**
     * Offset of the next page to fetch, equal to the number of records received since the last
     * reset.
     */
    int mCurrentIndex;
    /**
     * Set when the server reports more records than have been fetched so far; it gates loading on
     * scroll.
     */
    boolean mHasMore = false;
    protected HifiRenewRecordListAdapter mAlbumAdapter;
    protected List<HifiRenewRecordListItemInfo> listRenewItemInfo;

    /**
     * Holds every record fetched since the last reset. Each page is appended, and the whole list
     * is redrawn each time.
     */
    List<RenewRecord> mOriListAlbum;

    final int ITEMS_PER_PAGE = 10;

    /**
     * True while a request is outstanding, and loadRenewRecord returns at once while it is set.
     */
    private boolean mLoading;
    View mListEmptyView;
    View mListErrorView;
    boolean mIsPaused;
    private Handler mHandler = new Handler();

    @Override
    public void initViews(View view) {
        super.initViews(view);
        mCurrentIndex = 0;
        mHasMore = false;
        mLoading = false;
        first = true;
        listRenewItemInfo = new ArrayList<HifiRenewRecordListItemInfo>();
        mOriListAlbum = new ArrayList<RenewRecord>();
        mAlbumAdapter = null;
        InitAllView(view);

    }

    protected void InitAllView(View view) {
        mListEmptyView = view.findViewById(R.id.list_empty_view);
        mListErrorView = view.findViewById(R.id.list_error_view);

        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment when the manager holds more than one fragment, otherwise
                // finishes the hosting activity.
                if(mSupportFragmentManage.getFragmentList().size()>1)
                    mSupportFragmentManage.onFragmentPop();
                else
                    getActivity().finish();
            }
        });

        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_pullList);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A refresh during an in-flight load keeps the list and offset, and the
                // loadRenewRecord call below returns immediately. The pending response then
                // completes the refresh.
                if (!mLoading) {
                    mOriListAlbum.clear();
                    mCurrentIndex = 0;
                }


                loadRenewRecord();
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                Log.d(TAG, "mCurrentPage=" + mCurrentIndex + ",mHasMore=" + mHasMore);
                // Without this check, scrolling to the end after the last page would keep
                // requesting pages past the total.
                if (mHasMore) {
                    loadRenewRecord();
                }
            }
        });
        list_album = mPullRefreshListView.getRefreshableView();
        list_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the fragment is not shown, the first load waits for a later resume while shown,
        // because first stays true.
        if (!isShowed()) {
            return;
        }


        if (first) {
            first = false;
            loadRenewRecord();
        }
        mIsPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    Drawable getDefaultCoverImage() {
        if (getActivity() == null) {
            return null;
        }
        Drawable defaultDrawable = getResources().getDrawable(R.drawable.icon_music);
        return defaultDrawable;
    }

    //ListView
    protected ListView list_album;
    private PullToRefreshListView mPullRefreshListView;

    /**
     * Receives the full record list rather than one page, since listRenewItemInfo is cleared and
     * rebuilt on every call.
     */
    protected void updateAlbumListUi(List<RenewRecord> listRenewRecord) {
        Log.d(TAG, "updateAlbumListUi");
        listRenewItemInfo.clear();
        for (RenewRecord d : listRenewRecord) {
            listRenewItemInfo.add(new HifiRenewRecordListItemInfo(d.getSubject(), null,d.getRenewDateTime(),
                    d.getOutTradeNo(),d.getTryCount(),d.getSubject(),d.getBody(),d.getTotalFee(),d.getGmtPayment(),d.getHiFiStatus()));
        }
        //ListView底部加空白视图
        if (listRenewItemInfo.isEmpty() == false) {
            // The extra bottom item is built from the count of real items, e.g. 10 records give an
            // 11th entry built with 10.
            listRenewItemInfo.add(new HifiRenewRecordListItemInfo(listRenewItemInfo.size()));
        }
        // The adapter is created and attached once, and later calls only refresh it with the
        // rebuilt list.
        if (mAlbumAdapter == null) {
            mAlbumAdapter = new TempAlbumListAdapter(getActivity(), listRenewItemInfo);
            mAlbumAdapter.setOnButtonClickListener(mOnButtonClickListener);
            list_album.setAdapter(mAlbumAdapter);
        } else {
            mAlbumAdapter.refresh(listRenewItemInfo);
        }
    }

    HifiRenewRecordListAdapter.OnButtonClickListener mOnButtonClickListener = new HifiRenewRecordListAdapter.OnButtonClickListener() {

        @Override
        public void onClickAdd(int position) {

        }

        @Override
        public void onClickEdit(int position) {

        }


        @Override
        public void onCoverDrawableNull(int position) {

        }

        @Override
        public void onClickPlayAll(int position) {

        }
    };

    class TempAlbumListAdapter extends HifiRenewRecordListAdapter{

        public TempAlbumListAdapter(Context context, List<? extends HifiRenewRecordListItemInfo> infos) {
            super(context, infos);
        }

        /**
         * Every row gets blank bottom text.
         */
        @Override
        public String getBottomText(int position) {
            return "";
        }
    }

    public void loadRenewRecord() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        HashMap<String, Object> params = new HashMap<String, Object>();
        // With mCurrentIndex 20, for example, this asks for at most records 20 to 29.
        params.put("startItem", mCurrentIndex);
        params.put("maxItem", ITEMS_PER_PAGE);
        OuramsCommonRequest.getRenewRecord(params, new IOuramsDataCallback<RenewRecordList>() {
            public void onError(int errorCode, String message) {
                Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
                // Responses that arrive after the view is gone are dropped without touching the
                // list.
                if (isViewDestroyed()) {
                    return;
                }

                mLoading = false;
                // A failure swaps in the error view and shows an empty list. mOriListAlbum and
                // mCurrentIndex keep the earlier pages, so the next successful load appends after
                // them.
                list_album.setEmptyView(mListErrorView);
                updateAlbumListUi(new ArrayList<RenewRecord>());
                mPullRefreshListView.onRefreshComplete();
            }

            public void onSuccess(final RenewRecordList renewRecordList) {
                Log.d(TAG, "renewRecordList=" + renewRecordList);

                if (isViewDestroyed()) {
                    return;
                }
                // A null record list leaves the offset and mHasMore unchanged but still refreshes
                // the UI.
                if (renewRecordList.getRenewRecord() != null) {
                    mOriListAlbum.addAll(renewRecordList.getRenewRecord());
                    // Example: with index 20, 5 records and total 25, 25 < 25 is false, so paging
                    // stops. With 10 records and total 35 it continues at 30.
                    mHasMore = mCurrentIndex + renewRecordList.getRenewRecord().size() < renewRecordList.getTotal();
                    mCurrentIndex += renewRecordList.getRenewRecord().size();
                }
                // Restores the plain empty view in case an earlier error replaced it.
                list_album.setEmptyView(mListEmptyView);
                updateAlbumListUi(mOriListAlbum);
                mLoading = false;
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }
    @Override
    public int getFragmentLayoutResId()
    {
        return R.layout.fragment_hifi_renew_record;
    }

    @Override
    public String getFragmentName() {
        return "HifiRenewRecordListFragment";
    }

}
