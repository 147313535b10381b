/*
 * Shows a pull-to-refresh list of audio contents fetched in batches from
 * AudioInfoManager.getAudioContentHot and cached in ACache under one key, and starts their
 * playback. loadRadios fills mOriListRadio from the cache or the network, updateRadioListUi wraps
 * it in listRadio with an extra leading and trailing row, and the adapter renders listRadio. Click
 * handlers map list positions back into listRadio, then either queue every content row through the
 * app's pending-play manager or play one row over MPD requests. The mLoading flag drops any load
 * requested while one is in flight, and initViews resets the paging and retry state.
 */
package com.minelix.solo.idaddy.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minelix.ams501lib.communicate.data.DeviceIdleInfo;
import com.minelix.library.basis.Log;
import com.minelix.library.framework.OnDialogDestroyListener;
import com.minelix.library.mpd.EasyMpdDataCallback;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.SongId;
import com.minelix.library.mpd.data.XimalayaExtra;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.util.EasyRunnable;
import com.minelix.solo.R;
import com.minelix.solo.adapter.CommonBatchEditListItemInfo;
import com.minelix.solo.adapter.ListItemType;
import com.minelix.solo.fragment.BaseSupportFragment;
import com.minelix.solo.fragment.CommonBatchEditFragment;
import com.minelix.solo.fragment.EditNetworkDialog;
import com.minelix.solo.idaddy.adapter.IdaddyRadioListAdapter;
import com.minelix.solo.idaddy.adapter.IdaddyRadioListItemInfo;
import com.minelix.solo.idaddy.audioinfo.AudioInfoManager;
import com.minelix.solo.idaddy.audioinfo.model.AudioContent;
import com.minelix.solo.idaddy.audioinfo.model.AudioInfos;
import com.minelix.solo.idaddy.net.OnCommonResult;
import com.minelix.solo.idaddy.tools.ACache;
import com.minelix.solo.util.CheckLineinAgent;
import com.minelix.solo.util.CheckPlayObject;
import com.minelix.solo.util.FavoriteManager;
import com.minelix.solo.util.FavoriteTrack;
import com.minelix.solo.util.PendingPlayObject;
import com.minelix.solo.util.PendingPlaySong;
import com.minelix.solo.util.PendingPlaySongList;
import com.minelix.solo.util.PubInterface;
import com.minelix.solo.util.SOURCE_TYPE;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Network and MPD callbacks can arrive after the view is gone, so each one checks isViewDestroyed
 * before touching views or lists.
 */
public class IdaddyHostListFragment extends BaseSupportFragment {
	private static final String TAG = "IdaddyHostListFragment";
	public final static int RADIO_TYPE_National = 1;
	public final static int RADIO_TYPE_Province = 2;
	public final static int RADIO_TYPE_Network = 3;

	/**
	 * Rows as displayed: index 0 is the extra leading row, then one row per content, then the
	 * trailing row; click, edit and play code all index into this list.
	 */
	protected List<IdaddyRadioListItemInfo> listRadio;
	protected IdaddyAlbumListAdapter mRadioAdapter;
	protected ListView list_radio;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Accumulates every content fetched since the last reset; this is what gets written to the
	 * cache, so a later cache hit restores all loaded batches, not just the last one.
	 */
	private AudioInfos audioInfosTotal;
	View mListEmptyView;
	View mListErrorView;
	private int mProvinceCode = -1;
	private int mRadioType = -1;
	private boolean first;
	int mCurrentPage;
	/**
	 * Set to the number of contents in the most recent successful batch rather than a page count.
	 */
	int mTotalPage;
	/**
	 * True while a network fetch is in flight; loadRadios returns at once while it is set, and
	 * both result callbacks clear it.
	 */
	private boolean mLoading;
	private boolean mIfNeedChangeMainTile;
	private String mMainTitle;

	private boolean mIsShowSearchResult = false;
	private String mKeyWord;
	String AddtoQueueString = "";
	private boolean flag_play;
	/**
	 * When true, loadRadios skips the cache and always goes to the network; both result callbacks
	 * clear it again.
	 */
	private boolean mIsPullRefresh = false;
	private Handler mHandler = new Handler();
	/**
	 * Raw contents in load order; its size also serves as the offset for the next batch.
	 */
	List<AudioContent> mOriListRadio;

