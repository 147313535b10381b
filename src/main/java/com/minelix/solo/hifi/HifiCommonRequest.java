/*
 * Wraps each music-service endpoint in a static method that creates and starts a
 * HifiRequestThread. The thread gets a fixed address, or one taken out of the params map, plus the
 * caller's query params and, for some calls, a separate data map. On success, onProcessJsonString
 * maps the JSON text into a model object with the shared Gson and hands it to the shared
 * HifiExecutorDelivery, which wraps a Handler on the main looper. On failure, onFailure passes the
 * status code and raw text to the same delivery's error path. Several methods write into the maps
 * the caller passes in. The singleton exists only to reach init, which stores the device number
 * and secret key through HttpUtil.
 */
package com.minelix.solo.hifi;

import android.os.Handler;
import android.os.Looper;

import com.minelix.solo.hifi.data.AccountInfo;
import com.minelix.solo.hifi.data.AccountNo;
import com.minelix.solo.hifi.data.AlbumDetails;
import com.minelix.solo.hifi.data.AlbumList;
import com.minelix.solo.hifi.data.AlbumOrTrack;
import com.minelix.solo.hifi.data.ArtistCategory;
import com.minelix.solo.hifi.data.ArtistCategoryList;
import com.minelix.solo.hifi.data.ArtistDetails;
import com.minelix.solo.hifi.data.ArtistList;
import com.minelix.solo.hifi.data.FirstPage;
import com.minelix.solo.hifi.data.HotSearchKeyword;
import com.minelix.solo.hifi.data.InterestAlbumOrTrack;
import com.minelix.solo.hifi.data.MsgResult;
import com.minelix.solo.hifi.data.MusicListDetails;
import com.minelix.solo.hifi.data.Result;
import com.minelix.solo.hifi.data.ResultCode;
import com.minelix.solo.hifi.data.SearchResults;
import com.minelix.solo.hifi.data.SongDetail;
import com.minelix.solo.hifi.data.StreamMedia;
import com.minelix.solo.hifi.util.HifiExecutorDelivery;
import com.minelix.solo.hifi.util.HifiRequestThread;
import com.minelix.solo.hifi.util.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every request method is static and keeps no state of its own, so calls need no instance; each
 * call creates and starts its own HifiRequestThread object.
 */
public class HifiCommonRequest {
    private final String TAG = "HifiCommonRequest";

    /**
     * Created lazily by getInstance and stays null until the first call.
     */
    private static HifiCommonRequest singleton;

    /**
     * Gson instances are thread-safe, which lets this one instance serve handlers on several
     * request objects at once.
     */
    protected static Gson mGson = new Gson();

    /**
     * Whichever thread first loads the class creates this Handler, but it is always tied to the
     * main looper because Looper.getMainLooper() is used rather than the current thread's looper.
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Every callback-based method here sends its parsed object or its failure through this one
     * object, which wraps mHandler; only genPlayurl returns its value directly.
     */
    private static HifiExecutorDelivery delivery = new HifiExecutorDelivery(mHandler);

    /**
     * Builds the instance on the first call; later calls see a non-null field and return it
     * without taking the lock.
     */
    public static HifiCommonRequest getInstance() {
        if (singleton == null) {
            synchronized (HifiCommonRequest.class) {
                // Checked again under the class lock, so a thread that waited while another thread
                // created the instance finds it here and does not build a second one.
                if (singleton == null) {
                    singleton = new HifiCommonRequest();
                }
            }
        }
        return singleton;
    }

    /**
     * The only instance method, and so the only reason to call getInstance. It hands both values
     * to HttpUtil's static setters; none of the request methods below take or pass either value
     * themselves.
     */
    public void init(String deviceNo, String secretKey) {
        HttpUtil.setDeviceNo(deviceNo);
        HttpUtil.setSecretKey(secretKey);
    }

