/*
 * Shows the current song's lyrics in a list that follows playback, and lets the user fetch lyrics
 * from the web when none are loaded. A song change posts MSG_LOAD_LOCAL_LRC to mHandler. That
 * message runs loadLocalLyric, which clears the list and loads either a lyric file named after the
 * song or a file whose path is stored in a reference file. Playback status reaches
 * onUpdateLrcProgress, which passes elapsed time to LyricLoadHelper; its listener highlights the
 * current sentence and scrolls the list. Tapping the empty-list view starts
 * LyricDownloadAsyncTask, which saves the result and loads it, while mIsLyricDownloading blocks a
 * second start.
 */
package com.minelix.solo.fragment;

import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.library.mpd.data.Song;
import com.minelix.solo.R;
import com.minelix.solo.lrc.LyricAdapter;
import com.minelix.solo.lrc.LyricDownloadManager;
import com.minelix.solo.lrc.LyricLoadHelper;
import com.minelix.solo.lrc.LyricSentence;
import com.minelix.solo.util.UtilFile;
import com.minelix.solo.util.UtilHelp;

import java.util.List;

public class PlayerPageLyricFragment extends BaseSupportFragment{
	private static final String TAG = "PlayerPageLyricFragment";
	 
	private static final 	String 	CLASS_NAME = TAG;
	private static final boolean TEST = true;

	private ListView 	mLrcListView = null;
	private LyricAdapter mLyricAdapter = null;
	private TextView mDownloadLrcView = null;
	
	private LyricDownloadManager mLyricDownloadManager = null;
	private LyricDownloadAsyncTask mDownloadLrcTask = null;
	private LyricLoadHelper		 mLyricLoadHelper = null;
	
	private Song mCurrSong = null;

	private int 		mScreenWidth = 90;

	private final static int MSG_LOAD_LOCAL_LRC = 1;
	private boolean mScrollFlag = false;// 标记是否滑动

	/**
	 * Listed so release can hand every queued message code to clearHandleMsg together with
	 * mHandler.
	 */
	private static final int[] ARRAY_HANDLER_MSG = new int[] {MSG_LOAD_LOCAL_LRC};
	
