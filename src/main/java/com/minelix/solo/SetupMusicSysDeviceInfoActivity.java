/*
 * Shows SetupMusicSysDeviceInfoFragment in the content area, wired to the inherited bottom bar.
 * The launching intent can turn off the fragment's setmNeedSetDeviceWifi flag.
 */
package com.minelix.solo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.minelix.library.basis.Log;
import com.minelix.solo.fragment.SetupMusicSysDeviceInfoFragment;

public class SetupMusicSysDeviceInfoActivity extends SetupMusicSysBaseActivity {
    private static final String TAG = "SetupMusicSysDeviceInfoActivity";
    /**
     * Boolean intent extra key; when it is true, the fragment gets setmNeedSetDeviceWifi(false).
     */
    public static final String BOTTOM_BTN_OK_MODE = "bottom_btn_ok";

    private SetupMusicSysDeviceInfoFragment mSetupMusicSysSearchFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSetupMusicSysSearchFragment = new SetupMusicSysDeviceInfoFragment();
        // The bottom bar exists here only because super.onCreate ran first.
        mSetupMusicSysSearchFragment.setBottomBar(mSetupMusicSysBottomFragment);

        Intent intent = getIntent();
        // A missing extra reads as false, so the fragment keeps whatever default it has.
        if(intent.getBooleanExtra(BOTTOM_BTN_OK_MODE, false)){
            mSetupMusicSysSearchFragment.setmNeedSetDeviceWifi(false);
        }

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.replace(R.id.content, mSetupMusicSysSearchFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
