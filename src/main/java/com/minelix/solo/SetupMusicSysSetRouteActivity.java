/*
 * Shows SetupMusicSysSetRouteFragment with the shared bottom bar. The back key is ignored while
 * that fragment reports busy, and the bottom bar is passed to the fragment again on every start.
 */
package com.minelix.solo;

import android.os.Bundle;

import com.minelix.library.basis.Log;
import com.minelix.solo.fragment.SetupMusicSysSetRouteFragment;

public class SetupMusicSysSetRouteActivity extends SetupMusicSysBaseActivity {
    private static final String TAG = "SetupMusicSysSetRouteActivity";

    private SetupMusicSysSetRouteFragment mSetCurrentRouteFragment = null;
    /**
     * Public request codes 1 and 2; their distinct values let a result be matched to its request.
     */
    public static final int REQ_CODE_CONNECT_DEVICE = 1;
    public static final int REQUEST_CODE_SELECT_ROUTE = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSetCurrentRouteFragment = new SetupMusicSysSetRouteFragment();
        mSetCurrentRouteFragment.setBottomBar(mSetupMusicSysBottomFragment);

        showUniqueFragment(mSetCurrentRouteFragment);
    }

    @Override
    public void onBackPressed() {
        if(mSetCurrentRouteFragment != null && mSetCurrentRouteFragment.isBusy()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    @Override
    protected void onStart() {
        // This runs before super.onStart, which dispatches the start to attached fragments, so the
        // fragment holds the bar by then. onCreate always runs before onStart, so the fragment
        // field is set.
        mSetCurrentRouteFragment.setBottomBar(mSetupMusicSysBottomFragment);
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
