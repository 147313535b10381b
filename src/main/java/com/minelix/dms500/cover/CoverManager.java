/*
 * init must run before any request is served. It builds the retriever list and starts the worker;
 * requests added earlier simply wait in the queue. The queue is the shared state and is guarded by
 * its own monitor. addCoverRequest wakes the worker, and stop clears the queue, wakes the worker
 * and interrupts it. Each request is handled fully on the worker thread, one at a time.
 */
package com.minelix.dms500.cover;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.minelix.dms500.cover.provider.CachedCover;
import com.minelix.dms500.cover.provider.InternetSpotifyCover;
import com.minelix.library.basis.Log;
import com.minelix.library.util.StreamTool;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 封面下载管理（单例）：请求排成队列，由一个后台线程依次处理。
 * 先查本地缓存（CachedCover），再从网上取（InternetSpotifyCover，无网络时跳过），
 * 网上取到的存入缓存。结果在后台线程里通过请求的 CoverDownloadListener 回调。
 */
public class CoverManager {
	private static final String TAG = "CoverManager";
	/**
	 * Created and cleared only under the class lock in getInstance and release, so concurrent
	 * first calls get the same object.
	 */
	private static CoverManager mInstance;

	/**
	 * Priority requests go to the head, so several priority requests are served newest first,
	 * while ordinary ones are served in arrival order.
	 */
	private final LinkedList<CoverInfo> mQueue = new LinkedList<CoverInfo>();
	private final List<ICoverRetriever> mRetrievers = new ArrayList<ICoverRetriever>();
	private CachedCover mCachedCover;
	/**
	 * Volatile because it is set from the caller's thread and read by the worker during process.
	 */
	private volatile boolean mNoInternet = false;
	private Thread mThread;
	private volatile boolean mRunning = false;

	public static synchronized CoverManager getInstance() {
		if (mInstance == null) {
			mInstance = new CoverManager();
		}
		return mInstance;
	}

	/**
	 * 停止后台线程并丢掉单例，未处理的请求不再回调
	 */
	public static synchronized void release() {
		if (mInstance != null) {
			mInstance.stop();
			mInstance = null;
		}
	}

	/**
	 * 缓存中的封面文件名
	 */
	public static String getCoverFileName(AlbumInfo albumInfo) {
		return albumInfo.getKey() + ".jpg";
	}

	public synchronized void init(Application application) {
		// A second call is ignored, so retrievers are never added twice. After release,
		// getInstance makes a new instance, which needs its own init.
		if (mThread != null) {
			return;
		}
		mCachedCover = new CachedCover(application);
		// The cache is first in the list, so process tries local files before any download.
		mRetrievers.add(mCachedCover);
		mRetrievers.add(new InternetSpotifyCover());
		mRunning = true;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				loop();
			}
		}, TAG);
		mThread.start();
	}

	/**
	 * 设置项不影响封面的取法，与 init(Application) 相同
	 */
	public void init(Application application, SharedPreferences preferences) {
		init(application);
	}

	public void setNoInternet(boolean noInternet) {
		mNoInternet = noInternet;
	}

	public void addCoverRequest(CoverInfo coverInfo) {
		synchronized (mQueue) {
			if (coverInfo.isPriority()) {
				mQueue.addFirst(coverInfo);
			} else {
				mQueue.addLast(coverInfo);
			}
			// Wakes the worker if it is blocked in wait inside loop.
			mQueue.notifyAll();
		}
	}

	private void stop() {
		// mRunning is cleared before notifyAll, so a woken worker sees it and returns. Cleared
		// requests never get callbacks.
		mRunning = false;
		synchronized (mQueue) {
			mQueue.clear();
			mQueue.notifyAll();
		}
		if (mThread != null) {
			mThread.interrupt();
		}
	}

	private void loop() {
		while (mRunning) {
			CoverInfo info;
			synchronized (mQueue) {
				// A while loop rather than an if, so spurious wakeups go back to waiting and stop
				// can end the wait.
				while (mRunning && mQueue.isEmpty()) {
					try {
						mQueue.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (!mRunning) {
					return;
				}
				// The request is taken under the lock, but process runs outside it, so
				// addCoverRequest is not blocked during slow downloads.
				info = mQueue.removeFirst();
			}
			process(info);
		}
	}

	/**
	 * Tries each retriever in list order and each of its urls in order, stopping at the first url
	 * that decodes. The listener gets onCoverDownloadStarted, then either onCoverDownloaded or
	 * onCoverNotFound, all on the worker thread.
	 */
	private void process(CoverInfo info) {
		CoverDownloadListener listener = info.getListener();
		if (listener != null) {
			listener.onCoverDownloadStarted(info);
		}
		Bitmap bitmap = null;
		for (ICoverRetriever retriever : mRetrievers) {
			// When there is no internet, only local retrievers are asked.
			if (!retriever.isCoverLocal() && mNoInternet) {
				continue;
			}
			String[] urls = null;
			// A retriever that throws is logged and treated as having no urls, so the next
			// retriever is still tried.
			try {
				urls = retriever.getCoverUrl(info);
			} catch (Exception e) {
				Log.e(TAG, retriever.getName() + " cannot get cover url: " + e);
			}
			if (urls == null) {
				continue;
			}
			for (String url : urls) {
				bitmap = loadBitmap(url, info.getCoverMaxSize());
				if (bitmap != null) {
					break;
				}
			}
			if (bitmap != null) {
				// Only covers from a non-local source are saved, so a cache hit is not written
				// again.
				if (!retriever.isCoverLocal() && mCachedCover != null) {
					mCachedCover.save(info, bitmap);
				}
				break;
			}
		}
		info.setBitmap(bitmap);
		if (listener != null) {
			if (bitmap != null) {
				listener.onCoverDownloaded(info);
			} else {
				listener.onCoverNotFound(info);
			}
		}
	}

	// http(s) 地址下载，其他按本地文件读；按最大边长缩小
	private Bitmap loadBitmap(String url, int maxSize) {
		// A null or empty url yields null, and the caller moves on to the next url.
		if (url == null || url.length() == 0) {
			return null;
		}
		try {
			byte[] data;
			if (url.startsWith("http://") || url.startsWith("https://")) {
				HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
				con.setConnectTimeout(5000);
				con.setReadTimeout(10000);
				try {
					// Any status other than 200 gives null, so the next url gets its turn.
					if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return null;
					}
					InputStream in = con.getInputStream();
					data = StreamTool.readInputStream(in);
					in.close();
				} finally {
					con.disconnect();
				}
			} else {
				if (!new File(url).isFile()) {
					return null;
				}
				// A local path is decoded straight from the file, once for the bounds and once for
				// the pixels, without reading it into a byte array.
				return decode(null, url, maxSize);
			}
			return decode(data, null, maxSize);
		} catch (Exception e) {
			Log.e(TAG, "cannot load cover " + url + ": " + e);
			return null;
		}
	}

	private static Bitmap decode(byte[] data, String path, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the width and height, so no pixels are allocated.
		options.inJustDecodeBounds = true;
		if (data != null) {
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} else {
			BitmapFactory.decodeFile(path, options);
		}
		int sample = 1;
		if (maxSize > 0) {
			// Doubles the sample while half the current scaled size still reaches maxSize. For a
			// 1000x800 image with maxSize 300: at 1, 1000/2=500 >= 300 gives 2; at 2, 1000/4=250 <
			// 300 stops. The result is about 500x400, never smaller than maxSize.
			while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// Undecodable data gives null here, which process treats as a failed url.
		return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, options)
				: BitmapFactory.decodeFile(path, options);
	}
}