	/**
	 * Play-all ignores the tapped position and always starts from the first content row of
	 * listRadio.
	 */
	IdaddyRadioListAdapter.OnButtonClickListener mOnButtonClickListener = new IdaddyRadioListAdapter.OnButtonClickListener() {
		@Override
		public void onClickPlayAll(int position) {
			onClickPlay(getFirstContentPosition(), true);
		}

		@Override
		public void onClickEdit(int position) {
			// Position 0 is the leading row, whose edit button opens batch editing of all content
			// rows; any other row opens the single-item dialog instead.
			if (position == 0) {
				CommonBatchEditFragment fragment = new CommonBatchEditFragment();
				mSupportFragmentManage.removeFragment(fragment);
				List<CommonBatchEditListItemInfo> list = new ArrayList<CommonBatchEditListItemInfo>();
				for (IdaddyRadioListItemInfo info : listRadio) {
					if (info.type != ListItemType.CONTENT) {
						continue;
					}
					list.add(new CommonBatchEditListItemInfo(info.getName(), info.aritst,
							null, info.playUrl, info.coverUrl,
							SOURCE_TYPE.SOURCE_TYPE_XM, 0,
							info.netSongId,info.program_schedule_id));
				}
				fragment.setInfoList(list);
				showNewFragment(fragment);
			} else {
				openEditDialog(position);
			}
		}

		@Override
		public void onClickAdd(int position) {

		}

		@Override
		public void onCoverDrawableNull(int position) {

		}
	};

