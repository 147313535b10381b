/*
 * Moves tracks and folders on the device in the background and reports progress, completion,
 * cancellation or failure through the callbacks given to the constructor. By default it walks the
 * FTP tree to map each music file to its destination and sends one move command per file over a
 * socket. For each file it polls a second socket for progress, deletes the FTP source, and finally
 * removes the emptied source folders. The other path renames each item over FTP. Progress is kept
 * in shared byte and file counters that getFtpMediaFiles fills before any move starts, so that
 * walk must run first.
 */
package com.minelix.solo.fileManageTask;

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

public class MoveTask extends BaseTask {

	private String TAG = "MoveTask";

	private FileChangeCallBack mFileChangeCallBack;
	private FileManagerCallBack<String> mftpTaskCallback;
	private FileManagerProgressCallback mfmProCallback;
	private String errorMsg = null;
	private Socket mSocket = null;
	private Socket mStatusSocket= null;
	private PrintWriter mPrintWriter;
	private BufferedReader mBufferedReader;
	private PrintWriter mStatusPrintWriter ;
	private BufferedReader mStatusBufferedReader;
	/**
	 * Each poll in handleStatus sleeps 50 ms, so 600 polls without progress add up to roughly 30
	 * seconds plus read time before the move is declared timed out.
	 */
	private int mTransferTimeout = 600;  //无进度时的最大轮询次数
	/**
	 * Used in milliseconds as the read timeout on both the command socket and the status socket.
	 */
	private int CONNECT_TIME_OUT = 30*1000;  
	private long mStartTime;

	/**
	 * Selects moveByServerCmd in doInBackground and also which error field onPostExecute reports:
	 * mErrorMsg for the command path, errorMsg for the FTP rename path.
	 */
	private boolean mIsMoveByServerCmd = true;   /*默认使用cmd移动*/
	private long mTotalFileSize = 0;
	private long mCurReadFileSize = 0;
	private String mErrorMsg;
	private String ERROR_TIME_OUT = "1005";
	private String ERROR_WRITE_FAILED = "1006";

	private String mErrorCode;          /* 错误码以及msg*/
	private int mTotalFileCount = 0;

	private int mCurFileCount = 0;

	private boolean mInitState = false;
	private static String TOTAL_SIZE = "totalsize";
	private static String CURRENT_SIZE = "currentsize";
	/**
	 * Bytes moved so far across all files; handleStatus reports only deltas, so this is the
	 * running sum used for both percent and speed.
	 */
	private long mCurDownloadFileSize = 0;
	private String mWorkingDirectory;

	/**
	 * Paths handed to every result callback: folder destinations, the destination root when plain
	 * tracks were moved, then the parent of the first source.
	 */
	private ArrayList<String> mDesFilePathArray;
	private String mFromPath;
	private String mToPath;
	private String mCurfileName;
	private boolean mNeedRecursion = true;
	/**
	 * Source subdirectories in the order they were discovered, parents before children, so they
	 * can be removed deepest first after the move.
	 */
	private ArrayList<String> mDirecorys;
	/**
	 * One size per mapped file, appended in the same order as entries go into the file map, so
	 * moveByServerCmd can look up the current file's size by mCurFileCount - 1.
	 */
	private ArrayList<Long> mFileSizeList;
	
	
	public MoveTask(FileManagerCallBack<String> callback, FileManagerProgressCallback procallback,
			FileChangeCallBack fcallback) {
		super();
		mftpTaskCallback = callback;
		mFileChangeCallBack = fcallback;
		mfmProCallback = procallback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		@SuppressWarnings("unchecked")
		ArrayList<TrackFileInfo> trackFilePathList = (ArrayList<TrackFileInfo>) params[0];
		// params[0] is a non-empty list of TrackFileInfo and params[1] is the destination path; an
		// empty list would fail here on get(0).
		String srcPrefix = Str.getPrefix(trackFilePathList.get(0).trackUrl);
		mStartTime = System.currentTimeMillis();
		mDirecorys = new ArrayList<String>();
		
		// When the first URL has no prefix it is shown as the source as is, otherwise only its
		// path part is kept.
		mFromPath = srcPrefix==null ? trackFilePathList.get(0).trackUrl : Str.getPath(trackFilePathList.get(0).trackUrl);
		
		mToPath = (String) params[1];
		mDesFilePathArray = new ArrayList<String>();
		mFileSizeList = new ArrayList<>();
		if (mIsMoveByServerCmd == true) {
			return moveByServerCmd(trackFilePathList, (String) params[1]);
		} else {
			return move(trackFilePathList, (String) params[1]);
		}

	}
	
