/*
 * Checks for and downloads an app upgrade from a server whose URLs are built from the host, path
 * and file names a subclass supplies. startCheckNewVersion runs GetVersionThread, which fetches
 * the version file, decodes it with getEncoding, parses it as JSON and hands it to
 * processVersionJson. downloadFile runs DownloadThread, which streams a server file into
 * app-private storage. Both threads report back by posting to a main-looper Handler, so listener
 * callbacks run on the UI thread, and those posts clear the lock flag that stops a second check or
 * download from starting meanwhile. installAndroid then opens a downloaded package with an
 * ACTION_VIEW intent.
 */
package com.minelix.library.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.minelix.library.basis.Log;
import com.minelix.library.util.AppInfo;
import com.minelix.library.util.EasyRunnable;
import com.minelix.library.util.StreamTool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpgradeBase2 {
	private static final String TAG = "UpgradeBase";

	public enum ERROR {
		none, ERROR_UnknownHost, ERROR_WebFileNotExist, ERROR_Json, ERROR_Other, ERROR_GetLocalVersion, ERROR_webFileIsEmpty, ERROR_cannotOpenOutputFIle, ERROR_downloadUnfinish, ERROR_lengthError, ERROR_outOfSpace,
	}

	protected Context mContext;
	public ERROR mError = ERROR.none;// 错误类型
	/**
	 * Bound to the main looper, so every callback and every lock reset runs on the UI thread,
	 * whichever worker thread posts it.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper());

	public UpgradeBase2(Context c) {
		mContext = c;
	}

	public boolean mIsGetVersionOK = false;

	protected abstract String getHostName();

	protected abstract String getPath();

	protected int getConnectionTimeout() {
		return 5000;
	}

	protected int getSoTimeout() {
		return 10000;
	}

	/**
	 * The per-request timeouts default to the shared 5000 ms connect and 10000 ms read values, and
	 * a subclass can override each kind on its own.
	 */
	protected int getConnectionTimeoutVersionInfo() {
		return getConnectionTimeout();
	}

	protected int getSoTimeoutVersionInfo() {
		return getSoTimeout();
	}

	protected int getConnectionTimeoutDownloadFile() {
		return getConnectionTimeout();
	}

	protected int getSoTimeoutDownloadFile() {
		return getSoTimeout();
	}

	protected abstract String getVersionFile();

	protected String getEncoding() {
		return "GB2312";
	}

	/**
	 * Only 200, 302 and 307 count as found; any other code, for example 404, makes the caller
	 * report a not-found error and stop.
	 */
	protected static boolean urlExists(int code) {
		// 307 = temporary redirect
		if (code == HttpURLConnection.HTTP_OK || code == 307
				|| code == HttpURLConnection.HTTP_MOVED_TEMP) {
			return true;
		} else {
			return false;
		}
	}

	public interface OnGetVersionListener {
		void onSuccess();

		void onError(int errorCode, String name);
	}

	/**
	 * Set on the calling thread and cleared only inside the posted callbacks, so a second call
	 * made before a result is delivered does nothing.
	 */
	private boolean mLockedCheckNewVersion = false;
	OnGetVersionListener mOnGetVersionListener;

	public void setOnGetVersionListener(OnGetVersionListener listener) {
		mOnGetVersionListener = listener;
	}

	/**
	 * A call ignored because of the lock gets no callback.
	 */
	public void startCheckNewVersion() {
		if (mLockedCheckNewVersion) {
			return;
		}
		mLockedCheckNewVersion = true;
		new GetVersionThread().start();
	}

	public int getCurVerCode() {
		return new AppInfo(mContext).getVersionCode(mContext);
	}

	public String getCurVerName() {
		return new AppInfo(mContext).getVersionName(mContext);
	}

	/**
	 * Hook for reading the parsed version data; returning false or throwing makes the check report
	 * error code 7, and the default accepts any object.
	 */
	protected boolean processVersionJson(JSONObject j) {
		return true;
	}

	public class GetVersionThread extends Thread {
		@Override
		public void run() {
			String urlStr = String.format("%s%s%s", UpgradeBase2.this.getHostName(), UpgradeBase2.this.getPath(),
					UpgradeBase2.this.getVersionFile());
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(urlStr);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(getConnectionTimeoutVersionInfo());
				urlConnection.setReadTimeout(getSoTimeoutVersionInfo());

				// 获得状态码
				int responseCode = urlConnection.getResponseCode();
				if (!urlExists(responseCode)) {
					Log.i(TAG, String.format("faild: HTTP status code =%d ", responseCode));
					onError(3, "\u7248\u672c\u6587\u4ef6\u4e0d\u5b58\u5728");
					return;
				}
				InputStream in = urlConnection.getInputStream();

				// 获取到了，获得内容的长度
				int length = urlConnection.getContentLength();
				// getContentLength gives -1 when the length is unknown; the whole body is then
				// buffered to learn its size, and the stream is replaced by the in-memory copy so
				// the loop below still reads it.
				if (length < 0) {
					// 长度未知（分块或压缩传输）时读到流结束
					byte[] all = StreamTool.readInputStream(in);
					length = all.length;
					in = new ByteArrayInputStream(all);
				}
				// An empty body, or a declared length of zero, is reported as code 2.
				if (length <= 0) {
					Log.i(TAG, String.format("error:length not right"));
					onError(2, "\u7248\u672c\u6587\u4ef6\u957f\u5ea6\u5f02\u5e38");
					return;
				}

				byte b[] = new byte[length];
				int readed = 0;// 读取的大小

				// 将内容读取完全
				do {
					int read = in.read(b, readed, length - readed);
					if (read != -1) {
						// 成功才加
						readed += read;
					}
					if (readed >= length || read == -1) {
						break;
					}
				} while (true);

				// 大小不对
				if (readed != length) {
					Log.i(TAG, String.format("error:download interrupt,readed=" + readed));
					onError(1, "\u4e0b\u8f7d\u4e2d\u65ad");
					return;
				}

				// 解析json
				String result = new String(b, getEncoding());
				// Malformed text throws JSONException to the outer catch as code 5, while a
				// failure inside processVersionJson is caught here and becomes code 7.
				JSONObject j = new JSONObject(result);
				boolean ok = true;
				try {
					ok = processVersionJson(j);
				} catch (Exception e) {
					e.printStackTrace();
					ok = false;
				}

				// 成功才回调监听
				if (ok) {
					onSuccess();
				} else {
					onError(7, "\u7248\u672c\u6587\u4ef6\u89e3\u6790\u9519\u8bef");
				}

			} catch (UnknownHostException e) {
				e.printStackTrace();
				onError(4, "\u672a\u77e5\u4e3b\u673a");
			} catch (JSONException e) {
				e.printStackTrace();
				onError(5, "\u7248\u672c\u6587\u4ef6\u89e3\u6790\u9519\u8bef");
			} catch (Exception e) {
				e.printStackTrace();
				onError(6, "\u5176\u4ed6\u9519\u8bef");
			} finally {
				if (urlConnection != null)
					urlConnection.disconnect();
			}
		}

		/**
		 * Boxes code and message into EasyRunnable's two slots for unpacking on the main thread,
		 * and clears the lock before calling the listener so the listener can start a new check.
		 */
		void onError(final int errorCode, final String msg) {
			mHandler.post(new EasyRunnable(Integer.valueOf(errorCode), msg) {
				@Override
				public void run() {
					int r = (Integer) mObject1;
					String error = (String) mObject2;
					mLockedCheckNewVersion = false;
					if (mOnGetVersionListener != null) {
						mOnGetVersionListener.onError(r, error);
					}
				}
			});
		}

		void onSuccess() {
			mHandler.post(new EasyRunnable() {
				@Override
				public void run() {
					mLockedCheckNewVersion = false;
					if (mOnGetVersionListener != null) {
						mOnGetVersionListener.onSuccess();
					}
				}
			});
		}
	}

	public interface OnDownloadListener {
		void onSuccess(String fileLocal);

		void onError(String fileLocal, int errorCode, String msg);

		void onProgress(String fileLocal, long size, long total);
	}

	private boolean mLockedDownloadFile = false;
	OnDownloadListener mOnDownloadListener;

	public void setOnDownloadListener(OnDownloadListener l) {
		mOnDownloadListener = l;
	}

	/**
	 * Test and set happen on the caller's thread; a repeated call while a download is pending is
	 * dropped without any callback.
	 */
	public void downloadFile(String name) {
		if (mLockedDownloadFile) {
			return;
		} else {
			mLockedDownloadFile = true;
		}
		new DownloadThread(getFileUrlOnServer(name), name).start();
	}

	protected String getFileUrlOnServer(String file) {
		return String.format("%s%s%s", UpgradeBase2.this.getHostName(), UpgradeBase2.this.getPath(), file);
	}

	/**
	 * Resolves the name against getFilesDir, the same directory DownloadThread writes into, so it
	 * takes the name given to downloadFile. FLAG_ACTIVITY_NEW_TASK is required when mContext is
	 * not an activity.
	 */
	public void installAndroid(final String fileName) {
		File f = new File(mContext.getFilesDir(), fileName);
		Intent i = new Intent();
		i.setAction(android.content.Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Log.i(TAG, String.format("Uri=%b", Uri.fromFile(f) != null));
		i.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
		Log.i(TAG, String.format("intent=%b", i != null));

		mContext.startActivity(i);
	}

	public class DownloadThread extends Thread {
		String mFileServer;
		String mFileLocal;

		public DownloadThread(String fileServer, String fileLocal) {
			mFileServer = fileServer;
			mFileLocal = fileLocal;
		}

		@Override
		public void run() {
			HttpURLConnection urlConnection = null;
			FileOutputStream os = null;
			try {
				URL url = new URL(mFileServer);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(UpgradeBase2.this.getConnectionTimeoutDownloadFile());
				urlConnection.setReadTimeout(getSoTimeoutDownloadFile());

				// 获得状态码
				int responseCode = urlConnection.getResponseCode();
				if (!urlExists(responseCode)) {
					Log.i(TAG, String.format("faild: HTTP status code =%d ", responseCode));
					onError(5, "\u6587\u4ef6\u4e0d\u5b58\u5728");
					return;
				}
				InputStream in = urlConnection.getInputStream();

				// 获取到了，获得内容的长度
				int length = urlConnection.getContentLength();
				Log.i(TAG, "length=" + length);
				// Unlike the version check, a download needs a declared length, since progress
				// totals and the completeness check use it; -1 or 0 gives code 4.
				if (length <= 0) {
					Log.i(TAG, String.format("error:length not right"));
					onError(4, "\u6587\u4ef6\u957f\u5ea6\u5f02\u5e38");
					return;
				}

				// 创建文件,并开始下载
				os = mContext.openFileOutput(mFileLocal, Context.MODE_PRIVATE);
				if (os == null) {
					onError(3, "\u6587\u4ef6\u65e0\u6cd5\u8bfb\u53d6");
					return;
				}
				byte data[] = new byte[8 * 1024];
				int hasRead = 0;
				int read = -1;
				boolean errorHappend = false;

				// Each chunk of up to 8 KB is written, then a progress post carries the running
				// total; a write failure is reported as code 1 and ends the loop.
				while ((read = in.read(data)) != -1) {
					// 写到文件
					try {
						os.write(data, 0, read);
					} catch (Exception e2) {
						onError(1, "\u78c1\u76d8\u7a7a\u95f4\u4e0d\u8db3");
						errorHappend = true;
						break;
					}
					hasRead += read;

					// 告知进度
					{
						onProgress(hasRead, length);
					}

				}

				// After a write failure the stream is closed without flushing, the permission
				// change is skipped, and the return below avoids a second error report.
				if (!errorHappend) {
					os.flush();
				}
				os.close();
				if (!errorHappend) {
					// 改为所有用户可读权限
					String file = new File(mContext.getFilesDir(), mFileLocal).getAbsolutePath();
					// Sets the file to owner read-write and read-only for all others; the exit
					// status is not checked and any exception is only printed.
					String cmd = "chmod 644 " + file;
					try {
						Process proc = Runtime.getRuntime().exec(cmd);
						proc.waitFor();
						proc.destroy();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}

				// 写入失败时已经报告过错误
				if (errorHappend) {
					return;
				}

				// 判断下载的文件是否正确
				if (hasRead < length) {
					onError(2, "\u4e0b\u8f7d\u4e2d\u65ad");
					return;
				}

				// 成功
				onSuccess();
			} catch (UnknownHostException e) {
				e.printStackTrace();
				onError(6, "\u672a\u77e5\u4e3b\u673a");
			} catch (Exception e) {
				e.printStackTrace();
				onError(7, "\u5176\u5b83\u9519\u8bef");
			} finally {
				// Releases the file stream and connection on every path, including early returns
				// and exceptions.
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (urlConnection != null)
					urlConnection.disconnect();
			}
		}

		/**
		 * Same pattern as the version thread's onError, but clears the download lock and passes
		 * the local file name back.
		 */
		void onError(final int errorCode, final String msg) {
			mHandler.post(new EasyRunnable(Integer.valueOf(errorCode), msg) {
				@Override
				public void run() {
					int r = (Integer) mObject1;
					String error = (String) mObject2;
					mLockedDownloadFile = false;
					if (mOnDownloadListener != null) {
						mOnDownloadListener.onError(mFileLocal, r, error);
					}
				}
			});
		}

		void onSuccess() {
			mHandler.post(new EasyRunnable() {
				@Override
				public void run() {
					mLockedDownloadFile = false;
					if (mOnDownloadListener != null) {
						mOnDownloadListener.onSuccess(mFileLocal);
					}
				}
			});
		}

		/**
		 * Progress posts leave the lock alone and arrive once per chunk, boxed as Long, so the
		 * listener may be called many times.
		 */
		void onProgress(final long size, final long total) {
			mHandler.post(new EasyRunnable(Long.valueOf(size), Long.valueOf(total)) {
				@Override
				public void run() {
					long a = (Long) mObject1;
					long b = (Long) mObject2;
					if (mOnDownloadListener != null) {
						mOnDownloadListener.onProgress(mFileLocal, a, b);
					}
				}
			});
		}
	}
}
