/*
 * Shows a dialog with a tip line and an association-code line, and passes OK and Cancel presses to
 * an optional listener before it closes itself. Text set through setTips and setCode is stored in
 * fields, so it can be set before the views exist and is applied when they are bound.
 */
package com.minelix.solo.fragment;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minelix.solo.R;

public class HifiAttentionDialog extends BaseDialogFragment{
	private static final String TAG = "HifiAttentionDialog";
    TextView mTextTips;
    TextView mTextContent;
    View mBtnOk;

    EditText mEditCode;
    boolean TEST = false;
    
	protected boolean hasMpd() {
		return false;
	}

    @Override
    public void initViews(View view) {
        super.initViews(view);
        initAllView(view);
    }

    /**
     * Binds the views. Each button first notifies the listener, if one is set, and then dismisses
     * with state loss allowed, so a press still closes the dialog after the host has saved its
     * state.
     */
    protected void initAllView(View view) {
        mTextTips = (TextView) view.findViewById(R.id.text_tips);
        mTextContent = (TextView) view.findViewById(R.id.text_content);
        mBtnOk = view.findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnClickBtnListener!=null)
                {
                    mOnClickBtnListener.onClickBtnOk();
                }
                HifiAttentionDialog.this.dismissAllowingStateLoss();
            }
        });
        mEditCode = (EditText) view.findViewById(R.id.edit_code);
        mEditCode.setInputType(InputType.TYPE_CLASS_TEXT);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnClickBtnListener!=null)
                {
                    mOnClickBtnListener.onClickBtnCancel();
                }
                HifiAttentionDialog.this.dismissAllowingStateLoss();
            }
        });

        // Applies any text stored through the setters before the layout was inflated. Without
        // these calls that text would not be shown.
        setTips(mStrTips);
        setCode(mStrCode);

    }

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public int getFragmentLayoutResId() 
	{
		return R.layout.dialog_hifi_attention;
	}

	/**
	 * This flag is on, and outside touches do not cancel the dialog, so the user must press OK or
	 * Cancel to close it.
	 */
	@Override
	public boolean isNotTouchModal() {
		return true;
	}

	@Override
	public boolean isNotDimBehide() {
		return true;
	}

	@Override
	public boolean isCanceledOnTouchOutside() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

    String mStrTips = "";
    String mStrCode = "";
    /**
     * Stores the code so initAllView can apply it later, and updates the label right away if it is
     * already bound. The shown text is the fixed prompt followed by the code.
     */
    public void setCode(String str)
    {
        mStrCode = str;
        if(mTextContent!=null)
        {
            mTextContent.setText("请输入关联码:"+str);
        }
    }

    public void setTips(String str)
    {
        mStrTips = str;
        if(mTextTips!=null)
        {
            mTextTips.setText(mStrTips);
        }
    }

    /**
     * May stay null. Both click handlers check it and still dismiss the dialog.
     */
    OnClickBtnListener mOnClickBtnListener;

    public void setOnClickBtnListener(OnClickBtnListener listener){
        mOnClickBtnListener = listener;
    }

    public interface OnClickBtnListener{

        void onClickBtnOk();

        void onClickBtnCancel();
    }
}