	@Override
	public void setCancled(){
		if(mSocket != null && mSocket.isConnected()){
			// Asks the device to abort the running copy on the command socket; the flag set below
			// is what the loops in moveByServerCmd and handleStatus check to stop.
			mPrintWriter.write("k copy=abort:\n");
		}
		mIsCancled = true;
	}
	

	@Override
	protected void onPostExecute(Object obj) {
		// Cancellation wins over the returned value; progress -1 tells the progress listener the
		// operation has ended without success.
		if (operationIsCancled()) {
			if (mfmProCallback != null) {
				mfmProCallback.onProgress(-1, 0, 0, null, null, null, -1);
			}
			
			if (mftpTaskCallback != null) {
				mftpTaskCallback.onCancled(mDesFilePathArray);
			}
		} else if ((Boolean) obj == true) {
			if (mftpTaskCallback != null) {
				mftpTaskCallback.onSuccess("" ,mDesFilePathArray);
			}
		} else {
			
			if (mfmProCallback != null) {
				mfmProCallback.onProgress(-1, 0, 0, null, null, null, -1);
			}
			
			if (mftpTaskCallback != null) {
				mftpTaskCallback.onFailed(0,mIsMoveByServerCmd ? mErrorMsg : errorMsg,mDesFilePathArray);
			}
		}

		super.onPostExecute(obj);
	}

	private void publishCrrentProcess(long exactlySize) {
		Integer percent = 0;
		
		mCurDownloadFileSize += exactlySize;
		// Percent of all bytes to move, for example 500 cumulative bytes out of a 2000-byte total
		// gives 25.
		percent = (int) (mCurDownloadFileSize * 100 / mTotalFileSize);
		
		publishProgress(percent);
	}

