/*
 * Calls a remote audio catalogue over HTTP and returns the parsed replies through callbacks. Every
 * public request method starts from getCommonMap, adds its own fields, and posts the map with
 * OkHttpClientManager.postAsyn to one of the endpoint fields. getCommonMap adds app and device
 * ids, a millisecond timestamp, a random nonce from getRandomString and a SHA1 signature. Each
 * reply takes one of three paths: a parsed object goes to setOnResult(true, response), a thrown
 * exception goes to onFailedResult(e.toString()), and a failure reported as HttpStatuInfo goes to
 * onFailedResult(userMessage). One instance is shared through the getInstance overloads, and it
 * reads the device name from the AppContext instance on each request, so the device id sent
 * follows whatever that object holds at call time.
 */
package com.minelix.solo.idaddy.audioinfo;

import android.content.Context;
import android.util.Log;

import com.minelix.dms500.AppContext;
import com.minelix.solo.idaddy.audioinfo.model.AudioDeviceToken;
import com.minelix.solo.idaddy.audioinfo.model.AudioInfos;
import com.minelix.solo.idaddy.audioinfo.model.DayPlayInfos;
import com.minelix.solo.idaddy.net.OkHttpClientManager;
import com.minelix.solo.idaddy.net.OnCommonResult;
import com.minelix.solo.idaddy.net.model.HttpStatuInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class AudioInfoManager {

    private static final String TAG = "AudioInfoManager";

    /**
     * Values for the "chapter" request parameter; getAudioContentHot sends CHAPTER, which becomes
     * the text "2".
     */
    public static final int CHAPTER_1 = 1;
    public static final int CHAPTER = 2;
    /**
     * Page sizes matching the "50" and "20" limit literals in the request methods; those methods
     * write the literals directly, so changing these constants alone does not change what is sent.
     */
    public static final int IDADDY_LIMIT = 50;
    public static final int IDADDY_TAG_LIMIT = 20;
    /**
     * Matches the "1" that getAudioContentList always sends as verbose; callers can pass it as the
     * verbose argument of the other list methods.
     */
    public static final int VERBOSE = 1;
    /**
     * Endpoint addresses passed as the first argument of postAsyn. audioListHost is shared by
     * getAudioTagList, getAudioList and getAudioContentHot, and queryHost by getAudioContentList
     * and queryAudioContentList, so the methods sharing an address differ only in the parameters
     * they add.
     */
    private String refreshDeviceToken = "http://open.idaddy.cn/audio/v2/refresh_device_token?";
    private String audioListHost = "http://open.idaddy.cn/audio/v2/list?";
    private String queryHost = "http://open.idaddy.cn/audio/v2/query?";
    private String eventFeedbackHost = "http://open.idaddy.cn/audio/v2/event";
    private String getGlossaryHost = "http://open.idaddy.cn/audio/v2/glossary?format=json";
    private String getPricingInfoHost = "http://open.idaddy.cn/audio/v2/pricing?";
    private String checklogHost = "http://open.idaddy.cn/audio/v2/checklog?";
    /**
     * appId is sent as app_id and is also hashed into the signature; serviceKey only enters the
     * hash in getCommonMap and is never itself added to the parameters.
     */
    private String appId = "YOUR_APP_ID";
    private String serviceKey = "YOUR_SERVICE_KEY";

    private OkHttpClient mOkHttpClient;
    private Context mContext;
    /**
     * Read by getCommonMap on every request rather than cached, to pick the device_id.
     */
    private AppContext mAppContext;
    /**
     * Static, so once created one manager serves every caller in the process.
     */
    private static AudioInfoManager mInstance;

    /**
     * Used by getInstance(); mContext stays null on this path.
     */
    private AudioInfoManager() {
        mAppContext = AppContext.getInstance();
    }

    /**
     * Only this constructor sets mContext. getCommonMap reads mAppContext.mDeviceInfo2 on every
     * request.
     */
    private AudioInfoManager(Context context) {
        mContext = context;
        mAppContext = AppContext.getInstance();
    }

    /**
     * Requests a fresh device token using only the common parameters; the reply arrives as
     * AudioDeviceToken, whose data carries the token and its expiry string.
     */
    public void refreshDeviceToken(final OnCommonResult<AudioDeviceToken> onResult) {
        Map<String, String> params = getCommonMap();
        OkHttpClientManager.postAsyn(refreshDeviceToken
                , params
                , new OkHttpClientManager.ResultCallback<AudioDeviceToken>() {
                    // e.toString() gives the exception class name followed by its message, if any,
                    // so the caller receives that text rather than the exception object.
                    @Override
                    public void onError(Call request, Exception e) {
                        onResult.onFailedResult(e.toString());
                    }


                    @Override
                    public void onResponse(AudioDeviceToken response) {
                        onResult.setOnResult(true, response);
                    }

                    // Only userMessage is passed on; the rest of HttpStatuInfo is dropped here.
                    @Override
                    public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                        onResult.onFailedResult(httpStatuInfo.userMessage);
                    }
                });
    }

    /**
     * Always fetches the first page (offset 0, 20 entries) and sends no cat_ids, listtype or
     * chapter field; verbose is sent as decimal text, so 1 becomes "1".
     */
    public void getAudioTagList(final int verbose, final OnCommonResult<AudioInfos> onResult) {
        Map<String, String> params = getCommonMap();
        params.put("offset", "0");
        params.put("limit", "20");
        params.put("verbose", verbose + "");
        OkHttpClientManager.postAsyn(audioListHost
                , params
                , new OkHttpClientManager.ResultCallback<AudioInfos>() {
                    @Override
                    public void onError(Call request, Exception e) {
                        onResult.onFailedResult(e.toString());
                    }


                    @Override
                    public void onResponse(AudioInfos response) {
                        onResult.setOnResult(true, response);
                    }

                    @Override
                    public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                        onResult.onFailedResult(httpStatuInfo.userMessage);
                    }
                });
    }

    /**
     * Pages through the categories named in the caller's cat_ids string, 50 entries at a time; the
     * caller advances the offset, for example 0, 50 and 100 for the first three pages.
     */
    public void getAudioList(String cat_ids, int offset, int verbose, final OnCommonResult<AudioInfos> onResult) {
        Map<String, String> params = getCommonMap();
        params.put("cat_ids", cat_ids);
        params.put("offset", offset + "");
        params.put("limit", "50");
        params.put("chapter", ""+AudioInfoManager.CHAPTER_1);
        params.put("verbose", verbose + "");
        params.put("chapter", AudioInfoManager.CHAPTER+"");
        OkHttpClientManager.postAsyn(audioListHost
                , params
                , new OkHttpClientManager.ResultCallback<AudioInfos>() {
                    @Override
                    public void onError(Call request, Exception e) {
                        onResult.onFailedResult(e.toString());
                    }


                    @Override
                    public void onResponse(AudioInfos response) {
                        onResult.setOnResult(true, response);
                    }

                    @Override
                    public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                        onResult.onFailedResult(httpStatuInfo.userMessage);
                    }
                });
    }

    /**
     * Uses the same paging as getAudioList, but selects entries with listtype "hot" instead of by
     * category.
     */
    public void getAudioContentHot(final int offset, int verbose, final OnCommonResult<AudioInfos> onCommonResult) {
        Map<String, String> params = getCommonMap();
        params.put("listtype", "hot");
        params.put("verbose", verbose + "");
        params.put("offset", offset + "");
        params.put("limit", "50");
        params.put("chapter", AudioInfoManager.CHAPTER+"");
        OkHttpClientManager.postAsyn(audioListHost
                , params
                , new OkHttpClientManager.ResultCallback<AudioInfos>() {
                    @Override
                    public void onError(Call request, Exception e) {
                        onCommonResult.onFailedResult(e.toString());
                    }


                    @Override
                    public void onResponse(AudioInfos response) {
                        onCommonResult.setOnResult(true, response);
                    }

                    @Override
                    public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                        onCommonResult.onFailedResult(httpStatuInfo.userMessage);
                    }
                });

    }

    /**
     * Posts only the common parameters, because the response format is already fixed in the
     * glossary address; the reply is parsed into the same AudioInfos type as the list calls.
     */
    public void getGlossary(final OnCommonResult<AudioInfos> onCommonResult) {
        Map<String, String> params = getCommonMap();
        OkHttpClientManager.postAsyn(getGlossaryHost
                , params
                , new OkHttpClientManager.ResultCallback<AudioInfos>() {
                    @Override
                    public void onError(Call request, Exception e) {
                        onCommonResult.onFailedResult(e.toString());
                    }


                    @Override
                    public void onResponse(AudioInfos response) {
                        onCommonResult.setOnResult(true, response);
                    }

                    @Override
                    public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                        onCommonResult.onFailedResult(httpStatuInfo.userMessage);
                    }
                });
    }

    /**
     * Fetches the items whose ids are in content_ids, always with verbose "1" and free_only "1",
     * 50 per page starting at offset.
     */
    public void getAudioContentList(String content_ids, int offset, final OnCommonResult<AudioInfos> onCommonResult) {
        Map<String, String> params = getCommonMap();
        params.put("content_ids", content_ids);
        params.put("verbose","1");
        params.put("free_only","1");
        params.put("offset", offset + "");
        params.put("limit", "50");
        OkHttpClientManager.postAsyn(queryHost
                , params
                , new OkHttpClientManager.ResultCallback<AudioInfos>() {
                    @Override
                    public void onError(Call request, Exception e) {
                        onCommonResult.onFailedResult(e.toString());
                    }


                    @Override
                    public void onResponse(AudioInfos response) {
                        onCommonResult.setOnResult(true, response);
                    }

                    @Override
                    public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                        onCommonResult.onFailedResult(httpStatuInfo.userMessage);
                    }
                });

    }

    /**
     * Sends the caller's content string, instead of content_ids, to the same query endpoint, paged
     * 50 at a time.
     */
    public void queryAudioContentList(String content, int offset, final OnCommonResult<AudioInfos> onCommonResult) {
        Map<String, String> params = getCommonMap();
        params.put("content", content);
        params.put("offset", offset + "");
        params.put("limit", "50");
        OkHttpClientManager.postAsyn(queryHost
                , params
                , new OkHttpClientManager.ResultCallback<AudioInfos>() {
                    @Override
                    public void onError(Call request, Exception e) {
                        onCommonResult.onFailedResult(e.toString());
                    }


                    @Override
                    public void onResponse(AudioInfos response) {
                        onCommonResult.setOnResult(true, response);
                    }

                    @Override
                    public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                        onCommonResult.onFailedResult(httpStatuInfo.userMessage);
                    }
                });

    }

    /**
     * Posts the common parameters with a fixed "content" value to the event endpoint and reports
     * the reply as AudioInfos.
     */
    public void eventFeedback(String content, int offset, int limit, final OnCommonResult<AudioInfos> onCommonResult) {
        Map<String, String> params = getCommonMap();
        params.put("content", "小燕子");
        OkHttpClientManager.postAsyn(eventFeedbackHost
                , params
                , new OkHttpClientManager.ResultCallback<AudioInfos>() {
                    @Override
                    public void onError(Call request, Exception e) {
                        onCommonResult.onFailedResult(e.toString());
                    }


                    @Override
                    public void onResponse(AudioInfos response) {
                        onCommonResult.setOnResult(true, response);
                    }

                    @Override
                    public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                        onCommonResult.onFailedResult(httpStatuInfo.userMessage);
                    }
                });

    }

    /**
     * Posts method "get_day_play" to the pricing endpoint; in the reply, data.day_play holds the
     * integer value.
     */
    public void getDayPlay(final OnCommonResult<DayPlayInfos> onCommonResult) {
        Map<String, String> params = getCommonMap();
        params.put("method","get_day_play");
        OkHttpClientManager.postAsyn(getPricingInfoHost
                , params
                , new OkHttpClientManager.ResultCallback<DayPlayInfos>() {
                    @Override
                    public void onError(Call request, Exception e) {
                        onCommonResult.onFailedResult(e.toString());
                    }


                    @Override
                    public void onResponse(DayPlayInfos response) {
                        onCommonResult.setOnResult(true, response);
                    }

                    @Override
                    public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                        onCommonResult.onFailedResult(httpStatuInfo.userMessage);
                    }
                });

    }

    /**
     * Builds the parameters shared by every request: app and device ids,
     * timestamp, nonce and the SHA-1 signature of appId + serviceKey + timestamp.
     */
    private Map<String, String> getCommonMap() {
        // One timestamp feeds both the timestamp field and the signature; reading the clock twice
        // could give values a millisecond apart, and the two would then no longer match.
        String timestamp = Long.toString(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", appId);
        // The checks run left to right and stop at the first failure, so devicename is read only
        // when mDeviceInfo2 exists; a null or empty name falls back to "00000001".
        if (mAppContext.mDeviceInfo2 != null && mAppContext.mDeviceInfo2.devicename != null && mAppContext.mDeviceInfo2.devicename.length() > 0) {
            params.put("device_id", mAppContext.mDeviceInfo2.devicename);
        } else {
            params.put("device_id", "00000001");
        }
        // app_uid is a fixed literal, the same for every device.
        params.put("app_uid", "smart.gw.solo");
        params.put("timestamp", timestamp);
        // A fresh 32-character value on each call, generated independently of the timestamp; it is
        // sent as a field but is not part of the signature.
        params.put("nonce", getRandomString(32));
        // The three strings are joined with no separator before hashing, so appId "a", serviceKey
        // "b" and timestamp "123" are hashed as "ab123".
        params.put("signature", SHA1(appId + serviceKey + timestamp));

        Log.e("post parame", "timestamp: " + timestamp + "  nonce:  " + getRandomString(32));
        return params;
    }

    /**
     * Draws each of length characters independently from a 32-symbol alphabet (A to Z plus 1 to
     * 6), using a new SecureRandom on each call. nextInt(32) returns 0 to 31, so every index is in
     * range. A length of 0 or less gives an empty string.
     */
    public static String getRandomString(int length) {
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ123456";
        SecureRandom random = new SecureRandom();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int num = random.nextInt(str.length());
            buf.append(str.charAt(num));
        }
        return buf.toString();
    }

    /**
     * Returns the SHA-1 digest of str as 40 lowercase hex characters. If SHA-1 is unavailable, it
     * prints the stack trace and returns "", and the request then goes out with an empty
     * signature.
     */
    public static String SHA1(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // getBytes() uses the platform default charset, which is UTF-8 on Android, so
            // non-ASCII input is hashed as its UTF-8 bytes.
            digest.update(str.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // 字节数组转换为 十六进制 数
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0 to 255; without it, byte -1 would
                // print as "ffffffff" instead of "ff".
                String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
                // Pads single-digit values so every byte takes two characters; for example, 0x0a
                // gives "a", which becomes "0a".
                if (shaHex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(shaHex);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Whichever getInstance overload runs first creates the instance, and later calls return it
     * unchanged. This form leaves mContext unset.
     */
    public static AudioInfoManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops a thread
        // that waited on the lock from building a second instance.
        if (mInstance == null) {
            synchronized (AudioInfoManager.class) {
                if (mInstance == null) {
                    mInstance = new AudioInfoManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Uses the same double-checked creation as getInstance(), but an instance built here keeps the
     * given context in mContext.
     */
    public static AudioInfoManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AudioInfoManager.class) {
                if (mInstance == null) {
                    mInstance = new AudioInfoManager(context);
                }
            }
        }
        return mInstance;
    }

}
