/*
 * Tracks the item being played and, when playback moves on, reports how long the previous item ran
 * through XmCommonRequest. setSong is the only entry point: each call first reports the record in
 * mMyData for the outgoing song, then replaces it with a new record stamped with the start time.
 * For radio items the program id arrives through an asynchronous getProgram callback, so the
 * report is either sent at the song change or deferred with needDirectProcess and sent from that
 * callback. Nothing runs while NEED_UPLOAD_XMLAYA_DATA is false.
 */
package com.minelix.solo.util;

import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.dilivery.IDataCallback;
import com.minelix.library.mpd.data.Song;
import com.minelix.library.mpd.data.SongComment;
import com.minelix.library.mpd.data.XimalayaExtra;
import com.minelix.library.text.Str;
import com.minelix.solo.ximalaya.EasyXmOriDataCallback;
import com.minelix.solo.ximalaya.XmCommonRequest;
import com.minelix.solo.ximalaya.data.Result;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.model.live.program.ProgramList;

import java.util.Date;
import java.util.HashMap;

public class UploadPlayDataAgent {
    private static final String TAG = "UploadPlayDataAgent";
    /**
     * Switch read at the top of setSong; while false, setSong returns at once, so no record is
     * kept and no request is made.
     */
    private static boolean NEED_UPLOAD_XMLAYA_DATA = false;
    AppContext mAppContext;
    /**
     * Record for the song now playing; null before the first song or after setSong(null).
     */
    public MyData mMyData;

    public UploadPlayDataAgent(AppContext appContext) {
        mAppContext = appContext;
    }

    public void setSong(Song song) {
        if (!NEED_UPLOAD_XMLAYA_DATA) {
            return;
        }
        // The outgoing song is reported before mMyData is overwritten below, because the report
        // needs the old record's timeStart.
        if (mMyData != null) {
            Song oldSong = mMyData.song;
            if (oldSong != null && oldSong.isSongCommentValid()) {
                SongComment songComment = oldSong.songComment;
                if (Str.isEqual(songComment.getType(), "ximalaya")) {
                    XimalayaExtra xmExtra = songComment.getXimalayaExtra();
                    if (xmExtra != null && Str.isEqual(xmExtra.getType(), "radio")) {
                        // programdId stays null until getProgram answers; in that case the report
                        // is handed to the callback by setting needDirectProcess, and it is sent
                        // when the reply arrives.
                        if (mMyData.programdId != null) {
                            uploadRadio(mMyData);
                        } else {
                            mMyData.needDirectProcess = true;
                        }
                    } else {
                        // Non-radio items of the matching comment type are reported as tracks
                        // right away.
                        uploadTrack(mMyData);
                    }
                }
            }
        }

        if (song != null) {
            mMyData = new MyData(song);
            Song mySong = mMyData.song;
            // Start time in milliseconds since the epoch; both upload methods compute elapsed
            // seconds from it.
            mMyData.timeStart = new Date().getTime();
            if (mySong.isSongCommentValid()) {
                SongComment songComment = mySong.songComment;
                if (Str.isEqual(songComment.getType(), "ximalaya")) {
                    XimalayaExtra xmExtra = songComment.getXimalayaExtra();
                    if (xmExtra != null && Str.isEqual(xmExtra.getType(), "radio")) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("radio_id", "" + songComment.getNetSongId());
                        // Asynchronous lookup; the callback works on the record it was built with,
                        // read through mObject1 rather than mMyData, which may by then belong to a
                        // later song.
                        CommonRequest.getProgram(map, new EasyXmOriDataCallback<ProgramList>(mMyData) {
                            @Override
                            public void onSuccess(ProgramList programList) {
                                MyData data = (MyData) this.mObject1;
                                Log.d(TAG, "result=" + programList);
                                // Takes the first program in the list, or 0 when the list is
                                // empty, so programdId is non-null once this succeeds.
                                if (programList.getmProgramList() != null && programList.getmProgramList().size() > 0) {
                                    data.programdId = programList.getmProgramList().get(0).getProgramId();
                                } else {
                                    data.programdId = 0l;
                                }
                                Log.d(TAG, "programdId=" + data.programdId);
                                // True when the song already changed before this reply; the radio
                                // report is sent now, and its seconds run up to this moment.
                                if (data.needDirectProcess) {
                                    uploadRadio(data);
                                }
                            }

                            @Override
                            public void onError(int code, String message) {

                            }
                        });
                    }
                }
            }
        } else {
            mMyData = null;
        }
    }

    private void uploadRadio(MyData data) {
        if (data == null || data.song == null) {
            return;
        }
        // Skipped while the context flags no internet; the record is dropped, not retried.
        if (mAppContext.mIsNoInternet) {
            return;
        }
        Song song = data.song;
        if (song.isSongCommentValid()) {
            SongComment songComment = song.songComment;
            if (Str.isEqual(songComment.getType(), "ximalaya")) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("radio_id", songComment.getNetSongId());
                // Relies on the extra being present, which setSong checked before choosing the
                // radio path.
                map.put("program_schedule_id", songComment.getXimalayaExtra().getProgramScheduleId());
                map.put("program_id", data.programdId);
                // Whole seconds since timeStart, so 125,900 ms gives 125; duration and played_secs
                // get the same value, with no cap for radio.
                long secs = (new Date().getTime()-data.timeStart) / 1000;
                map.put("duration", secs);;
                map.put("played_secs", secs);
                map.put("started_at", data.timeStart);
                XmCommonRequest.uploadRadioData(map, new IDataCallback<Result>() {
                    @Override
                    public void onSuccess(Result result) {
                        Log.d(TAG, "result=" + result);
                    }

                    @Override
                    public void onError(int code, String message) {

                    }
                });
            }
        }
    }

    private void uploadTrack(MyData data) {
        if (data == null || data.song == null) {
            return;
        }
        if (mAppContext.mIsNoInternet) {
            return;
        }
        Song song = data.song;
        if (song.isSongCommentValid()) {
            SongComment songComment = song.songComment;
            if (Str.isEqual(songComment.getType(), "ximalaya")) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                // Elapsed seconds are capped at song.duration when it is non-zero: duration 240
                // with 300 elapsed reports 240.
                long secs = (new Date().getTime()-data.timeStart) / 1000;
                if (song.duration != 0 && secs > song.duration) {
                    secs = song.duration;
                }
                map.put("track_id", songComment.getNetSongId());
                map.put("duration", secs);;
                map.put("played_secs", secs);
                map.put("started_at", data.timeStart);
                map.put("play_type", 0);
                XmCommonRequest.uploadTrackData(map, new IDataCallback<Result>() {
                    @Override
                    public void onSuccess(Result result) {
                        Log.d(TAG, "result=" + result);
                    }

                    @Override
                    public void onError(int code, String message) {

                    }
                });
            }
        }
    }

    /**
     * Per-song state shared by setSong, the getProgram callback and the upload methods; programdId
     * is null until the lookup answers and 0 when it found no program.
     */
    class MyData {
        public Song song;
        public long timeStart;
        public boolean needDirectProcess;
        public Long programdId;

        public MyData(Song song) {
            this.song = song;
        }
    }
}
