// Stand-in for the online music service SDK's decoder thread (not obtainable): written from its
// callers in this project. The phone has no decoder here, so it reports a stream as not supported.
package com.selvanix.audio;

import android.os.Handler;

/**
 * 解码播放线程。没有解码器可用：运行时向 handler 报告不支持（100）后结束（状态 5）。
 */
public class PlayerThread implements Runnable {
	private static final int NOTSUPPORT_OR_NOEXIST = 100;
	private static final int STATE_FINISHED = 5;

	public interface ReleaseCallBack {
		void onReleaseCallBack();
	}

	private final Handler mHandler;
	private ReleaseCallBack mReleaseCallBack;
	private volatile int mThreadState = 0;

	public PlayerThread(int audioStreamType, Handler handler, boolean autoDownload, String autoDownloadFilePath) {
		mHandler = handler;
	}

	@Override
	public void run() {
		if (mHandler != null) {
			mHandler.obtainMessage(NOTSUPPORT_OR_NOEXIST, 0, 0).sendToTarget();
		}
		release();
	}

	public void setReleaseCallBack(ReleaseCallBack callBack) {
		mReleaseCallBack = callBack;
	}

	public int getThreadState() {
		return mThreadState;
	}

	public void release() {
		if (mThreadState == STATE_FINISHED) {
			return;
		}
		mThreadState = STATE_FINISHED;
		ReleaseCallBack callBack = mReleaseCallBack;
		if (callBack != null) {
			callBack.onReleaseCallBack();
		}
	}

	public void setDataSource(String source) {
	}

	public int getCachePercent() {
		return 0;
	}

	public long getCurrentPositionMS() {
		return 0;
	}

	public long getDurationMS() {
		return 0;
	}

	public int getDownloadState() {
		return 0;
	}

	public boolean isPlaying() {
		return false;
	}

	public void start() {
	}

	public void pause() {
	}

	public void stop() {
	}

	public void seekTo(long msec) {
	}

	public void setVolume(float left, float right) {
	}

	public void stopDownloading() {
	}

	public void forceStopDownloading() {
	}
}
