/*
 * Fills a read-only page with app and device details: the app version name read once in initViews,
 * and product name, software version, serial number and device name from mDeviceInfo2 in the app
 * context. Each field is written only when its value is non-null, so an absent value keeps the
 * layout's default text. A beta label row is made visible when the context flags an internal test
 * build.
 */
package com.minelix.solo.fragment;

import android.view.View;
import android.widget.TextView;

import com.minelix.library.util.AppInfo;
import com.minelix.solo.R;

public class SystemInfoFragment extends BaseSupportFragment {

    private static final String TAG = "SystemInfoFragment";
    /**
     * Set in initViews and cleared on the first onResume; nothing else reads it.
     */
    private boolean first;

    String mStrPhoneVersion;
    String mStrDeviceSn;
    TextView mTextViewContent;
    TextView mProductNameTv;
    TextView mPhoneSoftVerTv;
    TextView mDeviceSoftVerTv;
    TextView mDeviceSnTv;
    TextView mDeviceNameTv;
    TextView mSoftTypeTv;
    View msoftTypePage;

    @Override
    public void initViews(View view) {
        super.initViews(view);
        first = true;
        AppInfo appInfo = new AppInfo(getActivity());
        // Read before InitAllView because updateContent, called at its end, displays it.
        mStrPhoneVersion = appInfo.getVersionName(getActivity());
        InitAllView(view);
    }

    @Override
    protected boolean hasMpd(){
        // Overrides the base hook to return false; what that disables is decided in
        // BaseSupportFragment.
        return false;
    }

    protected void InitAllView(View view) {
        mProductNameTv = (TextView)view.findViewById(R.id.txt_product_name);
        mPhoneSoftVerTv = (TextView)view.findViewById(R.id.txt_app_version);
        mDeviceSoftVerTv = (TextView)view.findViewById(R.id.txt_devicesoft_version);
        mDeviceSnTv = (TextView)view.findViewById(R.id.txt_device_sn);
        mDeviceNameTv = (TextView)view.findViewById(R.id.txt_device_name);
        mSoftTypeTv = (TextView)view.findViewById(R.id.txt_soft_type);
        msoftTypePage = view.findViewById(R.id.soft_type_view);
        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this page if another fragment remains under it, otherwise finishes the
                // activity.
                if (mSupportFragmentManage.getFragmentList().size() > 1){
                    mSupportFragmentManage.onFragmentPop();
                } else {
                    getActivity().finish();
                }
            }
        });
        updateContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (first) {
            first = false;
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

    void updateContent() {
        // mDeviceInfo2 is checked before each field, so when it is null all four device fields
        // stay untouched.
        if (null != mAppContext.mDeviceInfo2 && null != mAppContext.mDeviceInfo2.productname) {
            mProductNameTv.setText(mAppContext.mDeviceInfo2.productname);
        }
        if (null != mStrPhoneVersion){
            mPhoneSoftVerTv.setText(mStrPhoneVersion);
        }
        if (null != mAppContext.mDeviceInfo2 && null != mAppContext.mDeviceInfo2.softwareversion) {
            mDeviceSoftVerTv.setText(mAppContext.mDeviceInfo2.softwareversion);
        }
        if (null != mAppContext.mDeviceInfo2 && null != mAppContext.mDeviceInfo2.serialnumber) {
            mDeviceSnTv.setText(mAppContext.mDeviceInfo2.serialnumber);
        }
        if (null != mAppContext.mDeviceInfo2 && null != mAppContext.mDeviceInfo2.devicename) {
            mDeviceNameTv.setText(mAppContext.mDeviceInfo2.devicename);
        }
        // The row is only ever made visible here, so any hidden default comes from the layout.
        if (mAppContext.mIsTestInternal){
            msoftTypePage.setVisibility(View.VISIBLE);
            mSoftTypeTv.setText(getString(R.string.beta_version));
        }
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_system_info;
    }

    @Override
    public String getFragmentName() {
        return "SystemInfoFragment";
    }
}
