/*
 * Keeps a local table of music file paths (music_scan_file) in step with what is on storage and
 * with the system media store, and tells listeners when that table changes. scanAll and scanFiles
 * run on worker threads. They walk folders with searchTracks, which keeps only files whose suffix
 * is in the MPD-except-phone list, and they rewrite or diff the table while holding mLock. They
 * then post listener callbacks to the main thread through mHandler. selfCheck and
 * updatePhoneMeidaGallery feed paths back into scanFiles, getMusicList compares stored rows with
 * MediaStore audio entries, and updateDeviceMediaDatabse sends an MPD database update request.
 */
package com.minelix.solo.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.minelix.ams501lib.communicate.data.DeviceInfo2;
import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.file.ChFile;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.util.EasyRunnable;
import com.minelix.library.util.EasyThread;
import com.minelix.library.util.Version;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 音乐扫描管理器
 *
 */
public class MusicScanManager {
    private static final String TAG = "MusicScanManager";
    Context mContext;
    /**
     * Every listener callback from the worker threads is posted through this main-looper handler,
     * so notifyChange and onSuccess run on the main thread in the order they were posted.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    MusicScanDatabase mMusicScanDatabase;
    /**
     * Taken around each query and write on mMusicScanDatabase, since scans run on their own
     * threads and may overlap each other and calls from the main thread.
     */
    Lock mLock = new ReentrantLock();

    public MusicScanManager(Context context) {
        mContext = context;
        mMusicScanDatabase = new MusicScanDatabase(context);
    }

    //region 更新监听器
    public interface OnUpdateListener {
        /**
         * Called from notifyChange, on whatever thread runs it.
         */
        void onDataChange();
    }

    /**
     * Success is reported when a scan or request ends; onFailed is only called by
     * updateDeviceMediaDatabse, which passes on the MPD error code and description.
     */
    public interface OnFinishListener {
        void onSuccess();

        void onFailed(int ret, String reason);
    }

    /**
     * No locking; the scan code reads this list inside notifyChange, which the scans post to the
     * main thread.
     */
    public ArrayList<OnUpdateListener> mOnUpdateListenerList = new ArrayList<>();

    public void addOnUpdateListener(OnUpdateListener onUpdateListener) {
        mOnUpdateListenerList.add(onUpdateListener);
        Log.d(TAG, String.format("addOnUpdateListener size=%d", mOnUpdateListenerList.size()));
    }

    public void removeOnUpdateListener(OnUpdateListener onUpdateListener) {
        mOnUpdateListenerList.remove(onUpdateListener);
        Log.d(TAG, String.format("removeOnUpdateListener size=%d", mOnUpdateListenerList.size()));
    }

    /**
     * The given source listener is told first, then each registered listener except that same
     * instance, so a source that is also registered hears once; with null as source every
     * registered listener is notified.
     */
    public void notifyChange(OnUpdateListener onUpdateListenerSrc) {
        if (onUpdateListenerSrc != null) {
            onUpdateListenerSrc.onDataChange();
        }
        for (OnUpdateListener onUpdateListener : mOnUpdateListenerList) {
            if (onUpdateListener != onUpdateListenerSrc) {
                onUpdateListener.onDataChange();
            }
        }
    }
    //endregion

