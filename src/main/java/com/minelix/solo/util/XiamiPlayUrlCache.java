/*
 * Caches play URLs by song id, each stamped with its fetch time and expiry in seconds. put stores
 * an entry or refreshes an existing one. get returns the URL while it is fresh enough and
 * otherwise removes the entry.
 */
package com.minelix.solo.util;

import com.minelix.library.basis.Log;

import java.util.HashMap;

public class XiamiPlayUrlCache {
    private final String TAG = "XiamiPlayUrlCache";

    class PlayUrlData {
        public String playUrl;
        long fetchTime; // second
        int expire; // second
    }

    HashMap<Long, PlayUrlData> mCache;

    public XiamiPlayUrlCache() {
        mCache = new HashMap<Long, PlayUrlData>();
    }

    public void put(long songid, String playurl, int expire) {
        PlayUrlData pud = mCache.get(songid);;
        if (null == pud) {
            pud = new PlayUrlData();
        }
        pud.fetchTime = System.currentTimeMillis() / 1000;
        pud.playUrl = playurl;
        pud.expire = expire;
        Log.d(TAG, "put " + songid + "=" + playurl + ",fetchTime=" + pud.fetchTime + ",expire=" + pud.expire);

        mCache.put(songid, pud);
    }

    public String get(long songid) {
        String res = null;
        PlayUrlData pud = mCache.get(songid);
        if (null != pud) {
            Log.d(TAG, "fetchTime=" + pud.fetchTime + ",expire=" + pud.expire);
            Log.d(TAG, "elapseTime=" + (System.currentTimeMillis() / 1000 - pud.fetchTime));
            // An entry counts as fresh for only half its expiry, using integer division. With
            // expire 600 the URL is served for under 300 s; with expire 1 it is never served.
            if (System.currentTimeMillis() / 1000 - pud.fetchTime < pud.expire / 2) {
                res = pud.playUrl;
            } else {
                mCache.remove(songid);
            }
        }
        Log.d(TAG, "get " + songid + "=" + res);

        return res;
    }
}