    //1. 首页数据
    public static void getFirstPage(HashMap<String, Object> params,
                                    final IHifiDataCallback<FirstPage> callback) {
        // Same endpoint as getMainPage, but it passes null for the headers where getMainPage sends
        // the content-type and channel pair, and it accepts only a HashMap<String, Object>.
        new HifiRequestThread("http://if2.hifiok.com/interface2/ws/tv/index", params, false, null, null) {

            @Override
            public void onProcessJsonString(String result) {
                // The whole response body is mapped onto FirstPage in one step before it is posted
                // to the callback.
                FirstPage firstPage = mGson.fromJson(result, FirstPage.class);
                delivery.postSuccess(callback, firstPage);
            }

            @Override
            public void onFailure(int statusCode, String rawJsonData) {
                // Failures skip parsing entirely: the status code and the raw body text go
                // unchanged to the error path.
                delivery.postError(statusCode, rawJsonData, callback);
            }
        }.start();
    }

    //二级首页数据
    public static void getMainPage(Map<String, ?> params,
                                    final IHifiDataCallback<FirstPage> callback) {

        // A new header map per call, so no two request objects share or change the same headers.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        headers.put("channel", "YOUR_CHANNEL");

        // Takes Map<String, ?>, so callers may pass any map type. The flag is false and the data
        // argument null, as in every call here that has no data map.
        new HifiRequestThread("http://if2.hifiok.com/interface2/ws/tv/index", params, false, headers, null) {

            @Override
            public void onProcessJsonString(String result) {
                FirstPage firstPage = mGson.fromJson(result, FirstPage.class);
                delivery.postSuccess(callback, firstPage);
            }

            @Override
            public void onFailure(int statusCode, String rawJsonData) {
                delivery.postError(statusCode, rawJsonData, callback);
            }
        }.start();
    }

    //2.专辑详情
    public static void getAlbumDetails(HashMap<String, Object> params, final IHifiDataCallback<AlbumDetails> callback) {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        headers.put("channel", "YOUR_CHANNEL");

        // Looks up one album; Gson fills AlbumDetails by matching JSON keys to field names.
        new HifiRequestThread("http://if2.hifiok.com/interface2/ws/content/album/detail", params, false, headers, null) {

            @Override
            public void onProcessJsonString(String result) {
                AlbumDetails albumDetails = mGson.fromJson(result, AlbumDetails.class);
                delivery.postSuccess(callback, albumDetails);
            }

            @Override
            public void onFailure(int statusCode, String rawJsonData) {
                delivery.postError(statusCode, rawJsonData, callback);
            }
        }.start();
    }

    //3、猜你喜欢
    public static void getInterestAlbumOrTrack(HashMap<String, Object> params, final IHifiDataCallback<InterestAlbumOrTrack> callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        headers.put("channel", "YOUR_CHANNEL");

        // Unlike most endpoints here, this reply is a bare JSON array rather than an object, so it
        // is parsed element by element below.
        new HifiRequestThread("http://if2.hifiok.com/interface2/ws/content/interested", params, false, headers, null) {

            @Override
            public void onProcessJsonString(String result) {

                JsonParser parser = new JsonParser();
                // getAsJsonArray throws IllegalStateException when the top-level value is not an
                // array, so a reply shaped as an object never reaches postSuccess.
                JsonArray array = parser.parse(result).getAsJsonArray();

                List<AlbumOrTrack> data = new ArrayList<AlbumOrTrack>();
                // Each element is mapped on its own into AlbumOrTrack, keeping the reply's order.
                // An empty array yields an empty list, which is still posted as a success.
                for (int i = 0; i < array.size(); i++) {
                    JsonElement element = array.get(i);
                    AlbumOrTrack album = mGson.fromJson(element, AlbumOrTrack.class);
                    data.add(album);
                }

                // The list is wrapped in InterestAlbumOrTrack so the callback gets one object, as
                // with the other endpoints.
                InterestAlbumOrTrack interestAlbumOrTrack = new InterestAlbumOrTrack();
                interestAlbumOrTrack.setAlbumOrTracks(data);

                delivery.postSuccess(callback, interestAlbumOrTrack);
            }

            @Override
            public void onFailure(int statusCode, String rawJsonData) {
                delivery.postError(statusCode, rawJsonData, callback);
            }
        }.start();
    }

