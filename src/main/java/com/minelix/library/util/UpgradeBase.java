/*
 * Runs an app's self-upgrade against a web server, with subclasses supplying the host, path and
 * version-file name and optionally handling the version JSON. startCheckNewVersion fetches the
 * version file on a background thread and hands the parsed JSON to processVersionJson.
 * downloadFile streams a file into the app's private files directory and posts progress and finish
 * messages. installAndroid then opens that same file through a FileProvider URI. Both worker
 * threads report to mHandler and write the shared fields mError and mIsGetVersionOK, so readers on
 * other threads should wait for the handler message first.
 */
package com.minelix.library.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.minelix.library.basis.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.HttpStatus;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpgradeBase {
	private static final String TAG = "UpgradeBase";

	/**
	 * This static authority is shared by every instance, and installAndroid throws while it is
	 * null, so setAuthoritiesString must run before any install.
	 */
	static public String AUTHORITIES_FILEPROVIDER;
	
	public enum ERROR{
		none,
		ERROR_UnknownHost,
		ERROR_WebFileNotExist,
		ERROR_Json,
		ERROR_Other,
		ERROR_GetLocalVersion,
		ERROR_webFileIsEmpty,
		ERROR_cannotOpenOutputFIle,
		ERROR_downloadUnfinish,
		ERROR_lengthError,
		ERROR_outOfSpace,
	}
	/**
	 * Holds the last result from a worker thread; the version thread writes it only when a handler
	 * is set, while the download thread always writes it.
	 */
	public ERROR mError = ERROR.none;
	/**
	 * Becomes true once the version file was fetched and processVersionJson accepted it; nothing
	 * here sets it back to false.
	 */
	public boolean mIsGetVersionOK = false;
	protected abstract String getPath();
	protected abstract String getHostIp();
	protected abstract String getVersionFile();
	/**
	 * Returning false leaves mIsGetVersionOK unchanged, but the check still reports ERROR.none.
	 */
	protected boolean processVersionJson(JSONObject json){
		return true;
	}
	protected int getConnectionTimeout(){
		return 5000;
	}
	/**
	 * Charset used to decode the version file bytes before JSON parsing.
	 */
	protected String getEncoding(){
		return "GB2312";
	}
	protected int getSoTimeout(){
		return 10000;
	}
	/**
	 * The per-stage timeouts, in milliseconds, fall back to the general ones, so a subclass can
	 * tune the version check or the download alone.
	 */
	protected int getConnectionTimeoutVersionInfo(){
		return getConnectionTimeout();
	}
	protected int getSoTimeoutVersionInfo(){
		return getSoTimeout();
	}
	protected int getConnectionTimeoutDownloadFile(){
		return getConnectionTimeout();
	}
	protected int getSoTimeoutDownloadFile(){
		return getSoTimeout();
	}
	/**
	 * Builds a client with an empty user agent and the general timeouts; AndroidHttpClient
	 * instances must be closed by whoever uses them.
	 */
	protected AndroidHttpClient prepareRequest(){
		AndroidHttpClient cmd = null;
		cmd = AndroidHttpClient.newInstance("");
		HttpConnectionParams.setConnectionTimeout(cmd.getParams(), getConnectionTimeout());
		HttpConnectionParams.setSoTimeout(cmd.getParams(), getSoTimeout());
		return cmd;
	}
	public String getFileUrlOnServer(String filename){
		return String.format("http://%s%s%s", getHostIp(), getPath(), filename);
	}
	/**
	 * Statuses 200, 302 and 307 count as present; the callers map any other status to
	 * ERROR_WebFileNotExist.
	 */
	public static boolean urlExists(int statusCode){
		return statusCode == HttpStatus.SC_OK
				|| statusCode == HttpStatus.SC_TEMPORARY_REDIRECT
				|| statusCode == HttpStatus.SC_MOVED_TEMPORARILY;
	}
	protected Context mContext;
	protected Handler mHandler;
	public void setmHandler(Handler handler){
		mHandler = handler;
	}

	/**
	 * The finished check is posted with msg.what set to the code given here and msg.obj set to the
	 * ERROR.
	 */
	public class GetVersionThread extends Thread{
		int MSG_GetVersionInfo;
		public GetVersionThread(int msg){
			MSG_GetVersionInfo = msg;
		}
		/**
		 * An unresolvable host, a body that is not JSON and any other exception each map to their
		 * own ERROR, and the connection is closed on every path.
		 */
		ERROR getServerVersion(){
			ERROR error = ERROR.none;
			String url = String.format("http://%s%s%s", getHostIp(), getPath(), getVersionFile());
			String jsonStr="";
			HttpURLConnection conn = null;
			try{
				conn = (HttpURLConnection)new URL(url).openConnection();
				conn.setConnectTimeout(getConnectionTimeoutVersionInfo());
				conn.setReadTimeout(getSoTimeoutVersionInfo());


				int statusCode = conn.getResponseCode();
				if (urlExists(statusCode))
				{//存在该文件
					InputStream inputStream = conn.getInputStream();
					byte[] data = StreamTool.readInputStream(inputStream);
					jsonStr = new String(data, getEncoding());
					JSONObject json = new JSONObject(jsonStr);
					if(processVersionJson(json))
						mIsGetVersionOK = true;					
				}
				else
				{
					Log.i(TAG, String.format("faild: HTTP status code =%d ", statusCode));
					error = ERROR.ERROR_WebFileNotExist;
				}
			}
			catch (UnknownHostException e) {
				e.printStackTrace();
				error = ERROR.ERROR_UnknownHost;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				error = ERROR.ERROR_Json;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				error = ERROR.ERROR_Other;
			}finally{
				if(conn != null)
					conn.disconnect();
			}
			return error;
		}
		/**
		 * With no handler, the result is dropped and mError keeps its earlier value.
		 */
		public void run() {
			ERROR error = getServerVersion();
			if(mHandler != null){
				mError = error;
                Message msg = new Message();
                msg.what = MSG_GetVersionInfo;
                msg.obj = error;
                mHandler.sendMessage(msg);
			}
		};
	}
	/**
	 * Returns at once; the outcome arrives later as a message on the handler's thread.
	 */
	public void startCheckNewVersion(int MSG_GetVersionInfo) { 
		new GetVersionThread(MSG_GetVersionInfo).start(); 
	}
	public int getCurVerCode() {
		return new AppInfo(mContext).getVersionCode(mContext);
	}
	public String getCurVerName() {
		return new AppInfo(mContext).getVersionName(mContext);
	}

    public UpgradeBase(Context context, Handler handler){
        super();
        mContext = context;
        mHandler = handler;
    }


	/**
	 * Progress messages carry the bytes written so far in arg1 and the Content-Length in arg2; the
	 * finish message carries the ERROR in obj.
	 */
	public class DownloadThread extends Thread{
		int MSG_DownloadProgress;
		int MSG_DownloadFinish;
		String mFileServer;
		String mFileLocal;
		public DownloadThread(String fileServer, String fileLocal, int msgProgress, int msgFinish){
			mFileServer = fileServer;
			mFileLocal = fileLocal;
			MSG_DownloadProgress = msgProgress;
			MSG_DownloadFinish = msgFinish;
		}
		public void run() {
			int total, len = 0;
			ERROR error = ERROR.none;
			HttpURLConnection conn = null;
			try{
				conn = (HttpURLConnection)new URL(mFileServer).openConnection();
				conn.setConnectTimeout(getConnectionTimeoutDownloadFile());
				conn.setReadTimeout(getSoTimeoutDownloadFile());

				int statusCode = conn.getResponseCode();
				if (urlExists(statusCode))
				{
					InputStream inputStream = conn.getInputStream();
					//download file here
					total = conn.getContentLength();
					// getContentLength gives -1 when the length is unknown; that value or zero
					// yields ERROR_lengthError, because both progress and the completeness check
					// need the total.
					if(total > 0){
						// Writes into the app's private files directory under the local name and
						// replaces any earlier file; installAndroid looks it up in the same place.
						FileOutputStream fos = mContext.openFileOutput(mFileLocal, mContext.MODE_PRIVATE);
						if(fos == null){
							error = ERROR.ERROR_cannotOpenOutputFIle;
						}
						else{
							// Each read takes up to 8192 bytes and produces one progress message.
							byte[] buf = new byte[1024*8];
							int count = 0;
							try {
							while((count = inputStream.read(buf)) != -1) {

								try {
									fos.write(buf, 0, count);
									len += count;
								}catch(Exception e){
									// The loop stops here, but the partial file is still flushed,
									// closed and chmodded below.
									error = ERROR.ERROR_outOfSpace;
									break;
								}

								Message msg = new Message();
								msg.what = MSG_DownloadProgress;
								msg.arg1 = len;
								msg.arg2 = total;
								if(mHandler != null)
									mHandler.sendMessage(msg);
							}
							//下面修改为可读，否则不能覆盖安装
							fos.flush();
							} finally {
								fos.close();
							}
	                        String filepath = new File(mContext.getFilesDir(), mFileLocal).getAbsolutePath();
	                        // A failing chmod is only printed and does not change the reported
	                        // error.
	                        try{
								String str = "chmod 666 " + filepath;
								Runtime runtime = Runtime.getRuntime(); 
								Process proc = runtime.exec(str); 
								proc.waitFor();
								proc.destroy();
	                        }catch(Exception e){
	                        	e.printStackTrace();
	                        }
							// Example: with a total of 100000 and a stream that ends after 60000
							// bytes without an exception, the result is ERROR_downloadUnfinish.
							if(error == ERROR.none && len < total){
								error = ERROR.ERROR_downloadUnfinish;
							}
						}
					}
					else{
						error = ERROR.ERROR_lengthError;
					}
				}
				else
				{
					Log.i(TAG, String.format("faild: HTTP status code =%d ", statusCode));
					error = ERROR.ERROR_WebFileNotExist;
				}
			}
			catch (UnknownHostException e){
				e.printStackTrace();
				error = ERROR.ERROR_UnknownHost;
			}
			catch (Exception e){
				e.printStackTrace();
				error = ERROR.ERROR_Other;
			}finally{
				if(conn != null)
					conn.disconnect();
			}
			mError = error;
            if(mHandler != null){
                Message msg = new Message();
                msg.what = MSG_DownloadFinish;
                msg.obj = error;
                mHandler.sendMessage(msg);
            }
		}
	}
	/**
	 * The local file keeps the same name as the file on the server, so installAndroid(FileName)
	 * finds it.
	 */
	public void downloadFile(String FileName, int MSG_DownloadProgress, int MSG_DownloadFinish) { 
		new DownloadThread(getFileUrlOnServer(FileName), FileName, MSG_DownloadProgress, MSG_DownloadFinish).start(); 
	}


    /**
     * Grants the viewer read and write access to the content URI. NEW_TASK is needed because
     * mContext may not be an activity. The MIME type comes from the provider.
     */
    public void installAndroid(String filename) {
		if(AUTHORITIES_FILEPROVIDER == null)
			throw new RuntimeException("AUTHORITIES_FILEPROVIDER not set");
        File f = new File(mContext.getFilesDir(), filename);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = FileProvider.getUriForFile(mContext, AUTHORITIES_FILEPROVIDER, f);

		ContentResolver contentResolver = mContext.getContentResolver();
		String type = contentResolver.getType(uri);
		intent.setDataAndType(uri, type);
		mContext.startActivity(intent);
    }

	public static void setAuthoritiesString(String authorities){
		AUTHORITIES_FILEPROVIDER = authorities;
	}
}
