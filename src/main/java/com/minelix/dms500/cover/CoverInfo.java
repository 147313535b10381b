/*
 * Carries one cover request from the caller to CoverManager and back. The caller sets the size,
 * priority and listener, and the manager stores the bitmap before calling the listener.
 */
package com.minelix.dms500.cover;

import android.graphics.Bitmap;

/**
 * 一次封面请求：专辑信息、最大边长、优先级、结果回调，以及取到的位图
 */
public class CoverInfo extends AlbumInfo {
	private int mCoverMaxSize;
	private boolean mPriority;
	private CoverDownloadListener mListener;
	/**
	 * Starts as a one-slot array holding null. setBitmap swaps in a new array rather than writing
	 * slot 0, so an array fetched earlier keeps its old content.
	 */
	private Bitmap[] mBitmap = new Bitmap[1];

	public CoverInfo(AlbumInfo albumInfo) {
		super(albumInfo);
	}

	/**
	 * 位图的最大边长（像素），0 表示不缩小
	 */
	public void setCoverMaxSize(int size) {
		mCoverMaxSize = size;
	}

	public int getCoverMaxSize() {
		return mCoverMaxSize;
	}

	/**
	 * 高优先级的请求排到队列最前面
	 */
	public void setPriority(boolean high) {
		mPriority = high;
	}

	public boolean isPriority() {
		return mPriority;
	}

	public void setListener(CoverDownloadListener listener) {
		mListener = listener;
	}

	public CoverDownloadListener getListener() {
		return mListener;
	}

	/**
	 * 取到的位图在 [0]，未取到时为 null
	 */
	public Bitmap[] getBitmap() {
		return mBitmap;
	}

	/**
	 * Package-private, so only classes in this package can set the result.
	 */
	void setBitmap(Bitmap bitmap) {
		mBitmap = new Bitmap[] { bitmap };
	}
}