    //4.歌曲详情
    public static void getSongDetails(Map<String, ?> params, final IHifiDataCallback<SongDetail> callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        headers.put("channel", "YOUR_CHANNEL");

        // Fetches one track's details; like getMainPage, it accepts any Map<String, ?>.
        new HifiRequestThread("http://if2.hifiok.com/interface2/ws/content/music/detail", params, false, headers, null) {

            @Override
            public void onProcessJsonString(String result) {
                SongDetail songDetail = mGson.fromJson(result, SongDetail.class);
                delivery.postSuccess(callback, songDetail);
            }

            @Override
            public void onFailure(int statusCode, String rawJsonData) {
                delivery.postError(statusCode, rawJsonData, callback);
            }
        }.start();
    }

    //5。音乐包详情
    public static void getMusicListDetails(HashMap<String, Object> params, final IHifiDataCallback<MusicListDetails> callback) {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        headers.put("channel", "YOUR_CHANNEL");

        // Music pack details, mapped directly into MusicListDetails.
        new HifiRequestThread("http://if2.hifiok.com/interface2/ws/content/pack/detail", params, false, headers, null) {

            @Override
            public void onProcessJsonString(String result) {
                MusicListDetails musicListDetails = mGson.fromJson(result, MusicListDetails.class);
                delivery.postSuccess(callback, musicListDetails);
            }

            @Override
            public void onFailure(int statusCode, String rawJsonData) {
                delivery.postError(statusCode, rawJsonData, callback);
            }
        }.start();
    }

    //6 .歌手详情
    public static void getArtistDetails(HashMap<String, Object> params, final IHifiDataCallback<ArtistDetails> callback) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        headers.put("channel", "YOUR_CHANNEL");

