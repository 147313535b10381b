/*
 * Shows a modal busy dialog with a rotating image and a multi-line hint text. Callers can set or
 * extend the text before or after the view exists. setContent, addContent and replaceLastContent
 * keep the string in mStrContent, and InitAllView pushes whatever was stored onto the text view
 * once the layout is inflated. setSelfDestroy schedules a delayed dismissal through mHandler, and
 * onDestroy clears that pending message. A back key press is forwarded to the optional
 * IBusyDialogFragment listener.
 */
package com.minelix.solo.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.solo.R;

public class BusyDialogFragment extends BaseDialogFragment {
    private static final String TAG = "BusyDialogFragment";
    /**
     * Implemented by the owner to react when the back key reaches this dialog.
     */
    public interface IBusyDialogFragment {
        public void onBusyDlgPressBackKey();
    }

    private boolean first;

    private IBusyDialogFragment mIBusyDialogFragment = null;

    public void setmIBusyDialogFragment(IBusyDialogFragment iBusy) {
        this.mIBusyDialogFragment = iBusy;
    }

    String mStrContent;
    /**
     * Holds the text as it was before the latest addContent, so replaceLastContent can swap only
     * the last line; setContent empties it.
     */
    String mStrContentBeforeLast = "";

    protected TextView mTextViewContent;

    private ImageView mImgView = null;

    @Override
    public void initViews(View view) {
        super.initViews(view);

        first = true;
        InitAllView(view);
    }

    protected void InitAllView(View view) {
        Animation rotateAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.loading_animation);

        mImgView = (ImageView)view.findViewById(R.id.img_busy);
        mImgView.startAnimation(rotateAnimation);

        mTextViewContent = (TextView)view.findViewById(R.id.txt_hint_info);
        // Applies text that was set before the view existed; the setters skip the view while
        // mTextViewContent is null.
        updateUiContent(mStrContent);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending self-destroy message so dismissAllowingStateLoss is not delivered
        // after the fragment is destroyed.
        mHandler.removeMessages(MSG_SelfDestroy);
    }

    private void updateUiContent(String strContent) {
        if (mTextViewContent != null) {
            mTextViewContent.setText( strContent);
        }
    }
    
    public void setContent(String strContent) {
        // Clearing the saved prefix makes a following replaceLastContent replace the whole text.
        mStrContentBeforeLast = "";
        mStrContent = strContent;
        updateUiContent(mStrContent);
    }
    
    public void addContent(String strContent) {
        // Example: after setContent("A"), addContent("B") stores "A" here and shows "A\nB".
        mStrContentBeforeLast = mStrContent;
        if (mStrContent != null) {
            mStrContent = mStrContent + "\n" + strContent;
        } else {
            mStrContent = strContent;
        }
        updateUiContent(mStrContent);
    }

    public void replaceLastContent(String strContentAfterLast) {
        // Continuing the example, replaceLastContent("C") yields "A\nC". With an empty or null
        // prefix (after setContent, or after addContent on null content) the new text replaces
        // everything.
        if (mStrContentBeforeLast != null && !mStrContentBeforeLast.equals("")) {
            mStrContent = mStrContentBeforeLast + "\n" + strContentAfterLast;
        } else {
            mStrContent = strContentAfterLast;
        }
        updateUiContent(mStrContent);
    }

    final int MSG_SelfDestroy = 1;

    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * creates the fragment.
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

    public void setSelfDestroy(int msDelay) {
        // msDelay is in milliseconds. Each call queues another message, and the first one to
        // arrive dismisses the dialog.
        mHandler.sendEmptyMessageDelayed(MSG_SelfDestroy, msDelay);
    }

    @Override
    protected boolean isDialogProcessKeyBack() {
        if (mIBusyDialogFragment != null) {
            mIBusyDialogFragment.onBusyDlgPressBackKey();
        }
        return false;
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.dialog_busy;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public boolean isNotDimBehide() {
        return false;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }
}
