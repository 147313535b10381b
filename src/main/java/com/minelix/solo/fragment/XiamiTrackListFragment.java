/*
 * Shows the songs of one album, collect list, rank, radio or keyword search in a pull-to-refresh
 * list, and lets the user play, queue, favorite or download them. The caller picks the source with
 * setTrackType and the matching id, type or keyword setter. The first visible onResume then sends
 * the request. Each successful response appends its songs to mOriListTrack, and updateTrackListUi
 * rebuilds the rows in listTrack (a header, one row per song, an optional footer) from the whole
 * list. loadTrackPlayUrls then fills in the missing play urls one song at a time. Batch actions
 * turn the rows into CommonBatchEditListItemInfo items through doData, and hand them to the app's
 * pending-play, playlist, favorite and download managers.
 */
package com.minelix.solo.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.minelix.dms500phone.upnp.UPnPGlobal;
import com.minelix.dms500phone.upnp.utils.MD5Util;
import com.minelix.dms500phone.upnp.utils.NetworkUtils;
import com.minelix.dms500phone.upnp.utils.StringUtils;
import com.minelix.library.basis.Log;
import com.minelix.library.framework.OnDialogDestroyListener;
import com.minelix.library.mpd.EasyMpdDataCallback;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.SongComment;
import com.minelix.library.mpd.data.SongId;
import com.minelix.library.mpd.data.XimalayaExtra;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.util.EasyRunnable;
import com.minelix.solo.R;
import com.minelix.solo.adapter.CommonBatchEditListItemInfo;
import com.minelix.solo.adapter.HifiTrackListAdapter;
import com.minelix.solo.adapter.HifiTrackListItemInfo;
import com.minelix.solo.adapter.ListItemType;
import com.minelix.solo.hifi.EasyHifiDataCallback;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.data.AccountInfo;
import com.minelix.solo.util.CheckLineinAgent;
import com.minelix.solo.util.CheckPlayObject;
import com.minelix.solo.util.DownloadSongInfo;
import com.minelix.solo.util.DownloadSongManager;
import com.minelix.solo.util.DownloadedFile;
import com.minelix.solo.util.DownloadedFileManager;
import com.minelix.solo.util.FavoriteManager;
import com.minelix.solo.util.FavoriteTrack;
import com.minelix.solo.util.PendingPlayObject;
import com.minelix.solo.util.PendingPlaySong;
import com.minelix.solo.util.PendingPlaySongList;
import com.minelix.solo.util.PubInterface;
import com.minelix.solo.util.SOURCE_TYPE;
import com.minelix.solo.xiami.IXiamiDataCallback;
import com.minelix.solo.xiami.XiamiCommonRequest;
import com.minelix.solo.xiami.data.AlbumDetail;
import com.minelix.solo.xiami.data.CollectDetail;
import com.minelix.solo.xiami.data.RadioDetail;
import com.minelix.solo.xiami.data.RankDetail;
import com.minelix.solo.xiami.data.Song;
import com.minelix.solo.xiami.data.SongDetail;
import com.minelix.solo.xiami.data.SongList;
import com.minelix.solo.xiami.util.XiamiTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * The source fields (type, album id, list id, rank type, radio id, keyword) must be set before the
 * fragment first resumes while shown. That resume sends the only automatic request, and it reads
 * those fields.
 */
public class XiamiTrackListFragment extends TrackListFragmentBase {
  private static final String TAG = "XiamiTrackListFragment";
  /**
   * Rows handed to the adapter, which reports positions as indexes into this list. When any song
   * exists, index 0 is a header row, then one CONTENT row per song, then usually a footer row that
   * carries a count.
   */
  protected List<HifiTrackListItemInfo> listTrack;
  protected ListView list_Track;
  /**
   * Selects which request the load dispatch in onResume and in pull-to-refresh sends. A null type
   * sends nothing.
   */
  public enum TRACK_TYPE {
    TRACK_TYPE_UnderAlbum,
    TRACK_TYPE_UnderList,
    TRACK_TYPE_UnderRank,
    TRACK_TYPE_UnderRadio,
    TRACK_TYPE_UnderSearch,
  };
  TRACK_TYPE mTrackType;
  /**
   * True until the first visible onResume has started a load, so returning to this fragment later
   * does not request again.
   */
  private boolean first;

  /**
   * -1 is the value sent in the request when setAlbumId was never called. The same holds for
   * mListId and mRadioId below.
   */
  private long mAlbumId = -1;
  private long mListId = -1;
  private String mStrType = null;
  private long mRadioId = -1;
  boolean mIsDownloadLocked = false;
  /**
   * Search page number. loadTracksUnderSearch increments it before each request and
   * pull-to-refresh sets it back to 1.
   */
  private int mPageIndex = 1;
  /**
   * Set when a request is sent and cleared in both of its callbacks, so a second load call made
   * meanwhile returns at once instead of appending a duplicate batch of songs.
   */
  private boolean mLoading;
  /**
   * Assigned only from the search response's isMore(). It gates load-more on reaching the last
   * item and decides whether a search footer is added.
   */
  private boolean mHasMore = false;
  /**
   * Spinner that keeps spinning until a load succeeds. The error callbacks do not hide it.
   */
  View mViewBusy;


  private boolean flag_play;
  View mListEmptyView;
  View mListErrorView;
  int mAddedIndex = 0;
  protected HifiTrackListAdapter mTrackAdapter;
  private String mMainTitle;
  private String mSubTitleStr;
  private boolean mIfNeedSubTitle;
  /**
   * True while a song detail request from loadTrackPlayUrls is in flight, so that only one fetch
   * chain runs at a time.
   */
  private boolean mLoadingPlayUrls;
  boolean mIsPaused;
  private String mKeyWord;
  /**
   * Only setOriTrackLists assigns this. The search footer row shows it.
   */
  private int mTotalSearchTracks;
  /**
   * One entry per song that had no cached url when the rows were built. playUrl is null while not
   * yet fetched, the fetched url after success, and an empty string after a failed fetch, which
   * keeps the chain from asking again.
   */
  List<PlayUrlInfo> mPlayUrlList = new ArrayList<>();
  private LinearLayout mSubTitleBar;
  private PullToRefreshListView mPullRefreshListView;
  FavoriteManager mFavoriteManager;
  DownloadSongManager mDownloadSongManager;
  /**
   * Raw songs gathered from all responses since the last clear. Every success appends to it and
   * the rows are always rebuilt from the whole list, so it must be cleared before reloading the
   * same source.
   */
  List<Song> mOriListTrack;
  DownloadedFileManager mDownloadedFileManager;
  /**
   * Id of the song whose detail request is in flight, or -1 when none is left to fetch.
   */
  int mCurrentFetchSongId;
  /**
   * Text for the success toast of onClickPlaySingle, set just before its add request is sent.
   */
  String AddtoQueueString = "";
  /**
   * Created on the first openEditDialog and reset to null by the dialog's destroy listener, so the
   * next open builds a new dialog.
   */
  EditNetworkDialog mEditNetworkDialog;
  ChooseDownloadTypeDialog mChooseDownloadTypeDialog;
  /**
   * Row the edit dialog's buttons act on. openEditDialog replaces it on each call, so a reused
   * dialog acts on the latest row.
   */
  HifiTrackListItemInfo mCurrentHifiTrackListItemInfo;

  /**
   * Runs on each view creation. It resets the load flags and lists, drops the old adapter, and
   * registers the favorite listener that onDestroyView removes again.
   */
  @Override
  public void initViews(View fragmentRootView) {
    super.initViews(fragmentRootView);
    mLoading = false;
    first = true;
    flag_play = false;
    listTrack = new ArrayList<HifiTrackListItemInfo>();
    mOriListTrack = new ArrayList<Song>();
    mTrackAdapter = null;
    // The listener added here is removed in onDestroyView. Without that pairing the manager would
    // keep a reference to a fragment whose view is gone.
    mFavoriteManager = mAppContext.mFavoriteManager;
    mFavoriteManager.addOnFavoriteChangeListener(mOnFavoriteChangeListener);
    InitAllView(fragmentRootView);
  }

