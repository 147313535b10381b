/*
 * Shows one of two fragments depending on connectivity: a no-connection screen when neither Wi-Fi
 * nor a hotspot is up, otherwise the device-connection screen. onCreate picks the first fragment
 * from the current state and the intent extras. A handler then polls while the activity is resumed
 * and swaps fragments as the state changes. The two fragment fields are reused across swaps, and
 * results from started activities are passed to the connection fragment.
 */
package com.minelix.solo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.minelix.solo.fragment.BaseSupportFragment;
import com.minelix.solo.fragment.ConnectOtherDeviceFragment;
import com.minelix.solo.fragment.SetupMusicSysNoConnectFragment;
import com.minelix.solo.util.UtilWifi;

public class ConnectOtherDeviceActivity extends BaseSimpleSupportFragmentActivity {
    private static final String TAG = "ConnectOtherDeviceActivity";
    public static final String SHOW_TIPS_KEY = "SHOW_TIPS_KEY";

    public static final String SHOW_DISCONNECT_VIEW = "show_disconnect_view";

    private boolean mShowTips = false;

    private boolean mShowDisconnectView = false;

    private SetupMusicSysNoConnectFragment mSetupMusicSysNoConnectFragment = null;

    private ConnectOtherDeviceFragment mConnectOtherDeviceFragment = null;

    private boolean isPause = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        setContentView(R.layout.activity_base);

        {
            Intent intent = getIntent();
            if (intent != null) {
                // Both flags default to false when the extras are missing or the intent is null;
                // they are handed to the connection fragment.
                mShowTips = intent.getBooleanExtra(SHOW_TIPS_KEY, false);
                mShowDisconnectView = intent.getBooleanExtra(SHOW_DISCONNECT_VIEW, false);
            }
        }

        {
            BaseSupportFragment fragment = null;
            // With no Wi-Fi connection and no hotspot, the setup screen is shown instead of the
            // connection screen.
            if (!UtilWifi.getInstance().isWifiConnected(this)
                    && !UtilWifi.getInstance().isWifiApEnabled(this)) {
                fragment = new SetupMusicSysNoConnectFragment();
                mSetupMusicSysNoConnectFragment = (SetupMusicSysNoConnectFragment) fragment;
            } else {
                fragment = new ConnectOtherDeviceFragment();
                ((ConnectOtherDeviceFragment) fragment).setShowTips(mShowTips);
                ((ConnectOtherDeviceFragment) fragment).setShowDisconnectView(mShowDisconnectView);
                mConnectOtherDeviceFragment = (ConnectOtherDeviceFragment) fragment;
            }

            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content, fragment);
            // commitAllowingStateLoss lets the swap go through even after the activity state has
            // been saved.
            fragmentTransaction.commitAllowingStateLoss();
        }

        // Unless the intent sets this extra to false, every other open activity tracked by
        // AppContext is finished.
        if (getIntent().getBooleanExtra(getString(R.string.all_finish_other), true)) {
            mAppContext.finishOtherOpenActivity(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded only when the connection fragment exists, that is, when it has been shown at
        // some point.
        if (mConnectOtherDeviceFragment != null) {
            mConnectOtherDeviceFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        isPause = true;
        // Stops the polling loop while paused; onResume restarts it with a 1000 ms delay.
        mSwitchFragmentHandler.removeMessages(0);
        super.onPause();
    }

    @Override
    protected void onResume() {
        isPause = false;
        mSwitchFragmentHandler.sendEmptyMessageDelayed(0, 1000);
        super.onResume();
    }

    @Override
    public void changeBackgroundImage(int i) {
        View mContentView = findViewById(R.id.root);
        if (mContentView != null)
            mContentView.setBackgroundResource(i);
    }

    // re-checks the connection every second and shows the matching fragment
    private Handler mSwitchFragmentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BaseSupportFragment fragment = null;
            FragmentTransaction trans = null;
            if (!UtilWifi.getInstance().isWifiConnected(ConnectOtherDeviceActivity.this)
                    && !UtilWifi.getInstance().isWifiApEnabled(ConnectOtherDeviceActivity.this)) {
                // Fragments are created once and reused, so later swaps put the same instance back
                // into the container.
                if (mSetupMusicSysNoConnectFragment == null) {
                    fragment = new SetupMusicSysNoConnectFragment();
                    mSetupMusicSysNoConnectFragment
                            = (SetupMusicSysNoConnectFragment) fragment;
                }

                trans = mFragmentManager.beginTransaction();
                trans.replace(R.id.content, mSetupMusicSysNoConnectFragment);
            } else {
                if (mConnectOtherDeviceFragment == null) {
                    fragment = new ConnectOtherDeviceFragment();
                    mConnectOtherDeviceFragment
                            = (ConnectOtherDeviceFragment) fragment;
                }

                // While connected, the fragment gets the disconnect flag and a refresh call on
                // every tick.
                mConnectOtherDeviceFragment.setShowDisconnectView(mShowDisconnectView);
                mConnectOtherDeviceFragment.refresh();

                trans = mFragmentManager.beginTransaction();
                trans.replace(R.id.content, mConnectOtherDeviceFragment);
            }

            // A finishing activity skips the commit, but the loop still reschedules unless paused.
            if (!isFinishing()) {
                trans.commitAllowingStateLoss();
            }

            // Rescheduling only while resumed keeps a paused activity from polling; onPause also
            // removes any message already queued.
            if (!isPause)
                mSwitchFragmentHandler.sendEmptyMessageDelayed(0, 1000);
            super.handleMessage(msg);
        }
    };
}
