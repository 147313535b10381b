/*
 * Shows a dialog with three save choices, each passed to an OnClickBtnListener before the dialog
 * closes. The dialog can also close itself after a delay. setSelfDestroy schedules MSG_SelfDestroy
 * on mHandler, whose handler dismisses the dialog, and onDestroy removes any pending message.
 */
package com.minelix.solo.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.minelix.solo.R;

public class EqSaveAsDialogFragment extends BaseDialogFragment
{
	private static final String TAG = "EqSaveAsDialogFragment";

	private boolean first;

	@Override
	public void initViews(View view)
	{
		super.initViews(view);

		first = true;

		InitAllView(view);
	}

	protected void InitAllView(View view)
	{
		view.findViewById(R.id.btn_save1).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener is optional; the dialog closes after the click either way.
				if (mOnClickBtnListener != null)
				{
					mOnClickBtnListener.onClickBtnSave1();
				}
				dismissAllowingStateLoss();
			}
		});

		view.findViewById(R.id.btn_self_define).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mOnClickBtnListener != null)
				{
					mOnClickBtnListener.onClickBtnSelfDefine();
				}
				dismissAllowingStateLoss();
			}
		});

		view.findViewById(R.id.btn_self_define2).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mOnClickBtnListener != null)
				{
					mOnClickBtnListener.onClickBtnSelfDefine2();
				}
				dismissAllowingStateLoss();
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();

		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

		if (first)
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
		// Removes a pending self-dismiss so it cannot run after the fragment is destroyed.
		mHandler.removeMessages(MSG_SelfDestroy);
	}

	/**
	 * The delay is in milliseconds, and any earlier timer is cancelled first. Calling
	 * setSelfDestroy(3000) twice one second apart closes the dialog three seconds after the second
	 * call.
	 */
	public void setSelfDestroy(int delay)
	{
		mHandler.removeMessages(MSG_SelfDestroy);
		mHandler.sendEmptyMessageDelayed(MSG_SelfDestroy, delay);
	}

	final int MSG_SelfDestroy = 1;
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == MSG_SelfDestroy)
			{
				dismissAllowingStateLoss();
			}
		}
	};

	public interface OnClickBtnListener
	{
		public void onClickBtnSave1();

		public void onClickBtnSave2();

		public void onClickBtnSelfDefine();

		public void onClickBtnSelfDefine2();
	}

	OnClickBtnListener mOnClickBtnListener;

	public void setOnClickBtnListener(OnClickBtnListener listener)
	{
		this.mOnClickBtnListener = listener;
	}

	@Override
	public int getFragmentLayoutResId()
	{
		return R.layout.dialog_eq_save_as;
	}

	@Override
	public String getFragmentName()
	{
		return TAG;
	}

	@Override
	public boolean isNotTouchModal()
	{
		return false;
	}

	@Override
	public boolean isCanceledOnTouchOutside()
	{
		return true;
	}

}
