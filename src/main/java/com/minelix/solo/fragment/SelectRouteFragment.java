/*
 * Lets the user pick a Wi-Fi network during setup, or type its name, and then moves on. A
 * WifiSearcher scan stores its results in SetupMusicSysDataMgr. When the scan finishes, the
 * handler reads the stored map, rebuilds the list of non-empty SSIDs and notifies the parent
 * through IChildFragmentEvent. Tapping a row copies its SSID into the edit box. Next sends the
 * edit box text either to a new activity or back to the caller as a result. The busy view and the
 * disabled bottom bar cover the first scan, and release undoes both.
 */
package com.minelix.solo.fragment;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.minelix.library.basis.Log;
import com.minelix.solo.R;
import com.minelix.solo.SetupMusicSysSelectRouteActivity;
import com.minelix.solo.SetupMusicSysSetRouteActivity;
import com.minelix.solo.adapter.SelectListItemImageViewAdapter;
import com.minelix.solo.util.PubInterface;
import com.minelix.solo.util.SetupMusicSysDataMgr;
import com.minelix.solo.util.WifiSearcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectRouteFragment extends SetupMusicSysBaseSupportFragment {

    private final static String TAG = "SelectRouteFragment";
    private final static String CLASS_NAME = "SelectRouteFragment";

    private PubInterface.IChildFragmentEvent mIChildFragmentEvent = null;
    private WifiSearcher mWifiSearcher = null;
    /**
     * Set when a scan starts and cleared when it finishes, so a refresh tap or message during a
     * running scan does not start a second one.
     */
    private boolean mIsStartSearch = false;
    private EditText mEtSSID = null;
    private ListView mListViewRoute = null;
    private String mSSID = "";
    private String mPwd = "";
    private boolean mIsStopHandlerMsg = false;
    private ArrayList<String> mArrayRoute = null;
    private SelectListItemImageViewAdapter mSelectRouteItemAdapter = null;

    private static final int MSG_BASE = 1;
    /**
     * Public because this code is also passed to the parent in OnIChildFragmentEvent after the
     * list has been rebuilt.
     */
    public static final int MSG_SHOW_SEARCH_ROUTE = MSG_BASE + 0;
    private static final int MSG_START_SEARCH_ROUTE = MSG_BASE + 1;
    private static final int MSG_UPDATE = MSG_BASE + 2;

    public void setmIChildFragmentEvent(PubInterface.IChildFragmentEvent iChildFragmentEvent) {
        this.mIChildFragmentEvent = iChildFragmentEvent;
    }

    @Override
    public synchronized void setmIsStopHandlerMsg(boolean isStopHandlerMsg) {
        this.mIsStopHandlerMsg = isStopHandlerMsg;
    }

    @Override
    public synchronized boolean getmIsStopHandlerMsg() {
        return mIsStopHandlerMsg;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the view is gone are dropped, since both branches touch
            // views.
            if (isViewDestroyed()) {
                return;
            }
            switch (msg.what) {
                case MSG_START_SEARCH_ROUTE: {
                    startSearch();
                }
                break;

                case MSG_SHOW_SEARCH_ROUTE: {
                    updateRouteListView();
                }
                break;

                default:
                    break;
            }
        }
    };
    Animation mAnimationRefresh;
    ImageView mViewRefresh;

    View.OnClickListener mOnBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getId();
        }
    };

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        // Both buttons stay disabled until updateRouteListView or release turns them back on.
        mBottonBar.setPrevBtnEnabled(false);
        mBottonBar.setNextBtnEnabled(false);

        mBottonBar.addOnClickBtnListener(new SetupMusicSysBottomBarFragment.OnClickBtnListener() {
            @Override
            public void onClickPrev() {
                getActivity().finish();
            }

            @Override
            public void onClickNext() {
                Intent intent = new Intent();
                // The SSID comes from the edit box, so a typed name is used even if it matches no
                // list row.
                intent.putExtra("KEY_SSID", getmSSID());
                // Either opens SetupMusicSysSetRouteActivity or returns RESULT_CODE_SSID to the
                // caller. The activity finishes in both cases.
                if (mIsNeedCreateNextActivity){
                    intent.setClass(getActivity(), SetupMusicSysSetRouteActivity.class);
                    startActivity(intent);
                }else {
                    getActivity().setResult(SetupMusicSysSelectRouteActivity.RESULT_CODE_SSID, intent);
                }
                getActivity().finish();
            }

            @Override
            public void onClickOk() {
            }
        });

        mViewRefresh = (ImageView) rootView.findViewById(R.id.refresh);
        mAnimationRefresh = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
        mViewRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRefreshAnimation();
                // If a scan is already running, startSearch does nothing; the animation started
                // here still stops when that running scan finishes.
                mHandler.sendEmptyMessage(MSG_START_SEARCH_ROUTE);
            }
        });


        mEtSSID = rootView.findViewById(R.id.et_ssid_fragment_select_route);

        mIsStopHandlerMsg = false;
        mListViewRoute = rootView.findViewById(R.id.listview_route_fragment_select_route);

        mListViewRoute.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mArrayRoute, which is the same list the adapter shows.
                mSSID = mArrayRoute.get(position);
                updateRouteItemInfo();
                mSelectRouteItemAdapter.setmCurrentSelect(position);
                mSelectRouteItemAdapter.notifyDataSetChanged();
            }
        });
        mListViewRoute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mEtSSID != null) {
                    mSSID = mArrayRoute.get(position);
                    updateRouteItemInfo();
                    mSelectRouteItemAdapter.setmCurrentSelect(position);
                    mSelectRouteItemAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mArrayRoute = new ArrayList<>();
        mSelectRouteItemAdapter = new SelectListItemImageViewAdapter(getActivity(), 0, 0, mArrayRoute);
        mListViewRoute.setAdapter(mSelectRouteItemAdapter);

        // A successful scan only saves results; the list is rebuilt in onISearchFinish, which runs
        // only if isAdded holds.
        mWifiSearcher = new WifiSearcher(getActivity(), new WifiSearcher.ISearchWifiListener() {
            @Override
            public void onISearchWifiFailed(WifiSearcher.ErrorType errorType) {
                Log.i(TAG, "onISearchWifiFailed");
            }

            @Override
            public void onISearchWifiSuccess(List<ScanResult> scanResultList) {
                SetupMusicSysDataMgr.instance().backupScanWifiResult(scanResultList, SetupMusicSysDataMgr.BACKUP_TYPE_SEARCH_ROUTE);
            }

            @Override
            public void onISearchFinish() {
                // The scan can end after the fragment is detached; the check keeps it from
                // touching the view or handler then.
                if (!isAdded()) {
                    return;
                }
                stopRefreshAnimation();
                mIsStartSearch = false;
                mHandler.sendEmptyMessage(MSG_SHOW_SEARCH_ROUTE);
            }
        });

        mIsStartSearch = false;

        // Show the busy view while the first scan runs
        setShowBusyViewFragmentTip1(getString(R.string.wireless_connect));
        // These tips go into the busy view shown for the first scan; updateRouteListView dismisses
        // it.
        setShowBusyViewFragmentTip2(getString(R.string.just) + getString(R.string.searching) + getString(R.string.network));
        showBusyViewFragment(null);
        mHandler.sendEmptyMessage(MSG_START_SEARCH_ROUTE);

        // mSSID is still empty here, so the edit box starts blank.
        updateRouteItemInfo();
    }

    public boolean isBusy() {
        return isShowBusyViewFragment();
    }

    /**
     * When false, Next returns the SSID to the calling activity with RESULT_CODE_SSID instead of
     * opening SetupMusicSysSetRouteActivity.
     */
    private boolean mIsNeedCreateNextActivity = false;

    public void setIsNeedCreateNextActivity(boolean isNeedCreateNextActivity) {
        this.mIsNeedCreateNextActivity = isNeedCreateNextActivity;
    }

    public void updateRouteItemInfo() {
        if (mEtSSID != null) {
            mEtSSID.setText(mSSID);
            // Moves the cursor to the end of the new text so typing continues after it.
            mEtSSID.setSelection(mEtSSID.getText().length());
        }
    }


    @Override
    public String getFragmentName() {
        return CLASS_NAME;
    }

    void startRefreshAnimation() {
        mViewRefresh.startAnimation(mAnimationRefresh);
    }

    void stopRefreshAnimation() {
        mViewRefresh.clearAnimation();
    }

    private void updateRouteListView() {
        if (!isAdded() || isViewDestroyed()) {
            return;
        }
        // The busy view is dismissed and the bar is enabled before the null check, so a scan with
        // no stored map still leaves the user able to go on or back.
        dismissBusyViewFragment();
        mBottonBar.setPrevBtnEnabled(true);
        mBottonBar.setNextBtnEnabled(true);
        Map<String, ScanResult> scanResultMap = SetupMusicSysDataMgr.instance().getmMapSearchRouteResult();
        if (scanResultMap == null || mArrayRoute == null) {
            return;
        }

        // The list is cleared and filled in place because the adapter holds this same list object.
        mArrayRoute.clear();

        Set<Map.Entry<String, ScanResult>> entrySet = scanResultMap.entrySet();
        for (Map.Entry<String, ScanResult> entry : entrySet) {
            ScanResult scanResult = entry.getValue();
            if (scanResult == null) {
                continue;
            }
            // Entries with an empty SSID get no row.
            if (scanResult.SSID.isEmpty()) {
                continue;
            }
            mArrayRoute.add(scanResult.SSID);
        }

        mSelectRouteItemAdapter.notifyDataSetChanged();
        if (mIChildFragmentEvent != null) {
            mIChildFragmentEvent.OnIChildFragmentEvent(this, MSG_SHOW_SEARCH_ROUTE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void startSearch() {
        // mWifiSearcher is null before initViews, so early messages do nothing.
        if (mWifiSearcher != null && !mIsStartSearch) {
            mIsStartSearch = true;
            mWifiSearcher.search();
        }
    }

    @Override
    void release() {
        super.release();
        // The listener is removed before compliteSearch, so no scan callback reaches this fragment
        // after release.
        mWifiSearcher.setmISearchWifiListener(null);
        mWifiSearcher.compliteSearch();
        dismissBusyViewFragment();
        mBottonBar.setPrevBtnEnabled(true);
        mBottonBar.setNextBtnEnabled(true);
    }

    /**
     * Returns an empty string before initViews has created the edit box.
     */
    public String getmSSID() {
        if (mEtSSID != null) {
            return mEtSSID.getText().toString();
        }
        return "";
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_select_route;
    }
}
