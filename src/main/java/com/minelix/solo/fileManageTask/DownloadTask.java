/*
 * Downloads music files from an FTP server into a local folder as a background task, and deletes
 * the remote copies afterwards when it is a move. doInBackground reads the selected entries and
 * the destination path and builds the labels for the progress display. It then calls download(),
 * which connects and expands the selection into a map from remote file path to local destination
 * folder, then retrieves each file in binary passive mode. A copy-stream listener adds up bytes
 * across all files into one batch percentage, which onProgressUpdate turns into a speed for the
 * progress callback. onPostExecute reports cancel, success or failure together with the local
 * paths collected so far.
 */
package com.minelix.solo.fileManageTask;

import com.minelix.library.basis.Log;
import com.minelix.library.text.Str;
import com.minelix.solo.R;
import com.minelix.solo.fileManageUnity.FileChangeCallBack;
import com.minelix.solo.fileManageUnity.FileManagerCallBack;
import com.minelix.solo.fileManageUnity.FileManagerProgressCallback;
import com.minelix.solo.fileManageUnity.TrackFileInfo;
import com.minelix.solo.util.MusicSuffix;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

/**
 * 下载的AsynTask 继承自BaseTask
 * 参数传递时 参数一个ArrayList<TrackFileInfo> 被下载的文件列表
 * 一个string 下载到的本地目标路径
 */
public class DownloadTask extends BaseTask
{
	private String TAG = "DownloadTask";
	private ArrayList<String> mDesFilePathArray;//下载成功的目标路径数组
	private String mErrorMsg;//下载的错误描述
	private FileManagerCallBack<String> mftpTaskCallBack;//文件管理UI回调
	private FileManagerProgressCallback  mfmProCallback;//进度条回调
	private String mWorkingDirectory;//FTP当前工作目录
	private String mFromPath;//文件下载原的路径
	private String mToPath;//文件下载的目标路径
	/**
	 * Sum of the sizes of every file found during the scan, used as the divisor of the batch
	 * percentage.
	 */
	private long mTotalFileSize = 0;
	/**
	 * Bytes received across all files and never reset between files, so the percentage runs once
	 * from 0 to 100 over the whole batch.
	 */
	private long mCurDownloadFileSize = 0;
	private int mTotalFileCount = 0;//下载的文件总数
	private int mCurFileCount = 0;//当前处理的文件计数 如10/20 这个10就是当前处理的
	/**
	 * Lets the initial progress of 0 be published once, just before the first file starts.
	 */
	private boolean mInitState = false;//初始化状态 true 为开始 false为未开始
	private boolean mNeedRecursion = true;//FTP下载时是否要递归查找子目录
	private boolean isCancled = false;
	private boolean mIsMove = false;//是否为移动
	private long mStartTime;
	/**
	 * Remote subdirectories found while scanning, each added before its own children, so a parent
	 * always precedes its descendants.
	 */
	private ArrayList<String> mDirecorys;
	private String mCurfileName;
	private FileChangeCallBack mFileChangeCallBack;//文件改变时,通知文件管理列表去刷新列表

	public DownloadTask(FileManagerProgressCallback fmProgressCallback, boolean isMove, FileManagerCallBack<String> fmTaskCallBack, FileChangeCallBack fileChangeCallBack)
	{
		super();
		mIsMove = isMove;
		mftpTaskCallBack = fmTaskCallBack;
		mfmProCallback = fmProgressCallback;
		mFileChangeCallBack = fileChangeCallBack;
	}

