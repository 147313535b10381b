/*
 * Runs copy, move, delete and list operations on audio files kept either on the phone or on a
 * remote device, whose folders are listed as FTP entries. The public copyFile, movefile and
 * deleteFile methods pick a route from the first entry's source and from whether the destination
 * lies under external storage. Local deletes and phone-to-phone moves run on the caller's thread.
 * Every other route hands the list to a task class along with both callbacks. Each file-level
 * change goes through the one shared onFileChangeCallBack, which passes it to the registered
 * OnFileChangeListeners on the main thread. After local changes the music scan manager's gallery
 * is updated and the paths are rescanned.
 */
package com.minelix.solo.fileManageUnity;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;

import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.text.Str;
import com.minelix.library.util.EasyRunnable;
import com.minelix.solo.fileManageTask.BaseTask;
import com.minelix.solo.fileManageTask.DeleteTask;
import com.minelix.solo.fileManageTask.DeviceCopyTask;
import com.minelix.solo.fileManageTask.DownloadTask;
import com.minelix.solo.fileManageTask.ListTask;
import com.minelix.solo.fileManageTask.MoveTask;
import com.minelix.solo.fileManageTask.PhoneFileCopyTask;
import com.minelix.solo.fileManageTask.UploadTask;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPFile;

public class FileOperationManager {

    private String TAG="FileOperationManager";
    /**
     * Reported when the input list is empty or a local source is missing; copyFile and movefile
     * pass the same value as the literal 1001.
     */
    private final int FILE_NOT_EXIST_ERROR=1001;
    /**
     * Reported by deleteFile when the last local deletion it attempted failed.
     */
    private final int FILE_OPERATION_ERROR=1002;

    private Context mContext;
    /**
     * Created by the first getInstance call and kept from then on.
     */
    private static FileOperationManager mFileOperationManager;
    /**
     * Read on the main thread each time onFileChangeCallBack delivers an event.
     */
    private ArrayList<OnFileChangeListener> mOnFileChangeListenerList;
    /**
     * The same instance is passed to every task started here, so file-level events from all routes
     * reach the same listeners.
     */
    private onFileChangeCallBack mOnFileChangeCallBack;
    /**
     * Bound to the main looper, so listeners run on the main thread whichever thread reports the
     * change.
     */
    private Handler mHandler=new Handler(Looper.getMainLooper());
    /**
     * Holds the task from the last route that stores its task, for cancleCurentTask. listFtpfiles,
     * copyDirectoryPhoneToPhone and the remote branch of deleteFile do not store theirs.
     */
    private BaseTask mCurrentTask;
    /**
     * Supplies mMusicScanManager, which is used to drop tracks from the media gallery and to
     * rescan paths.
     */
    public AppContext mAppContext;

    /**
     * Called on the main thread, once per changed file or folder.
     */
    public interface OnFileChangeListener{
        void onFileDelete(String path);
        void onFileCopy(String srcPath,String dstPath);
        void onFileMove(String srcPath,String dstPath);
    }

    /**
     * Null is ignored, but duplicates are not checked, so a listener added twice receives every
     * event twice.
     */
    public void addOnFileChangeListener(OnFileChangeListener onFileChangeListener) {
        if(onFileChangeListener!=null) {
            mOnFileChangeListenerList.add(onFileChangeListener);
        }
    }

    /**
     * ArrayList.remove drops only the first match, so a listener registered twice keeps one
     * registration.
     */
    public void removeOnFileChangeListener(OnFileChangeListener onFileChangeListener){
        if(mOnFileChangeListenerList.contains(onFileChangeListener)){
            mOnFileChangeListenerList.remove(onFileChangeListener);
        }
    }

