/*
 * Shows SetPhoneHotspotFragment as the single page through showUniqueFragment, after giving it the
 * bottom bar that the base onCreate created.
 */
package com.minelix.solo;

import android.os.Bundle;

import com.minelix.library.basis.Log;
import com.minelix.solo.fragment.SetPhoneHotspotFragment;

public class SetupMusicSysSetPhoneHotspotActivity extends SetupMusicSysBaseActivity {

    private static final String TAG = "SetupMusicSysSetPhoneHotspotActivity";

    private SetPhoneHotspotFragment mSetPhoneHotspotFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSetPhoneHotspotFragment = new SetPhoneHotspotFragment();
        // This must follow super.onCreate, which is where mSetupMusicSysBottomFragment is
        // assigned.
        mSetPhoneHotspotFragment.setBottomBar(mSetupMusicSysBottomFragment);

        showUniqueFragment(mSetPhoneHotspotFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }
}
