/*
 * Shows a two-row list for the device's stereo setting, seeded from the stereo string cached in
 * the app context, and sends the tapped row's index to the device through BcsCommonRequest. The
 * mark moves as soon as a row is tapped. A successful request opens OpenExistMusicSysActivity
 * through the host activity, while a failed one reads the setting back from the device and
 * redraws. A second button opens a product page in a specific app when that package is installed,
 * and in a browser otherwise.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.ams501lib.communicate.BcsCommonRequest;
import com.minelix.ams501lib.communicate.BcsConfig;
import com.minelix.ams501lib.communicate.IBcsDataCallback;
import com.minelix.ams501lib.communicate.data.DeviceResultInfo;
import com.minelix.ams501lib.communicate.data.Stereo;
import com.minelix.dms500.AppContext;
import com.minelix.solo.OpenExistMusicSysActivity;
import com.minelix.solo.R;

import java.util.HashMap;
import java.util.Map;

public class StereoSettingFragment extends BaseSupportFragment {

    /** 当前选中项位置 */
    private int m_Stereo = 0;
    /** 立体声选项数组 适配字符串 */
    private String[] mStereoStrs = null;
    private ListView mList;
    private StereoAdapter mStereoAdapter;
    private Button btn_taobao;

    private void initResources() {
        mStereoStrs = new String[] {
                getResources().getString(R.string.normal_one),
                getResources().getString(R.string.stereo_two),
        };
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        initResources();
        InitAllView(view);
        // Runs after InitAllView and overrides its mapping: "1" gives row 1, any other string
        // gives row 0.
        m_Stereo = mAppContext.mDeviceInfo2.stereo.compareTo("1")==0?1:0;
    }


    protected void InitAllView(View view) {
        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSupportFragmentManage.getFragmentList().size() > 1){
                    mSupportFragmentManage.onFragmentPop();
                } else {
                    getActivity().finish();
                }
            }
        });
        mList = (ListView)view.findViewById(R.id.list_stereo);
        mStereoAdapter = new StereoAdapter(getActivity());
        mList.setAdapter(mStereoAdapter);
        // Maps "1" to row 1 and "2" to row 0; any other string keeps the prior value.
        if (mAppContext.mDeviceInfo2.stereo.compareTo("1")==0) {
            m_Stereo = 1;
        }else if (mAppContext.mDeviceInfo2.stereo.compareTo("2")==0){
            m_Stereo = 0;
        }
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Map<String, Object> params = new HashMap<String, Object>();
                // The row index itself is the value sent, so reordering the rows changes what the
                // device receives.
                params.put("stereo", position);
                // Set before the request so the mark moves at once; onError later replaces it with
                // the device's own value.
                m_Stereo = position;
                mStereoAdapter.notifyDataSetChanged();
                BcsCommonRequest.setStereo(new BcsConfig(mAppContext.mQueryIpAddr, AppContext.mQueryPort, AppContext.QUERY_TIMEOUT_DEFAULT), params, new IBcsDataCallback<DeviceResultInfo>(){

                    @Override
                    public void onSuccess(DeviceResultInfo data) {
                        // Success leaves this page for OpenExistMusicSysActivity.
                        jumpMainPage();
                    }

                    @Override
                    public void onError(int errno, String msg) {
                        // On failure the device is asked for its real setting, so the optimistic
                        // mark is corrected.
                        getAmsStereo();
                    }
                });
            }
        });
        btn_taobao = (Button)view.findViewById(R.id.btn_buyfromtaobao);
        btn_taobao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //判断是否安装了淘宝应用app
                if (checkPackage("com.taobao.taobao")){
                    //已安装则在淘宝app中打开商品详情页
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("taobao://item.taobao.com/item.htm?id=563725632884");
                    intent.setData(content_url);
                    intent.setClassName("com.taobao.taobao",
                            "com.taobao.tao.detail.activity.DetailActivity");
                    StereoSettingFragment.this.startActivity(intent);
                }else{
                    //未安装则用网页打开商品详情页
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("https://item.taobao.com/item.htm?id=563725632884");
                    intent.setData(content_url);
                    // No class is set here, so the system chooses an app that can view the link.
                    StereoSettingFragment.this.startActivity(intent);
                }
            }
        });
    }

    private void jumpMainPage() {
        Intent intent = new Intent();
        // Started from the host activity with request code 1, so any result goes to the activity's
        // onActivityResult, not this fragment's.
        intent.putExtra("KEY_OPEN_MODE", OpenExistMusicSysActivity.OPEN_MODE_DEFAULT);
        intent.setClass(getActivity(), OpenExistMusicSysActivity.class);
        getActivity().startActivityForResult(intent, 1);
    }

    public boolean checkPackage(String packageName) {
        // A null or empty name counts as not installed without querying the package manager.
        if (packageName == null || "".equals(packageName)){
            return false;
        }
        try{
            // Only whether the lookup throws matters; the flag also matches packages removed with
            // their data kept.
            getActivity().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        }catch (PackageManager.NameNotFoundException e){
            return false;
        }
    }


    private void getAmsStereo(){
        BcsCommonRequest.getStereo(new BcsConfig(mAppContext.mQueryIpAddr, AppContext.mQueryPort, AppContext.QUERY_TIMEOUT_DEFAULT), new IBcsDataCallback<Stereo>() {
            @Override
            public void onSuccess(Stereo data) {
                // The device's int is used directly as the row index; a value above 1 leaves both
                // rows unchecked.
                m_Stereo = data.stereo;
                mStereoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errno, String msg) {

            }
        });
    }
    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_stereo_setting;
    }

    @Override
    public String getFragmentName() {
        return "StereoSettingFragment";
    }

    class StereoAdapter extends BaseAdapter {
        Context context = null;

        StereoAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mStereoStrs.length;
        }

        @Override
        public Object getItem(int position) {
            return mStereoStrs[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_stereo_item_layout,
                    null);
            TextView text_tv = (TextView) view.findViewById(R.id.time_tv);
            text_tv.setText(mStereoStrs[position]);
            // 当前项选中后刷新界面 给勾给出来
            ImageView check = (ImageView) view.findViewById(R.id.imageview_check);
            // A negative index skips both branches and leaves whatever image the row layout sets.
            if (m_Stereo >= 0) {
                if (position == m_Stereo){
                    check.setImageResource(R.drawable.icon_checked);
                }else {
                    check.setImageResource(R.drawable.icon_nocheck);
                }
            }
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

    }
}
