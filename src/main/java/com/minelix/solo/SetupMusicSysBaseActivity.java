/*
 * Hosts the music-system setup screens. onCreate inflates activity_base and places one
 * SetupMusicSysBottomBarFragment in the bottom_bar container. Subclasses then put their page
 * fragment in the content container and hand it this bottom bar. The back key finishes the
 * activity when one fragment or none is tracked, and pops otherwise.
 */
package com.minelix.solo;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.minelix.library.basis.Log;
import com.minelix.solo.fragment.SetupMusicSysBottomBarFragment;

public class SetupMusicSysBaseActivity extends BaseSimpleSupportFragmentActivity {
    private static final String TAG = "SetupMusicSysBaseActivity";

    /**
     * Assigned in onCreate, so subclasses can use it only after their super.onCreate call returns.
     */
    protected SetupMusicSysBottomBarFragment mSetupMusicSysBottomFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        mSetupMusicSysBottomFragment = new SetupMusicSysBottomBarFragment();
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.replace(R.id.bottom_bar, mSetupMusicSysBottomFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public int getContainerResId() {
        return R.id.content;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    @Override
    public void onBackPressed() {
        // When the inherited isBackKeyConsumed reports the key as handled, nothing more is done.
        if(isBackKeyConsumed())
            return;

        Log.d(TAG, "mFragmentList.size()="+mFragmentList.size());
        // Example: with one tracked fragment the activity finishes; with three, the top one is
        // popped.
        if(mFragmentList.size()<=1)
            finish();
        else
            onFragmentPop();
    }

    @Override
    public void changeBackgroundImage(int resID) {
        View root = findViewById(R.id.root);
        // If the current layout has no R.id.root view, the call changes nothing.
        if (root != null) {
            root.setBackgroundResource(resID);
        }
    }

}
