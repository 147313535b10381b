/*
 * Stores a playlist, a play position and a play time for each device name through the inner
 * PlaylistConfig; the playlist is kept as Gson JSON. Every accessor first checks for a non-empty
 * name from setDeviceName; without one it logs and returns 0, null or nothing. A playlist arrives
 * in one of two ways. LazyUpdatePlaylist fetches the device queue through MpdGetPlaylistManager
 * after a delay, and setPlaylist(PendingPlaySongList) converts songs passed in by the caller. Both
 * ways build FavoriteTrack entries and end in setPlaylist(FavoriteTrackList).
 */
package com.minelix.solo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.file.AppConfigBase;
import com.minelix.library.mpd.data.Song;
import com.minelix.library.text.Str;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个类管理手机端记录的播放列表，按设备名分别保存
 */
public class PhonePlaylistManager {
    private static final String TAG = "PhonePlaylistManager";

    Context mContext;
    PlaylistConfig mPlaylistConfig;
    MpdGetPlaylistManager mMpdGetPlaylistManager;
    public Handler mHandler = new Handler(Looper.getMainLooper());

    public PhonePlaylistManager(Context context, MpdGetPlaylistManager mpdGetPlaylistManager) {
        mContext = context;
        mPlaylistConfig = new PlaylistConfig(context);
        mMpdGetPlaylistManager = mpdGetPlaylistManager;
    }

    /**
     * Every stored key starts with this name. Changing it points all reads and writes at another
     * device's data; nothing is moved.
     */
    String mStrDeviceName;
    public void setDeviceName(String strDeviceName) {
        mStrDeviceName = strDeviceName;
    }
    public String getDeviceName() {
        return mStrDeviceName;
    }

    public void setPlayPosition(int position) {
        if(!isValid()) {
            Log.e(TAG, "mStrDeviceName not set yet");
            return;
        }
        mPlaylistConfig.setPlayPosition(mStrDeviceName, position);
    }
    /**
     * Returns 0 both when no name is set and when nothing is stored, so callers cannot tell the
     * two cases apart.
     */
    public int getPlayPosition() {
        if(!isValid()) {
            Log.e(TAG, "mStrDeviceName not set yet");
            return 0;
        }
        return mPlaylistConfig.getPlayPosition(mStrDeviceName);
    }

    public void setPlayTime(int playTime) {
        if(!isValid()) {
            Log.e(TAG, "mStrDeviceName not set yet");
            return;
        }
        mPlaylistConfig.setPlayTime(mStrDeviceName, playTime);
    }
    public int getPlayTime() {
        if(!isValid()) {
            Log.e(TAG, "mStrDeviceName not set yet");
            return 0;
        }
        return mPlaylistConfig.getPlayTime(mStrDeviceName);
    }

    public void setPlaylist(FavoriteTrackList favoriteTrackList) {
        if(!isValid()) {
            Log.e(TAG, "mStrDeviceName not set yet");
            return;
        }
        mPlaylistConfig.setPlaylist(mStrDeviceName, favoriteTrackList);
    }
    /**
     * Returns null only when no device name is set. With a name, PlaylistConfig always returns a
     * list, which is empty when nothing usable is stored.
     */
    public FavoriteTrackList getPlaylist() {
        if(!isValid()) {
            Log.e(TAG, "mStrDeviceName not set yet");
            return null;
        }
        return mPlaylistConfig.getPlaylist(mStrDeviceName);
    }
    public void clearPlaylist() {
        if(!isValid()) {
            Log.e(TAG, "mStrDeviceName not set yet");
            return;
        }
        // Stores an empty list under the device key rather than removing the key, so a later
        // getPlaylist returns an empty list.
        FavoriteTrackList favoriteTrackList = new FavoriteTrackList();
        favoriteTrackList.setFavorites(new ArrayList<FavoriteTrack>());
        mPlaylistConfig.setPlaylist(mStrDeviceName, favoriteTrackList);
    }