    /**
     * The constructor is public, so instances other than the singleton can exist, each with its
     * own listener list.
     */
    public FileOperationManager(Context context){
        mContext=context;
        mOnFileChangeListenerList=new ArrayList<OnFileChangeListener>();
        mOnFileChangeCallBack=new onFileChangeCallBack();
        mAppContext=AppContext.getInstance();
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static FileOperationManager getInstance(Context context){
        if(mFileOperationManager==null){
            mFileOperationManager=new FileOperationManager(context);
        }
        return mFileOperationManager;
    }

    /**
     * get phone tracks whose parent directory is trackPath
     * @param trackPath
     * @return
     */
    private ArrayList<TrackFileInfo> getUniquePathMedia(String trackPath){
        // Merges two sources, MediaStore audio rows and the scan manager's music list, keeping
        // only entries whose directory equals trackPath. Only direct children are kept; files in
        // subfolders are not.
        ArrayList<TrackFileInfo> tracks=new ArrayList<TrackFileInfo>();
        // All external audio rows are fetched with no selection, and the filtering happens in the
        // loop below.
        Cursor cursor = mContext.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, null, null,
                Media.DEFAULT_SORT_ORDER);
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                String path = cursor.getString(cursor
                        .getColumnIndexOrThrow(Media.DATA));

                String trackTitle = cursor.getString(cursor
                        .getColumnIndexOrThrow(Media.TITLE));

                String trackDisplayName=cursor.getString(cursor
                        .getColumnIndexOrThrow(Media.DISPLAY_NAME));

                // The test is an exact string match. For trackPath "/sdcard/Music",
                // "/sdcard/Music/a.mp3" is kept and "/sdcard/Music/live/b.mp3" is not.
                // "/sdcard/Music/" with a trailing slash matches nothing, because getParent never
                // ends in a slash.
                if (new File(path).getParent().equals(trackPath)) {
                    // An empty title falls back to the display name.
                    if(TextUtils.isEmpty(trackTitle)) {
                        trackTitle=trackDisplayName;
                    }
                    TrackFileInfo trackFileInfo =new TrackFileInfo(TrackFileInfo.SRC_PHONE_TRACK,path,trackTitle);
                    tracks.add(trackFileInfo);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        //获取扫描管理器中的音乐文件
        ArrayList<String> mMusicFileList=new ArrayList<String>();
        for (String path : AppContext.getInstance().mMusicScanManager.getMusicList()) {
            mMusicFileList.add(path);
        }

        // Scanned entries are kept when Str.getPath of the path equals trackPath; a null result is
        // skipped. Their title is Str.getLastName of the path.
        for (String path:mMusicFileList) {
            String currentTrackPath= Str.getPath(path);
            if(currentTrackPath!=null&&currentTrackPath.equals(trackPath)){
                tracks.add(new TrackFileInfo(TrackFileInfo.SRC_PHONE_TRACK,path, Str.getLastName(path)));
            }
        }

        return tracks;
    }

    /**
     * 列举ftp服务器上的目录
     * @param deviceFolder 服务器上的路径
     */
    public void listFtpfiles(String deviceFolder,FileManagerCallBack<ArrayList<FTPFile>> fileManagerCallBack){

        // The listing arrives through the callback as a list of FTPFile. The task is not stored,
        // so cancleCurentTask cannot reach it.
        new ListTask(fileManagerCallBack).execute(deviceFolder);
    }

    /**
     * 删除列表中的歌曲
     * @param trackPathList
     * @param fileManagerCallBack
     */
    public void deleteFile(ArrayList<TrackFileInfo> trackPathList,FileManagerCallBack<String> fileManagerCallBack){

        // An empty list fails at once; the callback may be null.
        if(trackPathList.size()==0){
            if(fileManagerCallBack!=null){
                fileManagerCallBack.onFailed(FILE_NOT_EXIST_ERROR,"文件不存在",null);
            }
            return;
        }

        //删除本地地址
        if(trackPathList.get(0).trackSrc==TrackFileInfo.SRC_PHONE_TRACK) {
            // The whole list is handled locally when the first entry is a phone track. Each
            // attempt overwrites hasDelete, so the result follows the last one. Deleting a.mp3 and
            // then failing on b.mp3 ends in onFailed. Failing on a.mp3 and then deleting b.mp3
            // ends in onSuccess. A list of only missing files ends in onFailed.
            boolean hasDelete=false;//最后一次删除是否成功

            // Collects every processed file path, plus the parent folder of the first entry, for
            // one rescan.
            ArrayList<String> trackSrcList=new ArrayList<String>();//需要重新扫描的路径

            String dirPath=null;
            for (TrackFileInfo trackFileInfo :trackPathList) {
                File file=new File(trackFileInfo.trackUrl);
                //不存在的文件也在数据库中删除
                if(!file.exists()){
                    // A file that is already gone is still removed from the gallery, so the
                    // library drops its row.
                    mAppContext.mMusicScanManager.deleteTrackFromMediaGallery(trackFileInfo.trackUrl);//from database
                    trackSrcList.add(trackFileInfo.trackUrl);
                }
                else if(file.isFile()){
                    trackSrcList.add(trackFileInfo.trackUrl);
                    // The gallery entry and the listener notice follow only a successful delete.
                    // On failure the loop moves on to the next entry.
                    if(file.delete()){
                        //从数据库删除
                        mAppContext.mMusicScanManager.deleteTrackFromMediaGallery(trackFileInfo.trackUrl);//from database
                        mOnFileChangeCallBack.OnFileDelete(trackFileInfo.trackUrl);
                        hasDelete=true;
                        if(dirPath==null) {
                            // This is taken from the first entry, not the current one, and only
                            // once: "/sdcard/Music/a.mp3" gives "/sdcard/Music".
                            dirPath=trackPathList.get(0).trackUrl.substring(0,trackPathList.get(0).trackUrl.lastIndexOf("/"));
                            trackSrcList.add(dirPath);
                        }
                        continue;
                    }
                    else{
                        hasDelete=false;
                    }
                }
                else if(file.isDirectory()){
                    // Only the media known to sit directly in this folder are deleted. Other files
                    // and subfolders are left in place.
                    ArrayList<TrackFileInfo> tracks=getUniquePathMedia(trackFileInfo.trackUrl);
                    //对文件夹中的音频文件遍历删除，进行同样的文件操作
                    Log.d(TAG,"delete files "+tracks);
                    for (TrackFileInfo trackFileInfo1 : tracks) {
                        File file1=new File(trackFileInfo1.trackUrl);
                        if(!file1.exists()) {
                            trackSrcList.add(trackFileInfo1.trackUrl);
                            mAppContext.mMusicScanManager.deleteTrackFromMediaGallery(trackFileInfo1.trackUrl);
                        }
                        else if(file1.isFile()){
                            if(file1.delete()){
                                //删除成功后从数据库删除
                                mAppContext.mMusicScanManager.deleteTrackFromMediaGallery(trackFileInfo1.trackUrl);//from database
                                mOnFileChangeCallBack.OnFileDelete(trackFileInfo1.trackUrl);

                                hasDelete=true;
                                trackSrcList.add(trackFileInfo1.trackUrl);
                            }
                            else{
                                hasDelete=false;
                                // The first failure stops this folder's loop and leaves its
                                // remaining tracks, but the outer loop carries on with the next
                                // entry.
                                break;
                            }
                        }
                    }
                    if(dirPath==null) {
                        dirPath=trackPathList.get(0).trackUrl.substring(0,trackPathList.get(0).trackUrl.lastIndexOf("/"));
                        trackSrcList.add(dirPath);
                    }

                    //判断最后文件夹为空则删除
                    if(file.listFiles().length==0){
                        if(file.delete()){
                            mOnFileChangeCallBack.OnFileDelete(file.getAbsolutePath());
                        }
                        else{
                            hasDelete=false;
                        }
                    }
                }
            }

            //重新扫描变更的路径
            if(trackSrcList.size()>0){
                // All collected paths are rescanned in one scanFiles call.
                String[] data = new String[trackSrcList.size()];
                trackSrcList.toArray(data);
                mAppContext.mMusicScanManager.scanFiles(data, null, null);
                trackSrcList.clear();
            }

            //判断删除结果
            if(fileManagerCallBack!=null){
                if(hasDelete){
                    fileManagerCallBack.onSuccess("",trackSrcList);
                }
                else{
                    fileManagerCallBack.onFailed(FILE_OPERATION_ERROR,"",trackSrcList);
                }
            }
        }

        //删除远端设备的文件
        else{
            // Remote entries go to DeleteTask as one list, and the outcome comes back through the
            // callback.
            new DeleteTask(fileManagerCallBack,mOnFileChangeCallBack).execute(trackPathList);
        }
    }

    /**
     * 复制本地目录到本地目录
     * @param srcDir 源文件
     * @param dstDir 目的目录
     * @return 是否复制成功
     */
    public boolean copyDirectoryPhoneToPhone(String srcDir,String dstDir,FileManagerCallBack<String> fileManagerCallBack,FileManagerProgressCallback fileManagerProgressCallback){

        // Copies only the media directly inside srcDir. Returns true once execute is called, and
        // the task is not stored for cancleCurentTask.
        ArrayList<TrackFileInfo> trackFileInfoList=getUniquePathMedia(srcDir);

        new PhoneFileCopyTask(fileManagerCallBack,fileManagerProgressCallback,mOnFileChangeCallBack).execute(trackFileInfoList,dstDir);

        return true;
    }

    /**
     * 复制本地文件到本地
     * @param fileList
     * @param dstDir
     * @param fileManagerCallBack
     * @param fileManagerProgressCallback
     * @return
     */
    private boolean copyFilePhoneToPhone(ArrayList<TrackFileInfo> fileList,String dstDir,FileManagerCallBack<String> fileManagerCallBack,FileManagerProgressCallback fileManagerProgressCallback){

        Log.d(TAG,"COPY FILE NOW");
        // Stored so that cancleCurentTask can reach it. The true returned means the task was
        // started, not that it finished.
        mCurrentTask = new PhoneFileCopyTask(fileManagerCallBack,fileManagerProgressCallback,mOnFileChangeCallBack);
        ( (PhoneFileCopyTask)mCurrentTask).execute(fileList,dstDir);

        return true;
    }

    /**
     * 上传本地文件到设备
     * @param srcDir srcDir
     * @param dstDir dstDir
     * @param fileManagerCallBack callback
     * @param fileManagerProgressCallback progess callbakc
     * @return SUCCESS
     */
    private boolean copyDirectoryPhoneToDeivce(String srcDir,String dstDir,FileManagerCallBack<String> fileManagerCallBack,FileManagerProgressCallback fileManagerProgressCallback){

        // Across the four UploadTask call sites, the first flag is true on the directory routes
        // and the second is true on the move routes.
        mCurrentTask=new UploadTask(fileManagerProgressCallback, true,false,fileManagerCallBack,mOnFileChangeCallBack);
        ((UploadTask)mCurrentTask).execute(getUniquePathMedia(srcDir),dstDir);
        return true;
    }

    /**
     * 上传文件到设备
     * @param fileList
     * @param dstDir
     * @param fileManagerCallBack
     * @param fileManagerProgressCallback
     * @return
     */
    private boolean copyFilePhoneToDevice(ArrayList<TrackFileInfo> fileList,String dstDir,FileManagerCallBack<String> fileManagerCallBack,FileManagerProgressCallback fileManagerProgressCallback){

        Log.d(TAG,"copyFilePhoneToDevice Now !!!");
        // Copying single files: both flags are false.
        mCurrentTask=new UploadTask(fileManagerProgressCallback, false,false,fileManagerCallBack,mOnFileChangeCallBack);
        ((UploadTask)mCurrentTask).execute(fileList,dstDir);

        return true;
    }

    /**
     * 从设备复制文件到本地
     * @param fileList 设备上的列表
     * @param dstDir dstDiro
     * @param fileManagerCallBack callback
     * @param fileManagerProgressCallback progress callback
     * @return true succcess
     */
    private boolean copyFileDeviceToPhone(ArrayList<TrackFileInfo> fileList,String dstDir,FileManagerCallBack<String> fileManagerCallBack,FileManagerProgressCallback fileManagerProgressCallback){

        // DownloadTask gets false here and true in moveFileDievceToPhone, the move route.
        mCurrentTask=new DownloadTask(fileManagerProgressCallback,false,fileManagerCallBack,mOnFileChangeCallBack);
        ((DownloadTask)mCurrentTask).execute(fileList,dstDir);

        return true;
    }

    private boolean copyFileDeviceToDevice(ArrayList<TrackFileInfo> fileList,String dstDir,FileManagerCallBack<String> fileManagerCallBack,FileManagerProgressCallback fileManagerProgressCallback){

        // Device-to-device copies go to DeviceCopyTask.
        mCurrentTask=new DeviceCopyTask(fileManagerProgressCallback,fileManagerCallBack,mOnFileChangeCallBack);
        ((DeviceCopyTask)mCurrentTask).execute(fileList,dstDir);

        return true;
    }

    /**
     * Cancels only the task held in mCurrentTask, then clears it, so a second call does nothing.
     */
    public void cancleCurentTask(){
        if(mCurrentTask!=null){
            Log.d(TAG,"curretn task != null ,so cancle ");
            mCurrentTask.setCancled();
            mCurrentTask=null;
        }
    }

    /**
     * Routes a copy by the first entry's source and by the destination. A phone source with a
     * phone destination uses PhoneFileCopyTask. A phone source with any other destination uploads.
     * A device source downloads when the destination is on the phone and copies on the device
     * otherwise. The return value tells only whether a route was started.
     */
    public boolean copyFile(ArrayList<TrackFileInfo> fileList, String dstDir, FileManagerProgressCallback fileManagerProgressCallback, FileManagerCallBack<String> fileManagerCallBack){
        if(fileList.size()==0){
            fileManagerCallBack.onFailed(FILE_NOT_EXIST_ERROR,"不存在需要复制的文件",null);
            return false;
        }

        // Only the first entry decides the source kind and location for the whole list.
        String srcPath=fileList.get(0).trackUrl;
        Log.d(TAG,"copyfile now ,srcPath = "+srcPath);
        if(fileList.get(0).trackSrc==TrackFileInfo.SRC_PHONE_TRACK) {
            File srcFile=new File(srcPath);
            // A destination counts as phone storage when it starts with the external storage path.
            // For example, if that path is "/storage/emulated/0", then "/storage/emulated/0/Music"
            // is local and "/Music" is the device.
            if(dstDir.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                // A phone destination must already be a directory; a device destination is not
                // checked here.
                if(new File(dstDir).isDirectory()==false){
                    fileManagerCallBack.onFailed(1001,"需要复制的目录输入错误",null);
                    return false;
                }
                else {
                    // If the first entry is a file, the whole list is copied. If it is a
                    // directory, only the media directly inside it are copied, and the other
                    // entries are ignored.
                    if (srcFile.isFile()) {
                        return copyFilePhoneToPhone(fileList, dstDir,fileManagerCallBack,fileManagerProgressCallback);
                    } else if (srcFile.isDirectory()) {
                        return copyDirectoryPhoneToPhone(srcPath, dstDir,fileManagerCallBack,fileManagerProgressCallback);
                    }
                    else{
                        if(fileManagerCallBack!=null){
                            fileManagerCallBack.onFailed(1001,"文件不存在",null);
                        }
                        return false;
                    }
                }
            }
            else{
                if(srcFile.isFile()){
                    return copyFilePhoneToDevice(fileList, dstDir,fileManagerCallBack,fileManagerProgressCallback);
                }
                else if(srcFile.isDirectory()){
                    return copyDirectoryPhoneToDeivce(srcPath, dstDir,fileManagerCallBack,fileManagerProgressCallback);
                }
                else{
                    if(fileManagerCallBack!=null){
                        fileManagerCallBack.onFailed(1001,"文件不存在",null);
                    }
                    return false;
                }
            }

        }
        else{
            // For a device source, only the destination picks the route.
            if(dstDir.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())){
                return copyFileDeviceToPhone(fileList,dstDir,fileManagerCallBack,fileManagerProgressCallback);
            }
            else {
                return copyFileDeviceToDevice(fileList,dstDir,fileManagerCallBack,fileManagerProgressCallback);
            }
        }

    }

