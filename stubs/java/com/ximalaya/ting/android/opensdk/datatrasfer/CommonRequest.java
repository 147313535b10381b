/*
 * Stand-in for the online audio service SDK's CommonRequest (com.ximalaya.ting.android.opensdk.datatrasfer),
 * written from this project's callers: each request method carries its parameters as a GET query
 * to the service (http://api.ximalaya.example/<method name>, the replacement in
 * stubs/host/standin/web/XimalayaServer), parses the JSON answer into the model class with Gson
 * and hands it to IDataCallBack.onSuccess on the main thread, after the call returns. The
 * service's error ({"error_no", "error_desc"} with a non-200 status), any other HTTP failure and
 * a transport failure reach IDataCallBack.onError, also on the main thread.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.ximalaya.ting.android.opensdk.model.word.HotWordList;
import com.ximalaya.ting.android.opensdk.model.live.program.ProgramList;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CommonRequest {
	/** the service's address */
	public static final String SERVER = "http://api.ximalaya.example/";
	/** the code onError gets when the service cannot be reached */
	public static final int ERROR_CODE = 503;

	private static CommonRequest sInstance;
	private static final Gson sGson = new Gson();
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private Context mContext;
	private String mAppSecret;
	private Config mHttpConfig;

	private CommonRequest() {
	}

	public static synchronized CommonRequest getInstanse() {
		if (sInstance == null) {
			sInstance = new CommonRequest();
		}
		return sInstance;
	}

	public void init(Context context, String appSecret) {
		mContext = context.getApplicationContext();
		mAppSecret = appSecret;
	}

	/**
	 * This stub keeps the config but never reads it, so requests always use the fixed 10-second
	 * timeouts set in request; the SDK applies the given settings.
	 */
	public void setHttpConfig(Config config) {
		mHttpConfig = config;
	}

	/**
	 * This stub always returns the fixed "0", where the SDK reports its own version.
	 */
	public String getSdkVersion() {
		return "0";
	}

	public static void getAlbumList(Map<String, String> params, IDataCallBack<AlbumList> callback) {
		request("getAlbumList", params, AlbumList.class, callback);
	}

	public static void getAlbums(Map<String, String> params, IDataCallBack<AlbumList> callback) {
		request("getAlbums", params, AlbumList.class, callback);
	}

	public static void getSearchedAlbums(Map<String, String> params, IDataCallBack<SearchAlbumList> callback) {
		request("getSearchedAlbums", params, SearchAlbumList.class, callback);
	}

	public static void getSearchedTracks(Map<String, String> params, IDataCallBack<SearchTrackList> callback) {
		request("getSearchedTracks", params, SearchTrackList.class, callback);
	}

	public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callback) {
		request("getTracks", params, TrackList.class, callback);
	}

	public static void getSearchedRadios(Map<String, String> params, IDataCallBack<RadioList> callback) {
		request("getSearchedRadios", params, RadioList.class, callback);
	}

	public static void getRadios(Map<String, String> params, IDataCallBack<RadioList> callback) {
		request("getRadios", params, RadioList.class, callback);
	}

	public static void getCategories(Map<String, String> params, IDataCallBack<CategoryList> callback) {
		request("getCategories", params, CategoryList.class, callback);
	}

	public static void getTags(Map<String, String> params, IDataCallBack<TagList> callback) {
		request("getTags", params, TagList.class, callback);
	}

	public static void getHotWords(Map<String, String> params, IDataCallBack<HotWordList> callback) {
		request("getHotWords", params, HotWordList.class, callback);
	}

	public static void getProgram(Map<String, String> params, IDataCallBack<ProgramList> callback) {
		request("getProgram", params, ProgramList.class, callback);
	}

	/** the service's error answer */
	static class ServiceError {
		int error_no;
		String error_desc;
	}

	// 在线程里请求服务，结果在主线程回调
	private static <T> void request(final String method, final Map<String, String> params, final Class<T> type,
			final IDataCallBack<T> callback) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				T result = null;
				int code = ERROR_CODE;
				String message;
				try {
					StringBuilder url = new StringBuilder(SERVER).append(method).append('?');
					for (Map.Entry<String, String> e : params.entrySet()) {
						if (e.getValue() != null) {
							url.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
									.append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
						}
					}
					HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
					c.setConnectTimeout(10000);
					c.setReadTimeout(10000);
					int status = c.getResponseCode();
					String body = read(status == 200 ? c.getInputStream() : c.getErrorStream());
					if (status == 200) {
						result = sGson.fromJson(body, type);
						message = null;
					} else {
						ServiceError error = body.startsWith("{") ? sGson.fromJson(body, ServiceError.class) : null;
						code = error != null ? error.error_no : status;
						message = error != null ? error.error_desc : body;
					}
				} catch (Exception e) {
					message = e.toString();
				}
				deliver(callback, result, code, message);
			}
		});
	}

	private static <T> void deliver(final IDataCallBack<T> callback, final T result, final int code, final String message) {
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (result != null) {
					callback.onSuccess(result);
				} else {
					callback.onError(code, message);
				}
			}
		});
	}

	private static String read(InputStream in) throws Exception {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}
}
