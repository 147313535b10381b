/*
 * Deletes tracks and folders on an FTP server in the background and reports the outcome to a
 * callback. doInBackground passes the track list to delete, which opens the connection and
 * resolves each track URL against the server's working directory. A plain file is deleted
 * directly; a folder has its music files deleted, with subfolders handled recursively by
 * deleteFiles. The working directory is stored once by delete and read by deleteFiles, so
 * deleteFiles depends on delete having set it. onPostExecute then reports success or failure to
 * the delete callback unless the task was cancelled.
 */
package com.minelix.solo.fileManageTask;

import com.minelix.library.basis.Log;
import com.minelix.solo.R;
import com.minelix.solo.fileManageUnity.FileChangeCallBack;
import com.minelix.solo.fileManageUnity.FileManagerCallBack;
import com.minelix.solo.fileManageUnity.TrackFileInfo;
import com.minelix.solo.util.MusicSuffix;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPFile;

public class DeleteTask extends BaseTask {
	private String TAG = "deleteTask";

	private ArrayList<String> desPathArray = new ArrayList<String>();
	FileManagerCallBack<String> mdeletecallback;
	private String error_msg;
	private FileChangeCallBack mFileChangeCallBack;
	private String mWorkingDirectory;

	public DeleteTask(FileManagerCallBack<String> mdeletecallback,
			FileChangeCallBack mFileChangeCallBack) {
		this.mdeletecallback = mdeletecallback;
		this.mFileChangeCallBack = mFileChangeCallBack;
	}

	private void next() {

	}

	/**
	 * Returns false when an IOException is thrown, because state keeps its initial value.
	 */
	private Boolean deleteFiles(String srcPath) {
		Boolean state = false;
		try {
			String Directory = srcPath;
			if (!srcPath.startsWith("/"))
				Directory = "/" + srcPath;
			// A relative path gains a leading "/", so "music/a.mp3" under working directory
			// "/root" becomes "/root/music/a.mp3".
			String fullPath = mWorkingDirectory + Directory;
			String isoPath = FtpTaskUtil.getStringUtf8ToISO8859(fullPath);
			Log.d(TAG, "delete directory " + fullPath);
			// A null listing means the path is treated as a plain file rather than a folder.
			FTPFile[] list = checkIfDirectory(isoPath);
			if (null == list) {
				state = ftpClient.deleteFile(isoPath);
				if (state) {
					mFileChangeCallBack.OnFileDelete(fullPath);
				}
			} else {
				// only the result of the last child is kept
				Boolean childState = false;
				for (FTPFile f : list) {

					if (f.isFile() && MusicSuffix.isMusicFile(f.getName())) {
						String str = fullPath + "/" + f.getName();
						childState = ftpClient.deleteFile(FtpTaskUtil
								.getStringUtf8ToISO8859(str));
						if (childState) {
							mFileChangeCallBack.OnFileDelete(str);
						}
					} else if (f.isDirectory()) {
						// Recursion passes the path relative to the working directory, not
						// fullPath, because each call prefixes mWorkingDirectory again.
						childState = deleteFiles(srcPath + "/" + f.getName());
					}
				}

				// the device music directory itself is never removed
				if (srcPath.endsWith(mAppContext.getString(
						R.string.device_music_dir))) {
					state = childState;
				} else {
					state = ftpClient.removeDirectory(isoPath);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return state;
	}

	private Boolean delete(ArrayList<TrackFileInfo> delete_path) {
		Boolean result = true;
		String s = "";
		try {
			openConnection();
			// Sets a 10-second (10 * 1000 ms) default timeout after the connection is open.
			ftpClient.setDefaultTimeout(10 * 1000);
			mWorkingDirectory = ftpClient.printWorkingDirectory();
			for (TrackFileInfo s_t : delete_path) {
				s = s_t.trackUrl;
				String Directory = s;
				if (!s.startsWith("/"))
					Directory = "/" + s;
				s = mWorkingDirectory + Directory;
				String isoPath = FtpTaskUtil.getStringUtf8ToISO8859(s);
				Log.d(TAG, "delete file " + s);
				FTPFile[] list = checkIfDirectory(isoPath);
				if (null != list) {
					Log.d(TAG, "delete folder now,folder = " + isoPath);
					for (FTPFile f : list) {
						if (f.isFile() && MusicSuffix.isMusicFile(f.getName())) {
							// 删除文件
							Log.d(TAG, "delete file ," + f.getName());
							String path = f.getName();
							path = s + "/" + path;
							// The first music file that fails to delete stops the folder loop with
							// result false.
							if (ftpClient.deleteFile(FtpTaskUtil
									.getStringUtf8ToISO8859(path))) {
								mFileChangeCallBack.OnFileDelete(path);
								result = true;
							} else {
								result = false;
								break;
							}
						} else if (f.isDirectory()) {
							deleteFiles(s_t.trackUrl + "/" + f.getName());
						}
					}
					// A failure inside this folder also stops processing of the remaining paths.
					if (!result) {
						break;
					}
					// 删除文件夹
					if (!s_t.trackUrl
							.endsWith(mAppContext.getString(R.string.device_music_dir))) {
						ftpClient.rmd(isoPath);
					}
				} else {
					Log.d(TAG, "deletefile: " + isoPath);
					result = ftpClient.deleteFile(isoPath);
					if (result) {
						mFileChangeCallBack.OnFileDelete(s);
					}
				}
				if (!result) {
					break;
				}
			}
			// One path is reported as is; for several, the parent of the first is reported, e.g.
			// "music/a.mp3" gives "music", and a path without "/" is kept whole.
			if (delete_path.size() == 1) {
				desPathArray.add(delete_path.get(0).trackUrl);
			} else {
				String temp = delete_path.get(0).trackUrl;
				desPathArray
						.add(temp.substring(0,
								temp.lastIndexOf("/") == -1 ? temp.length()
										: temp.lastIndexOf("/")));
			}
			Log.d("delete", "delete success return now");
			if (!result) {
				// extract error information
				error_msg = ftpClient.getReplyString();
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The connection is closed and the client cleared on every exit, including after an
			// exception.
			if (ftpClient != null) {
				disconnect();
				ftpClient = null;

			}
		}
		// Reached only after an IOException.
		return false;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// params[0] must be the ArrayList of TrackFileInfo to delete.
		return delete((ArrayList<TrackFileInfo>) params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		Log.d(TAG, "onPostExecute now!!");
		// A cancelled task reports nothing; a failure passes code 0 with the server reply captured
		// in delete.
		if (mdeletecallback != null && !mIsCancled) {
			if ((Boolean) result) {
				mdeletecallback.onSuccess(null, desPathArray);
			} else {
				mdeletecallback.onFailed(0, error_msg, desPathArray);

			}
		}

	}

}