    /**
     * 移动文件
     */
    private boolean moveFilePhoneToPhone(String srcPath,String dstDir){

        // Moves only an existing regular file, keeping its name. The destination folder is created
        // if it is missing.
        File file=new File(srcPath);
        if(file.exists()&&file.isFile()){
            File dstFile=new File(dstDir);
            if(dstFile.exists()==false){
                dstFile.mkdirs();
            }

            // Example: "/sdcard/A/x.mp3" moved to "/sdcard/B" becomes "/sdcard/B/x.mp3".
            String newPath=dstDir+File.separator+file.getName();
            Log.d(TAG,"moveFile +"+srcPath+" to "+newPath+" now ");
            // File.renameTo reports failure by returning false rather than throwing. Listeners
            // hear about the move only on success.
            boolean result=file.renameTo(new File(newPath));
            if(result){
                mOnFileChangeCallBack.OnFileMove(srcPath,newPath);
            }
            return result;
        }

        return false;
    }


    /**
     * list of audio to move in phone,one to many
     * @param tracks
     * @param dstDir
     * @param fileManagerCallBack
     * @param fileManagerProgressCallback
     * @return
     */
    private boolean moveFileArrayPhoneToPhone(ArrayList<TrackFileInfo> tracks,
                                              String dstDir,
                                              FileManagerCallBack fileManagerCallBack,
                                              FileManagerProgressCallback fileManagerProgressCallback) {
        // Runs on the caller's thread. It needs a non-empty list, because the first entry is read
        // at once.
        Log.d(TAG,"moveFilePhoneToPhone now ");

        int size = tracks.size();
        boolean isFirst=true;
        boolean result=false;
        int index=0;
        Str.getLastName(dstDir);
        // Progress titles have the form "name(path)", for example "B(/sdcard/B)".
        String dstTitle=Str.getLastName(dstDir)+"("+dstDir+")";

        //合成源头地址
        String parentPath=tracks.get(0).trackUrl;
        parentPath = Str.getPath(parentPath);
        String srcTitle=Str.getLastName(parentPath);

        if(srcTitle!=null) {
            srcTitle=srcTitle+"("+parentPath+")";
        }
        else {
            srcTitle=parentPath;
        }



        ArrayList<String> destPaths=new ArrayList<String>();
        ArrayList<String> movePaths=new ArrayList<String>();
        for (TrackFileInfo trackFileInfo :
                tracks) {
            String srcPath=trackFileInfo.trackUrl;
            String dstPath = null;
            // Used only for reporting: the file's last path segment appended to dstDir.
            dstPath = dstDir + "/" + srcPath.substring(srcPath.lastIndexOf("/")+1, srcPath.length());

            //生成文件名
            String srcFileName=srcPath.substring(srcPath.lastIndexOf("/")+1, srcPath.length());;

            // Progress for 4 files goes 0, 25, 50, 75 before each move, then 100 after the fourth
            // success.
            if (isFirst) {
                isFirst=false;
                fileManagerProgressCallback.onProgress(0, size, index, srcFileName, srcTitle, dstTitle,-1);
            } else {
                fileManagerProgressCallback.onProgress(index * 100 / size, size, index, srcFileName, srcTitle, dstTitle,-1);
            }

            result=moveFilePhoneToPhone(srcPath,dstDir);

            // On failure, -1 is reported and the loop stops. Later files stay put, and the failed
            // file is not recorded.
            if(result==false){
                Log.d(TAG,"movefile failed");
                fileManagerProgressCallback.onProgress(-1, size, index, srcFileName, srcTitle, dstTitle,-1);
                break;
            }
            else {
                index++;
                if (index == size) {
                    fileManagerProgressCallback.onProgress(100, size, index, srcFileName, srcTitle, dstTitle,-1);
                }
            }

            //目录列表里面包括当前的文件
            destPaths.add(dstPath);
            movePaths.add(srcPath);
        }

        //在源目录移除所有的文件
        if(movePaths.size()>0) {
            // Moved files are removed from the gallery by their old paths, and then the old paths
            // are rescanned.
            for (String srcPath : movePaths) {
                mAppContext.mMusicScanManager.deleteTrackFromMediaGallery(srcPath);
            }
            String[] data = new String[movePaths.size()];
            movePaths.toArray(data);
            mAppContext.mMusicScanManager.scanFiles(data, null, null);
        }

        //call back
        if(result){
            // result holds the last attempt, which is false when the loop broke. The callback gets
            // the destinations moved so far.
            fileManagerCallBack.onSuccess(null,destPaths);
        }
        else{
            fileManagerCallBack.onFailed(1001,null,destPaths);
        }

        // Returns true even when a move failed, so movefile's return value for this route is
        // always true.
        return true;
    }


