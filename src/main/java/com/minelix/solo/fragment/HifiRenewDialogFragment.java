/*
 * Shows a dialog with four renewal buttons and a close button. Each renewal button reports its
 * choice to the listener, and every button dismisses the dialog. A local Handler adds timed
 * self-dismissal: setSelfDestroy schedules MSG_SelfDestroy, handleMessage dismisses when it
 * arrives, and onDestroy cancels any message still pending.
 */
package com.minelix.solo.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.minelix.solo.R;

public class HifiRenewDialogFragment extends BaseDialogFragment {
    private static final String TAG = "HifiRenewDialogFragment";
    final int MSG_SelfDestroy = 1;
    OnClickBtnListener mOnClickBtnListener;

    @Override
    public void initViews(View view) {
        super.initViews(view);
        first = true;
        InitAllView(view);
    }

    protected void InitAllView(View view) {
        // The listener may be null, and the dialog still dismisses, so a tap always closes it.
        view.findViewById(R.id.btn_renew_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickBtnListener != null) {
                    mOnClickBtnListener.onClickBtnRenew1();
                }
                dismissAllowingStateLoss();
            }
        });

        view.findViewById(R.id.btn_renew_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickBtnListener != null) {
                    mOnClickBtnListener.onClickBtnRenew3();
                }
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.btn_renew_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickBtnListener != null) {
                    mOnClickBtnListener.onClickBtnRenew6();
                }
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.btn_renew_12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickBtnListener != null) {
                    mOnClickBtnListener.onClickBtnRenew12();
                }
                dismissAllowingStateLoss();
            }
        });

        // Close dismisses the dialog without telling the listener.
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().getAttributes();
        if (first) {
            first = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    boolean first = true;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending self-dismiss so the Handler does not call dismissAllowingStateLoss on
        // a destroyed fragment.
        mHandler.removeMessages(MSG_SelfDestroy);
    }

    /**
     * A new call replaces the earlier timer because the pending message is removed first, so only
     * the latest delay counts. For example, setSelfDestroy(5000) followed by setSelfDestroy(2000)
     * dismisses 2000 ms after the second call.
     */
    public void setSelfDestroy(int delayMillis) {
        mHandler.removeMessages(MSG_SelfDestroy);
        mHandler.sendEmptyMessageDelayed(MSG_SelfDestroy, delayMillis);
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * dismissal runs on that thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SelfDestroy:
                    dismissAllowingStateLoss();
                    break;
            }
        }
    };

    public void setOnClickBtnListener(OnClickBtnListener onClickBtnListener) {
        mOnClickBtnListener = onClickBtnListener;
    }

    public interface OnClickBtnListener {
        void onClickBtnRenew1();

        void onClickBtnRenew3();

        void onClickBtnRenew6();

        void onClickBtnRenew12();
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.dialog_hifi_renew;
    }

    @Override
    public String getFragmentName() {
        return "HifiRenewDialogFragment";
    }

    @Override
    public boolean isCanceledOnTouchOutside(){
        // Touching outside the dialog cancels it.
        return true;
    }

    @Override
    public boolean isNotTouchModal() {
        return false;
    }
}
