/*
 * Copies music files from one storage area of a remote device to another and reports progress and
 * results through three callbacks. On the background thread, doInBackground resets the lists and
 * calls copyFile. copyFile first scans the chosen tracks over FTP into an ordered
 * source-to-destination map with a parallel list of sizes, then opens a text command socket and
 * asks the device to copy each file in turn. After each accepted command, handleStatus polls a
 * second socket until the device reports the file finished, adding byte counts to the shared
 * progress totals. setCancled can write an abort on the copy socket only while copyFile holds it
 * open.
 */
package com.minelix.solo.fileManageTask;

import android.text.TextUtils;

import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.mpd.OnGetSocketFactoryListener;
import com.minelix.library.text.Str;
import com.minelix.solo.R;
import com.minelix.solo.fileManageUnity.FileChangeCallBack;
import com.minelix.solo.fileManageUnity.FileManagerCallBack;
import com.minelix.solo.fileManageUnity.FileManagerProgressCallback;
import com.minelix.solo.fileManageUnity.TrackFileInfo;
import com.minelix.solo.util.MusicSuffix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.net.ftp.FTPFile;

public class DeviceCopyTask extends BaseTask {
	
	private Socket mSocket = null;
	private Socket mStatusSocket = null;
	private PrintWriter mPrintWriter;
	private BufferedReader mBufferedReader;
	private PrintWriter mStatusPrintWriter;
	private BufferedReader mStatusBufferedReader;
	private long mStartTime;
	private String mErrorCode;
	private String mErrorMsg;
	// 文件总个数
	private int mTotalFileCount = 0;
	// 当前文件个数
	private int mCurFileCount = 0;
	private String mCurfileName;
	private String mFromPath;
	private String mToPath;
	/**
	 * Applied through setSoTimeout to both sockets, so it bounds each blocking read in
	 * milliseconds, not the connect call.
	 */
	private int CONNECT_TIME_OUT = 30000;
	private String TAG = "DeviceCopyTask";
	private String RESPONSE_OK = "result=ok:";
	private String RESPONSE_ERROR = "$error";
	private String ERROR_BUSY = "1003";
	private String ERROR_OPEN = "1002";
	private String ERROR_STORAGE = "1004";
	private String ERROR_TIME_OUT = "1005";
	private String ERROR_WRITE_FAILED = "1006";
	private static String TOTAL_SIZE = "totalsize";
	private static String CURRENT_SIZE = "currentsize";
	/**
	 * Number of consecutive status polls without new bytes before handleStatus gives up; any
	 * progress resets the count.
	 */
	private int mTransferTimeout = 600;
	private long mTotalFileSize = 0;
	private long mCurDownloadFileSize = 0;
	/**
	 * One entry per requested track, holding its top-level destination path; it is handed to every
	 * final callback so the caller knows which targets were involved.
	 */
	private ArrayList<String> mDesFilePathArray;
	/**
	 * Sizes in the same order as the keys of the scan map, so entry n of the copy loop reads its
	 * size at index n-1 for the storage check.
	 */
	private ArrayList<Long> mFileSizeList;
	private FileManagerProgressCallback mfmProCallback;
	private FileManagerCallBack mftpTaskCallBack;
	private FileChangeCallBack mFileChangeCallBack;
	/**
	 * When true, subdirectories found during the scan are walked as well.
	 */
	private boolean mNeedRecursion = true;
	private boolean mInitState = false;
	private String mWorkingDirectory;
	/**
	 * Set by any IOException during the recursive scan; the outer scan then discards the whole
	 * result.
	 */
	private boolean mScanFailed = false;

	public DeviceCopyTask(FileManagerProgressCallback mfmProCallback,FileManagerCallBack mftpTaskCallBack,FileChangeCallBack mFileChangeCallBack) {
		this.mfmProCallback = mfmProCallback;
		this.mftpTaskCallBack = mftpTaskCallBack;
		this.mFileChangeCallBack = mFileChangeCallBack;
	}

	@Override
	public void setCancled() {
		// Without a connected copy socket no abort can be sent, and only the flag is raised for
		// the loops to notice.
		if ((mSocket == null)||(!mSocket.isConnected())) {
			Log.d(TAG, "mSocket != null && mSocket.isConnected() failed\n");
		} else {
			// Sends the abort on the copy socket. The reply is not read here, since the copy
			// thread owns the reader. The cancel flag is set before sending.
			mIsCancled = true;
			mPrintWriter.write("k copy=abort:\n");
			mPrintWriter.flush();
			Log.d(TAG, "cancle sent \n");
		}
		mIsCancled = true;
	}

