/*
 * Runs one of three FTP jobs chosen by an integer command code, with its parameters passed in a
 * HashMap. The jobs are: create a directory, collect root directories whose names look like
 * "usbN", or filter a list of directory paths down to those holding a music file at any depth.
 * executeCmd opens the connection, does the work and disconnects. The command code is kept in mCmd
 * so that onPostExecute knows which result list to pass to the callback; CMD_MKDIR never calls the
 * callback.
 */
package com.minelix.solo.fileManageTask;

import com.minelix.solo.util.MusicSuffix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.net.ftp.FTPFile;

public class NormalOperationTask extends BaseTask {
	public static final int CMD_MKDIR = 1000;
	public static final int CMD_CHECK_USB_DIR = 1001;
	public static final int CMD_CHECK_DIR_TRACKS = 1002;
	/**
	 * Key under which CMD_CHECK_DIR_TRACKS expects an ArrayList<String> of directory paths.
	 */
	public static final String DIR_PATH_ARRRY = "dir_path_array";
	/**
	 * Key under which CMD_MKDIR expects the single directory path as a String.
	 */
	public static final String DIR_PATH = "dir_path";

	/**
	 * Filled by CMD_CHECK_DIR_TRACKS with those input paths that contain music, in input order.
	 */
	private ArrayList<String> mResultDirPathArray;
	public NormalOperationCallback mNormalOperationCallback;
	/**
	 * Root names gathered by CMD_CHECK_USB_DIR; nothing clears it, so running the same instance
	 * again would append to the earlier names.
	 */
	private ArrayList<String> mFileLists = new ArrayList<String>();
	public int mCmd;

	public static interface NormalOperationCallback{
		public void onResult(boolean result,Object obj);
	}

	public NormalOperationTask(NormalOperationCallback callback){
		mNormalOperationCallback = callback;

	}
	@Override
	protected Object doInBackground(Object... arg0) {
		// arg0[0] must be an Integer command code and arg0[1] a HashMap of parameters, otherwise
		// the casts throw ClassCastException.
		int cmd = (Integer) arg0[0];
		mCmd = cmd;
		return executeCmd(cmd,(HashMap<String, Object>)arg0[1]);
	}

	@Override
	protected void onPostExecute(Object result) {
		// For CMD_CHECK_USB_DIR the flag is true whenever the root listing succeeded, even if no
		// directory matched.
		if(CMD_CHECK_USB_DIR == mCmd){
			if(mNormalOperationCallback != null){
				mNormalOperationCallback.onResult((Boolean) result, mFileLists);
			}
		}else if(CMD_CHECK_DIR_TRACKS == mCmd){
			if(mNormalOperationCallback != null){
				mNormalOperationCallback.onResult((Boolean) result, mResultDirPathArray);
			}
		}
	}

	/**
	 * Depth-first search that returns true at the first file accepted by MusicSuffix.isMusicFile;
	 * e.g. "music" holding folder "a" with "x.mp3" lists "/music", recurses into "music/a", finds
	 * x.mp3 and returns true at each level.
	 */
	public boolean checkMusicDirs(String dirpath){

		boolean result = false;
		FTPFile[] dirfiles = null;
		try {
			// The path is made absolute and converted by FtpTaskUtil before listing; the recursive
			// calls pass unprefixed paths, and the slash is added here again.
			dirfiles = ftpClient.listFiles(FtpTaskUtil.getStringUtf8ToISO8859(dirpath.startsWith("/") ? dirpath : "/" + dirpath));
			// With a null listing, the path itself is judged as a file name.
			if(dirfiles == null){
				if(MusicSuffix.isMusicFile(dirpath)){
					return true;
				}else{
					return false;
				}
			}
			for(FTPFile f : dirfiles){
				if(f.isFile() && MusicSuffix.isMusicFile(f.getName())){
					return true;
				}else if(f.isDirectory()){
					result = checkMusicDirs(dirpath + "/" + f.getName());
					if(result){
						return result;
					}
				}
			}
		} catch (IOException e) {
			// An IOException at any level makes that branch count as holding no music.
			e.printStackTrace();
		}

		return result;
	}

	public ArrayList<String> checkMusicDirs(ArrayList<String> dirPathArray){
		ArrayList<String> dirPathResult = new ArrayList<String>();
		for(String path : dirPathArray){
			boolean result = checkMusicDirs(path);
			if(result){
				dirPathResult.add(path);
			}
		}
		return dirPathResult;
	}

	private boolean executeCmd(int cmd,HashMap<String, Object> paramsMap){
		boolean result = false;
		switch(cmd){
		case CMD_MKDIR:{

			openConnection();
			String dir = (String) paramsMap.get(DIR_PATH);
			checkDir(dir, true);
			if(ftpClient.isConnected()){
				disconnect();
			}
			break;
		}
		case CMD_CHECK_DIR_TRACKS:{

			openConnection();
			ArrayList<String> pathArray = (ArrayList<String>) paramsMap.get(DIR_PATH_ARRRY);
			mResultDirPathArray = checkMusicDirs(pathArray);
			if(mResultDirPathArray.size() > 0){
				result = true;
			}

			if(ftpClient.isConnected()){
				disconnect();
			}

			break;
		}
		case CMD_CHECK_USB_DIR:{

			openConnection();
			try{
				FTPFile[] filesftp = ftpClient.listFiles("/");
				if (filesftp.length > 0) {
					for (FTPFile file : filesftp) {
						// The name must be exactly four characters and start with "usb": "usb1"
						// matches, while "usb" and "usb10" do not.
						if (file.isDirectory() && file.getName().length() == 4 && file.getName().startsWith("usb")) {
							mFileLists.add(file.getName());
						}
					}
				}
				// Reached only if the listing did not throw; the finally block disconnects on both
				// paths.
				result = true;
			}catch(IOException e){
				e.printStackTrace();
			}finally{
				if(ftpClient.isConnected()){
					disconnect();
				}
			}

			break;
		}
		default:
			break;
		}

		return result;
	}
}
