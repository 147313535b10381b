/*
 * Turns named remote API methods into asynchronous static calls. Each request method builds a
 * callback, starts a XiamiRequestThread with the shared mXiamiSDK, a method name and the caller's
 * parameters, and then returns. When the response comes back, the callback parses the JSON with
 * the Gson from RequestManager. It hands either the parsed object or an error to the caller's
 * IXiamiDataCallback through the shared delivery object, which is bound to a main-looper Handler.
 * init must run first, because every request method passes the static mXiamiSDK that init sets.
 */
package com.minelix.solo.xiami;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.minelix.solo.xiami.data.AlbumDetail;
import com.minelix.solo.xiami.data.AlbumList;
import com.minelix.solo.xiami.data.ArtistList;
import com.minelix.solo.xiami.data.AutoTips;
import com.minelix.solo.xiami.data.CategorieList;
import com.minelix.solo.xiami.data.CollectDetail;
import com.minelix.solo.xiami.data.CollectList;
import com.minelix.solo.xiami.data.HotWords;
import com.minelix.solo.xiami.data.RadioDetail;
import com.minelix.solo.xiami.data.RadioList;
import com.minelix.solo.xiami.data.RankDetail;
import com.minelix.solo.xiami.data.RankList;
import com.minelix.solo.xiami.data.RankListList;
import com.minelix.solo.xiami.data.RecommendTagList;
import com.minelix.solo.xiami.data.RecommendTagListList;
import com.minelix.solo.xiami.data.SearchAll;
import com.minelix.solo.xiami.data.SongDetail;
import com.minelix.solo.xiami.data.SongList;
import com.minelix.solo.xiami.util.IXiamiRequestThreadCallback;
import com.minelix.solo.xiami.util.RequestManager;
import com.minelix.solo.xiami.util.XiamiExecutorDelivery;
import com.minelix.solo.xiami.util.XiamiRequestThread;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.selvanix.sdk.XiamiSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiamiCommonRequest {
    /**
     * Assigned only in init and null until then. Each request method reads it at call time, so
     * calling init again changes the SDK used by every later request.
     */
    public static XiamiSDK mXiamiSDK;
    /**
     * Created at class load on the main looper, so anything posted through it runs on the Android
     * main thread.
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Built on mHandler when the class loads. Every success and error result below goes through
     * this object instead of calling the caller's callback directly from the request's callback.
     */
    private static XiamiExecutorDelivery delivery = new XiamiExecutorDelivery(mHandler);
    /**
     * Created lazily by getInstance. release sets it back to null, so the next getInstance call
     * builds a fresh instance.
     */
    private static XiamiCommonRequest singleton;
    private static Context mContext;
   
    private final String TAG = "XiamiCommonRequest";
    
    /**
     * Double-checked creation. The outer null test skips the class lock once the instance exists.
     * The inner test stops two threads that both passed the outer test from each building an
     * instance.
     */
    public static XiamiCommonRequest getInstance() {
    	if (singleton == null) {
    		synchronized (XiamiCommonRequest.class) {
    			if (singleton == null) {
    				singleton = new XiamiCommonRequest();
    			}
			}
		}
    	return singleton;
    }
    
    /**
     * Clears only the singleton reference. The static SDK, context, handler and delivery fields
     * keep their values, so the static request methods still work after release.
     */
    public static void release() {
    	singleton = null;
    }
    
	/**
	 * This is an instance method, but it writes static fields. Calling it on any instance replaces
	 * the SDK shared by all request methods.
	 */
	public void init(Context context, String appKey, String appSecret) {
        mContext = context;
        mXiamiSDK = new XiamiSDK(context, appKey, appSecret);
    }
	/**
	 * 获取handler
	 * */
	public static Handler getHandler() {
		// Returns the same main-looper handler that delivery posts through.
		return mHandler;
	};
	
	/**
	 * 获取艺人列表
	 * */
	public static void getArtistWordbook(final Map<String, ?> reqParam,
			final IXiamiDataCallback<ArtistList> callback) {
		// Shared pattern for the single-object requests below: parse the whole response into one
		// data class, then post success, or post error code 1 when parsing yields null. Gson
		// returns null for a JSON null response. An empty object {} still parses to a non-null
		// instance with default fields and is reported as success.
		IXiamiRequestThreadCallback iCallback = new IXiamiRequestThreadCallback() {
			@Override
			public void onResponse(JsonElement response) {
				Gson gson = RequestManager.getInstance().getGson();
				ArtistList resultData = gson.fromJson(response,
						ArtistList.class);
				// Only null counts as failure here. A parsed ArtistList whose fields are all empty
				// is still delivered through postSuccess.
				if (resultData != null) {
					delivery.postSuccess(callback, resultData);
				} else {
					delivery.postError(1, "ArtistsList empty", callback);
				}
			}

			// Failures reported by the request thread are passed on with their own code and
			// message, unchanged. Error code 1 above is used only for a null parse.
			@Override
			public void onFailure(int errorCode, String errorMsg) {
				delivery.postError(errorCode, errorMsg, callback);
			}
		};

		// start() runs the request on a new thread, so this method returns at once. The result
		// reaches the caller only later, through callback. Map<String, ?> accepts maps with any
		// value type, such as a HashMap<String, String>.
		new XiamiRequestThread(mXiamiSDK, "artist.wordbook", reqParam, iCallback)
				.start();
	}
	
	/**
	 * 获取推荐艺人列表
	 * */
	public static void getRecommendPromotionArtists(final HashMap<String, Object> reqParam,
			final IXiamiDataCallback<ArtistList> callback) {
		// Same parse-and-deliver steps as getArtistWordbook, with the same ArtistList result type
		// and the same error text. Only the API method name differs.
		IXiamiRequestThreadCallback iCallback = new IXiamiRequestThreadCallback() {
			@Override
			public void onResponse(JsonElement response) {
				Gson gson = RequestManager.getInstance().getGson();
				ArtistList resultData = gson.fromJson(response,
						ArtistList.class);
				if (resultData != null) {
					delivery.postSuccess(callback, resultData);
				} else {
					delivery.postError(1, "ArtistsList empty", callback);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				delivery.postError(errorCode, errorMsg, callback);
			}
		};

		// Unlike getArtistWordbook, this method requires a HashMap<String, Object> rather than any
		// Map.
		new XiamiRequestThread(mXiamiSDK, "recommend.promotion-artists", reqParam, iCallback)
				.start();
	}
	
	/**
	 * 获取艺人专辑列表
	 * */
	public static void getArtistAlbum(final HashMap<String, Object> reqParam,
			final IXiamiDataCallback<AlbumList> callback) {
		// Parses the response into AlbumList, the same type that getSearchAlbums produces, so one
		// caller-side callback type serves both.
		IXiamiRequestThreadCallback iCallback = new IXiamiRequestThreadCallback() {
			@Override
			public void onResponse(JsonElement response) {
				Gson gson = RequestManager.getInstance().getGson();
				AlbumList resultData = gson.fromJson(response,
						AlbumList.class);
				if (resultData != null) {
					delivery.postSuccess(callback, resultData);
				} else {
					delivery.postError(1, "AlbumList empty", callback);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				delivery.postError(errorCode, errorMsg, callback);
			}
		};

		// The method name is a literal here, while album.detail and song.detail come from
		// XiamiConstants.
		new XiamiRequestThread(mXiamiSDK, "artist.albums", reqParam, iCallback)
				.start();
	}
	
	/**
	 * 获取专辑详情
	 * */
	public static void getAlbumDetail(final HashMap<String, Object> reqParam,
			final IXiamiDataCallback<AlbumDetail> callback) {
		// Returns one AlbumDetail object built from the whole response, not a list.
		IXiamiRequestThreadCallback iCallback = new IXiamiRequestThreadCallback() {
			@Override
			public void onResponse(JsonElement response) {
				Gson gson = RequestManager.getInstance().getGson();
				AlbumDetail resultData = gson.fromJson(response,
						AlbumDetail.class);
				if (resultData != null) {
					delivery.postSuccess(callback, resultData);
				} else {
					delivery.postError(1, "songList empty", callback);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				delivery.postError(errorCode, errorMsg, callback);
			}
		};

		// The method name comes from XiamiConstants, so changing that constant changes the API
		// method this request calls.
		new XiamiRequestThread(mXiamiSDK, XiamiConstants.METHOD_AlBUM_DETAIL, reqParam,
				iCallback).start();
	}
	
	/**
	 * 获取单曲详情
	 * */
	public static void getSongDetail(final Map<String, ?> reqParam,
			final IXiamiDataCallback<SongDetail> callback) {
		// Accepts any Map, so callers can pass maps whose values are all one type.
		IXiamiRequestThreadCallback iCallback = new IXiamiRequestThreadCallback() {
			@Override
			public void onResponse(JsonElement response) {
				Gson gson = RequestManager.getInstance().getGson();
				SongDetail resultData = gson.fromJson(response,
						SongDetail.class);
				if (resultData != null) {
					delivery.postSuccess(callback, resultData);
				} else {
					delivery.postError(1, "songDetail empty", callback);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				delivery.postError(errorCode, errorMsg, callback);
			}
		};

		// Also takes its method name from XiamiConstants. getSongLongTimeFile parses the same
		// SongDetail type but calls a different API method.
		new XiamiRequestThread(mXiamiSDK, XiamiConstants.METHOD_SONG_DETAIL, reqParam,
				iCallback).start();
	}
	
	/**
	 * 获取单曲直链详情
	 * */
	public static void getSongLongTimeFile(final HashMap<String, Object> reqParam,
			final IXiamiDataCallback<SongDetail> callback) {
		// Parses the response into SongDetail exactly as getSongDetail does. Only the API method
		// name and the narrower HashMap parameter type differ.
		IXiamiRequestThreadCallback iCallback = new IXiamiRequestThreadCallback() {
			@Override
			public void onResponse(JsonElement response) {
				Gson gson = RequestManager.getInstance().getGson();
				SongDetail resultData = gson.fromJson(response,
						SongDetail.class);
				if (resultData != null) {
					delivery.postSuccess(callback, resultData);
				} else {
					delivery.postError(1, "songDetail empty", callback);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				delivery.postError(errorCode, errorMsg, callback);
			}
		};

		new XiamiRequestThread(mXiamiSDK, "song.long-time-file", reqParam,
				iCallback).start();
	}
	
	/**
	 * 获取推荐精选集列表
	 * */
	public static void getCollectRecommend(final HashMap<String, Object> reqParam,
			final IXiamiDataCallback<CollectList> callback) {
		// Parses into CollectList, the same result type that getSearchCollects delivers.
		IXiamiRequestThreadCallback iCallback = new IXiamiRequestThreadCallback() {
			@Override
			public void onResponse(JsonElement response) {
				Gson gson = RequestManager.getInstance().getGson();
				CollectList resultData = gson.fromJson(response,
						CollectList.class);
				if (resultData != null) {
					delivery.postSuccess(callback, resultData);
				} else {
					delivery.postError(1, "CollectList empty", callback);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				delivery.postError(errorCode, errorMsg, callback);
			}
		};

		new XiamiRequestThread(mXiamiSDK, "collect.recommend", reqParam,
				iCallback).start();
	}	
	
	/**
	 * 获取精选集推荐标签列表
	 * */
	public static void getCollectRecommendTags(final Map<String, ?> reqParam,
			final IXiamiDataCallback<RecommendTagListList> callback) {
		// Unlike the single-object requests, this one expects the response to be a JSON array. It
		// parses each element on its own and wraps the list in a RecommendTagListList, because the
		// top-level JSON has no wrapper object that Gson could map directly.
		IXiamiRequestThreadCallback iCallback = new IXiamiRequestThreadCallback() {
			@Override
			public void onResponse(JsonElement response) {
				Gson gson = RequestManager.getInstance().getGson();
				// Gson's getAsJsonArray throws IllegalStateException when the response is not an
				// array, so a non-array response never reaches either delivery call.
				JsonArray result = response.getAsJsonArray();				
				List<RecommendTagList> itemList = new ArrayList<RecommendTagList>();

				for (int i = 0; i < result.size(); i++) {
					JsonElement element = result.get(i);
					// Each element is parsed independently. A JSON null element parses to null, is
					// still added to the list and counts toward the size test below.
					itemList.add(gson.fromJson(element, RecommendTagList.class));
				}
				// The empty-array case is reported as an error. For example, [] gives size 0 and
				// postError(1, ...), while an array of two objects gives a two-item list delivered
				// through postSuccess.
				if (itemList.size() != 0) {
					RecommendTagListList resultData = new RecommendTagListList();
					resultData.setList(itemList);
					delivery.postSuccess(callback, resultData);
				} else {
					delivery.postError(1, "RecommendTagList empty", callback);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				delivery.postError(errorCode, errorMsg, callback);
			}
		};

		// The parameter type is Map<String, ?>, unlike getRankList, which uses the same array
		// parsing but requires a HashMap.
		new XiamiRequestThread(mXiamiSDK, "collect.recommend-tags", reqParam,
				iCallback).start();
	}
	
	/**
	 * 获取精选集详情
	 * */
	public static void getCollectDetail(final HashMap<String, Object> reqParam,
			final IXiamiDataCallback<CollectDetail> callback) {
		IXiamiRequestThreadCallback iCallback = new IXiamiRequestThreadCallback() {
			@Override
			public void onResponse(JsonElement response) {
				Gson gson = RequestManager.getInstance().getGson();
				CollectDetail resultData = gson.fromJson(response,
						CollectDetail.class);
				if (resultData != null) {
					delivery.postSuccess(callback, resultData);
				} else {
					delivery.postError(1, "CollectDetail empty", callback);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				delivery.postError(errorCode, errorMsg, callback);
			}
		};

		new XiamiRequestThread(mXiamiSDK, "collect.detail", reqParam,
				iCallback).start();
	}
	
	/**
	 * 获取榜单列表
	 * */
	public static void getRankList(final HashMap<String, Object> reqParam,
			final IXiamiDataCallback<RankListList> callback) {
		// Same array-to-wrapper steps as getCollectRecommendTags, but the items are RankList
		// objects and the wrapper is RankListList.
		IXiamiRequestThreadCallback iCallback = new IXiamiRequestThreadCallback() {
			@Override
			public void onResponse(JsonElement response) {
				Gson gson = RequestManager.getInstance().getGson();
				JsonArray result = response.getAsJsonArray();				
				List<RankList> itemList = new ArrayList<RankList>();

				for (int i = 0; i < result.size(); i++) {
					JsonElement element = result.get(i);
					itemList.add(gson.fromJson(element, RankList.class));
				}
				// An empty array becomes error code 1 with no RankListList built. One or more
				// elements, even null ones, produce a success.
				if (itemList.size() != 0) {
					RankListList resultData = new RankListList();
					// The wrapper setter here is setItemList, not setList as in
					// RecommendTagListList. A change to either wrapper class must keep these calls
					// in step.
					resultData.setItemList(itemList);
					delivery.postSuccess(callback, resultData);
				} else {
					delivery.postError(1, "RankList empty", callback);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				delivery.postError(errorCode, errorMsg, callback);
			}
		};

		new XiamiRequestThread(mXiamiSDK, "rank.list", reqParam,
				iCallback).start();
	}	
	
	/**
	 * 获取榜单详情
	 * */
	public static void getRankDetail(final HashMap<String, Object> reqParam,
			final IXiamiDataCallback<RankDetail> callback) {
		// Takes the whole response as one RankDetail. The rank list above comes back as an array
		// instead.
		IXiamiRequestThreadCallback iCallback = new IXiamiRequestThreadCallback() {
			@Override
			public void onResponse(JsonElement response) {
				Gson gson = RequestManager.getInstance().getGson();
				RankDetail resultData = gson.fromJson(response,
						RankDetail.class);
				if (resultData != null) {
					delivery.postSuccess(callback, resultData);
				} else {
					delivery.postError(1, "RankDetail empty", callback);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				delivery.postError(errorCode, errorMsg, callback);
			}
		};

		new XiamiRequestThread(mXiamiSDK, "rank.detail", reqParam,
				iCallback).start();
	}
	
	/**
	 * 获取电台分类列表
	 * */
	public static void getRadioCategories(final HashMap<String, Object> reqParam,
			final IXiamiDataCallback<CategorieList> callback) {
		// Parses the whole response as one CategorieList object, so a top-level array here would
		// not fit this class the way getRankList handles arrays.
		IXiamiRequestThreadCallback iCallback = new IXiamiRequestThreadCallback() {
			@Override
			public void onResponse(JsonElement response) {
				Gson gson = RequestManager.getInstance().getGson();
				CategorieList resultData = gson.fromJson(response,
						CategorieList.class);
				if (resultData != null) {
					delivery.postSuccess(callback, resultData);
				} else {
					delivery.postError(1, "CategorieList empty", callback);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				delivery.postError(errorCode, errorMsg, callback);
			}
		};

		new XiamiRequestThread(mXiamiSDK, "radio.categories", reqParam,
				iCallback).start();
	}	
	
	/**
	 * 获取电台列表
	 * */
	public static void getRadioList(final Map<String, ?> reqParam,
			final IXiamiDataCallback<RadioList> callback) {
		// Same single-object steps, producing RadioList. This method accepts any Map.
		IXiamiRequestThreadCallback iCallback = new IXiamiRequestThreadCallback() {
			@Override
			public void onResponse(JsonElement response) {
				Gson gson = RequestManager.getInstance().getGson();
				RadioList resultData = gson.fromJson(response,
						RadioList.class);
				if (resultData != null) {
					delivery.postSuccess(callback, resultData);
				} else {
					delivery.postError(1, "RadioList empty", callback);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				delivery.postError(errorCode, errorMsg, callback);
			}
		};

		new XiamiRequestThread(mXiamiSDK, "radio.list", reqParam,
				iCallback).start();
	}
	
	/**
	 * 获取电台详情
	 * */
	public static void getRadioDetail(final Map<String, ?> reqParam,
			final IXiamiDataCallback<RadioDetail> callback) {
		// Parses one RadioDetail from the whole response. Error code 1 is posted only when the
		// response parses to null.
		IXiamiRequestThreadCallback iCallback = new IXiamiRequestThreadCallback() {
			@Override
			public void onResponse(JsonElement response) {
				Gson gson = RequestManager.getInstance().getGson();
				RadioDetail resultData = gson.fromJson(response,
						RadioDetail.class);
				if (resultData != null) {
					delivery.postSuccess(callback, resultData);
				} else {
					delivery.postError(1, "RadioDetail empty", callback);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				delivery.postError(errorCode, errorMsg, callback);
			}
		};

		new XiamiRequestThread(mXiamiSDK, "radio.detail", reqParam,
				iCallback).start();
	}
	
	/**
	 * 获取综合搜索
	 * */
	public static void getSearchAll(final HashMap<String, Object> reqParam,
			final IXiamiDataCallback<SearchAll> callback) {
		// Combined search. The whole response maps onto SearchAll, while the typed searches below
		// each map onto their own list class.
		IXiamiRequestThreadCallback iCallback = new IXiamiRequestThreadCallback() {
			@Override
			public void onResponse(JsonElement response) {
				Gson gson = RequestManager.getInstance().getGson();
				SearchAll resultData = gson.fromJson(response,
						SearchAll.class);
				if (resultData != null) {
					delivery.postSuccess(callback, resultData);
				} else {
					delivery.postError(1, "SearchAll empty", callback);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				delivery.postError(errorCode, errorMsg, callback);
			}
		};

		new XiamiRequestThread(mXiamiSDK, "search.all", reqParam, iCallback)
				.start();
	}
	
	/**
	 * 歌曲搜索
	 * */
	public static void getSearchSongs(final Map<String, ?> reqParam,
			final IXiamiDataCallback<SongList> callback) {
		// Song search delivers SongList. It is the only search method here that accepts any Map
		// instead of a HashMap.
		IXiamiRequestThreadCallback iCallback = new IXiamiRequestThreadCallback() {
			@Override
			public void onResponse(JsonElement response) {
				Gson gson = RequestManager.getInstance().getGson();
				SongList resultData = gson.fromJson(response,
						SongList.class);
				if (resultData != null) {
					delivery.postSuccess(callback, resultData);
				} else {
					delivery.postError(1, "SongList empty", callback);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				delivery.postError(errorCode, errorMsg, callback);
			}
		};

		new XiamiRequestThread(mXiamiSDK, "search.songs", reqParam, iCallback)
				.start();
	}
	
	/**
	 * 艺人搜索
	 * */
	public static void getSearchArtists(final HashMap<String, Object> reqParam,
			final IXiamiDataCallback<ArtistList> callback) {
		// Artist search reuses ArtistList, the result type of the two artist-listing methods
		// above.
		IXiamiRequestThreadCallback iCallback = new IXiamiRequestThreadCallback() {
			@Override
			public void onResponse(JsonElement response) {
				Gson gson = RequestManager.getInstance().getGson();
				ArtistList resultData = gson.fromJson(response,
						ArtistList.class);
				if (resultData != null) {
					delivery.postSuccess(callback, resultData);
				} else {
					delivery.postError(1, "ArtistList empty", callback);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				delivery.postError(errorCode, errorMsg, callback);
			}
		};

		new XiamiRequestThread(mXiamiSDK, "search.artists", reqParam, iCallback)
				.start();
	}
	
	/**
	 * 专辑搜索
	 * */
	public static void getSearchAlbums(final HashMap<String, Object> reqParam,
			final IXiamiDataCallback<AlbumList> callback) {
		// Album search reuses AlbumList, the result type of getArtistAlbum.
		IXiamiRequestThreadCallback iCallback = new IXiamiRequestThreadCallback() {
			@Override
			public void onResponse(JsonElement response) {
				Gson gson = RequestManager.getInstance().getGson();
				AlbumList resultData = gson.fromJson(response,
						AlbumList.class);
				if (resultData != null) {
					delivery.postSuccess(callback, resultData);
				} else {
					delivery.postError(1, "AlbumList empty", callback);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				delivery.postError(errorCode, errorMsg, callback);
			}
		};

		new XiamiRequestThread(mXiamiSDK, "search.albums", reqParam, iCallback)
				.start();
	}
	
	/**
	 * 精选集搜索
	 * */
	public static void getSearchCollects(final HashMap<String, Object> reqParam,
			final IXiamiDataCallback<CollectList> callback) {
		// Collect search reuses CollectList, the result type of getCollectRecommend.
		IXiamiRequestThreadCallback iCallback = new IXiamiRequestThreadCallback() {
			@Override
			public void onResponse(JsonElement response) {
				Gson gson = RequestManager.getInstance().getGson();
				CollectList resultData = gson.fromJson(response,
						CollectList.class);
				if (resultData != null) {
					delivery.postSuccess(callback, resultData);
				} else {
					delivery.postError(1, "CollectList empty", callback);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				delivery.postError(errorCode, errorMsg, callback);
			}
		};

		new XiamiRequestThread(mXiamiSDK, "search.collects", reqParam, iCallback)
				.start();
	}
	
	/**
	 * 获取热门搜索词
	 * */
	public static void getSearchHotWords(final HashMap<String, Object> reqParam,
			final IXiamiDataCallback<HotWords> callback) {
		// Parses hot search words into HotWords. getAutoTips reuses this method's error text.
		IXiamiRequestThreadCallback iCallback = new IXiamiRequestThreadCallback() {
			@Override
			public void onResponse(JsonElement response) {
				Gson gson = RequestManager.getInstance().getGson();
				HotWords resultData = gson.fromJson(response,
						HotWords.class);
				if (resultData != null) {
					delivery.postSuccess(callback, resultData);
				} else {
					delivery.postError(1, "hot-words empty", callback);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				delivery.postError(errorCode, errorMsg, callback);
			}
		};

		new XiamiRequestThread(mXiamiSDK, "search.hot-words", reqParam, iCallback)
				.start();
	}
	
	/**
	 * 在调用线程中同步执行请求
	 * */
	public static void getXiaMiCoverUrl(final HashMap<String, Object> reqParam, final String method,
			final IXiamiRequestThreadCallback callback) {
		// Calling run() instead of start() executes the request on the caller's thread and returns
		// only after it finishes. The caller's callback goes to the thread as is, with no Gson
		// parsing and no delivery step. The method name is chosen by the caller, for example one
		// of the XiamiConstants values.
		new XiamiRequestThread(mXiamiSDK, method, reqParam, callback).run();
	}
	
	/**
	 * 搜索补完
	 * */
	public static void getAutoTips(final HashMap<String, Object> reqParam,
			final IXiamiDataCallback callback) {
		// The callback parameter is the raw IXiamiDataCallback type, so passing an AutoTips result
		// to it is not type-checked at compile time.
		IXiamiRequestThreadCallback iCallback = new IXiamiRequestThreadCallback() {
			@Override
			public void onResponse(JsonElement response) {
				Gson gson = RequestManager.getInstance().getGson();
				AutoTips resultData = gson.fromJson(response,
						AutoTips.class);
				if (resultData != null) {
					delivery.postSuccess(callback, resultData);
				} else {
					delivery.postError(1, "hot-words empty", callback);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				delivery.postError(errorCode, errorMsg, callback);
			}
		};

		// Runs asynchronously through start(), like the other request methods. getXiaMiCoverUrl is
		// the only method that runs its request on the caller's thread.
		new XiamiRequestThread(mXiamiSDK, "search.auto-tips", reqParam, iCallback)
				.start();
	}
}
