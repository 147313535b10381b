/*
 * Keeps song details with their play URLs in memory, keyed by song id, each valid for seven
 * minutes after it was last stored. put stores or refreshes an entry and, only when the id is new,
 * first lets checkAndShrink trim a full map. get returns the detail until its expiry and drops it
 * after that. Both calls stamp the entry's lastFetchTime, which checkAndShrink uses to rank
 * entries.
 */
package com.minelix.solo.util;

import com.minelix.library.basis.Log;
import com.minelix.solo.hifi.data.SongDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class HifiPlayUrlCache {
    private final String TAG = "HifiPlayUrlCache";

    protected class PlayUrlData {
        public SongDetail songDetail;
        long expireTime;
        long lastFetchTime;
    }

    HashMap<Long, PlayUrlData> mCache = new HashMap<Long, PlayUrlData>();

    private final int MAX_CACHE_COUNT = 1000;
    private final int SHRINK_COUNT = 300;

    public void put(long songId, SongDetail songDetail) {
        PlayUrlData playUrlData = mCache.get(songId);
        // An existing id reuses its entry and skips shrinking, so the map grows only on new ids;
        // storing the same id again resets its expiry to a fresh seven minutes.
        if (playUrlData == null) {
            checkAndShrink();
            playUrlData = new PlayUrlData();
        }
        playUrlData.songDetail = songDetail;

        playUrlData.lastFetchTime = System.currentTimeMillis();

        // play urls are kept for 7 minutes
        playUrlData.expireTime = System.currentTimeMillis() + 1000 * 7 * 60;
        Log.d(TAG, "put " + songId + "=" + songDetail.getPlayurl());
        mCache.put(songId, playUrlData);
    }

    public SongDetail get(long songId) {
        PlayUrlData playUrlData = mCache.get(songId);
        if (playUrlData != null) {
            playUrlData.lastFetchTime = System.currentTimeMillis();

            // An expired entry is removed on read, so get returns null both for unknown ids and
            // for stale ones. Expired entries that are never read stay until shrinking removes
            // them.
            if (System.currentTimeMillis() > playUrlData.expireTime) {
                mCache.remove(songId);
                playUrlData = null;
            }
        }

        if (playUrlData != null)
            return playUrlData.songDetail;
        else
            return null;
    }

    // when full, drops the entries fetched least recently
    public void checkAndShrink() {
        if (mCache.size() >= MAX_CACHE_COUNT) {
            List<Long> timeList = new ArrayList<Long>();
            for (HashMap.Entry<Long, PlayUrlData> entry : mCache.entrySet()) {
                timeList.add(entry.getValue().lastFetchTime);
            }

            Collections.sort(timeList, new Comparator<Long>() {
                @Override
                public int compare(Long lhs, Long rhs) {
                    return lhs.compareTo(rhs);
                }
            });

            // After sorting, index SHRINK_COUNT holds the 301st oldest stamp, and every entry at
            // or below it is removed. Example: 1000 entries with distinct stamps lose the 301
            // oldest, leaving 699 before put adds the new one. Equal stamps at the threshold
            // remove more.
            long thresholdTime = timeList.get(SHRINK_COUNT);

            Iterator it = mCache.entrySet().iterator();
            while (it.hasNext()) {
                HashMap.Entry<Long, PlayUrlData> entry = (HashMap.Entry<Long, PlayUrlData>) it.next();
                if (entry.getValue().lastFetchTime <= thresholdTime) {
                    it.remove();
                }
            }
        }
    }
}
