/*
 * Tracks the song playing on an MPD device and pushes it, then its cover, to registered listeners.
 * start resets the song id and subscribes to the shared status and idle managers from AppContext;
 * stop unsubscribes. A play or pause status with a new songid, or one after refresh, fetches the
 * current song with retries, while an idle event naming the playlist refetches and reports only if
 * the metadata changed. Each accepted song replaces mCurrentSong and is sent to listeners; a cover
 * is then requested from the device for device or AirPlay URLs, and other URLs report a null
 * cover.
 */
package com.minelix.solo.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.mpd.EasyMpdDataCallback;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.Cover;
import com.minelix.library.mpd.data.CoverList;
import com.minelix.library.mpd.data.Idle;
import com.minelix.library.mpd.data.Song;
import com.minelix.library.mpd.data.Status;
import com.minelix.library.text.Str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CurrentSongManager
{
    private static final String TAG = "CurrentSongManager";

    public interface OnCurrentSongListener
    {
        void onGetCurrentSong(Song song);

        void onStartGetCurrentSong(Song song);

        void onCoverDownloaded(Song song, Bitmap bitmap);

        void onCoverNotFound(Song song);
    }

    /**
     * Live list, also returned by getmOnCurrentSongListenerList, so callers that change it change
     * who is notified. Each notifying loop in this class skips null entries.
     */
    List<OnCurrentSongListener> mOnCurrentSongListenerList = new ArrayList<OnCurrentSongListener>();

    boolean mRunning = false;
    Song mCurrentSong;
    Song mPrevSong;
    /**
     * -2 is the value start puts back, distinct from the -1 that onGetStatus stores for a
     * non-playing state, so after start the first playing status with another songid fetches the
     * song and the first stopped status still reports no song.
     */
    int mSongId = -2;
    /**
     * Counts retries of the current fetch and is reset to 0 by each status that starts a new
     * fetch. With MAX_RETRY_COUNT 3, one fetch makes at most four requests (counts 0, 1, 2, 3)
     * before listeners get null.
     */
    int mRetryCount = 0;
    int MAX_RETRY_COUNT = 3;
    /**
     * Set by refresh and cleared by the next status, forcing one fetch or one no-song report even
     * when songid is unchanged.
     */
    boolean mIsNeedRefresh;
    Handler mHandler = new Handler(Looper.getMainLooper());// 确保进入主线程运行
    Bitmap mBitmap;
    Song mSongOfBitmap;
    AppContext mAppContext;
    public CurrentSongManager()
    {
        mAppContext =  AppContext.getInstance();
    }

    public List<OnCurrentSongListener> getmOnCurrentSongListenerList()
    {
        return mOnCurrentSongListenerList;
    }

    public void start()
    {
        mRunning = true;
        mSongId = -2;
        mAppContext.mMpdStatusManager.addOnMpdStatusListener(mOnMpdStatusListener);
        mAppContext.mMpdIdleManager.addOnMpdIdleListener(mOnMpdIdleListener);
    }

    public void stop()
    {
        mRunning = false;
        mAppContext.mMpdStatusManager.removeOnMpdStatusListener(mOnMpdStatusListener);
        mAppContext.mMpdIdleManager.removeOnMpdIdleListener(mOnMpdIdleListener);
    }

    public void refresh()
    {
        mIsNeedRefresh = true;
    }

    public void addOnCurrentSongListener(OnCurrentSongListener onCurrentSongListener)
    {
        mOnCurrentSongListenerList.add(onCurrentSongListener);
        // The replay is posted to the main thread and walks the whole list, so listeners already
        // registered also receive mCurrentSong again, not just the new one.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mCurrentSong != null)
                {
                    for (OnCurrentSongListener onCurrentSongListener : mOnCurrentSongListenerList)
                    {
                        if (onCurrentSongListener != null)
                        {
                            onCurrentSongListener.onGetCurrentSong(mCurrentSong);
                        }
                    }
                }
            }
        });
    }

    public void removeOnCurrentSongListener(OnCurrentSongListener onCurrentSongListener)
    {
        mOnCurrentSongListenerList.remove(onCurrentSongListener);
    }

    private void getCurrentSong()
    {
        if (!mRunning)
        {
            return;
        }
        
        // mRunning is checked only before the request is sent; a reply arriving after stop is
        // still delivered.
        MpdCommonRequest.getCurrentSong(null, new IMpdDataCallback<Song>()
        {

            @Override
            public void onSuccess(Song song)
            {
                onGetCurrentSong(song);
            }

            @Override
            public void onError(int errorCode, String msg)
            {
                // A retry calls getCurrentSong again, which returns early if stop ran in the
                // meantime, so in that case the null report below never comes.
                if (mRetryCount < MAX_RETRY_COUNT)
                {
                    mRetryCount++;
                    getCurrentSong();
                }
                else
                { // 获取失败也告知
                    for (OnCurrentSongListener onCurrentSongListener : mOnCurrentSongListenerList)
                    {
                        if (onCurrentSongListener != null)
                        {
                            onCurrentSongListener.onGetCurrentSong(null);// 返回空，代表没歌
                        }
                    }
                }
            }

        });
    }

    private void checkCurrentSongChange()
    {
        if (!mRunning)
        {
            return;
        }
        MpdCommonRequest.getCurrentSong(null, new IMpdDataCallback<Song>()
        {

            @Override
            public void onSuccess(Song song)
            {
                if (mCurrentSong != null)
                {
                    // Only these four fields are compared, so a playlist change that leaves the
                    // playing song's artist, album, title and AlbumUri alone is not reported; with
                    // no mCurrentSong any reply is reported.
                    if (!Str.isEqual(song.artist, mCurrentSong.artist)
                            || !Str.isEqual(song.album, mCurrentSong.album)
                            || !Str.isEqual(song.title, mCurrentSong.title)
                            || !Str.isEqual(song.AlbumUri, mCurrentSong.AlbumUri))
                    {
                        onGetCurrentSong(song);
                    }
                }
                else
                {
                    onGetCurrentSong(song);
                }
            }

            // Errors are ignored here, with no retry and no null report, unlike getCurrentSong.
            @Override
            public void onError(int errorCode, String msg)
            {
            }

        });
    }

    private void onGetCurrentSong(Song song)
    {
        // Songs failing isValid are dropped silently, leaving mCurrentSong and the listeners
        // unchanged.
        if (!song.isValid())
        {
            return;
        }

        mPrevSong = mCurrentSong;
        mCurrentSong = song;
        // mBitmap is cleared here without being recycled; only the cover-success path below
        // recycles the previous bitmap.
        mBitmap = null;
        for (OnCurrentSongListener onCurrentSongListener : mOnCurrentSongListenerList)
        {
            if (onCurrentSongListener != null)
            {
                onCurrentSongListener.onGetCurrentSong(song);
            }
        }
        // 做封面的获取
        UrlParse urlParse = UrlParse.parse(song.file);
        // Only URL_TYPE_DEVICE and URL_TYPE_AIRPLAY ask the device for a cover. Every other type goes straight to
        // downloadCover, which reports no cover.
        if (urlParse.type == UrlParse.URL_TYPE_DEVICE || urlParse.type == UrlParse.URL_TYPE_AIRPLAY)
        {
            HashMap<String, Object> args = new HashMap<String, Object>();
            args.put("url", song.file);
            // The song rides into the callback as mObject1; comparing it by reference with
            // mCurrentSong discards covers for a song that a later onGetCurrentSong has since
            // replaced.
            MpdCommonRequest.getCoverImage(args, new EasyMpdDataCallback<CoverList>(song)
            {

                @Override
                public void onSuccess(CoverList coverList)
                {
                    Song searchSong = (Song) mObject1;
                    Log.d(TAG, String.format("getCoverImage from mpd"));
                    if (mCurrentSong == searchSong)
                    {
                        // Only the first cover is used; an empty list, a null first entry or an
                        // error all fall back to downloadCover, which reports a null bitmap.
                        if (coverList != null && coverList.mList.size() > 0)
                        {
                            Cover cover = coverList.mList.get(0);
                            if (cover != null)
                            {
                                Bitmap bm = cover.getBitmapFromData();
                                if (mBitmap != null && !mBitmap.isRecycled())
                                {
                                    mBitmap.recycle();
                                    mBitmap = null;
                                }
                                mBitmap = bm;
                                mSongOfBitmap = searchSong;

                                for (OnCurrentSongListener onCurrentSongListener : mOnCurrentSongListenerList)
                                {
                                    if (onCurrentSongListener != null)
                                    {
                                        onCurrentSongListener.onCoverDownloaded(searchSong, bm);
                                    }
                                }

                            }
                            else
                            {
                                downloadCover(searchSong, true);
                            }
                        }
                        else
                        {
                            downloadCover(searchSong, true);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String msg)
                {
                    Song searchSong = (Song) mObject1;
                    if (mCurrentSong == searchSong)
                    {
                        downloadCover(searchSong, true);
                    }
                }

            });
        }
        else
        {
            downloadCover(song, true);
        }
    }

    /**
     * Two songs count as the same when they are one reference or share a file path; two nulls are
     * the same, one null alone is not.
     */
    private boolean isSongSame(Song a, Song b)
    {
        if (a == b)
        {
            return true;
        }

        if (a == null || b == null)
        {
            return false;
        }

        // 相同文件的都认为是同一首歌
        if (Str.isEqual(a.file, b.file))
        {
            return true;
        }
        return false;
    }

    /**
     * 通知所有监听者该歌曲没有封面
     */
    public void downloadCover(Song song, boolean isDeviceUrl)
    {
        // isDeviceUrl is not read, and listeners get onCoverDownloaded with a null bitmap rather
        // than onCoverNotFound.
        if (song == null)
        {
            return;
        }
        for (OnCurrentSongListener onCurrentSongListener : mOnCurrentSongListenerList)
        {
            if (onCurrentSongListener != null)
            {
                onCurrentSongListener.onCoverDownloaded(song, null);
            }
        }
    }

    /**
     * Returns -2 before the first status after start, -1 while nothing is playing or paused,
     * otherwise the songid last seen.
     */
    public int getSongId()
    {
        return mSongId;
    }

    MpdStatusManager.OnMpdStatusListener mOnMpdStatusListener = new MpdStatusManager.OnMpdStatusListener()
    {
        @Override
        public void onLossConnect()
        {
        }

        @Override
        public void onConnectTimeout()
        {
        }

        @Override
        public void onGetStatus(Status status)
        {
            if (status == null)
            {
                return;
            }

            // Play and pause both mean a current song exists; only a change of songid or a pending
            // refresh starts a fetch, so repeated status updates for one song send no request.
            if (status.getPlayState() == Status.PlayState.MPD_STATE_PLAY || status.getPlayState() == Status.PlayState.MPD_STATE_PAUSE)
            {
                if (mSongId != status.songid || mIsNeedRefresh)
                {
                    mIsNeedRefresh = false;
                    mSongId = status.songid;
                    mRetryCount = 0;
                    getCurrentSong();
                }
            }
            else
            {// 如果返回非播放和非暂停的其他状态，直接通知没有歌曲信息即可
                // The -1 check sends the no-song report once per non-playing stretch rather than
                // on every status update.
                if (mSongId != -1 || mIsNeedRefresh)
                {
                    mIsNeedRefresh = false;
                    mSongId = -1;

                    mBitmap = null;
                    for (OnCurrentSongListener onCurrentSongListener : mOnCurrentSongListenerList)
                    {
                        if (onCurrentSongListener != null)
                        {
                            onCurrentSongListener.onGetCurrentSong(null);
                        }
                    }
                }
            }
        }
    };

    MpdIdleManager.OnMpdIdleListener mOnMpdIdleListener = new MpdIdleManager.OnMpdIdleListener()
    {
        @Override
        public void onGetIdle(Idle idle)
        {
            boolean isChangedPlaylist = false;
            // Only the playlist subsystem matters, and one match is enough, so the loop stops at
            // the first.
            for (Idle.SUBSYSTEM subSystem : idle.mSubSystemList)
            {
                if (subSystem == Idle.SUBSYSTEM.playlist)
                { // 播放列表update了
                    isChangedPlaylist = true;
                    break;
                }
            }
            if (isChangedPlaylist)
            {
                checkCurrentSongChange();
            }
        }

    };
}
