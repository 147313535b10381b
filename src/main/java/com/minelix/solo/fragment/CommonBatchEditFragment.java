/*
 * Shows a caller-supplied list of tracks with checkboxes and applies batch actions to the checked
 * ones: remove them from the MPD queue by song id, queue them for playback, download them, or add
 * them to or remove them from favorites. The caller passes the list through setInfoList.
 * updateTrackListUi copies it, sorts it with a pinyin comparator, inserts a letter row wherever
 * the first sort letter changes, and gives the result to the adapter. The displayed list holds the
 * same item objects as mOriInfoList, so ticking a row changes the shared isChecked flag that both
 * lists see. Every selection change recomputes "all checked" and "any checked" over mOriInfoList,
 * which drives the choose-all label and whether the action buttons are enabled.
 */
package com.minelix.solo.fragment;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dms500phone.upnp.UPnPGlobal;
import com.minelix.dms500phone.upnp.utils.MD5Util;
import com.minelix.dms500phone.upnp.utils.NetworkUtils;
import com.minelix.dms500phone.upnp.utils.StringUtils;
import com.minelix.library.basis.Log;
import com.minelix.library.framework.OnDialogDestroyListener;
import com.minelix.library.mpd.EasyMpdDataCallback;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.XimalayaExtra;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.sortlistview.CharacterParser;
import com.minelix.library.sortlistview.PinyinComparator2;
import com.minelix.library.sortlistview.SideBar;
import com.minelix.library.util.EasyRunnable;
import com.minelix.library.widget.PostToast;
import com.minelix.solo.R;
import com.minelix.solo.adapter.CommonBatchEditListAdapter;
import com.minelix.solo.adapter.CommonBatchEditListItemInfo;
import com.minelix.solo.adapter.ListItemType;
import com.minelix.solo.hifi.EasyHifiDataCallback;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.data.AccountInfo;
import com.minelix.solo.util.CheckLineinAgent;
import com.minelix.solo.util.DownloadSongInfo;
import com.minelix.solo.util.DownloadSongManager;
import com.minelix.solo.util.DownloadedFile;
import com.minelix.solo.util.DownloadedFileManager;
import com.minelix.solo.util.FavoriteManager;
import com.minelix.solo.util.FavoriteTrack;
import com.minelix.solo.util.FavoriteTrackList;
import com.minelix.solo.util.PendingPlaySong;
import com.minelix.solo.util.PendingPlaySongList;
import com.minelix.solo.util.SOURCE_TYPE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Rows whose type is not CONTENT are letter or extra rows added by updateTrackListUi. Every action
 * loop below skips them, so only real tracks are acted on.
 */
public class CommonBatchEditFragment extends BaseSupportFragment {
    private static final String TAG = "CommonBatchEditFragment";
    /**
     * Set in initViews and cleared in onResume, so the list is built once per view creation, the
     * first time the fragment resumes while shown.
     */
    private boolean first;
    /**
     * Displayed rows, including the inserted letter rows. updateTrackListUi replaces the reference
     * with a new list on every rebuild, so row indexes from the ListView always match this list.
     */
    protected List<CommonBatchEditListItemInfo> listTrack;
    protected ListView list_track;
    protected CommonBatchEditListAdapter mTrackAdapter;
    protected String AddtoQueueString = "";
    protected CharacterParser characterParser;
    protected PinyinComparator2 pinyinComparator;
    /**
     * Default visibility flags: add, favorite and unfavorite are shown, while delete and download
     * stay hidden unless a setHasBtn* setter turns them on. InitAllView applies these to the
     * parent views.
     */
    boolean mHasBtnAdd = true;
    boolean mHasBtnDelete = false;
    boolean mHasBtnDownload = false;
    boolean mHasBtnFavorite = true;
    boolean mHasBtnUnFavorite = true;
    FavoriteManager mFavoriteManager;
    DownloadedFileManager mDownloadedFileManager;
    PostToast mPostToast;
    /**
     * Set by mOnFavoriteChangeListener when favorites change while the fragment is paused.
     */
    boolean mIsNeedUpdateFavorite;
    DownloadSongManager mDownloadSongManager;
    ChooseDownloadTypeDialog mChooseDownloadTypeDialog;
    Handler mHandler = new Handler();
    TextView mBtnChooseAll;
    View mBtnDelete;
    View mBtnAdd;
    View mBtnDownload;
    View mBtnFavorite;
    View mBtnUnFavorite;
    View mParentAdd;
    View mParentDelete;
    View mParentDownload;
    View mParentFavorite;
    View mParentUnFavorite;
    /**
     * List owned by the caller and stored by reference. A successful delete removes items from it
     * in place, then rebuilds the displayed rows from it.
     */
    List<CommonBatchEditListItemInfo> mOriInfoList;

