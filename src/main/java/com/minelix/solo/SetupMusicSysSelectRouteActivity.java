/*
 * Shows SelectRouteFragment with the shared bottom bar and passes it a static flag that callers
 * set before they launch the activity.
 */
package com.minelix.solo;

import android.os.Bundle;

import com.minelix.library.basis.Log;
import com.minelix.solo.fragment.SelectRouteFragment;

public class SetupMusicSysSelectRouteActivity extends SetupMusicSysBaseActivity {
    private static final String TAG = "SetupMusicSysSelectRouteActivity";

    private SelectRouteFragment mSelectRouteFragment = null;
    public static final String KEY_SSID = "KEY_SSID";
    public static final int RESULT_CODE_SSID = 100;
    /**
     * Static, so a value set through setmIsNeedCreateNextActivity stays for every later instance
     * until it is changed; it defaults to false.
     */
    private static boolean mIsNeedCreateNextActivity;

    public static void setmIsNeedCreateNextActivity(boolean mIsNeedCreateNextActivity) {
        SetupMusicSysSelectRouteActivity.mIsNeedCreateNextActivity = mIsNeedCreateNextActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSelectRouteFragment = new SelectRouteFragment();
        mSelectRouteFragment.setBottomBar(mSetupMusicSysBottomFragment);
        // The flag is read once here, so changing it after onCreate has no effect on this
        // fragment.
        mSelectRouteFragment.setIsNeedCreateNextActivity(mIsNeedCreateNextActivity);
        showUniqueFragment(mSelectRouteFragment);
    }

    @Override
    public void onBackPressed() {
        // A busy fragment finishes the activity; the base back handling then runs as well.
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
