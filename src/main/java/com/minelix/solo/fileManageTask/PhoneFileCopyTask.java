/*
 * Copies a list of local track files into one local destination folder, one after another, and
 * stops at the first failure. doInBackground builds display labels for source and destination and
 * totals the bytes to copy. It then copies each file in 1 KB chunks, publishing the percentage of
 * all bytes copied so far; onProgressUpdate turns the running byte count into a speed. Each
 * finished copy is added to desFileArray and reported to the file-change callback and the
 * downloaded-file manager. onPostExecute then reports cancel, success or failure together with the
 * list of created files.
 */
package com.minelix.solo.fileManageTask;

import com.minelix.library.basis.Log;
import com.minelix.library.text.Str;
import com.minelix.solo.fileManageUnity.FileChangeCallBack;
import com.minelix.solo.fileManageUnity.FileManagerCallBack;
import com.minelix.solo.fileManageUnity.FileManagerProgressCallback;
import com.minelix.solo.fileManageUnity.TrackFileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class PhoneFileCopyTask extends BaseTask{
	private FileManagerProgressCallback mFileManagerProgressCallback;
	private FileManagerCallBack<String> mFileManagerCallback;

	/**
	 * Combined size of all sources, used as the denominator of every percentage.
	 */
	private long mTotalFileSize = 0;
	/**
	 * Bytes written across all files; it is not reset between files.
	 */
	private long mCurSendFileSize = 0;
	private int mTotalFileCount = 0;
	private int mCurFileCount = 0;
	private ArrayList<String> desFileArray;
	private String desPath;
	private String mToPath, mFromPath;
	private long mStartTime;
	private String TAG = "PhoneFileCopyTask";
	private FileChangeCallBack mFileChangeCallBack;
	private String mCurfileName;
	/**
	 * Last percentage published; doInBackground reads it so that a final 100 is not sent twice.
	 */
	private int mCurrentProcess = 0;
	private boolean mInitState = false; // initial state, to let controller notified the task started

	private String errorMsg;

	public PhoneFileCopyTask(FileManagerCallBack<String> callback,
			FileManagerProgressCallback progressCallback,
			FileChangeCallBack FileChangeCallback){

		mFileManagerCallback = callback;
		mFileManagerProgressCallback = progressCallback;
		mFileChangeCallBack = FileChangeCallback;
	}

	@Override
	protected Object doInBackground(Object... params) {

		@SuppressWarnings("unchecked")
		ArrayList<TrackFileInfo> mediaPath = (ArrayList<TrackFileInfo>) params[0];
		desPath = (String)params[1];


		String lastName = Str.getLastName(desPath);
		// The label has the form "<last name>(<full path>)"; unlike mFromPath, there is no
		// fallback when the last name is null.
		mToPath = Str.getLastName(desPath) + "(" + desPath + ")";

		// The source label comes from the first track's folder only, even if later tracks lie
		// elsewhere.
		String path = Str.getPath(mediaPath.get(0).trackUrl);
		lastName = Str.getLastName(path);
		mFromPath = null == lastName ? path : (lastName + "(" + path + ")");

		desFileArray = new ArrayList<String>();
		mTotalFileSize = getPhoneTotalFileSize(mediaPath);
		mStartTime = System.currentTimeMillis();
		mTotalFileCount = mediaPath.size();

		boolean result = false;

		for(TrackFileInfo file : mediaPath){
			// Counted before the copy, so the progress callback sees a 1-based position.
			mCurFileCount ++;
			mCurfileName = file.trackTitle;

			// A first report at 0 signals that the task has started before any bytes move.
			if (!mInitState) {
				mInitState = true;
				publishProgress(0);
			}

			result = copyPhoneFileToPhone(file.trackUrl, this.desPath);
			// Only the outcome of the last file tried is returned.
			if (!result) {
				break;
			}

		}
		// Covers runs where nothing was streamed, e.g. every file already sits in the destination,
		// which leaves mCurrentProcess at 0.
		if (mCurrentProcess != 100){
			publishProgress(100);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object arg0) {
		super.onPostExecute(arg0);

		// Cancellation is checked before the result and overrides it; the flag is cleared once the
		// callbacks have run.
		if(operationIsCancled()){
			if (null != mFileManagerProgressCallback) {
				mFileManagerProgressCallback.onProgress(-1, 0, 0, null, null, null, -1);
			}
			if (null != mFileManagerCallback) {
				mFileManagerCallback.onCancled(desFileArray);
			}
			mIsCancled = false;
		}else{
			// arg0 is the Boolean returned by doInBackground.
			boolean rt = (Boolean) arg0;
			if (rt) {
				if (null != mFileManagerCallback) {
					mFileManagerCallback.onSuccess(null, desFileArray);
				}
			} else {
				if (null != mFileManagerProgressCallback) {
					mFileManagerProgressCallback.onProgress(-1, 0, 0, null, null, null, -1);
				}
				if (null != mFileManagerCallback) {
					mFileManagerCallback.onFailed(0, errorMsg, desFileArray);
				}
			}
		}
	}



	@Override
	protected void onProgressUpdate(Integer... values) {
		long cur = System.currentTimeMillis();
		// Bytes per second since the start, e.g. 2,000,000 bytes after 4000 ms gives 500,000.0.
		double speed = (mCurSendFileSize * 1000.0) / (cur - mStartTime);
		if (null != mFileManagerProgressCallback) {
			mFileManagerProgressCallback.onProgress(values[0], mCurFileCount, mTotalFileCount, mCurfileName, mFromPath, mToPath, speed);
		}

		super.onProgressUpdate(values);
	}

	private boolean copyPhoneFileToPhone(String sourcePath, String desPath){

		boolean result = false;
		File file = new File(sourcePath);
		// The destination keeps the source's file name, and FileOutputStream replaces any file
		// already there with that name.
		File desFile = new File(desPath + "/" + file.getName());
		// This is an exact string comparison, so a desPath with a trailing slash does not match
		// and the copy goes ahead.
		if(file.getParent().equals(desPath)){// source is already in the destination folder, nothing to copy
			Log.d(TAG,"srcfile.getParent() = " + file.getParent() + " desPath =" + desPath);
			return true;
		}
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try{
			fis = new FileInputStream(file);
			fos = new FileOutputStream(desFile);
			byte[] buffer = new byte[1024];
			int length = 0;
			int totalbytes = fis.available();
			// Cancellation is checked after each read, and a chunk read at that moment is not
			// written.
			while((length = fis.read(buffer)) > 0 && !operationIsCancled()){
				fos.write(buffer, 0, length);
				mCurSendFileSize += length;
				// The percentage is over all files: with three 1000-byte files the total is 3000,
				// so 1500 bytes written gives 150000 / 3000 = 50.
				mCurrentProcess = (int) ((mCurSendFileSize * 100) / mTotalFileSize);
				publishProgress(mCurrentProcess);

			}

			// The streams are closed before a possible delete; the finally block closes them again
			// and ignores any error.
			fos.close();
			fis.close();
			if(operationIsCancled()){
				// A cancelled copy leaves no partial file behind and counts as a failure.
				desFile.delete();
				result = false;
			}else{
				result = true;
				desFileArray.add(desFile.getAbsolutePath());
				mFileChangeCallBack.OnFileCopy(sourcePath, desFile.getAbsolutePath());
				mAppContext.mDownloadedFileManager.copy(sourcePath, desFile.getAbsolutePath());
				mAppContext.mDownloadedFileManager.save();
				Log.d(TAG,"copy success");
			}

		}catch(Exception e){
			e.printStackTrace();
			// Only the last exception's text is kept and passed to onFailed.
			errorMsg = e.toString();
			result = false;
		}finally{
			if (fos != null) {
				try { fos.close(); } catch (Exception ignored) {}
			}
			if (fis != null) {
				try { fis.close(); } catch (Exception ignored) {}
			}
		}

		return result;
	}

}
