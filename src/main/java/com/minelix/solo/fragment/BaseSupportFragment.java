/*
 * Base for the app's screen fragments; it caches AppContext and AppConfig in onCreate and tracks
 * whether the fragment is still usable. While resumed, fragments whose hasMpd() is true, the
 * default, listen for the MPD connect and command-received broadcasts and receive them through
 * onReceiveBroadcast. onCreateView clears mIsReleasing and keeps the root view. onDestroyView sets
 * the flag again through release, strips drawable callbacks and child views from the root, and
 * drops the self reference.
 */
package com.minelix.solo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.minelix.dms500.AppConfig;
import com.minelix.dms500.AppContext;
import com.minelix.dms500.mpc.Mpdp;
import com.minelix.library.framework.fragment.AbsBaseSupportFragment;
import com.minelix.solo.SupportFragmentManage;
import com.minelix.solo.util.SystemBarTintManager;

public abstract class BaseSupportFragment extends AbsBaseSupportFragment<SupportFragmentManage, BaseSupportFragment>
    implements BusyDialogFragment.IBusyDialogFragment {
    private final static String TAG = "BaseSupportFragment";
    public SystemBarTintManager mTintSystemBar = null;
    public AppContext mAppContext;
    public AppConfig mAppConfig;

    public void setTintSystemBar(SystemBarTintManager tintSystemBar) {
        this.mTintSystemBar = tintSystemBar;
    }

    /**
     * True only while the view exists, release has not run, and the fragment is attached to an
     * activity.
     */
    protected boolean isFragmentValid() {
        return isViewValid() && isAdded();
    }

    protected boolean isViewValid() {
        return !mIsReleasing && !isViewDestroyed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppContext = AppContext.getInstance();
        mAppConfig = AppConfig.getAppConfig(getActivity());

        mFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Reset here so that a fragment whose view is recreated after onDestroyView counts as
        // valid again.
        mIsReleasing = false;
        mRootview = view;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pairs with the unregister in onPause, so the receiver is active only between resume and
        // pause.
        if(hasMpd()) {
            registerBroadcastReceiver();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(hasMpd()) {
            // Exceptions are swallowed, such as the IllegalArgumentException Android throws for a
            // receiver that was never registered because registration failed.
            try {
                getActivity().unregisterReceiver(mMyBroadcastReceiver);
            } catch (Exception ex) {
            }
        }
    }

    // Detaches drawable callbacks and child views so the view tree can be collected
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException;
        // its children are left in place.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            // Children are unbound depth-first before removeAllViews detaches them.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // release runs before the unbinding, so isViewValid is already false while the tree is
        // being torn down.
        release();

        if(mRootview != null) {
            unbindDrawables(mRootview);
            mRootview = null;
        }
        mFragment = null;
    }

    public void onReceiveBroadcast(Context context, Intent intent) {
    }

    protected boolean hasMpd() {
        return true;
    }

    public void registerBroadcastReceiver() {
        try {
            getActivity().registerReceiver(mMyBroadcastReceiver, getIntentFilter());
        } catch (Exception ex) {
        }
    }

    /**
     * Built fresh on each registration; subclasses can override it to listen for other actions.
     */
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.minelix.solo.mpc.MPD_CONNECT");
        intentFilter.addAction("com.minelix.solo.mpc.MPD_CMD_RECEIVE");
        return intentFilter;
    }

    protected void showToast(String message) {
        // Does nothing when no fragment manager is set.
        if(mSupportFragmentManage != null)
            mSupportFragmentManage.Toast(message, Toast.LENGTH_SHORT);
    }

    protected void showToast(String message, boolean longAlert) {

    }

    protected void clearHandleMsg(final int[] handleMsgIds, final Handler theHandler) {
        if (theHandler != null) {
            for (int handleMsgId : handleMsgIds) {
                theHandler.removeMessages(handleMsgId);
            }
        }
    }

    /**
     * Sets the flag that isViewValid reads; an override must call super for the fragment to count
     * as releasing.
     */
    void release() {
        mIsReleasing = true;
    }

    public void toast(String message) {
        mAppContext.toast(message);
    }

    public void Toast(int resId, int duration) {
        mAppContext.toast(resId, duration);
    }

    public void Toast(int resId, String msg, int duration) {
        mAppContext.toast(resId, duration);
    }

    public void Toast(String msg, int duration) {
        mAppContext.toast(msg, duration);
    }

    public void alert(String message) {
        mAppContext.alert(message);
    }

    public void alert(int resId, int duration) {
        mAppContext.alert(resId, duration);
    }

    public void alert(int resId, String msg, int duration) {
        mAppContext.alert(resId, duration);
    }

    public void alert(String msg, int duration) {
        mAppContext.alert(msg, duration);
    }

    @Override
    public void onBusyDlgPressBackKey() {

    }

    protected BaseSupportFragment mFragment = null;

    protected boolean mIsReleasing = false;
    private View mRootview = null;

    public Mpdp mMpdp;

    /**
     * Forwards every received intent to onReceiveBroadcast, which is empty here and is meant for
     * subclasses to override.
     */
    public BroadcastReceiver mMyBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveBroadcast(context, intent);
        }
    };
}
