/*
 * Hosts SetupMusicSysWifiSCFragment and watches the phone's Wi-Fi link while the screen is in the
 * foreground. The BSSID connected at creation is stored. A receiver, registered in onResume and
 * removed in onPause, marks the link lost on a disconnect broadcast or a BSSID mismatch, and it
 * starts a CheckConnectionThread if none is running. That thread waits about three seconds for the
 * link to return; if it does not return, the thread calls stopSimpleConfig on the fragment.
 * onDestroy interrupts any running check.
 */
package com.minelix.solo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.minelix.library.basis.Log;
import com.minelix.solo.fragment.SetupMusicSysWifiSCFragment;
import com.minelix.solo.util.UtilWifi;

public class SetupMusicSysWifiSCActivity extends SetupMusicSysBaseActivity {
    private static final String TAG = "SetupMusicSysWifiSCActivity";

    public static String SETUP_SYS_WIFI_MODE = "wifi_mode";
    public static final int RESULT_CODE_WIFI_SC_FAIL = 2001;
    public static final int WIFI_MODE_HOTSPOT    = 1001;
    public static final int WIFI_MODE_OTHER      = 1002;

    private SetupMusicSysWifiSCFragment mSetupMusicSysWifiSCFragment = null;

    /**
     * BSSID of the access point connected when the activity was created; a null or empty value
     * makes every broadcast count as a lost link.
     */
    private String mCurrentBssid = "";
    private Context mContext = null;
    /**
     * Written by the receiver and polled by CheckConnectionThread, so it is volatile.
     */
    private volatile boolean mConnectState = true;
    /**
     * The receiver and the thread both change this while holding the activity's monitor, so a
     * broadcast does not start a second check while one is running.
     */
    private CheckConnectionThread mCheckConnectionThread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSetupMusicSysWifiSCFragment = new SetupMusicSysWifiSCFragment();
        mContext = this;
        mCurrentBssid = UtilWifi.getInstance().getConnectWifiBssid(mContext);
        mSetupMusicSysWifiSCFragment.setBottomBar(mSetupMusicSysBottomFragment);

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.replace(R.id.content, mSetupMusicSysWifiSCFragment);
        ft.commitAllowingStateLoss();

        setHasMpd(false);
    }

    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mReceiver, filter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCheckConnectionThread != null) {
            mCheckConnectionThread.interrupt();
            mCheckConnectionThread = null;
        }
        Log.i(TAG, "onDestroy");
    }

    class CheckConnectionThread extends Thread{
        /**
         * Six polls of 500 ms give a window of about three seconds; the loop ends early once
         * mConnectState turns true again.
         */
        int tryTimes = 6;
        @Override
        public void run() {
            while (tryTimes > 0 && mConnectState == false && isInterrupted() != true) {
                tryTimes--;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt during sleep, as sent by onDestroy, ends the thread without
                    // touching the fragment.
                    return;
                }
            }
            boolean stop;
            // Reading the state and clearing the reference in one locked step lets a later
            // disconnect start a fresh check.
            synchronized (SetupMusicSysWifiSCActivity.this) {
                stop = mConnectState != true;
                if (mCheckConnectionThread == this) {
                    mCheckConnectionThread = null;
                }
            }
            if (stop) { // 如果还没有重新连接，则停止简单配置
                mSetupMusicSysWifiSCFragment.stopSimpleConfig();
            }
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
                NetworkInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                String bssid = UtilWifi.getInstance().getConnectWifiBssid(mContext);
                // The BSSID is accepted either bare or wrapped in double quotes; for example, a
                // stored value X matches X or "X".
                boolean isCorrectBssid =  mCurrentBssid != null
                        && mCurrentBssid.length() != 0 && bssid != null
                        && (bssid.equals(new String("\"" + mCurrentBssid + "\""))
                        || bssid.equals(new String(mCurrentBssid)));
                if (wifiInfo.getState().equals(NetworkInfo.State.DISCONNECTED) || !isCorrectBssid) {
                    Log.w(TAG, "The selected AP is disconnected.");
                    synchronized (SetupMusicSysWifiSCActivity.this) {
                        mConnectState = false;
                        if (mCheckConnectionThread == null) {
                            mCheckConnectionThread = new CheckConnectionThread();
                            mCheckConnectionThread.start();
                        }
                    }
                } else {
                    // The volatile write is enough for a running check to see the reconnection and
                    // end its wait.
                    mConnectState = true;
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The result is not used here; the inherited onBackPressed calls isBackKeyConsumed itself
        // before it finishes or pops.
        isBackKeyConsumed();

        super.onBackPressed();
    }
}
