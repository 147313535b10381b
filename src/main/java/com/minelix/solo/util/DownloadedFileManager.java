/*
 * Keeps the in-memory record of downloaded songs loaded from DownloadedFileConfig and keeps it in
 * step with the disk. File deletes, moves and copies reported by FileOperationManager update
 * matching records and schedule a debounced save on a main-thread handler. A background scan drops
 * records whose local file is gone, then notifies scan listeners through the same handler. While
 * mIsScanning is set, remove, move, copy and find return early. Lookups match network songs by id
 * and quality, and other songs by the URL suffix that add stores in place of their play URL.
 */
package com.minelix.solo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.minelix.library.basis.Log;
import com.minelix.library.file.ChFile;
import com.minelix.library.text.Str;
import com.minelix.solo.fileManageUnity.FileOperationManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadedFileManager
{
	private static final String TAG = "DownloadedFileManager";
	/**
	 * When true, each successful remove, move or copy logs the whole list.
	 */
	private boolean debug = true;
	DownloadedFileConfig mDownloadedFileConfig;
	DownloadedFileList mDownloadedFileList;
	FavoriteManager mFavoriteManager;
	
	public DownloadedFileManager(Context context,FavoriteManager favoriteManager)
	{
		mDownloadedFileConfig = new DownloadedFileConfig(context);
		mDownloadedFileList = mDownloadedFileConfig.getDownloadedFiles();
		mIsScanning = false;
		mFavoriteManager = favoriteManager;
	}
	
	/**
	 * Set by scan() and cleared by the scan thread before it posts the finish message; while true,
	 * remove, move and copy return 4 and find returns null.
	 */
	public boolean mIsScanning;
	
	/**
	 * Registered by setFileOperationManager. Each change is applied to the in-memory list first
	 * and saved later through delaySave, so a burst of file operations leads to one write.
	 */
	FileOperationManager.OnFileChangeListener mOnFileChangeListener = new FileOperationManager.OnFileChangeListener()
	{
		@Override
		public void onFileDelete(String src)
		{
			remove(src);
			delaySave();
		}
		
		@Override
		public void onFileMove(String src, String dest)
		{
			move(src,dest);
			delaySave();
		}
		
		@Override
		public void onFileCopy(String src, String dest)
		{
			copy(src,dest);
			delaySave();
		}
	};
	FileOperationManager mFileOperationManager;
	public void setFileOperationManager(FileOperationManager fileOperationManager)
	{
		mFileOperationManager = fileOperationManager;
		mFileOperationManager.addOnFileChangeListener(mOnFileChangeListener);
	}
	
	final int MSG_ScanFinished = 1;
	final int MSG_DelaySave = 2;
	/**
	 * Bound to the main looper, so scan completion and saves run on the UI thread whatever thread
	 * posted them.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_ScanFinished:
			{
				notifyFinish();
				break;
			}
			case MSG_DelaySave:
			{
				save();
				break;
			}
			}
		}
	};
	
	/**
	 * Debounces saves: each call cancels the pending one and reposts it 1000 ms later, so calls at
	 * 0, 300 and 600 ms lead to a single save at 1600 ms.
	 */
	public void delaySave()
	{
		mHandler.removeMessages(MSG_DelaySave);
		mHandler.sendEmptyMessageDelayed(MSG_DelaySave, 1000);
	}
	
	/**
	 * 判断下载文件是否在列表中。手机在用户点击下载歌曲的时候会调用该函数
	 */
	public synchronized boolean exist(DownloadedFile downloadedFile)
	{
		if (mDownloadedFileList == null || mDownloadedFileList.getDownloadedFiles() == null)
		{
			return false;
		}
		boolean listChanged = false;
		boolean found = false;
		// Network songs with a nonzero id match on id plus quality; all others compare the suffix
		// of the play URL against stored records, whose playUrl field holds only that suffix as
		// written by add.
		if ((downloadedFile.getSourceType() == SOURCE_TYPE.SOURCE_TYPE_XIAMI || downloadedFile.getSourceType() == SOURCE_TYPE.SOURCE_TYPE_HIFI)
				&& downloadedFile.getNetSongId() != 0)
		{
			// 按id和音质匹配
			for (int i = 0; i < mDownloadedFileList.getDownloadedFiles().size(); i++)
			{
				DownloadedFile file = mDownloadedFileList.getDownloadedFiles().get(i);
				if (downloadedFile.getNetSongId() == file.getNetSongId() && Str.isEqual(downloadedFile.getQuality(), file.getQuality()))
				{
					// id和音质相同且文件存在,则表示下载过这个文件
					if (ChFile.exist(file.getLocalPath()))
					{
						found = true;
						break;
					}
					else
					{
						// A matching record whose local file is gone is pruned during the search.
						// Stepping i back keeps the next element from being skipped: removing
						// index 2 of 5 moves the old index 3 to index 2, which the loop then
						// visits.
						mDownloadedFileList.getDownloadedFiles().remove(i);
						i--;
						listChanged = true;
					}
				}
			}
		}
		// 按播放地址的后缀匹配
		else if(downloadedFile.getPlayUrl() != null)
		{
			String extName = Str.getSuffixOfUrl(downloadedFile.getPlayUrl());
			for (int i = 0; i < mDownloadedFileList.getDownloadedFiles().size(); i++)
			{
				DownloadedFile file = mDownloadedFileList.getDownloadedFiles().get(i);
				if (Str.isEqual(extName, file.getPlayUrl()))
				{
					// 文件存在，并且扩展名相同,则表示下载过这个文件
					if (ChFile.exist(file.getLocalPath()))
					{
						found = true;
						break;
					}
					else
					{
						mDownloadedFileList.getDownloadedFiles().remove(i);
						i--;
						listChanged = true;
					}
				}
			}
		}
		
		// Saves at once whenever stale records were pruned, whether or not a match was found.
		if (listChanged)
		{
			save();
		}
		return found;
	}

	/**
	 * 根据扩展名在下载列表中添加一个歌曲
	 */
	public synchronized void add(DownloadedFile downloadedFile)
	{
		// Records without a local path are ignored. Duplicates are dropped through exist, which
		// may also prune stale entries. Nothing is saved here, so callers decide when to persist.
		if (downloadedFile == null || downloadedFile.getLocalPath() == null || mDownloadedFileList == null || mDownloadedFileList.getDownloadedFiles() == null)
		{
			return;
		}

		// 先检查是否已存在了
		if (exist(downloadedFile))
		{
			return;
		}
		
		// The stored record keeps only the URL suffix as its playUrl, which is what exist and find
		// compare against.
		String extName = Str.getSuffixOfUrl(downloadedFile.getPlayUrl());
		DownloadedFile file = new DownloadedFile(
				downloadedFile.getArtist(),
				downloadedFile.getAlbum(),
				downloadedFile.getTrack(), 
				extName, 
				downloadedFile.getCoverUrl(), 
				downloadedFile.getLocalPath(), 
				downloadedFile.getSourceType(),
				downloadedFile.getNetSongId());
		file.setQuality(downloadedFile.getQuality());
		mDownloadedFileList.getDownloadedFiles().add(file);
	}
	
	/**
	 * 从下载到列表中去掉一个下载指定路径歌曲
	 */
	public void remove(DownloadedFile downloadedFile)
	{
		if (downloadedFile == null
				|| downloadedFile.getLocalPath() == null)
		{
			return;
		}

		remove(downloadedFile.getLocalPath());
	}
	
	/**
	 * 从下载到列表中去掉一个下载指定路径歌曲
	 * @param strFullPath  代下载的歌曲的绝对路径
	 */
	public int remove(String strFullPath)
	{
		// Result codes are 4 while scanning, 1 for a null or empty path, 2 with no list, 3 when no
		// record has this local path, and 0 after removal; move and copy use the same codes.
		if (mIsScanning)
		{
			return 4;
		}
		
		if (strFullPath == null || Str.isEmpty(strFullPath))
		{
			return 1;
		}
		
		if (mDownloadedFileList == null || mDownloadedFileList.getDownloadedFiles() == null)
		{
			return 2;
		}

		DownloadedFile targetItem = null;
		for (DownloadedFile item : mDownloadedFileList.getDownloadedFiles())
		{
			// Matches the exact local path, so only the first matching record is removed.
			if(Str.isEqual(item.getLocalPath(), strFullPath))
			{
				targetItem = item;
				break;
			}
		}
		if (targetItem == null)
		{
			return 3;
		}

		mDownloadedFileList.getDownloadedFiles().remove(targetItem);
		find(targetItem);
		
		if (debug)
		{
			Log.d(TAG, "remove,downloadedfile List = " + mDownloadedFileList);
		}
		return 0;
	}
	
	/**
	 * @param src 代下载歌曲移动之前的绝对路径
	 * @param dest 代下载歌曲移动之后的绝对路径
	 */
	public int move(String src,String dest)
	{
		if (mIsScanning)
		{
			return 4;
		}
		
		if (src == null || dest == null || Str.isEmpty(src) ||Str.isEmpty(dest))
		{
			return 1;
		}
		
		if (mDownloadedFileList == null || mDownloadedFileList.getDownloadedFiles() == null)
		{
			return 2;
		}
		
		DownloadedFile targetItem = null;
		for (DownloadedFile item : mDownloadedFileList.getDownloadedFiles())
		{
			if(item.getLocalPath().equals(src))
			{
				targetItem = item;
				break;
			}
		}
		if (targetItem == null)
		{
			return 3;
		}
		
		// Only the local path changes; id, quality and suffix stay the same, so lookups by id or
		// suffix still find the moved record.
		targetItem.setLocalPath(dest);
		
		if (debug)
		{
			Log.d(TAG, "move,downloadedfile List = " + mDownloadedFileList);
		}
		return 0;
	}
	
	/**
	 * @param src   拟复制歌曲源文件的绝对路径
	 * @param dest  拟复制歌曲目标文件的绝对路径
	 */
	public int copy(String src,String dest)
	{
		if (mIsScanning)
		{
			return 4;
		}
		
		if (src == null || dest == null || Str.isEmpty(src) ||Str.isEmpty(dest))
		{
			return 1;
		}
		
		if (mDownloadedFileList == null || mDownloadedFileList.getDownloadedFiles() == null)
		{
			return 2;
		}
		
		DownloadedFile targetItem = null;
		for (DownloadedFile item : mDownloadedFileList.getDownloadedFiles())
		{
			if(item.getLocalPath().equals(src))
			{
				targetItem = item;
				break;
			}
		}
		if (targetItem == null)
		{
			return 3;
		}
		
		// The copy keeps the same metadata and quality but uses the destination path. It goes
		// through add, so it is skipped when exist already reports a live record with the same id
		// and quality, or the same suffix.
		DownloadedFile copyItem = new DownloadedFile(
				targetItem.getArtist(),
				targetItem.getAlbum(),
				targetItem.getTrack(), 
				targetItem.getPlayUrl(), 
				targetItem.getCoverUrl(), 
				dest, 
				targetItem.getSourceType(),
				targetItem.getNetSongId());
		copyItem.setQuality(targetItem.getQuality());
		add(copyItem);
		
		if (debug)
		{
			Log.d(TAG, "copy,downloadedfile List = " + mDownloadedFileList);
		}
		return 0;
	}

	/**
	 * 清空当前下载列表内容
	 */
	public void clear()
	{
		// Clears memory only; nothing is persisted until save or delaySave runs.
		if (mDownloadedFileList == null 
				|| mDownloadedFileList.getDownloadedFiles() == null
				|| mDownloadedFileList.getDownloadedFiles().size() == 0)
		{
			return;
		}
		
		mDownloadedFileList.getDownloadedFiles().clear();
	}
	
	/**
	 * 扫描下载目录，更新列表,如果不存在本地文件则清除对应的列表项
	 * 在新线程中扫描，结束后通过mHandler通知
	 */
	public int scan()
	{
		// Returns 4 if a scan is running, 2 without a list, and 0 once the thread has started.
		if (mIsScanning)
		{
			return 4;
		}
		
		if (mDownloadedFileList == null 
				|| mDownloadedFileList.getDownloadedFiles() == null)
		{
			return 2;
		}
		// Set before the thread starts, so a second scan() call in the meantime returns 4.
		mIsScanning = true;
		
		new ScanThread(MSG_ScanFinished).start();
		
		return 0;
	}
	
	public class ScanThread extends Thread
	{
		int MSG_ScanFinish;
		public ScanThread(int MSG_ScanFinish)
		{
			this.MSG_ScanFinish = MSG_ScanFinish;
		}

		@Override
		public void run()
		{
			Log.d(TAG, "start scan");
			if (mDownloadedFileList != null
					&& mDownloadedFileList.getDownloadedFiles() != null)
			{
				List<DownloadedFile> downloadFiles = mDownloadedFileList.getDownloadedFiles();
				int i = 0;
				// Locks the manager, the same monitor that exist and add use, so those calls wait
				// until pruning ends.
				synchronized (DownloadedFileManager.this)
				{
					while (i < downloadFiles.size())
					{
						DownloadedFile file = downloadFiles.get(i);
						if (!ChFile.exist(file.getLocalPath()))
						{
							downloadFiles.remove(i);
							// No increment after a removal, because the next record has shifted
							// into index i.
							continue;
						}
						i++;
					}
				}
			}
			Log.d(TAG, "finish scan");
			Log.d(TAG,"find file total=" + mDownloadedFileList.getDownloadedFiles().size());
			// Cleared before the finish message is posted, so listeners notified on the main
			// thread see the scan as already over.
			mIsScanning = false;
			
			Message msg = new Message();
			msg.what = MSG_ScanFinish;
			msg.obj = null;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 在下载列表中查找指定下载文件
	 */
	public DownloadedFile find(DownloadedFile downloadedFile)
	{
		if (mIsScanning)
		{
			return null;
		}
		
		if (mDownloadedFileList == null || mDownloadedFileList.getDownloadedFiles() == null)
		{
			return null;
		}
		
		// Without a play URL, only a network song with a nonzero id can be looked up; any other
		// such query returns null.
		if (Str.isEmpty(downloadedFile.getPlayUrl()))
		{
			if (downloadedFile.getSourceType() != SOURCE_TYPE.SOURCE_TYPE_XIAMI && downloadedFile.getSourceType() != SOURCE_TYPE.SOURCE_TYPE_HIFI)
			{
				return null;
			}
			if (downloadedFile.getNetSongId() == 0)
			{
				return null;
			}
		}
		
		DownloadedFile find_file = null;
		if (downloadedFile.getSourceType() == SOURCE_TYPE.SOURCE_TYPE_XIAMI
				|| downloadedFile.getSourceType() == SOURCE_TYPE.SOURCE_TYPE_HIFI)
		{
			// For a network song with an id, the id match is final: the suffix search below is not
			// tried even when no record matched.
			if(downloadedFile.getNetSongId() != 0)
			{
				// 按id和音质匹配
				for (DownloadedFile file : mDownloadedFileList.getDownloadedFiles())
				{
					if (downloadedFile.getNetSongId() == file.getNetSongId() && Str.isEqual(downloadedFile.getQuality(), file.getQuality()))
					{
						find_file = file;
						break;
					}
				}
				return find_file;
			}
		}
		// 按播放地址的后缀匹配
		if(downloadedFile.getPlayUrl() != null)
		{
			String extName = Str.getSuffixOfUrl(downloadedFile.getPlayUrl());
			for (DownloadedFile item : mDownloadedFileList.getDownloadedFiles())
			{
				if (Str.isEqual(extName, item.getPlayUrl()))
				{
					find_file = item;
					break;
				}
			}
			return find_file;
		}
		return find_file;
	}
	
	/**
	 * 获取下载歌曲的内部缓存列表
	 */
	public List<DownloadedFile> getList()
	{
		// Returns the live backing list rather than a copy, so changes made through it appear in
		// the manager and are saved with it.
		if(mDownloadedFileList == null || mDownloadedFileList.getDownloadedFiles() == null)
		{
			return null;
		}
		return mDownloadedFileList.getDownloadedFiles();
	}

	/**
	 * 保存下载列表
	 */
	public void save()
	{
		if (mDownloadedFileList == null || mDownloadedFileList.getDownloadedFiles() == null 
				|| mDownloadedFileConfig == null)
		{
			return;
		}
		mDownloadedFileConfig.setDownloadedFiles(mDownloadedFileList);
		// Each save also makes the favorites manager save.
		mFavoriteManager.save();
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// 监听接口
	///////////////////////////////////////////////////////////////////////////
	public ArrayList<OnScanListener> mOnScanListenerList = new ArrayList<OnScanListener>();
	
	public interface OnScanListener
	{
		void onFinish();
	}
	
	public void addOnScanListener(OnScanListener listener)
	{
		mOnScanListenerList.add(listener);
		Log.d(TAG,String.format("addOnScanListener size=%d", mOnScanListenerList.size()));
	}
	
	public void removeOnScanListener(OnScanListener listener)
	{
		mOnScanListenerList.remove(listener);
		Log.d(TAG,String.format("removeOnScanListener size=%d", mOnScanListenerList.size()));
	}
	
	/**
	 * Called from the handler on the main thread once a scan ends; each registered listener gets
	 * onFinish in the order it was added.
	 */
	public void notifyFinish()
	{
		for (OnScanListener listener : mOnScanListenerList)
		{
			Log.d(TAG,"NOTIFY Finish!!");
			listener.onFinish();
		}
	}
}