	/**
	 * The no-argument Handler binds to the looper of the thread creating the fragment, so loads
	 * requested with sendEmptyMessage run there later, not inside the caller's stack.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_LOAD_LOCAL_LRC) {
				loadLocalLyric();
			}
		};
	};
	
	private boolean mIsLyricDownloading = false;
	
	private BaseDialogFragment mSelectFileDialog = null;
	/**
	 * Result callback of the file-selection dialog; a null bundle skips the write but still
	 * reloads the lyric and dismisses the dialog.
	 */
	SelectFileDialogFragment.ISelectFileDialog mISelectFileDialog = new SelectFileDialogFragment.ISelectFileDialog(){
		@Override
		public void iSelectFileDialog(Bundle arg) {
			if (mSelectFileDialog == null) {
				return;
			}
			if (mCurrSong == null) {
				return;
			}
			String retPath = "";
			if(arg != null){//点的取消，可以放行
				retPath = arg.getString("key_path");
			}
			if(!retPath.isEmpty()){
				// Writes the chosen file's path as the content of the song's reference file, which
				// loadLocalLyric later reads back as a path.
				UtilFile.writeFile(mAppContext.getLrcFilePath() + UtilFile.getLrcRelFileName(mCurrSong.getTitle(), mCurrSong.artist), retPath, "UTF-8");
			}
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MSG_LOAD_LOCAL_LRC);
			}
			mSelectFileDialog.dismiss();
		}
	};

	private AbsListView.OnScrollListener mOnListViewScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// mScrollFlag is true only while the user drags with a finger; idle and fling both
			// clear it, so onScroll does nothing for those states.
			switch (scrollState) {  
			case OnScrollListener.SCROLL_STATE_IDLE:
				mScrollFlag = false;
				mLrcListView.getLastVisiblePosition();
				mLrcListView.getCount();
				mLrcListView.getFirstVisiblePosition();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mScrollFlag = true;
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				mScrollFlag = false;
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (!mScrollFlag) {
				return;
			}
			int centerY = mLrcListView.getHeight() / 2;
		}
	};
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.download_lrc_frgment_player_page_lyric){
					tryDownloadLrc();
				}
			}
	};
	
	private LyricLoadHelper.LyricListener mLyricListener = new LyricLoadHelper.LyricListener() {
		@Override
		public void onLyricSentenceChanged(int pos) {
			// Scrolls so the sentence's top sits at half the list height over 500 ms; for an
			// 800-pixel list that is 400 pixels from the top.
			mLyricAdapter.setCurrentSentenceIndex(pos);
			mLyricAdapter.notifyDataSetChanged();
			mLrcListView.smoothScrollToPositionFromTop(pos,
					mLrcListView.getHeight() / 2, 500);
		}
		
		@Override
		public void onLyricLoaded(List<LyricSentence> lyric, int startSentencePos) {
			// A null list leaves whatever the adapter already holds.
			if (lyric == null) {
				return;
			}
			mLyricAdapter.setLyric(lyric);
			mLyricAdapter.setCurrentSentenceIndex(startSentencePos);
			mLyricAdapter.notifyDataSetChanged();
			return;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private boolean isNeedProcess(){
		// isVisible is inherited state; progress updates are dropped while it is false.
		if (isVisible) {
			return true;
		}

		return false;
	}

	@Override
	public void initViews(View contentView){
		super.initViews(contentView);
		mLrcListView = (ListView) contentView.findViewById(R.id.listview_lrc_fragment_player_page_lyric);
		mDownloadLrcView = (TextView) contentView.findViewById(R.id.download_lrc_frgment_player_page_lyric);
		// setFlags replaces all paint flags, so anti-aliasing must be added after it, not before.
		mDownloadLrcView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mDownloadLrcView.getPaint().setAntiAlias(true);
		
		mLyricAdapter = new LyricAdapter(getActivity());
		mLrcListView.setAdapter(mLyricAdapter);
		// The download link is shown only while the adapter is empty, that is, while no lyric is
		// loaded.
		mLrcListView.setEmptyView(mDownloadLrcView);
		mLrcListView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));// 弹入效果
		mLrcListView.setOnScrollListener(mOnListViewScrollListener);
		
		mLyricDownloadManager = new LyricDownloadManager(getActivity());
		
		mLyricLoadHelper = new LyricLoadHelper();
		mLyricLoadHelper.setLyricListener(mLyricListener);
		mScreenWidth = UtilHelp.getScreenMetrics(getActivity()).widthPixels;
		
		mDownloadLrcView.setOnClickListener(mOnClickListener);
		return;
	}
	
	public void setmCurrSong(Song mCurrSong) {
		// Compares references, so passing the same Song object again does not reload, while a new
		// but equal object does.
		if(this.mCurrSong != mCurrSong){
			this.mCurrSong = mCurrSong;
			mHandler.sendEmptyMessage(MSG_LOAD_LOCAL_LRC);
		}
	}
	
	private void loadLocalLyric(){
		// Cancels any running download and re-enables the download link before the new song's
		// lyric is looked up.
		updateDownloadLrcStatus(false, true);// 取消下载,更新UI
		if (mCurrSong == null) {
			showToast("没有播放音乐");
			return;
		}
		
		String	songName = mCurrSong.getTitle();
		// First choice: a lyric file stored directly under the song's name.
		String lrcPath = mAppContext.getLrcFilePath() + UtilFile.getLrcFilaName(songName, mCurrSong.artist);
		if (mLyricLoadHelper != null) {
			mLyricLoadHelper.clear();
			if (mLyricAdapter != null) {
				mLyricAdapter.setLyric(null);
				mLyricAdapter.notifyDataSetChanged();
			}
		}
		if (UtilFile.isFileExist(lrcPath)) {
			mLyricLoadHelper.loadLyric(lrcPath);
		}else{
			// Fallback: a reference file whose content is the path of a lyric file the user picked
			// earlier.
			lrcPath = mAppContext.getLrcFilePath() + UtilFile.getLrcRelFileName(songName, mCurrSong.artist);
			if (UtilFile.isFileExist(lrcPath)) {
				String retStr = UtilFile.readFile(lrcPath, "UTF-8");
				// The stored path is loaded only if that file still exists.
				if (UtilFile.isFileExist(retStr)) {
					mLyricLoadHelper.loadLyric(retStr);
				}
			}
		}
	}
	
	public void onUpdateLrcProgress(com.minelix.library.mpd.data.Status status){
		if(!isNeedProcess()){
			return;
		}
		if(status != null){
			long position = status.elapsedMs;
			mLyricLoadHelper.notifyTime(position);
		}
	}
	
	/**
	 * The dialog is created on first use and reused after that, so its title and start folder are
	 * fixed by the first call.
	 */
	private void selectLrcFile(){
		
		if (mCurrSong == null) {
			showToast(getString(R.string.not_have) + getString(R.string.play) + getString(R.string.music));
			return;
		}
		if (mIsLyricDownloading) {
			showToast(getString(R.string.just) + getString(R.string.download) + getString(R.string.lyric));
			return;
		}

		if (mSelectFileDialog == null) {
			mSelectFileDialog = UtilHelp.createSelectFileDialog(getString(R.string.select) + getString(R.string.lyric) + getString(R.string.file) + "(.lrc)", 
					UtilHelp.getSDPath(), getActivity(), mISelectFileDialog, "lrc");
		}
		if (mSelectFileDialog != null) {
			mSelectFileDialog.show(mFragmentManager);
		}
	}
	
	private void tryDownloadLrc() {
		if (mCurrSong == null) {
			showToast(getString(R.string.not_have) + getString(R.string.play) + getString(R.string.music));
			return;
		}
		
		if (mIsLyricDownloading) {
			showToast(getString(R.string.just) + getString(R.string.download) + getString(R.string.lyric));
			return;
		}
		
		if (mCurrSong != null) {
			// Marks the download as running and disables the link before the task starts, so a
			// second tap is refused.
			updateDownloadLrcStatus(true, true);// 正在下载
			mLyricLoadHelper.loadLyric(null); //clear

			mDownloadLrcTask = new LyricDownloadAsyncTask();
			mDownloadLrcTask.execute(mCurrSong.getTitle(), mCurrSong.artist);
		}
		return;
	}

	private void cancelDownloadLrcTask(){
		// Only a RUNNING task is cancelled; after cancel, AsyncTask calls onCancelled instead of
		// onPostExecute, so the result is never loaded.
		if (mDownloadLrcTask != null && mDownloadLrcTask.getStatus() == AsyncTask.Status.RUNNING) {
			mDownloadLrcTask.cancel(true); // 如果Task还在运行，则先取消它
		}
	}
	
	/**
	 * Returns null for null or empty content, else the path written; doInBackground hands this
	 * path to onPostExecute.
	 */
	private String saveDownloadLrc(String title, String aritist, String content) {
		String path = null;
		if (content == null || content.isEmpty()) {
			return path;
		}

		path = mAppContext.getLrcFilePath() + UtilFile.getLrcFilaName(title, aritist);
		UtilFile.writeFile(path, content, "utf-8");
		return path;
	}
	
	/**
	 * The flag and the link state change only once the view exists; before initViews a call only
	 * cancels.
	 */
	private void updateDownloadLrcStatus(boolean isDownloading, boolean cancelDownload){
		if (cancelDownload) {
			cancelDownloadLrcTask();
		}
		if (mDownloadLrcView != null) {//有些时候还没有绘制
			if (isDownloading) { //正在下载
				mIsLyricDownloading = true;
				mDownloadLrcView.setEnabled(false);
			}else{
				mIsLyricDownloading = false;
				mDownloadLrcView.setEnabled(true);
			}
		}
	}
	
	/**
	 * Searches the web for the title and artist given to execute, saves the text to the lyric
	 * folder and loads it on the UI thread.
	 */
	class LyricDownloadAsyncTask extends AsyncTask<String, Void, String>{
		private String musicName = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!isFragmentValid()){
				return;
			}
			showToast(getString(R.string.start) + getString(R.string.searching) + getString(R.string.lyric) + "\n" + mCurrSong.title);
		}

		@Override
		protected String doInBackground(String... params) {
			if(!isFragmentValid()){
				return "";
			}
			// Kept so the not-found toast can name the song.
			musicName = params[0];
			// Runs on a background thread; an empty or null reply gives an empty result.
			String retStr = mLyricDownloadManager.searchLyricFromWeb(musicName, params[1]);
			if (retStr != null && !retStr.isEmpty()) {
				return saveDownloadLrc(params[0], params[1], retStr);
			}
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(!isFragmentValid()){
				return;
			}
			// false for cancelDownload because this task is the one finishing.
			updateDownloadLrcStatus(false, false);// 下载结束,更新UI
			if (result == null || result.isEmpty()) {//没有找到
				showToast(getString(R.string.not_have) + getString(R.string.finded) + getString(R.string.lyric) + "\n" + musicName);
			}else{
				mLyricLoadHelper.loadLyric(result);
			}
		}
	}
	
	@Override
	protected void onVisible() {
		super.onVisible();
	}
	
	@Override
	void release() {
		super.release();
		// Stops a running download and drops queued load messages so neither acts on a released
		// fragment.
		cancelDownloadLrcTask();
		clearHandleMsg(ARRAY_HANDLER_MSG, mHandler);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_player_page_lyric;
	}

	@Override
	public String getFragmentName() {
		return CLASS_NAME;
	}
}
