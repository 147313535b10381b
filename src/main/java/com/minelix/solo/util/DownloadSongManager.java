/*
 * Runs the song download queue: tryDownload appends a song, startNext hands the head of the queue
 * to DownloadBase, and mHandler receives its progress and finish messages on the main looper.
 * mCurrent is the one active download and also serves as the busy flag. onFinish clears it,
 * records a successful file in the downloaded-file list or deletes the partial file, and then
 * starts the next song. The queue, mCurrent and the listener list are changed without locks.
 */
package com.minelix.solo.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.network.DownloadBase;
import com.minelix.library.text.Str;
import com.minelix.solo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 歌曲下载队列。一次下载一首(HTTP)，下载到 <存储目录>/song，成功后加入 DownloadedFileManager
 * 并让手机媒体库扫描该文件。各阶段通过 DownloadSongListener 通知，进度也显示在通知栏。
 * 监听器都在主线程上被调用。
 */
public class DownloadSongManager
{
	private static final String TAG = "DownloadSongManager";

	Context mContext;
	FavoriteManager mFavoriteManager;
	DownloadedFileManager mDownloadedFileManager;
	// 等待和正在下载的歌曲，第一首是正在下载的
	List<DownloadSongInfo> mQueue = new ArrayList<DownloadSongInfo>();
	/**
	 * Non-null while a download runs; when set it is the head of mQueue.
	 */
	DownloadSongInfo mCurrent;
	ArrayList<DownloadSongListener> mListenerList = new ArrayList<DownloadSongListener>();