    public void scanAll(OnFinishListener onFinishListener) {
        new EasyThread(onFinishListener) {

            @Override
            public void run() {
                // The listener travels as the thread's first stored object and is read back from
                // mObject1.
                OnFinishListener onFinishListener = (OnFinishListener) mObject1;
                Log.d(TAG, "start scanAll");
                // Full rescan from the external storage root: the found files replace what the
                // table held, so paths no longer on disk drop out as well.
                String mPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                ArrayList<FileInfo> fileInfoArrayList = new ArrayList<>();
                fileInfoArrayList.addAll(searchTracks(new File(mPath)));
                ArrayList<ContentValues> contentValuesArrayList = new ArrayList<>();
                for (FileInfo fileInfo : fileInfoArrayList) {
                    ContentValues values = new ContentValues();
                    values.put("file", fileInfo.file);
                    contentValuesArrayList.add(values);
                }
                // Written in one batch under mLock so no other method here reads or writes the
                // table midway.
                mLock.lock();
                mMusicScanDatabase.batchClearAndInsert("music_scan_file", contentValuesArrayList);
                mLock.unlock();
                Log.d(TAG, "finish scanAll");


                // Both posts go to the same main-thread queue, so listeners see the change before
                // onFinishListener gets onSuccess.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyChange(null);
                    }
                });
                mHandler.post(new EasyRunnable(onFinishListener) {
                    @Override
                    public void run() {
                        OnFinishListener onFinishListener = (OnFinishListener) mObject1;
                        if (onFinishListener != null) {
                            onFinishListener.onSuccess();
                        }
                    }
                });

            }
        }.start();
    }

    /**
     * Brings the table in line with disk for each given path on a new thread. A folder is diffed
     * against the rows stored under it, a file is added or dropped by its current suffix and
     * existence, and a path that no longer exists removes its row and every row below it. Null
     * entries are skipped.
     */
    public void scanFiles(String[] scanPaths, OnFinishListener onFinishListener, OnUpdateListener onUpdateListener) {
        // Local EasyThread subclass so the three arguments ride in mObject1 to mObject3 and are
        // cast back in run.
        class MyThread extends EasyThread {

            public MyThread(Object object1, Object object2, Object object3) {
                super(object1, object2, object3);
            }

            @Override
            public void run() {
                String[] scanPaths = (String[]) mObject1;
                OnFinishListener onFinishListener = (OnFinishListener) mObject2;
                OnUpdateListener onUpdateListener = (OnUpdateListener) mObject3;
                // Set when any path changed a row; only then are the listeners notified, while
                // onSuccess is posted every time.
                boolean needUpdate = false;
                for (String scanPath : scanPaths) {
                    if (scanPath == null) {
                        continue;
                    }
                    Log.d(TAG, "check scanPath=" + scanPath);
                    File scanDir = new File(scanPath);
                    if (scanDir.isDirectory()) { //目录
                        // Directory branch: a fresh walk of the folder is compared with what is
                        // already stored under it.
                        ArrayList<FileInfo> fileInfoArrayList = new ArrayList<>();
                        fileInfoArrayList.addAll(searchTracks(new File(scanPath)));
                        ArrayList<ContentValues> contentValuesArrayList = new ArrayList<>();
                        for (FileInfo fileInfo : fileInfoArrayList) {
                            ContentValues values = new ContentValues();
                            values.put("file", fileInfo.file);
                            contentValuesArrayList.add(values);

                        }
                        // Rows already stored under scanPath, read with their ids so that vanished
                        // ones can be deleted by id.
                        ArrayList<FileInfo> firstInDatabaseFileInfoArrayList = new ArrayList<>();
                        mLock.lock();
                        // Prefix match on the stored path: for scanPath "/sdcard/Music", SQLite
                        // compares each row's file with "/sdcard/Music/" as a prefix, or with the
                        // path itself. A sibling folder such as "/sdcard/Music2" does not match.
                        String dirPrefix = scanPath.endsWith("/") ? scanPath : scanPath + "/";
                        Cursor cursor = mMusicScanDatabase.query("music_scan_file", MusicScanEntity.projections, "file=? OR substr(file,1,?)=?", new String[]{scanPath, "" + dirPrefix.length(), dirPrefix}, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                do {
                                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                                    String file = cursor.getString(cursor.getColumnIndexOrThrow("file"));
                                    FileInfo fileInfo = new FileInfo(file, id);
                                    firstInDatabaseFileInfoArrayList.add(fileInfo);
                                } while (cursor.moveToNext());
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        mMusicScanDatabase.checkClose();
                        mLock.unlock();

                        // Two-way diff by exact path string: a stored row missing from the new
                        // walk goes to valueListDelete, and a found file missing from the table
                        // goes to valueListAdd. Example: stored a.ape and b.dsf, found b.dsf and
                        // c.wma gives delete a.ape and add c.wma, and b.dsf is left alone. Each
                        // pass compares every pair, so the cost grows with stored times found.
                        ArrayList<ContentValues> valueListDelete = new ArrayList<>();
                        for (FileInfo fileInfoInDatabase : firstInDatabaseFileInfoArrayList) {
                            Log.d(TAG, "info.file = " + fileInfoInDatabase.file);
                            boolean find = false;
                            for (FileInfo fileInfoSearch : fileInfoArrayList) {
                                if (fileInfoInDatabase.file.equals(fileInfoSearch.file)) {
                                    find = true;
                                    break;
                                }
                            }
                            if (find == false) {
                                ContentValues values = new ContentValues();
                                values.put("_id", fileInfoInDatabase.id);
                                values.put("file", fileInfoInDatabase.file);
                                valueListDelete.add(values);
                            }
                        }

                        ArrayList<ContentValues> valueListAdd = new ArrayList<>();
                        for (FileInfo fileInfoSearch : fileInfoArrayList) {
                            boolean find = false;
                            for (FileInfo fileInfoInDatabase : firstInDatabaseFileInfoArrayList) {
                                if (fileInfoInDatabase.file.equals(fileInfoSearch.file)) {
                                    find = true;
                                    break;
                                }
                            }
                            if (find == false) {
                                ContentValues values = new ContentValues();
                                values.put("file", fileInfoSearch.file);
                                valueListAdd.add(values);
                            }
                        }
                        mLock.lock();
                        // Deletes and inserts go to the database in one batch call under the lock.
                        mMusicScanDatabase.batchDeleteAndInsert("music_scan_file", valueListDelete, valueListAdd);
                        mLock.unlock();
                        if (valueListDelete.size() > 0 || valueListAdd.size() > 0) {
                            needUpdate = true;
                            Log.d(TAG, "folder delete num=" + valueListDelete.size() + ",add num" + valueListAdd.size());
                        }
                        Log.d(TAG, "valueListAdd= " + valueListAdd + " valueListDelete= " + valueListDelete);
                    } else if (scanDir.isFile()) { //文件
                        // Counts as music only if the file exists and its suffix is in the
                        // MPD-except-phone list; the non-short-circuit & evaluates both checks. A
                        // .mp3 file therefore counts as not music, and any row it has is removed.
                        boolean currentlyIsMusic = ChFile.exist(scanPath) & MusicSuffix.isMusicFileMpdExceptPhone(scanPath);

                        ContentValues values = new ContentValues();
                        values.put("file", scanPath);
                        // True when a row with this exact path is already stored.
                        boolean originalIsMusic = false;
                        // The lock stays held from the lookup through the insert or delete, so no
                        // other method here can come between the check and the write.
                        mLock.lock();
                        Cursor cursor = mMusicScanDatabase.query("music_scan_file", MusicScanEntity.projections, "file=?", new String[]{scanPath}, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                originalIsMusic = true;
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        mMusicScanDatabase.checkClose();
                        // Four cases: music and not stored inserts, music and stored keeps the
                        // row, not music and stored deletes, and neither does nothing.
                        if (currentlyIsMusic) {
                            if (!originalIsMusic) {
                                mMusicScanDatabase.insert("music_scan_file", values);
                            }
                        } else {
                            if (originalIsMusic) {
                                mMusicScanDatabase.delete("music_scan_file", "file=?", new String[]{scanPath});
                            }
                        }
                        mLock.unlock();
                        Log.d(TAG, "file has change=" + (currentlyIsMusic != originalIsMusic) + ",exist=" + currentlyIsMusic);
                        if (currentlyIsMusic != originalIsMusic) {
                            needUpdate = true;
                        }

                    } else { //文件不存在
                        // The path is neither a directory nor a file, so it is treated as removed.
                        // The stored row equal to it and every row under it as a folder are
                        // deleted, which covers both a vanished file and a vanished folder.
                        String dirPrefix = scanPath.endsWith("/") ? scanPath : scanPath + "/";
                        mLock.lock();
                        int deleteNum = mMusicScanDatabase.delete("music_scan_file", "file=? OR substr(file,1,?)=?", new String[]{scanPath, "" + dirPrefix.length(), dirPrefix});
                        mLock.unlock();
                        Log.d(TAG, "else delete num=" + deleteNum);
                        if (deleteNum > 0) {
                            needUpdate = true;
                        }
                    }

                }
                // Only the caller's own listener is passed as source, so it is told first and the
                // registered ones follow.
                if (needUpdate) {
                    mHandler.post(new EasyRunnable(onUpdateListener) {
                        @Override
                        public void run() {
                            OnUpdateListener onUpdateListener = (OnUpdateListener) mObject1;
                            notifyChange(onUpdateListener);
                        }
                    });
                }
                // Posted after any change notice, so onSuccess reaches the caller last.
                mHandler.post(new EasyRunnable(onFinishListener) {
                    @Override
                    public void run() {
                        OnFinishListener onFinishListener = (OnFinishListener) mObject1;
                        if (onFinishListener != null) {
                            onFinishListener.onSuccess();
                        }
                    }
                });
            }
        }
        MyThread myThread = new MyThread(scanPaths, onFinishListener, onUpdateListener);
        myThread.start();
    }

    //手机本地删除
    public void deleteTrackFromMediaGallery(String filename) {
        // Removes MediaStore external audio rows whose DATA path equals filename exactly; neither
        // the file on disk nor music_scan_file is touched.
        ContentResolver contentResolver = mContext.getContentResolver();
        contentResolver.delete(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.DATA + "=?",
                new String[]{filename});
    }

    /**
     * Hands the paths to the system media scanner on the main thread; the completion callback only
     * logs each path and its content Uri, and music_scan_file is not touched.
     */
    public void updatePhoneMediaGallery(ArrayList<String> pathArraySrc) {
        // Copied into an array before posting, so later changes to pathArraySrc do not affect the
        // scan.
        String[] pathArray = new String[pathArraySrc.size()];
        pathArraySrc.toArray(pathArray);
        mHandler.post(new EasyRunnable(pathArray) {
            @Override
            public void run() {
                String[] pathArray = (String[]) mObject1;
                MediaScannerConnection.scanFile(mContext, pathArray, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
            }
        });
    }

    //群扫路径
    public void updatePhoneMeidaGallery(ArrayList<String> pathArrayList, final OnUpdateListener onUpdateListener, final OnFinishListener onFinishListener) {
        // Empty input: notifyChange and onSuccess run right away on the calling thread rather than
        // through mHandler.
        if (pathArrayList.size() == 0) {
            notifyChange(onUpdateListener);
            if (onFinishListener != null) {
                Log.i("ExternalStorage", "pathArray.size() = 0, OnFinishListener");
                onFinishListener.onSuccess();
            }
        }
        String[] pathArray = new String[pathArrayList.size()];
        pathArrayList.toArray(pathArray);

        final int size = pathArrayList.size();
        // Updates music_scan_file on its own thread with no listeners, while the system scanner
        // below runs separately; the final onSuccess here does not wait for that thread.
        scanFiles(pathArray, null, null);

        // The path count and both listeners go in through the MyOnScanCompletedListener
        // constructor and are read back into fields of the anonymous subclass.
        MediaScannerConnection.scanFile(mContext, pathArray, null, new MyOnScanCompletedListener(size, onFinishListener, onUpdateListener) {
            int count = 0;
            int size = (int) value1;
            OnFinishListener onFinishListener = (OnFinishListener) value2;
            OnUpdateListener onUpdateListener = (OnUpdateListener) value3;

            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i("ExternalStorage", "Scanned " + path + ":");
                Log.i("ExternalStorage", "-> uri=" + uri);
                // Counts completion callbacks; when the count reaches the number of paths, the
                // change notice and onSuccess are posted to the main thread. Example: three paths
                // need three onScanCompleted calls before anything is posted.
                count++;
                Log.i("ExternalStorage", "count=" + count + ",size=" + size);
                if (count == size) {
                    mHandler.post(new EasyRunnable(onFinishListener, onUpdateListener) {
                        @Override
                        public void run() {
                            OnFinishListener onFinishListener = (OnFinishListener) mObject1;
                            OnUpdateListener onUpdateListener = (OnUpdateListener) mObject2;
                            notifyChange(onUpdateListener);
                            if (onFinishListener != null) {
                                Log.i("ExternalStorage", "OnFinishListener");
                                onFinishListener.onSuccess();
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Carries up to three values into an anonymous scan listener. The subclass field initializers
     * run after this constructor has set value1 to value3, so they can read and cast them.
     */
    abstract class MyOnScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        Object value1;
        Object value2;
        Object value3;

        public MyOnScanCompletedListener(Object value1) {
            this.value1 = value1;
        }

        public MyOnScanCompletedListener(Object value1, Object value2) {
            this.value1 = value1;
            this.value2 = value2;
        }

        public MyOnScanCompletedListener(Object value1, Object value2, Object value3) {
            this.value1 = value1;
            this.value2 = value2;
            this.value3 = value3;
        }
    }

    //设备软件版本高于1.1.53时返回true
    public boolean checkDeviceVersionForUpdateCmd() {
        // Builds the current version from the three software version parts in the app-wide device
        // info and compares it with a fixed floor; only a positive compareTo result returns true,
        // so an equal version returns false.
        DeviceInfo2 deviceInfo2 = AppContext.getInstance().mDeviceInfo2;
        Version versionCur = new Version(deviceInfo2.softwareVersionH, deviceInfo2.softwareVersionM, deviceInfo2.softwareVersionL);
        Version versionStandard = new Version(1, 1, 53);
        int result = versionCur.compareTo(versionStandard);
        if (result > 0) {
            return true;
        }
        return false;
    }

    //不管是不是支持预约更新，都去更新设备库
    public void updateDeviceMediaDatabse(ArrayList<String> items, OnFinishListener finishListener) {
        // The URL list is sent only when items is non-null and the version check passes; otherwise
        // an empty argument map is sent and the request is still made.
        HashMap<String, Object> requestArg = new HashMap<>();
        if (items != null) {
            if (checkDeviceVersionForUpdateCmd() == true) {
                requestArg.put("URL", items);
            }
        }

        // MPD success maps to onSuccess, and an error passes its code and description to onFailed;
        // with a null listener the result is dropped.
        MpdCommonRequest.updateDataBase(requestArg, new IMpdDataCallback<MpdResponse>() {
            @Override
            public void onSuccess(MpdResponse mpdResponse) {
                if (finishListener != null) {
                    finishListener.onSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String des) {
                if (finishListener != null) {
                    finishListener.onFailed(errorCode, des);
                }
            }
        });
    }

    /**
     * Logs every stored row with its id, holding mLock for the whole read.
     */
    public void printDatabase() {
        Log.d(TAG, "printDatabase");
        mLock.lock();
        Cursor cursor = mMusicScanDatabase.query("music_scan_file", MusicScanEntity.projections, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    String file = cursor.getString(cursor.getColumnIndexOrThrow("file"));
                    Log.d(TAG, "find id=" + id + ",file=" + file);
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        mMusicScanDatabase.checkClose();
        mLock.unlock();
    }

    /**
     * Reads every stored path on the calling thread, then rescans them with scanFiles, so each is
     * rechecked as a file, a folder or a missing path depending on what is on disk now. With an
     * empty table scanFiles is not called, and neither listener hears anything.
     */
    public void selfCheck(OnFinishListener onFinishListener, OnUpdateListener onUpdateListener) {
        final ArrayList<String> pathArrayList = new ArrayList<>();
        mLock.lock();
        Cursor cursor = mMusicScanDatabase.query("music_scan_file", MusicScanEntity.projections, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String file = cursor.getString(cursor.getColumnIndexOrThrow("file"));
                    pathArrayList.add(file);
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        mMusicScanDatabase.checkClose();
        mLock.unlock();
        if (pathArrayList.size() > 0) {
            scanFiles(pathArrayList.toArray(new String[pathArrayList.size()]), onFinishListener, onUpdateListener);
        }
    }

    /**
     * Returns stored paths that still exist on disk but have no MediaStore audio entry. Step 1
     * collects MediaStore paths that have a non-empty title, exist on disk and have a suffix
     * outside the phone list. Step 2 reads music_scan_file and deletes rows whose file is gone.
     * Step 3 keeps each remaining stored path that is absent from step 1. Example: stored x.ape
     * and y.dsf both exist and MediaStore lists x.ape, so only y.dsf is returned.
     */
    public ArrayList<String> getMusicList() {
        //1.取现有值
        ArrayList<String> musicList = new ArrayList<>();

        ContentResolver resolver = mContext.getContentResolver();
        StringBuilder select = new StringBuilder();
        select.append(MediaStore.Audio.Media.TITLE + " != ''");
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, select.toString(), null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String fullPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    File file = new File(fullPath);
                    if (!MusicSuffix.isMusicFilePhone(fullPath) && file.exists()) {
                        musicList.add(fullPath);
                    }
                } while (cursor.moveToNext());
            }
        }

        if (cursor != null)
            cursor.close();

        //2.搜索本地
        ArrayList<String> localMusicList = new ArrayList<>();
        ArrayList<String> has_deleted_list = new ArrayList<>();
        // Held across the read and the delete of vanished rows; the delete only runs when the
        // table has at least one row.
        mLock.lock();
        Cursor cursor1 = mMusicScanDatabase.query("music_scan_file", MusicScanEntity.projections, null, null, null);
        if (cursor1 != null) {
            if (cursor1.moveToFirst()) {
                do {
                    String file = cursor1.getString(cursor1.getColumnIndexOrThrow("file"));
                    File fileCheck = new File(file);
                    if (!fileCheck.exists()) {
                        has_deleted_list.add(file);
                    } else {
                        localMusicList.add(file);
                    }
                } while (cursor1.moveToNext());
                //删除本地
                if (has_deleted_list.size() > 0) {
                    mMusicScanDatabase.batchDeleteItems("music_scan_file", has_deleted_list);
                }
            }
        }
        if (cursor1 != null) {
            cursor1.close();
        }
        mMusicScanDatabase.checkClose();
        mLock.unlock();

        //3.比较
        ArrayList<String> needDeleteList = new ArrayList<>();
        for (String local : localMusicList) {
            boolean find = false;
            for (String phone : musicList) {
                if (local.equals(phone)) {
                    find = true;
                    break;
                }
            }
            if (find == false) {
                needDeleteList.add(local);
            }
        }

        return needDeleteList;
    }

    /**
     * Depth-first walk: a file is kept when its suffix is in the MPD-except-phone list, a folder
     * is descended into, and a folder that listFiles cannot read (null) adds nothing. A start path
     * that is neither a file nor a folder returns an empty list, and entries carry no database id.
     */
    private ArrayList<FileInfo> searchTracks(File folder) {
        ArrayList<FileInfo> result = new ArrayList<>();
        if (folder.isFile()) {
            if (MusicSuffix.isMusicFileMpdExceptPhone(folder.getAbsolutePath())) {
                Log.d(TAG, "find " + folder.getAbsolutePath());
                FileInfo fileInfo = new FileInfo(folder.getAbsolutePath());
                result.add(fileInfo);
            }
        } else if (folder.isDirectory()) {
            File[] folders = folder.listFiles();
            if (folders != null) {
                for (File file1 : folders) {
                    result.addAll(searchTracks(file1));
                }
            }
        }

        return result;

    }

    /**
     * Filter that collects matching files into a shared list while walking folders. Its accept
     * result is false for folders, so the real output is mList, not the array that listFiles
     * returns. A folder whose absolute and canonical paths differ, such as a symbolic link, is
     * skipped and not entered.
     */
    class FileFilter1 implements FileFilter {
        ArrayList<FileInfo> mList;

        public FileFilter1(ArrayList<FileInfo> list) {
            mList = list;
        }

        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) {
                Log.d(TAG, "pathname = " + pathname.getAbsolutePath());
                try {
                    // If the canonical path cannot be resolved, the exception is printed and the
                    // folder is still entered.
                    if (!pathname.getAbsolutePath().equals(pathname.getCanonicalPath())) {
                        Log.d(TAG, "find soft link pathname.getAbsolutePath = " + pathname.getAbsolutePath() +
                                " pathname.getCanonicalPath =  " + pathname.getCanonicalPath());
                        return false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Recursion through a new filter that shares the same mList.
                pathname.listFiles(new FileFilter1(mList));

                File canonicalFile = new File(pathname.getAbsolutePath());
                return false;
            }
            if (MusicSuffix.isMusicFileMpdExceptPhone(pathname.getAbsolutePath())) {
                Log.d(TAG, "find " + pathname.getAbsolutePath());
                FileInfo fileInfo = new FileInfo(pathname.getAbsolutePath());
                mList.add(fileInfo);
                return true;
            }
            return false;
        }
    }

    /**
     * A path plus its music_scan_file _id; id stays 0 when the entry comes from a folder walk,
     * since only rows read back from the table carry one.
     */
    class FileInfo {
        public String file;
        public int id;

        public FileInfo(String file) {
            this.file = file;
        }

        public FileInfo(String file, int id) {
            this.file = file;
            this.id = id;
        }
    }

    /**
     * Clears list, then fills it through FileFilter1 starting at path; the array that listFiles
     * returns is ignored because the filter writes into list.
     */
    private void listFiles(ArrayList<FileInfo> list, String path) {
        list.clear();
        Log.d(TAG, "start listFiles");
        File folder = new File(path);
        folder.listFiles(new FileFilter1(list));
        Log.d(TAG, "end listFiles");
    }

}
