/*
 * A query dialog with a title, a text body and optional OK and Cancel buttons. Each setter stores
 * its value in a field and updates the view only once the views exist. InitAllView then reapplies
 * the stored values, so callers can configure the dialog before its layout is inflated. Clicking
 * either button calls the listener, if one is set, and then dismisses the dialog. The body can
 * grow line by line, and its last line can be replaced. A delayed handler message can also dismiss
 * the dialog.
 */
package com.minelix.solo.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.minelix.solo.R;

public class QueryDialogFragment extends BaseDialogFragment{
    private static final String TAG = QueryDialogFragment.class.getSimpleName();

    /**
     * Optional callbacks: each click checks for null and dismisses the dialog even without a
     * listener.
     */
    public interface OnClickBtnListener{
        void onClickBtnOk();
        void onClickBtnCancel();
    }

    // 界面
    View mBtnOk;
    View mBtnCancel;
    TextView mTextViewTitle;
    protected TextView mTextViewContent;

    OnClickBtnListener mOnClickBtnListener;

    // 保存状态
    String mStrTitle;
    /**
     * Holds the content as it was before the latest addContent. An empty string means there is no
     * earlier line to keep.
     */
    String mStrContentBeforeLast = "";
    String mStrContent;
    boolean mHasOkButton = true;
    boolean mHasCancelButton = true;
    private boolean first;

    // 消息
    final int MSG_SelfDestroy = 1;
    /**
     * Only MSG_SelfDestroy is handled. It uses dismissAllowingStateLoss, so a timed dismiss that
     * fires after state has been saved does not throw.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_SelfDestroy){
                dismissAllowingStateLoss();
            }
        }
    };

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.dialog_query;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        first = true;
        InitAllView(view);
    }

    /**
     * Looks up the views and wires both buttons. It then pushes the saved title, content and
     * button visibility into the fresh views.
     */
    protected void InitAllView(View view) {
        mTextViewTitle = view.findViewById(R.id.txt_title);
        mTextViewContent = view.findViewById(R.id.txt_hint_info);

        mBtnOk = view.findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before the dialog is dismissed.
                if (mOnClickBtnListener != null) {
                    mOnClickBtnListener.onClickBtnOk();
                }
                dismissAllowingStateLoss();
            }
        });
        mBtnCancel = view.findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickBtnListener != null) {
                    mOnClickBtnListener.onClickBtnCancel();
                }
                dismissAllowingStateLoss();
            }
        });

        // 设定初值
        setTitle(mStrTitle);
        setContent(mStrContent);
        setHasOkButton(mHasOkButton);
        setHasCancelButton(mHasCancelButton);

    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Drops any pending self-destroy so the handler cannot dismiss a fragment that is already
        // destroyed.
        mHandler.removeMessages(MSG_SelfDestroy);
    }

    public void setTitle(String strTitle){
        mStrTitle = strTitle;
        if(mTextViewTitle != null){
            mTextViewTitle.setText(mStrTitle);
        }
    }
    private void updateUiContent(String strContent){
        if(mTextViewContent != null){
            mTextViewContent.setText(strContent);
        }
    }
    public void setContent(String strContent){
        mStrContentBeforeLast = "";
        mStrContent = strContent;
        updateUiContent(mStrContent);
    }
    /**
     * Example: content "A" followed by addContent("B") gives "A\nB" and remembers "A". If the
     * content was null, it becomes just "B".
     */
    public void addContent(String strContent){
        mStrContentBeforeLast = mStrContent;
        if(mStrContent != null) mStrContent = mStrContent + "\n" + strContent;
        else mStrContent = strContent;
        updateUiContent(mStrContent);
    }
    /**
     * After setContent, or after a first addContent onto null or empty content, the remembered
     * prefix is empty or null. The whole content is then replaced. Otherwise "A\nB" with
     * replaceLastContent("C") gives "A\nC".
     */
    public void replaceLastContent(String strContent){
        if(mStrContentBeforeLast == null || mStrContentBeforeLast.equals("")){
            mStrContent = strContent;
        }
        else {
            mStrContent = mStrContentBeforeLast + "\n" + strContent;
        }
        updateUiContent(mStrContent);
    }
    /**
     * Restarts the timer. Calling with 3000 and then with 1000 one second later dismisses two
     * seconds after the first call.
     */
    public void setSelfDestroy(int delayTimeMs){
        mHandler.removeMessages(MSG_SelfDestroy);
        mHandler.sendEmptyMessageDelayed(MSG_SelfDestroy, delayTimeMs);
    }
    public void setHasOkButton(boolean has){
        mHasOkButton = has;
        if(mBtnOk != null){
            // GONE also frees the button's layout space, unlike INVISIBLE.
            mBtnOk.setVisibility(mHasOkButton?View.VISIBLE:View.GONE);
        }
    }
    public void setHasCancelButton(boolean has){
        mHasCancelButton = has;
        if(mBtnCancel != null){
            mBtnCancel.setVisibility(mHasCancelButton?View.VISIBLE:View.GONE);
        }
    }
    public void setOnClickBtnListener(OnClickBtnListener onClickBtnListener) {
        mOnClickBtnListener = onClickBtnListener;
    }

    /**
     * Outside touches do not cancel this dialog. It closes through its buttons or the self-destroy
     * timer.
     */
    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }
}
