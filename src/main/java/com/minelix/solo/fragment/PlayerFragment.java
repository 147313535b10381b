/*
 * Drives the full-screen player screen: it shows the current song, play state, volume and repeat
 * mode, and sends play, pause, previous, next, volume, play-mode and download commands. Views and
 * the four manager listeners are set up in initViews, and the listeners are removed again in
 * onDestroyView. Status pushes from MpdStatusManager go through updateStatusUi, and current-song
 * pushes from CurrentSongManager go through onGetCurrentSong. Both forward song, cover and
 * progress updates to the one embedded PlayerPagePlayFragment. After a user action the UI changes
 * at once, and time deadlines keep incoming status from overwriting that change for a short while.
 */
package com.minelix.solo.fragment;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.Song;
import com.minelix.library.mpd.data.Source;
import com.minelix.library.mpd.data.Status;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.util.EasyRunnable;
import com.minelix.solo.R;
import com.minelix.solo.customcomponent.FragmentPagerAdapterExt;
import com.minelix.solo.util.CheckLineinAgent;
import com.minelix.solo.util.ChConfig;
import com.minelix.solo.util.CurrentSongManager;
import com.minelix.solo.util.DownloadChooseAgent;
import com.minelix.solo.util.DownloadSongInfo;
import com.minelix.solo.util.DownloadSongListener;
import com.minelix.solo.util.FavoriteManager;
import com.minelix.solo.util.FavoriteTrack;
import com.minelix.solo.util.MpdStatusManager;
import com.minelix.solo.util.PubInterface;
import com.minelix.solo.util.UrlParse;
import com.minelix.solo.util.UtilHelp;
import com.minelix.solo.util.VolumeMap;
import com.minelix.solo.util.SOURCE_TYPE;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 播放主界面
 */
public class PlayerFragment extends BaseSupportFragment implements PubInterface.IChildFragmentEvent
{
	/**
	 * Also returned by getFragmentName, so it is this fragment's identity in the fragment manager.
	 */
	protected final static String TAG = "PlayerFragment";

	public static final boolean DELETE_LRC_MODULE = true;

	/**
	 * Update codes passed to PlayerPagePlayFragment.updatePlayStatus to select which part of the
	 * page to refresh.
	 */
	public static final int UPDATE_SEEK_BAR_PROGRESS = 1;
	public static final int UPDATE_SEEK_BAR_SET_MAXPROGRESS = 2;
	public static final int UPDATE_PLAY_TIME = 3;
	public static final int UPDATE_LINEIN = 4;

	// Middle UI
	private ViewPager mViewPager = null;
	private FragmentPagerAdapterExt mFragmentPagerAdapterExt = null;
	private LinearLayout mLLayoutPagerIcon = null;
	/**
	 * Holds the pager's pages; initPagerView puts only mPlayerPagePlayFragment in it.
	 */
	private ArrayList<BaseSupportFragment> mPagerFragmentList = null;
	private PlayerPagePlayFragment mPlayerPagePlayFragment = null;
	private ImageView mImageViewDownload;
	private ImageView mImageViewRepeatMode;
	// repeat status
	private Status.Playmode mRepeatMode = Status.Playmode.none;

	private SeekBar mBarVolume = null;
	/**
	 * True from the start to the end of a volume-bar touch, so status pushes cannot move the bar
	 * under the user's finger.
	 */
	boolean mIsDargingVolume = false;
	private ImageButton mBtnPlay = null;
	private ImageView mImageViewFavorite = null;

	// play status
	private Status.PlayState mOldPlayState = Status.PlayState.MPD_STATE_UNKNOWN;
	/**
	 * Set only when a non-null song arrives, so it keeps the last known song after the current
	 * song becomes null; favorite and download actions read it.
	 */
	private Song mCurrentSongInfo = null;
	/**
	 * A seek target in seconds of elapsed time; zero means no seek is pending, and updateStatusUi
	 * clears it once the device reports a nearby position.
	 */
	private int mTimeSeekPrev = 0;
	/**
	 * While true, updateStatusUi skips pushing UPDATE_SEEK_BAR_PROGRESS to the page.
	 */
	boolean mDargingPlayTime = false;

	// bottom menu
	TextView mTextViewPlaylist;

	/**
	 * Wall-clock deadlines in milliseconds: until each one passes, status pushes leave the play
	 * button, volume bar or repeat icon alone, so an optimistic UI change is not undone by an
	 * older status.
	 */
	private long mTimeUpdatePlay = 0;
	private long mTimeUpdateVolume = 0;
	private long mTimeUpdateRepeat;

