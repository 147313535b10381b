/*
 * Runs a bottom player bar that shows the current track, artist and album, cover art and play
 * progress, and sends play/pause and next commands. It registers with MpdStatusManager and
 * CurrentSongManager in initViews and unregisters in onDestroyView. Status updates are stored on
 * the app context and drive the progress bar, the play button and line-in switching. Song events
 * fill in the text and the cover, and a downloaded cover is also blurred into the app background
 * and the bar's own background. mAppContext.mTimeOperatePlay is shared as a five-second command
 * lock that the request callbacks clear, and mTimeUpdatePlay keeps status updates from overwriting
 * the button for one second after a press.
 */
package com.minelix.solo.fragment;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.Song;
import com.minelix.library.mpd.data.Source;
import com.minelix.library.mpd.data.Status;
import com.minelix.library.mpd.data.Status.PlayState;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.util.EasyRunnable;
import com.minelix.solo.R;
import com.minelix.solo.util.CheckLineinAgent;
import com.minelix.solo.util.CurrentSongManager;
import com.minelix.solo.util.MpdStatusManager;
import com.minelix.solo.util.UtilHelp;

import java.lang.ref.SoftReference;

public class BottomBarFragment extends BaseSupportFragment {
    private static final String TAG = "BottomBarFragment";

    private View mParentBottomBar;

    private TextView mTextViewTrack;
    private TextView mTextViewArtist;
    private ImageView mImageViewCover;
    /**
     * Source seen by the previous status update; it starts as null so that the first line-in
     * status triggers the switch.
     */
    private Source.SOURCE mCurrentSource;

    String mStrTrack;
    String mStrAlbum;
    String mStrArtist;

    private ProgressBar mProgressBarPlayTime;

    ImageButton mBtnPlay;

    /**
     * Set in InitAllView and cleared by the first onResume.
     */
    private boolean first;

    /**
     * Last values pushed to the progress bar, kept so that unchanged values are not set again.
     */
    private int lastPlayProgress = 0;
    private int lastBufferedPlayProgress = 0;

    int TIME_DELAY_UPDATE_STATUS = 1000;
    /**
     * Until this time, updateStatusUi leaves the play button alone.
     */
    long mTimeUpdatePlay;

    int mSongId = -1;
    /**
     * Song from the latest callback; the cover callbacks compare against it by reference.
     */
    Song mCurrentSong = null;

    @Override
    public void initViews(View parentView) {
        super.initViews(parentView);
        mAppContext.mMpdStatusManager.addOnMpdStatusListener(mOnMpdStatusListener);
        mAppContext.mCurrentSongManager.addOnCurrentSongListener(mOnCurrentSongListener);
        InitAllView(parentView);
    }

    @Override
    protected boolean hasMpd() {
        return false;
    }

