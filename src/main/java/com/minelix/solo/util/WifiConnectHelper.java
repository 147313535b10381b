/*
 * Polls the device's Wi-Fi connection state until it is connected to a target network name, and
 * reports progress and outcomes through a listener. There are two modes that run the same sequence
 * of checks. With a Handler, a Runnable reposts itself on the handler's thread. Without one,
 * startConnectCheck blocks the calling thread in a sleep loop. Each check asks the listener
 * whether it is still valid, honours pause, reads the state through NetworkTools and reports
 * status with a running retry count; it then counts disconnects toward a timeout or compares the
 * connected SSID with the target, so the target name and listener should be set before starting.
 */
package com.minelix.solo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.minelix.library.basis.Log;
import com.minelix.library.text.Str;

public class WifiConnectHelper {

    private static final String TAG = "WifiConnectHelper";

    /**
     * The constructor picks the mode: with a handler, checks are posted to it; without one, they
     * run in a blocking loop on the caller's thread.
     */
    public static final int TYPE_Handler = 1;

    public static final int TYPE_Thread = 2;



    /**
     * Stays null when the single-argument constructor is used, so only handler mode may touch it.
     */
    private Handler mHandler;

    private Context mContext;

    private WifiManager mWifiManager;

    private ConnectivityManager mConnectivityManager;

    private int mType;

    private OnConnectListener mOnConnectListener;

    protected String mTargetWifiName;

    /**
     * Posted on an SSID mismatch to report it 700 ms later; it nulls itself after running, so the
     * next mismatch builds a fresh one, and clear() removes it if it is still pending.
     */
    private Runnable mRunnaleDelayReconnect;


    /**
     * Never reset, so it keeps growing across restarts; each status report passes the value before
     * it is incremented, so the first report shows 0.
     */
    private int retryCount = 0;
    /**
     * Counts DISCONNECTED or SCANNING checks, which need not be consecutive; it is reset on start
     * and on a name match, and the blocking loop also resets it on mismatch and on timeout.
     */
    private int mDisconnectCount = 0;

    /**
     * The timeout fires when the counter exceeds this value, so on the 21st counted check.
     */
    final int MAX_DISCONNECT_COUNT = 20;//最多断开次数

    /**
     * 是否设置为暂停运行
     */
    private volatile boolean mPause = false;

    /**
     * 是否设置为停止
     */
    private boolean mStop = false;

    /**
     * Callbacks run on whichever thread performs the check: the handler's thread, or the caller of
     * startConnectCheck in blocking mode.
     */
    public static interface OnConnectListener{
        /**
         * Called on each check that obtains a state, with the retry count before it is incremented
         * and a text from NetworkTools describing the state.
         */
        void onShowStatus(int currentTeyCount, String info);

        /**
         * 是否继续检查
         * @return false 表示停止检查
         */
        boolean onCheckingOk();

        /**
         * 断开次数超过上限
         */
        void onRetryTimeout();

        /**
         * 链接失败
         */
        void onFailed();

        /**
         * 连接名称不匹配
         */
        void onConnectMismatch();

        /**
         * 连接名称匹配
         */
        void onConnectMatch();

        /**
         * 查询有效吗，无效时完成停止操作
         * @return true 表示有效，false 表示无效
         */
        boolean isValid();
    }