	/**
	 * Scans one source path. checkIfDirectory returning null means the path is a single file,
	 * mapped to despath plus its last segment. Otherwise a folder named after that segment is
	 * created under despath, and music files map into it. For example, "/usb/Album" with despath
	 * "/sd/music" maps "x.mp3" to "/sd/music/Album/x.mp3" and recurses into "/usb/Album/CD1" with
	 * despath "/sd/music/Album".
	 */
	private HashMap<String, String> getFtpMediaFiles(String path, String despath) {
		// insertion order must match mFileSizeList
		HashMap<String, String> hashMap = new LinkedHashMap<>();
		String remotePath = FtpTaskUtil.getStringUtf8ToISO8859(path);
		FTPFile[] fs = checkIfDirectory(remotePath);
		try {
			// Key is put before the size lookup, but returning null makes the caller drop this
			// whole map, so a file of unknown size is never copied.
			if (fs == null) {
				String key = path;
				String value = despath
						+ "/"
						+ path.substring(path.lastIndexOf("/") + 1,
								path.length());
				hashMap.put(key, value);
				String sizeString = ftpClient.getSize(FtpTaskUtil
						.getStringUtf8ToISO8859(path));
				if (sizeString == null) {
					Log.d(TAG, "Can not get file  \"" + path + "\" size");
					return null;
				} else {
					long size = Long.valueOf(sizeString);
					mFileSizeList.add(size);
					mTotalFileSize += size;
					mTotalFileCount++;
				}
			} else {
				// The folder is created only for a non-empty listing; the paths are converted with
				// getStringUtf8ToISO8859 before each FTP call.
				if(fs.length>0){
					ftpClient.cwd("/");
					ftpClient.cwd(FtpTaskUtil.getStringUtf8ToISO8859(despath));
					ftpClient.mkd(FtpTaskUtil.getStringUtf8ToISO8859(path.substring(path.lastIndexOf("/") + 1,
							path.length())));
				}
				for (FTPFile ff : fs) {
					if (ff.isFile() && MusicSuffix.isMusicFile(ff.getName())) {
						String key = path + "/" + ff.getName();
						String value = despath
								+ "/"
								+ path.substring(path.lastIndexOf("/") + 1,
										path.length()) + "/" + ff.getName();
						hashMap.put(key, value);
						mTotalFileSize += ff.getSize();
						mFileSizeList.add(ff.getSize());
						mTotalFileCount++;

					} else if (mNeedRecursion && ff.isDirectory()) {
						String srcPath = path + "/" + ff.getName();
						String dPath = despath
								+ "/"
								+ path.substring(path.lastIndexOf("/") + 1,
										path.length());
						Log.d(TAG, srcPath + " is directory ,new despath = "
								+ dPath);
						// Sizes for the subtree were already appended during the recursive call,
						// and putAll of its ordered map keeps keys and sizes aligned.
						HashMap<String, String> sub = new HashMap<>();
						sub = getFtpMediaFiles(srcPath, dPath);
						if (sub != null) {
							hashMap.putAll(sub);
						}
					}

				}// for
			}
		} catch (IOException e) {
			// The partial map is still returned; the flag makes the outer scan reject it.
			Log.d(TAG, e.toString());
			mErrorMsg = e.toString();
			mScanFailed = true;
		}
		return hashMap;
	}