	@SuppressWarnings("unused")
	@Override
	protected Object doInBackground(Object... params)
	{
		// params[0] must be a non-empty list, because get(0) is read without a check.
		ArrayList<TrackFileInfo> trackFileArr = (ArrayList<TrackFileInfo>) params[0];
		String prefix = Str.getPrefix(trackFileArr.get(0).trackUrl); 
		mStartTime = System.currentTimeMillis();
		mDirecorys = new ArrayList<String>();
		String fromPath = (prefix == null) ? (trackFileArr.get(0).trackUrl): Str.getPath(trackFileArr.get(0).trackUrl);
		String fromLastName = Str.getLastName(fromPath);
		// The source label takes the form lastName(fullPath) when a last name is found, otherwise
		// the bare path; only the first entry is used.
		mFromPath = fromLastName != null ? fromLastName + "(" + fromPath + ")" :fromPath;
		String desPath = (String) params[1];
		String toLastName = Str.getLastName(desPath);
		mToPath = toLastName != null ? toLastName+ "(" + desPath + ")" : desPath;
		mDesFilePathArray = new ArrayList<String>();
		boolean bSucBatch = download(trackFileArr, desPath);
		return bSucBatch;
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		// Cancellation is checked before the result, so a cancelled run reports onCancled even
		// when the result is true; -1 is sent as progress on cancel and failure but not on
		// success.
		if (operationIsCancled())
		{
			if(mfmProCallback != null)
				mfmProCallback.onProgress(-1, 0, 0, null, null, null, -1);
			if (mftpTaskCallBack != null)
			{
				mftpTaskCallBack.onCancled(mDesFilePathArray);
			}
		}
		else if ((boolean) result)
		{
			System.out.println("Download Sucessful!");
			if (mftpTaskCallBack != null)
			{
				mftpTaskCallBack.onSuccess(null, mDesFilePathArray);
			}
		}
		else
		{
			if(mfmProCallback != null)
				mfmProCallback.onProgress(-1, 0, 0, null, null, null, -1);
			if (mftpTaskCallBack != null)
			{
				mftpTaskCallBack.onFailed(0, mErrorMsg, mDesFilePathArray);
			}
		}
	}

