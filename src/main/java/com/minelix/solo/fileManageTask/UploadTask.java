/*
 * Uploads a list of local track files to an FTP server, into a path relative to the server's
 * working directory. Each file is copied or moved, and can optionally be placed in a server
 * subfolder named after its local parent folder. doInBackground connects, resolves the target and
 * calls upload for each file in order, stopping at the first failure or on cancellation. upload
 * checks free space, stores the file in binary mode and notifies the file-change callback. Bytes
 * reported by the copy-stream listener add up to a percentage of the total size, which
 * onProgressUpdate forwards with a speed, and onPostExecute hands mHandledFiles to the result
 * callback.
 */
package com.minelix.solo.fileManageTask;

import com.minelix.library.basis.Log;
import com.minelix.library.text.Str;
import com.minelix.solo.R;
import com.minelix.solo.fileManageUnity.FileChangeCallBack;
import com.minelix.solo.fileManageUnity.FileManagerCallBack;
import com.minelix.solo.fileManageUnity.FileManagerProgressCallback;
import com.minelix.solo.fileManageUnity.TrackFileInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

/**
 * upload file
 *
 */
public class UploadTask extends BaseTask{

    private long mTotalFileSize = 0;
    /**
     * Bytes sent across all files, added to by the copy-stream listener and never reset between
     * files.
     */
    private long mCurReadFileSize = 0;
    private static String TAG = "UploadTask";
    private long mStartTime;
    /**
     * What it holds depends on the mode: folder paths in folder mode, remote file paths for a
     * plain copy, local source paths for a move, and for a move with entries also the source
     * folder and destination.
     */
    private ArrayList<String> mHandledFiles;
    private ArrayList<Long> mFileSizeList;
    private ArrayList<TrackFileInfo> mMediaPath;
    private int mTotalFileCount = 0;
    private int mCurFileCount = 0;
    /**
     * When true, each file goes into a server subfolder named after its local parent folder.
     */
    private boolean mIsFolder = false;
    /**
     * When true, the local file is deleted after a successful store and the change is reported as
     * a move.
     */
    private boolean mIsMove = false;
    private FileManagerCallBack<String> mftpTaskCallback;
    private FileManagerProgressCallback mfmProCallback;
    private FileChangeCallBack mFileChangeCallBack;
    private String mCurfileName;
    private boolean mInitState = false; // initial state, to let controller
                                        // notified the task started
    private int mError_code;
    private String mErrorMsg;

    private String mFromPath, mToPath;

    public UploadTask(FileManagerProgressCallback fmProCallback, boolean isfolder, boolean ismove,
            FileManagerCallBack<String> ftpCallback, FileChangeCallBack fcallback) {

        mIsFolder = isfolder;
        mIsMove = ismove;
        mftpTaskCallback = ftpCallback;
        mfmProCallback = fmProCallback;
        mFileChangeCallBack = fcallback;
        mError_code = 0;
        mErrorMsg = null;
    }