    /**
     * 移动文件夹内的所有文件到目的文件夹
     * @param dstDir
     * @param srcDir
     */
    private boolean moveDirectoryPhoneToPhone(String srcDir,String dstDir){
        // Recursively moves every regular file, not only audio. Each subfolder is recreated under
        // dstDir.
        File file=new File(srcDir);
        if(file.exists()&&file.isDirectory()) {
            File dstFile=new File(dstDir);
            if(dstFile.exists()==false){
                dstFile.mkdirs();
            }
            File[] files=file.listFiles();
            // Example: "/a" holding "x.mp3" and "sub/y.mp3", moved to "/b", gives "/b/x.mp3" and
            // "/b/sub/y.mp3". Then "/a/sub" and "/a" are deleted.
            for (File file1 : files) {
                if(file1.isFile()){
                    // The results of single moves and of nested calls are ignored here.
                    moveFilePhoneToPhone(file1.getAbsolutePath(),dstFile.getAbsolutePath());
                }
                else if(file1.isDirectory()){
                    String subDirectoryPath=dstFile.getAbsolutePath()+File.separator+file1.getName();

                    moveDirectoryPhoneToPhone(file1.getAbsolutePath(),subDirectoryPath);
                }
            }

            // The result is only whether srcDir itself could be removed, which fails if anything
            // was left behind.
            return file.delete();
        }
        return false;
    }



