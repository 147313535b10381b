/*
 * Shows a blocking dialog about an outdated Hifi account with a "never remind" checkbox. Each
 * button first saves the checkbox choice to the app config, then notifies an optional listener and
 * dismisses the dialog. A handler also dismisses it when it receives MSG_SelfDestroy.
 */
package com.minelix.solo.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import com.minelix.solo.R;

public class HifiAccountOutdateDialogFragment extends BaseDialogFragment
{
    private static final String TAG = "HifiAccountOutdateDialogFragment";
    private boolean first = false;
    CheckBox mCheckBoxAccept;
    
    @Override
    public void initViews(View rootView)
    {
    	super.initViews(rootView);
		first = true;
		InitAllView(rootView);
    }
    
    protected void InitAllView(View rootView)
    {
    	
        
    	mCheckBoxAccept = (CheckBox)rootView.findViewById(R.id.btn_accept);
    	
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {           	
            	// The preference is saved before the listener runs, so the listener already sees
            	// the updated config.
            	checkConfig();
            	if(mOnClickBtnListener != null)
            	{
            		mOnClickBtnListener.onClickBtnCancel();
            	}
            	// This dismissal does not throw if the host's state has already been saved.
            	dismissAllowingStateLoss();
            }
        });
        
        rootView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {         	
            	checkConfig();
            	if(mOnClickBtnListener != null)
            	{
            		mOnClickBtnListener.onClickBtnOk();
            	}
            	dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onResume()
    {
    	super.onResume();
        getDialog().getWindow().getAttributes();
        
		if(first)
		{
			first = false;
		}
    }

    @Override
    public void onPause()
    {
    	super.onPause();
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }
    
    
	/**
	 * May stay null, in which case the buttons only save the choice and dismiss.
	 */
	OnClickBtnListener mOnClickBtnListener;
	public static interface OnClickBtnListener
	{
		void onClickBtnOk();
		void onClickBtnCancel();
	}
	
	public void setOnClickBtnListener(OnClickBtnListener listener)
	{
		mOnClickBtnListener = listener;
	}
    
    /**
     * Only ever sets the flag to true; leaving the box unchecked never clears an earlier "never
     * remind" choice.
     */
    void checkConfig()
    {
        if (mCheckBoxAccept.isChecked())
        {
            mAppConfig.setIsNeverRemindHifiInvalid(true);
        }
    }
    
    /**
     * 10 * 1000 milliseconds, that is 10 seconds.
     */
    int TIMEOUT_SelfDeatroy = 10*1000;
    final int MSG_SelfDestroy = 1;
    Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any other message code is ignored.
			if(msg.what == MSG_SelfDestroy)
			{
				dismissAllowingStateLoss();
			}
		}
	};
	
	@Override
	public boolean isNotTouchModal() {
		return false;
	}

	@Override
	public boolean isNotDimBehide() {
		return false;
	}

	@Override
	public boolean isCanceledOnTouchOutside() {
		return false;
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.dialog_hifi_account_outdate;
	}
}