	/**
	 * The listener only logs start and not-found events; it is registered and removed along with
	 * the other listeners.
	 */
	DownloadSongListener mDownloadSongListener = new DownloadSongListener()
	{
		@Override
		public void onDownloadStart(DownloadSongInfo info)
		{
			Log.d(TAG, "onDownloadStart " + info);
		}

		@Override
		public void onDownloadNotFound(DownloadSongInfo info)
		{
			Log.d(TAG, "onDownloadNotFound " + info);
		}

		@Override
		public void onDownloadFound(DownloadSongInfo info)
		{
		}

		@Override
		public void onDownloadProgress(DownloadSongInfo info)
		{
		}

		@Override
		public void onDownloadScanFinished(DownloadSongInfo info)
		{
		}
	};

	/**
	 * Set when a favorite change arrives while the fragment is paused, so onResume can refresh the
	 * favorite button later.
	 */
	private boolean mIsNeedUpdateFavorite;
	FavoriteManager.OnFavoriteChangeListener mOnFavoriteChangeListener = new FavoriteManager.OnFavoriteChangeListener()
	{
		@Override
		public void onFavoriteChange()
		{
			// Views are not touched while paused; the refresh is deferred through
			// mIsNeedUpdateFavorite.
			if(mIsPaused)
			{
				mIsNeedUpdateFavorite = true;
			}
			else
			{
				FavoriteTrack favoriteTrack = AppContext.mapFavoriteTrack(mCurrentSongInfo);
				updateBtnFavorite(mAppContext.mFavoriteManager.exist(favoriteTrack));
				enableBtnFavorite(favoriteTrack != null);
			}
		}
	};
	/**
	 * Each status push goes straight to updateStatusUi; timeouts and lost connections cause no UI
	 * change here.
	 */
	MpdStatusManager.OnMpdStatusListener mOnMpdStatusListener = new MpdStatusManager.OnMpdStatusListener()
	{
		@Override
		public void onGetStatus(Status status)
		{
			updateStatusUi(status);
		}

		@Override
		public void onConnectTimeout()
		{
		}

		@Override
		public void onLossConnect()
		{
		}
	};
	CurrentSongManager.OnCurrentSongListener mOnCurrentSongListener = new CurrentSongManager.OnCurrentSongListener()
	{
		@Override
		public void onStartGetCurrentSong(Song song)
		{

		}

		@Override
		public void onGetCurrentSong(Song song)
		{
			// Callbacks can arrive after the view is gone, and the view fields would then be
			// stale.
			if(isViewDestroyed())
			{
				return;
			}
			FavoriteTrack favoriteTrack;
			if(song != null)
			{
				mCurrentSongInfo = song;
				favoriteTrack = AppContext.mapFavoriteTrack(song);
				if(mAppContext.mFavoriteManager.exist(favoriteTrack))
				{
					updateBtnFavorite(true);
				}
				else
				{
					updateBtnFavorite(false);
				}
				enableBtnFavorite(favoriteTrack != null);
				// Downloading is offered only for the five network URL types, and not while the
				// device source is upnp_render; every other type disables the button.
				UrlParse up = UrlParse.parse(song.file);
				if(up.type == UrlParse.URL_TYPE_XIAMI || up.type == UrlParse.URL_TYPE_HIFI || up.type == UrlParse.URL_TYPE_XM_Music || up.type == UrlParse.URL_TYPE_OtherNetwork || up.type == UrlParse.URL_TYPE_IDADDY)
				{
					if(mAppContext.status.source.source != Source.SOURCE.upnp_render)
					{
						enableBtnDownload(true);
					}
					else
					{
						enableBtnDownload(false);
					}
				}
				else
				{
					enableBtnDownload(false);
				}
				onUpdateCurrentSongUi(song);
			}
			else
			{
				// current song is null
				onUpdatePagePlayStatus(null, UPDATE_PLAY_TIME);
				// Within one second of a repeat-mode click the icon is left as the user set it;
				// after that, a null song resets it through updatePlayModeUi(null).
				if(System.currentTimeMillis() > mTimeUpdateRepeat)
				{
					updatePlayModeUi(null);
				}
				onUpdateCurrentSongUi(null);
				updateBtnFavorite(false);
				enableBtnFavorite(false);
				enableBtnDownload(false);
			}
		}

		@Override
		public void onCoverDownloaded(Song song, Bitmap bitmap4)
		{
			onUpdateCoversUi4(song, bitmap4);
		}

		@Override
		public void onCoverNotFound(Song song)
		{

		}
	};