    /**
     * One check in handler mode. It reposts itself only while paused (after 1000 ms), when no
     * state is available, and for states outside the connected and failed groups (after 500 ms). A
     * stop, name match, mismatch, failure, timeout, listener refusal or invalid listener ends the
     * chain until startConnectCheck is called again.
     */
    private Runnable mRunnale = new Runnable(){

        @Override
        public void run() {
            try {

                if(mOnConnectListener!=null){
                    // An invalid listener ends the chain silently, with no callback.
                    if(!mOnConnectListener.isValid()){
                        return;
                    }
                }

                if (mStop) {
                    return;
                }


                // Paused checks are retried every second without touching the counters.
                if (mPause) {
                    mHandler.postDelayed(mRunnale, 1000);
                    return;
                }

                if (Str.isEqual(mTargetWifiName, null)) {
                    Log.e(TAG, "error: mTargetWifiName is null");
                    return;
                }


                MyConnectState.State state = NetworkTools.getMyConnectState(mConnectivityManager, mWifiManager);
                if (state == null) {
                    Log.i(TAG, "state == null");
                    // With no state yet, the check is retried after 500 ms with no status report
                    // and no counter change.
                    mHandler.postDelayed(mRunnale, 500);
                    return;
                }

                Log.i(TAG, "state=" + state);

                String infoString = NetworkTools.mapNetworkMyConnectState(mContext, state);
                if (mOnConnectListener != null) {

                    mOnConnectListener.onShowStatus(retryCount, infoString);
                }

                retryCount++;

                if (mOnConnectListener != null) {
                    // The listener is asked after the status report but before the state is
                    // evaluated, so returning false stops the chain even when connected.
                    boolean shouldContiune = mOnConnectListener.onCheckingOk();
                    if (!shouldContiune) {
                        return;
                    }
                }

                Log.i(TAG, "mDisconnectCount:>>>>>>>:" + mDisconnectCount);

                if (state == MyConnectState.State.DISCONNECTED
                        || state == MyConnectState.State.SCANNING) {
                    mDisconnectCount++;
                    // Returns without reposting and without resetting the counter; the next
                    // startConnectCheck resets it.
                    if (mDisconnectCount > MAX_DISCONNECT_COUNT) {
                        //显示超时未配置成功
                        Log.i(TAG, "timeout mDisconnectCount" + mDisconnectCount);
                        if (mOnConnectListener != null) {
                            mOnConnectListener.onRetryTimeout();
                        }

                        return;
                    }
                }

                // CONNECTED alone is not enough here: the connection info must also carry a
                // non-zero IP address. Otherwise the state falls through to the final branch and
                // is polled again after 500 ms.
                if ((state == MyConnectState.State.CONNECTED)
                        && mWifiManager.getConnectionInfo() != null
                        && mWifiManager.getConnectionInfo().getIpAddress() != 0) {
                    Log.i(TAG, "mTargetWifiName=" + mTargetWifiName);
                    Log.i(TAG, "mWifiManager.getConnectionInfo().getSSID()" + "="
                            + mWifiManager.getConnectionInfo().getSSID());
                    if (mTargetWifiName != null) {
                        // getSSID usually wraps the name in double quotes, so three forms are
                        // compared. For target MyNet, a quoted SSID matches chk and a bare MyNet
                        // matches directly. A target already written with quotes matches cur when
                        // getSSID returns the bare name.
                        String chk = "\"" + mTargetWifiName + "\"";
                        String cur = "\"" + mWifiManager.getConnectionInfo().getSSID() + "\"";
                        if (chk.equals(mWifiManager.getConnectionInfo().getSSID())
                                || mTargetWifiName.equals(mWifiManager.getConnectionInfo().getSSID())
                                || mTargetWifiName.equals(cur)) {
                            Log.i(TAG, "wifi name match");
                            Log.i(TAG, "WIFI IP " + UtilHelp.intToIp(mWifiManager.getConnectionInfo().getIpAddress()));
                            mDisconnectCount = 0;
                            if (mOnConnectListener != null) {
                                mOnConnectListener.onConnectMatch();
                            }

                        } else {
                            if(mRunnaleDelayReconnect==null){
                                mRunnaleDelayReconnect = new Runnable(){
                                    @Override
                                    public void run(){
                                        Log.i(TAG, "WIFI名字不匹配");
                                        Log.i(TAG,
                                                "wifi name unmatch="
                                                        + mWifiManager.getConnectionInfo()
                                                        .getSSID());
                                        if (mOnConnectListener != null) {
                                            mOnConnectListener.onConnectMismatch();
                                        }
                                        mRunnaleDelayReconnect = null;
                                    }

                                };
                            }
                            // A mismatch does not repost mRunnale; only the delayed mismatch
                            // report runs.
                            mHandler.postDelayed(mRunnaleDelayReconnect, 700);
                        }
                    } else {
                        if (mOnConnectListener != null) {
                            mOnConnectListener.onConnectMatch();
                        }
                    }
                } else if ((state == MyConnectState.State.FAILED
                        || state == MyConnectState.State.INVALID
                        || state == MyConnectState.State.INACTIVE
                        || state == MyConnectState.State.DORMANT)) {
                    // Failure states end the chain after onFailed.
                    Log.i(TAG, "wifi DetailedState.FAILED");
                    if (mOnConnectListener != null) {
                        mOnConnectListener.onFailed();
                    }
                    return;
                } else{
                    // Intermediate states, and CONNECTED without an IP address, are polled again
                    // after 500 ms.
                    mHandler.postDelayed(mRunnale, 500);
                }
            }
            finally {
                // Runs on every exit, including the early returns.
                Log.i(TAG, "exit rung.................");
            }

        }

    };