  /**
   * Wires the views and listeners. It must run after mFavoriteManager is set, and it reads
   * mCoverUrl, so any cover url has to be set before the view is created.
   */
  protected void InitAllView(View rootView) {
    mListEmptyView = rootView.findViewById(R.id.list_empty_view);
    mListErrorView = rootView.findViewById(R.id.list_error_view);
    // The spinner starts visible with its animation. Only a successful load clears the animation
    // and hides it.
    Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
    mViewBusy = rootView.findViewById(R.id.img_busy);
    mViewBusy.startAnimation(operatingAnim);
    mViewBusy.setVisibility(View.VISIBLE);

    mSubTitleBar = (LinearLayout) rootView.findViewById(R.id.sub_title_bar);
    // The sub title bar with its own back button and title is shown only when mIfNeedSubTitle is
    // true. Otherwise it keeps its layout visibility.
    if(mIfNeedSubTitle) {
      mSubTitleBar.setVisibility(View.VISIBLE);
      ImageButton imageButton = (ImageButton) rootView.findViewById(R.id.btn_back);
      imageButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mSupportFragmentManage.onFragmentPop();
        }
      });

      TextView textView = (TextView) rootView.findViewById(R.id.text_title);
      textView.setText(mSubTitleStr);
    }

    mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.list_track);
    // Pull-to-refresh reloads the current source from scratch. While a request is in flight, the
    // clear is skipped and the load call returns at its guard, so the pending request's callback
    // ends the refresh indicator.
    mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
      @Override
      public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // 下拉刷新的时候清空当前数据
        if(!mLoading) {//正在请求数据就不清了
          // Clearing is required because each success appends to mOriListTrack. Without it, a
          // refresh of a 10-song album would show 20 rows.
          mOriListTrack.clear();
          mPageIndex = 1;
        }
        if(mTrackType == TRACK_TYPE.TRACK_TYPE_UnderAlbum) {
          loadTracksUnderAlbum();
        } else if(mTrackType == TRACK_TYPE.TRACK_TYPE_UnderList) {
          loadTracksUnderList();
        } else if(mTrackType == TRACK_TYPE.TRACK_TYPE_UnderRank) {
          loadTracksUnderRank();
        } else if(mTrackType == TRACK_TYPE.TRACK_TYPE_UnderRadio) {
          loadTracksUnderRadio();
        } else if(mTrackType == TRACK_TYPE.TRACK_TYPE_UnderSearch) {
          loadTracksUnderSearch();
        }
        // Leaves multi-choose mode and unchecks every row when rows have already been shown, so no
        // stale selection survives the reload.
        if(mTrackAdapter != null) {
          mTrackAdapter.cancleMChose();
          canleCheck();
        }
      }
    });

    // Load-more applies only to search, and only while the last response reported more pages. The
    // other sources arrive in one response.
    mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
      @Override
      public void onLastItemVisible() {
        //没有更多的数据就不要加载更多
        if(mTrackType == TRACK_TYPE.TRACK_TYPE_UnderSearch && mHasMore) {
          loadTracksUnderSearch();
        }
      }
    });

    // The inner ListView receives the adapter and the empty or error view.
    list_Track = mPullRefreshListView.getRefreshableView();

    mDownloadedFileManager = mAppContext.mDownloadedFileManager;
    mDownloadSongManager = mAppContext.mDownloadSongManager;

    // With one fragment or none on the stack there is nothing to pop to, so the menu is opened
    // instead.
    rootView.findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(mSupportFragmentManage.getFragmentList().size() <= 1) {
          mSupportFragmentManage.showMenu();
        } else if(mSupportFragmentManage.getFragmentList().size() > 1) {
          mSupportFragmentManage.onFragmentPop();
        }
      }
    });
    rootView.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Any search fragment already on the stack is removed by name before a new one is
            // shown, so only one stays stacked.
            AllSearchResultFragment allSearchResultFragment = new AllSearchResultFragment();
            mSupportFragmentManage.removeFragment(allSearchResultFragment.getFragmentName());
            showNewFragment(allSearchResultFragment);
          }
        });
    // The cover is loaded as a bitmap into target, which sets the top cover image and the
    // background.
    if(mCoverUrl != null) {
      Glide.with(mFragment).load(mCoverUrl).asBitmap().into(target);
    }

  }

  /**
   * The passed value is overwritten on the next line, so mIfNeedSubTitle is always false after
   * this call.
   */
  public void setIfNeedSubTitle(boolean ifNeed) {
    mIfNeedSubTitle = ifNeed;
    mIfNeedSubTitle = false;//没有顶部
  }

  public void setSubTitle(String title) {
    mSubTitleStr = title;
  }

  public void setKeyWord(String keyWord) {
    Log.d(TAG, "setKeyWord = " + keyWord);
    mKeyWord = keyWord;
  }

    /**
     * Keeps the caller's list object itself. Later appends, refresh clears and the clear in
     * onDestroyView act on that list. It must be called after initViews, which replaces
     * mOriListTrack with a new list.
     */
    public void setOriTrackLists(List<Song> oriTrackLists, int totalNumber) {
        mOriListTrack = oriTrackLists;
        mTotalSearchTracks = totalNumber;
    }

  /**
   * The header row gets the cover url and cover detail text, and copies album and artist from the
   * first song, only for album, list and rank sources.
   */
  private boolean hasTopCover() {
    return mTrackType == TRACK_TYPE.TRACK_TYPE_UnderAlbum ||
        mTrackType == TRACK_TYPE.TRACK_TYPE_UnderList || mTrackType == TRACK_TYPE.TRACK_TYPE_UnderRank;
  }

  public void setSearchTrackType() {
    mTrackType =  TRACK_TYPE.TRACK_TYPE_UnderSearch;
  }

  /**
   * Sends the shuffle play mode. Success is ignored, and failure only raises a toast while the
   * view still exists.
   */
  private void chageMode() {
    HashMap<String, Object> params = new HashMap<>();
    params.put("playmode", "shuffle");
    MpdCommonRequest.setPlayMode(params, new IMpdDataCallback<MpdResponse>() {
      @Override
      public void onSuccess(MpdResponse mpdResponse) {
        if(isViewDestroyed()) {
          return;
        }
      }

      @Override
      public void onError(int i, String s) {
        if(isViewDestroyed()) {
          return;
        }
        mSupportFragmentManage.toast("无法发送播放模式命令");
      }
    });
  }

    /**
     * Unchecks every row and redraws. mTrackAdapter must already exist, because refresh is called
     * without a null check.
     */
    private void canleCheck() {
      for(HifiTrackListItemInfo mItem:listTrack){
        if(mItem.isChecked){
          mItem.isChecked = false;
        }
      }
      mTrackAdapter.refresh(listTrack);
    }

  /**
   * The work runs inside the runnable passed to CheckLineinAgent.startCheck. If the fragment is no
   * longer valid when it runs, it does nothing. isAll queues every song row. Otherwise only
   * checked rows are queued and the checks are cleared afterwards.
   */
  public void onClickBtnAdd(final boolean isAll, final boolean isShowToast) {
    CheckLineinAgent agent = new CheckLineinAgent(mFragment);
    agent.setFragmentManager(getFragmentManager());
    agent.setSupportFragmentManage(mSupportFragmentManage);
    agent.startCheck(new EasyRunnable() {
      @Override
      public void run() {
        if(!isFragmentValid()) {
          return;
        }
        if(isAll == true) {
          doActionAddAll();
        } else {
          doActionAdd(isShowToast);
          canleCheck();
        }
      }
    }, 300);
  }


    /**
     * Queues only the checked song rows of a fresh doData snapshot as one PendingPlaySongList.
     * With nothing checked it toasts and returns without sending a request.
     */
    public void doActionAdd(boolean isShowToast) {
      List<CommonBatchEditListItemInfo> cbeList = doData();
      boolean hasContent = false;
      for(CommonBatchEditListItemInfo cbeItem : cbeList) {
        if(cbeItem.type == ListItemType.CONTENT && cbeItem.isChecked == true) {
          hasContent = true;
          break;
        }
      }
      if(!hasContent) {
        mSupportFragmentManage.Toast("没有曲目", 0);
        return;
      }
      PendingPlaySongList pendingPlaySongList = new PendingPlaySongList();
      pendingPlaySongList.isGetPlayUrl = true;
      pendingPlaySongList.isAddToPlayQueue = true;
      pendingPlaySongList.isAddTag = true;
      pendingPlaySongList.isSaveToCache = true;
      pendingPlaySongList.isUpdatePhonePlaylist = false;
      pendingPlaySongList.startPos = 0;

      ArrayList<PendingPlaySong> mnewList = pendingPlaySongList.pendingPlaySongList;
      // Header and footer rows never reach this loop, because doData keeps only CONTENT rows. This
      // check skips the unchecked ones.
      for(CommonBatchEditListItemInfo cbeItem : cbeList) {
        if(cbeItem.type != ListItemType.CONTENT || cbeItem.isChecked == false) {
          continue;
        }
        PendingPlaySong song = new PendingPlaySong();
        // Rows from doData carry SOURCE_TYPE_XIAMI, so the final else applies. The play url is the
        // row's playUrl as it stands: null while still unfetched, or empty after a failed fetch.
        if(cbeItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_PHONE) {
          song.playUrl = generatePlayUrl(cbeItem.file);
        } else if(cbeItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
          song.playUrl = mAppContext.genHifiPlayurl(cbeItem.file);
        } else {
          song.playUrl = cbeItem.file;
        }
        if(cbeItem.sourceType != SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
          song.album = cbeItem.album;
          song.artist = cbeItem.artist;
          song.track = cbeItem.name;
          song.coverUrl = cbeItem.coverUrl;
          song.netSongId = cbeItem.netSongId;
        } else if(cbeItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
          song.album = null;//不传,避免封面替换
          song.artist = null;
          song.track = null;
          song.coverUrl = null;
        }
        song.sourceType = cbeItem.sourceType;
        if(song.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
          song.quality = mAppContext.getHifiDefaultQuality();
        } else if(song.sourceType == SOURCE_TYPE.SOURCE_TYPE_XM) {
          // A schedule id of 0 gives a "track" extra. Any other value gives a "radio" extra that
          // carries the id.
          long scheduleId = cbeItem.scheduleId;
          if(scheduleId == 0) {
            song.extra = new XimalayaExtra("track", 0L);
          } else {
            song.extra = new XimalayaExtra("radio", scheduleId);
          }
        }
        mnewList.add(song);
      }

      // The same list object goes to the pending-play manager and to the phone playlist manager.
      mAppContext.mPendingPlayManager.addRequest(pendingPlaySongList);
      mAppContext.mPhonePlaylistManager.setPlaylist(pendingPlaySongList);

      if(isShowToast) {
        showToast(getString(R.string.addto_playlist_success));
      }
    }

    /**
     * Same as doActionAdd except that the checked state is ignored: every song row is queued, and
     * the success toast is always shown.
     */
    public void doActionAddAll() {
      List<CommonBatchEditListItemInfo> cbeList = doData();
      boolean hasContent = false;
      for(CommonBatchEditListItemInfo cbeItem : cbeList) {
        if(cbeItem.type == ListItemType.CONTENT) {
          hasContent = true;
          break;
        }
      }
      if(!hasContent) {
        mSupportFragmentManage.Toast("没有曲目", 0);
        return;
      }

      PendingPlaySongList pendingPlaySongList = new PendingPlaySongList();
      pendingPlaySongList.isGetPlayUrl = true;
      pendingPlaySongList.isAddToPlayQueue = true;
      pendingPlaySongList.isAddTag = true;
      pendingPlaySongList.isSaveToCache = true;
      pendingPlaySongList.isUpdatePhonePlaylist = false;
      pendingPlaySongList.startPos = 0;

      ArrayList<PendingPlaySong> mnewList = pendingPlaySongList.pendingPlaySongList;
      for(CommonBatchEditListItemInfo cbeItem : cbeList) {
        if(cbeItem.type != ListItemType.CONTENT) {
          continue;
        }
        PendingPlaySong song = new PendingPlaySong();
        if(cbeItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_PHONE) {
          song.playUrl = generatePlayUrl(cbeItem.file);
        } else if(cbeItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
          song.playUrl = mAppContext.genHifiPlayurl(cbeItem.file);
        } else {
          song.playUrl = cbeItem.file;
        }
        if(cbeItem.sourceType != SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
          song.album = cbeItem.album;
          song.artist = cbeItem.artist;
          song.track = cbeItem.name;
          song.coverUrl = cbeItem.coverUrl;
          song.netSongId = cbeItem.netSongId;
        } else if(cbeItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
          song.album = null;//不传,避免封面替换
          song.artist = null;
          song.track = null;
          song.coverUrl = null;
        }
        song.sourceType = cbeItem.sourceType;
        if(song.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
          song.quality = mAppContext.getHifiDefaultQuality();
        } else if(song.sourceType == SOURCE_TYPE.SOURCE_TYPE_XM) {
          long scheduleId = cbeItem.scheduleId;
          if(scheduleId == 0) {
            song.extra = new XimalayaExtra("track", 0L);
          } else {
            song.extra = new XimalayaExtra("radio", scheduleId);
          }
        }
        mnewList.add(song);
      }

      mAppContext.mPendingPlayManager.addRequest(pendingPlaySongList);
      mAppContext.mPhonePlaylistManager.setPlaylist(pendingPlaySongList);

      showToast(getString(R.string.addto_playlist_success));
    }

  /**
   * Creates and shows the dialog only when none exists. The high-quality handler uses the doData
   * snapshot captured when the dialog was created, while the normal handler reads a new snapshot
   * through tryDownloadNormal.
   */
  public void openChooseDownloadTypeDialog(){
    final List<CommonBatchEditListItemInfo> cbeList = doData();
    if(mChooseDownloadTypeDialog == null) {
      mChooseDownloadTypeDialog = new ChooseDownloadTypeDialog();
      mChooseDownloadTypeDialog.setOnDialogDestroyListener(new OnDialogDestroyListener() {
        @Override
        public void onDestroy() {
          // Clearing the field lets the next call create and show a new dialog instead of only
          // updating a dismissed one.
          mChooseDownloadTypeDialog = null;
        }
      });
      mChooseDownloadTypeDialog.setOnClickBtnListener(new ChooseDownloadTypeDialog.OnClickBtnListener() {
        @Override
        public void onClickBtnNormal() {
          tryDownloadNormal();
        }

        @Override
        public void onClickBtnHighQuality() {
          // Counts checked HIFI rows. Rows from doData carry SOURCE_TYPE_XIAMI, so their count is
          // zero and the else branch falls back to tryDownloadNormal.
          int highQualitySongCount = 0;
          for(CommonBatchEditListItemInfo cbeItem : cbeList) {
            if(cbeItem.type != ListItemType.CONTENT || cbeItem.isChecked == false ||
                cbeItem.sourceType != SOURCE_TYPE.SOURCE_TYPE_HIFI) {
              continue;
            }
            highQualitySongCount++;
          }
          if(highQualitySongCount > 0) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("accountNo", mAppContext.mHifiAccountNo);
            // The count travels into the callback as mObject1 and is read back there, because the
            // callback runs later and the local variable is not visible in it.
            HifiCommonRequest.getAccountInfo(params, new EasyHifiDataCallback<AccountInfo>(highQualitySongCount) {
              @Override
              public void onSuccess(final AccountInfo accountInfo) {
                int highQualitySongCount = (int) mObject1;
                // The download proceeds when the remaining count covers all songs, or when a
                // single song is needed whatever the balance. With 3 left and 5 needed the
                // shortage toast shows both numbers. With 0 left and 1 needed the song is still
                // queued.
                if(accountInfo.getLeftCount() >= highQualitySongCount || highQualitySongCount == 1) {
                  int addCount = 0;
                  for(CommonBatchEditListItemInfo cbeItem : cbeList) {
                    if(cbeItem.type != ListItemType.CONTENT || cbeItem.isChecked == false ||
                        cbeItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_PHONE ||
                        cbeItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
                      continue;
                    }

                    // Quality is set before the exist check, so a song already downloaded at
                    // normal quality is compared as a high-quality file.
                    DownloadedFile downloadedFile = new DownloadedFile(
                        cbeItem.artist, cbeItem.album, cbeItem.name, cbeItem.file, cbeItem.coverUrl, null, cbeItem.sourceType, cbeItem.netSongId);
                    if(cbeItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                      downloadedFile.setQuality("highQuality");
                    }
                    if(mDownloadedFileManager.exist(downloadedFile)) {
                      continue;
                    }

                    final DownloadSongInfo songInfo = new DownloadSongInfo(cbeItem.artist, cbeItem.album, cbeItem.name,
                        cbeItem.file, cbeItem.coverUrl, cbeItem.sourceType, cbeItem.netSongId);
                    if(cbeItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                      songInfo.setQuality("highQuality");
                    }
                    // A song already waiting in the download queue is skipped, so the toast counts
                    // only newly queued songs.
                    if(mDownloadSongManager.isAlreadyInqueue(songInfo)) {
                      continue;
                    }

                    mDownloadSongManager.tryDownload(songInfo);
                    addCount++;
                  }
                  mSupportFragmentManage.Toast("添加" + addCount + "首歌到下载列表", 0);
                } else {
                  mSupportFragmentManage.toast(String.format("下载数不足，剩余数%d,需要数%d", accountInfo.getLeftCount(), highQualitySongCount));
                }
              }

              @Override
              public void onError(int i, String s) {
                mAppContext.toast("无法获取账户信息，错误码="+ i +",消息="+s);
              }
            });
          } else {
            tryDownloadNormal();
          }

        }
      });
      mChooseDownloadTypeDialog.show(mFragmentManager);
    }
    // Runs on every call, including when the dialog already exists. High quality is enabled only
    // when the account has been checked and its state value equals 6.
    if(mAppContext.mHifiAccountState.isAccountChecked() && mAppContext.mHifiAccountState.getSate() == 6) {
      mChooseDownloadTypeDialog.setHighQualityEnable(true);
    } else {
      mChooseDownloadTypeDialog.setHighQualityEnable(false);
    }
  }

  /**
   * Queues every checked song row except phone and device sources. Rows already downloaded or
   * already queued are skipped. The toast shows how many were added, which may be 0.
   */
  public void tryDownloadNormal() {
    List<CommonBatchEditListItemInfo> mNewInfoList = doData();
    int addCount = 0;
    for(CommonBatchEditListItemInfo cbeItem : mNewInfoList){
      if(cbeItem.type != ListItemType.CONTENT || cbeItem.isChecked == false ||
          cbeItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_PHONE ||
          cbeItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
        continue;
      }
      final DownloadedFile downloadedFile = new DownloadedFile(
          cbeItem.artist, cbeItem.album, cbeItem.name, cbeItem.file, cbeItem.coverUrl, null, cbeItem.sourceType, cbeItem.netSongId);
      if(cbeItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
        downloadedFile.setQuality("normal");
      }
      if(mDownloadedFileManager.exist(downloadedFile)) {
        continue;
      }

      DownloadSongInfo songInfo = new DownloadSongInfo(cbeItem.artist, cbeItem.album, cbeItem.name,
          cbeItem.file, cbeItem.coverUrl, cbeItem.sourceType, cbeItem.netSongId);
      if(cbeItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
        songInfo.setQuality("normal");
      }
      if(mDownloadSongManager.isAlreadyInqueue(songInfo)) {
        continue;
      }

      mDownloadSongManager.tryDownload(songInfo);
      addCount++;
    }
    mSupportFragmentManage.Toast("添加" + addCount + "首歌到下载列表", 0);
  }

  /**
   * The quality dialog opens only when at least one checked row is HIFI and the account condition
   * used by openChooseDownloadTypeDialog holds. Every other case downloads at normal quality.
   */
  public void onClickBtnDownload() {
    List<CommonBatchEditListItemInfo> mNewInfoList = doData();
    int highQualitySongCount = 0;
    for(CommonBatchEditListItemInfo cbeItem : mNewInfoList){
      if(cbeItem.type != ListItemType.CONTENT || cbeItem.isChecked == false ||
          cbeItem.sourceType != SOURCE_TYPE.SOURCE_TYPE_HIFI) {
        continue;
      }
      highQualitySongCount++;
    }
    if(highQualitySongCount>0) {
      if(mAppContext.mHifiAccountState.isAccountChecked() && mAppContext.mHifiAccountState.getSate() == 6) {
        openChooseDownloadTypeDialog();
      } else {
        tryDownloadNormal();
      }
    } else {
      tryDownloadNormal();
    }
  }


    /**
     * Adds each checked song row to the favorites and saves once at the end if any row was
     * checked. hasAdd is set for every checked row, including ones that were already favorites.
     */
    public void onClickBtnFavorite() {
      List<CommonBatchEditListItemInfo> mNewInfoList = doData();
      boolean hasAdd = false;
      for(CommonBatchEditListItemInfo cbeItem : mNewInfoList){
        if(cbeItem.type != ListItemType.CONTENT || cbeItem.isChecked == false) {
          continue;
        }
        FavoriteTrack favoriteTrack = new FavoriteTrack(cbeItem.artist, cbeItem.album, cbeItem.name, cbeItem.file,
            cbeItem.coverUrl, cbeItem.sourceType, cbeItem.netSongId);
        favoriteTrack.setScheduleId(cbeItem.scheduleId);
        mFavoriteManager.add(favoriteTrack, mOnFavoriteChangeListener);
        if (mFavoriteManager.exist(favoriteTrack)) {
          if(cbeItem.sourceType != SOURCE_TYPE.SOURCE_TYPE_XM &&
              cbeItem.sourceType != SOURCE_TYPE.SOURCE_TYPE_HIFI &&
              cbeItem.sourceType != 6) {
          }
        }
        hasAdd = true;
      }
      if (hasAdd) {
        mFavoriteManager.save();
        mSupportFragmentManage.Toast(getActivity().getString(R.string.favorite_success), 0);
      }
    }



  /**
   * Converts only CONTENT rows, in list order, carrying the checked flag and the song id. Index k
   * in the result is the k-th song row, one less than its listTrack index when a header exists,
   * which onPlayClick depends on.
   */
  private List<CommonBatchEditListItemInfo> doData(){
    List<CommonBatchEditListItemInfo> mTmpList = new ArrayList<>();
    for(HifiTrackListItemInfo mTrackItem:listTrack){
      if(mTrackItem.type == ListItemType.CONTENT) {
        CommonBatchEditListItemInfo cbeItem = new CommonBatchEditListItemInfo(
            mTrackItem.getName(), mTrackItem.artistName, mTrackItem.albumName, mTrackItem.playUrl, mTrackItem.coverUrlBig, SOURCE_TYPE.SOURCE_TYPE_XIAMI, mTrackItem.isChecked, 0L, mTrackItem.id, 0L
        );
        cbeItem.netSongId = mTrackItem.id;
        mTmpList.add(cbeItem);
      }
    }
    return mTmpList;
  }



  private String generatePlayUrl(String path) {
    String url = "file://" + path;
    UPnPGlobal gloabl = UPnPGlobal.getInstance();
    int port = gloabl.mPort;
    String ip = NetworkUtils.getIp();
    String md5Path = MD5Util.string2MD5(StringUtils.getPrefixPath(url));
    String postfix = StringUtils.getSuffixName(url);
    String format = "http://%s:%d/%s%s";
    return String.format(format, ip, port, md5Path, postfix);
  }


  /**
   * Does nothing while the fragment is not shown. The first shown resume sends the request for the
   * chosen source. All three title bar branches hide the bar, and the last one sets its title
   * first.
   */
  @Override
  public void onResume() {
    super.onResume();
    if(!isShowed()) {
      return;
    }
    Log.d(TAG, "XiamiTrackList onResume ");
    if(true == first) {
      first = false;
      if(mTrackType == TRACK_TYPE.TRACK_TYPE_UnderAlbum) {
        loadTracksUnderAlbum();
      } else if(mTrackType == TRACK_TYPE.TRACK_TYPE_UnderList) {
        loadTracksUnderList();
      } else if(mTrackType == TRACK_TYPE.TRACK_TYPE_UnderRank) {
        loadTracksUnderRank();
      } else if(mTrackType == TRACK_TYPE.TRACK_TYPE_UnderRadio) {
        loadTracksUnderRadio();
      } else if(mTrackType == TRACK_TYPE.TRACK_TYPE_UnderSearch) {
        loadTracksUnderSearch();
      }
    }
    mIsPaused = false;
    if(mSupportFragmentManage.getTitleBar() != null) {
      if(mIfNeedSubTitle == true) {
        mSupportFragmentManage.getTitleBar().setVisible(false);
      } else if(this.mTrackType == TRACK_TYPE.TRACK_TYPE_UnderSearch) {
        mSupportFragmentManage.getTitleBar().setVisible(false);
      } else {
        mSupportFragmentManage.getTitleBar().setTitle(mMainTitle, 0);
        mSupportFragmentManage.getTitleBar().setVisible(false);
      }
    }
    if(mSupportFragmentManage.getBottomBar() != null) {
      mSupportFragmentManage.getBottomBar().setVisible(true);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    mIsPaused = true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Closes the adapter, unregisters the favorite listener and empties all lists. Callbacks that
   * arrive later return early on isViewDestroyed, so they do not touch the views that are gone.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if(mTrackAdapter != null) {
      mTrackAdapter.close();
    }
    mFavoriteManager.removeOnFavoriteChangeListener(mOnFavoriteChangeListener);
    mPlayUrlList.clear();
    listTrack.clear();
    mOriListTrack.clear();
  }



  /**
   * The dialog and its button handlers are created once. Each call stores the tapped row in
   * mCurrentHifiTrackListItemInfo and syncs the favorite button. position must be a valid index
   * into listTrack.
   */
  public void openEditDialog(int position) {
    if(mEditNetworkDialog == null) {
      mEditNetworkDialog = new EditNetworkDialog();
      mEditNetworkDialog.setOnDialogDestroyListener(new OnDialogDestroyListener() {
        @Override
        public void onDestroy() {
          mEditNetworkDialog = null;
        }
      });
      mEditNetworkDialog.setOnClickBtnListener(new EditNetworkDialog.OnClickBtnListener() {
        @Override
        public void onClickBtnFavorite() {
          // Toggles the favorite. If the track exists it is removed, otherwise added. The button
          // is then set from the manager's state after the toggle, and the favorites are saved.
          HifiTrackListItemInfo hifiTrackListItemInfo = mCurrentHifiTrackListItemInfo;
          FavoriteTrack favoriteTrack = new FavoriteTrack(
              hifiTrackListItemInfo.artistName, hifiTrackListItemInfo.albumName, hifiTrackListItemInfo.name, hifiTrackListItemInfo.playUrl, hifiTrackListItemInfo.coverUrl, SOURCE_TYPE.SOURCE_TYPE_XIAMI, hifiTrackListItemInfo.id);
          if (mFavoriteManager.exist(favoriteTrack)) {
            mFavoriteManager.remove(favoriteTrack, mOnFavoriteChangeListener);
            mSupportFragmentManage.Toast(getString(R.string.unfavorite_success), 0);
          }  else {
            mFavoriteManager.add(favoriteTrack, mOnFavoriteChangeListener);
            mSupportFragmentManage.Toast(getString(R.string.favorite_success), 0);
          }

          if (mFavoriteManager.exist(favoriteTrack)) {
            mEditNetworkDialog.setBtnFavoriteChecked(true);
          }  else {
            mEditNetworkDialog.setBtnFavoriteChecked(false);
          }
          mAppContext.mFavoriteManager.save();
        }

        @Override
        public void onClickBtnDownload() {
          // Download at default quality. Already downloaded or already queued songs only raise a
          // toast and are not queued again.
          HifiTrackListItemInfo hifiTrackListItemInfo = mCurrentHifiTrackListItemInfo;
          DownloadedFile downloadedFile = new DownloadedFile(hifiTrackListItemInfo.artistName,
              hifiTrackListItemInfo.albumName, hifiTrackListItemInfo.name, hifiTrackListItemInfo.playUrl,
              hifiTrackListItemInfo.coverUrl, null, SOURCE_TYPE.SOURCE_TYPE_XIAMI, hifiTrackListItemInfo.id);
          if(mAppContext.mDownloadedFileManager.exist(downloadedFile)) {
            mSupportFragmentManage.Toast(R.string.already_download, 0);
            return;
          }
          DownloadSongInfo songInfo = new DownloadSongInfo(hifiTrackListItemInfo.artistName, hifiTrackListItemInfo.albumName, hifiTrackListItemInfo.name,
              hifiTrackListItemInfo.playUrl, hifiTrackListItemInfo.coverUrl, SOURCE_TYPE.SOURCE_TYPE_XIAMI, hifiTrackListItemInfo.id);
          if(mAppContext.mDownloadSongManager.isAlreadyInqueue(songInfo)) {
            mSupportFragmentManage.Toast(R.string.alreadyin_download_queue, 0);
            return;
          }
          mAppContext.mDownloadSongManager.tryDownload(songInfo);
        }
      });
      mEditNetworkDialog.show(mFragmentManager);
    }
    // Read on every call, so a dialog that is still open switches to the row tapped last.
    mCurrentHifiTrackListItemInfo = listTrack.get(position);
    final HifiTrackListItemInfo hifiTrackListItemInfo = mCurrentHifiTrackListItemInfo;
    FavoriteTrack favoriteTrack = new FavoriteTrack(
        hifiTrackListItemInfo.artistName, hifiTrackListItemInfo.albumName, hifiTrackListItemInfo.name, hifiTrackListItemInfo.playUrl, hifiTrackListItemInfo.coverUrl, SOURCE_TYPE.SOURCE_TYPE_XIAMI, hifiTrackListItemInfo.id);
    if (mAppContext.mFavoriteManager.exist(favoriteTrack)) {
      mEditNetworkDialog.setBtnFavoriteChecked(true);
    } else {
      mEditNetworkDialog.setBtnFavoriteChecked(false);
    }
  }

    @Override
    protected boolean hasMpd() {
      return false;
    }

    /**
     * Rebuilds all rows from the complete song list and refills mPlayUrlList with the songs
     * missing from mXiamiPlayUrlCache. Example: an album with 3 songs yields the header, 3 song
     * rows and a footer with count 3. An empty list leaves no rows, so the list's empty view
     * shows.
     */
    protected void updateTrackListUi(List<Song> objects) {
    // Copy of the old rows, taken before clearing, used below to carry their checked flags over to
    // the new rows.
    List<HifiTrackListItemInfo> listTracks_bak = new ArrayList<HifiTrackListItemInfo>(listTrack);
    listTrack.clear();
    mPlayUrlList.clear();
    List<Song> listXiamiTrack = objects;
    if(listXiamiTrack.size() > 0) {
      HifiTrackListItemInfo trackListItemInfo = new HifiTrackListItemInfo();
      if( hasTopCover()) {
        trackListItemInfo.coverUrl = mCoverUrl;
        trackListItemInfo.setmCoverDetailInfo(mCoverDetailInfo);
      }
      trackListItemInfo.setName(mMainTitle);
      listTrack.add(trackListItemInfo);
    }
    for(int i = 0; i < objects.size(); i++) {
      Song song  = objects.get(i);
      String hifiPlayUrl = mAppContext.mXiamiPlayUrlCache.get(song.getSongId());
      if(hifiPlayUrl == null) {
        mPlayUrlList.add(new PlayUrlInfo(song.getSongId()));
      }
      // Uses the high-quality form of the album logo, falls back to the source cover url when that
      // is empty, and falls back to the raw logo if the result is null.
      String coverUrlSmalll = XiamiTools.changeHighQualityImageUrl(song.getAlbumLogo());
      if(TextUtils.isEmpty(coverUrlSmalll) && !TextUtils.isEmpty(mCoverUrl)) {
        coverUrlSmalll = mCoverUrl;
      }
      // Fills a missing album name with the main title. This edits the Song inside mOriListTrack,
      // so the name stays filled on later rebuilds.
      if(TextUtils.isEmpty(song.getAlbumName()) && !TextUtils.isEmpty(mMainTitle)) {
        song.setAlbumName(mMainTitle);
      }
      HifiTrackListItemInfo trackListItemInfo = new HifiTrackListItemInfo(
        song.getSongName(), song.getSongId(), null, song.getLength(), song.getArtistName(),
          hifiPlayUrl, song.getAlbumName(), song.getAlbumLogo(), coverUrlSmalll == null ? song.getAlbumLogo():coverUrlSmalll);
      listTrack.add(trackListItemInfo);
    }
    // Keep the checked state of items that were already shown
    for (int i = 0; i < listTracks_bak.size(); i++) {
      for (int j = 0; j < listTrack.size(); j++) {
        try{
          // Rows are matched by name, and the inner break stops at the first new row with that
          // name. Two songs with the same title both copy their state onto the first of them. The
          // header is matched too, because it is named mMainTitle.
          if (listTracks_bak.get(i).name.equals(listTrack.get(j).name)) {
            listTrack.get(j).isChecked = listTracks_bak.get(i).isChecked;
            break;
          }
        }catch(Exception e ){
          e.printStackTrace();
          android.util.Log.d("XiamiTrackListFragment", "拷贝数据出现错误了");
        }
      }
    }
    if(!listTrack.isEmpty()) {
      // The header shows album and artist taken from the first song row, and only for sources that
      // have a top cover.
      if( hasTopCover() && listTrack.size() >= 2) {
        listTrack.get(0).albumName = listTrack.get(1).albumName;
        listTrack.get(0).artistName = listTrack.get(1).artistName;
      }
      if(mTrackType == TRACK_TYPE.TRACK_TYPE_UnderSearch) {
        // In search mode mHasMore holds the current response's value here, because the
        // search callback assigns it before this method is called. The footer shows
        // mTotalSearchTracks, not the row count.
        if(!mHasMore) {
          listTrack.add(new HifiTrackListItemInfo(mTotalSearchTracks));
        }
      } else {
        Log.d(TAG, "listTrack.size() = " + listTrack.size());
        // Here the size counts the header plus the songs, so subtracting 1 gives the number of
        // songs. Example: header and 3 songs make size 4, so the footer shows 3.
        listTrack.add(new HifiTrackListItemInfo(listTrack.size() - 1));
      }

    }
    // The adapter is created once per view and bound to listTrack. Later rebuilds only refresh it
    // with the same list object.
    if(mTrackAdapter == null) {
      mTrackAdapter = new OemXmTrackListAdapter(mFragment, listTrack);
      mTrackAdapter.setOnButtonClickListener(mOnButtonClickListener);
      list_Track.setAdapter(mTrackAdapter);

    } else {
      mTrackAdapter.refresh(listTrack);
    }
  }

  /**
   * Adapter whose footer text is the count followed by the songs unit string.
   */
  class OemXmTrackListAdapter extends HifiTrackListAdapter {

    public OemXmTrackListAdapter(BaseSupportFragment fragment, List<? extends HifiTrackListItemInfo> listTrack) {
      super(fragment, listTrack);
    }

    @Override
    public String getBottomText(int count) {
      return count + getResources().getString(R.string.songs_unit);
    }
  }

  public void setTrackType(TRACK_TYPE type) {
    mTrackType = type;
  }

  public void setAlbumId(long id) {
    mAlbumId = id;
  }

  public void setMainTitle(String mainTitle) {
    mMainTitle = mainTitle;
  }

  public void setListId(long id) {
    mListId = id;
  }

  public void setStrType(String strType) {
    mStrType = strType;
  }

  public void setRadioId(long id) {
    mRadioId = id;
  }

  /**
   * Requests the album's full detail. On success it appends the songs, stores the description for
   * the header before the rebuild reads it, starts the url chain, and hides the spinner. On error
   * it shows the error view and rebuilds from an empty list, which removes every row although
   * mOriListTrack keeps its songs.
   */
  public void loadTracksUnderAlbum() {
    if(mLoading) return;
    mLoading = true;
    HashMap<String, Object> params = new HashMap<>();
    Log.d(TAG, "loadTracksUnderAlbum mAlbumId=" + mAlbumId);
    params.put("album_id", mAlbumId);
    params.put("full_des", true);
    XiamiCommonRequest.getAlbumDetail(params, new IXiamiDataCallback<AlbumDetail>() {
      @Override
      public void onSuccess(AlbumDetail object) {
        if(isViewDestroyed()) {
          return;
        }
        mOriListTrack.addAll(object.getSongs());
        list_Track.setEmptyView(mListEmptyView);
        mCoverDetailInfo = object.getDescription();
        updateTrackListUi(mOriListTrack);
        loadTrackPlayUrls();
        mViewBusy.clearAnimation();
        mViewBusy.setVisibility(View.GONE);
        mLoading = false;
        mPullRefreshListView.onRefreshComplete();
      }

      @Override
      public void onError(int errorCode, String message) {
        Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
        if(isViewDestroyed()) {
          return;
        }
        mLoading = false;
        list_Track.setEmptyView(mListErrorView);
        updateTrackListUi(new ArrayList<Song>());
        mPullRefreshListView.onRefreshComplete();
      }
    });
  }

  /**
   * Same flow as loadTracksUnderAlbum, for the collect list id.
   */
  public void loadTracksUnderList() {
    if(mLoading) return;
    mLoading = true;
    HashMap<String, Object> params = new HashMap<>();
    Log.d(TAG, "loadTracksUnderList listId=" + mListId);
    params.put("list_id", mListId);
    params.put("full_des", true);
    XiamiCommonRequest.getCollectDetail(params, new IXiamiDataCallback<CollectDetail>() {
      @Override
      public void onSuccess(CollectDetail object) {
        if(isViewDestroyed()) {
          return;
        }
        mOriListTrack.addAll(object.getSongs());
        list_Track.setEmptyView(mListEmptyView);
        mCoverDetailInfo = object.getDescription();
        updateTrackListUi(mOriListTrack);
        loadTrackPlayUrls();
        mViewBusy.clearAnimation();
        mViewBusy.setVisibility(View.GONE);
        mLoading = false;
        mPullRefreshListView.onRefreshComplete();
      }

      @Override
      public void onError(int errorCode, String message) {
        Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
        if(isViewDestroyed()) {
          return;
        }
        mLoading = false;
        list_Track.setEmptyView(mListErrorView);
        updateTrackListUi(new ArrayList<Song>());
        mPullRefreshListView.onRefreshComplete();
      }
    });
  }

  /**
   * Same flow, for the rank type in mStrType with time 0. The response's content text becomes the
   * header detail.
   */
  public void loadTracksUnderRank() {
    if(mLoading) return;
    mLoading = true;
    HashMap<String, Object> params = new HashMap<>();
    params.put("type", mStrType);
    params.put("time", 0);
    XiamiCommonRequest.getRankDetail(params, new IXiamiDataCallback<RankDetail>() {
      @Override
      public void onSuccess(RankDetail object) {
        Log.d(TAG, "object2=" + object);
        if(isViewDestroyed()) {
          return;
        }
        mOriListTrack.addAll(object.getSongs());
        list_Track.setEmptyView(mListEmptyView);
        mCoverDetailInfo = object.getCont();
        updateTrackListUi(mOriListTrack);
        loadTrackPlayUrls();
        mViewBusy.clearAnimation();
        mViewBusy.setVisibility(View.GONE);
        mLoading = false;
        mPullRefreshListView.onRefreshComplete();
      }

      @Override
      public void onError(int errorCode, String message) {
        Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
        if(isViewDestroyed()) {
          return;
        }
        mLoading = false;
        list_Track.setEmptyView(mListErrorView);
        updateTrackListUi(new ArrayList<Song>());
        mPullRefreshListView.onRefreshComplete();
      }
    });
  }

  /**
   * Same flow for keyword search, one page per call. The songs of all pages requested since the
   * last refresh stay in mOriListTrack and are shown together.
   */
  public void loadTracksUnderSearch() {
    if(mLoading) return;
    mLoading = true;
    // The page index starts at 1, is incremented before each request and is never reset here. So
    // the first search request asks for page 2. Pull-to-refresh in search mode sets it back to 1,
    // so the search starts over.
    mPageIndex++;
    HashMap<String, Object> params = new HashMap<>();
    params.put("key", mKeyWord);
    params.put("page", mPageIndex);
    XiamiCommonRequest.getSearchSongs(params, new IXiamiDataCallback<SongList>() {
      @Override
      public void onSuccess(SongList object) {
        if(isViewDestroyed()) {
          return;
        }
        mOriListTrack.addAll(object.getSongs());
        list_Track.setEmptyView(mListEmptyView);
        mHasMore = object.isMore();
        updateTrackListUi(mOriListTrack);
        loadTrackPlayUrls();
        mLoading = false;
        mViewBusy.clearAnimation();
        mViewBusy.setVisibility(View.GONE);
        mPullRefreshListView.onRefreshComplete();
      }

      @Override
      public void onError(int errorCode, String message) {
        Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
        if(isViewDestroyed()) {
          return;
        }
        mLoading = false;
        list_Track.setEmptyView(mListErrorView);
        updateTrackListUi(new ArrayList<Song>());
        mPullRefreshListView.onRefreshComplete();
      }
    });
  }

  /**
   * Same flow for a radio id. It stores no cover detail, and the header of a radio has no cover
   * anyway.
   */
  public void loadTracksUnderRadio() {
    if(mLoading) return;
    mLoading = true;
    HashMap<String, Object> params = new HashMap<>();
    params.put("id", mRadioId);
    XiamiCommonRequest.getRadioDetail(params, new IXiamiDataCallback<RadioDetail>() {
      @Override
      public void onSuccess(RadioDetail object) {
        Log.d(TAG, "radioDetail=" + object);
        if(isViewDestroyed()) {
          return;
        }
        mOriListTrack.addAll(object.getSongs());
        list_Track.setEmptyView(mListEmptyView);
        updateTrackListUi(mOriListTrack);
        loadTrackPlayUrls();
        mViewBusy.clearAnimation();
        mViewBusy.setVisibility(View.GONE);
        mLoading = false;
        mPullRefreshListView.onRefreshComplete();
      }

      @Override
      public void onError(int errorCode, String message) {
        Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
        if(isViewDestroyed()) {
          return;
        }
        mLoading = false;
        list_Track.setEmptyView(mListErrorView);
        updateTrackListUi(new ArrayList<Song>());
        mPullRefreshListView.onRefreshComplete();
      }
    });
  }

  // Fetches the missing play urls one song at a time
  public void loadTrackPlayUrls() {
    // A second call while a fetch is in flight returns here. The running chain picks up any entry
    // that still has no url.
    if(mLoadingPlayUrls) {
      return;
    }
    mLoadingPlayUrls = true;

    mCurrentFetchSongId = -1;
    // Picks the first entry still at null. Failed entries hold an empty string and are never
    // picked again, which ends the chain.
    for(PlayUrlInfo info : mPlayUrlList) {
      if(info.playUrl == null) {
        mCurrentFetchSongId = info.id;
        break;
      }
    }

    // Each pass handles one song and then calls itself again from the callback. Example: with 3
    // missing urls there are 3 requests, and a fourth call finds none and ends.
    if(mCurrentFetchSongId != -1) {
      HashMap<String, Object> params = new HashMap<>();
      Log.d(TAG, "loadTracksUnderAlbum mAlbumId=" + mAlbumId);
      params.put("song_id", mCurrentFetchSongId);
      params.put("lyric_type", 2);
      params.put("quality", "h");
      XiamiCommonRequest.getSongDetail(params, new IXiamiDataCallback<SongDetail>() {
        @Override
        public void onSuccess(SongDetail object) {
          Log.d(TAG, "songDetail=" + object);
          // Returning here ends the chain and clears mLoadingPlayUrls.
          if(isViewDestroyed()) {
            mLoadingPlayUrls = false;
            return;
          }

          for(PlayUrlInfo info : mPlayUrlList) {
            if(info.id == mCurrentFetchSongId) {
              info.playUrl = object.getListenFile();
              break;
            }
          }

          // Updates every row with this song id, so repeated songs all get the url.
          for(HifiTrackListItemInfo info : listTrack) {
            if(info.id == object.getSongId()) {
              info.playUrl = object.getListenFile();
            }
          }

          mLoadingPlayUrls = false;
          loadTrackPlayUrls();
        }

        @Override
        public void onError(int errorCode, String message) {
          Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
          if(isViewDestroyed()) {
            mLoadingPlayUrls = false;
            return;
          }

          // Marks the failure with an empty string in both lists, so this song is skipped from now
          // on and the chain moves on to the next one.
          for(PlayUrlInfo info : mPlayUrlList) {
            if(info.id == mCurrentFetchSongId) {
              info.playUrl = "";
              break;
            }
          }

          for(HifiTrackListItemInfo info : listTrack) {
            if(info.id == mCurrentFetchSongId) {
              info.playUrl = "";
            }
          }

          mLoadingPlayUrls = false;
          loadTrackPlayUrls();
        }
      });
    } else {
      mLoadingPlayUrls = false;
      Log.d(TAG, "loading whole track playUrl list complete");
      if(isViewDestroyed()) {
        return;
      }
    }
  }

  /**
   * Index of the first song row, normally 1 because of the header, or -1 when there are no songs.
   */
  int getFirstContentPosition() {
    for(int i = 0; i < listTrack.size(); i++) {
      if(listTrack.get(i).type == ListItemType.CONTENT) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns how many song rows come before position, which is the song index the pending-play list
   * uses. Example: rows [header, song, song, song, footer] and position 2 give 1. Position 0 gives
   * 0, and a position past the last song gives the total song count.
   */
  int getMappedContentPosition(int position) {
    int count = 0;
    for(int i = 0; i < listTrack.size(); i++) {
      if(i > position) {
        return count;
      }
      if(listTrack.get(i).type == ListItemType.CONTENT) {
        if(i >= position) {
          return count;
        }
        count++;
      }
    }
    return count;
  }

  /**
   * The position travels through the runnable as mObject1. isPlayAll replaces the whole play queue
   * starting at this row, otherwise only the single row is played.
   */
  public void onClickPlay(int position, final boolean isPlayAll) {
    CheckLineinAgent agent = new CheckLineinAgent(mFragment);
    agent.setFragmentManager(getFragmentManager());
    agent.setSupportFragmentManage(mSupportFragmentManage);
    agent.startCheck(new EasyRunnable(position) {
      @Override
      public void run() {
        int position = (int) mObject1;
        if(isPlayAll == false) {
          doActionPlaySingle(position);
        } else {
          doActionPlay(position);
        }
      }
    }, 300);
  }

  /**
   * position must be a valid index into listTrack. A header or footer row raises the "no track"
   * toast. The song fields are filled inside the callback given to mAppContext.doActionPlaySingle.
   */
  public void doActionPlaySingle(final int position) {
    boolean hasContent = false;
    for(HifiTrackListItemInfo cbeItem : listTrack) {
      if(cbeItem.type == ListItemType.CONTENT) {
        hasContent = true;
        break;
      }
    }
    if(!hasContent) {
      mSupportFragmentManage.Toast("没有曲目", 0);
      return;
    }

    final HifiTrackListItemInfo infoItem = listTrack.get(position);
    if(infoItem != null && infoItem.type == ListItemType.CONTENT) {
      mAppContext.doActionPlaySingle(new PubInterface.ISetPendingPlaySong() {
        @Override
        public void OnSetPendingPlaySong(PendingPlaySong pendingPlaySong) {
          pendingPlaySong.artist = infoItem.artistName;
          pendingPlaySong.album = infoItem.albumName;
          pendingPlaySong.track = infoItem.name;
          pendingPlaySong.coverUrl = infoItem.coverUrlBig;
          pendingPlaySong.netSongId = infoItem.id;
          pendingPlaySong.sourceType = SOURCE_TYPE.SOURCE_TYPE_XIAMI;
        }
      });
    } else {
      mSupportFragmentManage.Toast("没有曲目", 0);
      return;
    }
  }

  /**
   * Clears the pending requests and the play queue before adding every song row. startPos is the
   * song index mapped from the list position. No play urls are set here, and isGetPlayUrl is true.
   */
  public void doActionPlay(int position) {
    boolean hasContent = false;
    for (HifiTrackListItemInfo cbeItem : listTrack) {
      if (cbeItem.type == ListItemType.CONTENT) {
        hasContent = true;
        break;
      }
    }
    if (!hasContent) {
      mSupportFragmentManage.Toast("没有曲目", 0);
      return;
    }
    // The three requests are added in this order, so the clears come before the new list.
    mAppContext.mPendingAfterLineinManager.dropOld();
    mAppContext.mPendingPlayManager.addRequest(new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PENDING));
    mAppContext.mPendingPlayManager.addRequest(new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PLAY_QUEUE));
    PendingPlaySongList pendingPlaySongList = new PendingPlaySongList();
    pendingPlaySongList.isGetPlayUrl = true;
    pendingPlaySongList.isAddToPlayQueue = true;
    pendingPlaySongList.isAddTag = true;
    pendingPlaySongList.isSaveToCache = true;

    pendingPlaySongList.startPos = getMappedContentPosition(position);
    pendingPlaySongList.checkPlayObject = new CheckPlayObject();

    ArrayList<PendingPlaySong> mnewList = pendingPlaySongList.pendingPlaySongList;
    for (HifiTrackListItemInfo cbeItem : listTrack) {
      if (cbeItem.type != ListItemType.CONTENT) {
        continue;
      }
      PendingPlaySong song = new PendingPlaySong();
      song.artist = cbeItem.artistName;
      song.album = cbeItem.albumName;
      song.track = cbeItem.name;
      song.coverUrl = cbeItem.coverUrlBig;
      song.netSongId = cbeItem.id;
      song.sourceType = SOURCE_TYPE.SOURCE_TYPE_XIAMI;

      mnewList.add(song);
    }

    mAppContext.mPendingPlayManager.addRequest(pendingPlaySongList);
    mAppContext.mPhonePlaylistManager.setPlaylist(pendingPlaySongList);
  }

  /**
   * Adds the row's current play url once over MPD and, if the returned id is valid, tags it with
   * metadata and then plays it. Playback is started whether or not tagging succeeds. Only the
   * upper bound of index is checked.
   */
  public void onClickPlaySingle(int index) {
    if(mAppContext.mLineinPlay) {
      mSupportFragmentManage.Toast(getResources().getString(R.string.warning_linein_play), 0);
      return;
    }

    if(index < listTrack.size()) {
      AddtoQueueString = "Track: " + listTrack.get(index).name;
      HashMap<String, Object> params = new HashMap<>();
      params.put("URL", listTrack.get(index).playUrl);
      MpdCommonRequest.addonce(params, new EasyMpdDataCallback<SongId>(listTrack.get(index)) {
        @Override
        public void onSuccess(final SongId songId) {
          if(isViewDestroyed()) {
            return;
          }
          if (songId.isValid()) {
            mSupportFragmentManage.Toast(R.string.addsuccess, AddtoQueueString, R.drawable.icon_toast);
            final HifiTrackListItemInfo addSongInfo = (HifiTrackListItemInfo) mObject1;

            final HifiTrackListItemInfo hifiTrackListItemInfo = (HifiTrackListItemInfo) mObject1;
            HashMap<String, Object> params = new HashMap<>();
            params.put("ID", songId.getSongId());
            params.put("ARTIST", hifiTrackListItemInfo.artistName);
            params.put("ALBUM", hifiTrackListItemInfo.albumName);
            params.put("TITLE", hifiTrackListItemInfo.name);
            params.put("ALBUMURI", hifiTrackListItemInfo.coverUrl);
            // The comment tag is a JSON string holding the source name, the song id and the
            // current time in whole seconds, from currentTimeMillis divided by 1000.
            params.put("COMMENT", new SongComment("xiami", hifiTrackListItemInfo.id, (int) (System.currentTimeMillis() / 1000)).toJsonString());
            MpdCommonRequest.addtagidonce(params, new EasyMpdDataCallback<MpdResponse>(songId) {
              @Override
              public void onSuccess(MpdResponse mpdResponse) {
                if(isViewDestroyed()) {
                  return;
                }
                final SongId songId = (SongId) mObject1;
                playSong(songId.getSongId());
              }

              @Override
              public void onError(int errorCode, String reason) {
                if(isViewDestroyed()) {
                  return;
                }
                mSupportFragmentManage.toast("无法添加标签,错误码=" + errorCode + ",消息=" + reason);
                final SongId songId = (SongId) mObject1;
                playSong(songId.getSongId());
              }
            });
          } else {
            mSupportFragmentManage.Toast("无效的歌曲ID", R.drawable.icon_toast);
          }
        }

        @Override
        public void onError(int errorCode, String reason) {
          if(isViewDestroyed()) {
            return;
          }
          mSupportFragmentManage.toast("无法获取歌曲ID,错误码=" + errorCode + ",消息=" + reason);
        }
      });
    }
  }

  /**
   * Pairs a song id with its play url state: null while unfetched, empty after a failure.
   */
  class PlayUrlInfo {
    public int id;
    public String playUrl;

    public PlayUrlInfo(int id) {
      this.id = id;
    }
  }

  /**
   * Asks MPD to play the queue entry with this id. Only a failure is reported, as a toast, and
   * only while the view still exists.
   */
  public void playSong(int songId) {
    HashMap<String, Object> params = new HashMap<>();
    params = new HashMap<>();
    params.put("ID", songId);
    MpdCommonRequest.playid(params, new IMpdDataCallback<MpdResponse>() {
      @Override
      public void onSuccess(MpdResponse mpdResponse) {
        if(isViewDestroyed()) {
          return;
        }
      }

      @Override
      public void onError(int errorCode, String reason) {
        if(isViewDestroyed()) {
          return;
        }
        mSupportFragmentManage.Toast("无法发送播放命令", R.drawable.icon_toast);
      }
    });
  }

  /**
   * Handles the adapter's buttons. Positions passed in are indexes into listTrack.
   */
  HifiTrackListAdapter.OnButtonClickListener mOnButtonClickListener = new HifiTrackListAdapter.OnButtonClickListener() {
    @Override
    public void onClickPlayAll(int position) {
      // The passed position is ignored. Playback always starts at the first song row.
      onClickPlay(getFirstContentPosition(), true);
    }
    @Override
    public void onClickEdit(int position) {
      Log.d(TAG, "onClickEdit=" + position);
      // Position 0 is the header. Its edit button opens batch edit over all song rows, tagged with
      // the HIFI source, and any earlier batch edit fragment is removed first. Other positions
      // open the single-row edit dialog.
      if(position == 0) {
        boolean hadContent = false;
        for(HifiTrackListItemInfo mInfo : listTrack) {
          if(mInfo.type == ListItemType.CONTENT) {
            hadContent = true;
            break;
          }
        }
        if(!hadContent) {
          mSupportFragmentManage.toast("没有曲目");
          return;
        }
        CommonBatchEditFragment fragment = new CommonBatchEditFragment();
        mSupportFragmentManage.removeFragment(fragment);
        List<CommonBatchEditListItemInfo> infoContentList = new ArrayList<>();
        for(HifiTrackListItemInfo item : listTrack) {
          if(item.type == ListItemType.CONTENT) {
            CommonBatchEditListItemInfo cbeItem = new CommonBatchEditListItemInfo(
                item.getName(), item.artistName, item.albumName, item.playUrl, item.coverUrlBig, SOURCE_TYPE.SOURCE_TYPE_HIFI, 0L, item.id, 0L);
            cbeItem.netSongId = item.id;
            infoContentList.add(cbeItem);
          }
        }
        fragment.setInfoList(infoContentList);
        fragment.setHasBtnDownload(true);
        showNewFragment(fragment);
      } else {
        openEditDialog(position);
      }
    }
    @Override
    public void onClick(int position) {
      if (position < listTrack.size())
        onClickPlay(position, false);
    }

    @Override
    public void onMClick(int position) {
      // Toggles the row's checked flag and redraws.
      if(listTrack.get(position).isChecked){
        listTrack.get(position).isChecked = false;
      }else{
        listTrack.get(position).isChecked = true;
      }
      mTrackAdapter.refresh(listTrack);
    }

    @Override
    public void onCoverDrawableNull(int position) {

    }

    @Override
    public void onRandPlay() {
      // The index is drawn over all rows, header and footer included, and doActionPlay maps it to
      // a song index. Shuffle mode is requested before play-all is started.
      Random random = new Random();
      int randPlayPos = random.nextInt(listTrack.size());
      chageMode();
      onClickPlay(randPlayPos, true);
    }

    @Override
    public void onClickAddQue() {
      onClickBtnAdd(true, true);
    }

    @Override
    public void onAllChoseClick(boolean check){
      // Sets every row, header and footer included, to the given state. doData only reads song
      // rows.
      for(HifiTrackListItemInfo mInfo:listTrack){
        mInfo.isChecked  = check;
      }
      mTrackAdapter.refresh(listTrack);
    }

    @Override
    public void onCancleClick() {
      canleCheck();
    }

    // Queues the checked songs without a toast and plays the first checked one as a single track.
    // Its index comes from doData, so it counts only song rows.
    @Override
    public void onPlayClick(int position) {
      onClickBtnAdd(false, false);
      List<CommonBatchEditListItemInfo> tmpList = doData();
      int mCheckPosition = -1;
      for(int i = 0 ; i < tmpList.size() ; i++){
        if(tmpList.get(i).isChecked){
          mCheckPosition = i;
          break;
        }
      }
      if(mCheckPosition != -1){
        // +1 skips the header item in listTrack
        onClickPlay(mCheckPosition + 1,false);
      }
      canleCheck();
    }

    @Override
    public void onClickAdd(int position) {
      onClickBtnAdd(false, true);
    }

    // Favorites or downloads the checked rows, then clears the selection.
    @Override
    public void onLovaClick(int position) {
      onClickBtnFavorite();
      canleCheck();
    }

    @Override
    public void onDownClick(int position) {
      onClickBtnDownload();
      canleCheck();
    }
  };

  /**
   * Registered in initViews and removed in onDestroyView. Changes while paused are ignored.
   */
  FavoriteManager.OnFavoriteChangeListener mOnFavoriteChangeListener = new FavoriteManager.OnFavoriteChangeListener() {
    @Override
    public void onFavoriteChange() {
      if(mIsPaused) return;
    }
  };

  /**
   * Wraps the loaded bitmap in a drawable, sets it as the top cover, and updates the background
   * from it.
   */
  private SimpleTarget target = new SimpleTarget<Bitmap>() {
    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
      SoftReference<Drawable> softReference = new SoftReference(new BitmapDrawable(getActivity().getResources(), bitmap));
      setmTopCoverImage(softReference.get());
      changeBackgroundTopCoverImage();
    }
  };

  /**
   * Returns TAG, the same string used as the log tag.
   */
  @Override
  public String getFragmentName() {
    return TAG;
  }

  @Override
  public int getFragmentLayoutResId() {
    return R.layout.fragment_xm_track_list;
  }
}
