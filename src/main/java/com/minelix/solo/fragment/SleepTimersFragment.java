/*
 * Shows a list of sleep-timer choices, each label paired by index with a value in mSleepTimeInt,
 * and checks the row matching the timer the player reports. On each start it loads the labels,
 * binds the list and, unless a position is already known, asks the player for its current timer
 * and maps it back to a row. Tapping a row sends that row's value to the player. The check mark
 * moves only after the request succeeds.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.OtherStatus;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.solo.R;

import java.util.HashMap;
import java.util.Map;

public class SleepTimersFragment extends BaseSupportFragment {

    /** 当前选中项位置 */
    private int mCurrentPos = -1;

    /** 休眠时间选项数组 适配字符串 */
    private String[] mSleepTimeStrs = null;

    /** 休眠时间选项数组 每项对应时间 */
    private int[] mSleepTimeInt = {5, 10, 30, 60, 120, 300, 0};

    private TimesAdapter mTimesAdapter;

    private void initResources() {
        // Rebuilt on every onStart; getCount reads this array, so it has to be set before the
        // adapter is bound.
        mSleepTimeStrs = new String[] {
                getResources().getString(R.string.minute_5),
                getResources().getString(R.string.mintue_10),
                getResources().getString(R.string.mintue_30),
                getResources().getString(R.string.hour_1),
                getResources().getString(R.string.hour_2),
                getResources().getString(R.string.hour_5),
                getResources().getString(R.string.close)
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Labels are loaded first because the adapter created in initAllView reads them for its
        // row count.
        initResources();
        initAllView(getView());
    }

    /**
     * 将时间转化为选中项索引
     * 
     * @return 索引位置
     */
    private int parseSleepTimePos(int time) {
        // Linear search of the value table; a value not in it, e.g. 45, gives -1, which leaves no
        // row checked.
        int len = mSleepTimeInt.length;
        for (int i = 0; i < len; i++) {
            if (time == mSleepTimeInt[i])
                return i;
        }
        return -1;
    }

    /**
     * Lets a caller preset the checked row before the view is built; a resulting position above 0
     * skips the player query in initAllView.
     */
    public void setCurrentSleepTime(int time) {
        mCurrentPos = parseSleepTimePos(time);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
    }

    /**
     * init view
     * 
     * @param view view
     */
    public void initAllView(View view) {
        ListView listView = (ListView) view.findViewById(R.id.list_timers);
        mTimesAdapter = new TimesAdapter(getActivity());
        listView.setAdapter(mTimesAdapter);
        // A position of -1 or 0 triggers a query, so only a preset row above the first one is
        // trusted without asking the player.
        if (mCurrentPos <= 0) {
            Map<String, Object> params = new HashMap<String, Object>();
            MpdCommonRequest.getStopPlayerTimers(params, new IMpdDataCallback<OtherStatus>() {

                @Override
                public void onSuccess(OtherStatus data) {
                    int sleepTime = data.getmSleeptime_setted();
                    // A negative reply keeps the old position; any other value is looked up, and
                    // an unmatched one sets -1 so nothing is checked.
                    if (sleepTime >= 0) {
                        mCurrentPos = parseSleepTimePos(sleepTime);
                    }
                    mTimesAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(int errno, String msg) {

                }
            });
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored and redrawn only when the player accepts the request.
                final int selectedPos = position;
                Map<String, Object> params = new HashMap<String, Object>();
                // The table value, not the row index, is sent; e.g. the last row sends 0.
                params.put("time", mSleepTimeInt[position]);
                MpdCommonRequest.setStopPlayerTimers(params, new IMpdDataCallback<MpdResponse>() {
                    @Override
                    public void onSuccess(MpdResponse data) {
                        mCurrentPos = selectedPos;
                        mTimesAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(int errno, String msg) {

                    }
                });
            }
        });
        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this page when the manager holds more than one fragment; otherwise nothing
                // would remain beneath it, so the activity is finished.
                if (mSupportFragmentManage.getFragmentList().size() > 1){
                    mSupportFragmentManage.onFragmentPop();
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.sleep_timer_select_layout;
    }

    @Override
    public String getFragmentName() {
        return "SleepTimersFragment";
    }

    class TimesAdapter extends BaseAdapter {
        Context context = null;

        TimesAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mSleepTimeStrs.length;
        }

        @Override
        public Object getItem(int position) {
            return mSleepTimeStrs[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            View view = LayoutInflater.from(context).inflate(R.layout.list_sleep_time_item_layout,
                    null);
            TextView text_tv = (TextView) view.findViewById(R.id.time_tv);
            text_tv.setText(mSleepTimeStrs[position]);
            // 当前项选中后刷新界面 给勾给出来
            ImageView check = (ImageView) view.findViewById(R.id.normal_choose_imageview);
            // Reset to invisible first so that only the row equal to mCurrentPos shows the mark.
            check.setVisibility(View.INVISIBLE);
            if ((mCurrentPos >= 0) && (position == mCurrentPos)) {
                check.setVisibility(View.VISIBLE);
            }
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

    }

}