    /**
     * 将文件从设备移动到本地
     * @param fileList
     * @param dstDir
     * @param fileManagerCallBack
     * @param fileManagerProgressCallback
     * @return
     */
    private boolean moveFileDievceToPhone(ArrayList<TrackFileInfo> fileList,String dstDir,FileManagerCallBack<String> fileManagerCallBack,FileManagerProgressCallback fileManagerProgressCallback){

        // The DownloadTask flag is true on this move route.
        mCurrentTask=new DownloadTask(fileManagerProgressCallback,true,fileManagerCallBack,mOnFileChangeCallBack);
        ((DownloadTask)mCurrentTask).execute(fileList,dstDir);

        return true;
    }

    private boolean moveFileDeviceToDevice(ArrayList<TrackFileInfo> fileList,String dstDir,FileManagerCallBack<String> fileManagerCallBack,FileManagerProgressCallback fileManagerProgressCallback){

        // Device-to-device moves go to MoveTask.
        mCurrentTask=new MoveTask(fileManagerCallBack,fileManagerProgressCallback,mOnFileChangeCallBack);
        ((MoveTask)mCurrentTask).execute(fileList,dstDir);

        return true;
    }

    private boolean moveFilePhoneToDevice(ArrayList<TrackFileInfo> fileList,String dstDir,FileManagerCallBack<String> fileManagerCallBack,FileManagerProgressCallback fileManagerProgressCallback){

        // Moving single files uploads with flags false and true.
        mCurrentTask=new UploadTask(fileManagerProgressCallback,false,true,fileManagerCallBack,mOnFileChangeCallBack);
        ((UploadTask)mCurrentTask).execute(fileList,dstDir);
        return true;
    }

