/*
 * Shows a message dialog whose title, text, OK/Cancel buttons and countdown label can be set
 * before or after its view exists. Each setter stores its value in a field. Once InitAllView has
 * looked up the views, the setter also pushes the value to the screen, and InitAllView replays
 * every stored value. setSelfDestroy posts a delayed close message to mHandler and, when the
 * countdown label is on, a chain of tick messages that lower mTimeout and redraw the label. Both
 * buttons and the close message dismiss the dialog and clear pending messages. A static shared
 * instance backs the restart-app prompt.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minelix.library.framework.OnDialogDestroyListener;
import com.minelix.solo.R;
import com.minelix.solo.ServerMessageActivity;

public class InfoDialogFragment extends BaseDialogFragment {
    /**
     * Single shared restart-app dialog; its destroy listener resets it to null so the next
     * openDialogNeedRestartApp builds a new one.
     */
    private static InfoDialogFragment DIALOG_RESTART_APP = null;

	private static final String TAG = "InfoDialogFragment";
	/**
	 * Whole content as it stood before the last addContent, so replaceLastContent can swap just
	 * the final line; setContent resets it to empty.
	 */
	protected String mStrContentBeforeLast = "";
	protected String mStrTitle;
	protected String mStrContent;
	protected boolean mHasOkButton = false;
	protected boolean mHasCancelButton = false;
	protected boolean mShowTimeout = false;
	
	protected TextView mTextViewTitle;
	protected TextView mTextViewContent;
	protected TextView mTextViewTimeout;
	
	protected OnClickBtnListener mOnClickBtnListener;
	protected OnTimeoutListener mOnTimeoutListener;
	/**
	 * Remaining countdown in milliseconds, set by setSelfDestroy and lowered by each tick.
	 */
	protected int mTimeout;
	
	protected View mBtnOk;
	protected View mBtnCancel;
	
	protected View mMainLayoutView;
	
	/*对话框几种模式*/
	public static final int MODE_NORMAL = 0;
	public static final int MODE_GREY = 1;
	
	/**
	 * Read only in InitAllView, so setShowMode must be called before the view is built to take
	 * effect.
	 */
	public int mShowMode = MODE_NORMAL;
	
	//是否执行过onResume
	private boolean first;
	
	final int MSG_SelfDestroy = 1;
	final int MSG_UpdateTimeout = 2;
	/**
	 * Bound to the looper of the thread that constructs the fragment; every message is dropped
	 * once isViewDestroyed reports true, so a late tick or close after teardown does nothing.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if ( true == isViewDestroyed() ){
				/*窗口已经销毁不处理*/
				return;
			}
			
			switch ( msg.what ){
			case MSG_SelfDestroy:
				// Dismisses first, then tells the timeout listener, then removes any tick still
				// queued so the label stops updating.
				dismissAllowingStateLoss();
				if ( null != mOnTimeoutListener ){
					mOnTimeoutListener.onTimeout();
				}
				clearHandlers();
				break;
				
				
			case MSG_UpdateTimeout:
				// Each tick takes off the delay it waited, as chosen in startTiming. For a whole-second
				// timeout such as 5000, ticks come every 1000 ms and show 5, 4, 3, 2, 1, then 0.
				int step = mTimeout % 1000;
				mTimeout -= ( 0 == step ) ? 1000 : step;
				startTiming();
				updateTextTimeout();
				break;
				
			default:
				
				break;
			}		
		}
		
	};
	

	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them; all
	 * setup goes through the setters.
	 */
	public InfoDialogFragment(){
	}
	
	@Override
	public void initViews(View view) {
		super.initViews(view);
		first = true;
		InitAllView(view);
	}

	/**
	 * 初始化所有的View控件
	 * @param view
	 */
	protected void InitAllView(View view){
		mTextViewTitle = (TextView) view.findViewById(R.id.txt_title);
		mTextViewContent = (TextView) view.findViewById(R.id.txt_hint_info);
		mTextViewTimeout = (TextView) view.findViewById(R.id.txt_timeout);
		mMainLayoutView = view.findViewById(R.id.main_restore_view);
		
		mBtnOk = view.findViewById(R.id.btn_ok);
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ( null != mOnClickBtnListener ){
					mOnClickBtnListener.onClickBtnOk();
				}
				
				// The listener runs before the dialog is dismissed; clearHandlers then cancels the
				// pending self-destroy, so onTimeout is not called after a button click.
				dismissAllowingStateLoss();
				clearHandlers();
			}
		});
		
		mBtnCancel = view.findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ( null != mOnClickBtnListener ){
					mOnClickBtnListener.onClickBtnCancel();
				}
				
				dismissAllowingStateLoss();
				clearHandlers();
			}
		});
		
		/*立即更新UI*/
		setTitle(mStrTitle);
		setContent(mStrContent);
		setHasOkButton(mHasOkButton);
		setHasCancelButton(mHasCancelButton);
		// Besides toggling the label, this re-posts the next tick from the current mTimeout and
		// draws the remaining seconds, which were skipped if setSelfDestroy ran before the label
		// view existed.
		setShowTimeout(mShowTimeout);
		
		// Grey mode recolours the background, the text and both buttons; the casts require btn_ok
		// and btn_cancel to be Buttons in dialog_info.
		if(mShowMode == MODE_GREY){
			mMainLayoutView.setBackgroundResource(R.drawable.rect_dialog_background_grey_b);
			ColorStateList csl = getResources().getColorStateList(R.color.black);
			mTextViewContent.setTextColor(csl);
			mTextViewTitle.setTextColor(csl);
			((Button)mBtnCancel).setBackgroundResource(R.drawable.sbtn_grey_2);
			((Button)mBtnCancel).setTextColor(csl);
			((Button)mBtnOk).setBackgroundResource(R.drawable.sbtn_grey_2);
			((Button)mBtnOk).setTextColor(csl);
		}
		
	}
	
	public void setShowMode(int showMode) {
		this.mShowMode = showMode;
	}
	
	@Override
	public int getFragmentLayoutResId() {
		return R.layout.dialog_info;
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		getDialog().getWindow().getAttributes();
		
		
		if ( true == first ){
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
		clearHandlers();
	}

	public void setTitle(String strTitle){
		mStrTitle = strTitle;
		
		/*控件存在时才更新*/
		if ( null != mTextViewTitle ){
			// A null title hides the title view instead of showing empty text; updateUiContent
			// applies the same rule to the content.
			if ( null != mStrTitle ){
				mTextViewTitle.setVisibility(View.VISIBLE);
				mTextViewTitle.setText(mStrTitle);
			}
			else{
				mTextViewTitle.setVisibility(View.GONE);
			}
		}
	}
	
	private void updateUiContent(String strContent){

		/*控件存在时才更新*/
		if ( null != mTextViewContent ){
			if ( null != strContent ){
				mTextViewContent.setVisibility(View.VISIBLE);
				mTextViewContent.setText(strContent);
			}
			else{
				mTextViewContent.setVisibility(View.GONE);
			}
		}
	}

	public void setContent(String strContent){
		mStrContentBeforeLast = "";
		mStrContent = strContent;
		updateUiContent(mStrContent);
	}

	/**
	 * Example: setContent("A") then addContent("B") leaves mStrContentBeforeLast as "A" and shows
	 * "A\nB"; a following replaceLastContent("C") shows "A\nC".
	 */
	public void addContent(String strContent){
		mStrContentBeforeLast = mStrContent;
		if ( null != mStrContent ){
			mStrContent += "\n" + strContent;
		}
		else{
			mStrContent = strContent;
		}
		updateUiContent(mStrContent);
	}

	/**
	 * 将最后一行内容替换为新内容
	 * @param strContent 新的内容
     */
	public void replaceLastContent(String strContent){
		// With nothing saved, as after setContent alone or after addContent onto null content, the
		// new text replaces the whole content.
		if ( null != mStrContentBeforeLast && !mStrContentBeforeLast.equals("") ){
			mStrContent = mStrContentBeforeLast + "\n" + strContent;
		}
		else{
			mStrContent = strContent;
		}
		updateUiContent(mStrContent);
	}

	/**
	 * The close message is timed from this call, apart from the ticks; calling again cancels the
	 * earlier close and restarts both. Example: 5000 closes after 5 s and shows 5 at once.
	 */
	public void setSelfDestroy(int timeout){
		mTimeout = timeout;
		mHandler.removeMessages(MSG_SelfDestroy);
		mHandler.sendEmptyMessageDelayed(MSG_SelfDestroy, timeout);
		
		startTiming();
		
		updateTextTimeout();
	}

	public void setHasOkButton(boolean hasOkButton) {
		mHasOkButton = hasOkButton;
		/*立即更新UI*/
		if ( null != mBtnOk ){
			mBtnOk.setVisibility(mHasOkButton?View.VISIBLE:View.GONE);
		}
	}

	public void setHasCancelButton(boolean hasCancelButton) {
		mHasCancelButton = hasCancelButton;
		/*立即更新UI*/
		if ( null != mBtnCancel ){
			mBtnCancel.setVisibility(mHasCancelButton?View.VISIBLE:View.GONE);
		}
	}

	public void setShowTimeout(boolean showTimeout) {
		mShowTimeout = showTimeout;
		/*立即更新UI*/
		if ( null != mTextViewTimeout ){
			mTextViewTimeout.setVisibility(mShowTimeout?View.VISIBLE:View.GONE);
		}
		
		startTiming();
		
		updateTextTimeout();
	}

	public void setOnClickBtnListener(OnClickBtnListener onClickBtnListener) {
		this.mOnClickBtnListener = onClickBtnListener;
	}
	
	public void setOnTimeoutListener(OnTimeoutListener onTimeoutListener) {
		mOnTimeoutListener = onTimeoutListener;
	}


	/**
	 * The first tick waits the sub-second remainder so that later ticks fall on whole seconds.
	 * Example: mTimeout 2500 waits 500 ms, leaving 2000; a whole-second value waits 1000. Nothing
	 * is posted once mTimeout is 0 or below.
	 */
	protected void startTiming() {
		if ( false == mShowTimeout ){
			/*不显示不计时*/
			return;
		}
		mHandler.removeMessages(MSG_UpdateTimeout);

		int timeout = mTimeout%1000;
		if ( 0 == timeout){
			timeout = 1000;
		}
		if ( mTimeout > 0 ){
			mHandler.sendEmptyMessageDelayed(MSG_UpdateTimeout, timeout);
		}
	}

	protected void updateTextTimeout() {
		if ( false == mShowTimeout ){
			/*不显示不更新*/
			return;
		}
		//四舍五入
		if ( null != mTextViewTimeout ){
			// Adding 500 before the integer division rounds to the nearest second: 2500 shows 3,
			// 2499 shows 2.
			mTextViewTimeout.setText(""+(mTimeout+500)/1000);
		}
	}
	
	/**
	 * Called on every dismissal path and in onDestroy, so no queued message outlives the dialog.
	 */
	protected void clearHandlers() {
		mHandler.removeMessages(MSG_SelfDestroy);
		mHandler.removeMessages(MSG_UpdateTimeout);
	}

	public interface OnClickBtnListener{
		public void onClickBtnOk();

		public void onClickBtnCancel();
	}

	@Override
	public boolean isCanceledOnTouchOutside() {
		return false;
	}
	@Override
	public boolean isNotDimBehide() {
		return true;
	}

	public interface OnTimeoutListener{
		public void onTimeout();
	}

	/**
	 * The OK listener starts ServerMessageActivity with the context from the call that created the
	 * instance; later calls reuse that instance and its captured context.
	 */
	private static void createRestartAppDialog(final Context context){
		if (DIALOG_RESTART_APP == null) {
			DIALOG_RESTART_APP = new InfoDialogFragment();
			DIALOG_RESTART_APP.setOnDialogDestroyListener(new OnDialogDestroyListener() {
				@Override
				public void onDestroy() {
					DIALOG_RESTART_APP = null;
				}
			});
			DIALOG_RESTART_APP.setHasOkButton(true);
			DIALOG_RESTART_APP.setHasCancelButton(false);
			DIALOG_RESTART_APP.setOnClickBtnListener(new OnClickBtnListener() {
				@Override
				public void onClickBtnOk() {
					Intent intent = new Intent();
					intent.setClass(context, ServerMessageActivity.class);
					context.startActivity(intent);

				}

				@Override
				public void onClickBtnCancel() {
				}
			});
		}
	}
	/**
	 * The title is set on each call, so it is refreshed even when the instance is reused.
	 */
	public static void openDialogNeedRestartApp(Context context, FragmentManager fm) {
		if (DIALOG_RESTART_APP == null) {
			createRestartAppDialog(context);
		}
		DIALOG_RESTART_APP.setTitle(context.getString(R.string.need_start_app));
		DIALOG_RESTART_APP.show(fm);
	}
}