    /**
     * Blocking mode: checks later run on the thread that calls startConnectCheck.
     */
    public WifiConnectHelper(Context context) {
        super();

        mContext = context;
        this.mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mType = TYPE_Thread;
    }

    /**
     * Handler mode: checks run on the handler's thread.
     */
    public WifiConnectHelper(Context context, Handler handler) {
        super();

        mContext = context;
        mHandler = handler;
        this.mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mType = TYPE_Handler;
    }
    
    public void setTargetWifiName(String name){
        mTargetWifiName = name;
    }

    public String getTargetWifiName(){
        return mTargetWifiName;
    }
    
    public void setOnConnectListener(OnConnectListener listener){
        mOnConnectListener = listener;
    }

    /**
     * 设置暂停
     * @param value true 为暂停， false 为继续/恢复
     */
    public void setPause(boolean value){
        mPause = value;
    }


    /**
     * In handler mode the first check is posted after delay ms and the call returns at once. In
     * blocking mode delay is ignored: the call sleeps 500 ms and returns only when the loop ends.
     */
    public void startConnectCheck(int delay) {
        
        mDisconnectCount = 0;
        if (mType == TYPE_Handler) {
            mHandler.postDelayed(mRunnale, delay);
        } else {
            sleep(500);
            circle();
        }
    }

    public void startConnectCheck() {
        startConnectCheck(500);
    }
    
    /**
     * Acts only in handler mode. It sets the stop flag tested at the start of each run, drops the
     * listener and removes both pending runnables. In blocking mode it does nothing.
     */
    public void clear(){
        if (mType == TYPE_Handler) {
            mStop = true;
            mOnConnectListener = null;
            mHandler.removeCallbacks(mRunnale);
            if(mRunnaleDelayReconnect!=null){
                mHandler.removeCallbacks(mRunnaleDelayReconnect);
            }
        }
    }