	@Override
	public int getFragmentLayoutResId()
	{
		return R.layout.fragment_player;
	}

	@Override
	public void initViews(View v)
	{
		super.initViews(v);
		// Each add here has a matching remove in onDestroyView; without it the managers would keep
		// calling into a destroyed view.
		mAppContext.mFavoriteManager.addOnFavoriteChangeListener(mOnFavoriteChangeListener);
		mAppContext.mDownloadSongManager.addDownloadSongListener(mDownloadSongListener);
		mAppContext.mMpdStatusManager.addOnMpdStatusListener(mOnMpdStatusListener);
		mAppContext.mCurrentSongManager.addOnCurrentSongListener(mOnCurrentSongListener);
		v.findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A consumed back key wins; otherwise a single fragment in the stack opens the
				// menu and any larger stack pops one fragment.
				if(mSupportFragmentManage.isBackKeyConsumed())
				{
					return;
				}
				if(mSupportFragmentManage.getFragmentList().size() == 1)
				{
					mSupportFragmentManage.showMenu();
				}
				else if(mSupportFragmentManage.getFragmentList().size() == 2)
				{
					mSupportFragmentManage.onFragmentPop();
				}
				else
				{
					mSupportFragmentManage.onFragmentPop();
				}
			}
		});

		v.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AllSearchResultFragment searchFragment = new AllSearchResultFragment();
				// Any existing search fragment with the same name is removed first, so the stack
				// never holds two search screens.
				mSupportFragmentManage.removeFragment(searchFragment.getFragmentName());
				showNewFragment(searchFragment);
			}
		});

		InitAllView(v);
	}

	private void InitAllView(View v)
	{

		// Middle UI
		mViewPager = (ViewPager) v.findViewById(R.id.view_pager_fragment_player);
		mLLayoutPagerIcon = (LinearLayout) v.findViewById(R.id.llayout_pager_icon_fragment_player);
		initPagerView();
		mImageViewDownload = (ImageView) v.findViewById(R.id.btn_download);
		mImageViewRepeatMode = (ImageView) v.findViewById(R.id.image_repeat_mode);
		mImageViewFavorite = (ImageView) v.findViewById(R.id.btn_favorite);

		mBarVolume = (SeekBar) v.findViewById(R.id.bar_volume_fragemnt_player);
		// The bar works in view units up to ChConfig.VOLUME_LEVEL_MAX; status volumes come in
		// through UtilHelp.mapVolumeValueToViewValue.
		mBarVolume.setMax(ChConfig.VOLUME_LEVEL_MAX);
		mBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// The volume is sent only on release, not on each progress change, so one drag
				// sends one command.
				HashMap<String, Object> params;
				params = new HashMap<String, Object>();
				params.put("volume", VolumeMap.fromMap(seekBar.getProgress()));
				MpdCommonRequest.setVolumeWithValue(params, new IMpdDataCallback<MpdResponse>()
				{
					@Override
					public void onSuccess(MpdResponse data)
					{
						if(isViewDestroyed())
						{
							return;
						}
					}

					@Override
					public void onError(int code, String message)
					{
						if(isViewDestroyed())
						{
							return;
						}
						mSupportFragmentManage.toast("无法设置音量,错误码=" + code + ",消息=" + message);
					}
				});

				// The bar's 0..30 goes back to the device's 0..100. Status refreshes of the bar are
				// held off for 1 s after release.
				mTimeUpdateVolume = System.currentTimeMillis() + 1000L;
				mIsDargingVolume = false;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				mIsDargingVolume = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{

			}
		});

		mBtnPlay = (ImageButton) v.findViewById(R.id.btn_play);
		mBtnPlay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Play/pause always sets allow to true, whatever the source; the actual command
				// runs inside the agent's runnable.
				CheckLineinAgent checkLineinAgent = new CheckLineinAgent(mFragment);
				checkLineinAgent.setFragmentManager(PlayerFragment.this.getFragmentManager());
				checkLineinAgent.setSupportFragmentManage(PlayerFragment.this.mSupportFragmentManage);
				checkLineinAgent.setAllow(true);
				checkLineinAgent.startCheck(new EasyRunnable()
				{
					@Override
					public void run()
					{
						doActionPlayPause(false);
					}
				}, 300);

				Log.d(TAG, "playState=" + mAppContext.statusFromManager.getPlayState());
			}
		});

		v.findViewById(R.id.btn_prev).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CheckLineinAgent checkLineinAgent = new CheckLineinAgent(mFragment);
				checkLineinAgent.setFragmentManager(PlayerFragment.this.getFragmentManager());
				checkLineinAgent.setSupportFragmentManage(PlayerFragment.this.mSupportFragmentManage);
				// Previous is allowed for a upnp_render source only when the playlist holds more
				// than one entry, and always for airplay; other sources keep the agent's default.
				if(mAppContext.status.source.source == Source.SOURCE.upnp_render && mAppContext.status.playlistlength > 1)
				{
					checkLineinAgent.setAllow(true);
				}
				else if(mAppContext.status.source.source == Source.SOURCE.airplay)
				{
					checkLineinAgent.setAllow(true);
				}
				checkLineinAgent.startCheck(new EasyRunnable()
				{
					@Override
					public void run()
					{
						doActionPrev();
					}
				}, 300);
			}
		});

		v.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CheckLineinAgent checkLineinAgent = new CheckLineinAgent(mFragment);
				checkLineinAgent.setFragmentManager(PlayerFragment.this.getFragmentManager());
				checkLineinAgent.setSupportFragmentManage(PlayerFragment.this.mSupportFragmentManage);
				// Same allow rule as the previous button.
				if(mAppContext.status.source.source == Source.SOURCE.upnp_render && mAppContext.status.playlistlength > 1)
				{
					checkLineinAgent.setAllow(true);
				}
				else if(mAppContext.status.source.source == Source.SOURCE.airplay)
				{
					checkLineinAgent.setAllow(true);
				}
				checkLineinAgent.startCheck(new EasyRunnable()
				{
					@Override
					public void run()
					{
						doActionNext();
					}
				}, 300);
			}
		});

		mImageViewDownload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CheckLineinAgent checkLineinAgent = new CheckLineinAgent(mFragment);
				checkLineinAgent.setFragmentManager(PlayerFragment.this.getFragmentManager());
				checkLineinAgent.setSupportFragmentManage(PlayerFragment.this.mSupportFragmentManage);
				// The download check never calls setAllow, so it runs with the agent's default.
				checkLineinAgent.startCheck(new EasyRunnable()
				{
					@Override
					public void run()
					{
						downloadSong();
					}
				}, 300);
			}
		});

		mImageViewRepeatMode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String mode = null;
				Log.d(TAG, "mRepeatMode = " + mRepeatMode.toString());
				// The click cycles the mode as all, shuffle, single, sequence, then back to all;
				// none also moves to sequence. For example, from shuffle the command sent is
				// "single".
				switch (mRepeatMode)
				{
				case all:
					mRepeatMode = Status.Playmode.shuffle;
					mode = "shuffle";
					break;
				case shuffle:
					mRepeatMode = Status.Playmode.single;
					mode = "single";
					break;
				case single:
				case none:
					mRepeatMode = Status.Playmode.sequence;
					mode = "sequence";
					break;
				case sequence:
					mRepeatMode = Status.Playmode.all;
					mode = "all";
					break;
				}
				HashMap<String, Object> params;
				params = new HashMap<String, Object>();
				params.put("playmode", mode);
				MpdCommonRequest.setPlayMode(params, new IMpdDataCallback<MpdResponse>()
				{
					@Override
					public void onSuccess(MpdResponse data)
					{
						if(isViewDestroyed())
						{
							return;
						}
					}

					@Override
					public void onError(int code, String message)
					{
						if(isViewDestroyed())
						{
							return;
						}
						mSupportFragmentManage.toast("无法发送播放模式命令");
					}
				});
				// The icon changes at once, and mTimeUpdateRepeat holds off status for one second
				// so a status from before the command does not flip it back.
				updateRepeatModeUi(mRepeatMode);
				mTimeUpdateRepeat = System.currentTimeMillis() + 1000L;
			}
		});

		mImageViewFavorite.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A song that cannot be mapped to a FavoriteTrack gives null and only shows a
				// toast.
				FavoriteTrack favoriteTrack = AppContext.mapFavoriteTrack(mCurrentSongInfo);
				if(favoriteTrack != null)
				{
					if(mAppContext.mFavoriteManager.exist(favoriteTrack))
					{
						mAppContext.mFavoriteManager.remove(favoriteTrack, mOnFavoriteChangeListener);
					}
					else
					{
						mAppContext.mFavoriteManager.add(favoriteTrack, mOnFavoriteChangeListener);
					}
					if(mAppContext.mFavoriteManager.exist(favoriteTrack))
					{
						UrlParse urlParse = UrlParse.parse(mCurrentSongInfo.file);
						if(urlParse.type != UrlParse.URL_TYPE_XIAMI && urlParse.type != UrlParse.URL_TYPE_HIFI && urlParse.type != UrlParse.URL_TYPE_XM_Music && urlParse.type != UrlParse.URL_TYPE_OtherNetwork)
						{
							int type = urlParse.type;
						}
					}
					// Saved after every toggle, whether it added or removed the track; the icon is
					// then set from what the manager now holds.
					mAppContext.mFavoriteManager.save();
					if(mAppContext.mFavoriteManager.exist(favoriteTrack))
					{
						updateBtnFavorite(true);
					}
					else
					{
						updateBtnFavorite(false);
					}
				}
				else
				{
					mSupportFragmentManage.toast("无法解析收藏源");
				}

			}
		});

		mTextViewPlaylist = (TextView) v.findViewById(R.id.tv_queue);
		mTextViewPlaylist.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				BaseSupportFragment subFragment;
				subFragment = new QueueListFragment();

				// Opens the play queue as a unique fragment instead of stacking a new copy each
				// time.
				showUniqueFragment(subFragment);

			}
		});
	}

	private void downloadSong()
	{
		// The method runs from the line-in check's runnable, when no current song may have arrived
		// yet.
		if(mCurrentSongInfo == null)
		{
			return;
		}
		final Song song = mCurrentSongInfo;
		final UrlParse urlParse = UrlParse.parse(song.file);
		// Uses the same five network types that enable the download button in onGetCurrentSong.
		if(urlParse.type != UrlParse.URL_TYPE_XIAMI && urlParse.type != UrlParse.URL_TYPE_HIFI && urlParse.type != UrlParse.URL_TYPE_XM_Music && urlParse.type != UrlParse.URL_TYPE_OtherNetwork && urlParse.type != UrlParse.URL_TYPE_IDADDY)
		{
			mSupportFragmentManage.Toast(R.string.can_not_download, 0);
			return;
		}
		// Stays zero unless the song comment is valid; for HIFI a zero id stops the download with
		// a toast.
		long netSongId = 0;
		if(song.isSongCommentValid())
		{
			netSongId = song.songComment.getNetSongId();
		}

		DownloadChooseAgent downloadChooseAgent = new DownloadChooseAgent(song.artist, song.album, song.getTitle(), urlParse.url, song.AlbumUri, UrlParse.mapToSourceType(urlParse), netSongId);
		downloadChooseAgent.setSupportFragmentManage(mSupportFragmentManage);
		downloadChooseAgent.setFragmentManager(this.getFragmentManager());
		// HIFI songs open a download-type choice dialog; other sources download directly.
		if(downloadChooseAgent.getSourceType() == SOURCE_TYPE.SOURCE_TYPE_HIFI)
		{
			if(netSongId == 0)
			{
				mSupportFragmentManage.toast("出错：歌曲id为0");
			}
			else
			{
				downloadChooseAgent.openChooseDownloadTypeDialog(mCurrentSongInfo);
			}
		}
		else
		{
			downloadChooseAgent.tryDownloadNormal();
		}
	}

	private void initPagerView()
	{
		mPagerFragmentList = new ArrayList<BaseSupportFragment>();
		mPlayerPagePlayFragment = new PlayerPagePlayFragment();
		mPagerFragmentList.add(mPlayerPagePlayFragment);
		onUpdateCurrentSongUi(mCurrentSongInfo);

		// The page-indicator row is hidden, as the pager holds only one page.
		mLLayoutPagerIcon.setVisibility(View.GONE);
		mFragmentPagerAdapterExt = new FragmentPagerAdapterExt(mFragmentManager, mPagerFragmentList);
		mViewPager.setAdapter(mFragmentPagerAdapterExt);
		mViewPager.setCurrentItem(0);
	}

	@Override
	protected void onVisible()
	{
		super.onVisible();
		if(mSupportFragmentManage.getBottomBar() != null)
		{
			mSupportFragmentManage.getBottomBar().setVisible(false);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// When the fragment is not shown, onResume leaves the bars and favorite button alone.
		if(!isShowed())
		{
			return;
		}
		Log.d(TAG, "onResume");
		// 目前播放器模式下，不显示底部导航栏
		if(mSupportFragmentManage.getTitleBar() != null)
		{
			mSupportFragmentManage.getTitleBar().setVisible(false);
		}
		if(mSupportFragmentManage.getBottomBar() != null)
		{
			mSupportFragmentManage.getBottomBar().setVisible(false);
		}
		// Applies the favorite change that arrived while paused.
		if(mIsNeedUpdateFavorite)
		{
			FavoriteTrack favoriteTrack;
			favoriteTrack = AppContext.mapFavoriteTrack(mCurrentSongInfo);
			if(mAppContext.mFavoriteManager.exist(favoriteTrack))
			{
				updateBtnFavorite(true);
			}
			else
			{
				updateBtnFavorite(false);
			}
			enableBtnFavorite(favoriteTrack != null);
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Removes all four listeners that initViews added.
		mAppContext.mDownloadSongManager.removeDownloadSongListener(mDownloadSongListener);
		mAppContext.mFavoriteManager.removeOnFavoriteChangeListener(mOnFavoriteChangeListener);
		mAppContext.mMpdStatusManager.removeOnMpdStatusListener(mOnMpdStatusListener);
		mAppContext.mCurrentSongManager.removeOnCurrentSongListener(mOnCurrentSongListener);
	}

	private void clearPageView()
	{
		if(mFragmentPagerAdapterExt != null)
		{
			mFragmentPagerAdapterExt.clearFragment();
			mPagerFragmentList.clear();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pager pages are cleared on full destroy, not in onDestroyView; clearPageView does
		// nothing when no adapter was ever made.
		clearPageView();
	}

	void doActionPlayPause(boolean doPlay)
	{
		// mAppContext.mTimeOperatePlay is a deadline shared with prev and next: while it is in the
		// future, every transport click is ignored.
		if(System.currentTimeMillis() < mAppContext.mTimeOperatePlay)
		{
			return;
		}
		// Paused or stopped sends play, as does a forced doPlay; playing sends pause. Any other
		// state returns without arming the deadlines.
		if(mAppContext.statusFromManager.getPlayState() == Status.PlayState.MPD_STATE_PAUSE || mAppContext.statusFromManager.getPlayState() == Status.PlayState.MPD_STATE_STOP || doPlay)
		{
			MpdCommonRequest.play(null, new IMpdDataCallback<MpdResponse>()
			{
				@Override
				public void onSuccess(MpdResponse data)
				{
					// Either reply ends the shared deadline early, so the next click can go
					// through before five seconds pass.
					mAppContext.mTimeOperatePlay = 0;
					if(isViewDestroyed())
					{
						return;
					}
					mTimeUpdatePlay = System.currentTimeMillis() + 1000L;
				}

				@Override
				public void onError(int code, String message)
				{
					mAppContext.mTimeOperatePlay = 0;
					if(isViewDestroyed())
					{
						return;
					}
					mSupportFragmentManage.Toast("无法发送播放命令", Toast.LENGTH_SHORT);
				}
			});

			// The button shows the expected state at once; mTimeUpdatePlay keeps status from
			// resetting it for one second.
			updateBtnPlay(Status.PlayState.MPD_STATE_PLAY);
		}
		else if(mAppContext.statusFromManager.getPlayState() == Status.PlayState.MPD_STATE_PLAY)
		{
			MpdCommonRequest.pause(null, new IMpdDataCallback<MpdResponse>()
			{
				@Override
				public void onSuccess(MpdResponse data)
				{
					mAppContext.mTimeOperatePlay = 0;
					if(isViewDestroyed())
					{
						return;
					}
					mTimeUpdatePlay = System.currentTimeMillis() + 1000L;
				}

				@Override
				public void onError(int code, String message)
				{
					mAppContext.mTimeOperatePlay = 0;
					if(isViewDestroyed())
					{
						return;
					}
					mSupportFragmentManage.Toast("无法发送暂停命令", Toast.LENGTH_SHORT);
				}
			});

			updateBtnPlay(Status.PlayState.MPD_STATE_PAUSE);
		}
		else
		{
			return;
		}

		// Example: a click at t=10000 ms sets the gate to 15000 and the button hold to 11000. A
		// second click at 12000 is dropped unless a reply has already reset the gate to zero.
		mAppContext.mTimeOperatePlay = System.currentTimeMillis() + 5000L;
		mTimeUpdatePlay = System.currentTimeMillis() + 1000L;
	}

	void doActionPrev()
	{
		// Shares the play/pause gate, so prev, next and play cannot be sent on top of each other.
		if(System.currentTimeMillis() < mAppContext.mTimeOperatePlay)
		{
			return;
		}
		MpdCommonRequest.previous(null, new IMpdDataCallback<MpdResponse>()
		{
			@Override
			public void onSuccess(MpdResponse data)
			{
				// Success still leaves one second before the next transport command; an error
				// clears the gate at once.
				mAppContext.mTimeOperatePlay = System.currentTimeMillis() + 1000L;
				if(isViewDestroyed())
				{
					return;
				}
			}

			@Override
			public void onError(int code, String message)
			{
				mAppContext.mTimeOperatePlay = 0;
				if(isViewDestroyed())
				{
					return;
				}
				mSupportFragmentManage.Toast("无法发送上一曲命令", Toast.LENGTH_SHORT);
			}
		});
		// Armed for five seconds until a reply shortens or clears it.
		mAppContext.mTimeOperatePlay = System.currentTimeMillis() + 5000L;
	}

	void doActionNext()
	{
		// Same gating as doActionPrev.
		if(System.currentTimeMillis() < mAppContext.mTimeOperatePlay)
		{
			return;
		}
		MpdCommonRequest.next(null, new IMpdDataCallback<MpdResponse>()
		{
			@Override
			public void onSuccess(MpdResponse data)
			{
				mAppContext.mTimeOperatePlay = System.currentTimeMillis() + 1000L;
				if(isViewDestroyed())
				{
					return;
				}
			}

			@Override
			public void onError(int code, String message)
			{
				mAppContext.mTimeOperatePlay = 0;
				if(isViewDestroyed())
				{
					return;
				}
				mSupportFragmentManage.Toast("无法发送下一曲命令", Toast.LENGTH_SHORT);
			}
		});
		mAppContext.mTimeOperatePlay = System.currentTimeMillis() + 5000L;
	}

	public void setCurrentSong(Song mCurrentSongInfo)
	{
		// Seeds the song before the views exist; initPagerView passes it to the page.
		this.mCurrentSongInfo = mCurrentSongInfo;
	}

	private void updateStatusUi(Status status)
	{
		if(status == null)
		{
			return;
		}
		// Stored app-wide; the prev/next allow checks and the download enabling read
		// mAppContext.status.
		mAppContext.status = status;
		if(mTimeSeekPrev != 0)
		{
			// A position within 5 of the seek target counts as reached, which clears both the
			// pending seek and the shared transport gate.
			if(Math.abs(status.elapsedTime - mTimeSeekPrev) < 5)
			{
				mTimeSeekPrev = 0;
				mAppContext.mTimeOperatePlay = 0;
			}
		}
		int playlistLength = status.getPlaylistLength();
		// The position is zero-based, so position 0 of 12 entries shows "1/12".
		int currentPos = status.getCurrentSongPosition() + 1;

		mTextViewPlaylist.setText(currentPos + "/" + playlistLength);

		// Time, seek range, repeat mode and volume are refreshed only while playing or paused.
		if(status.getPlayState() == Status.PlayState.MPD_STATE_PLAY || status.getPlayState() == Status.PlayState.MPD_STATE_PAUSE)
		{
			onUpdatePagePlayStatus(status, UPDATE_PLAY_TIME);
			onUpdatePagePlayStatus(status, UPDATE_SEEK_BAR_SET_MAXPROGRESS);

			if(System.currentTimeMillis() > mTimeUpdateRepeat)
			{
				updatePlayModeUi(status);
			}

			if(!mIsDargingVolume)
			{
				if(System.currentTimeMillis() > mTimeUpdateVolume)
				{
					mBarVolume.setProgress(UtilHelp.mapVolumeValueToViewValue(status.volume));
				}
			}
			else
			{
				Log.d(TAG, "mIsDargingVolume");
			}
			if(!mDargingPlayTime)
			{
				onUpdatePagePlayStatus(status, UPDATE_SEEK_BAR_PROGRESS);

			}
			else
			{
				Log.d(TAG, "mDargingPlayTime");
			}
		}

		if(mOldPlayState != status.getPlayState())
		{
			mOldPlayState = status.getPlayState();
		}
		// The play button follows status only after the one-second hold set by doActionPlayPause.
		if(System.currentTimeMillis() > mTimeUpdatePlay)
		{
			updateBtnPlay(status.getPlayState());
		}

		// The line-in update is sent for every status, whatever the play state.
		onUpdatePagePlayStatus(status, UPDATE_LINEIN);
	}

	void updatePlayModeUi(Status status)
	{
		// A null status, as when no current song exists, is shown as mode none.
		if(status == null)
		{
			updateRepeatModeUi(Status.Playmode.none);
		}
		else
		{
			updateRepeatModeUi(status.playmode);
		}
	}

	void enableBtnDownload(boolean enabled)
	{
		if(mImageViewDownload != null)
		{
			mImageViewDownload.setEnabled(enabled);
		}
	}

	// UI的控制方法
	void updateRepeatModeUi(Status.Playmode mode)
	{
		if(mode == null)
		{
			return;
		}
		// Updates both the icon and mRepeatMode, which the next click cycles from; for none only
		// the field changes and the icon stays as it was.
		switch (mode)
		{
		case all:
			mImageViewRepeatMode.setImageResource(R.drawable.sbtn_repeat_all);
			mImageViewRepeatMode.setVisibility(View.VISIBLE);
			mRepeatMode = Status.Playmode.all;
			break;
		case shuffle:
			mImageViewRepeatMode.setImageResource(R.drawable.sbtn_shuffle);
			mImageViewRepeatMode.setVisibility(View.VISIBLE);
			mRepeatMode = Status.Playmode.shuffle;
			break;
		case single:
			mImageViewRepeatMode.setImageResource(R.drawable.sbtn_single);
			mImageViewRepeatMode.setVisibility(View.VISIBLE);
			mRepeatMode = Status.Playmode.single;
			break;
		case none:
			mRepeatMode = Status.Playmode.none;
			break;
		case sequence:
			mImageViewRepeatMode.setImageResource(R.drawable.sbtn_sequence);
			mImageViewRepeatMode.setVisibility(View.VISIBLE);
			mRepeatMode = Status.Playmode.sequence;
			break;
		default:
			break;
		}
	}

	void updateBtnPlay(Status.PlayState playState)
	{
		// Any state other than play, pause or stop leaves the image unchanged.
		if(playState == Status.PlayState.MPD_STATE_PLAY)
		{
			mBtnPlay.setImageResource(R.drawable.sbtn_pause_player);
		}
		else if(playState == Status.PlayState.MPD_STATE_PAUSE)
		{
			mBtnPlay.setImageResource(R.drawable.sbtn_play_player);
		}
		else if(playState == Status.PlayState.MPD_STATE_STOP)
		{
			mBtnPlay.setImageResource(R.drawable.sbtn_play_player);
		}
	}

	public void updateBtnFavorite(boolean checked)
	{
		// May be called by manager callbacks before InitAllView has found the view.
		if(mImageViewFavorite == null)
		{
			return;
		}
		if(checked)
		{
			mImageViewFavorite.setImageResource(R.drawable.sbtn_favorite_checked);
		}
		else
		{
			mImageViewFavorite.setImageResource(R.drawable.sbtn_favorite);
		}
	}

	public void enableBtnFavorite(boolean enabled)
	{
		if(mImageViewFavorite == null)
		{
			return;
		}
		mImageViewFavorite.setEnabled(enabled);
	}

	/**
	 * 通知PlayerPagePlayFragment更新封面
	 */
	private void onUpdateCoversUi4(Song song, Bitmap bitmap4)
	{
		// The page is called only after it has been attached; before that, updates are dropped.
		if(mPlayerPagePlayFragment != null && mPlayerPagePlayFragment.isAdded())
		{
			mPlayerPagePlayFragment.updateCoversUi4(song, bitmap4);
		}
	}

	private void onUpdatePagePlayStatus(Status status, int type)
	{
		// Unlike the cover and song forwarders, status updates also need the page to be visible.
		if(mPlayerPagePlayFragment != null && mPlayerPagePlayFragment.isAdded() && mPlayerPagePlayFragment.isVisible())
		{
			mPlayerPagePlayFragment.updatePlayStatus(status, type);
		}
	}

	private void onUpdateCurrentSongUi(Song song)
	{
		if(mPlayerPagePlayFragment != null && mPlayerPagePlayFragment.isAdded())
		{
			mPlayerPagePlayFragment.updateSongUI(song);
		}
	}

	/**
	 * This fragment registers no receivers; its updates come through the manager listeners.
	 */
	@Override
	public void registerBroadcastReceiver()
	{

	}

	@Override
	public void OnIChildFragmentEvent(BaseSupportFragment childFragment, int event)
	{

	}

	@Override
	public String getFragmentName()
	{
		return TAG;
	}

}
