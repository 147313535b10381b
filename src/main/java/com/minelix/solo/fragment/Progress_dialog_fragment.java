/*
 * Dialog that shows a transfer's title, source and target paths, file name, size, percent and
 * speed, with a cancel button. Each setter stores its value and writes it to its view only if the
 * view already exists; initViews then applies the stored values, so setters may be called before
 * the dialog is shown. isPaused and isCancled let the worker poll the dialog's state.
 */
package com.minelix.solo.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minelix.dms500.AppContext;
import com.minelix.solo.R;

import java.text.DecimalFormat;

public class Progress_dialog_fragment extends BaseDialogFragment {
	
	private String TAG = "progress dialog";
	private ProgressBar mProgressBar = null;
	private TextView mTitleTv = null;
	private TextView mSizeTv = null;
	private TextView mPercentTv = null;
	private TextView mNameTv = null;
	private TextView mFromTv = null;
	private TextView mToTv = null;
	private TextView mSpeedTv = null;
	
	private String mtitleStr = null;
	private String mCurrentSize = null;
	/**
	 * Kept so initViews can show "0/total" when the dialog is built after setProgress.
	 */
	private long mTotalSize = 0;
	private String mFromPath = null;
	private String mToPath = null;
	private String mfileName = null;
	private String mSpeedStr = null;
	private String mContentMsg = null;
	private TextView mContentMsgTv = null;
	
	private View.OnClickListener mCancleBtnClickListener = null;
	private DialogInterface.OnKeyListener mOnKeyListener = null;
	private boolean mIsPause = false;
	private boolean mIsCancle = false;
	
	public void setTitle(String title)
	{
		mtitleStr = title;
		if(mTitleTv != null){
			mTitleTv.setText(title);
		}
	}
	
	public void setmContentMessage(String content)
	{
		mContentMsg = content;
		if(mContentMsgTv != null){
			mContentMsgTv.setText(mContentMsg);
		}
	}
	
	public void setFromPath(String path)
	{
		mFromPath = path;
		if(mFromTv != null){
			mFromTv.setText(mFromPath);
		}
	}
	
	public void setToPath(String path)
	{
		mToPath = path;
		if(mToTv != null){
			mToTv.setText(mToPath);
		}
	}
	
	public void setfileName(String name)
	{
		mfileName = name;
		if(mNameTv != null){
			mNameTv.setText(mfileName);
		}
	}
	
	/**
	 * Percent, current and total are shown as given; for 40, 400 and 1000 the views read "40%" and
	 * "400/1000".
	 */
	public void setProgress(int pecent, long current, long total)
	{
		
		if(mProgressBar != null){
			mProgressBar.setProgress(pecent);
		}
		if(mPercentTv!=null){
			mPercentTv.setText(pecent + "%");
		}
		
		mTotalSize = total;
		
		if(mSizeTv != null){
			mSizeTv.setText(current + "/" + total);
		}
	}
	
	/**
	 * Divides by 1000 per step: 1500 gives "1.50KB/s" and 2500000 gives "2.50MB/s", while exactly
	 * 1000 stays "1000.00B/s". The "#.00" pattern drops a leading zero, so 0.5 shows as ".50B/s",
	 * and -1 shows only the speed label.
	 */
	public void setSpeed(double speed) 
	{
		DecimalFormat df = new DecimalFormat("#.00");
		if(speed == -1){
			mSpeedStr = "" + AppContext.getInstance().getString(R.string.speed);
		} else if (speed > 1000) {
			speed = speed / 1000;
			if (speed > 1000) {
				mSpeedStr = AppContext.getInstance().getString(R.string.speed) + " " + df.format(speed/1000) + "MB/s";
			} else {
				mSpeedStr = AppContext.getInstance().getString(R.string.speed) + " " + df.format(speed) + "KB/s";
			}
		} else {
			mSpeedStr = AppContext.getInstance().getString(R.string.speed) + " " + df.format(speed) + "B/s";
		}
		
		if(mSpeedTv != null){
			mSpeedTv.setText(mSpeedStr);
		}
	}
	
	/**
	 * Takes effect only if set before initViews runs, since only initViews attaches it to the
	 * dialog.
	 */
	public void setOnKeyListener(DialogInterface.OnKeyListener listener)
	{
		mOnKeyListener = listener;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Cleared again in onResume; isPaused reports this flag.
		mIsPause = true;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mIsPause = false;
		
	}
	
	public boolean isPaused()
	{
		return mIsPause;
	}
	
	public boolean isCancled()
	{
		return mIsCancle;
	}
	
	@Override
	public void show(FragmentManager manager) {
		super.show(manager);
	}
	
	public void setCancleBtnClickListener(View.OnClickListener listener)
	{
		mCancleBtnClickListener = listener; 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void initViews(View contentView) {
		super.initViews(contentView);
		mProgressBar = (ProgressBar)contentView.findViewById(R.id.progress_dialog_seekbar);
		mTitleTv = (TextView)contentView.findViewById(R.id.progress_dialog_title);
		mTitleTv.setText(mtitleStr);
		mSizeTv = (TextView)contentView.findViewById(R.id.progress_dialog_size);
		mSizeTv.setText("0/" + mTotalSize);
		mPercentTv = (TextView)contentView.findViewById(R.id.progress_dialog_percent);
		mNameTv = (TextView)contentView.findViewById(R.id.content_title);
		mFromTv = (TextView)contentView.findViewById(R.id.content_from);
		mToTv = (TextView)contentView.findViewById(R.id.content_to);
		mSpeedTv = (TextView)contentView.findViewById(R.id.speed_tv);
		
		Button cancleBtn = (Button)contentView.findViewById(R.id.progress_cancle_btn);
		cancleBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Marks the dialog as cancelled before calling the listener, so the listener can
				// already read isCancled as true; setCancleBtnClickListener must be called before
				// the button can be tapped.
				mIsCancle = true;
				mCancleBtnClickListener.onClick(v);
			}
		});
		
		// Reapplies values set before the views existed; fields still null keep the layout's text.
		if(mfileName!=null){
			mNameTv.setText(mfileName);
		}
		
		if(mFromPath!=null){
			mFromTv.setText(mFromPath);
		}
		
		if(mToPath!=null){
			mToTv.setText(mToPath);
		}

		if(mSpeedStr!=null){
			mSpeedTv.setText(mSpeedStr);
		}
		
		if(mOnKeyListener!=null){
			getDialog().setOnKeyListener(mOnKeyListener);
		}
		return;
	}

	@Override
	public int getDialogWidth() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}
	
	@Override
	public int getFragmentLayoutResId() {
		return R.layout.dialog_file_edit_progress_layout;
	}

	@Override
	public String getFragmentName() {
		return "Progress_dialog_fragment";
	}
}
