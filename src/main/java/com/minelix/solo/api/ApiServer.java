/*
 * Wraps three OkGo GET requests, each passing the response text to the caller's StringCallback.
 * The device list always goes to the network. The other two requests return a cached response when
 * one exists and make the request otherwise.
 */
package com.minelix.solo.api;

import com.minelix.solo.hifi.util.HttpUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

/**
 * API接口服务类
 */

public class ApiServer {


    /**
     * 获取设备列表
     */
    public static void getDeviceTypeList(StringCallback callback){
        OkGo.<String>get(Api.GET_DEVICE_TYPE_LIST)
                .tag(Api.GET_DEVICE_TYPE_LIST)
                .cacheKey(Api.GET_DEVICE_TYPE_LIST)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(callback);
    }

    /**
     * 儿童最爱起步器材推荐列表
     */
    public static void getEarlyChildhoodRecommend(StringCallback callback){
        OkGo.<String>get(Api.EARLY_CHILDHOOD_RECOMMEND)
                .tag(Api.EARLY_CHILDHOOD_RECOMMEND)
                .cacheKey(Api.EARLY_CHILDHOOD_RECOMMEND)
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .execute(callback);
    }

    public static void getHiFiEveryWeekRecommend(StringCallback callback){

        // 等待密钥就绪
        String secretKey;
        // Spins on the calling thread until HttpUtil.mSecretKey has been set; nothing here times
        // out, so the call blocks until the key exists.
        do {
            secretKey = HttpUtil.mSecretKey;
        } while (secretKey == null);
        HttpParams params = new HttpParams();
        params.put("apikey", HttpUtil.mDeviceNo);
        // The signature covers "apikey=<device number>", filtered with HttpUtil.StringFilter both
        // before and after HttpUtil.generator. If generator throws, the filtered unsigned string
        // is sent as the signature.
        String waitBeEncoded = "apikey="+ HttpUtil.mDeviceNo;
        String secnder = HttpUtil.StringFilter(waitBeEncoded);
        try {
            String temp = HttpUtil.StringFilter(HttpUtil.generator(secnder, secretKey));
            System.err.print(temp);
            secnder = temp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put( "signature", secnder);

        OkGo.<String>get(Api.HIFI_RECOMMEND_EVERYWEEK)
                .params( params )
                .tag(Api.HIFI_RECOMMEND_EVERYWEEK)
                .cacheKey(Api.HIFI_RECOMMEND_EVERYWEEK)
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .execute(callback);
    }
}
