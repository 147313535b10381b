/*
 * Reads the whole MPD queue in pages of GET_PLAYLIST_PER_TIME songs and delivers the accumulated
 * list to the registered callbacks. Only one fetch runs at a time. A start call that arrives
 * mid-fetch parks its callback in mListenersStandby and sets needRestartGetPlaylist. When the
 * fetch finishes or fails, start(null) then begins a fresh fetch that takes over the parked
 * callbacks, so they always get a list read after their own request.
 */
package com.minelix.solo.util;

import android.os.Handler;
import android.os.Looper;

import com.minelix.library.basis.Log;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.Song;
import com.minelix.library.mpd.data.SongList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MpdGetPlaylistManager {

    private static final String TAG = "MpdGetPlaylistManager";

    /**
     * mListeners are served by the current fetch. mListenersStandby wait for the next one.
     */
    List<onGetPlayList> mListeners = new ArrayList<>();
    List<onGetPlayList> mListenersStandby = new ArrayList<>();
    boolean getPlaylistFinished = true;
    List<Song> mOriQueueList;
    /**
     * Page size. Each request asks for positions from mGetPlaylistIndex up to mGetPlaylistIndex +
     * 100.
     */
    final int GET_PLAYLIST_PER_TIME = 100;
    int mGetPlaylistIndex;
    boolean lockGetPlaylist;
    /**
     * Set when start is called during a fetch. It triggers exactly one restart after the fetch
     * ends, however many calls arrived.
     */
    boolean needRestartGetPlaylist;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {};

    public interface onGetPlayList {
        void onGetStep(List<Song> list);
        void onGetFinished(List<Song> list);
        void onError(final int errorCode, final String message);
    }

    public void start(onGetPlayList callback) {
        if (!getPlaylistFinished) {
            if (callback != null) {
                mListenersStandby.add(callback);
            }
            needRestartGetPlaylist = true;
            return;
        }
        // Callbacks parked during the previous fetch join this one.
        mListeners.addAll(mListenersStandby);
        mListenersStandby.clear();
        if (callback != null) {
            mListeners.add(callback);
        }
        mGetPlaylistIndex = 0;
        needRestartGetPlaylist = false;
        getPlaylistFinished = false;
        mOriQueueList = new ArrayList<>();
        stepGetPlaylistInfo();
    }

    void stepGetPlaylistInfo() {
        // Guards against a second page request while one is still pending.
        if (lockGetPlaylist) {
            Log.d(TAG,"stepGetPlaylistInfo is locked");
            return;
        }
        lockGetPlaylist = true;
        HashMap<String, Object> args = new HashMap<>();
        args.put("start",mGetPlaylistIndex);
        args.put("end",mGetPlaylistIndex + GET_PLAYLIST_PER_TIME);
        MpdCommonRequest.getPlayList(args, new IMpdDataCallback<SongList>() {
            public void onSuccess(final SongList songList) {
                lockGetPlaylist = false;
                mOriQueueList.addAll(songList.list);
                // An empty page marks the end of the queue. For example, with 250 songs the pages
                // return 100, 100, 50 and then 0, and only that fourth request finishes the fetch.
                if (songList.list.size() == 0) {
                    getPlaylistFinished = true;
                    // Listeners are copied and the list is cleared before notifying, so a start
                    // call from inside onGetFinished begins a new fetch without its callback
                    // receiving this result.
                    List<onGetPlayList> finishedListeners = new ArrayList<>(mListeners);
                    List<Song> finishedList = mOriQueueList;
                    mListeners.clear();
                    for (onGetPlayList listener : finishedListeners) {
                        listener.onGetFinished(finishedList);
                    }
                    if (needRestartGetPlaylist) {
                        needRestartGetPlaylist = false;
                        start(null);
                    }
                } else {
                    // Each step passes the whole list gathered so far, not just the latest page.
                    for (onGetPlayList listener : mListeners) {
                        listener.onGetStep(mOriQueueList);
                    }
                    // The offset advances by the number of songs actually returned, so a short
                    // page is not skipped over.
                    mGetPlaylistIndex += songList.list.size();
                    stepGetPlaylistInfo();
                }
            }

            public void onError(final int errorCode, final String message) {
                Log.d(TAG,"onError errorCode=" + errorCode + ",message=" + message);
                lockGetPlaylist = false;
                // The partial list is discarded; error listeners get only the code and message.
                mOriQueueList = null;
                getPlaylistFinished = true;
                List<onGetPlayList> errorListeners = new ArrayList<>(mListeners);
                mListeners.clear();
                for (onGetPlayList listener : errorListeners) {
                    listener.onError(errorCode, message);
                }
                if (needRestartGetPlaylist) {
                    needRestartGetPlaylist = false;
                    start(null);
                }
            }
        });
    }
}
