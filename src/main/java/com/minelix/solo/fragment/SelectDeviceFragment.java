/*
 * Lists Wi-Fi scan results by SSID and tells registered listeners which one was tapped. The owner
 * hands over the scan list with setInfoList; the first onResume after the view is built fills the
 * adapter from it. A tap posts the position to the main handler, which passes that position and
 * the matching ScanResult to each listener. onDestroyView drops the adapter, rows, listeners and
 * scan list, so the scan list and listeners must be supplied again for a new view.
 */
package com.minelix.solo.fragment;

import android.net.wifi.ScanResult;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minelix.library.util.EasyRunnable;
import com.minelix.solo.R;
import com.minelix.solo.adapter.SelectDeviceListAdapter;
import com.minelix.solo.adapter.SelectDeviceListItemInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectDeviceFragment extends BaseSupportFragment {

    private static final String TAG = "SelectDeviceFragment";
    SelectDeviceListAdapter mAdapter;

    public static interface OnClickItemListener {
        public void onClickItem(int position, ScanResult info);
    }

    Handler mHandler = new Handler();

    private boolean first;

    ListView mListView;

    List<SelectDeviceListItemInfo> mListInfo = new ArrayList<SelectDeviceListItemInfo>();

    List<OnClickItemListener> mOnClickItemListenerList = new ArrayList<OnClickItemListener>();

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_select_device;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // Set on each view creation so only the first onResume after it fills the list; later
        // resumes keep the rows already shown.
        first = true;
        InitAllView(view);
    }

    @Override
    public boolean hasMpd() {
        return false;
    }

    protected void InitAllView(View view) {
        mListView = (ListView) view.findViewById(R.id.list_devices);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mHandler.post(new EasyRunnable(position) {
                    @Override
                    public void run() {
                        // The row index is used directly on mOriList, which lines up because
                        // updateListUi builds the rows from mOriList in the same order.
                        int position = (Integer) mObject1;
                        for (OnClickItemListener l : mOnClickItemListenerList) {
                            if (l != null) {
                                l.onClickItem(position, mOriList.get(position));
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (first) {
            first = false;
            updateListUi(mOriList);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mListView.setAdapter(null);
        mAdapter = null;
        mListInfo.clear();
        mOnClickItemListenerList.clear();
        mOriList = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    List<ScanResult> mOriList;

    public void setInfoList(List<ScanResult> oriList) {
        mOriList = oriList;
    }

    /**
     * Builds rows from the mOriList field set by setInfoList rather than from the argument, and
     * shows nothing if that field is null. The first call creates the adapter with mListInfo;
     * later calls hand the same list to refresh.
     */
    public void updateListUi(List<ScanResult> oriList) {
        if (mOriList == null) {
            return;
        }
        for (ScanResult info : mOriList) {
            mListInfo.add(new SelectDeviceListItemInfo(info.SSID, info));
        }
        if (mAdapter == null) {
            mAdapter = new SelectDeviceListAdapter(getActivity(), mListInfo);
            mAdapter.SetTextColor(R.color.sandybeige);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.refresh(mListInfo);
        }
    }

    public void addOnClickItemListener(OnClickItemListener l) {
        mOnClickItemListenerList.add(l);
    }

    public void removeOnClickItemListener(OnClickItemListener l) {
        mOnClickItemListenerList.remove(l);
    }

}