	/**获取状态 */
	private boolean handleStatus() {
		int timeout = mTransferTimeout;
		boolean runStatus = false;
		try{
			 long totalSize = 0;
			 long currentSize = 0;
			 int status = 0;
			OnGetSocketFactoryListener mOnGetSocketFactoryListener = AppContext.getInstance()
					.mOnGetSocketFactoryListener;
			mStatusSocket = new Socket();
			mStatusSocket.setSoTimeout(CONNECT_TIME_OUT);
			if (mOnGetSocketFactoryListener != null) {
				mOnGetSocketFactoryListener.bindSocket(mStatusSocket);
			}
			mStatusSocket.connect(new InetSocketAddress(AppContext.getInstance().mAddrDevice.getHostAddress(),
	                AppContext.getInstance().mQueryPort));
			mStatusSocket.setKeepAlive(false);
			OutputStream mStatusOutputStream = mStatusSocket.getOutputStream();
			mStatusPrintWriter = new PrintWriter(mStatusOutputStream);
			InputStream mStatusInputStream = mStatusSocket.getInputStream();
			InputStreamReader inputReader = new InputStreamReader(mStatusInputStream);
			mStatusBufferedReader = new BufferedReader(inputReader);
			
			  long perSecProgress = 0;
			  
			while(true){
				// After status becomes 1 this branch is skipped and control falls to the checks
				// below, which return true unless the poll budget ran out or the task was
				// cancelled.
				if (!operationIsCancled() && status == 0) {
					if(timeout >0 ){
						mStatusPrintWriter.write("l copy=status:\n");
						mStatusPrintWriter.flush();
						String status_info = mStatusBufferedReader.readLine();
						if (status_info == null) {
							break;
						}
						HashMap<String, String> response = parseResponse(status_info);
						// An unparseable line is skipped without spending the poll budget.
						if (response == null) { 
							continue;
						}
						String total = response.get(TOTAL_SIZE);
						if(total != null){
							totalSize = Long.parseLong(total);
						}
						String current = response.get(CURRENT_SIZE);
						if(current != null){
							currentSize = Long.parseLong(current);
						}
						
						// Finished file: publish whatever remains since the last report, e.g. 1000
						// total, 800 already reported, publishes 200.
						if (currentSize == totalSize) {
							if (perSecProgress < currentSize){
								publishCrrentProcess(currentSize - perSecProgress);
							}
							
							totalSize = 0;
							currentSize = 0;
							perSecProgress = 0;
							status = 1;
							continue;
						} else if( currentSize == -1){
							mErrorMsg = mAppContext.getString(R.string.write_internal_failed);
							mErrorCode = ERROR_WRITE_FAILED;
							runStatus = false;
							break;
						} else {
							//避免无进度调用publishCrrentProcess
							if ((currentSize != perSecProgress) ) {
								// Only forward progress is published, e.g. last 300 and now 800
								// publishes 500; any change restores the full poll budget.
								if (perSecProgress < currentSize){
									publishCrrentProcess(currentSize - perSecProgress);
									perSecProgress = currentSize;
								}
								timeout = mTransferTimeout;
							} else {
								// An unchanged size spends one poll; at zero the outer condition
								// fails and the timeout branch below ends the loop.
								timeout--;
							}
							
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						}
					}
				}
				
				if(timeout == 0){
					Log.d(TAG,"Transfer timeout");
					mErrorMsg = "Transfer time out!!";
					mErrorCode = ERROR_TIME_OUT;
					runStatus = false;
					break;
				}
				if(operationIsCancled()){
					break;
				}
				runStatus = true;
				break;
			}
		
		}catch(IOException e){
			Log.d(TAG, "get status IoException ,"+ e.toString());
		}finally{
			if(mStatusSocket != null){
				try {
					if(mStatusPrintWriter != null){
						mStatusPrintWriter.close();
					}
					if(mStatusBufferedReader != null){
						mStatusBufferedReader.close();
					}
					
					mStatusSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			
		}
		
		
		
		return runStatus;
	
	} 
	
	/**
	 * Sums the FTP sizes of the given items relative to the working directory and counts them; any
	 * size the server cannot give makes the whole result 0.
	 */
	private long getTotalFileSize(ArrayList<TrackFileInfo> filePathList) {

		String fileSize = null;
		long fileTotalSize = 0;
		try {
			openConnection();
			if (ftpClient.isConnected()) {
				String workingDirectory = ftpClient.printWorkingDirectory();
				for (TrackFileInfo trackFile : filePathList) {
					String trackUrl;
					if (trackFile.trackUrl.startsWith("/")) {
						trackUrl = trackFile.trackUrl;
					} else {
						trackUrl = "/" + trackFile.trackUrl;
					}
					fileSize = ftpClient.getSize(FtpTaskUtil
							.getStringUtf8ToISO8859(workingDirectory + trackUrl));
					if (fileSize == null) {
						Log.d(TAG, "Can not get file size!");
						return 0;
					} else {
						fileTotalSize += Long.valueOf(fileSize);
						mTotalFileCount++;
					}

				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (ftpClient.isConnected()) {

				try {
					ftpClient.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return fileTotalSize;
	}
	/**
	 * Maps one source path to destination paths for the move: a plain file maps to despath plus
	 * its name, a folder yields its music files and, recursively, its subfolders, and the
	 * destination folder is created on the way. Sizes and counts go into the shared totals as
	 * entries are added.
	 */
	private HashMap<String, String> getFtpMediaFiles(String trackFilePath,
			String despath) {

		HashMap<String, String> fileMap = new LinkedHashMap<String, String>();
		FTPFile[] files = checkIfDirectory(FtpTaskUtil
				.getStringUtf8ToISO8859(trackFilePath));
		String desPath;
		try {
			// checkIfDirectory yields null for something that is not a folder, so this branch
			// handles one file, e.g. "/music/a.mp3" with despath "/usb" maps to "/usb/a.mp3".
			if (files == null) {
				//单文件
				desPath = despath + "/"
						+ trackFilePath.substring(
								trackFilePath.lastIndexOf("/") + 1,
								trackFilePath.length());
				fileMap.put(trackFilePath, desPath);
				String fileSize = ftpClient.getSize(FtpTaskUtil.getStringUtf8ToISO8859(trackFilePath));
				if (fileSize == null) {
					Log.d(TAG, "Can not get file  \"" + trackFilePath
							+ "\" size");
					// A missing size discards the whole map for this item; the caller then skips
					// it.
					fileMap = null;
				} else {
					Long fileSizeL = Long.valueOf(fileSize);
					mFileSizeList.add(fileSizeL);
					mTotalFileSize += fileSizeL;
					mTotalFileCount++;
				}

			} else {

				//文件夹，创建文件夹
				if (files.length > 0) {
					// mkd is relative, so the working directory is reset to the root and then to
					// the destination before creating a folder named after the source folder.
					ftpClient.cwd("/");
					ftpClient.cwd(FtpTaskUtil.getStringUtf8ToISO8859(despath));
					ftpClient.mkd(FtpTaskUtil.getStringUtf8ToISO8859(trackFilePath.substring(trackFilePath.lastIndexOf("/") + 1   , trackFilePath.length())));
				}

				for (FTPFile file : files) {
					// Only music files are moved; other files stay in the source folder. E.g.
					// "/music/a" with "x.mp3" and despath "/usb" maps "/music/a/x.mp3" to
					// "/usb/a/x.mp3".
					if (file.isFile() && MusicSuffix.isMusicFile(file.getName())) {

						desPath = despath
								+ "/"
								+ trackFilePath.substring(trackFilePath
										.lastIndexOf("/") + 1,
										trackFilePath.length()) + "/"
								+ file.getName();
						fileMap.put(trackFilePath + "/" + file.getName(),
								desPath);
						mTotalFileSize += file.getSize();
						mFileSizeList.add(file.getSize());
						mTotalFileCount++;
					}else if(mNeedRecursion == true){
						if (file.isDirectory()) {

							// Recorded before recursing so a parent always precedes its children
							// in mDirecorys.
							mDirecorys.add(trackFilePath + "/" + file.getName());
							String track = trackFilePath + "/" + file.getName();
									// Subfolders recurse into the folder just created, e.g.
									// "/music/a/sub" gets despath "/usb/a" and its files land
									// under "/usb/a/sub".
									String despath1 = despath + "/" + trackFilePath.substring(trackFilePath.lastIndexOf("/") + 1,trackFilePath.length());
									Log.d(TAG, track + " is directory ,new despath = " + despath1);
									HashMap<String, String> fileMap1 = new HashMap<String, String>();
									fileMap1 = getFtpMediaFiles(track, despath1);
									if (fileMap1 != null) {
										fileMap.putAll(fileMap1);
									}
								}
							}
						}
					
			}

		} catch (IOException e) {
			Log.d(TAG, e.toString());
			mErrorMsg = e.toString();
		}

		return fileMap;
	}

	/**
	 * Opens an FTP connection, merges the map of every selected item in list order, and fills
	 * mDesFilePathArray; returns null when the working directory is unknown and disconnects before
	 * returning, so later callers must reconnect.
	 */
	private HashMap<String, String> getFtpMediaFiles(
			ArrayList<TrackFileInfo> filePathList, String despath) {

		HashMap<String, String> mFileMap = new LinkedHashMap<String, String>();

		Log.d(TAG, "");
		try {
			openConnection();
			if (ftpClient.isConnected()) {

				// Kept for moveByServerCmd, which prefixes it to top-level folder paths when
				// removing them.
				mWorkingDirectory = ftpClient.printWorkingDirectory();
				Log.d(TAG, "workingDirectory = " + mWorkingDirectory);
				if (mWorkingDirectory != null) {
					for (TrackFileInfo trackFile : filePathList) {
						String trackFilePath = trackFile.trackUrl;

						if (trackFilePath.startsWith("/") == false) {
							trackFilePath = "/" + trackFilePath;
						}
						HashMap<String, String> fileMap = new HashMap<String, String>();
						fileMap = getFtpMediaFiles(trackFilePath, despath);
						if (fileMap != null) {
							mFileMap.putAll(fileMap);
						}
						
					}
					boolean isHavaFile = false;
					for (TrackFileInfo trackFile : filePathList) {
						String trackFilePath = trackFile.trackUrl;
						if (trackFile.trackSrc == TrackFileInfo.SRC_DEVICE_FOLDER) {
							mDesFilePathArray.add(despath
									+ "/"
									+ trackFilePath.substring(
											trackFilePath.lastIndexOf("/") + 1,
											trackFilePath.length()));
						}else if(trackFile.trackSrc ==TrackFileInfo.SRC_DEVICE_TRACK){
							isHavaFile = true;
						}
					}
					if(isHavaFile ==true){
						mDesFilePathArray.add(despath);
					}
				
					// The parent of the first source, or the whole URL when it has no slash, is
					// added last so the result callbacks also see where files came from.
					String trackFilePath = filePathList.get(0).trackUrl;
					
					
					mDesFilePathArray.add(
							trackFilePath.substring(
									0,(trackFilePath.lastIndexOf("/") == -1 ? trackFilePath.length() : trackFilePath.lastIndexOf("/"))));
				} else {
					return null;
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (ftpClient.isConnected()) {

				try {
					ftpClient.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return mFileMap;
	}

	/**
	 * Returns the title of the first track whose URL is a suffix of the given path, otherwise its
	 * last path segment; files found inside folders usually get the segment.
	 */
	private String getCurFileName(ArrayList<TrackFileInfo> trackFileList, String file){
		  String fileName = null;
		  
		  for (TrackFileInfo trackFileInfo : trackFileList) {
			  Log.d(TAG, "trackfile = " + file + " fileInfo.trackUrl = "+  trackFileInfo.trackUrl);
			if(file.endsWith(trackFileInfo.trackUrl)){
				fileName = trackFileInfo.trackTitle;
				break;
			}
		   
		 
		  }
		  if(fileName == null){
		   fileName = file.substring(file.lastIndexOf("/")+1, file.length());
		  }
		  return fileName;
	}
	
	/**
	 * Moves each mapped file through the device: sends the move command, waits in handleStatus for
	 * it to finish, then deletes the source over FTP and notifies mFileChangeCallBack. Stops at
	 * the first failure, lack of space or cancellation; source folders are removed only when
	 * everything succeeded.
	 */
	private boolean moveByServerCmd(ArrayList<TrackFileInfo> trackFilePathList, String despath) {
		boolean isMoveSuccess = true;

		HashMap<String, String> mFileMap = new HashMap<String, String>();
		mFileMap = getFtpMediaFiles(trackFilePathList, despath);
		// No mapped files, or a failed mapping, counts as a failed move with nothing sent.
		if ((mFileMap != null) && (mFileMap.size() != 0)) {
			try {
				// The FTP connection closed by getFtpMediaFiles is reopened here for deleting
				// sources and removing folders.
				openConnection();
				OnGetSocketFactoryListener mOnGetSocketFactoryListener = AppContext.getInstance()
						.mOnGetSocketFactoryListener;
				mSocket = new Socket();
				mSocket.setSoTimeout(CONNECT_TIME_OUT);
				if (mOnGetSocketFactoryListener != null) {
					mOnGetSocketFactoryListener.bindSocket(mSocket);
				}
				mSocket.connect(new InetSocketAddress(AppContext.getInstance().mAddrDevice.getHostAddress(),
		                AppContext.getInstance().mQueryPort));
				mSocket.setKeepAlive(false);
				OutputStream mOutputStream = mSocket.getOutputStream();
				mPrintWriter = new PrintWriter(mOutputStream);
				InputStream mInputStream = mSocket.getInputStream();
				InputStreamReader inputReader = new InputStreamReader(mInputStream);
				mBufferedReader = new BufferedReader(inputReader);
				Iterator it = mFileMap.entrySet().iterator();
				while (it.hasNext()) {

					if (it.hasNext()) {
						mCurFileCount++;
						Map.Entry<String, String> entry = (Map.Entry<String, String>) it
								.next();
						System.out.println("key= " + entry.getKey()
								+ " and value= " + entry.getValue());
						String desPath = entry.getValue();
						String srcPath = entry.getKey();
						
						int lastIndex = desPath.lastIndexOf('/');
						
						
						
						// The parent of the current destination is what the progress listener
						// shows as the target.
						mToPath = desPath.substring(0,lastIndex == -1? desPath.length() : lastIndex);
						
						if (srcPath.startsWith("/") == false) {
							srcPath = "/" + srcPath;
						}
						// The device command takes paths under "/media", while FTP paths lack it;
						// the prefix is stripped again before the FTP delete.
						srcPath = "/media" + srcPath;
						
						if (desPath.startsWith("/") == false) {
							desPath = "/" + desPath;
						}
						desPath = "/media" + desPath;
						mCurfileName = getCurFileName(trackFilePathList, srcPath);
						
						
						// Each file's own size is checked against free space before its move
						// starts, so files moved earlier stay moved when a later one does not fit.
						if(checkIfLeftSizeEnough(despath, mFileSizeList.get(mCurFileCount-1)) == false){
							isMoveSuccess = false;
							mErrorMsg = String.format(mAppContext.getString(R.string.device_not_enough_storage), mDeviceAvaiSize,mCurfileName);
							break;
						}

						// Reports 0 percent once, just before the first command, so the listener
						// can show the transfer starting.
						if (mInitState == false) {
							mInitState = true;
							publishProgress(0);
						}

						 // 由设备端执行移动
						 String cmd = "j srcpath=" + srcPath + ":despath=" + desPath + ":\n";
					     Log.d(TAG, "cmd = " + cmd);
						 mPrintWriter.write(cmd);
						 mPrintWriter.flush();
						 String response =  mBufferedReader.readLine();
						 Log.d(TAG, "response = " +  response);
						 if(response != null){
							    HashMap<String, String> result = parseResponse(response);
								String resultStatue = result.get("result");
								// "ok" only means the device accepted the command; the move is
								// confirmed by polling its status.
								if(resultStatue.equals("ok")){		
									 boolean handleStatus = handleStatus();
									 if(handleStatus == false){
										 isMoveSuccess = false;
										 break;
									 }
									 
									 ftpClient.deleteFile(FtpTaskUtil
												.getStringUtf8ToISO8859((srcPath.replaceFirst("/media/", "/"))));
									 
									 mFileChangeCallBack.OnFileMove(srcPath, desPath);
									 

									
								}else if(resultStatue.startsWith("failed")){
										
										// A failure reply carries its code as the second
										// space-separated word, e.g. "failed 1003 nospace" sets
										// mErrorCode to "1003"; shorter replies leave it
										// unchanged.
										String [] errorStr = resultStatue.split(" ");
										if(errorStr.length >= 3){
											mErrorCode = errorStr[1];
										}
									isMoveSuccess = false;
									break;
							    }
						    }
						
					}
					if(operationIsCancled()){
						break;
					}
				}
			
				if (operationIsCancled() == false) {
					if (isMoveSuccess == true) {
						if (mDirecorys.size() > 0) {
							// Walks backwards so child folders, recorded after their parents, are
							// removed before them.
							for (int i = mDirecorys.size(); i > 0; i--) {
								ftpClient.removeDirectory(FtpTaskUtil.getStringUtf8ToISO8859(mDirecorys.get(i - 1)));
								Log.d(TAG, "remove direcotry " +  mDirecorys.get(i-1));
							}
						}
                        
						// Top-level source folders are not in mDirecorys and are removed here,
						// using the working directory saved during mapping.
						for (TrackFileInfo trackFile : trackFilePathList) {
							if (1 == trackFile.trackSrc){
								Log.d(TAG, "remove direcotry " +  trackFile.trackUrl);
								ftpClient.removeDirectory(FtpTaskUtil
										.getStringUtf8ToISO8859(mWorkingDirectory + trackFile.trackUrl));
							}
						}
					}
				}
			
			} catch (Exception e) {
				Log.d(TAG, "exception = " + e);
				isMoveSuccess = false;
				e.printStackTrace();
			} finally {
				if(mSocket != null){
					if(mPrintWriter != null){
						mPrintWriter.close();
					}
					try {
						if(mBufferedReader != null){
							mBufferedReader.close();
						}
						
						mSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					
					
				}
				if (ftpClient.isConnected()) {
					try {
						ftpClient.disconnect();
					} catch (IOException e) {
						Log.d(TAG, "ftpClient disconnect failed");
					}
				}
			}
		} else {
			isMoveSuccess = false;
			Log.d(TAG, "getFtpMediaFiles failed");
		}
		return isMoveSuccess;
	}

	/**
	 * Renames each item over FTP into despath under the working directory, e.g. with directory
	 * "/share", URL "music/a.mp3" and despath "/usb", it goes from "/share/music/a.mp3" to
	 * "/share/usb/a.mp3". The first refused rename stops the loop with the server reply as the
	 * error; earlier items stay moved.
	 */
	private boolean move(ArrayList<TrackFileInfo> filePathList, String despath) {
		boolean isSuccess = false;
		try {
			if (!openConnection()) {
				errorMsg = "connect to ftp failed";
				return isSuccess;
			}

			String workingDirectory = ftpClient.printWorkingDirectory();
			for (TrackFileInfo trackFile : filePathList) {
				String trackFilePath = trackFile.trackUrl;
				String trackUrl;
				if (trackFilePath.startsWith("/")) {
					trackUrl = trackFilePath;
				} else {
					trackUrl = "/" + trackFilePath;
				}
				String srcPath = FtpTaskUtil
						.getStringUtf8ToISO8859(workingDirectory + trackUrl);
				String destPath = FtpTaskUtil
						.getStringUtf8ToISO8859((workingDirectory + despath + "/"+ trackFilePath.substring(trackFilePath.lastIndexOf("/") + 1,trackFilePath.length())));

				Log.d(TAG, "moveTask,srcPath = "+srcPath+" despath = "+destPath);
				
				isSuccess = ftpClient.rename(srcPath, destPath);
				if (isSuccess == false) {
					errorMsg =ftpClient.getReplyString();
					return isSuccess;
				}

				Log.d(TAG, isSuccess ? ("File " + srcPath + " move success")
						: ("File " + srcPath + " move failure"));
				System.out.println(ftpClient.getReplyString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		} finally {
			if (ftpClient.isConnected()) {
				try {
					ftpClient.disconnect();
				} catch (IOException e) {
					Log.d(TAG, "ftpClient disconnect failed");
				}
			}
		}
		return isSuccess;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		
		long currentTime = System.currentTimeMillis();
		// Average speed since the task started in bytes per second, e.g. 5,000,000 bytes after
		// 2000 ms gives 2,500,000.
		double currentDownloadSpeed = (double) mCurDownloadFileSize * 1000.0 / (double) (currentTime - mStartTime);		
		
		
		if (mfmProCallback != null) {
			mfmProCallback.onProgress(values[0], mCurFileCount, mTotalFileCount, mCurfileName, mFromPath, mToPath, currentDownloadSpeed);
		}
		
	}
	
}