    /**
     * Any exception, including interruption, is swallowed and the method simply returns.
     */
    void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {

        }
    }

    /**
     * 在当前线程中循环检查连接状态，直到名称匹配或被停止
     */
    private void circle() {
        // The loop ends only by setting bret on a name match or by returning early.
        mDisconnectCount = 0;
        boolean bret = false;
        do {
            if(mOnConnectListener!=null){
                if(!mOnConnectListener.isValid()){
                    return;
                }
            }

            // Sleeps one second on each paused pass; continue re-tests bret, which is still false.
            if (mPause) {
                sleep(1000);
                continue;
            }
            
            if (Str.isEqual(mTargetWifiName, null)) {
                Log.e(TAG, "error: mTargetWifiName is null");
                return;
            }

            MyConnectState.State state = NetworkTools.getMyConnectState(mConnectivityManager, mWifiManager);
            if (state == null) {
                Log.d(TAG, "state == null");
                if (mOnConnectListener != null) {
                    // Unlike handler mode, a missing state is reported with a fixed text and
                    // counted as a retry.
                    mOnConnectListener.onShowStatus(retryCount, "未获取到连接信息");
                }
                retryCount++;
                sleep(500);
                continue;
            } else {
                Log.i(TAG, "state=" + state);
            }

            String infoString = NetworkTools.mapNetworkMyConnectState(mContext, state);
            if (mOnConnectListener != null) {
                mOnConnectListener.onShowStatus(retryCount, infoString);
            }
            retryCount++;


            if (mOnConnectListener != null) {
                boolean shouldContiune = mOnConnectListener.onCheckingOk();
                if (!shouldContiune) {
                    return;
                }
            }

            if (state == MyConnectState.State.DISCONNECTED
                    || state == MyConnectState.State.SCANNING) {
                mDisconnectCount++;
                // Here a timeout does not end the loop. The counter restarts, the listener is
                // told, and checking resumes after 1500 ms, so onRetryTimeout can fire every 21
                // counted checks.
                if (mDisconnectCount > MAX_DISCONNECT_COUNT) {
                    mDisconnectCount = 0;

                    //显示超时未配置成功
                    Log.i(TAG, "timeout mDisconnectCount" + mDisconnectCount);
                    if (mOnConnectListener != null) {
                        mOnConnectListener.onRetryTimeout();
                    }

                    sleep(1500);

                    continue;
                }
            }

            // Unlike handler mode, no non-zero IP address is needed before the names are compared.
            if ((state == MyConnectState.State.CONNECTED)
                    && mWifiManager.getConnectionInfo() != null) {
                Log.i(TAG, "mTargetWifiName=" + mTargetWifiName);
                Log.i(TAG, "mWifiManager.getConnectionInfo().getSSID()" + "="
                        + mWifiManager.getConnectionInfo().getSSID());
                if (mTargetWifiName != null) {
                    String chk = "\"" + mTargetWifiName + "\"";
                    String cur = "\"" + mWifiManager.getConnectionInfo().getSSID() + "\"";
                    if (chk.equals(mWifiManager.getConnectionInfo().getSSID())
                            || mTargetWifiName.equals(mWifiManager.getConnectionInfo().getSSID())
                            || mTargetWifiName.equals(cur)) {
                        Log.i(TAG, "wifi name match");
                        // A name match is the only case that finishes the loop without returning.
                        bret = true;
                        mDisconnectCount = 0;
                        if (mOnConnectListener != null) {
                            mOnConnectListener.onConnectMatch();
                        }
                    } else {
                        // A mismatch resets the disconnect counter, waits 700 ms before reporting,
                        // then waits another 1500 ms before the next check.
                        mDisconnectCount = 0;
                        sleep(700);
                        Log.i(TAG, "WIFI名字不匹配");
                        Log.i(TAG,
                                "wifi name unmatch="
                                        + mWifiManager.getConnectionInfo()
                                        .getSSID());
                        if (mOnConnectListener != null) {
                            mOnConnectListener.onConnectMismatch();
                        }
                        sleep(1500);
                    }
                } else {
                    if (mOnConnectListener != null) {
                        mOnConnectListener.onConnectMatch();
                    }
                }
            } else if ((state == MyConnectState.State.FAILED
                    || state == MyConnectState.State.INVALID
                    || state == MyConnectState.State.INACTIVE
                    || state == MyConnectState.State.DORMANT)) {
                Log.i(TAG, "wifi DetailedState.FAILED");
                if (mOnConnectListener != null) {
                    mOnConnectListener.onFailed();
                }

                // The failure is reported and checking continues after 1500 ms instead of
                // stopping.
                sleep(1500);
                continue;
            } else{
                // Other states are polled every 500 ms.
                sleep(500);
            }
        } while (!bret);
    }
}