    private boolean moveDirectoryPhoneToDevice(ArrayList<TrackFileInfo> fileList,String dstDir,FileManagerCallBack<String> fileManagerCallBack,FileManagerProgressCallback fileManagerProgressCallback){
        // Unlike the copy route, this gathers media from every listed folder. The gathering runs
        // on the caller's thread before execute.
        mCurrentTask =new UploadTask(fileManagerProgressCallback,true,true,fileManagerCallBack,mOnFileChangeCallBack);
        ArrayList<TrackFileInfo> trackFileInfoList=new ArrayList<TrackFileInfo>();

        //获取列表中的所有文件
        for (TrackFileInfo trackFileInfo :
                fileList) {
            trackFileInfoList.addAll(getUniquePathMedia(trackFileInfo.trackUrl));
        }
        ((UploadTask) mCurrentTask).execute(trackFileInfoList,dstDir);
        return true;
    }



    /**
     * Mirrors copyFile's routing. Phone-to-phone moves run here synchronously: files with
     * progress, a folder with no progress. The other routes start a task and return true.
     */
    public boolean movefile(ArrayList<TrackFileInfo> fileList, String dstDir, FileManagerProgressCallback fileManagerProgressCallback, FileManagerCallBack<String> fileManagerCallBack){

        if(fileList.size()==0){
            fileManagerCallBack.onFailed(FILE_NOT_EXIST_ERROR,"不存在需要复制的文件",null);
            return false;
        }

        boolean result=false;
        // Only the first entry decides the source kind.
        if(fileList.get(0).trackSrc==TrackFileInfo.SRC_PHONE_TRACK) {
            String srcPath =fileList.get(0).trackUrl;

            File srcFile = new File(srcPath);
            //目的文件夹在手机
            if(dstDir.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                if(srcFile.isFile()){
                    result=moveFileArrayPhoneToPhone(fileList,dstDir,fileManagerCallBack,
                            fileManagerProgressCallback);
                }
                else if(srcFile.isDirectory()){
                    result=moveDirectoryPhoneToPhone(srcPath,dstDir);
                    if(fileManagerCallBack!=null){
                        if(result){
                            ArrayList<String> trackSrcList=new ArrayList<String>();
                            // On success the callback receives two paths: the source folder's
                            // absolute path, then dstDir.
                            trackSrcList.add(srcFile.getAbsolutePath());
                            Log.d(TAG,"srcFile.getAbsolutePath() "+srcFile.getAbsolutePath());
                            trackSrcList.add(dstDir);
                            fileManagerCallBack.onSuccess(null,trackSrcList);
                        }
                        else{
                            fileManagerCallBack.onFailed(1001,null,null);
                        }
                    }
                }
                else{
                    // A source that is neither a file nor a folder fails with 1001 and leaves
                    // result false.
                    Log.d(TAG,"do nothing");
                    if(fileManagerCallBack!=null){
                        fileManagerCallBack.onFailed(1001,"文件不存在",null);
                    }
                }
            }
            else //目的文件夹在设备
            {
                if(srcFile.isFile()){
                    result=moveFilePhoneToDevice(fileList, dstDir,fileManagerCallBack,fileManagerProgressCallback);
                }
                else if(srcFile.isDirectory()){
                    result= moveDirectoryPhoneToDevice(fileList, dstDir,fileManagerCallBack,fileManagerProgressCallback);
                }
                else{
                    if(fileManagerCallBack!=null){
                        fileManagerCallBack.onFailed(1001,"文件不存在",null);
                    }
                }
            }

        }
        else {
            //对于设备的转移
            if(dstDir.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                result=moveFileDievceToPhone(fileList, dstDir, fileManagerCallBack, fileManagerProgressCallback);
            }
            else{
                Log.d(TAG,"move file device to device");
                result=moveFileDeviceToDevice(fileList, dstDir, fileManagerCallBack, fileManagerProgressCallback);
            }
        }

        return result;
    }


