/*
 * Shows a renewal-failure dialog with a title, body text and retry, cancel and next-time buttons.
 * Each button reports to an optional listener and then dismisses the dialog. setTitle and
 * setContent may be called before or after the views exist: the strings are stored, and
 * initAllView applies them once the TextViews are found.
 */
package com.minelix.solo.fragment;

import android.view.View;
import android.widget.TextView;

import com.minelix.solo.R;

public class HifiRenewFailedDialog extends BaseDialogFragment {
    private static final String TAG = "HifiRenewFailedDialog";
    OnClickBtnListener mOnClickBtnListener;

    TextView mTextTitle;
    TextView mTextContent;
    boolean TEST=false;

    /**
     * These stay empty until set, and initAllView shows whatever they hold when the views are
     * built.
     */
    String mStrTitle = "";
    String mStrContent = "";

    @Override
    public void initViews(View view) {
        super.initViews(view);

        initAllView(view);

    }

    protected void initAllView(View view) {

        mTextTitle = (TextView) view.findViewById(R.id.text_title);
        mTextContent = (TextView) view.findViewById(R.id.text_content);

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickBtnListener != null) {
                    mOnClickBtnListener.onClickBtnCancel();
                }
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.btn_next_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickBtnListener != null) {
                    mOnClickBtnListener.onClickBtnNextTime();
                }
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickBtnListener != null) {
                    mOnClickBtnListener.onClickBtnRetry();
                }
                dismissAllowingStateLoss();
            }
        });

        // Applies text stored by earlier setTitle and setContent calls, which skipped the view
        // update while the TextViews were still null.
        setTitle(mStrTitle);
        setContent(mStrContent);

    }

    public void setTitle(String title) {
        mStrTitle = title;
        // Null until initAllView runs, in which case only the stored string changes.
        if (mTextTitle != null) {
            mTextTitle.setText(title);
        }
    }

    public void setContent(String content) {
        mStrContent = content;
        if (mTextContent != null) {
            mTextContent.setText(content);
        }
    }

    public void setOnClickBtnListener(OnClickBtnListener onClickBtnListener) {
        mOnClickBtnListener = onClickBtnListener;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public interface OnClickBtnListener {
        public void onClickBtnRetry();
        public void onClickBtnCancel();
        public void onClickBtnNextTime();
    }

    @Override
    public int getFragmentLayoutResId()
    {
        return R.layout.dialog_hifi_renew_failed;
    }


    @Override
    public String getFragmentName() {
        return "HifiRenewFailedDialog";
    }

    @Override
    public boolean isNotTouchModal() {
        return true;
    }

    protected boolean hasMpd() {
        return false;
    }

    @Override
    public boolean isCanceledOnTouchOutside(){
        // Touches outside the dialog do not cancel it.
        return false;
    }
}
