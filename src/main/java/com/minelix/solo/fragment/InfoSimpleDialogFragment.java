/*
 * Shows a title with OK/Cancel buttons and leaves the handling to the caller. showDialog stores a
 * Handler, two message codes and the title, then shows the dialog. onResume writes the title into
 * the view, and each button sends its code to that Handler before dismissing.
 */
package com.minelix.solo.fragment;

import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minelix.solo.R;

/**
 *
 *	带有确定、取消消息的dialog框，确定、取消的处理交给外层调用者处理。
 *
 */
public class InfoSimpleDialogFragment  extends BaseDialogFragment {

	private static final String CLASS_NAME = "InfoSimpleDialogFragment";
	private static final String TAG = CLASS_NAME;


	//传入的外层所在handler
	private Handler mHandlerRef = null;
	//对话框标题
	private TextView mTvTitle = null;

	/**
	 * -1 means no message is sent for that button; both buttons still dismiss the dialog.
	 */
	private int mMsgOk = -1;
	private int mMsgCanel = -1;
	private String mTitle = "";
	private Button mBtnOk = null;
	private Button mBtnCancel = null;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view){
			int id = view.getId();

			switch (id) {
				case R.id.btn_ok_dlg_simple_info:
					if(mHandlerRef != null && -1 != mMsgOk) {
						mHandlerRef.sendEmptyMessage(mMsgOk);
					}
					dismissAllowingStateLoss();
					break;
				case R.id.btn_cancel_dlg_simple_info:
					if(mHandlerRef != null && -1 != mMsgCanel) {
						mHandlerRef.sendEmptyMessage(mMsgCanel);
					}
					dismissAllowingStateLoss();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void initViews(View view) {
		super.initViews(view);

		mTvTitle = (TextView)(view.findViewById(R.id.tv_title_dlg_simple_info));

		mBtnOk = (Button)(view.findViewById(R.id.btn_ok_dlg_simple_info));
		mBtnCancel = (Button)(view.findViewById(R.id.btn_cancel_dlg_simple_info));
		mBtnOk.setOnClickListener(mOnClickListener);
		mBtnCancel.setOnClickListener(mOnClickListener);
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.dialog_simple_info;
	}

	@Override
	public String getFragmentName() {
		return CLASS_NAME;
	}

	@Override
	public boolean isCanceledOnTouchOutside() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Set here rather than in showDialog because the title view does not exist yet when
		// showDialog stores mTitle and calls show.
		mTvTitle.setText(mTitle);
	}

	/**
	 * Plain show without this call leaves the title empty, and clicks then send nothing.
	 */
	public void showDialog(String title, FragmentManager fm, Handler hd, int msgOk, int msgCanel){
		mHandlerRef = hd;
		mMsgOk = msgOk;
		mMsgCanel = msgCanel;
		mTitle = title;

		show(fm);
	}

}