    /**
     * Relays events reported by the tasks and the local methods to the listeners on the main
     * thread.
     */
    public class onFileChangeCallBack implements FileChangeCallBack {

        @Override
        public void OnFileDelete(String path) {
            // The path rides in the EasyRunnable and is read back from mObject1 when the runnable
            // runs.
            mHandler.post(new EasyRunnable(path) {
                @Override
                public void run() {
                    String p= (String) mObject1;
                    // Listeners run in registration order. The list is read when the runnable
                    // runs, not when it is posted.
                    for (OnFileChangeListener changeListener : mOnFileChangeListenerList) {
                        changeListener.onFileDelete(p);
                    }
                }
            });
        }

        @Override
        public void OnFileCopy(final String srcPath, final String dstPath) {
            // Source and destination are read back from mObject1 and mObject2 on the main thread.
            mHandler.post(new EasyRunnable(srcPath,dstPath) {
                @Override
                public void run() {
                    String src= (String) mObject1;
                    String dst= (String) mObject2;
                    Log.d(TAG,"mOnFileChangeListenerList.size = "+mOnFileChangeListenerList.size());
                    for (OnFileChangeListener changeListener : mOnFileChangeListenerList) {
                        changeListener.onFileCopy(src,dst);
                    }
                }
            });


        }

        @Override
        public void OnFileMove(final String srcPath, final String dstPath) {
            mHandler.post(new EasyRunnable(srcPath,dstPath) {
                @Override
                public void run() {
                    String src= (String) mObject1;
                    String dst= (String) mObject2;
                    for (OnFileChangeListener changeListener : mOnFileChangeListenerList) {
                        changeListener.onFileMove(src,dst);
                    }
        }
            });
        }
    }
}