        // Same shape as the detail calls above, with ArtistDetails as the model.
        new HifiRequestThread("http://if2.hifiok.com/interface2/ws/content/artist/detail", params, false, headers, null) {

            @Override
            public void onProcessJsonString(String result) {
                ArtistDetails albumDetails = mGson.fromJson(result, ArtistDetails.class);
                delivery.postSuccess(callback, albumDetails);
            }

            @Override
            public void onFailure(int statusCode, String rawJsonData) {
                delivery.postError(statusCode, rawJsonData, callback);
            }
        }.start();
    }

    //7 .搜索热词
    public static void getHotSearchKeyword(HashMap<String, Object> params, HashMap<String, Object> data,
                                           final IHifiDataCallback<HotSearchKeyword> callback) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        headers.put("channel", "YOUR_CHANNEL");

        // Sends both params and a data map. The third argument is true for every call in this
        // class that passes a data map, and false for every call that passes null.
        new HifiRequestThread("http://if2.hifiok.com/interface2/ws/content/keyfrequency", params, true, headers, data) {

            @Override
            public void onProcessJsonString(String result) {
                HotSearchKeyword hotSearchKeyword = mGson.fromJson(result, HotSearchKeyword.class);
                delivery.postSuccess(callback, hotSearchKeyword);
            }

            @Override
            public void onFailure(int statusCode, String rawJsonData) {
                delivery.postError(statusCode, rawJsonData, callback);
            }
        }.start();
    }

    //8.搜索结果
    public static void search(Map<String, ?> params, Map<String, ?> data, final IHifiDataCallback<SearchResults> callback) {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        headers.put("channel", "YOUR_CHANNEL");

        // Shares the data-map form with getHotSearchKeyword. Both maps are typed Map<String, ?>,
        // so any map implementation is accepted.
        new HifiRequestThread("http://if2.hifiok.com/interface2/ws/content/searchproduct", params, true, headers, data) {

            @Override
            public void onProcessJsonString(String result) {
                SearchResults searchResults = mGson.fromJson(result, SearchResults.class);
                delivery.postSuccess(callback, searchResults);
            }

            @Override
            public void onFailure(int statusCode, String rawJsonData) {
                delivery.postError(statusCode, rawJsonData, callback);
            }
        }.start();
    }

    //9、统一的分类列表
    public static void getRadioList(HashMap<String, Object> params, final IHifiDataCallback<AlbumList> callback) {

        // Writes type = 2 into the caller's map, replacing any type already there, and the entry
        // stays in that map afterwards, so params must be non-null. Apart from this, the request
        // matches getAlbumList: same URL, same headers and same AlbumList parsing.
        params.put("type", 2);

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        headers.put("channel", "YOUR_CHANNEL");

        new HifiRequestThread("http://if2.hifiok.com/interface2/ws/content/album/list", params, false, headers, null) {

            @Override
            public void onProcessJsonString(String result) {
                AlbumList albumList = mGson.fromJson(result, AlbumList.class);
                delivery.postSuccess(callback, albumList);
            }

            @Override
            public void onFailure(int statusCode, String rawJsonData) {
                delivery.postError(statusCode, rawJsonData, callback);
            }
        }.start();
    }

    //10.获得用户账号
    public static void getAccountNo(HashMap<String, Object> params, final IHifiDataCallback<AccountNo> callback) {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        headers.put("channel", "YOUR_CHANNEL");

        // Fetches the user's account number as an AccountNo.
        new HifiRequestThread("http://if2.hifiok.com/interface2/ws/account/getUserAccountNo", params, false, headers, null) {

            @Override
            public void onProcessJsonString(String result) {
                AccountNo accountNo = mGson.fromJson(result, AccountNo.class);
                delivery.postSuccess(callback, accountNo);
            }

            @Override
            public void onFailure(int statusCode, String rawJsonData) {
                delivery.postError(statusCode, rawJsonData, callback);
            }
        }.start();
    }

    //11.包月业务初始化
    public static void getAccountInfo(Map<String, ?> params, final IHifiDataCallback<AccountInfo> callback) {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        headers.put("channel", "YOUR_CHANNEL");

        // Returns the monthly setup state as an AccountInfo; params may be any Map<String, ?>.
        new HifiRequestThread("http://if2.hifiok.com/interface2/ws/order/checkSetInfo", params, false, headers, null) {

            @Override
            public void onProcessJsonString(String result) {
                AccountInfo accountInfo = mGson.fromJson(result, AccountInfo.class);
                delivery.postSuccess(callback, accountInfo);
            }

            @Override
            public void onFailure(int statusCode, String rawJsonData) {
                delivery.postError(statusCode, rawJsonData, callback);
            }
        }.start();
    }

    //12.开通包月
    public static void active1Month(HashMap<String, Object> params, final IHifiDataCallback<Result> callback) {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        headers.put("channel", "YOUR_CHANNEL");

        // The activeSet, checkBuyPermission and renewSet calls differ only in URL. Each maps its
        // reply into the same Result type, so a caller tells them apart only by which callback it
        // passed.
        new HifiRequestThread("http://if2.hifiok.com/interface2/ws/order/activeSet", params, false, headers, null) {

            @Override
            public void onProcessJsonString(String result) {
                Result orderResult = mGson.fromJson(result, Result.class);
                delivery.postSuccess(callback, orderResult);
            }

            @Override
            public void onFailure(int statusCode, String rawJsonData) {
                delivery.postError(statusCode, rawJsonData, callback);
            }
        }.start();
    }

    //13.购买权限检查
    public static void checkBuyPermission(HashMap<String, Object> params, final IHifiDataCallback<Result> callback) {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        headers.put("channel", "YOUR_CHANNEL");

        new HifiRequestThread("http://if2.hifiok.com/interface2/ws/order/checkBuyPermission", params, false, headers, null) {

            @Override
            public void onProcessJsonString(String result) {
                Result orderResult = mGson.fromJson(result, Result.class);
                delivery.postSuccess(callback, orderResult);
            }

            @Override
            public void onFailure(int statusCode, String rawJsonData) {
                delivery.postError(statusCode, rawJsonData, callback);
            }
        }.start();
    }

    //14.包月业务续费
    public static void renew(HashMap<String, Object> params, final IHifiDataCallback<Result> callback) {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        headers.put("channel", "YOUR_CHANNEL");

        new HifiRequestThread("http://if2.hifiok.com/interface2/ws/order/renewSet", params, false, headers, null) {

            @Override
            public void onProcessJsonString(String result) {
                Result orderResult = mGson.fromJson(result, Result.class);
                delivery.postSuccess(callback, orderResult);
            }

            @Override
            public void onFailure(int statusCode, String rawJsonData) {
                delivery.postError(statusCode, rawJsonData, callback);
            }
        }.start();
    }

    //15.播放地址
    public static void getPlayurl(HashMap<String, Object> params, final IHifiDataCallback<StreamMedia> callback) {

        // Prepares the caller's map in place: terminaltype is set to 0 and the url entry is moved
        // out to become the request address. For example, {url -> u, id -> 7} becomes {id -> 7,
        // terminaltype -> 0}, and the request goes to u. A second call with the same map finds no
        // url and passes null.
        params.put("terminaltype", 0);
        // The cast needs the url value, when present, to be a String; any other type throws
        // ClassCastException here, before url is removed and before any request starts.
        String url = (String) params.get("url");
        params.remove("url");

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        headers.put("channel", "YOUR_CHANNEL");

        // Unlike the fixed-address calls, the request address here comes from the caller's map.
        new HifiRequestThread(url, params, false, headers, null) {

            @Override
            public void onProcessJsonString(String result) {
                StreamMedia streamMedia = mGson.fromJson(result, StreamMedia.class);
                delivery.postSuccess(callback, streamMedia);
            }

            @Override
            public void onFailure(int statusCode, String rawJsonData) {
                delivery.postError(statusCode, rawJsonData, callback);
            }
        }.start();
    }

    //只生成带查询参数的播放地址，不发送请求
    public static String genPlayurl(Map<String, Object> params) {

        // Same preparation as getPlayurl, so the caller's map loses its url entry and gains
        // terminaltype 0 here too.
        params.put("terminaltype", 0);
        String url = (String) params.get("url");
        params.remove("url");

        // Stays null when any step below throws, so a null return means the address could not be
        // built.
        String playUrl = null;
        try {
            // An HttpUtil instance is needed only for its URL building; processJsonString is
            // stubbed to return true, and no request is started in this method.
            HttpUtil httpUtil = new HttpUtil() {
                @Override
                protected boolean processJsonString(String json) {
                    return true;
                }
            };

            httpUtil.setUrlBase(url);
            // A fresh HashMap copy of the remaining entries is handed over, so HttpUtil gets a
            // HashMap<String, Object> even when the caller passed another Map type.
            httpUtil.setQuery(new HashMap<String, Object>(params));
            try {
                // An exception from building the string is printed and leaves playUrl null.
                // Exceptions from the setup above fall to the outer catch, which discards them and
                // also returns null.
                playUrl = httpUtil.generatorUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {

        }
        return playUrl;
    }

    //16 .购买专辑/单曲
    public static void buyAlbumOrTrack(HashMap<String, Object> params, HashMap<String, Object> data,
                                       final IHifiDataCallback<ResultCode> callback) {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        headers.put("channel", "YOUR_CHANNEL");

        // Adds type = newDownload to the caller's data map, overwriting any type already there;
        // data must therefore be non-null.
        data.put("type", "newDownload");

        // Sends the data map together with params and the true flag, as search does, and maps the
        // reply into a ResultCode.
        new HifiRequestThread("http://if2.hifiok.com/interface2/ws/order/albummusic", params, true, headers, data) {

            @Override
            public void onProcessJsonString(String result) {
                ResultCode resultCode = mGson.fromJson(result, ResultCode.class);
                delivery.postSuccess(callback, resultCode);
            }

            @Override
            public void onFailure(int statusCode, String rawJsonData) {
                delivery.postError(statusCode, rawJsonData, callback);
            }
        }.start();

    }

    //17 .购买音乐包
    public static void buyTheme(HashMap<String, Object> params, HashMap<String, Object> data,
                                final IHifiDataCallback<ResultCode> callback) {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        headers.put("channel", "YOUR_CHANNEL");

        // Same in-place type = newDownload write as buyAlbumOrTrack, so data must be non-null here
        // too.
        data.put("type", "newDownload");

        new HifiRequestThread("http://if2.hifiok.com/interface2/ws/order/pack", params, true, headers, data) {

            @Override
            public void onProcessJsonString(String result) {
                ResultCode resultCode = mGson.fromJson(result, ResultCode.class);
                delivery.postSuccess(callback, resultCode);
            }

            @Override
            public void onFailure(int statusCode, String rawJsonData) {
                delivery.postError(statusCode, rawJsonData, callback);
            }
        }.start();
    }

    //18 .下载业务
    public static void getDownloadurl(HashMap<String, Object> params,
                                      final IHifiDataCallback<StreamMedia> callback) {

        // Same url extraction as getPlayurl, with the same in-place changes to params. The request
        // and the StreamMedia parsing match getPlayurl step for step.
        params.put("terminaltype", 0);
        String url = (String) params.get("url");
        params.remove("url");

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        headers.put("channel", "YOUR_CHANNEL");

        new HifiRequestThread(url, params, false, headers, null) {

            @Override
            public void onProcessJsonString(String result) {
                StreamMedia streamMedia = mGson.fromJson(result, StreamMedia.class);
                delivery.postSuccess(callback, streamMedia);
            }

            @Override
            public void onFailure(int statusCode, String rawJsonData) {
                delivery.postError(statusCode, rawJsonData, callback);
            }
        }.start();
    }

    //19、 歌手分类列表
    public static void getArtistCategory(HashMap<String, Object> params,
                                      final IHifiDataCallback<ArtistCategoryList> callback) {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        headers.put("channel", "YOUR_CHANNEL");

        new HifiRequestThread("http://if2.hifiok.com/interface2/ws/content/artistgroup/list", params, false, headers, null) {

            @Override
            public void onProcessJsonString(String result) {
                // Artist groups come back as a bare JSON array and are handled like the interest
                // list. Each element becomes an ArtistCategory, kept in reply order, and the list
                // is then wrapped in an ArtistCategoryList.
                JsonParser parser = new JsonParser();
                JsonArray array = parser.parse(result).getAsJsonArray();

                List<ArtistCategory> categories = new ArrayList<ArtistCategory>();
                for (int i = 0; i < array.size(); i++) {
                    JsonElement element = array.get(i);
                    ArtistCategory category = mGson.fromJson(element, ArtistCategory.class);
                    categories.add(category);
                }

                ArtistCategoryList list = new ArtistCategoryList();
                list.setList(categories);
                delivery.postSuccess(callback, list);
            }

            @Override
            public void onFailure(int statusCode, String rawJsonData) {
                delivery.postError(statusCode, rawJsonData, callback);
            }
        }.start();
    }

    //20. 歌手列表
    public static void getArtistList(HashMap<String, Object> params,
                                         final IHifiDataCallback<ArtistList> callback) {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        headers.put("channel", "YOUR_CHANNEL");

        // Although it shares the artistgroup path with getArtistCategory, this reply is a single
        // object, mapped straight to ArtistList.
        new HifiRequestThread("http://if2.hifiok.com/interface2/ws/content/artistgroup/detail", params, false, headers, null) {

            @Override
            public void onProcessJsonString(String result) {
                ArtistList list = mGson.fromJson(result, ArtistList.class);
                delivery.postSuccess(callback, list);
            }

            @Override
            public void onFailure(int statusCode, String rawJsonData) {
                delivery.postError(statusCode, rawJsonData, callback);
            }
        }.start();
    }

    //21. 专辑列表页
    public static void getAlbumList(HashMap<String, Object> params,
                                     final IHifiDataCallback<AlbumList> callback) {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        headers.put("channel", "YOUR_CHANNEL");

        // The general album list. getRadioList uses this same URL after forcing type to 2, whereas
        // here any type is left to the caller.
        new HifiRequestThread("http://if2.hifiok.com/interface2/ws/content/album/list", params, false, headers, null) {

            @Override
            public void onProcessJsonString(String result) {
                AlbumList list = mGson.fromJson(result, AlbumList.class);
                delivery.postSuccess(callback, list);
            }

            @Override
            public void onFailure(int statusCode, String rawJsonData) {
                delivery.postError(statusCode, rawJsonData, callback);
            }
        }.start();
    }

    //22. 通过音乐券充值
    public static void ActiveMusicTicket(HashMap<String, Object> params, HashMap<String, Object> data, final IHifiDataCallback<MsgResult> callback) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        headers.put("channel", "YOUR_CHANNEL");

        // Sends both params and data, and maps the reply to MsgResult, not the Result or
        // ResultCode used by the other order calls.
        new HifiRequestThread("http://if2.hifiok.com/interface2/ws/order/rechargeTPByMusicTicket", params, true, headers, data) {

            @Override
            public void onProcessJsonString(String result) {
                MsgResult msgResult = mGson.fromJson(result, MsgResult.class);
                delivery.postSuccess(callback, msgResult);
            }

            @Override
            public void onFailure(int statusCode, String rawJsonData) {
                delivery.postError(statusCode, rawJsonData, callback);
            }
        }.start();
    }
}