    /**
     * Handed to the adapter. Its callbacks have empty bodies, so those per-row buttons do nothing
     * on this screen.
     */
    CommonBatchEditListAdapter.OnButtonClickListener mOnButtonClickListener = new CommonBatchEditListAdapter.OnButtonClickListener() {
        @Override
        public void onClickEdit(int pos) {

        }
        @Override
        public void onClickAdd(int pos) {
        }

        @Override
        public void onClickPlayAll(int pos) {
        }
    };

    /**
     * Registered with the FavoriteManager in initViews and also passed with each add or remove
     * call. It only records a change that arrives while the fragment is paused.
     */
    FavoriteManager.OnFavoriteChangeListener mOnFavoriteChangeListener = new FavoriteManager.OnFavoriteChangeListener() {
        @Override
        public void onFavoriteChange() {
            if (mIsPaused)
                mIsNeedUpdateFavorite = true;
        }
    };

    /**
     * Clearing mTrackAdapter forces the next updateTrackListUi to create a new adapter for the new
     * ListView instead of refreshing one tied to a destroyed view.
     */
    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        first = true;
        mTrackAdapter = null;
        mFavoriteManager = mAppContext.mFavoriteManager;
        mFavoriteManager.addOnFavoriteChangeListener(mOnFavoriteChangeListener);
        mPostToast = new PostToast(getActivity(), mHandler);
        mDownloadedFileManager = mAppContext.mDownloadedFileManager;
        mDownloadSongManager = mAppContext.mDownloadSongManager;
        InitAllView(rootView);
    }

    /**
     * Binds the sidebar, the action buttons and the list listeners, then applies the stored
     * setHasBtn* flags. Those setters do nothing to the UI when they are called before this point.
     */
    protected void InitAllView(View v) {

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator2();
        SideBar sideBar = (SideBar) v.findViewById(R.id.sidrbar);
        TextView dialog = (TextView) v.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        {
            mParentAdd = v.findViewById(R.id.parent_add);
            mParentDelete = v.findViewById(R.id.parent_delete);
            mParentDownload = v.findViewById(R.id.parent_download);
            mParentFavorite = v.findViewById(R.id.parent_favorite);
            mParentUnFavorite = v.findViewById(R.id.parent_unfavorite);
        }

        mBtnChooseAll = (TextView) v.findViewById(R.id.btn_choose_all);
        // Toggles the whole selection. If every item is already checked, all are cleared;
        // otherwise all are checked. For example, with 3 items and 2 checked, isChoosedAll is
        // false and isChoosedAll2 is true, so all 3 become checked, the label switches to
        // "deselect all" and every action button is enabled. This needs mOriInfoList to have been
        // set by setInfoList.
        mBtnChooseAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChoosedAll = true;
                for (CommonBatchEditListItemInfo info : mOriInfoList) {
                    if(!info.isChecked){
                        isChoosedAll = false;
                        break;
                    }
                }
                boolean isChoosedAll2 = !isChoosedAll;
                for (CommonBatchEditListItemInfo info : mOriInfoList) {
                    info.isChecked = isChoosedAll2;
                }
                if (mTrackAdapter != null) {
                    mTrackAdapter.notifyDataSetChanged();
                }

                // updateBtnChooseAll(true) shows the choose-all text, so the argument is the
                // opposite of the new selection state.
                updateBtnChooseAll(!isChoosedAll2);
                updateBtnDelete(isChoosedAll2);
                updateBtnAdd(isChoosedAll2);
                updateBtnDownload(isChoosedAll2);
                updateBtnFavorite(isChoosedAll2);
                updateBtnUnFavorite(isChoosedAll2);
            }
        });

        v.findViewById(R.id.btn_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing the screen is just a pop; the edits were already applied when each
                // action button was tapped.
                mSupportFragmentManage.onFragmentPop();
            }
        });


        mBtnDelete = v.findViewById(R.id.btn_delete);
        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBtnDelete();
            }
        });

        mBtnAdd = v.findViewById(R.id.btn_add);
        mBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBtnAdd();
            }
        });

        mBtnDownload = v.findViewById(R.id.btn_download);
        mBtnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBtnDownload();
            }
        });

        mBtnFavorite = v.findViewById(R.id.btn_favorite);
        mBtnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBtnFavorite();
            }
        });

        mBtnUnFavorite = v.findViewById(R.id.btn_unfavorite);
        mBtnUnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBtnUnFavorite();
            }
        });

        // Jumps to the first row of the touched letter's section; the adapter returns -1 when no
        // row has that letter.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                int position = mTrackAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    list_track.setSelection(position);
                }
            }
        });

        v.findViewById(R.id.text_title);
        listTrack = new ArrayList<CommonBatchEditListItemInfo>();
        list_track = (ListView) v.findViewById(R.id.list_tracks);
        // The index i refers to listTrack, because the adapter was given that same list. Taps on
        // rows that are not CONTENT are ignored.
        list_track.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Log.d(TAG, "onItemClick = " + i);
                if (CommonBatchEditFragment.this.listTrack.get(i).type != ListItemType.CONTENT) {
                    return;
                }

                // Flips the flag on the shared item object, so the scans over mOriInfoList below
                // see the change right away.
                CommonBatchEditFragment.this.listTrack.get(i).isChecked = !CommonBatchEditFragment.this.listTrack.get(i).isChecked;
                mTrackAdapter.notifyDataSetChanged();

                // Two scans over the caller's list: isChoosedAll drives the choose-all label, and
                // hasChoosed enables the action buttons only while at least one item is ticked.
                boolean isChoosedAll = true;
                for (CommonBatchEditListItemInfo info : mOriInfoList) {
                    if(!info.isChecked){
                        isChoosedAll = false;
                        break;
                    }
                }
                boolean hasChoosed = false;
                for (CommonBatchEditListItemInfo info : mOriInfoList) {
                    if(info.isChecked){
                        hasChoosed = true;
                        break;
                    }
                }
                updateBtnChooseAll(!isChoosedAll);
                updateBtnDelete(hasChoosed);
                updateBtnAdd(hasChoosed);
                updateBtnDownload(hasChoosed);
                updateBtnFavorite(hasChoosed);
                updateBtnUnFavorite(hasChoosed);
            }
        });
        // Moves the adapter's highlight to the row selected with key or focus navigation,
        // separately from the checkbox state.
        list_track.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Log.d(TAG, "list_track onItemSelected = " + position);
                if (mTrackAdapter != null) {
                    mTrackAdapter.SetSelectedId(position);
                    mTrackAdapter.notifyDataSetChanged();
                }

            }
        });

        setHasBtnAdd(mHasBtnAdd);
        setHasBtnDelete(mHasBtnDelete);
        setHasBtnDownload(mHasBtnDownload);
        setHasBtnFavorite(mHasBtnFavorite);
        setHasBtnUnFavorite(mHasBtnUnFavorite);
    }

    /**
     * A fragment that is not currently shown skips both the list build and the title and bottom
     * bar changes.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!isShowed()) {
            return;
        }

        // setInfoList only stores the list while no adapter exists, so the first visible resume
        // builds it here.
        if (first) {
            first = false;
            if (mOriInfoList != null) {
                updateTrackListUi(mOriInfoList);
            }
        }

        if (mSupportFragmentManage.getTitleBar() != null) {
            mSupportFragmentManage.getTitleBar().setTitle("批量操作", 0);
            mSupportFragmentManage.getTitleBar().setVisible(true);
        }
        if (mSupportFragmentManage.getBottomBar() != null) {
            mSupportFragmentManage.getBottomBar().setVisible(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching and dropping the adapter makes the next initViews/onResume cycle create a new
        // one for the new view.
        list_track.setAdapter(null);
        mTrackAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilds the rows at once only if the adapter already exists. Otherwise the list is kept,
     * and the first onResume after initViews builds it.
     */
    public void setInfoList(List<CommonBatchEditListItemInfo> list) {
        mOriInfoList = list;
        if (mTrackAdapter != null) {
            updateTrackListUi(mOriInfoList);
        }
    }

    /**
     * Worked example: three items with sort letters B, A, A. If the comparator orders them A, A,
     * B, the result is [row "A", a1, a2, row "B", b1, extra row built from 3]. For an empty list,
     * no rows are added and the adapter gets an empty list.
     */
    protected void updateTrackListUi(List<CommonBatchEditListItemInfo> list) {
        listTrack.clear();
        for (int i = 0; i < list.size(); ++i) {
            CommonBatchEditListItemInfo info = list.get(i);
            listTrack.add(info);
        }

        if (!listTrack.isEmpty()) {// 按照首字母排序
            Collections.sort(listTrack, pinyinComparator);

            // 0xFFFF acts as the "no previous letter" value, so the first item's letter always
            // differs and the first section gets its row.
            char preChar = 0xFFFF;
            ArrayList<CommonBatchEditListItemInfo> tmpListTrack = new ArrayList<CommonBatchEditListItemInfo>();
            for (int i = 0; i < listTrack.size(); i++) {
                CommonBatchEditListItemInfo info = listTrack.get(i);
                if (preChar != info.getSortLetters().charAt(0)) {
                    preChar = info.getSortLetters().charAt(0);
                    tmpListTrack.add(new CommonBatchEditListItemInfo(String.format("%c", preChar)));
                }
                tmpListTrack.add(info);
            }
            // The extra row is built from listTrack.size(), which at this point still counts only
            // the copied items and not the inserted letter rows.
            tmpListTrack.add(new CommonBatchEditListItemInfo(listTrack.size()));
            listTrack = tmpListTrack;
        }

        // The adapter is created once per view and then only refreshed with the new list
        // reference.
        if (mTrackAdapter == null) {
            mTrackAdapter = new CommonBatchEditListAdapter(getActivity(), listTrack);
            mTrackAdapter.SetTextColor(R.color.sandybeige);
            mTrackAdapter.setOnButtonClickListener(mOnButtonClickListener);
            list_track.setAdapter(mTrackAdapter);

        } else {
            mTrackAdapter.refresh(listTrack);
        }

    }

    void updateBtnChooseAll(boolean isChooseAll) {
        TextView textView = mBtnChooseAll;
        if (isChooseAll) {
            textView.setText(getActivity().getResources().getString(R.string.choose_all));
        } else {
            textView.setText(getActivity().getResources().getString(R.string.diselect_all));

        }
    }

    void updateBtnDelete(boolean isEnable) {
        mBtnDelete.setEnabled(isEnable);
    }

    void updateBtnAdd(boolean isEnable) {
        mBtnAdd.setEnabled(isEnable);
    }

    void updateBtnDownload(boolean isEnable) {
        mBtnDownload.setEnabled(isEnable);
    }

    void updateBtnFavorite(boolean isEnable) {
        mBtnFavorite.setEnabled(isEnable);
    }

    void updateBtnUnFavorite(boolean isEnable) {
        mBtnUnFavorite.setEnabled(isEnable);
    }

    /**
     * Collects the MPD song ids of the checked tracks and sends one delete request. When nothing
     * is checked, no request is made. The id list is passed into the callback so that onSuccess
     * can read it back as mObject1.
     */
    public void onClickBtnDelete() {
        List<Long> list = new ArrayList<Long>();
        for (CommonBatchEditListItemInfo info : listTrack) {
            if (info.type != ListItemType.CONTENT) {
                continue;
            }
            if (!info.isChecked) {
                continue;
            }
            list.add(info.songId);
        }
        if (list.size() == 0) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("list", list);
        MpdCommonRequest.deleteidList(params, new EasyMpdDataCallback<MpdResponse>(list) {
            @Override
            public void onSuccess(MpdResponse mpdResponse) {
                // The reply arrives asynchronously, so it is dropped if the view has been
                // destroyed in the meantime.
                if (isViewDestroyed()) {
                    return;
                }
                mSupportFragmentManage.Toast("删除成功", 0);
                ArrayList<Long> deleteSongIds = (ArrayList<Long>)mObject1;
                // For each deleted id, the first item with a matching songId is removed from the
                // caller's list. An id with no match leaves the list unchanged.
                for (long deleteSongId : deleteSongIds) {
                    for (int i = 0; i < mOriInfoList.size(); ++i) {
                        CommonBatchEditListItemInfo info = mOriInfoList.get(i);
                        if(deleteSongId == info.songId){
                            mOriInfoList.remove(info);
                            break;
                        }
                    }
                }
                updateTrackListUi(mOriInfoList);

                // 更新当前播放列表
                ArrayList<FavoriteTrack> favoriteTracksNew = new ArrayList<>();
                for (CommonBatchEditListItemInfo info : mOriInfoList) {
                    FavoriteTrack favoriteTrackNew = new FavoriteTrack(info.artist, info.album, info.name,
                            info.file, info.coverUrl, info.sourceType, info.netSongId);
                    favoriteTracksNew.add(favoriteTrackNew);
                }
                FavoriteTrackList favoriteTrackListNew = new FavoriteTrackList();
                favoriteTrackListNew.setFavorites(favoriteTracksNew);
                mAppContext.mPhonePlaylistManager.setPlaylist(favoriteTrackListNew);
            }

            @Override
            public void onError(int err, String errMsg) {
                if (isViewDestroyed()) {
                    return;
                }
                mSupportFragmentManage.Toast("删除失败，错误码:" + err + ",消息:" + errMsg, 0);
            }
        });
    }

    /**
     * Runs the CheckLineinAgent check and performs the add in the callback it is given.
     * isFragmentValid guards that callback because it can run after the fragment has gone away.
     */
    public void onClickBtnAdd() {
        CheckLineinAgent checkLineinAgent = new CheckLineinAgent(mFragment);
        checkLineinAgent.setFragmentManager(getFragmentManager());
        checkLineinAgent.setSupportFragmentManage(mSupportFragmentManage);
        checkLineinAgent.startCheck(new EasyRunnable() {
            @Override
            public void run() {
                if (isFragmentValid()) {
                    doActionAdd();
                }
            }
        }, 300);
    }

    /**
     * Builds one PendingPlaySongList from the checked tracks in display order, hands it to the
     * pending-play manager and also sets it as the phone playlist.
     */
    public void doActionAdd() {
        boolean hasChoosed = false;
        for (CommonBatchEditListItemInfo info : listTrack) {
            if (info.type != ListItemType.CONTENT) {
                continue;
            }
            if (info.isChecked) {
                hasChoosed = true;
                break;
            }
        }

        // This toast appears only when nothing is checked.
        if (!hasChoosed) {
            mSupportFragmentManage.Toast("没有曲目", 0);
            return;
        }

        // 得到播放列表
        PendingPlaySongList pendingPlaySongList = new PendingPlaySongList();
        pendingPlaySongList.isGetPlayUrl = true;
        pendingPlaySongList.isAddToPlayQueue = true;
        pendingPlaySongList.isAddTag = true;
        pendingPlaySongList.isSaveToCache = true;
        pendingPlaySongList.isUpdatePhonePlaylist = false;
        List<PendingPlaySong> songList = pendingPlaySongList.pendingPlaySongList;
        pendingPlaySongList.startPos = 0;
        for (CommonBatchEditListItemInfo info : listTrack) {
            if (info.type != ListItemType.CONTENT) {
                continue;
            }
            if (!info.isChecked) {
                continue;
            }
            PendingPlaySong pendingPlaySong = new PendingPlaySong();
            // The play URL depends on the source: local phone files are served over HTTP through
            // generatePlayUrl, HIFI entries get a URL from the app context, and any other source
            // uses the file field as it is.
            if (info.sourceType == SOURCE_TYPE.SOURCE_TYPE_PHONE) {
                pendingPlaySong.playUrl = generatePlayUrl(info.file);
            } else if (info.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                pendingPlaySong.playUrl = mAppContext.genHifiPlayurl(info.file);
            } else {
                pendingPlaySong.playUrl = info.file;
            }

            // Device-source entries are sent without album, artist, title or cover; their
            // netSongId is left at its default.
            if (info.sourceType != SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
                pendingPlaySong.album = info.album;
                pendingPlaySong.artist = info.artist;
                pendingPlaySong.track = info.name;
                pendingPlaySong.coverUrl = info.coverUrl;
                pendingPlaySong.netSongId = info.netSongId;
            } else if (info.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
                pendingPlaySong.album = null;
                pendingPlaySong.artist = null;
                pendingPlaySong.track = null;
                pendingPlaySong.coverUrl = null;
            }

            pendingPlaySong.sourceType = info.sourceType;
            // HIFI songs take the app's default quality. Ximalaya songs get an extra of type
            // "track" with id 0 when scheduleId is 0; otherwise they get type "radio" with the
            // schedule id.
            if (pendingPlaySong.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                pendingPlaySong.quality = mAppContext.getHifiDefaultQuality();
            } else if (pendingPlaySong.sourceType == SOURCE_TYPE.SOURCE_TYPE_XM) {
                long scheduleId = info.scheduleId;
                if (scheduleId == 0) {
                    pendingPlaySong.extra = new XimalayaExtra("track", 0L);
                } else {
                    pendingPlaySong.extra = new XimalayaExtra("radio", scheduleId);
                }
            }
            songList.add(pendingPlaySong);
        }

        mAppContext.mPendingPlayManager.addRequest(pendingPlaySongList);

        mAppContext.mPhonePlaylistManager.setPlaylist(pendingPlaySongList);

        showToast(getString(R.string.addto_playlist_success));
    }

    /**
     * Creates the dialog only if none is open; the destroy listener clears the field so that the
     * next call builds a new one. The high-quality option is enabled only when the HIFI account is
     * checked and its state is 6, and this is re-evaluated on every call, even when the dialog
     * already existed.
     */
    public void openChooseDownloadTypeDialog() {
        if (mChooseDownloadTypeDialog == null) {
            mChooseDownloadTypeDialog = new ChooseDownloadTypeDialog();
            mChooseDownloadTypeDialog.setOnDialogDestroyListener(new OnDialogDestroyListener() {
                @Override
                public void onDestroy() {
                    mChooseDownloadTypeDialog = null;
                }
            });
            mChooseDownloadTypeDialog.setOnClickBtnListener(new ChooseDownloadTypeDialog.OnClickBtnListener() {
                @Override
                public void onClickBtnNormal() {
                    tryDownloadNormal();
                }

                // Counts the checked HIFI tracks. With none, it falls back to the normal download.
                // Otherwise it fetches the account info and passes the count through the
                // callback's mObject1.
                @Override
                public void onClickBtnHighQuality() {
                    int count = 0;
                    for (CommonBatchEditListItemInfo info : listTrack) {
                        if (info.type != ListItemType.CONTENT) {
                            continue;
                        }
                        if (!info.isChecked) {
                            continue;
                        }
                        if (info.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                            ++count;
                        }
                    }
                    if (count > 0) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("accountNo", mAppContext.mHifiAccountNo);
                        HifiCommonRequest.getAccountInfo(params, new EasyHifiDataCallback<AccountInfo>(Integer.valueOf(count)) {
                            @Override
                            public void onSuccess(AccountInfo accountInfo) {
                                int count = (Integer) mObject1;
                                // The download is refused with a toast only when the remaining
                                // count is below the number needed and more than one is needed.
                                // For example, 2 left and 5 needed is refused, while 0 left and 1
                                // needed goes ahead.
                                if (accountInfo.getLeftCount() < count && count != 1) {
                                    mSupportFragmentManage.toast(String.format("下载数不足，剩余数%d,需要数%d",
                                            accountInfo.getLeftCount(), count));
                                } else {
                                    int downloadCount = 0;
                                    for (CommonBatchEditListItemInfo info : listTrack) {
                                        if (info.type != ListItemType.CONTENT) {
                                            continue;
                                        }
                                        if (!info.isChecked) {
                                            continue;
                                        }
                                        // Phone and device tracks are skipped here. Other non-HIFI
                                        // checked tracks are downloaded without any quality
                                        // setting; only HIFI tracks are marked "highQuality".
                                        if (info.sourceType == SOURCE_TYPE.SOURCE_TYPE_PHONE || info.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
                                            continue;
                                        }
                                        DownloadedFile downloadedFile = new DownloadedFile(info.artist, info.album,
                                                info.name, info.file, info.coverUrl, null, info.sourceType,
                                                info.netSongId);

                                        if (info.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                                            downloadedFile.setQuality("highQuality");
                                        }

                                        // A track is skipped if it is already downloaded at that
                                        // quality or already queued, so the toast counts only
                                        // newly queued songs.
                                        if (mDownloadedFileManager.exist(downloadedFile)) {
                                            continue;
                                        }

                                        DownloadSongInfo downloadSongInfo = new DownloadSongInfo(info.artist,
                                                info.album, info.name, info.file, info.coverUrl,
                                                info.sourceType, info.netSongId);

                                        if (info.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                                            downloadSongInfo.setQuality("highQuality");
                                        }

                                        if (mDownloadSongManager.isAlreadyInqueue(downloadSongInfo)) {
                                            continue;
                                        }

                                        mDownloadSongManager.tryDownload(downloadSongInfo);
                                        ++downloadCount;
                                    }

                                    mSupportFragmentManage.Toast("添加" + downloadCount + "首歌到下载列表", 0);
                                }
                            }

                            @Override
                            public void onError(int err, String errMsg) {
                                mAppContext.toast("无法获取账户信息，错误码=" + err + ",消息=" + errMsg);
                            }
                        });
                    } else {
                        tryDownloadNormal();
                    }
                }
            });
            mChooseDownloadTypeDialog.show(mFragmentManager);
        }

        if (!mAppContext.mHifiAccountState.isAccountChecked()
                || mAppContext.mHifiAccountState.getSate() != 6) {
            mChooseDownloadTypeDialog.setHighQualityEnable(false);
        } else {
            mChooseDownloadTypeDialog.setHighQualityEnable(true);
        }
    }

    /**
     * Works the same way as the high-quality branch but marks HIFI tracks as "normal". The toast
     * reports how many songs were actually queued, which may be 0 when everything was skipped.
     */
    public void tryDownloadNormal() {
        int count = 0;
        for (CommonBatchEditListItemInfo info : listTrack) {
            if (info.type != ListItemType.CONTENT) {
                continue;
            }
            if (!info.isChecked) {
                continue;
            }
            if (info.sourceType == SOURCE_TYPE.SOURCE_TYPE_PHONE || info.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
                continue;
            }
            DownloadedFile downloadedFile = new DownloadedFile(info.artist, info.album, info.name,
                    info.file, info.coverUrl, null, info.sourceType, info.netSongId);

            if (info.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                downloadedFile.setQuality("normal");
            }

            if (mDownloadedFileManager.exist(downloadedFile)) {
                continue;
            }

            DownloadSongInfo downloadSongInfo = new DownloadSongInfo(info.artist, info.album, info.name, info.file, info.coverUrl, info.sourceType, info.netSongId);

            if (info.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                downloadSongInfo.setQuality("normal");
            }

            if (mDownloadSongManager.isAlreadyInqueue(downloadSongInfo)) {
                continue;
            }

            mDownloadSongManager.tryDownload(downloadSongInfo);
            ++count;
        }

        mSupportFragmentManage.Toast("添加" + count + "首歌到下载列表", 0);
    }

    /**
     * The quality dialog opens only when at least one checked track is HIFI and the account is
     * checked with state 6. In every other case the normal download runs directly.
     */
    public void onClickBtnDownload() {
        int count = 0;
        for (CommonBatchEditListItemInfo info : listTrack) {
            if (info.type != ListItemType.CONTENT) {
                continue;
            }
            if (!info.isChecked) {
                continue;
            }
            if (info.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                ++count;
            }
        }
        if (count > 0) {
            if (mAppContext.mHifiAccountState.isAccountChecked()
                    && mAppContext.mHifiAccountState.getSate() == 6) {
                openChooseDownloadTypeDialog();
            } else {
                tryDownloadNormal();
            }
        } else {
            tryDownloadNormal();
        }
    }

    /**
     * Adds each checked track to favorites, then saves once. The save and the success toast happen
     * only when at least one track was checked, even if every track was already a favorite.
     */
    public void onClickBtnFavorite() {
        boolean needSave = false;
        for (CommonBatchEditListItemInfo info : listTrack) {
            if (info.type != ListItemType.CONTENT) {
                continue;
            }
            if (!info.isChecked) {
                continue;
            }
            FavoriteTrack favorite = new FavoriteTrack(info.artist, info.album, info.name,
                    info.file, info.coverUrl, info.sourceType, info.netSongId);
            favorite.setScheduleId(info.scheduleId);
            mFavoriteManager.add(favorite, mOnFavoriteChangeListener);
            needSave = true;
            boolean isExist = mFavoriteManager.exist(favorite);
            if (isExist && info.sourceType != SOURCE_TYPE.SOURCE_TYPE_XM && info.sourceType != SOURCE_TYPE.SOURCE_TYPE_HIFI && info.sourceType != 6) {
            }
        }

        if (needSave) {
            mFavoriteManager.save();
            mSupportFragmentManage.Toast(getActivity().getString(R.string.favorite_success), 0);
        }
    }

    /**
     * Removes each checked track from favorites and saves once, only when at least one track was
     * checked.
     */
    public void onClickBtnUnFavorite() {
        boolean needSave = false;
        for (CommonBatchEditListItemInfo info : listTrack) {
            if (info.type != ListItemType.CONTENT) {
                continue;
            }
            if (!info.isChecked) {
                continue;
            }
            FavoriteTrack favorite = new FavoriteTrack(info.artist, info.album, info.name,
                    info.file, info.coverUrl, info.sourceType, info.netSongId);
            favorite.setScheduleId(info.scheduleId);

            mFavoriteManager.remove(favorite, mOnFavoriteChangeListener);
            needSave = true;
        }

        if (needSave) {
            mFavoriteManager.save();
            mSupportFragmentManage.Toast(getActivity().getString(R.string.unfavorite_success), 0);
        }
    }

    void RefreshSavedPhonePlaylist() {
        mAppContext.mPhonePlaylistManager.LazyUpdatePlaylist();
    }

    private String generatePlayUrl(String path) {
        String file = "file://" + path;
        return String.format("http://%s:%d/%s%s",
                NetworkUtils.getIp(), UPnPGlobal.getInstance().mPort,
                MD5Util.string2MD5(StringUtils.getPrefixPath(file)),
                StringUtils.getSuffixName(file));
    }

    /**
     * Asks MPD to play the given song id. On success it does nothing further; on failure it shows
     * a toast, unless the view has already been destroyed.
     */
    public void playSong(int songId) {
        HashMap<String, Object> params = new HashMap<>();
        params.clear();
        params.put("ID", songId);
        MpdCommonRequest.playid(params, new IMpdDataCallback<MpdResponse>() {
            @Override
            public void onSuccess(MpdResponse mpdResponse) {
                if (isViewDestroyed()) {
                    return;
                }
            }

            @Override
            public void onError(int err, String errMsg) {
                if (isViewDestroyed()) {
                    return;
                }
                mSupportFragmentManage.Toast("无法发送播放命令", R.drawable.icon_toast);
            }
        });
    }

    /**
     * Each setHasBtn* setter stores its flag and updates the parent view's visibility if the view
     * already exists. If it is called before the views exist, InitAllView applies the stored flag
     * later.
     */
    public void setHasBtnAdd(boolean hasBtnAdd) {
        mHasBtnAdd = hasBtnAdd;
        if(mParentAdd != null){
            mParentAdd.setVisibility(hasBtnAdd ? View.VISIBLE : View.GONE);
        }
    }

    public void setHasBtnDelete(boolean hasBtnDelete) {
        this.mHasBtnDelete = hasBtnDelete;
        if(mParentDelete != null){
            mParentDelete.setVisibility(hasBtnDelete ? View.VISIBLE : View.GONE);
        }
    }

    public void setHasBtnFavorite(boolean hasBtnFavorite) {
        this.mHasBtnFavorite = hasBtnFavorite;
        if(mParentFavorite != null){
            mParentFavorite.setVisibility(hasBtnFavorite ? View.VISIBLE : View.GONE);
        }
    }

    public void setHasBtnUnFavorite(boolean hasBtnUnFavorite) {
        this.mHasBtnUnFavorite = hasBtnUnFavorite;
        if(mParentUnFavorite != null){
            mParentUnFavorite.setVisibility(hasBtnUnFavorite ? View.VISIBLE : View.GONE);
        }
    }

    public void setHasBtnDownload(boolean hasBtnDownload) {
        this.mHasBtnDownload = hasBtnDownload;
        if(mParentDownload != null){
            mParentDownload.setVisibility(hasBtnDownload ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_common_batch_edit;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }
}