	/**
	 * Opens the FTP connection, scans every requested track and always disconnects in finally, so
	 * the device copy later runs without an FTP session. It returns null on a failed scan or a
	 * null working directory, and an empty map when the connection does not come up; copyFile
	 * treats both as failure.
	 */
	private HashMap<String, String> getFtpMediaFiles(ArrayList<TrackFileInfo> tfArray, String despath) {
		// insertion order must match mFileSizeList
		HashMap<String, String> hashMap = new LinkedHashMap<>();
		Log.d(TAG, "");
		try {
			openConnection();
			if (ftpClient.isConnected()) {
				mWorkingDirectory = ftpClient.printWorkingDirectory();
				Log.d(TAG, "workingDirectory = " + mWorkingDirectory);
				if (mWorkingDirectory != null) {
					for (TrackFileInfo tr : tfArray) {
						String path = tr.trackUrl;
						// Track URLs may be relative; a leading slash makes them absolute for the
						// FTP calls.
						if (!path.startsWith("/")) {
							path = "/" + path;
						}
						HashMap<String, String> sub = new HashMap<>();
						sub = getFtpMediaFiles(path, despath);
						if (sub != null) {
							hashMap.putAll(sub);
						}
					}
					if (mScanFailed) {
						return null;
					}
					// Filled only after a successful scan, with one destination per requested
					// track rather than per scanned file.
					for (TrackFileInfo tr : tfArray) {
						String path = tr.trackUrl;
						mDesFilePathArray.add(despath+ "/"+ path.substring(path.lastIndexOf("/") + 1, path
								.length()));
					}
					return hashMap;
				} else {
					return null;
				}
			} else {
				return hashMap;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			return hashMap;
		} finally {
			if (ftpClient.isConnected()) {
				try {
					ftpClient.disconnect();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

	}

	/**
	 * Adds the new bytes to the running total and turns it into a whole percentage of all scanned
	 * bytes. For example, 500 of 2000 bytes gives 25.
	 */
	private void publishCrrentProcess(long actuallyDownLoadSize) {
		int percent = 0;
		mCurDownloadFileSize += actuallyDownLoadSize;
		percent = (int) ((mCurDownloadFileSize * 100) / (mTotalFileSize));
		publishProgress(percent);
	}

	/**
	 * Polls the device over its own socket until the current file is finished, cancelled, stalled
	 * or reported as failed. It returns true for completion or cancellation. It returns false on a
	 * closed stream, a write failure (currentsize -1), a stall timeout or an IOException.
	 */
	private boolean handleStatus() {
		int transferTimeout = mTransferTimeout;
		boolean done = false;
		boolean ok = false;
		boolean writeOk = true;
		long totalSize = 0;
		long currentLoad = 0;
		long localLastSize = 0;
		try {
			OnGetSocketFactoryListener onGetSocketFactoryListener = AppContext
					.getInstance().mOnGetSocketFactoryListener;

			mStatusSocket = new Socket();
			mStatusSocket.setSoTimeout(CONNECT_TIME_OUT);
			if (onGetSocketFactoryListener != null) {
				onGetSocketFactoryListener.bindSocket(mStatusSocket);
			}
			mStatusSocket.connect(new InetSocketAddress(AppContext
					.getInstance().mAddrDevice.getHostAddress(),
					AppContext.mQueryPort));

			mStatusSocket.setKeepAlive(false);
			OutputStream mOutputStream = mStatusSocket.getOutputStream();
			mStatusPrintWriter = new PrintWriter(mOutputStream);
			InputStream mInputStream = mStatusSocket.getInputStream();
			InputStreamReader in = new InputStreamReader(mInputStream);
			mStatusBufferedReader = new BufferedReader(in);
			// Each round sends one status request and reads exactly one reply line, so requests
			// and replies stay paired.
			while (!operationIsCancled() && !done && transferTimeout > 0) {
				mStatusPrintWriter.write("l copy=status:\n");
				mStatusPrintWriter.flush();
				String line = mStatusBufferedReader.readLine();
				if (line == null) {
					writeOk = false;
					break;
				}
				HashMap<String, String> result = parseResponse(line);
				// Unparsable replies are skipped without touching the stall counter.
				if (result == null) {
					continue;
				}
				String temp = result.get(TOTAL_SIZE);
				if (temp != null) {
					totalSize = Long.parseLong(result.get(TOTAL_SIZE));
				}

				temp = result.get(CURRENT_SIZE);
				if (temp != null) {
					currentLoad = Long.parseLong(result.get(CURRENT_SIZE));
				}

				// Example: with totalsize 1000, a reply of 300 publishes 300 bytes, a repeated 300
				// counts one stalled poll, and 1000 publishes the remaining 700 and ends the loop.
				if (currentLoad == totalSize) {
					if (localLastSize < currentLoad) {
						publishCrrentProcess(currentLoad - localLastSize);
					}
					done = true;
					totalSize = 0;
					currentLoad = 0;
					localLastSize = 0;
					Log.d(TAG, "finish transfer " + mCurfileName);
				} else {
					if (currentLoad != -1) {
						if (currentLoad == localLastSize) {
							transferTimeout--;
						} else {
							if (localLastSize < currentLoad) {
								publishCrrentProcess(currentLoad - localLastSize);
								localLastSize = currentLoad;
							}
							transferTimeout = mTransferTimeout;
						}
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						mErrorMsg = mAppContext
								.getString(R.string.write_internal_failed);
						mErrorCode = ERROR_WRITE_FAILED;
						writeOk = false;
						break;
					}
				}
			}
			// The counter reaches zero only when the loop ended by stalling; cancel and completion
			// leave it positive.
			if (transferTimeout == 0) {
				Log.d(TAG, "Transfer timeout");
				mErrorMsg = "Transfer time out!!";
				mErrorCode = ERROR_TIME_OUT;
				ok = false;
			} else {
				ok = writeOk;
			}
		} catch (IOException ex) {
			Log.d(TAG, "get status IoException ," + ex.toString());
		} finally {
			if (mStatusSocket != null) {
				try {
					if (mStatusPrintWriter != null) {
						mStatusPrintWriter.close();
					}
					if (mStatusBufferedReader != null) {
						mStatusBufferedReader.close();
					}
					mStatusSocket.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return ok;

	}
	
	/**
	 * Uses the title of the first track whose URL ends the device path. For example,
	 * "/media/usb/a.flac" matches trackUrl "usb/a.flac". Files found inside a scanned folder
	 * usually match none and fall back to the last path segment.
	 */
	private String getCurFileName(ArrayList<TrackFileInfo> tfArray,
			String curTrack) {
		String ret = null;
		for (TrackFileInfo tr : tfArray) {
			Log.d(TAG, "trackfile = " + curTrack + " fileInfo.trackUrl = "
					+ tr.trackUrl);
			if (curTrack.endsWith(tr.trackUrl)) {
				ret = tr.trackTitle;
				break;
			}
		}
		if (ret == null) {
			ret = curTrack.substring(curTrack.lastIndexOf("/") + 1,
					curTrack.length());
		}
		return ret;

	}
	
	/**
	 * Sends one copy command per scanned file on a single socket and stops at the first failure,
	 * cancel or lack of space. It returns true only if the loop ran through or was cancelled after
	 * a successful status phase.
	 */
	protected boolean copyFile(ArrayList<TrackFileInfo> tfArray, String desPath) {
		HashMap<String, String> hashMap = getFtpMediaFiles(tfArray, desPath);
		if (hashMap == null || hashMap.size() == 0) {
			Log.d(TAG, "getFtpMediaFiles failed");
			return false;
		}
		boolean ok = false;
		try {
			OnGetSocketFactoryListener onGetSocketFactoryListener = AppContext
					.getInstance().mOnGetSocketFactoryListener;

			mSocket = new Socket();
			mSocket.setSoTimeout(CONNECT_TIME_OUT);

			if (onGetSocketFactoryListener != null) {
				onGetSocketFactoryListener.bindSocket(mSocket);
			}
			mSocket.connect(new InetSocketAddress(AppContext.getInstance()
					.mAddrDevice.getHostAddress(), AppContext.mQueryPort));
			mSocket.setKeepAlive(false);
			OutputStream mOutputStream = mSocket.getOutputStream();
			mPrintWriter = new PrintWriter(mOutputStream);
			InputStream mInputStream = mSocket.getInputStream();
			InputStreamReader in = new InputStreamReader(mInputStream);
			mBufferedReader = new BufferedReader(in);
			boolean isDone = true;
			Iterator iter = hashMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				mCurFileCount++;
				System.out.println("key= " + entry.getKey() + " and value= "
						+ entry.getValue());
				String value = (String) entry.getValue();
				String key = (String) entry.getKey();
				// Parent folder of the destination: "/sd/music/Album/a.flac" gives
				// "/sd/music/Album", used for the space check and the progress label.
				String destPath = value.substring(0,
						value.lastIndexOf('/') == -1 ? value.length() : value
								.lastIndexOf('/'));
				String name = Str.getLastName(destPath);
				mToPath = (name == null) ? destPath : name + "(" + destPath
						+ ")";
				// The device protocol expects paths under "/media"; "usb/a" and "/usb/a" both
				// become "/media/usb/a".
				String srcPath = "/media" + (!key.startsWith("/") ? "/" : "")
						+ key;
				String despath = "/media" + (!value.startsWith("/") ? "/" : "")
						+ value;
				mCurfileName = getCurFileName(tfArray, srcPath);
				if (checkIfLeftSizeEnough(destPath,mFileSizeList.get(mCurFileCount-1))) {
					// Publishes 0% once, just before the first command, so listeners see the start
					// even if the first file is slow.
					if (!mInitState) {
						mInitState = true;
						publishProgress(0);
					}
					String cmd = "j srcpath=" + srcPath + ":" + "despath="
							+ despath + ":" + "\n";
					Log.d(TAG, "cmd = " + cmd);
					mPrintWriter.write(cmd);
					mPrintWriter.flush();
					String sret = mBufferedReader.readLine();
					String response = null;
					if (sret != null) {
						HashMap<String, String> result = parseResponse(sret);
						response = result.get("result");
						// The first reply line may carry no result; one more line is read before
						// giving up.
						if (TextUtils.isEmpty(response)) {
							sret = mBufferedReader.readLine();
							response = sret == null ? null : parseResponse(sret).get("result");
						}
						if (TextUtils.isEmpty(response)) {
							isDone = false;
							{
								Log.d(TAG, "Device Copy failed");
							}
							break;
						} else if (response.equals("ok")) {
							if (!handleStatus()) {
								isDone = false;
								break;
							}
							mFileChangeCallBack.OnFileCopy(srcPath,despath);
						} else if (response.startsWith("failed")) {
							// A reply like "failed 1004 nospace" splits into three tokens, and the
							// second becomes the error code reported later.
							String[] errorString = response.split(" ");
							if (errorString.length >= 3) {
								mErrorCode = errorString[1];
							}
							Log.d(TAG, "Device Copy failed,mErrorCode = "
									+ mErrorCode);
							isDone = false;
							break;
						}
					} else {
						Log.d(TAG, "Device Copy failed");
						isDone = false;
						break;
					}
					if (!operationIsCancled()) {
						Log.d(TAG, "response = " + sret);
						try {
							// The pause between files is skipped and the loop ends as soon as a
							// cancel is seen.
							Thread.sleep(300);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						break;
					}
				} else {
					// Reports the device's free space and the file that did not fit, using the
					// size recorded for this entry.
					mErrorMsg = String.format(
							mAppContext
									.getString(R.string.device_not_enough_storage),
							mDeviceAvaiSize, mCurfileName);
					isDone = false;
					break;
				}
			}
			ok = isDone;
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (mSocket != null) {
				if (mPrintWriter != null) {
					mPrintWriter.close();
				}
				try {
					if (mBufferedReader != null) {
						mBufferedReader.close();
					}
					mSocket.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		Log.d(TAG, "copy end ,return now");
		return ok;
	}

	@Override
	protected Object doInBackground(Object... arg) {
		ArrayList<TrackFileInfo> tfArray = (ArrayList<TrackFileInfo>) arg[0];
		String desPath = (String) arg[1];
		mStartTime = System.currentTimeMillis();
		mToPath = desPath;
		// The source label is the folder part of the first track URL when Str.getPrefix finds one,
		// otherwise the URL as given.
		mFromPath = Str.getPrefix(tfArray.get(0).trackUrl) != null?Str.getPath(tfArray.get(0).trackUrl):tfArray.get(0).trackUrl;
		// New lists per run, so the index-aligned size list and the destination list start empty.
		mDesFilePathArray = new ArrayList<String>();
		mFileSizeList = new ArrayList<Long>();
		return copyFile(tfArray, desPath);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Cancel is checked before the result, so a cancelled run is never reported as success or
		// failure.
		if (operationIsCancled()) {
			if (mfmProCallback != null) {
				mfmProCallback.onProgress(-1, 0, 0, null, null, null, -1);
			}
			if (mftpTaskCallBack != null) {
				mftpTaskCallBack.onCancled(mDesFilePathArray);
			}
		} else {
			if ((Boolean) result) {
				System.out.println("Download Sucessful!");
				if (mftpTaskCallBack != null) {
					mftpTaskCallBack.onSuccess(null,mDesFilePathArray);
				}
			} else {
				if (mfmProCallback != null) {
					mfmProCallback.onProgress(-1, 0, 0, null, null, null, -1);
				}
				if (mftpTaskCallBack != null) {
					// Error codes are numeric strings from this class or the device reply; 0 is
					// sent when none was set.
					mftpTaskCallBack.onFailed(mErrorCode==null?0:Integer.parseInt(mErrorCode), mErrorMsg,mDesFilePathArray);
				}
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		long endTime = System.currentTimeMillis();
		// Bytes per second since the task started: 5,000,000 bytes after 2500 ms gives 2,000,000.
		long speed = mCurDownloadFileSize * 1000 / (endTime - mStartTime);
		if (mfmProCallback != null) {
			mfmProCallback.onProgress(progress[0], mCurFileCount, mTotalFileCount, mCurfileName, mFromPath, mToPath, speed);
		}
	}

}
