/*
 * Stand-in for the online audio service SDK's CommonRequest (com.ximalaya.ting.android.opensdk.datatrasfer),
 * written from this project's callers. The service is not available here: every request answers
 * IDataCallBack.onError(503, "service not available") on the main thread, after the call returns.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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

import java.util.Map;

public final class CommonRequest {
	public static final int ERROR_CODE = 503;
	public static final String ERROR_MESSAGE = "service not available";

	private static CommonRequest sInstance;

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

	public void setHttpConfig(Config config) {
		mHttpConfig = config;
	}

	public String getSdkVersion() {
		return "0";
	}

	public static void getAlbumList(Map<String, String> params, IDataCallBack<AlbumList> callback) {
		unavailable(callback);
	}

	public static void getAlbums(Map<String, String> params, IDataCallBack<AlbumList> callback) {
		unavailable(callback);
	}

	public static void getSearchedAlbums(Map<String, String> params, IDataCallBack<SearchAlbumList> callback) {
		unavailable(callback);
	}

	public static void getSearchedTracks(Map<String, String> params, IDataCallBack<SearchTrackList> callback) {
		unavailable(callback);
	}

	public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callback) {
		unavailable(callback);
	}

	public static void getSearchedRadios(Map<String, String> params, IDataCallBack<RadioList> callback) {
		unavailable(callback);
	}

	public static void getRadios(Map<String, String> params, IDataCallBack<RadioList> callback) {
		unavailable(callback);
	}

	public static void getCategories(Map<String, String> params, IDataCallBack<CategoryList> callback) {
		unavailable(callback);
	}

	public static void getTags(Map<String, String> params, IDataCallBack<TagList> callback) {
		unavailable(callback);
	}

	public static void getHotWords(Map<String, String> params, IDataCallBack<HotWordList> callback) {
		unavailable(callback);
	}

	public static void getProgram(Map<String, String> params, IDataCallBack<ProgramList> callback) {
		unavailable(callback);
	}

	// 服务不可用：在主线程异步回调 onError
	private static void unavailable(final IDataCallBack<?> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onError(ERROR_CODE, ERROR_MESSAGE);
			}
		});
	}
}
