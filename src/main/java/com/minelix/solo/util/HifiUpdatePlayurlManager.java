/*
 * Keeps the play URLs of hifi songs in the MPD queue current by working through the queue one song
 * at a time. setQueueList and changeQuality only store pending values. needStartNewRound promotes
 * them and schedules mRunnable on the main-thread handler, which resets the scan position and
 * calls checkNextSong. For each selected song, getPlayurl chains asynchronous requests: song
 * detail, URL generation or lookup, setting the URL at the song's queue position, then rewriting
 * its tags in setSongComment. Every callback releases mIsLocked and checks needStartNewRound
 * before moving to the next song, so a pending queue or quality change abandons the current scan
 * and starts a new round.
 */
package com.minelix.solo.util;

import android.os.Handler;
import android.os.Looper;

import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.mpd.EasyMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.HifiSecret;
import com.minelix.library.mpd.data.Song;
import com.minelix.library.mpd.data.SongComment;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.text.Str;
import com.minelix.solo.hifi.EasyHifiDataCallback;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.HifiTools;
import com.minelix.solo.hifi.data.SongDetail;
import com.minelix.solo.hifi.data.StreamMedia;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HifiUpdatePlayurlManager {

    static final boolean TEST = false;

    private static final String TAG = "HifiUpdatePlayurlManager";


    /**
     * Notified through onFinishUpdate when a round ends, or when it is skipped because the account
     * is not checked. Each registered listener is called once and then dropped.
     */
    public interface OnUpdatePlayurlListener {
        void onFinish();
    }

    /**
     * Pending queue from setQueueList. needStartNewRound moves it into mQueueList, which is the
     * list checkNextSong actually scans.
     */
    List<Song> mQueueListNew;
    List<Song> mQueueList;
    boolean mHasnewQueue = false;

    /**
     * Set while one song's request chain is in flight. While it is set, checkNextSong returns at
     * once and changeQuality only records the request without starting a round.
     */
    boolean mIsLocked = false;
    /**
     * Index where the next checkNextSong scan begins. It is set to one past the song just picked
     * and reset to 0 at the start of each round.
     */
    int mCurrentPos = 0;

    /**
     * Set when tag writing reports that the song is missing. The next run of mRunnable then
     * re-fetches the whole queue before scanning.
     */
    boolean mIsNeedGetPlaylist = false;

    /**
     * The "New" fields hold a requested quality until needStartNewRound copies them into
     * mIsNeedChangeQuality and mQuality, which the scan and getPlayurl read.
     */
    boolean mIsNeedChangeQuality = false;
    boolean mIsNeedChangeQualityNew;
    String mQuality = null;
    String mQualityNew;

    /**
     * Once false, needStartNewRound returns true without doing anything, so every callback chain
     * stops at its next check.
     */
    boolean mRunning = true;
    // start manager
    public void start() {
        mRunning = true;
        // Registers with the MPD status manager; stop removes the same listener instance.
        mAppContext.mMpdStatusManager.addOnMpdResetListener(mOnMpdResetListener);
    }

    // stop manager
    public void stop() {
        mRunning = false;
        // Drops any pending or delayed round. mIsFirst is set back to true so the next
        // setQueueList calls start again.
        mHandler.removeCallbacks(mRunnable);
        mQueueList = null;
        mQueueListNew = null;
        mAppContext.mMpdStatusManager.removeOnMpdResetListener(mOnMpdResetListener);
        mIsNeedChangeQuality = false;
        mQuality = null;
        mIsFirst = true;
    }

    /**
     * True from the moment a round is posted or run until onFinishUpdate. While it is set, refresh
     * only queues its listener instead of forcing a new round.
     */
    boolean mInUpdating = false;

    protected List<OnUpdatePlayurlListener> mOnUpdatePlayurlListenerList = new ArrayList<>();


    /**
     * Does not start a round itself. The list is picked up at the next needStartNewRound call, for
     * example from changeQuality or from a callback in a running chain.
     */
    public void setQueueList(List<Song> list) {
        mQueueListNew = list;
        mHasnewQueue = true;
        if (mIsFirst) {
            mIsFirst = false;
            start();
        }
    }

    /**
     * A null quality is rejected with an exception. When a song chain is in flight, the request
     * waits until that chain's next callback calls needStartNewRound.
     */
    public void changeQuality(String quality) {
        if (Str.isEqual(quality, null)) {
            throw new RuntimeException("quality is null");
        }
        mIsNeedChangeQualityNew = true;
        mQualityNew = quality;
        if (!mIsLocked) {
            needStartNewRound();
        }
    }

    /**
     * The callback fires at the end of the current round if one is running, otherwise at the end
     * of the round started here.
     */
    public void refresh(OnUpdatePlayurlListener callback) {
        mOnUpdatePlayurlListenerList.add(callback);
        if (!mInUpdating) {
            checkNextRound(true);
        }
    }

    protected boolean needStartNewRound() {
        return needStartNewRound(true);
    }
    /**
     * Returns true when the caller must stop its chain: either the manager is stopped, or pending
     * changes were promoted and a new round was scheduled. Returns false when there is nothing new
     * and the caller should continue with checkNextSong.
     */
    protected boolean needStartNewRound(boolean immediate) {
        if (!mRunning) {
            Log.d(TAG, "stopped");
            return true;
        }
        boolean needStartNewRound = false;
        if (mHasnewQueue) {
            mQueueList = mQueueListNew;
            mQueueListNew = null;
            mHasnewQueue = false;
            needStartNewRound = true;
        }
        if (mIsNeedChangeQualityNew) {
            mIsNeedChangeQuality = mIsNeedChangeQualityNew;
            mIsNeedChangeQualityNew = false;
            mQuality = mQualityNew;
            mQualityNew = null;
            needStartNewRound = true;
        }
        if (needStartNewRound) {
            checkNextRound(immediate);
            return true;
        }
        return false;
    }

    protected void onFinishUpdate() {
        mInUpdating = false;
        // Listeners run before the list is cleared. A listener added during this loop would make
        // the for-each loop throw.
        for (OnUpdatePlayurlListener listener :mOnUpdatePlayurlListenerList) {
            if (listener != null) {
                listener.onFinish();
            }
        }
        mOnUpdatePlayurlListenerList.clear();
    }

    protected void checkNextRound(boolean immediate) {
        // Without a checked account, no round runs now. Waiting callers are released, and the
        // runnable is retried after 5 × 60 × 1000 ms, which is five minutes.
        if (!mAppContext.mHifiAccountState.isAccountChecked()) {
            onFinishUpdate();
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 5 * 60 * 1000);
            return;
        }
        // Removing callbacks first keeps at most one pending run. The non-immediate path
        // reschedules after 8 × 60 × 1000 ms, which is eight minutes.
        if (immediate) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.post(mRunnable);
            mInUpdating = true;
        } else {
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 8 * 60 * 1000);
        }
    }

    /**
     * Picks the first hifi song from mCurrentPos that needs an update, then holds the lock while
     * getPlayurl() runs. A song qualifies only while a quality change is requested, and then
     * either its quality differs or its secret date is out of date. With no change requested,
     * every song is skipped and the round ends.
     */
    protected void checkNextSong() {
        if (mIsLocked) {
            Log.d(TAG, "checkNextSong isLocked");
            return;
        }
        if (mQueueList == null) {
            Log.d(TAG, "mQueueList is null");
            onFinishUpdate();
            return;
        }
        mIsLocked = true;
        Song checkSong = null;
        Log.d(TAG, "start check nextSong");
        // Because the scan resumes at mCurrentPos, each round visits every queue entry at most
        // once, and a song that fails is not retried in the same round.
        for (int i = mCurrentPos; i < mQueueList.size(); i++) {
            Song song = mQueueList.get(i);
            if (!song.isSongCommentValid()) {
                continue;
            }
            SongComment songComment = song.songComment;
            if (Str.isEqual(songComment.getType(), "hifi")) {
                if (!mIsNeedChangeQuality) {
                    Str.isEqual(songComment.getQuality(), "streamQuality");
                    continue;
                }
                // A song already at the target quality is skipped unless it carries a secret whose
                // date is at least seven minutes in the past.
                if (Str.isEqual(songComment.getQuality(), mQuality)) {
                    if (songComment.getHifiSecret() == null) {
                        continue;
                    }
                    if (!isOutOfDate(songComment.getHifiSecret().getDate())) {
                        continue;
                    }
                }
                // The new quality is written onto the local song comment before any request is
                // made, so it stays even if the request chain later fails.
                song.songComment.setQuality(mQuality);
                mCurrentPos = i + 1;
                checkSong = song;
                break;
            }
        }
        if (checkSong != null) {
            // update url
            Log.d(TAG, "need update song");
            getPlayurl(checkSong);
        } else {
            Log.d(TAG, "check round finished");
            mIsLocked = false;
            onFinishUpdate();
        }
    }

    /**
     * Parses an HTTP-style date such as "Mon, 01 Jan 2024 08:00:00 +0000" and returns true only
     * when it is at least 420000 ms, seven minutes, in the past. A date ten minutes old gives
     * 600000 and is out of date; one five minutes old gives 300000 and is not. A null or
     * unparsable date counts as current.
     */
    protected boolean isOutOfDate(String date) {
        if (date == null) {
            return false;
        }
        // The English locale is needed so that day and month names such as "Mon" or "Jan" parse on
        // devices with other default languages.
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
        sdf.applyPattern("EEE, dd MMM yyyy HH:mm:ss ZZZ");
        Date songValidDate = null;
        try {
            songValidDate = sdf.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Date curDate =  new Date();
        if (songValidDate != null && curDate.after(songValidDate) && curDate.getTime() - songValidDate.getTime() >= 420000L) {
            return true;
        }
        return false;
    }

    /**
     * Runs while mIsLocked is held by checkNextSong. Each exit path either releases the lock and
     * continues to the next song, stops for a new round, or passes the lock on to setSongComment.
     */
    protected void getPlayurl(final Song song) {
        final SongComment songComment = song.songComment;
        mAppContext.getHifiSongDetail(songComment.getNetSongId(), new EasyHifiDataCallback<SongDetail>(song) {
            @Override
            public void onSuccess(SongDetail day) {
                final Song mSong = (Song)mObject1;
                Log.d(TAG, "on get songdetail");
                // The lock is released before the check, because a newly scheduled round calls
                // checkNextSong, which would return at once while the lock is still held. It is
                // taken again when the chain continues.
                mIsLocked = false;
                if (needStartNewRound()) {
                    return;
                }
                mIsLocked = true;
                String url;
                // Any requested quality other than "streamQuality" builds the URL locally from the
                // listen URL and account number. "streamQuality", and the case where no change is
                // requested, fetch a stream URL from the server instead.
                if (mIsNeedChangeQuality && !Str.isEqual(mQuality, "streamQuality")) {
                    final String originUrl = day.getListenurl();
                    Log.d(TAG, "常规url=" + originUrl);
                    HashMap<String, Object> urlArgs = new HashMap<>();
                    urlArgs.put("url", originUrl);
                    urlArgs.put("accountNo", mAppContext.mHifiAccountNo);
                    url = HifiCommonRequest.genPlayurl(urlArgs);
                    Log.d(TAG, "try update url");
                    HashMap<String, Object> args = new HashMap<>();
                    args.put("position", mSong.pos);
                    args.put("url", url);
                    args.put("debug",false);
                    // No StreamMedia is attached to this callback, so mObject2 is null and the
                    // tags are always rewritten with quality "normal".
                    MpdCommonRequest.playlistSetUrl(args, new EasyMpdDataCallback<MpdResponse>(mSong, null) {
                        @Override
                        public void onSuccess(MpdResponse data) {
                            final Song mSong = (Song)mObject1;
                            StreamMedia streamMedia = null;
                            if (mObject2 != null) {
                                streamMedia = (StreamMedia) mObject2;
                            }
                            Log.d(TAG, "playlistSetUrl ok !");
                            String quality = null;
                            if (streamMedia != null) {
                                quality = "streamQuality";
                            } else {
                                quality = "normal";
                            }
                            setSongComment(mSong, streamMedia, quality);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.d(TAG, "playlistSetUrl failed !");
                            showToast("替换播放地址失败，错误码=" + errorCode + ",消息=" + message);
                            mIsLocked = false;
                            if (needStartNewRound()) {
                                return;
                            }
                            checkNextSong();
                        }
                    });
                } else {
                    Log.d(TAG, "try get playurl");
                    Log.d(TAG, "流媒体url=" + day.getPlayurl());
                    url = HifiTools.getStreamQualityUrl(day);
                    HashMap<String, Object> args = new HashMap<>();
                    args.put("url", url);
                    args.put("accountNo", mAppContext.mHifiAccountNo);
                    // This lookup returns the stream URL together with the date, token and
                    // authorization that setSongComment compares against the stored secret.
                    HifiCommonRequest.getPlayurl(args, new EasyHifiDataCallback<StreamMedia>(mSong) {
                        @Override
                        public void onSuccess(final StreamMedia streamMedia) {
                            final Song mSong = (Song)mObject1;
                            Log.d(TAG, "on get playurl");
                            mIsLocked = false;
                            if (needStartNewRound()) {
                                return;
                            }
                            mIsLocked = true;
                            String url = streamMedia.getUrl();
                            // When MPD already holds this URL at the song's position, setting the
                            // URL is skipped and only the tags are checked.
                            if (Str.isEqual(mSong.file, url)) {
                                setSongComment(mSong, streamMedia, "streamQuality");
                            } else {
                                Log.d(TAG, "try update url");
                                HashMap<String, Object> args = new HashMap<>();
                                args.put("position", mSong.pos);
                                args.put("url", url);
                                args.put("debug",false);
                                MpdCommonRequest.playlistSetUrl(args, new EasyMpdDataCallback<MpdResponse>(mSong, streamMedia) {
                                    @Override
                                    public void onSuccess(MpdResponse data) {
                                        final Song mSong = (Song)mObject1;
                                        final StreamMedia streamMedia = (StreamMedia) mObject2;
                                        Log.d(TAG, "playlistSetUrl ok !");
                                        setSongComment(mSong, streamMedia, "streamQuality");
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        Log.d(TAG, "playlistSetUrl failed !");
                                        showToast("替换播放地址失败，错误码=" + errorCode + ",消息=" + message);
                                        mIsLocked = false;
                                        if (needStartNewRound()) {
                                            return;
                                        }
                                        checkNextSong();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            showToast("获取歌曲ID失败，错误码=" + errorCode + ",消息=" + message);
                            mIsLocked = false;
                            Log.d(TAG, "failed get playurl");
                            if (needStartNewRound()) {
                                return;
                            }
                            checkNextSong();
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                showToast("获取歌曲ID失败，错误码=" + errorCode + ",消息=" + message);
                Log.d(TAG, "failed get songdetail");
                mIsLocked = false;
                if (needStartNewRound()) {
                    return;
                }
                checkNextSong();
            }
        });
    };

    /**
     * Finishes one song's chain and hands control back to checkNextSong, or to a new round. When
     * the stored secret already matches the stream's date, security token and authorization,
     * nothing is written.
     */
    protected void setSongComment(final Song song, final StreamMedia streamMedia, String quality) {
        Log.d(TAG, "try add tagidList ");
        HifiSecret hifiSecret = song.songComment.getHifiSecret();

        if (hifiSecret != null && streamMedia != null && Str.isEqual(hifiSecret.getDate(), streamMedia.getDate())
                && Str.isEqual(hifiSecret.getxOssSecurityToken(), streamMedia.getxOssSecurityToken())
                && Str.isEqual(hifiSecret.getAuthorization(), streamMedia.getAuthorization())) {
            mIsLocked = false;
            if (needStartNewRound()) {
                return;
            }
            checkNextSong();
        } else {
            // Stream quality stores the literal string "null" as the play URL, while other
            // qualities store a real null. Both clear the secret.
            if (Str.isEqual(quality, "streamQuality")) {
                song.songComment.setHifiSecret(null);
                song.songComment.setHifiPlayUrl("null");
            } else {
                song.songComment.setHifiSecret(null);
                song.songComment.setHifiPlayUrl(null);
            }
            // The tag request takes a list, so the single song is wrapped in a one-element list.
            List<Song> list = new ArrayList<>();
            list.add(song);
            HashMap<String, Object> args = new HashMap<>();
            args.put("LIST", list);
            args.put("debug", false);
            MpdCommonRequest.addtagidonceList(args, new EasyMpdDataCallback<MpdResponse>(song) {
                @Override
                public void onSuccess(MpdResponse data) {
                    final Song mSong = (Song)mObject1;
                    mIsLocked = false;
                    if (needStartNewRound()) {
                        return;
                    }
                    checkNextSong();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.d(TAG, "add tagidList failed !");
                    showToast("添加tag失败，错误码=" + errorCode + ",消息=" + message);
                    mIsLocked = false;
                    // Code 1006 with message "No such song" means the local queue no longer
                    // matches MPD. Instead of continuing, a round is forced that first re-fetches
                    // the playlist, with mIsNeedGetPlaylist set before checkNextRound.
                    if (errorCode == 1006 && Str.isEqual(message, "No such song")) {
                        mIsNeedGetPlaylist = true;
                        checkNextRound(true);
                    } else {
                        if (needStartNewRound()) {
                            return;
                        }
                        checkNextSong();
                    }
                }
            });
        }
    };

    void showToast(String text) {
        mAppContext.toast(text);
    }

    boolean mIsFirst = true;
    /**
     * The body of each round: it optionally refreshes the queue from MPD, then scans from position
     * 0. On the fetch path, doActionCheckNextRound waits until the fetch finishes or fails.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mInUpdating = true;
            if (mIsNeedGetPlaylist) {
                mIsNeedGetPlaylist = false;
                mAppContext.mMpdGetPlaylistManager.start(new MpdGetPlaylistManager.onGetPlayList(){
                    @Override
                    public void onGetStep(List<Song> list) {
                    }

                    @Override
                    public void onGetFinished(List<Song> queueList) {
                        // The fetched queue replaces both the app-wide copy and the scan list
                        // directly, without going through mQueueListNew.
                        mAppContext.mMpdQueueList = queueList;
                        mQueueList = queueList;
                        doActionCheckNextRound();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        showToast("获取播放列表失败，错误码=" + errorCode + ",消息=" + message);
                        Log.d(TAG, "获取播放列表失败，错误码=" + errorCode + ",消息=" + message);
                        // On a fetch error, the scan still runs over the previous mQueueList.
                        doActionCheckNextRound();
                    }
                });
            } else {
                doActionCheckNextRound();
            }
        }

        void doActionCheckNextRound() {
            Log.d(TAG, "start check nextRound");
            mCurrentPos = 0;
            checkNextSong();
        }
    };
    MpdStatusManager.OnMpdResetListener mOnMpdResetListener = new MpdStatusManager.OnMpdResetListener() {
        @Override
        public void onMpdReset() {
        }
    };


    /**
     * Bound to the main looper, so each posted round runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {};
    AppContext mAppContext = AppContext.getInstance();

}
