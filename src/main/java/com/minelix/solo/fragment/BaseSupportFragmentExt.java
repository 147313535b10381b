/*
 * Adds a busy overlay fragment, a busy dialog and an operator-selection fragment to the base
 * fragment, along with a communication retry counter and a helper that posts delayed handler
 * messages. initViews lazily creates the overlay and the selector and resets the counter, and
 * release removes the overlay again. Callers count attempts with accuCommTryTimes and test
 * isExceedMaxTryTimes, which resets the count once the limit is reached. postDelayHandlerMsg sends
 * its message only if the fragment is still added and the stop flag is clear, and that flag is
 * read and written through synchronized accessors.
 */
package com.minelix.solo.fragment;

import android.os.Handler;
import android.view.View;

import com.minelix.library.basis.Log;
import com.minelix.library.framework.OnDialogDestroyListener;
import com.minelix.solo.util.Constants;

public abstract class BaseSupportFragmentExt extends BaseSupportFragment implements BusyViewFragment.IBusyViewFragment,
        SelectOperatorFragment.ISelectOperatorFragment {
    private static final String TAG = "BaseSupportFragmentExt";
    protected BusyViewFragment mBusyViewFragment = null;
    private BusyDialogFragment mDialogBusy = null;

    /**
     * Number of communication attempts so far, compared against Constants.COMMUNICATION_TRY_TIMES.
     */
    protected int mCommTryTimes = 0;

    /**
     * While true, delayed messages from postDelayHandlerMsg are dropped instead of sent.
     */
    protected boolean mIsStopHandlerMsg = false;

    /**
     * Needs initViews to have created mBusyViewFragment first; a null text keeps whatever text the
     * overlay already shows.
     */
    protected void showBusyViewFragment(String text) {
        if (text != null) {
            mBusyViewFragment.setProgressText1(text);
        }
        showUniqueFragment(mBusyViewFragment);
    }

    protected void setShowBusyViewFragmentTip1(String s) {
        if (mBusyViewFragment != null && s != null) {
            mBusyViewFragment.setProgressText1(s);
        }
    }

    protected void setShowBusyViewFragmentTip2(String s) {
        if (mBusyViewFragment != null && s != null) {
            mBusyViewFragment.setProgressText2(s);
        }
    }

    @Override
    public void initViews(View parentView) {
        super.initViews(parentView);
        // Both fragments are created only when absent, so a recreated view reuses the same
        // instances.
        if (mBusyViewFragment == null) {
            mBusyViewFragment = new BusyViewFragment();
        }
        if (mSelectOperatorFragment == null) {
            mSelectOperatorFragment = SelectOperatorFragment.newInstance(this);
        }

        resetCommTryTimes();
    }

    protected void dismissBusyViewFragment() {
        if (mBusyViewFragment != null && mBusyViewFragment.isAdded() && mSupportFragmentManage != null) {
            mSupportFragmentManage.removeFragment(mBusyViewFragment);
        }
    }

    protected boolean isShowBusyViewFragment() {
        return (mBusyViewFragment != null && mBusyViewFragment.isAdded() && mSupportFragmentManage != null && mBusyViewFragment.isShowed());
    }

    public void showDialogBusy(String s) {
        // Only one busy dialog exists at a time, and repeat calls just update its text; the
        // destroy listener clears the field so the next call builds a new dialog.
        if (mDialogBusy == null && !mIsViewDestroyed) {
            mDialogBusy = new BusyDialogFragment();
            mDialogBusy.setOnDialogDestroyListener(new OnDialogDestroyListener() {
                @Override
                public void onDestroy() {
                    mDialogBusy = null;
                }
            });
            mDialogBusy.show(mFragmentManager);
        }

        if (s != null && mDialogBusy != null) {
            mDialogBusy.setContent(s);
        }
    }

    public void dismissDialogBusy() {
        if (mDialogBusy != null) {
            mDialogBusy.dismissAllowingStateLoss();
            // Cleared at once so that showDialogBusy can create a new dialog even before the
            // destroy callback runs.
            mDialogBusy = null;
        }
    }

    protected SelectOperatorFragment mSelectOperatorFragment = null;

    /**
     * Returns true only when a visible, added selector was actually removed.
     */
    protected boolean checkAndExitSelectOperatorFragment() {
        boolean r = false;
        if (mSelectOperatorFragment != null && mSelectOperatorFragment.isAdded() && mSelectOperatorFragment.isShowed() && mSupportFragmentManage != null) {
            mSupportFragmentManage.removeFragment(mSelectOperatorFragment);
            r = true;
        }
        return r;
    }

    protected void showSelectOperatorFragment(String tip1, String tip2, String tip3, int select) {
        // tip3 goes into setInitData's second slot, while tip2 is set separately on the second tip
        // view.
        mSelectOperatorFragment.setInitData(tip1, tip3, select, true);
        mSelectOperatorFragment.setmTvTip2(tip2);
        showUniqueFragment(mSelectOperatorFragment);
    }

    protected void removeSelectOperatorFragment() {
        if (mSelectOperatorFragment != null && mSelectOperatorFragment.isAdded()) {
            mSupportFragmentManage.removeFragment(mSelectOperatorFragment);
        }
    }

    @Override
    public void onSelectOperatorFragmentExit() {
        // Leaving the selector is forwarded to the host activity as a back press.
        getActivity().onBackPressed();
    }

    @Override
    public void onSelectOperatorFragmentBtnOk(int id) {

    }

    @Override
    public void onBusyViewFragmentBackKey() {
    }

    @Override
    void release() {
        super.release();
        dismissBusyViewFragment();
    }

    protected void accuCommTryTimes() {
        mCommTryTimes++;
    }

    /**
     * With a limit of N, the N-th call to accuCommTryTimes makes this return true once and resets
     * the count to 0, so the next series of attempts starts fresh.
     */
    protected boolean isExceedMaxTryTimes() {
        boolean ret = mCommTryTimes >= Constants.COMMUNICATION_TRY_TIMES;
        if (ret) {
            resetCommTryTimes();
        }
        return ret;
    }

    protected void resetCommTryTimes() {
        mCommTryTimes = 0;
    }

    protected synchronized void setmIsStopHandlerMsg(boolean mIsStopHandlerMsg) {
        this.mIsStopHandlerMsg = mIsStopHandlerMsg;
    }

    protected synchronized boolean getmIsStopHandlerMsg() {
        return mIsStopHandlerMsg;
    }

    /**
     * Only the first vararg is used, and the delay defaults to 500 ms; for example,
     * postDelayHandlerMsg(h, 3, 1000) sends message 3 about one second later.
     */
    protected void postDelayHandlerMsg(final Handler handler, final int handlerState, int... time) {
        if (handler != null) {
            int delayTime = 500;
            if (time.length > 0) {
                delayTime = time[0];
            }

            Runnable run = new Runnable() {
                @Override
                public void run() {
                    // only deliver the message while the fragment is attached and messages are not stopped
                    if (isAdded() && !getmIsStopHandlerMsg()) {
                        handler.sendEmptyMessage(handlerState);
                    } else {
                        if (getmIsStopHandlerMsg()) {
                            Log.i(TAG, "stophandlermsg true");
                        }
                    }
                }
            };
            handler.postDelayed(run, delayTime);
        }
    }

    /**
     * True only when the fragment is added, messages are not stopped and the fragment is showing.
     */
    protected boolean isNeedHandler() {
        return (isAdded() && !getmIsStopHandlerMsg() && isShowed());
    }
}
