/*
 * Shows SetupMusicSysHotpointSetRouteFragment through the inherited showUniqueFragment and hands
 * it the bottom bar that the base class created.
 */
package com.minelix.solo;

import android.os.Bundle;

import com.minelix.library.basis.Log;
import com.minelix.solo.fragment.SetupMusicSysHotpointSetRouteFragment;

public class SetupMusicSysHotpointSetWiFiActivity extends SetupMusicSysBaseActivity{
    private static final String TAG = "SetupMusicSysHotpointSetWiFiActivity";

    private SetupMusicSysHotpointSetRouteFragment mSelectRouteFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSelectRouteFragment = new SetupMusicSysHotpointSetRouteFragment();
        // super.onCreate has already assigned mSetupMusicSysBottomFragment, so the reference
        // passed here is not null.
        mSelectRouteFragment.setBottomBar(mSetupMusicSysBottomFragment);
        showUniqueFragment(mSelectRouteFragment);
    }

    @Override
    public void onBackPressed() {
        // While the fragment reports busy, the activity is finished; the inherited back handling
        // below runs afterwards in either case.
        if(mSelectRouteFragment != null && mSelectRouteFragment.isBusy()) {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }
}
