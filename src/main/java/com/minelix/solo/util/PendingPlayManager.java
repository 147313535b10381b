/*
 * Runs play requests one at a time as chains of asynchronous MPD, Xiami and hifi calls. addRequest
 * rotates a song list, splits it into batches of up to 50 and appends each batch as a
 * PendingPlayObject. checkNextAction starts the head entry only while isLocked is false, and sets
 * the lock first. A song batch then passes through URL lookup, adding to the MPD queue, moving the
 * first song, tagging, playing and rereading the playlist; the operation bits of its first song
 * choose which steps run. Each step hands on to the next, or clears isLocked and calls
 * checkNextAction; CLEAR_PENDING markers drop older entries and mExitCurrentTask makes a running
 * chain skip its gated follow-on steps.
 */
package com.minelix.solo.util;

import android.os.Handler;
import android.os.Looper;

import com.minelix.ams501lib.communicate.data.DeviceIdleInfo;
import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.mpd.EasyMpdDataCallback;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.Song;
import com.minelix.library.mpd.data.SongComment;
import com.minelix.library.mpd.data.SongId;
import com.minelix.library.mpd.data.SongIdList;
import com.minelix.library.mpd.data.Status;
import com.minelix.library.mpd.data.XimalayaExtra;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.text.Str;
import com.minelix.library.text.UrlConvert;
import com.minelix.solo.hifi.EasyHifiDataCallback;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.HifiTools;
import com.minelix.solo.hifi.data.StreamMedia;
import com.minelix.solo.xiami.EasyXiamiDataCallback;
import com.minelix.solo.xiami.XiamiCommonRequest;
import com.minelix.solo.xiami.data.SongDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PendingPlayManager {

    private static final String TAG = "PendingPlayManager";
    /**
     * Shared app state read across the steps: the hifi account number, the Xiami and hifi caches,
     * the last MPD status, the line-in mode and the playlist fetcher. BuyResultCallback also uses
     * it directly for toasts.
     */
    AppContext mAppContext;

    public PendingPlayManager(AppContext appContext) {
        mAppContext = appContext;
    }

    void showToast(String msg) {
        mAppContext.toast(msg);
    }

    /**
     * Empties the MPD play queue for a CLEAR_PLAY_QUEUE entry. Success and failure both release
     * the lock and advance, so a failed clear does not hold up later entries.
     */
    void actionClearPlayQueue() {
        MpdCommonRequest.clear(null, new IMpdDataCallback<MpdResponse>() {
            @Override
            public void onSuccess(MpdResponse response) {
                isLocked = false;
                checkNextAction();
            }

            @Override
            public void onError(int i, String s) {
                isLocked = false;
                checkNextAction();
            }
        });
    }

    /**
     * Asks the hifi service for a playable stream of finalPlayUrl under the current hifi account,
     * then stores the returned URL and the StreamMedia on the batch's first song; actionAddTag
     * later copies that StreamMedia's credential fields into the tag. Called from the
     * streamQuality branch of actionGetPlayUrl and by BuyResultCallback after a successful
     * purchase. It ends either by adding the batch to the queue or by releasing the lock.
     */
    final void afterCheckNeedBuying(ArrayList<PendingPlaySong> finalList, String finalPlayUrl) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", finalPlayUrl);
        params.put("accountNo", mAppContext.mHifiAccountNo);
        // The batch rides along as mObject1 so the callback can read it back; only its first song
        // is changed.
        HifiCommonRequest.getPlayurl(params, new EasyHifiDataCallback<StreamMedia>(finalList) {
            @Override
            public void onSuccess(StreamMedia data) {
                ArrayList<PendingPlaySong> finalList = (ArrayList<PendingPlaySong>) mObject1;
                PendingPlaySong song = finalList.get(0);
                song.playUrl = data.getUrl();
                song.extra = data;
                // With no URL returned there is nothing to add, so the batch ends here and the
                // queue moves on.
                if (Str.isEqual(song.playUrl, null)) {
                    isLocked = false;
                    checkNextAction();
                    return;
                }
                // If setExitCurrentTask(true) was called while the request was in flight, the add
                // step is skipped and only the lock is released.
                if (!mExitCurrentTask) {
                    if ((song.operation & PendingPlaySong.OPERATION_addToPlayQueue) != 0
                            ) {
                        actionAddToPlayQueue(finalList);
                        return;
                    }

                }
                isLocked = false;
                checkNextAction();
            }

            @Override
            public void onError(int errorCode, String error_message) {
                showToast("获取歌曲ID失败，错误码=" + errorCode + ",消息=" + error_message);
                isLocked = false;
                checkNextAction();
            }
        });
    }

    /**
     * Fills in the play URL of the batch's first song. addRequest sets the getPlayUrl bit only on
     * Xiami or hifi songs that isNeedGetPlayUrl found without a URL, and such a song always forms
     * a batch of one, so resolving a single song is enough. Xiami takes the listen file from the
     * song detail; hifi picks its path from song.quality.
     */
    public void actionGetPlayUrl(ArrayList<PendingPlaySong> list) {
        PendingPlaySong song = list.get(0);
        if (song.sourceType == SOURCE_TYPE.SOURCE_TYPE_XIAMI) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("song_id", song.netSongId);
            params.put("lyric_type", 2);
            params.put("quality", "h");
            XiamiCommonRequest.getSongDetail(params, new EasyXiamiDataCallback<SongDetail>(list) {
                @Override
                public void onSuccess(SongDetail data) {
                    ArrayList<PendingPlaySong> finalList = (ArrayList<PendingPlaySong>) mObject1;
                    PendingPlaySong song = finalList.get(0);
                    // The Xiami listen file is used directly as the MPD URL; a missing one ends
                    // the batch.
                    song.playUrl = data.getListenFile();
                    if (Str.isEqual(song.playUrl, null)) {
                        isLocked = false;
                        checkNextAction();
                        return;
                    }
                    if (!mExitCurrentTask) {
                        if ((song.operation & PendingPlaySong.OPERATION_addToPlayQueue) != 0) {
                            actionAddToPlayQueue(finalList);
                            return;
                        }
                    }
                    isLocked = false;
                    checkNextAction();
                }

                @Override
                public void onError(int errorCode, String error_message) {
                    // Xiami failures end the batch without a toast, unlike the hifi branch below.
                    isLocked = false;
                    checkNextAction();
                }
            });
            return;
        } else if (song.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
            mAppContext.getHifiSongDetail(song.netSongId,
                    new EasyHifiDataCallback<com.minelix.solo.hifi.data.SongDetail>(list) {
                @Override
                public void onSuccess(com.minelix.solo.hifi.data.SongDetail data) {
                    ArrayList<PendingPlaySong> finalList = (ArrayList<PendingPlaySong>) mObject1;
                    PendingPlaySong song = finalList.get(0);
                    // streamQuality songs try a stream-quality URL first. When the detail has one,
                    // afterCheckNeedBuying fetches the playable stream; when it has none, they
                    // fall back to a URL built locally from the listen URL. Normal songs always
                    // use that local URL, and any other quality string ends the batch without
                    // adding anything.
                    if (Str.isEqual(song.quality, "streamQuality")) {
                        String finalPlayUrl = HifiTools.getStreamQualityUrl(data);
                        if (Str.isEqual(finalPlayUrl, null)) {
                            finalPlayUrl = HifiTools.getStreamQualityUrl(data);
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("url", data.getListenurl());
                            params.put("accountNo", mAppContext.mHifiAccountNo);
                            // genPlayurl returns the URL directly rather than through a callback,
                            // so this fallback queues the song without a further request.
                            song.playUrl = HifiCommonRequest.genPlayurl(params);
                            if (Str.isEqual(song.playUrl, null)) {
                                isLocked = false;
                                checkNextAction();
                                return;
                            }
                            if (!mExitCurrentTask) {
                                if ((song.operation & PendingPlaySong.OPERATION_addToPlayQueue) != 0
                                        ) {
                                    actionAddToPlayQueue(finalList);
                                    return;
                                }

                            }
                            isLocked = false;
                            checkNextAction();
                            return;
                        } else {
                            if (Str.isEqual(finalPlayUrl, null)) {
                                finalPlayUrl = HifiTools.getStreamQualityUrl(data);
                            }
                            // A stream-quality URL exists here. Both is24bit outcomes pass it to
                            // afterCheckNeedBuying, which resolves the playable stream and keeps
                            // its StreamMedia for tagging.
                            if (!HifiTools.is24bit(data)) {
                                afterCheckNeedBuying(finalList, finalPlayUrl);
                                return;
                            }
                            afterCheckNeedBuying(finalList, finalPlayUrl);
                            return;
                        }

                    } else if (Str.isEqual(song.quality, "normal")) {

                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("url", data.getListenurl());
                        params.put("accountNo", mAppContext.mHifiAccountNo);
                        // Unlike the streamQuality path, this path stores no StreamMedia in
                        // song.extra.
                        song.playUrl = HifiCommonRequest.genPlayurl(params);

                        if (Str.isEqual(song.playUrl, null)) {
                            isLocked = false;
                            checkNextAction();
                            return;
                        }
                        if (!mExitCurrentTask) {
                            if ((song.operation & PendingPlaySong.OPERATION_addToPlayQueue) != 0
                                    ) {
                                actionAddToPlayQueue(finalList);
                                return;
                            }

                        }
                        isLocked = false;
                        checkNextAction();
                        return;
                    }
                    isLocked = false;
                    checkNextAction();
                }

                @Override
                public void onError(int errorCode, String error_message) {
                    showToast("获取歌曲ID失败，错误码=" + errorCode + ",消息=" + error_message);
                    isLocked = false;
                    checkNextAction();
                }
            });
        }
    }

    /**
     * Adds every song of the batch in one addonceList call, using each playUrl in list order, so
     * all songs must have URLs by now. The current MPD status object travels along as mObject2 for
     * actionChangePlayPosition, which reads the queue length, current position and play mode from
     * it.
     */
    void actionAddToPlayQueue(ArrayList<PendingPlaySong> list) {
        List<String> strList = new ArrayList<String>();
        PendingPlaySong song = list.get(0);
        for (PendingPlaySong item : list) {
            strList.add(item.playUrl);
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("LIST", strList);
        MpdCommonRequest.addonceList(params, new EasyMpdDataCallback<SongIdList>(list,
                mAppContext.statusFromManager) {
            @Override
            public void onSuccess(SongIdList data) {
                ArrayList<PendingPlaySong> finalList = (ArrayList<PendingPlaySong>)mObject1;
                Status tmpStatus = (Status) mObject2;

                PendingPlaySong song = finalList.get(0);
                List<SongId> srcList = data.list;
                // The returned IDs are matched to songs by index. A count mismatch therefore stops
                // the batch rather than tag or play the wrong queue entries.
                if (srcList.size() != finalList.size()) {
                    Log.d(TAG, "ID列表数目不匹配");
                    showToast("ID列表数目不匹配");
                    isLocked = false;
                    checkNextAction();
                    return;
                }
                // For a batch A, B, C answered with IDs 17, 18, 19, A gets 17, B gets 18 and C
                // gets 19. actionAddTag and doActionPlaySong rely on these IDs.
                for (int i = 0; i < data.list.size(); ++i) {
                    PendingPlaySong tmp = finalList.get(i);
                    tmp.mpdSongId = srcList.get(i).getSongId();
                }

                // 只要有一首非本地歌曲就需要添加标签
                boolean hasNetSong = false;
                for (PendingPlaySong tmp : finalList)
                {
                    if (tmp.sourceType != SOURCE_TYPE.SOURCE_TYPE_DEVICE)
                    {
                        hasNetSong = true;
                        break;
                    }
                }
                // Steps run in a fixed order: position, tag, play, playlist update. Only the first
                // one that applies is called here. The position step continues through
                // afterChangePlayPosition, so the later steps still run after it.
                if (!mExitCurrentTask) {
                    if ((song.operation & PendingPlaySong.OPERATION_changePosition) != 0
                            ) {
                        // Only the first added song's ID and queue position are passed, since only
                        // that song is moved.
                        actionChangePlayPosition(finalList, tmpStatus, data.list.get(0));
                        return;
                    }
                }

                if (!mExitCurrentTask) {
                    if ((song.operation & PendingPlaySong.OPERATION_addTag) != 0 &&
                                hasNetSong
                            ) {
                        actionAddTag(finalList);
                        return;
                    }

                }

                if (!mExitCurrentTask){
                    // Whether to play is decided by the first song's isNeedPlay, and
                    // doActionPlaySong plays that same song.
                    if (song.isNeedPlay()) {
                        actionPlaySong(finalList);
                        return;
                    }
                }

                if (!mExitCurrentTask) {
                    if ((song.operation & PendingPlaySong.OPERATION_updatePhonePlaylist) != 0
                            ) {
                        actionUpdatePhonePlaylist(finalList);
                        return;
                    }

                }
                isLocked = false;
                checkNextAction();
            }

            @Override
            public void onError(int errorCode, String error_message) {
                Log.d(TAG, "无法添加到播放队列，错误码=" + errorCode + ",消息=" + error_message);
                isLocked = false;
                checkNextAction();
            }
        });

    }

    /**
     * Puts the first added song directly after the current one so it plays next. Outside shuffle,
     * curPos is the current position and newPos the added song's. newPos equal to curPos+1 needs
     * no move; newPos before curPos moves the song to curPos; newPos two or more past curPos moves
     * it to curPos+1. Every branch, success or failure, continues into afterChangePlayPosition,
     * and so does an empty queue.
     */
    void actionChangePlayPosition(ArrayList<PendingPlaySong> list, Status tmpStatus, SongId firstId) {
        ArrayList<PendingPlaySong> finalList = new ArrayList<PendingPlaySong>();
        PendingPlaySong song = list.get(0);
        int playQueueLenght = tmpStatus.playlistlength;
        if (!(tmpStatus.playmode == Status.Playmode.shuffle) && playQueueLenght > 0) {
            int newPos = firstId.getPos();
            int songId = firstId.getSongId();
            int curPos = tmpStatus.pos;

            // A position of -1 is taken as the queue end. For example, length 10 and curPos 3 give
            // newPos 10; since 10-3 is at least 2, the song is moved to position 4.
            if (newPos == -1 && playQueueLenght > 0) {
                newPos = playQueueLenght ;
            }

            if (curPos == newPos - 1)
            {
                afterChangePlayPosition(list);
            }
            else if (curPos > newPos)
            {
                // Moving from an earlier slot to curPos shifts the current song down one. With
                // curPos 5 and newPos 2, the current song ends at 4 and the added one at 5, right
                // after it.
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("ID", songId);
                params.put("POS", curPos);
                MpdCommonRequest.moveid(params, new EasyMpdDataCallback<MpdResponse>(list) {
                    @Override
                    public void onSuccess(MpdResponse data) {
                        ArrayList<PendingPlaySong> list = (ArrayList<PendingPlaySong>) mObject1;
                        afterChangePlayPosition(list);
                    }

                    @Override
                    public void onError(int errorCode, String error_message) {
                        ArrayList<PendingPlaySong> list = (ArrayList<PendingPlaySong>) mObject1;
                        afterChangePlayPosition(list);
                    }
                });
            }
            else if ((newPos-curPos) >= 2)
            {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("ID", songId);
                params.put("POS", curPos+1);
                MpdCommonRequest.moveid(params, new EasyMpdDataCallback<MpdResponse>(list) {
                    @Override
                    public void onSuccess(MpdResponse data) {
                        ArrayList<PendingPlaySong> list = (ArrayList<PendingPlaySong>) mObject1;
                        afterChangePlayPosition(list);
                    }

                    @Override
                    public void onError(int errorCode, String error_message) {
                        ArrayList<PendingPlaySong> list = (ArrayList<PendingPlaySong>) mObject1;
                        afterChangePlayPosition(list);
                    }
                });
            }
            else
            {
                // The remaining case is newPos equal to curPos, which is left as is.
                afterChangePlayPosition(list);
            }
        }
        else if (tmpStatus.playmode == Status.Playmode.shuffle && playQueueLenght>0)
        {
            // In shuffle mode queue positions do not set the order, so the song gets MPD priority
            // 2 instead. Random playback prefers it over songs left at the default priority 0.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("ID", firstId.getSongId());
            params.put("PRIORITY", 2);
            MpdCommonRequest.setPrioId(params, new EasyMpdDataCallback<MpdResponse>(list) {
                @Override
                public void onSuccess(MpdResponse data) {
                    ArrayList<PendingPlaySong> list = (ArrayList<PendingPlaySong>) mObject1;
                    afterChangePlayPosition(list);
                }

                @Override
                public void onError(int errorCode, String error_message) {
                    ArrayList<PendingPlaySong> list = (ArrayList<PendingPlaySong>) mObject1;
                    afterChangePlayPosition(list);
                }
            });
        }
        else
        {
            afterChangePlayPosition(list);
        }
    }

    /**
     * Runs the steps after the position change in the same order actionAddToPlayQueue uses. It
     * tags when asked and at least one song is not from the device, then plays, then updates the
     * playlist, and otherwise releases the lock. Keep the two sequences matching when changing
     * either.
     */
    void afterChangePlayPosition(ArrayList<PendingPlaySong> list) {
        PendingPlaySong song = list.get(0);
        // 只要有一首非本地歌曲就需要添加标签
        boolean hasNetSong = false;
        for (PendingPlaySong tmp : list)
        {
            if (tmp.sourceType != SOURCE_TYPE.SOURCE_TYPE_DEVICE)
            {
                hasNetSong = true;
                break;
            }
        }
        if (!mExitCurrentTask) {
            if ((song.operation & PendingPlaySong.OPERATION_addTag) != 0 &&
                        hasNetSong
                    ) {
                actionAddTag(list);
                return;
            }

        }
        if (!mExitCurrentTask){
            if (song.isNeedPlay()) {
                actionPlaySong(list);
                return;
            }
        }
        if (!mExitCurrentTask) {
            if ((song.operation & PendingPlaySong.OPERATION_updatePhonePlaylist) != 0) {
                actionUpdatePhonePlaylist(list);
                return;
            }

        }


        isLocked = false;
        checkNextAction();
    }

    /**
     * Sends one tag record per song in a single request, each tied to its queue entry by the
     * mpdSongId from actionAddToPlayQueue. Net songs carry album, artist, title, cover and
     * duration. When netSongId is nonzero they also carry a SongComment naming the source, with
     * the current Unix time in seconds. Hifi comments add quality and stream credentials, ximalaya
     * ones add the XimalayaExtra, and device songs send null text fields.
     */
    void actionAddTag(ArrayList<PendingPlaySong> list) {
        List<Song> tagList = new ArrayList<Song>();
        PendingPlaySong song = list.get(0);
        for (PendingPlaySong item : list) {
            Song song1 = new Song();
            if (item.sourceType != SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
                song1.album = item.album;
                song1.artist = item.artist;
                song1.title = item.track;
                song1.AlbumUri = item.coverUrl;
                song1.duration = item.duration;
                if (item.netSongId != 0) {
                    if (item.sourceType == SOURCE_TYPE.SOURCE_TYPE_XIAMI) {

                        song1.songComment = new SongComment("xiami",
                                item.netSongId, (int)(System.currentTimeMillis() / 1000));
                    } else if (item.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {

                        song1.songComment = new SongComment("hifi",
                                item.netSongId, (int)(System.currentTimeMillis() / 1000));
                        if (Str.isEqual(item.quality, "streamQuality")) {
                            song1.songComment.setQuality("streamQuality");
                            song1.songComment.setHifiPlayUrl("null");
                        } else {
                            song1.songComment.setQuality("normal");
                            song1.songComment.setHifiPlayUrl(null);
                        }
                        // The extra here is the StreamMedia stored by afterCheckNeedBuying; the
                        // cast assumes any hifi extra has that type.
                        if (item.extra != null) {
                            StreamMedia media = (StreamMedia) item.extra;
                            song1.songComment.setHifiSecret(media.getDate(), media
                                    .getxOssSecurityToken(), media.getAuthorization());
                        }
                    } else if (item.sourceType == SOURCE_TYPE.SOURCE_TYPE_XM) {
                        song1.songComment = new SongComment("ximalaya",
                                item.netSongId, (int)(System.currentTimeMillis() / 1000));
                        // For ximalaya, quality is marked streamQuality only when an extra is
                        // present, and that extra must be a XimalayaExtra.
                        if (item.extra != null) {
                            XimalayaExtra extra = (XimalayaExtra) item.extra;
                            song1.songComment.setQuality("streamQuality");
                            song1.songComment.setXimalayaExtra(extra.getType(), extra
                                    .getProgramScheduleId());
                        }
                    }
                }
            } else {
                if (item.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
                    song1.album = null;
                    song1.artist = null;
                    song1.title = null;
                    song1.AlbumUri = null;
                }

            }
            // The ID comes from the MPD add step, so each record, device songs included, points at
            // its own queue entry.
            song1.id = item.mpdSongId;
            tagList.add(song1);
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("LIST", tagList);
        MpdCommonRequest.addtagidonceList(params, new EasyMpdDataCallback<MpdResponse>(list) {
            @Override
            public void onSuccess(MpdResponse data) {
                ArrayList<PendingPlaySong> finalList = (ArrayList<PendingPlaySong>) mObject1;
                PendingPlaySong song = finalList.get(0);
                if (!mExitCurrentTask){
                    if (song.isNeedPlay()) {
                        actionPlaySong(finalList);
                        return;
                    }
                }
                if (!mExitCurrentTask) {
                    if ((song.operation & PendingPlaySong.OPERATION_updatePhonePlaylist) != 0) {
                        actionUpdatePhonePlaylist(finalList);
                        return;
                    }

                }
                isLocked = false;
                checkNextAction();
                return;
            }

            @Override
            public void onError(int errorCode, String error_message) {
                // A tagging failure only costs the metadata. Unless exiting, it shows a toast and
                // then carries on to play and update exactly as on success.
                ArrayList<PendingPlaySong> finalList = (ArrayList<PendingPlaySong>) mObject1;
                PendingPlaySong song = finalList.get(0);
                if (!mExitCurrentTask) {
                    showToast("添加到播放队列失败");
                }
                if (!mExitCurrentTask){
                    if (song.isNeedPlay()) {
                        actionPlaySong(finalList);
                        return;
                    }
                }
                if (!mExitCurrentTask) {
                    if ((song.operation & PendingPlaySong.OPERATION_updatePhonePlaylist) != 0) {
                        actionUpdatePhonePlaylist(finalList);
                        return;
                    }

                }
                isLocked = false;
                checkNextAction();
            }
        });
    }

    /**
     * Loads a cue sheet into the MPD queue with loadPlaylist. Its reply carries no song IDs, so
     * playing goes through actionGetCueSongId to find one afterwards. addRequest keeps each cue
     * song alone in its batch, and a non-cue URL here ends the batch unchanged.
     */
    void actionLoadCue(ArrayList<PendingPlaySong> list) {
        PendingPlaySong song = list.get(0);
        if (!MusicSuffix.isFileCue(song.playUrl)) {
            isLocked = false;
            checkNextAction();
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("URL", song.playUrl);
        MpdCommonRequest.loadPlaylist(params, new EasyMpdDataCallback<MpdResponse>(list) {
            @Override
            public void onSuccess(MpdResponse data) {
                ArrayList<PendingPlaySong> finalList = (ArrayList<PendingPlaySong>) mObject1;
                PendingPlaySong song = finalList.get(0);
                if (!mExitCurrentTask){
                    if (song.isNeedPlay()) {
                        actionGetCueSongId(finalList);
                        return;
                    }
                }
                if (!mExitCurrentTask) {
                    if ((song.operation & PendingPlaySong.OPERATION_updatePhonePlaylist) != 0) {
                        actionUpdatePhonePlaylist(finalList);
                        return;
                    }

                }
                isLocked = false;
                checkNextAction();
                return;
            }

            @Override
            public void onError(int errorCode, String error_message) {
                Log.d(TAG, "无法添加到播放队列，错误码=" + errorCode + ",消息=" + error_message);
                isLocked = false;
                checkNextAction();
            }
        });
    }

    /**
     * Finds the MPD ID of a just-loaded cue by rereading the whole playlist and taking the first
     * entry whose file prefix equals the cue URL's prefix. The prefix is compared both as is and
     * after URL-encoding the entry's prefix. With no match, a non-empty playlist falls back to its
     * first entry's ID. The checks below treat an mpdSongId of -1 as no ID found and then skip the
     * position and play steps.
     */
    public void actionGetCueSongId(final ArrayList<PendingPlaySong> finalList) {
        final PendingPlaySong song = finalList.get(0);
        mAppContext.mMpdGetPlaylistManager.start(new MpdGetPlaylistManager.onGetPlayList() {
            @Override
            public void onGetFinished(List<Song> list) {
                PendingPlaySong finalSong = finalList.get(0);
                // Inside this callback, list is the MPD playlist rather than the batch. An
                // exception while matching leaves mpdSongId as it stands, and the flow continues
                // below.
                try {
                    String mSongId = Str.getPrefix(finalSong.playUrl);
                    for (Song singleSong : list) {

                        String prefix = Str.getPrefix(singleSong.file);
                        if (Str.isEqual(mSongId, prefix)) {
                            finalSong.mpdSongId = singleSong.id;
                            break;
                        } else if (Str.isEqual(mSongId, UrlConvert.encode(prefix))) {
                            finalSong.mpdSongId = singleSong.id;
                            break;
                        }
                    }
                    if (finalSong.mpdSongId == -1 && list != null && list.size() > 0) {
                        finalSong.mpdSongId = list.get(0).id;
                    }

                } catch (Exception e) {

                }

                if (!mExitCurrentTask) {
                    if (finalSong.mpdSongId != -1 && (finalSong.operation & PendingPlaySong.OPERATION_changePosition) != 0) {
                        // This SongId carries only the ID, so actionChangePlayPosition uses
                        // whatever position a new SongId holds; a -1 there counts as the queue
                        // end.
                        SongId firstId = new SongId();
                        firstId.setSongId(finalSong.mpdSongId);
                        actionChangePlayPosition(finalList, mAppContext.statusFromManager, firstId);
                        return;
                    }
                }

                if (!mExitCurrentTask) {
                    if (finalSong.mpdSongId != -1 && finalSong.isNeedPlay()) {
                        actionPlaySong(finalList);
                        return;
                    }
                }

                if (!mExitCurrentTask) {
                    if ((finalSong.operation & PendingPlaySong.OPERATION_updatePhonePlaylist) != 0) {
                        actionUpdatePhonePlaylist(finalList);
                        return;
                    }

                }
                isLocked = false;
                checkNextAction();
            }

            @Override
            public void onGetStep(List<Song> list) {

            }

            @Override
            public void onError(int errorCode, String error_message) {
                Log.d(TAG, "actionUpdatePhonePlaylist onError ,errorCode = " + errorCode);
                showToast("无法获取播放列表");
                isLocked = false;
                checkNextAction();
            }
        });
    }

    /**
     * True while an entry's chain is running. checkNextAction starts nothing else until a branch
     * of that chain, or setExitCurrentTask(true), sets it back to false.
     */
    boolean isLocked = false;
    /**
     * Waiting entries in arrival order; checkNextAction takes from index 0, and CLEAR_PENDING
     * markers cut from the front.
     */
    ArrayList<PendingPlayObject> mObjectList = new ArrayList<PendingPlayObject>();

    /**
     * Read before each gated follow-on step; when true, the running chain releases the lock
     * instead of moving on. Nothing in this class resets it, so while it stays true later entries
     * also skip their gated steps.
     */
    boolean mExitCurrentTask = false;
    /**
     * Setting true releases the lock without calling checkNextAction. The next entry then starts
     * on the next addRequest, or when a late callback of the abandoned chain calls
     * checkNextAction. Passing false only clears the flag.
     */
    public void setExitCurrentTask(boolean exit){
        mExitCurrentTask = exit;
        if (mExitCurrentTask) {
            //如果退出当前任务，需要移除播放队列，就是将CLEAR_PENDING的前面的东西都移除
            for (int i = mObjectList.size()-1 ; i >= 0; i--)
            {
                PendingPlayObject object = mObjectList.get(i);
                // Everything from the head up to and including the last CLEAR_PENDING is removed,
                // so [song a, CLEAR_PENDING, song b] becomes [song b]. Without a marker the list
                // is left as is.
                if (object.type == PendingPlayObject.TYPE.CLEAR_PENDING)
                {
                    while (mObjectList.remove(0) != object);
                    break;
                }
            }
            isLocked = false;
        }
    }

    Handler mHandler = new Handler(Looper.getMainLooper());
    //处于车载线路输入模式时，播放请求交给线路输入管理器，稍后再执行
    public void actionPlaySong(final ArrayList<PendingPlaySong> list) {
        // In car line-in mode, playback is handed to the line-in manager with the batch stored
        // under "list". work plays it later, and dropWork releases the lock so the queue moves on.
        // Until one of them runs, the lock stays set unless setExitCurrentTask clears it.
        if (mAppContext.mLineinPlay && mAppContext.mLineinMode == DeviceIdleInfo.LINEIN_MODE.car)
        {
            PendingAfterLineinInfo info = new PendingAfterLineinInfo() {
                @Override
                public void work(HashMap<String, Object> params) {
                    ArrayList<PendingPlaySong> list = (ArrayList<PendingPlaySong>)params.get("list");
                    doActionPlaySong(list);
                }

                @Override
                public void dropWork(HashMap<String, Object> params) {
                    isLocked = false;
                    checkNextAction();
                }
            };
            info.params.put("list", list);
            mAppContext.mPendingAfterLineinManager.addRequest(info);

        }
        else
        {
            doActionPlaySong(list);
        }
    }

    /**
     * Starts MPD playback at the first song's mpdSongId. setPlayed runs only on success, and only
     * while the song still asks to be played. A failed play command shows a toast but still
     * continues to the playlist update.
     */
    public void doActionPlaySong(final ArrayList<PendingPlaySong> list) {

        PendingPlaySong song = list.get(0);

        HashMap<String, Object> params;
        params = new HashMap<String, Object>();
        params.put("ID", song.mpdSongId);
        MpdCommonRequest.playid(params, new EasyMpdDataCallback<MpdResponse>(list) {
            @Override
            public void onSuccess(MpdResponse data) {
                ArrayList<PendingPlaySong> finalList = (ArrayList<PendingPlaySong>) mObject1;
                PendingPlaySong song = finalList.get(0);

                if (song.isNeedPlay()) {
                    song.setPlayed();
                }

                if (!mExitCurrentTask) {
                    if ((song.operation & PendingPlaySong.OPERATION_updatePhonePlaylist) != 0
                            ) {
                        actionUpdatePhonePlaylist(finalList);
                        return;
                    }

                }
                isLocked = false;
                checkNextAction();
            }

            @Override
            public void onError(int errorCode, String error_message) {
                showToast("无法发送播放命令");
                ArrayList<PendingPlaySong> finalList = (ArrayList<PendingPlaySong>) mObject1;
                PendingPlaySong song = finalList.get(0);
                if (!mExitCurrentTask) {
                    if ((song.operation & PendingPlaySong.OPERATION_updatePhonePlaylist) != 0
                            ) {
                        actionUpdatePhonePlaylist(finalList);
                        return;
                    }

                }
                isLocked = false;
                checkNextAction();
            }
        });
    }


    /**
     * Rereads the whole MPD playlist and turns each entry into a FavoriteTrack with artist, album,
     * title, play URL, source type and cover. The net song ID is added only when the song comment
     * is valid, and entries whose URL maps to SOURCE_TYPE_OTHER are skipped. Inside the callback,
     * list is the MPD playlist, not the batch. Either outcome ends the chain by releasing the
     * lock.
     */
    public void actionUpdatePhonePlaylist(final ArrayList<PendingPlaySong> list) {
        final PendingPlaySong song = list.get(0);
        mAppContext.mMpdGetPlaylistManager.start(new MpdGetPlaylistManager.onGetPlayList() {
            @Override
            public void onGetFinished(List<Song> list) {
                ArrayList<FavoriteTrack> favoriteTrack = new ArrayList<FavoriteTrack>();
                for (Song songTmp : list) {
                    FavoriteTrack track = new FavoriteTrack();
                    track.setArtist(songTmp.artist);
                    track.setAlbum(songTmp.album);
                    track.setTrack(songTmp.getTitle());

                    UrlParse parse = UrlParse.parse(songTmp.file);
                    int sourceType = UrlParse.mapToSourceType(parse);
                    if (sourceType == SOURCE_TYPE.SOURCE_TYPE_OTHER) {
                        continue;
                    }

                    track.setPlayUrl(parse.url);
                    track.setSourceType(sourceType);

                    if (songTmp.isSongCommentValid()) {
                        track.setNetSongId(songTmp.songComment.getNetSongId());
                    }

                    track.setCoverUrl(songTmp.AlbumUri);

                    favoriteTrack.add(track);
                }

                FavoriteTrackList lyricArrayDataJson = new FavoriteTrackList();
                lyricArrayDataJson.setFavorites(favoriteTrack);

                isLocked = false;
                checkNextAction();
                return;
            }

            @Override
            public void onGetStep(List<Song> list) {

            }

            @Override
            public void onError(int errorCode, String error_message) {
                Log.d(TAG, "actionUpdatePhonePlaylist onError ,errorCode = " + errorCode);
                showToast("无法获取播放列表");
                isLocked = false;
                checkNextAction();
            }
        });
    }

    /**
     * Debug log of an entry: its type and, for song batches, the batch size and the first song's
     * flags. Only getPlayUrl, addToPlayQueue, addTag and play are named; other bits are not shown.
     */
    void print(String tag, PendingPlayObject object) {
        String printMsg = tag + ":print:type=" + object.type;
        if (object.type == PendingPlayObject.TYPE.SONG) {
            PendingPlaySong song = object.songList.get(0);
            printMsg += ",song.size=" + object.songList.size() + ",operation=";
            if ((song.operation & PendingPlaySong.OPERATION_getPlayUrl) != 0) {
                printMsg += "getPlayUrl、";
            }
            if ((song.operation & PendingPlaySong.OPERATION_addToPlayQueue) != 0) {
                printMsg += "addToPlayQueue、";
            }
            if ((song.operation & PendingPlaySong.OPERATION_addTag) != 0) {
                printMsg += "addTag、";
            }
            if (song.isNeedPlay()) {
                printMsg += "play";
            }
        }
        Log.d(TAG, printMsg);
    }

    /**
     * Starts the next entry unless one is running. The scan runs from the end so the newest
     * CLEAR_PENDING wins: [a, CLEAR_PENDING, b, CLEAR_PENDING, c] is cut to [c]. The head entry is
     * removed before its chain starts, so a later call does not start it again.
     */
    final void checkNextAction() {


        if (isLocked) {
            Log.d(TAG, "operation is locked now !!");
            return;
        }
        if (mObjectList.size() > 0) {
            for (int i = mObjectList.size()-1 ; i >= 0; i--)
            {
                PendingPlayObject object = mObjectList.get(i);
                if (object.type == PendingPlayObject.TYPE.CLEAR_PENDING)
                {
                    Log.d(TAG, "find CLEAR_PENDING="+i);
                    while (mObjectList.remove(0) != object);
                    break;
                }
            }

            if (mObjectList.size() > 0) {
                isLocked = true;
                final PendingPlayObject firstObject = mObjectList.remove(0);

                if (firstObject.type == PendingPlayObject.TYPE.CLEAR_PLAY_QUEUE) {
                    actionClearPlayQueue();
                    return;
                } else if (firstObject.type == PendingPlayObject.TYPE.SONG) {
                    final ArrayList<PendingPlaySong> finalList = firstObject.songList;
                    final PendingPlaySong song = finalList.get(0);


                    // getPlayUrl takes precedence over the add bit; actionGetPlayUrl continues
                    // into actionAddToPlayQueue itself once the URL is known.
                    if ((song.operation & PendingPlaySong.OPERATION_getPlayUrl) != 0
                            ) {
                        actionGetPlayUrl(finalList);
                        return;
                    }
                    if ((song.operation & PendingPlaySong.OPERATION_addToPlayQueue) != 0
                            ) {
                        // A cue URL is loaded as a playlist instead of being added, through
                        // actionLoadCue.
                        if (MusicSuffix.isFileCue(song.playUrl)) {
                            actionLoadCue(finalList);
                            return;
                        }
                        actionAddToPlayQueue(finalList);
                        return;
                    }
                    // A song entry with neither bit does nothing, and the next entry starts at
                    // once.
                    isLocked = false;
                    checkNextAction();
                }
            }
        }
    }

    /**
     * Appends the entry and tries to start it. If a chain is running, the entry waits until the
     * lock is released.
     */
    public void addRequest(PendingPlayObject object) {
        mObjectList.add(object);
        checkNextAction();
    }

    /**
     * Rotates the songs so the list starts at startPos and wraps round: five songs with startPos 2
     * give the order 2, 3, 4, 0, 1. Returns null for an empty list and the same object when
     * startPos is 0; otherwise a new list holding the same song objects. A startPos at or past the
     * end yields the original order, since the first loop then adds nothing.
     */
    public static PendingPlaySongList reorderList(PendingPlaySongList list) {
        if (list.pendingPlaySongList.size() == 0) {
            return null;
        }
        if (list.startPos == 0) {
            return list;
        }
        PendingPlaySongList result = new PendingPlaySongList();
        for (int i = list.startPos; i < list.pendingPlaySongList.size(); i++) {
            result.pendingPlaySongList.add(list.pendingPlaySongList.get(i));
        }
        for (int i = 0; i < list.startPos
                && i < list.pendingPlaySongList.size(); i++) {
            result.pendingPlaySongList.add(list.pendingPlaySongList.get(i));
        }
        return result;
    }

    /**
     * Turns a song list into SONG entries of at most 50 songs each, after rotating it with
     * reorderList. The list's flags and checkPlayObject go only onto each batch's first song,
     * since every step reads operation from the first song. A cue song always gets a batch of its
     * own. When isGetPlayUrl is set, a song still needing a URL starts a new batch and is alone in
     * it.
     */
    public void addRequest(PendingPlaySongList list) {
        if (list.pendingPlaySongList.size() == 0) {
            return;
        }
        PendingPlaySongList tmpList = reorderList(list);
        // j walks the rotated list; each pass of the outer loop builds and queues one batch.
        int j = 0;
        while (j < tmpList.pendingPlaySongList.size()) {
            PendingPlayObject object = new PendingPlayObject(PendingPlayObject.TYPE.SONG);
            ArrayList<PendingPlaySong> songList = object.songList;
            PendingPlaySong firstSong = tmpList.pendingPlaySongList.get(j);
            songList.add(firstSong);
            firstSong.checkPlayObject = list.checkPlayObject;
            if (list.isGetPlayUrl
                && isNeedGetPlayUrl(firstSong)
                    ) {
                firstSong.operation |= PendingPlaySong.OPERATION_getPlayUrl;
            }
            if (list.isAddToPlayQueue) {
                firstSong.operation |= PendingPlaySong.OPERATION_addToPlayQueue;
            }
            if (list.isAddTag) {
                firstSong.operation |= PendingPlaySong.OPERATION_addTag;
            }
            if (list.isSaveToCache) {
                firstSong.operation |= PendingPlaySong.OPERATION_saveToCache;
            }
            if (list.isUpdatePhonePlaylist) {
                firstSong.operation |= PendingPlaySong.OPERATION_updatePhonePlaylist;
            }

            if (list.isChangePosition) {
                firstSong.operation |= PendingPlaySong.OPERATION_changePosition;
            }


            j++;
            // i counts the batch's songs, the first included, so i < 50 caps a batch at 50 songs.
            int i = 1;

            /*不能和cue操作放在一块*/


            for (; j < tmpList.pendingPlaySongList.size() && i < 50
                    &&  !MusicSuffix.isFileCue(firstSong.playUrl)
                    &&  !MusicSuffix.isFileCue(tmpList.pendingPlaySongList.get(j).playUrl); j++, i++) {
                // Example with isGetPlayUrl set and songs [D1, D2, X, D3], where X is an uncached
                // Xiami song: D1 and D2 form one batch, X forms a batch of its own with the
                // getPlayUrl bit, and D3 forms a third.
                if (list.isGetPlayUrl == false) {
                    songList.add(tmpList.pendingPlaySongList.get(j));
                    continue;
                } else if ((firstSong.operation & PendingPlaySong.OPERATION_getPlayUrl) != 0
                        ) {
                    break;
                }
                if (tmpList.pendingPlaySongList.get(j).sourceType == SOURCE_TYPE.SOURCE_TYPE_XIAMI
                        || tmpList.pendingPlaySongList.get(j).sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI
                        ) {
                    PendingPlaySong song = tmpList.pendingPlaySongList.get(j);
                    // isNeedGetPlayUrl also copies a cached URL into the song, so a cached song
                    // joins the batch ready to be added.
                    if (isNeedGetPlayUrl(song)) {

                            break;
                    }
                }
                songList.add(tmpList.pendingPlaySongList.get(j));
            }
            addRequest(object);
        }
    }

    /**
     * Returns true for a Xiami or hifi song with a nonzero netSongId whose playUrl is still null
     * after a look in the app's caches, and false for anything else. A cache hit is written into
     * song.playUrl, so the call also resolves the URL; for hifi the cached SongDetail supplies its
     * listen URL.
     */
    boolean isNeedGetPlayUrl(PendingPlaySong song) {
        if (song.sourceType == SOURCE_TYPE.SOURCE_TYPE_XIAMI) {
            if (song.netSongId != 0) {
                if (song.playUrl == null) {
                    song.playUrl = mAppContext.mXiamiPlayUrlCache.get(song.netSongId);
                }
                return Str.isEqual(song.playUrl, null);
            }
            return false;
        } else if (song.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
            if (song.netSongId != 0) {
                if (song.playUrl == null) {
                    com.minelix.solo.hifi.data.SongDetail mSongDetail = mAppContext.mHifiPlayUrlCache.get(song.
                            netSongId);
                    if (mSongDetail != null) {
                        song.playUrl = mSongDetail.getListenurl();
                    }

                }
                return Str.isEqual(song.playUrl, null);
            }
            return false;
        }
        return false;
    }
}