    @Override
    protected Object doInBackground(Object... param) {

        // This early return sets no message, so onFailed would receive a null message.
        if (!openConnection()) {
            Log.d(TAG, "ftp connect to device failed!!!");
            return false;
        }

        mStartTime = System.currentTimeMillis();
        mFileSizeList = new ArrayList<Long>();
        mHandledFiles = new ArrayList<String>();
        mMediaPath = (ArrayList<TrackFileInfo>) param[0];
        // Checked here because get(0) below needs at least one entry.
        if (mMediaPath.isEmpty()) {
            mErrorMsg = "没有文件";
            disconnect();
            return false;
        }
        String path = Str.getPath(mMediaPath.get(0).trackUrl);
        String lastName = Str.getLastName(path);
        mFromPath = null == lastName ? path : (lastName + "(" + path + ")");

        String currentDir = null;
        try {
            // The server's working directory is the base that desPath is appended to.
            currentDir = ftpClient.printWorkingDirectory();
        } catch (IOException e) {
            mErrorMsg = e.toString();
            disconnect();
            return false;
        }

        if (null == currentDir) {
            mErrorMsg = "网络连接错误";
            disconnect();
            return false;
        }

        String desPath = (String) param[1];
        lastName = Str.getLastName(desPath);
        mToPath = null == lastName ? desPath : (lastName + "(" + desPath + ")");

        // E.g. working directory "/home" with desPath "music" or "/music" gives "/home/music".
        final String ftp_mkdir = currentDir
                + (desPath.startsWith("/") ? desPath : ("/" + desPath));

        String desDirname;

        boolean result = false;

        int uploadSuccessFileCount = 0;

        if (mMediaPath.size() > 0) {
            mTotalFileSize = getPhoneTotalFileSize(mMediaPath);
            mTotalFileCount = mMediaPath.size();

            String folderPath;
            String newfolderPath = null;
            // last folder created on the device, removed again if nothing was uploaded
            String createdFolderPath = null;

            for (TrackFileInfo file : mMediaPath) {
                mCurfileName = file.trackTitle;

                // desDirname is the part of the file's folder after its last slash, so a folder
                // "/sdcard/Album" gives "/home/music/Album"; checkDir runs for every file and the
                // folder is added to mHandledFiles each time, so repeats are possible.
                if (mIsFolder && null != (folderPath = Str.getPath(file.trackUrl))) {
                    desDirname = folderPath.substring(
                            folderPath.lastIndexOf("/") + 1, folderPath.length());
                    newfolderPath = ftp_mkdir + "/" + desDirname;
                    checkDir(newfolderPath, true);

                    Log.d(TAG, "desDirname = " + desDirname + " pastePath = " + newfolderPath);

                    mHandledFiles.add(newfolderPath);
                    // Only the most recent folder is remembered, so the cleanup below can remove
                    // at most one folder.
                    createdFolderPath = newfolderPath;

                } else {
                    newfolderPath = ftp_mkdir;
                }
                // Counted before the upload, so progress shows a 1-based position.
                mCurFileCount++;
                result = upload(file.trackUrl, newfolderPath);
                // The last upload's outcome becomes the task's result.
                if (!result) {
                    Log.d(TAG, "upload failed!!");
                    break;
                } else {

                    uploadSuccessFileCount++;
                }
                // Checked after each file, so a file stored just before the cancel is still
                // counted as a success.
                if (operationIsCancled()) {
                    break;
                }
            }

            // When no file got through, the most recently created folder is removed; upload has
            // already deleted its own partial remote file.
            if (0 == uploadSuccessFileCount) { // all upload files failed
                {
                    if (null != createdFolderPath) {
                        try {
                            ftpClient.rmd(createdFolderPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (mHandledFiles.size() > 0 && mIsMove) {
                // For a move that handled anything, the first track's source folder and the raw
                // desPath are appended after the per-file entries.
                mHandledFiles.add(Str.getPath(mMediaPath.get(0).trackUrl));
                mHandledFiles.add(desPath);
            }
        } else {
            mErrorMsg = "没有文件";
            return false;
        }

        // This path also disconnects after a failed upload; the earlier returns disconnect on
        // their own.
        if (ftpClient != null) {
            disconnect();
        }

        Log.d(TAG, "upload exit!!");

        return result;
    }

    @Override
    protected void onPostExecute(Object arg0) {

        super.onPostExecute(arg0);

        // A cancel overrides the result; unlike the phone copy task, this method does not reset
        // the cancel flag.
        if (operationIsCancled()) {
            if (mfmProCallback != null) {
                mfmProCallback.onProgress(-1, 0, 0, null, null, null, -1);
            }
            if (mftpTaskCallback != null) {
                mftpTaskCallback.onCancled(mHandledFiles);
            }
        } else {
            boolean rt = (Boolean) arg0;

            if (true == rt) {
                System.out.println("RESULT: " + arg0);

                if (mftpTaskCallback != null) {
                    mftpTaskCallback.onSuccess(null, mHandledFiles);
                }
            } else {
                if (mfmProCallback != null) {
                    mfmProCallback.onProgress(-1, 0, 0, null, null, null, -1);
                }

                if (mftpTaskCallback != null) {
                    // mError_code is the server reply read after an IOException, or 0 when the
                    // failure had another cause.
                    mftpTaskCallback.onFailed(mError_code, mErrorMsg, mHandledFiles);
                }
            }
        }

    }

    /**
     * Stores one local file as paste_path + "/" + its name; the transfer settings are applied
     * again for every file.
     */
    private boolean upload(String file, String paste_path) {
        boolean result = false;
        FileInputStream filein = null;
        String desFile = null;
        String netDir = paste_path;

        try {
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.pasv();

            ftpClient.setBufferSize(1024 * 32);
            File localfile = new File(file);
            filein = new FileInputStream(localfile);
            // initiate the progress
            ftpClient.setCopyStreamListener(onUploading());

            Log.d(TAG, "currentDir = " + paste_path);

            netDir = paste_path;
            desFile = netDir + "/" + localfile.getName();

            // available() on a fresh FileInputStream serves as the file size. Returning false here
            // clears desFile first, so finally leaves any existing remote file alone.
            if (!checkIfLeftSizeEnough(paste_path, filein.available())) {
                // The message is built from a string resource with the device's free size and the
                // current track title.
                mErrorMsg = String.format(mAppContext.getString(R.string.device_not_enough_storage),
                        mDeviceAvaiSize, mCurfileName);
                desFile = null;
                return false;
            }

            // The first file to pass the space check publishes 0 before its transfer begins.
            if (!mInitState) {
                mInitState = true;
                publishProgress(0);
            }

            // The remote name is converted by FtpTaskUtil; the listener installed above reports
            // chunks while storeFile runs.
            result = ftpClient.storeFile(FtpTaskUtil.getStringUtf8ToISO8859(desFile),
                    new BufferedInputStream(filein));

            if (result) {
                // A move deletes the local file and records the local path; in folder mode a copy
                // records nothing here because its folder is already listed.
                if (mIsMove) {
                    localfile.delete();
                    mHandledFiles.add(file);
                    mFileChangeCallBack.OnFileMove(localfile.getAbsolutePath(), desFile);
                } else {
                    if (!mIsFolder) {
                        mHandledFiles.add(desFile);
                    }
                    mFileChangeCallBack.OnFileCopy(localfile.getAbsolutePath(), desFile);
                }
            }
            Log.d(TAG, "Rreturn now");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = false;
        } catch (IOException ie) {
            Log.d(TAG, "IOException " + ie);
            ie.printStackTrace();
            result = false;

            try {
                Log.d(TAG, "IoException,so try to get Error code!");
                // getReply reads the server's next reply code for onFailed; if that also fails,
                // the code stays unchanged.
                mError_code = ftpClient.getReply();

            } catch (IOException e) {
                Log.d(TAG, "e = " + e.toString());
            }

        } finally {
            // A failed store removes whatever reached the server; desFile is null when failing
            // before the name was built or after a failed space check.
            if (!result && null != desFile) {
                try {
                    ftpClient.deleteFile(FtpTaskUtil.getStringUtf8ToISO8859(desFile));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != filein) {
                try {
                    filein.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    private CopyStreamListener onUploading() {
        final long megsTotal = 0;
        return new CopyStreamListener() {
            @Override
            public void bytesTransferred(CopyStreamEvent event) {
                // Forwards the event's values to the three-argument form, so both forms update one
                // shared counter.
                bytesTransferred(event.getTotalBytesTransferred(), event.getBytesTransferred(),
                        event.getStreamSize());
            }

            @Override
            public void bytesTransferred(long totalBytesTransferred, int bytesTransferred,
                    long streamSize) {
                // Adds the per-chunk count rather than totalBytesTransferred, so the sum runs
                // across files: with 4,000,000 bytes in total, 1,000,000 sent gives 25.
                mCurReadFileSize = mCurReadFileSize + bytesTransferred;
                Integer a = (int) ((mCurReadFileSize * 100) / mTotalFileSize);

                // publish progress
                publishProgress(a);
            }
        };
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        
        long cur = System.currentTimeMillis();
        // Bytes per second since the connection was opened, e.g. 3,000,000 bytes after 6000 ms
        // gives 500,000.0.
        double speed = (mCurReadFileSize* 1000.0) / (cur - mStartTime);
        if (null != mfmProCallback) {
            mfmProCallback.onProgress(values[0], mCurFileCount, mTotalFileCount, mCurfileName,  mFromPath, mToPath, speed);
        }
    }
}
