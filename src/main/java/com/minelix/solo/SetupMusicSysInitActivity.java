/*
 * Before showing SetupMusicSysInitFragment, clears the shared SetupMusicSysDataMgr's filtered scan
 * map. It then stores the phone's current Wi-Fi scan results under the
 * BACK_TYPE_INIT_DEVICE_HOTSPORT type, so the fragment starts from data captured at launch.
 */
package com.minelix.solo;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.minelix.library.basis.Log;
import com.minelix.solo.fragment.SetupMusicSysInitFragment;
import com.minelix.solo.util.SetupMusicSysDataMgr;
import com.minelix.solo.util.UtilWifi;

import java.util.List;

public class SetupMusicSysInitActivity extends SetupMusicSysBaseActivity {
    private static final String TAG = "SetupMusicSysInitActivity";

    private SetupMusicSysInitFragment mSetupMusicSysInitFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSetupMusicSysInitFragment = new SetupMusicSysInitFragment();
        mSetupMusicSysInitFragment.setBottomBar(mSetupMusicSysBottomFragment);
        // The map is cleared even when no scan results follow, so nothing from an earlier run
        // stays in it.
        SetupMusicSysDataMgr.instance().clearMapFilterWifiScanResult();
        List<ScanResult> wifiScanResult = UtilWifi.getWifiManager(this).getScanResults();
        // getScanResults can return null; the backup is then skipped and the manager keeps only
        // the cleared state.
        if(wifiScanResult != null)
            SetupMusicSysDataMgr.instance().backupScanWifiResult(wifiScanResult, SetupMusicSysDataMgr.BACK_TYPE_INIT_DEVICE_HOTSPORT);

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.replace(R.id.content, mSetupMusicSysInitFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }
}