    /**
     * 延迟nDelayInMill毫秒后从设备获取播放列表并保存，之前未执行的更新将被取消
     */
    public void LazyUpdatePlaylist(int nDelayInMill) {
        // For example, calls at 0, 200 and 400 ms with the default 500 ms delay produce a single
        // fetch at about 900 ms.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, nDelayInMill);
    }
    public void LazyUpdatePlaylist() {
        LazyUpdatePlaylist(500);
    }
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mMpdGetPlaylistManager.start(new MpdGetPlaylistManager.onGetPlayList() {
                @Override
                public void onGetStep(List<Song> list) {

                }
                // Saves under whatever device name is set when the fetch finishes, not when it was
                // scheduled. onGetStep and onError do nothing, so a failed fetch leaves the stored
                // playlist unchanged.
                @Override
                public void onGetFinished(List<Song> list) {
                    ArrayList<FavoriteTrack> favoriteTrackList = new ArrayList<FavoriteTrack>();
                    FavoriteTrack ft = null;
                    for(Song s : list) {
                        ft = new FavoriteTrack();
                        ft.setArtist(s.artist);
                        ft.setAlbum(s.album);
                        ft.setTrack(s.getTitle());
                        UrlParse urlParse = UrlParse.parse(s.file);
                        int sourceType = UrlParse.mapToSourceType(urlParse);
                        // A song whose file maps to SOURCE_TYPE_OTHER is skipped after its track
                        // fields were filled, so the stored list can be shorter than the device
                        // queue.
                        if(sourceType == SOURCE_TYPE.SOURCE_TYPE_OTHER) {
                            continue;
                        }
                        ft.setPlayUrl(urlParse.url);
                        ft.setSourceType(sourceType);
                        // netSongId is copied only when the song carries a valid comment;
                        // otherwise it is not set here.
                        if(s.isSongCommentValid()) {
                            ft.setNetSongId(s.songComment.getNetSongId());
                        }
                        ft.setCoverUrl(s.AlbumUri);
                        favoriteTrackList.add(ft);
                    }
                    FavoriteTrackList favoriteTrackList1 = new FavoriteTrackList();
                    favoriteTrackList1.setFavorites(favoriteTrackList);
                    PhonePlaylistManager.this.setPlaylist(favoriteTrackList1);
                }

                @Override
                public void onError(int errorId, String strMsg) {

                }
            });
        }
    };

    /**
     * 在该函数将进行：
     * 1. 播放列表排序，调用PendingPlayManager.reorderList(list);
     * 2. 根据sourceType不同获取对应的playUrl
     * 然后调用setPlaylist(FavoriteTrackList favoriteTrackList)
     */
    public void setPlaylist(PendingPlaySongList list) {
        // An empty input returns early and leaves the stored playlist as it was; unlike
        // clearPlaylist, it stores no empty list.
        if(list.pendingPlaySongList.size()==0) {
            return;
        }
        PendingPlaySongList listTmp = PendingPlayManager.reorderList(list);
        boolean isNeedNotify = false;

        ArrayList<PendingPlaySong> pendingPlaySongList = listTmp.pendingPlaySongList;
        ArrayList<FavoriteTrack> favoriteTrackList = new ArrayList<FavoriteTrack>();
        for(PendingPlaySong pendingPlaySong : pendingPlaySongList) {
            FavoriteTrack ft = new FavoriteTrack();
            ft.setArtist(pendingPlaySong.artist);
            ft.setAlbum(pendingPlaySong.album);
            ft.setTrack(pendingPlaySong.track);
            String playUrl = pendingPlaySong.playUrl;
            // Only phone-sourced URLs are reduced to urlParse.url. Songs from other sources keep
            // playUrl as given, and it may be null.
            if(pendingPlaySong.sourceType == SOURCE_TYPE.SOURCE_TYPE_PHONE) {
                playUrl = UrlParse.parse(playUrl).url;
            }
            if(playUrl == null) {
                if((pendingPlaySong.sourceType == SOURCE_TYPE.SOURCE_TYPE_XIAMI || pendingPlaySong.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI)
                        && pendingPlaySong.netSongId != 0) {
                    // sourceType为2或4且netSongId有效时，playUrl为空不提示
                } else {
                    // One flag covers the whole list, so one message appears however many entries
                    // lack a URL. Those entries are still stored with a null playUrl.
                    isNeedNotify = true;
                }
            }
            ft.setPlayUrl(playUrl);
            ft.setSourceType(pendingPlaySong.sourceType);
            ft.setNetSongId(pendingPlaySong.netSongId);
            ft.setCoverUrl(pendingPlaySong.coverUrl);
            favoriteTrackList.add(ft);
        }
        if(isNeedNotify) {
            AppContext.getInstance().showErrorMessage("错误", "存入手机播放列表的播放地址为空");
            Log.e(TAG, "存入手机播放列表的播放地址为空");
        }
        FavoriteTrackList favoriteTrackList1 = new FavoriteTrackList();
        favoriteTrackList1.setFavorites(favoriteTrackList);
        setPlaylist(favoriteTrackList1);
    }

    private boolean isValid() {
        return !Str.isEmpty(mStrDeviceName);
    }






    /**
     * A thin key layer over AppConfigBase. For a device named Speaker1, the keys are Speaker1 for
     * the playlist JSON, Speaker1PlayPosition and Speaker1PlayTime.
     */
    public class PlaylistConfig extends AppConfigBase {

        private static final String TAG = "PlaylistConfig";

        private Gson mGson = new Gson();

        public PlaylistConfig(Context context) {
            super(context);
        }

        public void setPlayPosition(String strDeviceName, int position) {
            setValue(strDeviceName + "PlayPosition", position);
        }
        public int getPlayPosition(String strDeviceName) {
            return getValue(strDeviceName + "PlayPosition", 0);
        }

        public void setPlayTime(String strDeviceName, int playTime) {
            setValue(strDeviceName + "PlayTime", playTime);
        }
        public int getPlayTime(String strDeviceName) {
            return getValue(strDeviceName + "PlayTime", 0);
        }

        public void setPlaylist(String strDeviceName, FavoriteTrackList favoriteTrackList) {
            setValue(strDeviceName, mGson.toJson(favoriteTrackList));
        }
        /**
         * A missing value reads as an empty string. An exception from Gson or a null result both
         * give a fresh empty list, so this method never returns null.
         */
        public FavoriteTrackList getPlaylist(String strDeviceName) {
            FavoriteTrackList favoriteTrackList = null;
            try {
                String strPlaylist = getValue(strDeviceName, "");
                favoriteTrackList = mGson.fromJson(strPlaylist, FavoriteTrackList.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if(favoriteTrackList == null) {
                favoriteTrackList = new FavoriteTrackList();
                favoriteTrackList.setFavorites(new ArrayList<FavoriteTrack>());
            }
            return favoriteTrackList;
        }


        @Override
        protected String getSaveFileName() {
            // The storage name passed to AppConfigBase. All devices share it and are told apart
            // only by key.
            return "PhonePlaylist";
        }
    }
}