	/**
	 * Message codes handed to DownloadBase; mHandler reads arg1 and arg2 of a progress message as
	 * current and total bytes, and obj of a finish message as the error.
	 */
	final int MSG_DownloadProgress = 1;
	final int MSG_DownloadFinish = 2;

	Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Messages that arrive when no download is active are ignored.
			if (mCurrent == null)
			{
				return;
			}
			switch (msg.what)
			{
			case MSG_DownloadProgress:
				// The percent before the update, kept to compare with the new one.
				int percent = mCurrent.getPercent();
				mCurrent.setProgress(msg.arg1, msg.arg2);
				// 百分比变了才刷新通知栏
				if (percent != mCurrent.getPercent())
				{
					// e.g. moving from 1000 to 1500 of 100000 bytes stays at 1% and skips this
					// refresh.
					showNotification(mCurrent);
				}
				for (DownloadSongListener listener : listeners())
				{
					listener.onDownloadProgress(mCurrent);
				}
				break;
			case MSG_DownloadFinish:
				// The finish is applied to mCurrent, not to anything carried in the message.
				onFinish(mCurrent, (DownloadBase.ERROR) msg.obj);
				break;
			}
		}
	};

	DownloadBase mDownloadBase;

	public DownloadSongManager(Context context, FavoriteManager favoriteManager, DownloadedFileManager downloadedFileManager)
	{
		mContext = context;
		mFavoriteManager = favoriteManager;
		mDownloadedFileManager = downloadedFileManager;
		// DownloadBase gets mHandler, so its callbacks are delivered on the main looper.
		mDownloadBase = new DownloadBase(context, mHandler);
	}

	public void addDownloadSongListener(DownloadSongListener listener)
	{
		mListenerList.add(listener);
	}

	public void removeDownloadSongListener(DownloadSongListener listener)
	{
		mListenerList.remove(listener);
	}

	List<DownloadSongListener> listeners()
	{
		// Callers iterate over a copy, so a listener may add or remove itself inside a callback.
		return new ArrayList<DownloadSongListener>(mListenerList);
	}

	/**
	 * 与 DownloadedFileManager.exist 同样的匹配: 虾米(2)和hifi(4)有id时按id和音质，否则按播放地址(去掉参数)
	 */
	static boolean isSame(DownloadSongInfo a, DownloadSongInfo b)
	{
		// The id rule is chosen by b, the song being checked; an id of 0 means it has none.
		if ((b.getSourceType() == SOURCE_TYPE.SOURCE_TYPE_XIAMI || b.getSourceType() == SOURCE_TYPE.SOURCE_TYPE_HIFI) && b.getNetSongId() != 0)
		{
			return a.getNetSongId() == b.getNetSongId() && Str.isEqual(a.getQuality(), b.getQuality());
		}
		// A null result for b never matches anything.
		String url = Str.getSuffixOfUrl(b.getPlayUrl());
		return url != null && Str.isEqual(url, Str.getSuffixOfUrl(a.getPlayUrl()));
	}

	public boolean isAlreadyInqueue(DownloadSongInfo info)
	{
		for (DownloadSongInfo item : mQueue)
		{
			if (isSame(item, info))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 加入下载队列；空闲时立即开始下载
	 */
	public void tryDownload(DownloadSongInfo info)
	{
		// Duplicates of a waiting or downloading song are dropped without any listener call.
		if (info == null || isAlreadyInqueue(info))
		{
			return;
		}
		mQueue.add(info);
		Log.d(TAG, "tryDownload " + info);
		if (mCurrent == null)
		{
			// When busy, the new song waits until onFinish calls startNext.
			startNext();
		}
	}

	void startNext()
	{
		// Loops so entries without an http or https URL are removed and reported one after another
		// until one starts or the queue is empty.
		while (mCurrent == null && !mQueue.isEmpty())
		{
			DownloadSongInfo info = mQueue.get(0);
			String url = info.getPlayUrl();
			if (url == null || !(url.startsWith("http://") || url.startsWith("https://")))
			{
				// 没有可下载的网络地址
				mQueue.remove(0);
				for (DownloadSongListener listener : listeners())
				{
					listener.onDownloadNotFound(info);
				}
				continue;
			}
			// The song stays in mQueue while downloading; onFinish removes it.
			mCurrent = info;
			// The path is chosen at start time, so it names a file that is free at that moment.
			info.setLocalPath(getLocalPath(info));
			for (DownloadSongListener listener : listeners())
			{
				listener.onDownloadStart(info);
			}
			showNotification(info);
			// Progress and finish arrive later through mHandler; the loop ends now because
			// mCurrent is set.
			mDownloadBase.downloadFile(url, info.getLocalPath(), MSG_DownloadProgress, MSG_DownloadFinish);
		}
	}

	/**
	 * 本地文件名: "歌手 - 歌名" 加地址里的扩展名(没有时用 .mp3)，已存在则加序号
	 */
	String getLocalPath(DownloadSongInfo info)
	{
		String dir = AppContext.getInstance().getStorageDirectory(Constants.DIR_DATA_SONG);
		// An empty track name falls back to the current time in milliseconds.
		String name = Str.isEmpty(info.getTrack()) ? String.valueOf(System.currentTimeMillis()) : info.getTrack();
		if (!Str.isEmpty(info.getArtist()))
		{
			name = info.getArtist() + " - " + name;
		}
		// Characters not allowed in file names become underscores; e.g. "AC/DC - Song" becomes
		// "AC_DC - Song".
		name = name.replaceAll("[\\\\/:*?\"<>|]", "_");
		String path = Str.getSuffixOfUrl(info.getPlayUrl());
		String ext = ".mp3";
		int dot = path.lastIndexOf('.');
		// A dot counts only after the last slash and at most five characters from the end; e.g. a
		// URL ending in /song.flac gives .flac, while one ending in /v1.2/song keeps .mp3.
		if (dot > path.lastIndexOf('/') && path.length() - dot <= 6)
		{
			ext = path.substring(dot);
		}
		File file = new File(dir, name + ext);
		// Adds (1), (2) and so on until the name is free; e.g. if "A - B.mp3" exists, "A -
		// B(1).mp3" is tried next.
		for (int i = 1; file.exists(); i++)
		{
			file = new File(dir, name + "(" + i + ")" + ext);
		}
		return file.getAbsolutePath();
	}

	void onFinish(final DownloadSongInfo info, DownloadBase.ERROR error)
	{
		Log.d(TAG, "download finish error=" + error + " " + info);
		// The finished song must leave the queue before startNext runs, or it would be picked
		// again.
		mQueue.remove(info);
		mCurrent = null;
		if (error == DownloadBase.ERROR.none)
		{
			// A new DownloadedFile is stored instead of the queue entry, so the progress fields
			// are not kept.
			DownloadedFile file = new DownloadedFile(info.getArtist(), info.getAlbum(), info.getTrack(),
					info.getPlayUrl(), info.getCoverUrl(), info.getLocalPath(), info.getSourceType(), info.getNetSongId());
			file.setQuality(info.getQuality());
			mDownloadedFileManager.add(file);
			// Each success is written out at once.
			mDownloadedFileManager.save();
			for (DownloadSongListener listener : listeners())
			{
				listener.onDownloadFound(info);
			}
			// 让手机媒体库收录新文件，完成后通知
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(info.getLocalPath());
			// Listeners get onDownloadFound now and onDownloadScanFinished only if the media scan
			// succeeds; a failed scan reaches no listener.
			AppContext.getInstance().mMusicScanManager.updatePhoneMeidaGallery(paths, null, new MusicScanManager.OnFinishListener()
			{
				@Override
				public void onSuccess()
				{
					for (DownloadSongListener listener : listeners())
					{
						listener.onDownloadScanFinished(info);
					}
				}

				@Override
				public void onFailed(int ret, String reason)
				{
				}
			});
		}
		else
		{
			// The partial file is deleted on any error.
			new File(info.getLocalPath()).delete();
			for (DownloadSongListener listener : listeners())
			{
				listener.onDownloadNotFound(info);
			}
		}
		startNext();
		// Only when nothing else started is the progress notification removed; otherwise startNext
		// has already shown the next song.
		if (mCurrent == null)
		{
			getNotificationManager().cancel(Constants.NOTIFICATION_ID_DOWNLOADPROGRESS);
		}
	}

	NotificationManager getNotificationManager()
	{
		return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 通知栏显示当前下载进度，点击打开下载目录
	 */
	void showNotification(DownloadSongInfo info)
	{
		// The same request code and intent each time, so every update reuses one matching
		// PendingIntent.
		PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 0,
				new Intent(Constants.ACTION_CONTENT_TO_DOWNLOAD), 0);
		// The content text shows the queue length, counting the active song, then the percent;
		// e.g. "3 / 40%".
		int percent = info.getPercent();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(mContext.getString(R.string.download) + info.getTrack())
				.setContentText(mQueue.size() + " / " + percent + "%")
				.setProgress(100, percent, info.getTotalSize() <= 0)
				.setContentIntent(contentIntent)
				.setOngoing(true);
		getNotificationManager().notify(Constants.NOTIFICATION_ID_DOWNLOADPROGRESS, builder.build());
	}
}
