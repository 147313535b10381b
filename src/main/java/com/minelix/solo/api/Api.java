/*
 * Holds the fixed URLs that ApiServer requests; each URL also serves as its request's tag and
 * cache key.
 */
package com.minelix.solo.api;

/**
 * 一些公用的网址接口放在这里
 */
public class Api {

    public static final String EARLY_CHILDHOOD_RECOMMEND = "http://vendor.example/doc/HiFichildren.html";
    public static final String GET_DEVICE_TYPE_LIST = "http://vendor.example/doc/Devicelist.html";

    public static final String HIFI_RECOMMEND_EVERYWEEK="http://if2.hifiok.com/interface2/ws/tv/index";

}