    protected void InitAllView(View parentView) {
        first = true;
        mCurrentSource = null;
        mCurrentPlayState = PlayState.MPD_STATE_STOP;
        mParentBottomBar = parentView.findViewById(R.id.parent_bottom_bar);
        mTextViewTrack = parentView.findViewById(R.id.text_track);
        mTextViewArtist = parentView.findViewById(R.id.text_artist);
        mImageViewCover = parentView.findViewById(R.id.img_cover);
        mProgressBarPlayTime = parentView.findViewById(R.id.bar_playtime);

        resetPlayProgress();

        mParentBottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full player with the current song, which may be null.
                PlayerFragment fragment = new PlayerFragment();
                fragment.setCurrentSong(mCurrentSong);
                showUniqueFragment(fragment);
            }
        });

        mBtnPlay = (ImageButton) parentView.findViewById(R.id.btn_play);
        mBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agent receives both fragment managers and is always allowed; once its check
                // passes, doActionPlayPause(false) runs as the callback.
                CheckLineinAgent checkAgent = new CheckLineinAgent(mFragment);
                checkAgent.setFragmentManager(getFragmentManager());
                checkAgent.setSupportFragmentManage(mSupportFragmentManage);
                checkAgent.setAllow(true);
                checkAgent.startCheck(new EasyRunnable() {
                    @Override
                    public void run() {
                        doActionPlayPause(false);
                    }
                }, 300);
            }
        });
        parentView.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckLineinAgent checkAgent = new CheckLineinAgent(mFragment);
                checkAgent.setFragmentManager(getFragmentManager());
                checkAgent.setSupportFragmentManage(mSupportFragmentManage);
                // Only upnp_render with more than one playlist entry, or airplay, sets allow; for
                // other sources the agent keeps its own default.
                if (mAppContext.status.source.source == Source.SOURCE.upnp_render && mAppContext.status.playlistlength > 1) {
                    checkAgent.setAllow(true);
                } else if (mAppContext.status.source.source == Source.SOURCE.airplay) {
                    checkAgent.setAllow(true);
                }

                checkAgent.startCheck(new EasyRunnable() {
                    @Override
                    public void run() {
                        doActionNext();
                    }
                }, 300);

            }
        });
        setCoverImage(null);
    }

    void doActionPlayPause(boolean flag) {
        // A pending command blocks new ones; for example, a press at time t locks until t+5000,
        // and a response at t+200 clears the lock to 0.
        if (System.currentTimeMillis() < mAppContext.mTimeOperatePlay)
            return;

        // flag forces a play command even while the player is playing.
        if (mAppContext.statusFromManager.getPlayState() == Status.PlayState.MPD_STATE_PAUSE ||
                mAppContext.statusFromManager.getPlayState() == Status.PlayState.MPD_STATE_STOP || flag) {

            MpdCommonRequest.play(null, new IMpdDataCallback<MpdResponse>() {
                @Override
                public void onSuccess(MpdResponse data) {
                    mAppContext.mTimeOperatePlay = 0;
                    if (isViewDestroyed()) {
                        return;
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    mAppContext.mTimeOperatePlay = 0;
                    if (isViewDestroyed()) {
                        return;
                    }
                    mSupportFragmentManage.Toast("无法发送播放命令", Toast.LENGTH_SHORT);
                }
            });
            // The button is switched before any response arrives, and the same is done for pause
            // below.
            updateBtnPlay(Status.PlayState.MPD_STATE_PLAY);
        } else if (mAppContext.statusFromManager.getPlayState() == Status.PlayState.MPD_STATE_PLAY) {

            MpdCommonRequest.pause(null, new IMpdDataCallback<MpdResponse>() {

                @Override
                public void onSuccess(MpdResponse data) {
                    mAppContext.mTimeOperatePlay = 0;
                    if (isViewDestroyed()) {
                        return;
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    mAppContext.mTimeOperatePlay = 0;
                    if (isViewDestroyed()) {
                        return;
                    }
                    mSupportFragmentManage.Toast("无法发送暂停命令", Toast.LENGTH_SHORT);
                }
            });
            updateBtnPlay(Status.PlayState.MPD_STATE_PAUSE);
        }
        // block further play commands until a response arrives or 5 seconds pass
        mAppContext.mTimeOperatePlay = System.currentTimeMillis() + 5000L;
        // Holds the optimistic button state for TIME_DELAY_UPDATE_STATUS ms against status
        // updates.
        mTimeUpdatePlay = System.currentTimeMillis() + TIME_DELAY_UPDATE_STATUS;
    }

    void doActionNext() {
        // Shares the same five-second lock with play/pause.
        if (System.currentTimeMillis() < mAppContext.mTimeOperatePlay)
            return;
        MpdCommonRequest.next(null, new IMpdDataCallback<MpdResponse>() {

            @Override
            public void onSuccess(MpdResponse data) {
                mAppContext.mTimeOperatePlay = 0;
                if (isViewDestroyed()) {
                    return;
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                mAppContext.mTimeOperatePlay = 0;
                if (isViewDestroyed()) {
                    return;
                }
                mSupportFragmentManage.Toast("无法发送下一曲命令", Toast.LENGTH_SHORT);
            }
        });
        mAppContext.mTimeOperatePlay = System.currentTimeMillis() + 5000L;
    }

    /**
     * Only onGetStatus reacts; connection loss and timeouts are ignored here.
     */
    MpdStatusManager.OnMpdStatusListener mOnMpdStatusListener = new MpdStatusManager.OnMpdStatusListener() {
        @Override
        public void onConnectTimeout() {

        }

        @Override
        public void onLossConnect() {

        }

        @Override
        public void onGetStatus(Status status) {
            updateStatusUi(status);
        }
    };

    CurrentSongManager.OnCurrentSongListener mOnCurrentSongListener = new CurrentSongManager.OnCurrentSongListener() {
        @Override
        public void onStartGetCurrentSong(Song lastsong) {

        }

        @Override
        public void onGetCurrentSong(Song song) {

            if (song != null) {
                // In line-in mode the text is blanked, but the song is still recorded as current.
                if (mAppContext.status.source.source != Source.SOURCE.linein) {
                    updateCurrentSongUi(song);
                } else {
                    updateCurrentSongUi(null);
                }

                mCurrentSong = song;
            } else {
                mCurrentSong = null;

                updateCurrentSongUi(null);
                setCoverImage(null);
            }
        }

        @Override
        public void onCoverNotFound(Song song) {

            // A reference check, so that a cover arriving for a song that is no longer current is
            // ignored.
            if (mCurrentSong != song) {
                return;
            }
            setCoverImage(null);
        }

        @Override
        public void onCoverDownloaded(Song song, Bitmap bitmap) {
            if (mCurrentSong != song) {
                return;
            }

            if (mAppContext.status.source.source == Source.SOURCE.linein) {
                return;
            }

            if (bitmap != null) {
                // The cover view gets a square copy at remote_small_icon_size, and the full bitmap
                // goes to changeBackground.
                int resWidth = getResources().getDimensionPixelSize(R.dimen.remote_small_icon_size);
                int resHeight = resWidth;

                if (bitmap == null || bitmap.isRecycled()) {
                    changeBackground(null);
                } else {
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, resWidth, resHeight, false);
                    setCoverImage(scaledBitmap);
                    changeBackground(bitmap);
                }
            } else {
                // Without a bitmap, the cover is loaded from AlbumUri with Glide and falls back to
                // icon_music on error or when the URI is empty.
                if (song.AlbumUri != null && song.AlbumUri.length() > 0)
                    Glide.with(mFragment).load(song.AlbumUri)
                            .error(R.drawable.icon_music)
                            .into(mImageViewCover);
                else
                    mImageViewCover.setImageResource(R.drawable.icon_music);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (first) {
            first = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops callbacks from touching views that have been destroyed.
        mAppContext.mMpdStatusManager.removeOnMpdStatusListener(mOnMpdStatusListener);
        mAppContext.mCurrentSongManager.removeOnCurrentSongListener(mOnCurrentSongListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return super.getIntentFilter();
    }

    public void updateStatusUi(Status status) {
        if (status == null) {
            return;
        }
        // Stored on the app context, where the next-button handler reads source and playlist
        // length.
        mAppContext.status = status;

        if (status.getPlayState() == PlayState.MPD_STATE_PLAY
                || status.getPlayState() == PlayState.MPD_STATE_PAUSE) {
            updatePlayProgress(status);
        } else {
            resetPlayProgress();
        }

        // For example, after pressing play at t, mTimeUpdatePlay is t+1000, so a status at t+400
        // still reporting pause does not undo the play state already shown.
        if (System.currentTimeMillis() > mTimeUpdatePlay) {
            updateBtnPlay(status.getPlayState());
        }

        // Acts only on transitions: entering line-in clears the song text and shows "LineIn" with
        // its icon, and leaving line-in asks the song manager to refresh.
        if (status.source.source == Source.SOURCE.linein && mCurrentSource != Source.SOURCE.linein) {
            updateCurrentSongUi(null);
            setTrack("LineIn");
            mImageViewCover.setImageResource(R.drawable.icon_line_in);
            resetPlayProgress();
        }
        else if (status.source.source != Source.SOURCE.linein && mCurrentSource == Source.SOURCE.linein) {
            mAppContext.mCurrentSongManager.refresh();
        }

        mCurrentSource = status.source.source;
    }

    private void resetPlayProgress() {
        lastPlayProgress = 0;
        lastBufferedPlayProgress = 0;
        mProgressBarPlayTime.setProgress(0);
        mProgressBarPlayTime.setSecondaryProgress(0);
    }

    private void updatePlayProgress(Status status) {
        // With no total time, the max is twice the elapsed time, so the bar sits at its midpoint;
        // for example, elapsed 30 gives max 60 and progress 30.
        if (status.totalTime == 0) {
            mProgressBarPlayTime.setMax(status.elapsedTime * 2);
        } else {
            mProgressBarPlayTime.setMax(status.totalTime);
        }

        // Negative times are clamped to 0.
        int playProgress = Math.max(status.elapsedTime, 0);
        int bufferedPlayProgress = Math.max(status.buffered, 0);
        if (lastPlayProgress != playProgress) {
            lastPlayProgress = playProgress;
            mProgressBarPlayTime.setProgress(lastPlayProgress);
        }
        if (lastBufferedPlayProgress != bufferedPlayProgress) {
            lastBufferedPlayProgress = bufferedPlayProgress;
            mProgressBarPlayTime.setSecondaryProgress(lastBufferedPlayProgress);
        }
    }

    private PlayState mCurrentPlayState = PlayState.MPD_STATE_STOP;

    public void updateBtnPlay(PlayState state) {
        // Skips work when the state is unchanged; mCurrentPlayState also tracks the optimistic
        // states set by doActionPlayPause.
        if (mCurrentPlayState == state) {
            return;
        }

        mCurrentPlayState = state;
        if (state == PlayState.MPD_STATE_PLAY) {
            mBtnPlay.setImageResource(R.drawable.sbtn_pause_player);
        } else if (state == PlayState.MPD_STATE_PAUSE) {
            mBtnPlay.setImageResource(R.drawable.sbtn_play_player);
        } else if (state == PlayState.MPD_STATE_STOP) {
            mBtnPlay.setImageResource(R.drawable.sbtn_play_player);
        }
    }

    private void updateCurrentSongUi(Song song) {
        if (song == null) {
            setArtist(null);
            setAlbum(null);
            setTrack(null);
        } else {
            setArtist(song.artist);
            setAlbum(song.album);
            setTrack(song.getTitle());
        }
    }

    public void setTrack(String str) {
        mStrTrack = str;
        mTextViewTrack.setText(str);
    }

    public void setAlbum(String str) {
        mStrAlbum = str;
        setArtistAlbum();
    }

    public void setArtist(String str) {
        mStrArtist = str;
        setArtistAlbum();
    }

    /**
     * Builds "artist" plus a space and the middle-dot string, then the album; with artist "A" and
     * album "B" this gives "A ·B", and with a null artist it gives only "B".
     */
    protected void setArtistAlbum() {
        String artist_album = "";
        if (mStrArtist != null) {
            artist_album += mStrArtist + " ";
            artist_album += getResources().getString(R.string.middle_dot);
        }

        if (mStrAlbum != null) {
            artist_album += mStrAlbum;
        }
        mTextViewArtist.setText(artist_album);
    }

    public void setCoverImage(Bitmap bitmap) {
        if (bitmap != null) {
            mImageViewCover.setImageBitmap(bitmap);
        } else {
            mImageViewCover.setImageResource(R.drawable.icon_music);
        }
    }

    public void changeBottomBarBacground(Bitmap bmp) {
        if (mParentBottomBar == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        DisplayMetrics dm = UtilHelp.getScreenMetrics(getActivity());
        if (dm == null) {
            return;
        }

        // Height is 0 before layout, so the title height dimension is used instead.
        int height = mParentBottomBar.getHeight();
        if (height == 0)
            height = (int) getResources().getDimension(R.dimen.fragment_title_height);

        if (bmp != null) {
            // Zoomed to the screen's pixel size before the crop, so the strip spans the screen
            // width.
            bmp = UtilHelp.zoomBitmap(bmp, dm.widthPixels, dm.heightPixels);
            int bmpW = bmp.getWidth();
            int bmpH = bmp.getHeight();

            // use the bottom strip of the zoomed image as the bar background
            bmp = Bitmap.createBitmap(bmp, 0, bmpH - height, bmpW, height, null, false);

            // setBackground(Drawable) needs API 16; on older versions the background is left
            // unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                SoftReference<BitmapDrawable> bmpref = new SoftReference<>(new BitmapDrawable(
                        getActivity().getResources(), bmp));
                mParentBottomBar.setBackground(bmpref.get());
            }
        } else {
            bmp = UtilHelp.zoomBitmap(bmp, dm.widthPixels, dm.heightPixels);
            int bmpW = bmp.getWidth();
            int bmpH = bmp.getHeight();

            bmp = Bitmap.createBitmap(bmp, 0, bmpH - height, bmpW, height, null, false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                SoftReference<BitmapDrawable> bmpref = new SoftReference<>(new BitmapDrawable(
                        getActivity().getResources(), bmp));
                mParentBottomBar.setBackground(bmpref.get());
            }
        }

    }

    /**
     * Blurs the given bitmap, or the icon_music drawable when bmp is null, and gives up if
     * blurring returns null; the blurred image goes to both the app background and the bottom bar.
     */
    public void changeBackground(Bitmap bmp) {

        if (bmp != null) {
            bmp = UtilHelp.blurBitmap(getActivity(), bmp);
            if (bmp == null)
                return;

            mSupportFragmentManage.changeBackgroundImage(bmp);
            changeBottomBarBacground(bmp);
        } else {
            bmp = UtilHelp.blurBitmap(getActivity(), BitmapFactory.decodeResource(getResources(), R.drawable.icon_music));
            if (bmp == null)
                return;
            mSupportFragmentManage.changeBackgroundImage(bmp);
            changeBottomBarBacground(bmp);
        }
    }

    public void setDuration(int duration) {
        // Clamps the max to at least 1; for example, 0 or -5 becomes 1.
        if (duration < 1) {
            duration = 1;
        }
        mProgressBarPlayTime.setMax(duration);
    }

    public void setVisible(boolean visible) {
        // GONE also removes the bar from the layout instead of only hiding it.
        mParentBottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_bottom_bar;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

}
