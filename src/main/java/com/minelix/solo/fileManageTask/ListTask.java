/*
 * Connects to FTP on a background thread, lists one folder and disconnects, then onPostExecute
 * reports cancellation, the file list or an error to the callback together with the folder path.
 * doInBackground stores the folder and any error message in fields that onPostExecute reads
 * afterwards.
 */
package com.minelix.solo.fileManageTask;

import com.minelix.solo.fileManageUnity.FileManagerCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.net.ftp.FTPFile;

/**
 * 列举设备 FTP 上的一个目录，结果通过回调返回: onSuccess(文件列表, 目录)
 */
public class ListTask extends BaseTask {
	private FileManagerCallBack<ArrayList<FTPFile>> mCallBack;
	private String mFolder;
	private String mErrorMsg;

	public ListTask(FileManagerCallBack<ArrayList<FTPFile>> callBack) {
		mCallBack = callBack;
		TAG = "ListTask";
	}

	@Override
	protected Object doInBackground(Object... params) {
		mFolder = (String) params[0];
		if (!openConnection()) {
			mErrorMsg = "connect failed";
			// A failed open may still leave a connection up, so it is closed before returning
			// null.
			if (ftpClient.isConnected()) {
				disconnect();
			}
			return null;
		}
		try {
			// The path is converted to ISO-8859-1 before the call; a null array becomes an empty
			// list, so null keeps meaning failure.
			FTPFile[] files = ftpClient.listFiles(FtpTaskUtil.getStringUtf8ToISO8859(mFolder));
			return files == null ? new ArrayList<FTPFile>() : new ArrayList<FTPFile>(Arrays.asList(files));
		} catch (IOException e) {
			mErrorMsg = e.toString();
			return null;
		} finally {
			// Runs after both the return and the catch, so every opened connection is closed.
			disconnect();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (mCallBack == null) {
			return;
		}
		// Cancellation is checked first, so a cancelled task reports onCancled even if a list was
		// fetched.
		if (operationIsCancled()) {
			mCallBack.onCancled(mFolder);
		} else if (result != null) {
			mCallBack.onSuccess((ArrayList<FTPFile>) result, mFolder);
		} else {
			mCallBack.onFailed(0, mErrorMsg, mFolder);
		}
	}
}