	/**
	 * 获得FTP选择列表的所有媒体文件当前目录下的媒体文件以及文件夹递归下的媒体文件
	 * 
	 * @param fileName 当前遍历查找的目录
	 * @param path  Des主目录
	 * @return    (存FTP文件路径，被定义为关联键key,和目标存放路径作为关联键对应的值value)键值对数组
	 */
	private HashMap<String, String> getFtpMediaFiles(String fileName, String path)
	{
		HashMap<String, String> ftpFileArray = new HashMap<String, String>();
		// A null listing is treated as a plain file and a non-null one as a directory; every name
		// goes through FtpTaskUtil before reaching the server.
		FTPFile[] fileList = checkIfDirectory(FtpTaskUtil.getStringUtf8ToISO8859(fileName));
		try
		{
			if (fileList == null)
			{// 文件类型 直接加入
				ftpFileArray.put(fileName, path);
				String sizeStr = ftpClient.getSize(FtpTaskUtil.getStringUtf8ToISO8859(fileName));
				if (sizeStr == null)
				{
					Log.d(TAG, "Can not get file  \"" + fileName + "\" size");
					// Without a size the whole entry is dropped by returning null, which the
					// caller skips, and the file is not counted.
					return null;
				}

				mTotalFileSize += Long.valueOf(sizeStr);

				mTotalFileCount++;
			}
			else
			{// 文件夹则遍历列表 只检查目录下的媒体文件
				for (FTPFile f : fileList)
				{
					// Skipping "." and ".." and names holding '/' keeps the recursion from looping
					// back onto the same or a parent directory.
					if (!isPlainEntryName(f.getName()))
					{
						continue;
					}
					if (f.isFile() && MusicSuffix.isMusicFile(f.getName()))
					{
						// The value is the destination folder plus the directory's last segment;
						// for example, files in "/home/a" with path "/sdcard/Music" go under
						// "/sdcard/Music/a". Non-music files are ignored.
						ftpFileArray.put(fileName + "/" + f.getName(), path + "/" + fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length()));
						mTotalFileSize += f.getSize();
						mTotalFileCount++;
					}
					else if (mNeedRecursion && f.isDirectory())
					{
						// Recorded before recursing, which gives mDirecorys its
						// parent-before-child order.
						mDirecorys.add(fileName + "/" + f.getName());
						String recursionFileName = fileName + "/" + f.getName();
						String newPath = path + "/" + fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
						Log.d(TAG, recursionFileName + " is directory ,new despath = " + newPath);
						HashMap<String, String> ftpFileRecursionArray = new HashMap<String, String>();
						ftpFileRecursionArray = getFtpMediaFiles(recursionFileName, newPath);
						if (ftpFileRecursionArray != null)
						{
							ftpFileArray.putAll(ftpFileRecursionArray);
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			Log.d(TAG, e.toString());
			mErrorMsg = e.toString();
		}

		return ftpFileArray;
	}


	/**
	 * 目录列表中的条目名是否为单一的普通名称(非 "."、".." 且不含路径分隔符)
	 */
	private static boolean isPlainEntryName(String name)
	{
		return name != null && name.length() > 0 && !".".equals(name) && !"..".equals(name) && name.indexOf('/') < 0;
	}

	/**
	 * Resolves each selected url against the server's working directory, adding a slash if
	 * missing, and merges the maps. Because keys are remote paths, a file reached twice is
	 * downloaded once. Returns null when the working directory cannot be read.
	 */
	private HashMap<String, String> getFtpMediaFiles(ArrayList<TrackFileInfo> trackFiles, String desFolerPath)
	{
		HashMap<String, String> ftpFileArray = new HashMap<String, String>();
		String recursionFileName;
		Log.d(TAG, "");
		try
		{
			mWorkingDirectory = ftpClient.printWorkingDirectory();
			Log.d(TAG, "workingDirectory = " + mWorkingDirectory);

			if (mWorkingDirectory == null)
				return null;
			for (TrackFileInfo fileInfo : trackFiles)
			{
				if (fileInfo.trackUrl.startsWith("/"))
					recursionFileName = mWorkingDirectory + fileInfo.trackUrl;
				else
					recursionFileName = mWorkingDirectory + "/" + fileInfo.trackUrl;
				HashMap<String, String> recursionFileArrayHashMap = getFtpMediaFiles(recursionFileName, desFolerPath);
				if (recursionFileArrayHashMap != null)
					ftpFileArray.putAll(recursionFileArrayHashMap);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return ftpFileArray;
	}

	/**
	 * 通过ftp文件路径获得文件名 优先使用列表中的曲目标题
	 */
	private String getCurFileName(ArrayList<TrackFileInfo> trackFiles, String trackFileStr)
	{

		String curFileName = null;
		for (TrackFileInfo fileInfo : trackFiles)
		{
			Log.d(TAG,"trackfile = " + trackFileStr + " fileInfo.trackUrl = " + fileInfo.trackUrl);
			// Suffix match: the first entry whose url ends the remote path gives its title for
			// display; otherwise the last path segment is used.
			if (trackFileStr.endsWith(fileInfo.trackUrl))
			{
				curFileName = fileInfo.trackTitle;
				break;
			}
		}
		if (curFileName == null)
		{
			curFileName = trackFileStr.substring(trackFileStr.lastIndexOf("/") + 1, trackFileStr.length());
		}

		return curFileName;
	}

	private boolean download(ArrayList<TrackFileInfo> trackFiles, String desDirPath)
	{
		HashMap<String, String> ftpFileArray;
		boolean downloadSucc = false;
		OutputStream output = null;
		FileOutputStream fos = null;

		File curDesFile = null;

		try
		{
			// The connection must be open before the listener, binary type, passive mode and 32
			// KiB buffer are set, and all of these must come before the scan and the transfers.
			openConnection();

			ftpClient.setCopyStreamListener(createListener());
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			ftpClient.pasv();
			ftpClient.setBufferSize(32 * 1024);
			ftpFileArray = getFtpMediaFiles(trackFiles, desDirPath);
			// An empty scan fails with the no-tracks message; the finally block still disconnects.
			if (ftpFileArray == null||ftpFileArray.size() == 0)
			{
				mErrorMsg = mAppContext.getString(R.string.no_found_tracks);
				return downloadSucc;
			}
			for (Map.Entry<String, String> entry : ftpFileArray.entrySet())
			{
				// HashMap iteration gives no fixed file order; the counter is 1-based for the file
				// being started.
				mCurFileCount++;
				System.out.println("key= " + entry.getKey() + " and value= " + entry.getValue());
				String desPathStr = entry.getValue();
				String desFileStr = entry.getKey();

				File desPath = new File(desPathStr);
				if (!desPath.exists())
				{
					Log.d(TAG, "dir " + desPath + " not exsits so create!");
					desPath.mkdirs();
				}

				mCurfileName = getCurFileName(trackFiles, desFileStr);

				if (!mInitState)
				{
					mInitState = true;
					publishProgress(0);//开始下载时更新UI界面
				}
				// The local name is the remote last segment, not the display title, and an
				// existing file of that name is overwritten.
				curDesFile = new File(desPath, desFileStr.substring(desFileStr.lastIndexOf("/") + 1, desFileStr.length()));
				fos = new FileOutputStream(curDesFile);
				output = new BufferedOutputStream(fos);
				String downloadFtpFilePath = FtpTaskUtil.getStringUtf8ToISO8859(desFileStr);
				downloadSucc = ftpClient.retrieveFile(downloadFtpFilePath, output);
				// Closing flushes the buffer before the result is acted on; nulling both streams
				// stops the finally block from closing them again.
				output.close();
				output = null;
				fos = null;
				// The first failed file stops the batch; reply 550 gets a localized message, and
				// any other failure gets the raw server reply.
				if (!downloadSucc)
				{
					if (ftpClient.getReplyCode() == FTPReply.FILE_UNAVAILABLE)
					{
						mErrorMsg = mAppContext.getString(R.string.open_file_failed);
					}
					else
					{
						mErrorMsg = ftpClient.getReplyString();
					}

					break;
				}
				else
				{
					// Added before the cancel check, so a cancelled run still reports files
					// already written; cancellation is only seen between files.
					mDesFilePathArray.add(curDesFile.getAbsolutePath());
					if (operationIsCancled())
					{
						break;
					}
					
					if(downloadSucc)
					{
						if(mIsMove)
						{
							ftpClient.deleteFile(downloadFtpFilePath);
							mFileChangeCallBack.OnFileMove(desFileStr,curDesFile.getAbsolutePath());
						}
						else
						{
							mFileChangeCallBack.OnFileCopy(desFileStr,curDesFile.getAbsolutePath());
						}
					}
				}
			}
			if (!operationIsCancled())
			{
				if (mIsMove)
				{
					if (mDirecorys.size() > 0)
					{
						// Walking backwards takes every child directory before its parent, since
						// each was added after its parent.
						for (int i = mDirecorys.size(); i > 0; i--)
						{
							ftpClient.removeDirectory(FtpTaskUtil.getStringUtf8ToISO8859(mDirecorys.get(i - 1)));
							Log.d(TAG, "remove direcotry " + mDirecorys.get(i - 1));
	
						}
					}
					for (TrackFileInfo fileInfo : trackFiles)
					{
						// trackSrc 为 1 表示选中的是文件夹
						if (1 == fileInfo.trackSrc)
						{
							Log.d(TAG, "remove direcotry " + fileInfo.trackUrl);
							ftpClient.removeDirectory(FtpTaskUtil.getStringUtf8ToISO8859(mWorkingDirectory + (fileInfo.trackUrl.startsWith("/") ? "" : "/") + fileInfo.trackUrl));
						}
					}
					// For a move one more entry is appended: a single selection adds its url,
					// while several add the part of the first url before its last slash, e.g.
					// "dir/a.mp3" gives "dir", or the whole url when it has no slash.
					if(trackFiles.size()==1)
					{
						String path = trackFiles.get(0).trackUrl;
						mDesFilePathArray.add(path);	
					}else{
						String path = trackFiles.get(0).trackUrl;
						mDesFilePathArray.add(path.substring(0,(path.lastIndexOf("/") == -1)?path.length():path.lastIndexOf("/")));
					}
				}

			}
		}
		catch (FileNotFoundException e)
		{
			downloadSucc = false;
			e.printStackTrace();
		}
		catch (IOException e)
		{
			downloadSucc = false;
			e.printStackTrace();
			// ENOSPC in the cause means local storage is full; other IOExceptions keep whatever
			// mErrorMsg already held.
			if (e.getCause() != null && e.getCause().toString().contains("ENOSPC"))
			{
				mErrorMsg = mAppContext.getString(R.string.no_space_in_phone);
			}
		}
		finally
		{
			try
			{
				if (output != null)
				{
					output.close();
				}
				if (fos != null)
				{
					fos.close();
				}
				// On failure, the last file opened is deleted, which removes a partial download;
				// files finished earlier stay.
				if (!downloadSucc && (curDesFile != null))
				{
					curDesFile.delete();
				}
				if (ftpClient.isConnected())
				{
					disconnect();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return downloadSucc;
	}

	private CopyStreamListener createListener()
	{
		return new CopyStreamListener()
		{
			private long megsTotal = 0;


			@Override
			public void bytesTransferred(CopyStreamEvent event)
			{
				bytesTransferred(event.getTotalBytesTransferred(), event.getBytesTransferred(), event.getStreamSize());
			}

			@Override
			public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize)
			{
				Integer progress = 0;
				// Adds this chunk to the batch counter; multiplying by 100 before dividing keeps
				// integer precision, e.g. 3 MB of 12 MB gives 25.
				mCurDownloadFileSize += bytesTransferred;

				progress = (int) (mCurDownloadFileSize * 100 / mTotalFileSize);
				publishProgress(progress);
			}
		};
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);

		// Average speed in bytes per second since doInBackground began, e.g. 2,000,000 bytes after
		// 4000 ms gives 500000.0.
		long costTime = System.currentTimeMillis() - mStartTime;
		double speed = mCurDownloadFileSize * 1000 / (double) costTime;

		if(mfmProCallback != null)
			mfmProCallback.onProgress(values[0], mCurFileCount, mTotalFileCount, mCurfileName, mFromPath,mToPath, speed);

	}

}
