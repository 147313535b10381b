/*
 * Drives the now-playing page: it binds cover art, track text, a seek bar with time labels, a
 * source icon and a quality button, and refreshes them as the hosting player pushes status and
 * song updates through updatePlayStatus and updateSongUI. Those two calls share cached fields
 * (last progress, times, format, bits, sample rate, bitrate), so views are rewritten only when a
 * value changes, and both return at once while isVisible is false. Seeks and hifi quality changes
 * go through the MPD request helpers, and the pending-after-line-in manager holds follow-up work
 * until it is run. mLockSetHifiSrc blocks a second quality change until the playid callback,
 * dropped pending work or a failure clears it.
 */
package com.minelix.solo.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.minelix.ams501lib.communicate.data.DeviceIdleInfo;
import com.minelix.dms500.cover.CoverInfo;
import com.minelix.dms500.cover.StringsUtils;
import com.minelix.library.basis.Log;
import com.minelix.library.framework.OnDialogDestroyListener;
import com.minelix.library.mpd.EasyMpdDataCallback;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.Song;
import com.minelix.library.mpd.data.Source;
import com.minelix.library.mpd.data.Status;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.mpd.util.Utils;
import com.minelix.library.text.Str;
import com.minelix.library.util.EasyRunnable;
import com.minelix.solo.R;
import com.minelix.solo.customcomponent.MarqueeTextView;
import com.minelix.solo.hifi.IHifiDataCallback;
import com.minelix.solo.hifi.data.SongDetail;
import com.minelix.solo.hifi.data.StreamMedia;
import com.minelix.solo.util.CheckLineinAgent;
import com.minelix.solo.util.HifiCheckAccountAgent;
import com.minelix.solo.util.PendingAfterLineinInfo;
import com.minelix.solo.util.UrlParse;
import com.minelix.solo.util.UtilHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayerPagePlayFragment extends BaseSupportFragment {
	private static final String CLASS_NAME = "PlayerPagePlayFragment";

	private static final String TAG = CLASS_NAME;

	private Button mButtonChangeQuality = null;
	/**
	 * Quality key passed to the quality dialog on each click; updateSongUI sets it to
	 * "streamQuality" or "normal" from the song comment.
	 */
	private String mCurrentHifiQuality = "";
	private ImageView mImageViewCover = null;
	private ImageView mSouceImage = null;
	/**
	 * Last cover bitmap kept for reuse; updateCoverView recycles the previous one before replacing
	 * it, and onResume reapplies it as the blurred background.
	 */
	private Bitmap mBitmapCover = null;
	private static final int MSG_UPDATE_COVER_VIEW = 1;

	private SeekBar mSeekBarPlayTime = null;
	/**
	 * Last primary and secondary values written to the seek bar, so updatePlayStatus calls the
	 * setters only when the status value differs.
	 */
	private int mLastPlayProgress = 0;
	private int mLastPlaySecondProgress = 0;
	/**
	 * Playlist position taken from the status whenever a new positive bitrate is seen.
	 */
	private int mCurrentPlayPos = -1;
	/**
	 * True only when updateSongUI parsed the file as URL_TYPE_HIFI under a source other than DLNA
	 * render, AirPlay, line-in or a upmpdcli client; it selects the hifi branch of
	 * updateDisplaySongInfo and keeps the quality button shown.
	 */
	private boolean mIsHifiSong = false;

	private TextView mTVCurTime = null;
	private TextView mTvSongInfo = null;

	private TextView mTVTotalTime = null;
	/**
	 * Set when a hifi song with "streamQuality" is displayed; used as the starting high-quality
	 * enable state of the dialog when the account allows it.
	 */
	private boolean mHighQaulityAvalible = false;

	MarqueeTextView mTVTrack = null;

	TextView mTVArtist = null;

	TextView mTVAlbum = null;

	/**
	 * True while the user drags the seek bar; updatePlayStatus then leaves the primary progress
	 * alone so the thumb is not pulled back mid-drag.
	 */
	boolean mDargingPlayTime = false;

	/**
	 * Seconds last written to the total and elapsed labels, compared against the status to skip
	 * redundant setText calls.
	 */
	private int mTotalTime = 0;

	private int mCurrTime = 0;
	/**
	 * Source seen at the last UPDATE_LINEIN pass, null before the first one. A change triggers a
	 * current-song refresh, and UPDATE_PLAY_TIME skips the labels while it is line-in.
	 */
	Source.SOURCE mCurrentSource;
	/**
	 * Audio details shown in mTvSongInfo; empty strings and a bitrate of 0 mean unknown, which is
	 * what resetSongInfo restores.
	 */
	private String mSongFormat = "";
	private String mSongBits = "";
	private String mSongBitRateStr = "";
	private int mSongBitRate = 0;
	private String mSongSamplerate = "";
	/**
	 * Song last passed to updateSongUI, null when none; the quality-button handlers read it.
	 */
	Song mCurrentSong = null;

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_player_page_play;
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	/**
	 * Display size in pixels read in initViews; ScreenHeight caps the cover height.
	 */
	private int ScreetWidth;
	private int ScreenHeight;
	/**
	 * Open quality dialog, or null once its destroy listener fires; the async song-detail callback
	 * checks it before enabling high quality.
	 */
	HifiQualityChooseDialogFragment mChangeHifiQaulityFragment;

	/**
	 * Binds views, then sizes the cover after layout, wires the seek bar and quality button, and
	 * clears time and song info. resetPlayTime and resetSongInfo touch the views found here, so
	 * they must run after the lookups.
	 */
	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);
		mImageViewCover = (ImageView) rootView
				.findViewById(R.id.palypageplayfragment_img_cover);
		mSouceImage = (ImageView) rootView.findViewById(R.id.image_source);
		mButtonChangeQuality = (Button) rootView.findViewById(R.id.btn_quality);
		// Full display metrics; only the height is used later, to limit the cover.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreetWidth = dm.widthPixels;
		ScreenHeight = dm.heightPixels;
		Log.d(TAG, "width=" + dm.widthPixels + ",height=" + dm.heightPixels);

		// The cover width is known only after layout, so a one-shot global layout listener sizes
		// it and loads the first artwork.
		mImageViewCover.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					boolean isFirst = true;

					@Override
					public void onGlobalLayout() {
						// Removes itself first so later layout passes do not resize the cover
						// again; removeGlobalOnLayoutListener is the older name for platforms
						// before Jelly Bean.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							mImageViewCover.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							mImageViewCover.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
						// isFirst guards against a second callback that was already dispatched
						// before the removal took effect.
						if (isFirst) {
							isFirst = false;
							Log.i(TAG, "mImageViewCover Width:"
									+ mImageViewCover.getMeasuredWidth()
									+ "  Height:"
									+ mImageViewCover.getMeasuredHeight()
									);
							LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mImageViewCover
									.getLayoutParams();
							try {
								if (lp != null) {

									// Square cover capped at five-eighths of the screen height:
									// width 1080 on a 1920-tall screen gives a cap of 1200, so
									// height becomes 1080; width 1200 on a 1600-tall screen gives
									// a cap of 1000, so height becomes 1000.
									if (mImageViewCover.getWidth() > ((5 * ScreenHeight) / 8)) {
										lp.height = 5 * ScreenHeight / 8;
									} else {
										lp.height = mImageViewCover.getWidth();
									}
									mImageViewCover.setLayoutParams(lp);
									// Artwork choice: line-in in car mode shows the line-in icon,
									// otherwise Glide loads AlbumUri with icon_music as
									// placeholder and error image; an empty or null URI shows the
									// big default icon.
									if (mAppContext.mCurrentSong.AlbumUri != null
											&& mAppContext.mCurrentSong.AlbumUri
													.length() > 0) {
										if (mAppContext.mLineinPlay
												&& (mAppContext.mLineinMode == DeviceIdleInfo.LINEIN_MODE.car)) {
											mImageViewCover
													.setImageResource(R.drawable.icon_line_in);
										} else {
											Glide.with(mFragment)
													.load(mAppContext.mCurrentSong.AlbumUri)
													.placeholder(
															R.drawable.icon_music)
													.error(R.drawable.icon_music)
													.into(mImageViewCover);
										}
									} else {
										mImageViewCover
												.setImageResource(R.drawable.icon_music_default_big);
									}
								}
							} catch (Exception e) {
								// Any exception while sizing or loading is only logged, and the
								// listener is already removed, so no retry happens.
								Log.i(TAG, "onGlobalLayout Exception:" + e.toString());
							} finally {
								Log.i(TAG, "onGlobalLayout finally");
							}
						}
					}
				});
		mSeekBarPlayTime = (SeekBar) rootView
				.findViewById(R.id.bar_playtime_fragment_player_page_play);
		// Seeks are sent only on release, using the bar's progress in the same units as
		// status.elapsedTime, since updatePlayStatus sets max and progress from the status times.
		mSeekBarPlayTime
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// 拖动条停止拖动的时候调用
					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
						// 获取当前进度条位置
						int progress = arg0.getProgress();

						try {
							UrlParse urlparse = UrlParse
									.parse(mAppContext.mCurrentSong.file);
							// For a URL_TYPE_XM_Radio URL the seek is dropped and only the drag
							// flag is cleared. A parse failure falls through to a normal seek.
							if (urlparse.type == UrlParse.URL_TYPE_XM_Radio) {
								endDrag();
								return;
							}
						} catch (Exception e) {
						}

						onClickSeekCheckLinein(progress);
						// The line-in dialog path sends no seek now, so the drag ends here too.
						endDrag();
					}

					// 拖动条开始拖动的时候调用
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						mDargingPlayTime = true;
					}

					private void endDrag() {
						mDargingPlayTime = false;
					}

					@Override
					public void onProgressChanged(SeekBar arg0, int arg1,
							boolean arg2) {
					}

				});
		mTVCurTime = (TextView) rootView
				.findViewById(R.id.tv_cur_time_fragment_player_page_play);
		mTvSongInfo = (TextView) rootView
				.findViewById(R.id.tv_song_info_fragment_player_page_play);
		mTVTotalTime = (TextView) rootView
				.findViewById(R.id.tv_total_time_fragment_player_page_play);
		mTVTrack = (MarqueeTextView) rootView
				.findViewById(R.id.tv_track_fragment_player_page_play);
		mTVArtist = (TextView) rootView
				.findViewById(R.id.tv_artist_fragment_player_page_play);
		mTVAlbum = (TextView) rootView
				.findViewById(R.id.tv_album_fragment_player_page_play);

		// Each click builds a fresh dialog preset with the current quality; the destroy listener
		// clears the field so late callbacks skip a closed dialog.
		mButtonChangeQuality.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mChangeHifiQaulityFragment = new HifiQualityChooseDialogFragment();
				mChangeHifiQaulityFragment
						.setmCurrentQuality(mCurrentHifiQuality);
				mChangeHifiQaulityFragment
						.setOnDialogDestroyListener(new OnDialogDestroyListener() {

							@Override
							public void onDestroy() {
								mChangeHifiQaulityFragment = null;
							}
						});
				mChangeHifiQaulityFragment
						.setmOnClickBtnListener(new HifiQualityChooseDialogFragment.OnClickBtnListener() {

							@Override
							public void onClickBtnNormal() {
								// Checks run in order: a song must be shown, no switch may be in
								// flight, the account must be valid and enabled, and the song must
								// not already be at normal quality; each failed check returns, the
								// account ones with a toast.
								if (mCurrentSong == null) {
									return;
								}
								if (mLockSetHifiSrc) {
									return;
								}
								if (mAppContext.mHifiAccountState
										.isAccountInvalid()) {
									showToast("Hifi帐户未验证");
									return;
								}
								if (!mAppContext.mHifiAccountState
										.isAccountChecked()) {
									showToast("Hifi账户未启用");
									return;
								}
								if (mCurrentSong.isSongCommentValid()
										&& Str.isEqual(mCurrentSong.songComment
												.getQuality(),
												"normal")) {
									showToast("已经是标准品质");
									return;
								}
								// The song is captured in the EasyRunnable at click time, so the
								// change applies to that song even if mCurrentSong moves on before
								// the runnable runs.
								CheckLineinAgent agent = new CheckLineinAgent(
										mFragment);
								agent.setFragmentManager(getFragmentManager());
								agent.setSupportFragmentManage(mSupportFragmentManage);
								agent.startCheck(new EasyRunnable(mCurrentSong) {
									public void run() {
										Song currentSong = (Song) mObject1;
										// The lock is taken only when the switch actually starts;
										// every outcome path of replaceHifiComment releases it.
										mLockSetHifiSrc = true;
										replaceHifiComment(currentSong, null,
												null,
												"normal");
									}
								});

							}

							@Override
							public void onClickBtnHighQuality() {
								if (mCurrentSong == null) {
									return;
								}
								if (mLockSetHifiSrc) {
									return;
								}
								if (mAppContext.mHifiAccountState
										.isAccountInvalid()) {
									showToast("Hifi帐户未验证");
									return;
								}
								if (!mAppContext.mHifiAccountState
										.isAccountChecked()) {
									showToast("Hifi账户未启用");
									return;
								}
								if (mCurrentSong.isSongCommentValid()
										&& Str.isEqual(mCurrentSong.songComment
												.getQuality(),
												"streamQuality")) {
									showToast("已经是无损品质");
									return;
								}
								// High quality also needs an account state of exactly 6; any other
								// state shows the account-outdated dialog instead of switching.
								if (mAppContext.mHifiAccountState.getSate() != 6) {
									// The agent is told to delay its dialog while this fragment is
									// paused but still has a view, and that showing is valid only
									// when not paused.
									HifiCheckAccountAgent agent = new HifiCheckAccountAgent() {

										@Override
										protected boolean isNeedDelayShowDialog() {
											return mIsPaused && !isViewDestroyed();
										}

										@Override
										protected boolean isValidShowDialog() {
											return !mIsPaused;
										}
									};
									agent.setFragmentManager(getFragmentManager());
									agent.setSupportFragmentManage(mSupportFragmentManage);
									agent.showHifiAccountOutdateDialog();
									return;
								}

								CheckLineinAgent agent = new CheckLineinAgent(
										mFragment);
								agent.setFragmentManager(getFragmentManager());
								agent.setSupportFragmentManage(mSupportFragmentManage);
								agent.startCheck(new EasyRunnable(mCurrentSong) {
									public void run() {
										Song currentSong = (Song) mObject1;
										mLockSetHifiSrc = true;
										replaceHifiComment(currentSong, null,
												null,
												"streamQuality");
									}
								});
							}

						});
				// The dialog is shown first and then configured: high quality stays off unless the
				// account is checked and in state 6, otherwise it starts from mHighQaulityAvalible
				// and is turned on once song details for the net song id arrive.
				mChangeHifiQaulityFragment.show(mFragmentManager);
				if (!mAppContext.mHifiAccountState.isAccountChecked()
						|| mAppContext.mHifiAccountState.getSate() != 6) {
					mChangeHifiQaulityFragment.setHighQualityEnable(false);
				} else {
					mChangeHifiQaulityFragment
							.setHighQualityEnable(mHighQaulityAvalible);
					// This branch reads mCurrentSong.songComment directly, so it expects a shown
					// song that carries a comment.
					mAppContext.getHifiSongDetail(mCurrentSong.songComment
							.getNetSongId(), new IHifiDataCallback<SongDetail>() {

						@Override
						public void onSuccess(SongDetail data) {
							// The dialog may already be closed when the details arrive, hence the
							// null check.
							if (mChangeHifiQaulityFragment != null) {
								mChangeHifiQaulityFragment
										.setHighQualityEnable(true);
							}

						}

						@Override
						public void onError(int code, String message) {
							mAppContext.toast("无法获取歌曲详情，错误码=" + code + ",消息="
									+ message);
						}
					});
				}
			}
		});
		resetPlayTime();
		resetSongInfo();
	}

	@Override
	public void onDestroyView() {
		// Stops the marquee focus before the view is torn down.
		if (mTVTrack != null) {
			mTVTrack.setFocused(false);
		}
		super.onDestroyView();
	}

	/**
	 * Set when a quality switch starts; while set, both dialog buttons ignore clicks. Cleared by
	 * each error toast path, by dropWork and after playid succeeds.
	 */
	boolean mLockSetHifiSrc = false;

	/**
	 * Points the playlist entry at the song's position to a new URL, then rewrites its comment
	 * through replaceHifiComment; on failure it toasts and releases the lock.
	 */
	void replaceHifiUrl(final Song currentSong, final String url,
			final StreamMedia streamMedia, final SongDetail songDetail) {
		Log.d(TAG, "on get playurl");
		Log.d(TAG, "try update url");
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("position", currentSong.pos);
		param.put("url", url);
		MpdCommonRequest.playlistSetUrl(param, new EasyMpdDataCallback<MpdResponse>(
				currentSong, streamMedia, songDetail) {

			@Override
			public void onSuccess(MpdResponse data) {
				Song currentSong = (Song) mObject1;
				StreamMedia streamMedia = (StreamMedia) (mObject2 != null ? mObject2
						: null);
				SongDetail songDetail = (SongDetail) (mObject3 != null ? mObject3
						: null);
				// Quality is inferred from the extra data: a StreamMedia means "streamQuality",
				// its absence means "normal".
				String qualityString = "normal";
				if (streamMedia != null) {
					qualityString = "streamQuality";
				}
				replaceHifiComment(currentSong, streamMedia, songDetail,
						qualityString);
			}

			@Override
			public void onError(int code, String message) {
				showToast("替换歌曲地址失败，错误码=" + code + ",消息=" + message);
				mLockSetHifiSrc = false;
			}

		});
	}

	/**
	 * Writes the quality into the song comment and resets the stored secret and play URL, then
	 * sends the song to addtagidonceList; on success the replay by id is queued with the
	 * pending-after-line-in manager rather than run here.
	 */
	void replaceHifiComment(final Song currentSong,
			final StreamMedia streamMedia, final SongDetail songDetail,
			final String quality) {
		currentSong.songComment.setQuality(quality);
		if (Str.isEqual(quality, "streamQuality")) {
			currentSong.songComment.setHifiSecret(null);
			currentSong.songComment
					.setHifiPlayUrl("null");
		} else {
			currentSong.songComment.setHifiSecret(null);
			currentSong.songComment.setHifiPlayUrl(null);
		}
		// The tag request takes a list; here it holds only this song.
		List<Song> listSong = new ArrayList<Song>();
		listSong.add(currentSong);

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("LIST", listSong);
		MpdCommonRequest.addtagidonceList(param, new EasyMpdDataCallback<MpdResponse>(
				currentSong) {

			@Override
			public void onSuccess(MpdResponse data) {
				Song currentSong = (Song) mObject1;

				do {
					// work reads the song back from params under "Song" and plays it by id; on
					// success the chosen quality becomes the app default, the play-URL manager
					// switches to it and the current song is refreshed. Both outcomes release the
					// lock.
					PendingAfterLineinInfo info = new PendingAfterLineinInfo() {
						@Override
						public void work(HashMap<String, Object> params) {
							Song currentSong = (Song) params
									.get("Song");
							HashMap<String, Object> param = new HashMap<String, Object>();
							param.put("ID", currentSong.id);
							MpdCommonRequest.playid(param, new EasyMpdDataCallback<MpdResponse>(
									currentSong) {

								@Override
								public void onSuccess(MpdResponse data) {
									Song currentSong = (Song) mObject1;
									mLockSetHifiSrc = false;
									mAppConfig
											.setHifiDefaultQulity(currentSong.songComment
													.getQuality());
									mAppContext.mHifiUpdatePlayurlManager
											.changeQuality(currentSong.songComment
													.getQuality());
									mAppContext.mCurrentSongManager.refresh();
								}

								@Override
								public void onError(int code, String message) {
									showToast("播放歌曲失败，错误码=" + code + ",消息=" + message);
									mLockSetHifiSrc = false;
									mAppContext.mCurrentSongManager.refresh();
								}
							});
						}

						@Override
						public void dropWork(HashMap<String, Object> params) {
							// 线输入退出了不进行后面的几布
							mLockSetHifiSrc = false;
						}
					};
					// The key "Song" must match the one work reads back.
					info.params.put("Song",
							currentSong);
					mAppContext.mPendingAfterLineinManager.addRequest(info);
				} while (false);
			}

			@Override
			public void onError(int code, String message) {
				showToast("添加歌曲标签失败，错误码=" + code + ",消息=" + message);
				mLockSetHifiSrc = false;
				mAppContext.mCurrentSongManager.refresh();
			}
		});
	}

	/**
	 * Clears the cached audio details and the time display and hides the source icon and quality
	 * button; the info text itself changes only when updateDisplaySongInfo runs.
	 */
	private void resetSongInfo() {
		mSongFormat = "";
		mSongBits = "";
		mSongSamplerate = "";
		mSongBitRate = 0;
		mSongBitRateStr = "";
		resetPlayTime();
		mSouceImage.setVisibility(View.INVISIBLE);
		mButtonChangeQuality.setVisibility(View.GONE);
	}

	/**
	 * In car line-in mode a seek first asks through a dialog: OK queues it with the
	 * pending-after-line-in manager under "time", Cancel drops it. In every other case the seek is
	 * sent at once.
	 */
	void onClickSeekCheckLinein(int progress) {
		if (mAppContext.mLineinPlay
				&& mAppContext.mLineinMode == DeviceIdleInfo.LINEIN_MODE.car) {
			LineinDialogFragment fragment = new LineinDialogFragment();
			// The progress travels through the listener's stored object, boxed as Integer, and is
			// read back as mObject1 on OK.
			class MyOnClickBtnListener extends LineinDialogFragment.EasyOnClickBtnListener {

				public MyOnClickBtnListener(Integer progress) {
					super(progress);
				}

				@Override
				public void onClickBtnOk() {
					super.onClickBtnOk();
					int progress = (Integer) mObject1;
					PendingAfterLineinInfo info = new PendingAfterLineinInfo() {
						@Override
						public void work(HashMap<String, Object> params) {
							int progress = (Integer) params.get("time");
							doActionSeek(progress);
						}
					};
					info.params.put("time", progress);
					mAppContext.mPendingAfterLineinManager.addRequest(info);
				}

				@Override
				public void onClickBtnCancel() {
				}
			}
			fragment.setOnClickBtnListener(new MyOnClickBtnListener(progress));
			fragment.setTitle(getString(R.string.switch_while_in_lineinplay));
			fragment.show(mFragmentManager);
		} else {
			doActionSeek(progress);
		}

	};

	/**
	 * Sends a seek guarded by the operation lock in mAppContext.mTimeOperatePlay, a time in
	 * milliseconds; any call before that time only ends the drag.
	 */
	void doActionSeek(int progress) {
		// 当前时间早于锁定的操作时间时，不让操作。
		if (System.currentTimeMillis() < mAppContext.mTimeOperatePlay) {
			mDargingPlayTime = false;
			return;
		}
		// The lines after the request set the lock to now plus 10000 ms; the callbacks change it
		// as well, and each returns early once the view is destroyed.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("time", progress);
		MpdCommonRequest.seekcur(param, new IMpdDataCallback<MpdResponse>() {

			@Override
			public void onSuccess(MpdResponse data) {
				mAppContext.mTimeOperatePlay = 10000;

				if (isViewDestroyed()) {
					return;
				}

				// When the player is not in play state after the seek, a play command follows with
				// a fresh ten-second lock, and either answer to it resets the lock to 0.
				if (mAppContext.statusFromManager.getPlayState() != Status.PlayState.MPD_STATE_PLAY) {
					// 未在播放时，再发送一条播放指令
					mAppContext.mTimeOperatePlay = System.currentTimeMillis()
							+ 10000;
					MpdCommonRequest.play(null, new IMpdDataCallback<MpdResponse>() {

						@Override
						public void onSuccess(MpdResponse data) {
							mAppContext.mTimeOperatePlay = 0;

							if (isViewDestroyed()) {
								return;
							}
						}

						@Override
						public void onError(int code, String message) {
							mAppContext.mTimeOperatePlay = 0;

							if (isViewDestroyed()) {
								return;
							}
							mSupportFragmentManage.Toast("发送播放命令失败",
									Toast.LENGTH_SHORT);
						}

					});
				}
			}

			@Override
			public void onError(int code, String message) {
				// A failed seek keeps the lock for only 500 ms from the failure, so a retry is
				// possible soon after.
				mAppContext.mTimeOperatePlay = System.currentTimeMillis() + 500;

				if (isViewDestroyed()) {
					return;
				}

				mSupportFragmentManage.Toast("设置播放位置失败",
						Toast.LENGTH_SHORT);
			}

		});
		// The drag flag is cleared here whatever the request outcome.
		mDargingPlayTime = false;
		// 10秒以内不让操作
		mAppContext.mTimeOperatePlay = System.currentTimeMillis() + 10000;

	}

	/**
	 * Logs the album and artist comparison between the cover info and the song when both are
	 * present.
	 */
	public void updateCoversUi3(CoverInfo coverInfo, final Song song) {

		if (song != null && coverInfo != null) {
			Log.d(TAG, "equal album="
					+ StringsUtils.equals(coverInfo.getAlbumOri(), song.album));
			Log.d(TAG,
					"album=" + coverInfo.getAlbumOri() + "," + song.album);
			Log.d(TAG, "equal artist="
					+ StringsUtils.equals(coverInfo.getArtistOri(),
							song.artist));
			Log.d(TAG,
					"artist=" + coverInfo.getArtistOri() + "," + song.artist);
		}
		if (coverInfo != null && song != null
				&& StringsUtils.equals(coverInfo.getAlbumOri(), song.album)
				&& StringsUtils.equals(coverInfo.getArtistOri(), song.artist)) {

		} else {
			return;
		}
	}

	public void updateCoversUi4(Song song, Bitmap bmp) {
		updateCoverView(song, bmp);
	}

	/**
	 * A non-null bitmap replaces the cached cover and goes to changeBackground; a null bitmap
	 * falls back to the song's AlbumUri (line-in icon in car line-in mode, Glide load otherwise)
	 * or the default image when the URI is empty, so song must be non-null in that case.
	 */
	private void updateCoverView(Song song, Bitmap bmp) {
		// ---用于更新状态时调用更新---
		if (bmp != null) {
			// 回收旧封面，保存新封面到私有变量。
			if (mBitmapCover != null && !mBitmapCover.isRecycled()) {
				mBitmapCover.recycle();

			}
			mBitmapCover = null;
			if (bmp != null && !bmp.isRecycled()) {
				mBitmapCover = bmp;
			}
			changeBackground(mBitmapCover);
		} else {
			if (song.AlbumUri != null && song.AlbumUri.length() > 0) {
				if (mAppContext.mLineinPlay
						&& (mAppContext.mLineinMode == DeviceIdleInfo.LINEIN_MODE.car)) {
					mImageViewCover.setImageResource(R.drawable.icon_line_in);
				} else {
					Glide.with(mFragment)
							.load(song.AlbumUri)
							.error(R.drawable.icon_music_default_big)
							.placeholder(R.drawable.icon_music_default_big)
							.into(mImageViewCover);

				}
			} else {
				mImageViewCover.setImageResource(R.drawable.icon_music_default_big);
			}
		}
	}

	/**
	 * 更新背景图片 定要在控件初始化完成之后使用才有效
	 */
	private void changeBackground(Bitmap bmp) {
		// Skipped while the fragment is invalid or not shown, or while the status source is
		// line-in.
		if (!isFragmentValid() || !isShowed()) {
			return;
		}

		if (mAppContext.status.source.source == Source.SOURCE.linein) {
			return;
		}
		// With no usable bitmap the default cover is shown and a blurred icon_music becomes the
		// page background; otherwise the cached cover is shown and the blurBitmap result is passed
		// as background.
		if (bmp == null || bmp.isRecycled()) {
			Log.i(TAG, "changeBackground NULL");
			mImageViewCover.setImageResource(R.drawable.icon_music_default_big);
			if (getActivity() != null && getResources() != null) {
				Bitmap bkgBmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_music);
				bkgBmp = UtilHelp.blurBitmap(getActivity(), bkgBmp);
				mSupportFragmentManage.changeBackgroundImage(bkgBmp);
			}
		}
		else {
			mImageViewCover.setImageBitmap(mBitmapCover);
			bmp = UtilHelp.blurBitmap(getActivity(), bmp);
			mSupportFragmentManage.changeBackgroundImage(bmp);
		}
	}

	/**
	 * Builds the format, bitrate and sample-rate line. Line-in clears it, DSD rates print as
	 * given, non-hifi songs print the rate in kHz with one decimal digit, and hifi songs print
	 * only format and bitrate.
	 */
	private void updateDisplaySongInfo() {
		if (mTvSongInfo == null) {
			return;
		}

		if (mAppContext.status.source.source == Source.SOURCE.linein) {
			mTvSongInfo.setText("");
			return;
		}
		String result = "";
		// Format, bits and sample rate must each differ from null by Str.isEqual, or the line
		// stays empty.
		if (!Str.isEqual(mSongFormat, null) && !Str.isEqual(mSongBits, null)
				&& !Str.isEqual(mSongSamplerate, null)) {
			if (mSongSamplerate != null
					&& (mSongSamplerate.indexOf("DSD") != -1 || mSongSamplerate
							.indexOf("dsd") != -1)) {
				result = "" + mSongFormat + "      "
						+ (!TextUtils.isEmpty(mSongBitRateStr) ? mSongBitRateStr + "kbps" : "") + "      "
						+ mSongSamplerate;
			} else if (!mIsHifiSong) {
				// The rate is parsed as an integer in Hz: "44100" leaves 100 after % 1000 and
				// prints "44.1KHz"; "48000" leaves 0 and prints "48KHz"; "22050" leaves 50, and 50
				// / 100 gives 0, so "22.0KHz".
				int rateInt = Utils.toInt(mSongSamplerate);
				int samplerateRem = rateInt % 1000;
				if (samplerateRem == 0) {
					result = "" + mSongFormat + "      "
							+ (!TextUtils.isEmpty(mSongBitRateStr) ? mSongBitRateStr + "kbps" : "") + "      "
							+ (rateInt / 1000) + "KHz";
				} else {
					result = "" + mSongFormat + "      "
							+ (!TextUtils.isEmpty(mSongBitRateStr) ? mSongBitRateStr + "kbps" : "") + "      "
							+ (rateInt / 1000) + "." + (samplerateRem / 100)
							+ "KHz";
				}
			} else {
				// A hifi MP3 always shows 320 kbps, and the cached bitrate is set too, so a later
				// status bitrate of 320 counts as no change.
				if (mSongFormat.equals("MP3")) {
					mSongBitRateStr = "320";
					mSongBitRate = 320;
				}
				result = "" + mSongFormat + "      "
						+ (!TextUtils.isEmpty(mSongBitRateStr) ? mSongBitRateStr + "kbps" : "");
			}
		}
		mTvSongInfo.setText(result);
	}

	/**
	 * Both update entry points return at once while isVisible is false.
	 */
	private boolean isNeedProcess() {
		return isVisible;
	}

	/**
	 * editType, one of PlayerFragment's UPDATE_* codes, selects the part to refresh.
	 * Bits, bitrate and sample rate are checked on every call.
	 */
	public void updatePlayStatus(Status status, int editType) {
		if (!isNeedProcess()) {
			return;
		}
		// isnum records whether any audio detail changed, so the info line is rebuilt only then.
		boolean isnum = false;
		switch (editType) {
		case PlayerFragment.UPDATE_SEEK_BAR_PROGRESS:
			// Negative elapsed or buffered times are clamped to 0.
			int progress = Math.max(status.elapsedTime, 0);
			int secondprogress = Math.max(status.buffered, 0);
			if (progress != mLastPlayProgress && !mDargingPlayTime) {
				mSeekBarPlayTime.setProgress(progress);
				mLastPlayProgress = progress;
			}

			if (secondprogress != mLastPlaySecondProgress) {
				mSeekBarPlayTime.setSecondaryProgress(secondprogress);
				mLastPlaySecondProgress = secondprogress;
			}
			break;
		case PlayerFragment.UPDATE_SEEK_BAR_SET_MAXPROGRESS:
			// With a total of 0 the max becomes twice the elapsed time, placing the thumb at the
			// middle; elapsed 90 gives a max of 180.
			if (status.totalTime == 0) {
				mSeekBarPlayTime.setMax(status.elapsedTime * 2);
			} else {
				mSeekBarPlayTime.setMax(status.totalTime);
			}
			break;
		case PlayerFragment.UPDATE_PLAY_TIME:
			// Labels are left as they are while the source is line-in; a null status resets them
			// to zero.
			if (mTVTotalTime != null && mCurrentSource != Source.SOURCE.linein) {
				if (status != null) {
					if (mTotalTime != status.totalTime) {
						mTotalTime = status.totalTime;
						mTVTotalTime.setText(convertPlaytimeToString(mTotalTime));
					}
					if (mCurrTime != status.elapsedTime) {
						mCurrTime = status.elapsedTime;
						mTVCurTime.setText(String.format("%s",
								convertPlaytimeToString(mCurrTime)));
					}
				} else {
					resetPlayTime();
				}
			}
			break;
		case PlayerFragment.UPDATE_LINEIN:
			// Entering line-in from another source swaps in the line-in icon, a blurred icon_music
			// background and the placeholder song text.
			if (status.source.source == Source.SOURCE.linein) {
				if (mCurrentSource != Source.SOURCE.linein) {
					if (mImageViewCover != null) {
						mImageViewCover.setImageResource(R.drawable.icon_line_in);
					}
					if (getActivity() != null && getResources() != null) {
						Bitmap bkgBmp = BitmapFactory.decodeResource(
								getResources(), R.drawable.icon_music);
						bkgBmp = UtilHelp.blurBitmap(getActivity(), bkgBmp);
						mSupportFragmentManage.changeBackgroundImage(bkgBmp);
					}
					updateSongUI(null);
				}
			}
			// Any source change asks the current-song manager to refresh before the new source is
			// stored.
			if (status.source.source != mCurrentSource) {
				mAppContext.mCurrentSongManager.refresh();
			}
			mCurrentSource = status.source.source;
			break;
		}
		// Runs after every case: a changed non-null bits value, a new positive bitrate, or a
		// sample rate that differs by Str.isEqual marks the line for rebuild; a null sample rate
		// counts as a change but is not stored.
		if (status != null) {
			String currentBits = status.getBits();
			if (currentBits != null && !currentBits.equals(mSongBits)) {
				mSongBits = currentBits;
				isnum = true;
			}

			String currentSamplerate = status.getSamplerate();
			int bitrate = status.getBitrate();
			if (bitrate > 0 && mSongBitRate != bitrate) {
				mSongBitRate = bitrate;
				isnum = true;

				mCurrentPlayPos = status.pos;
				mSongBitRateStr = ""+bitrate;
			}
			if (Str.isEqual(currentSamplerate, mSongSamplerate)) {

			} else {
				if (currentSamplerate != null) {
					mSongSamplerate = currentSamplerate;

				}
				isnum = true;
			}

			if (isnum) {
				updateDisplaySongInfo();
			}
		} else {
			resetSongInfo();
			updateDisplaySongInfo();
		}
	}

	/**
	 * Shows title, artist and album, with fallback strings when artist or album is empty and
	 * placeholders when there is no song or the source is line-in, then picks the source icon,
	 * derives the format and sets up the quality button before rebuilding the info line.
	 */
	public void updateSongUI(Song song) {
		if (!isNeedProcess()) {
			return;
		}
		mCurrentSong = song;
		if (song != null && mAppContext.status.source.source != Source.SOURCE.linein) {
			String track = song.getTitle();
			mTVTrack.setText(track);

			if (!TextUtils.isEmpty(song.artist)) {
				String artist = song.artist;
				mTVArtist.setText("" + artist);
			} else {
				String artist = getResources().getString(R.string.noartist);
				mTVArtist.setText("" + artist);
			}
			if (!TextUtils.isEmpty(song.album)) {
				String album = song.album;
				mTVAlbum.setText(album);
			} else {
				String album = getResources().getString(R.string.noalbum);
				mTVAlbum.setText(album);
			}
		} else {
			mTVTrack.setText(getString(R.string.track));
			mTVArtist.setText(getResources().getString(R.string.artist));
			mTVAlbum.setText(getString(R.string.album));
		}
		if (song != null) {
			UrlParse urlParse = UrlParse.parse(song.file);
			// Only URL_TYPE_HIFI marks a hifi song. XIAMI, XM_Music and XM_Radio preset the format to MP3.
			mIsHifiSong = false;
			mSouceImage.setVisibility(View.VISIBLE);
			// Source checks come before the parsed URL type: DLNA render, AirPlay and line-in
			// decide the icon regardless of the file, and a comment of exactly "client=upmpdcli;"
			// also shows the DLNA icon.
			if (mAppContext.status.source.source == Source.SOURCE.upnp_render) {
				mSouceImage.setVisibility(View.VISIBLE);
				mSouceImage.setImageResource(R.drawable.icon_dlna);
			} else if (mAppContext.status.source.source == Source.SOURCE.airplay) {
				mSouceImage.setVisibility(View.VISIBLE);
				mSouceImage.setImageResource(R.drawable.icon_airplay);
			} else if (mAppContext.status.source.source == Source.SOURCE.linein) {
				mSouceImage.setVisibility(View.INVISIBLE);
				mImageViewCover.setImageResource(R.drawable.icon_line_in);
				if (getActivity() != null && getResources() != null) {
					Bitmap bkgBmp = BitmapFactory.decodeResource(
							getResources(), R.drawable.icon_music);
					bkgBmp = UtilHelp.blurBitmap(getActivity(), bkgBmp);
					mSupportFragmentManage.changeBackgroundImage(bkgBmp);
				}
			}

			else if (mAppContext.mCurrentSong != null
					&& !TextUtils.isEmpty(mAppContext.mCurrentSong.comment)
					&& mAppContext.mCurrentSong.comment
							.compareTo("client=upmpdcli;") == 0) {
				mSouceImage.setVisibility(View.VISIBLE);
				mSouceImage.setImageResource(R.drawable.icon_dlna);
			} else {
				mSouceImage.setVisibility(View.VISIBLE);
				switch (urlParse.type) {
				case UrlParse.URL_TYPE_HIFI:
					mSouceImage.setImageResource(R.drawable.icon_ce_4);
					mIsHifiSong = true;
					break;
				case UrlParse.URL_TYPE_PHONE:
					mSouceImage.setImageResource(R.drawable.icon_ce_2);
					break;
				case UrlParse.URL_TYPE_DEVICE:
					mSouceImage.setImageResource(R.drawable.icon_ce_3);
					break;
				case UrlParse.URL_TYPE_XIAMI:
					mSouceImage.setImageResource(R.drawable.icon_ce_5);
					mSongFormat = "MP3";
					break;
				case UrlParse.URL_TYPE_XM_Music:
				case UrlParse.URL_TYPE_XM_Radio:
					mSouceImage.setImageResource(R.drawable.icon_ce_6);
					mSongFormat = "MP3";
					break;
				case UrlParse.URL_TYPE_IDADDY:
					mSouceImage.setImageResource(R.drawable.icon_idaddy);
					break;
				default:
					// Addresses in 192.168.x.x on port 6620 get the same icon as URL_TYPE_PHONE.
					if (mCurrentSong.file.indexOf("http://192.168.") != -1
							&& mCurrentSong.file.indexOf(":6620/") != -1) {
						mSouceImage.setImageResource(R.drawable.icon_ce_2);
					} else {
						mSouceImage.setImageResource(R.drawable.icon_track);
					}
					break;
				}
			}
			// A format that is empty or starts with a digit is ignored and the previous value
			// kept, so an MP3 preset from the switch above survives.
			String curSongFormat = UtilHelp.getSongFormat(song);
			if (curSongFormat.equals("") || Character.isDigit(curSongFormat.charAt(0)) ) {
				curSongFormat = mSongFormat;
			} 
			if(!mSongFormat.equals(curSongFormat)) {
				mSongFormat = curSongFormat;
			}
			// A valid song comment shows the quality button and its quality overrides the format:
			// "streamQuality" on a hifi song means FLAC and the lossless label, "normal" means MP3
			// and the standard label. Non-hifi songs hide the button again and keep the info text
			// visible.
			if (song.isSongCommentValid()) {
				if (mButtonChangeQuality != null || mTvSongInfo != null) {
					mButtonChangeQuality.setVisibility(View.VISIBLE);
					if (Str.isEqual(song.songComment.getQuality(),
							"streamQuality") && mIsHifiSong) {
						mButtonChangeQuality
								.setText(R.string.non_destructive_quality);
						mCurrentHifiQuality = "streamQuality";
						mSongFormat = "FLAC";
						mHighQaulityAvalible = true;
					}
					else if (Str.isEqual(song.songComment.getQuality(),
							"normal")) {
						mButtonChangeQuality
								.setText(R.string.standard_quality);
						mCurrentHifiQuality = "normal";

						mSongFormat = "MP3";
					}
					if (!mIsHifiSong) {
						mTvSongInfo.setVisibility(View.VISIBLE);
						mButtonChangeQuality.setVisibility(View.GONE);
					}
				}
			} else {
				mButtonChangeQuality.setVisibility(View.GONE);
			}
			updateDisplaySongInfo();
		} else {
			resetSongInfo();
			updateDisplaySongInfo();
		}
	}

	/**
	 * Zeros the cached times, both labels and both seek bar progress values; the views must
	 * already be bound.
	 */
	private void resetPlayTime() {
		mTotalTime = 0;
		mCurrTime = 0;
		mTVTotalTime.setText(convertPlaytimeToString(mTotalTime));
		mTVCurTime.setText(String.format("%s",
				convertPlaytimeToString(mCurrTime)));
		mSeekBarPlayTime.setProgress(0);
		mSeekBarPlayTime.setSecondaryProgress(0);
	}

	/**
	 * Formats seconds: above an hour as h:mm:ss (3725 gives "1:02:05"), above ten minutes as mm:ss
	 * (754 gives "12:34"), otherwise m:ss (65 gives "1:05"). Exactly 3600 falls in the middle
	 * branch as "60:00".
	 */
	String convertPlaytimeToString(int time) {
		if (time > 3600) {
			return String.format("%d:%02d:%02d", time / 3600,
					(time % 3600) / 60, time % 60);

		} else if (time > 600) {
			return String.format("%02d:%02d", time / 60, time % 60);
		} else {
			return String.format("%d:%02d", time / 60, time % 60);
		}

	}

	/**
	 * changeBackground is skipped while the page is hidden, so the cached cover is reapplied when
	 * the page resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mBitmapCover != null) {
			changeBackground(mBitmapCover);
		}

	}

	/**
	 * Drops the cached cover reference without recycling it and requests a garbage collection.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBitmapCover != null && !mBitmapCover.isRecycled()) {
			mBitmapCover = null;
			System.gc();
		}
	}
}