	EditNetworkDialog mEditNetworkDialog;
	IdaddyRadioListItemInfo mCurrentXmRadioListItemInfo;
	FavoriteManager mFavoriteManager;
	FavoriteManager.OnFavoriteChangeListener mOnFavoriteChangeListener = new FavoriteManager.OnFavoriteChangeListener() {
		@Override
		public void onFavoriteChange() {
			// Changes made while the fragment is visible are ignored here; only while paused is
			// mIsNeedUpdateFavorite raised.
			if (mIsPaused) {
				mIsNeedUpdateFavorite = true;
			}
		}
	};

	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);

		// Resetting mLoading here matters: a fetch that completes after the view is destroyed
		// returns early without clearing it, which would otherwise block every later load.
		mCurrentPage = 1;
		mTotalPage = 0;
		mLoading = false;
		first = true;
		mDownloadIndex = 0;
		mIsDownloadLocked = false;
		mIsDownloadReset = false;
		mReloadCount = 0;
		audioInfosTotal = new AudioInfos();
		listRadio = new ArrayList<IdaddyRadioListItemInfo>();
		mOriListRadio = new ArrayList<AudioContent>();
		mRadioAdapter = null;
		mFavoriteManager = mAppContext.mFavoriteManager;
		// Paired with the removal in onDestroyView so the manager does not keep calling into a
		// dead view.
		mFavoriteManager.addOnFavoriteChangeListener(mOnFavoriteChangeListener);

		InitAllView(rootView);
	}

	public void setKeyWord(String keyword) {
		Log.d(TAG, "setKeyWord = " + keyword);
		mKeyWord = keyword;
		mTotalPage = 0;
		mCurrentPage = 0;
	}

	public void setShowSearchResult() {
		mIsShowSearchResult = true;
	}

	protected void InitAllView(View view) {
		mListEmptyView = view.findViewById(R.id.list_empty_view);
		mListErrorView = view.findViewById(R.id.list_error_view);

		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.list_pullList);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils
								.formatDateTime(
										getActivity().getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
						// 显示最后更新的时间
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Data is cleared only when no load is running; while one is, the
						// loadRadios call below returns immediately and the running load's result
						// is shown instead.
						if (!mLoading) {
							// 清空radio列表数据
							mOriListRadio.clear();
							// Both lists are cleared so the cache written after this fetch holds
							// only fresh data.
							audioInfosTotal.audioinfos.contents.clear();
							mDownloadIndex = 0;
							mCurrentPage = 1;
						}
						// Forces the network path, so a refresh never just redisplays the cached
						// contents.
						mIsPullRefresh = true;
						loadRadios(0);
					}
				});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// More is requested only when the loaded count is a multiple of 50,
						// meaning every batch so far came back full: with 100 items the next fetch
						// uses offset 100, with 73 nothing is fetched. The argument is an item
						// count, not a page number.
						Log.d(TAG, "mCurrentPage=" + mCurrentPage
								+ ",mTotalPage=" + mTotalPage);
						// 获取下一页数据
						if (0 == (mOriListRadio.size() % 50)) {
							mIsPullRefresh = true;
							loadRadios(mOriListRadio.size());
						}
					}
				});
		list_radio = mPullRefreshListView.getRefreshableView();
		list_radio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracting one turns the ListView position into a listRadio index: ListView
				// position 1 maps to the leading row (index 0), which doActionPlaySingle ignores,
				// and position 2 to the first content.
				onClickPlay(position - 1, false);
			}
		});
	}

	public void setIfNeedChangeMainTile(boolean b) {
		mIfNeedChangeMainTile = b;
	}

	public void setMainTitle(String mainTitle) {
		mMainTitle = mainTitle;
	}

	@Override
	protected void onVisible() {
		Log.d(TAG, getFragmentName() + " onVisible ");
		// A non-null adapter means the list was already filled, so becoming visible again does not
		// reload.
		if (mRadioAdapter != null) {
			return;
		}
		// Posting defers the load to a later turn of this Handler's looper instead of running it
		// inside the visibility callback.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				loadRadios(0);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		if (!isShowed()) {
			return;
		}

		// Loads only on the first shown resume; under a ViewPager, loading is left to onVisible
		// instead.
		if (first) {
			first = false;
			if (!mIsUnderViewPager) {
				loadRadios(0);
			}
		}

		mIsPaused = false;
		if (null != mSupportFragmentManage.getTitleBar()) {
			// Search results are shown without the title bar; otherwise the bar is shown, with the
			// main title applied first when requested.
			if (mIsShowSearchResult) {
				mSupportFragmentManage.getTitleBar().setVisible(false);
			} else {
				if (mIfNeedChangeMainTile) {
					mSupportFragmentManage.getTitleBar().setTitle(mMainTitle,
							0);
				}
				mSupportFragmentManage.getTitleBar().setVisible(true);
			}
		}
		if (null != mSupportFragmentManage.getBottomBar()) {
			mSupportFragmentManage.getBottomBar().setVisible(true);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		mIsPaused = true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		list_radio.setAdapter(null);
		mFavoriteManager.removeOnFavoriteChangeListener(mOnFavoriteChangeListener);
		// With the adapter cleared, the next updateRadioListUi builds a fresh one for the new
		// ListView, and onVisible is allowed to load again.
		mRadioAdapter = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_xm_radio_list;
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	Drawable getDefaultCoverImage() {
		// Returns null instead of reading resources while the fragment has no activity.
		if (getActivity() == null) {
			return null;
		}
		return getResources().getDrawable(R.drawable.icon_music);
	}

	public void openEditDialog(int position) {
		// Opens nothing while a dialog is already up; the destroy listener clears the field so a
		// later tap can open a new one.
		if (null == this.mEditNetworkDialog) {
			this.mEditNetworkDialog = new EditNetworkDialog();
			this.mEditNetworkDialog
					.setOnDialogDestroyListener(new OnDialogDestroyListener() {
						@Override
						public void onDestroy() {
							mEditNetworkDialog = null;
						}
					});
			this.mEditNetworkDialog
					.setOnClickBtnListener(new EditNetworkDialog.OnClickBtnListener() {
						@Override
						public void onClickBtnDownload() {
							// do nothing
						}

						@Override
						public void onClickBtnFavorite() {
							// Acts on the row captured when the dialog opened. The track is built
							// from the same fields as when the dialog opened, so exist matches it;
							// an existing favorite is removed, otherwise added, then saved, and
							// the checkbox is set from the stored state.
							IdaddyRadioListItemInfo info = mCurrentXmRadioListItemInfo;
							FavoriteTrack track = new FavoriteTrack(
									info.aritst, "", info.name,
									info.playUrl,
									info.coverUrl, SOURCE_TYPE.SOURCE_TYPE_IDADDY,
									info.netSongId);
							track.setScheduleId(info.program_schedule_id);
							if (mFavoriteManager.exist(track)) {
								mFavoriteManager.remove(
										track,
										mOnFavoriteChangeListener);
							} else {
								mFavoriteManager.add(
										track,
										mOnFavoriteChangeListener);
							}
							mFavoriteManager.save();

							if (mFavoriteManager.exist(track)) {
								mEditNetworkDialog.setBtnFavoriteChecked(true);
							} else {
								mEditNetworkDialog.setBtnFavoriteChecked(false);
							}
							mSupportFragmentManage.Toast(
									getString(R.string.favorite_success), 0);
						}
					});
			this.mEditNetworkDialog.setBtnDownloadVisible(false);
			// Captured before show so the favorite button acts on the row that opened the dialog.
			mCurrentXmRadioListItemInfo = this.listRadio.get(position);
			IdaddyRadioListItemInfo info = this.mCurrentXmRadioListItemInfo;
			FavoriteTrack track = new FavoriteTrack(info.aritst, "",
					info.name, info.playUrl,
					info.coverUrl, SOURCE_TYPE.SOURCE_TYPE_IDADDY, info.netSongId);
			track.setScheduleId(info.program_schedule_id);
			// Initial checkbox state reflects whether this row is already a favorite.
			if (mFavoriteManager.exist(track)) {
				mEditNetworkDialog.setBtnFavoriteChecked(true);
			} else {
				mEditNetworkDialog.setBtnFavoriteChecked(false);
			}
			mEditNetworkDialog.show(mFragmentManager);
		}
	}

	/**
	 * Rebuilds listRadio from scratch on every call. With contents c1..c3 it becomes [leading, c1,
	 * c2, c3, trailing], and the trailing row is built with 4, the size just before it is added.
	 * With no contents it stays empty, so the list's empty or error view can show.
	 */
	protected void updateRadioListUi(List<AudioContent> radios) {
		listRadio.clear();
		if (radios.size() > 0) {
			listRadio.add(new IdaddyRadioListItemInfo());
		}
		for (AudioContent AudioContent : radios) {
			String agestr = "";
			if (null != AudioContent) {
				// Age range text, for example "3-6" when age_from is 3 and age_to is 6.
				agestr = AudioContent.age_from + "-" + AudioContent.age_to;
			}
			IdaddyRadioListItemInfo item;
			item = new IdaddyRadioListItemInfo(AudioContent.name, AudioContent.author, null, agestr,
					AudioContent.description, AudioContent.icon, AudioContent.play_url, 0,
					AudioContent.duration);

			listRadio.add(item);
		}

		if (!listRadio.isEmpty()) {
			listRadio.add(new IdaddyRadioListItemInfo(listRadio.size()));
		}


		// The adapter is created and bound once; later calls hand the same rebuilt list to
		// refresh.
		if (mRadioAdapter == null) {
			mRadioAdapter = new IdaddyAlbumListAdapter(getActivity(),listRadio);
			mRadioAdapter.setOnButtonClickListener(mOnButtonClickListener);
			list_radio.setAdapter(mRadioAdapter);
		} else {
			mRadioAdapter.refresh(listRadio);
		}
	}

	public void setRadioType(int type) {
		mRadioType = type;
	}

	public void setProvinceCode(int code) {
		mProvinceCode = code;
	}

	@Override
	public void setIsUnderViewPager(boolean isUnderViewPager) {
		mIsUnderViewPager = isUnderViewPager;
	}

	/**
	 * The argument is an item offset passed straight to getAudioContentHot. The cache is used only
	 * when no pull refresh is pending and it holds a non-empty content list; otherwise one network
	 * fetch starts.
	 */
	public void loadRadios(int page) {
		if (mLoading) {
			return;
		}
		AudioInfos audioInfos = (AudioInfos) ACache.get(getActivity()).getAsObject("getAudioContentHot");
		if (mIsPullRefresh || audioInfos == null || audioInfos.audioinfos == null ||
				audioInfos.audioinfos.contents == null || audioInfos.audioinfos.contents.isEmpty()) {
			mLoading = true;
			AudioInfoManager.getInstance(getActivity()).getAudioContentHot(page,AudioInfoManager.VERBOSE,new OnCommonResult<AudioInfos>() {
				@Override
				public void setOnResult(boolean success, com.minelix.solo.idaddy.audioinfo.model.AudioInfos audioInfos) {
					if (isViewDestroyed()) {
						return;
					}
					// 更新总页数
					if (null != audioInfos && audioInfos.audioinfos.contents != null) {
						// Holds the size of this batch only, not a running total.
						mTotalPage = audioInfos.audioinfos.contents.size();
					}
					if (audioInfos != null && audioInfos.audioinfos.contents != null) {
						// Appends the batch, mirrors it into audioInfosTotal and rewrites the
						// cache with the running total; after batches of 50 and 20 the cache holds
						// 70 contents.
						mOriListRadio.addAll(audioInfos.audioinfos.contents);
						list_radio.setEmptyView(mListEmptyView);
						audioInfosTotal.audioinfos.contents.addAll(audioInfos.audioinfos.contents);
						ACache.get(getActivity()).remove("getAudioContentHot");
						ACache.get(getActivity()).put("getAudioContentHot", audioInfosTotal);
						updateRadioListUi(mOriListRadio);
						mCurrentPage = 2;
					}

					// Cleared whether or not the response carried contents, so an empty result
					// still ends the refresh spinner and unlocks loading.
					mLoading = false;
					mIsPullRefresh = false;
					mReloadCount = 0;
					mPullRefreshListView.onRefreshComplete();
				}

				@Override
				public void onFailedResult(String hints) {
					if (isViewDestroyed()) {
						return;
					}
					mLoading = false;	//NOTE: 必须设置成false,否则不能使用上提加载更多功能
					// Cleared before the retry below, so a retry takes the cache path when the
					// cache holds contents and only refetches when it is empty.
					mIsPullRefresh = false;

					// The count starts at 0, so the first two failures in a row retry and the third
					// shows the error view. That is three attempts in all. Retries always start
					// again from 0, and the count is reset by each successful load.
					mReloadCount = mReloadCount + 1;
					if (mReloadCount < 3) {
						loadRadios(0);
					} else {
						list_radio.setEmptyView(mListErrorView);
						// Rows already loaded stay; with none, the adapter has no rows and the
						// error view becomes visible.
						updateRadioListUi(mOriListRadio);
					}

					mPullRefreshListView.onRefreshComplete();
				}
			});
		}else {
			// Cache hit: both lists are replaced, not appended to, with the cached contents, and
			// no network call is made.
			mOriListRadio.clear();
			mOriListRadio.addAll(audioInfos.audioinfos.contents);
			audioInfosTotal.audioinfos.contents.clear();
			audioInfosTotal.audioinfos.contents.addAll(audioInfos.audioinfos.contents);
			list_radio.setEmptyView(mListEmptyView);
			updateRadioListUi(mOriListRadio);
		}
	}

	/**
	 * Counts CONTENT rows at indexes below position, turning a listRadio index into an index among
	 * contents only. If only index 0 is non-content, position 3 counts rows 1 and 2 and returns 2,
	 * while position 1 returns 0.
	 */
	int getMappedContentPosition(int position) {
		int sneakMappedContent = 0;
		for (int i = 0; i < listRadio.size(); i++) {
			if (i > position) {
				break;
			}
			IdaddyRadioListItemInfo info = listRadio.get(i);
			if (info.type != ListItemType.CONTENT) {
				continue;
			}
			if (i >= position) {
				break;
			}
			sneakMappedContent++;
		}
		return sneakMappedContent;
	}

	/**
	 * Returns the listRadio index of the first CONTENT row, or -1 when there is none.
	 */
	int getFirstContentPosition() {
		int position = -1;
		for (int i = 0; i < listRadio.size(); i++) {
			IdaddyRadioListItemInfo info = listRadio.get(i);
			if (info.type != ListItemType.CONTENT) {
				continue;
			}
			position = i;
			break;
		}
		return position;
	}

	public void onClickPlay(final int position, final boolean isPlayAll) {
		// Playback runs only through CheckLineinAgent.startCheck; the position is handed in as
		// EasyRunnable's mObject1 and read back inside run.
		CheckLineinAgent lineinAgent = new CheckLineinAgent(mFragment);
		lineinAgent.setFragmentManager(getFragmentManager());
		lineinAgent.setSupportFragmentManage(mSupportFragmentManage);
		lineinAgent.startCheck(new EasyRunnable(position) {
			@Override
			public void run() {
				int position = (int) mObject1;
				if (!isPlayAll) {
					doActionPlaySingle(position);
				} else {
					doActionPlay(position);
				}
			}
		}, 300);
	}

	/**
	 * Plays one row through mAppContext.doActionPlaySingle, filling the song fields inside the
	 * callback passed to it. Position 0, the leading row, is ignored, and a missing or non-content
	 * row shows the no-track toast.
	 */
	protected void doActionPlaySingle(int position) {
		boolean existContent = false;
		for (IdaddyRadioListItemInfo info : listRadio) {
			if (info.type == ListItemType.CONTENT) {
				existContent = true;
				break;
			}
		}
		if (position == 0) {
			return;
		}
		if (!existContent) {
			mSupportFragmentManage.Toast("没有曲目", 0);
			return;
		}

		final IdaddyRadioListItemInfo info = listRadio.get(position);
		if (null == info || info.type != ListItemType.CONTENT) {
			mSupportFragmentManage.Toast("没有曲目", 0);
			return;
		}
		mAppContext.doActionPlaySingle(new PubInterface.ISetPendingPlaySong() {
			@Override
			public void OnSetPendingPlaySong(PendingPlaySong song) {
				song.playUrl = info.playUrl;
				song.album = null;
				song.artist = info.aritst;
				song.track = info.name;
				song.coverUrl = info.coverUrl;
				song.netSongId = 0;
				song.sourceType = SOURCE_TYPE.SOURCE_TYPE_IDADDY;
				song.netSongId = info.netSongId;
			}
		});
	}

	/**
	 * Replaces the play queue with every content row in list order. Old line-in pending work is
	 * dropped, and CLEAR_PENDING then CLEAR_PLAY_QUEUE are queued ahead of the new list.
	 */
	public void doActionPlay(int position) {
		boolean existContent = false;
		for (IdaddyRadioListItemInfo info : listRadio) {
			if (info.type == ListItemType.CONTENT) {
				existContent = true;
				break;
			}
		}
		if (!existContent) {
			mSupportFragmentManage.Toast("没有曲目", 0);
			return;
		}
		mAppContext.mPendingAfterLineinManager.dropOld();
		mAppContext.mPendingPlayManager
				.addRequest(new PendingPlayObject(
						PendingPlayObject.TYPE.CLEAR_PENDING));
		mAppContext.mPendingPlayManager
				.addRequest(new PendingPlayObject(
						PendingPlayObject.TYPE.CLEAR_PLAY_QUEUE));
		PendingPlaySongList pendingPlaySongList = new PendingPlaySongList();
		pendingPlaySongList.isGetPlayUrl = true;
		pendingPlaySongList.isAddToPlayQueue = true;
		pendingPlaySongList.isAddTag = true;
		pendingPlaySongList.isSaveToCache = true;
		// startPos indexes the content-only list built below, hence the mapping; play-all passes
		// the first content index, which maps to 0.
		pendingPlaySongList.startPos = getMappedContentPosition(position);
		pendingPlaySongList.checkPlayObject = new CheckPlayObject();
		ArrayList<PendingPlaySong> list = pendingPlaySongList.pendingPlaySongList;
		for (IdaddyRadioListItemInfo info : listRadio) {
			if (info.type != ListItemType.CONTENT) {
				continue;
			}
			PendingPlaySong song = new PendingPlaySong();
			song.playUrl = info.playUrl ;

			song.album = null;
			song.artist = info.aritst;
			song.track = info.name;
			song.coverUrl = info.coverUrl;
			song.netSongId = 0;
			song.sourceType = SOURCE_TYPE.SOURCE_TYPE_IDADDY;
			song.netSongId = info.netSongId;
			song.netSongId = info.netSongId;
			// Each song carries its schedule id in the extra so it stays linked to its program.
			song.extra = new XimalayaExtra("radio", info.program_schedule_id);
			list.add(song);
		}
		mAppContext.mPendingPlayManager.addRequest(pendingPlaySongList);

		// The same list object is also handed to the phone playlist manager.
		mAppContext.mPhonePlaylistManager.setPlaylist(pendingPlaySongList);
	}

	/**
	 * Plays one row directly on the MPD player in three chained steps: addonce with the URL
	 * returns a song id, addtagidonce attaches title and cover, then playSong starts it. Playback
	 * is refused while line-in plays in car mode, and positions past the end of listRadio are
	 * ignored.
	 */
	public void onClickPlaySingle(final int position) {
		if (mAppContext.mLineinPlay
				&& mAppContext.mLineinMode == DeviceIdleInfo.LINEIN_MODE.car) {
			mSupportFragmentManage.Toast(getResources().getString(
					R.string.warning_linein_play), 0);
			return;
		}
		HashMap<String, Object> params;
		if (position < listRadio.size()) {
			AddtoQueueString = "Track: " + listRadio.get(position).name;

			params = new HashMap<String, Object>();
			params.put("URL",listRadio.get(position).playUrl);

			final IdaddyRadioListItemInfo mSong = listRadio.get(position);
			MpdCommonRequest
					.addonce(params, new EasyMpdDataCallback<SongId>((mSong)) {
						@Override
						public void onSuccess(SongId result) {
							if (isViewDestroyed()) {
								return;
							}
							// An invalid id stops the chain here with a toast; nothing is tagged
							// or played.
							if (result.isValid()) {
								mSupportFragmentManage.Toast(
										R.string.addsuccess, AddtoQueueString,
										R.drawable.icon_toast);

								IdaddyRadioListItemInfo mObject2 = (IdaddyRadioListItemInfo) mObject1;
								HashMap<String, Object> params = new HashMap<String, Object>();
								params.put("ID", result.getSongId());
								params.put("TITLE", mObject2.name);
								params.put("ALBUMURI", mObject2.coverUrl);
								MpdCommonRequest
										.addtagidonce(
												params,
												new EasyMpdDataCallback<MpdResponse>(
														result) {
													@Override
													public void onSuccess(
															MpdResponse result) {
														if (isViewDestroyed()) {
															return;
														}
														SongId mObject2 = (SongId) mObject1;
														playSong(mObject2
																.getSongId());
													}

													@Override
													public void onError(
															int errorCode,
															String description) {
														if (isViewDestroyed()) {
															return;
														}
														mSupportFragmentManage
																.toast("无法添加标签,错误码="
																		+ errorCode
																		+ ",消息="
																		+ description);
														SongId mObject2 = (SongId) mObject1;
														playSong(mObject2
																.getSongId());
													}
												});
							} else {
								mSupportFragmentManage
										.Toast("无效的歌曲ID", R.drawable.icon_toast);
							}
						}

						@Override
						public void onError(int errorCode, String description) {
							if (isViewDestroyed()) {
								return;
							}
							mSupportFragmentManage.toast("无法获取歌曲ID,错误码="
									+ errorCode + ",消息=" + description);
						}
					});
		}
	}

	/**
	 * Sends playid for an MPD song id; only a failure gives the user feedback.
	 */
	public void playSong(int id) {
		HashMap<String, Object> playidParam = new HashMap<String, Object>();

		playidParam.put("ID", id);
		MpdCommonRequest.playid(playidParam, new IMpdDataCallback<MpdResponse>() {
			@Override
			public void onSuccess(MpdResponse result) {
				if (isViewDestroyed()) {
					return;
				}
			}

			@Override
			public void onError(int errorCode, String description) {
				if (isViewDestroyed()) {
					return;
				}
				mSupportFragmentManage.Toast("无法发送播放命令",
						R.drawable.icon_toast);
			}
		});
	}

	/**
	 * Consecutive failed fetches, reset on every successful load; it drives the retry limit in
	 * onFailedResult.
	 */
	int mReloadCount = 0;

	/**
	 * When true, the first resume does not load and loading is triggered from onVisible instead.
	 */
	boolean mIsUnderViewPager;

	boolean mIsNeedUpdateFavorite;

	boolean mIsPaused;

	boolean mIsDownloadLocked;
	int mDownloadIndex;
	boolean mIsDownloadReset;

	/**
	 * Same rows as IdaddyRadioListAdapter, but with an empty bottom text for every position.
	 */
	class IdaddyAlbumListAdapter extends IdaddyRadioListAdapter {
		public IdaddyAlbumListAdapter(Context context, List<? extends IdaddyRadioListItemInfo> data) {
			super(context, data);
		}

		@Override
		public String getBottomText(int position) {
			return "";
		}
	}
}
