/*
 * Shows the player's current queue as a list, keeps it in step with the player, and lets the user
 * play, delete, clear, filter or batch-edit its entries. initViews wires the views and registers
 * status, idle and reset listeners, and onDestroyView removes them again. The first onResume while
 * shown, any idle event naming the playlist subsystem, and any reset call getPlaylistInfo. Its
 * results pass through updateListUi into filelist and the adapter, and the row positions that
 * clicks report index mShownList, the list last given to the adapter. Play, delete and clear
 * requests are handed to a CheckLineinAgent as runnables; a successful delete or clear also
 * updates the phone playlist manager.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.minelix.dms500.AppContext;
import com.minelix.dms500.mpc.Playlist;
import com.minelix.library.basis.Log;
import com.minelix.library.mpd.EasyMpdDataCallback;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.Idle;
import com.minelix.library.mpd.data.Song;
import com.minelix.library.mpd.data.Source;
import com.minelix.library.mpd.data.Status;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.sortlistview.ClearEditText;
import com.minelix.library.util.EasyRunnable;
import com.minelix.solo.R;
import com.minelix.solo.adapter.CommonBatchEditListItemInfo;
import com.minelix.solo.adapter.DialogPlaylistListAdapter;
import com.minelix.solo.adapter.QueueListAdapter;
import com.minelix.solo.adapter.QueueListItemInfo;
import com.minelix.solo.util.CheckLineinAgent;
import com.minelix.solo.util.FavoriteTrack;
import com.minelix.solo.util.FavoriteTrackList;
import com.minelix.solo.util.MpdGetPlaylistManager;
import com.minelix.solo.util.MpdIdleManager;
import com.minelix.solo.util.MpdStatusManager;
import com.minelix.solo.util.UrlParse;
import com.minelix.solo.util.SOURCE_TYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 当前播放列表
 */

public class QueueListFragment extends BaseSupportFragment 
{
    /**
     * Used both as the log tag and as the name returned by getFragmentName.
     */
    protected static final String TAG = "QueueListFragment";
    private ListView list_playlist;
    private EditText edit_name;
    private Button btn_back;
    private Button btn_save;
    private PopupWindow SaveAs_popupWindow;
    private PopupWindow SaveTo_popupWindow;
    private LayoutInflater mLayoutInflater;
    private QueueListAdapter mAdapter;
    private DialogPlaylistListAdapter mPlaylistAdapter;
    /**
     * Row items built from the latest queue; when the queue is not empty, one extra item
     * constructed from the song count is appended after the songs.
     */
    private List<QueueListItemInfo> filelist;
    /**
     * Either filelist itself or a filtered subset of it, matching what the adapter was last given,
     * so click positions from the list view must be looked up here and not in filelist.
     */
    private List<QueueListItemInfo> mShownList;
    private List<String> playlistlist;
    private ListView list_alltracks;
    private TextView mPlaylistInfoTv;
    /**
     * Mirrors the save-as name field after each edit and is reset to empty after back or a
     * non-empty save.
     */
    private String mStrUser = "";

    /**
     * Song count of the last fetched queue, lowered by one on each successful delete; at zero the
     * counter text is blanked.
     */
    private int mPlaylistLen = 0;
    /**
     * Raw songs from the last fetch, null until the first result arrives, which the multi-choose
     * button treats as an empty queue.
     */
    private List<Song> mOriQueueList;

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_queuelist;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void initViews(View parentView) {
        super.initViews(parentView);
        // Resetting these means a recreated view fetches the queue again on its next shown resume
        // and builds a new adapter for the new ListView instead of reusing one bound to the old
        // view.
        mInited = false;
        mAdapter = null;
        InitAllView(parentView);

        // Paired with the removals in onDestroyView; the callbacks also return early once the view
        // is destroyed.
        mAppContext.mMpdStatusManager.addOnMpdStatusListener(mOnMpdStatusListener);
        mAppContext.mMpdIdleManager.addOnMpdIdleListener(mOnMpdIdleListener);
        mAppContext.mMpdStatusManager.addOnMpdResetListener(mOnMpdResetListener);
    }

    private void InitAllView(View view)
    {
        mPlaylistInfoTv = (TextView) view.findViewById(R.id.queue_info_tv);

        ClearEditText mClearEditText = (ClearEditText) view.findViewById(R.id.edit_filter);
// 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every keystroke re-filters the whole filelist; clearing the text restores the
                // unfiltered list.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        filelist = new ArrayList<>();
        playlistlist = new ArrayList<>();


        list_alltracks = (ListView) view.findViewById(R.id.list_alltracks);
        list_alltracks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3)
            {
                // The play request is wrapped in an EasyRunnable that carries the clicked position
                // as mObject1 and is handed to the agent's check rather than sent directly.
                CheckLineinAgent agent = new CheckLineinAgent(mFragment);
                agent.setFragmentManager(getFragmentManager());
                agent.setSupportFragmentManage(mSupportFragmentManage);

                // Only when the source is upnp_render and the queue holds more than one entry is
                // the agent marked allowed; otherwise it keeps its default.
                if(mAppContext.status.source.source == Source.SOURCE.upnp_render)
                {
                    if(mAppContext.status.playlistlength > 1)
                    {
                        agent.setAllow(true);
                    }
                }
                agent.startCheck(new EasyRunnable(position){
                    @Override
                    public void run() {
                        doActionPlay( (Integer) mObject1);
                    }
                }, 300);
            }
        });

        list_alltracks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) 
            {
                Log.d(TAG, "list_alltracks onItemSelected = " + position);
                if(mAdapter != null)
                {
                    // The adapter tracks the selected row itself, so it is told the new position
                    // and redrawn.
                    mAdapter.SetSelectedId(position);  
                    mAdapter.notifyDataSetChanged();            
                }
                
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) 
            {

            }
        });

        View view_clearplaylist = view.findViewById(R.id.clear);
        view_clearplaylist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)

                 {
                // Clearing goes through the same agent check as playing, but setAllow is never
                // called here.
                CheckLineinAgent agent = new CheckLineinAgent(mFragment);
                agent.setFragmentManager(getFragmentManager());
                agent.setSupportFragmentManage(mSupportFragmentManage);
                agent.startCheck(new EasyRunnable() {
                    @Override
                    public void run() {
                        doActionClear();
                    }
                }, 300);
            }
        });

        view.findViewById(R.id.btn_multi_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mOriQueueList stays null until a fetch result arrives, so a toast is shown
                // instead of opening the batch editor.
                if(mOriQueueList == null)
                {
                    mSupportFragmentManage.Toast("播放列表是空的", Toast.LENGTH_SHORT);
                    return;
                }

                // The batch editor opens only for sources other than upnp_render and airplay; for
                // those two the click does nothing.
                if(mAppContext.status.source.source != Source.SOURCE.upnp_render && mAppContext.status.source.source != Source.SOURCE.airplay){
                    CommonBatchEditFragment fragment = new CommonBatchEditFragment();
                    mSupportFragmentManage.removeFragment(fragment);
                    List<CommonBatchEditListItemInfo> infoList = new ArrayList<>();
                    for (Song song : mOriQueueList) {
                        // Songs that mapFavoriteTrack cannot map are skipped, so the editor may
                        // list fewer entries than the queue; each item keeps song.id so a deletion
                        // can target the exact queue entry.
                        FavoriteTrack track = AppContext.mapFavoriteTrack(song);
                        if(track == null){
                            continue;
                        }
                        infoList.add(new CommonBatchEditListItemInfo(track.getTrack(),track.getArtist(),track.getAlbum(),track.getPlayUrl(),track.getCoverUrl(),track.getSourceType(),song.id,track.getNetSongId(),track.getScheduleId()));
                    }
                    fragment.setInfoList(infoList);
                    // The editor is opened with delete enabled and add disabled, since it works on
                    // the live queue.
                    fragment.setHasBtnAdd(false);
                    fragment.setHasBtnDelete(true);
                    showNewFragment(fragment);
                }
            }
        });

    }
    public QueueListFragment() {
        super();
    }

    /**
     * Set on the first shown resume so only that resume fetches the queue; later refreshes come
     * from the idle and reset listeners.
     */
    boolean mInited;
    @Override
    public void onResume() {
        super.onResume();

        // While not shown, neither the fetch nor the title and bottom bar updates happen; a later
        // resume while shown does them.
        if(!isShowed()){
            return ;
        }
        
        if(mInited == false)
        {
            mInited = true;
            getPlaylistInfo();
        }

        if(mSupportFragmentManage.getTitleBar()!=null){
            mSupportFragmentManage.getTitleBar().setVisible(true);
            mSupportFragmentManage.getTitleBar().setTitle("播放列表", 0);
        }
        if(mSupportFragmentManage.getBottomBar()!=null){
            mSupportFragmentManage.getBottomBar().setVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both popups are created lazily, so either may still be null; dismissing them keeps them
        // from staying on screen over a paused fragment.
        if(SaveAs_popupWindow != null)
            SaveAs_popupWindow.dismiss();
        if(SaveTo_popupWindow != null)
            SaveTo_popupWindow.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the three listeners added in initViews so the managers stop calling into this
        // view.
        mAppContext.mMpdIdleManager.removeOnMpdIdleListener(mOnMpdIdleListener);
        mAppContext.mMpdStatusManager.removeOnMpdStatusListener(mOnMpdStatusListener);
        mAppContext.mMpdStatusManager.removeOnMpdResetListener(mOnMpdResetListener);
    }

    /**
     * Only onClickEdit acts: it deletes the queue entry at the row position via doActionDelete,
     * after the same agent check and upnp_render allowance as playing a row.
     */
    QueueListAdapter.OnButtonClickListener mOnButtonClickListener = new QueueListAdapter.OnButtonClickListener()
    {
        @Override
        public void onClickPlayAll(int position) {
            
        }

        @Override
        public void onClickAdd(int position) {
            
        }

        @Override
        public void onClickEdit(final int position) {
            CheckLineinAgent agent = new CheckLineinAgent(mFragment);
            agent.setFragmentManager(getFragmentManager());
            agent.setSupportFragmentManage(mSupportFragmentManage);
            if(mAppContext.status.source.source == Source.SOURCE.upnp_render)
            {
                if(mAppContext.status.playlistlength > 1)
                {
                    agent.setAllow(true);
                }
            }
            agent.startCheck(new EasyRunnable(position){
                @Override
                public void run() {
                    doActionDelete(  ((Integer)mObject1) );
                }
            }, 300);
        }
    };

    /**
     * Refetches the queue only when the idle event lists the playlist subsystem; other subsystem
     * changes are ignored.
     */
    MpdIdleManager.OnMpdIdleListener mOnMpdIdleListener = new MpdIdleManager.OnMpdIdleListener() {
        @Override
        public void onGetIdle(Idle idle) {
            // The managers may still deliver an event after the view is gone, so such callbacks
            // are dropped.
            if(mIsViewDestroyed)
            {
                return;
            }

            boolean bGetPlayList = false;
            for(Idle.SUBSYSTEM s : idle.mSubSystemList)
            {
                if(s == Idle.SUBSYSTEM.playlist)
                {
                    bGetPlayList = true;
                    break;
                }
            }
            if(bGetPlayList)
            {
                getPlaylistInfo();
            }
        }
    };

    /**
     * After a reset the whole queue is fetched again, since the cached one may no longer match the
     * player.
     */
    MpdStatusManager.OnMpdResetListener mOnMpdResetListener = new MpdStatusManager.OnMpdResetListener() {
        @Override
        public void onMpdReset() {
            if(mIsViewDestroyed)
            {
                return;
            }

            getPlaylistInfo();
        }
    };

    /**
     * Id of the song currently marked as playing, or -1 when the player is neither playing nor
     * paused; comparing against it avoids redrawing the list on every status poll.
     */
    int mSongId = -1;
    MpdStatusManager.OnMpdStatusListener mOnMpdStatusListener = new MpdStatusManager.OnMpdStatusListener() {
        @Override
        public void onLossConnect() {

        }

        @Override
        public void onConnectTimeout() {

        }

        @Override
        public void onGetStatus(Status status) {
            updateStatusUi(status);
        }
    };

    /**
     * Redraws only on change: with mSongId 3, a playing status with songid 7 sets 7 and redraws, a
     * repeat with 7 does nothing, and a stop sets -1 and redraws once.
     */
    public void updateStatusUi(Status status)
    {
        if(status.getPlayState() == Status.PlayState.MPD_STATE_PLAY
            || status.getPlayState() == Status.PlayState.MPD_STATE_PAUSE)
        {
            if(mSongId != status.songid)
            {
                mSongId = status.songid;
                updateIndocator(mSongId);
            }
        }else
        {
            if(mSongId != -1)
            {
                mSongId = -1;
                updateIndocator(mSongId);
            }
        }

    }

    /**
     * Does nothing until updateListUi has created the adapter; the indicator is matched by song
     * id, not by row position, and the counter text is refreshed too.
     */
    void updateIndocator(int songid)
    {
        if(mAdapter == null)
            return;

        mAdapter.setIndicatorIndex(songid);
        mAdapter.notifyDataSetChanged();

        updatePlaylistCountInfo();
    }

    void updatePlaylistCountInfo()
    {
        if(mPlaylistLen > 0)
        {
            // pos is zero-based, so the first song of a 12-song queue shows "1/12"; it is read
            // from statusFromManager, not from the status passed to updateStatusUi.
            int currentIndex = mAppContext.statusFromManager.pos + 1;
            mPlaylistInfoTv.setText(currentIndex + "/" + mPlaylistLen);
        }else{
            mPlaylistInfoTv.setText("");
        }
    }

    void doActionPlay(int position)
    {
        Log.d(TAG, "position = " + position);
        // The stored play state is marked unknown before the request; both callbacks only check
        // for a destroyed view, so the indicator changes through later status callbacks.
        mAppConfig.setPlayState(com.minelix.dms500.mpc.Status.PlayState.MPD_STATE_UNKNOWN);
        HashMap<String, Object> map = new HashMap<String, Object>();

        // The position is looked up in mShownList, so clicking a row of a filtered list plays the
        // song shown on that row.
        map.put("ID", mShownList.get(position).id);

        MpdCommonRequest.playid(map, new IMpdDataCallback<MpdResponse>() {
            @Override
            public void onSuccess(MpdResponse response) {
                if(isViewDestroyed())
                    return;
            }

            @Override
            public void onError(int code, String message) {
                if(isViewDestroyed())
                    return;
            }
        });
    }


    void doActionClear()
    {
        // On success the local rows, the phone playlist and the counter are all emptied; on error
        // nothing changes.
        MpdCommonRequest.clear(null, new IMpdDataCallback<MpdResponse>() {
            @Override
            public void onSuccess(MpdResponse response) {
                if(isViewDestroyed())
                    return;

                filelist.clear();
                if(mAdapter != null)
                {
                    // mShownList is pointed back at filelist so later click positions don't index
                    // a stale filtered list.
                    mShownList = filelist;
                    mAdapter.refresh(filelist);
                    mAdapter.notifyDataSetChanged();
                }

                mAppContext.mPhonePlaylistManager.clearPlaylist();

                mPlaylistLen = 0;
                updatePlaylistCountInfo();
            }

            @Override
            public void onError(int code, String message) {
                if(isViewDestroyed())
                    return;

            }
        });
    }

    /**
     * Set to one second past the current time when a delete is sent and again when it succeeds.
     */
    long mTimeOperation;
    void doActionDelete(final int position) {
        mTimeOperation = System.currentTimeMillis() + 1000;

        HashMap<String, Object> map = new HashMap<String, Object>();

        // The same id is also passed to the callback as mObject1, so the success handler removes
        // that exact song even if the shown list has changed meanwhile.
        map.put("id", mShownList.get(position).id);

        MpdCommonRequest.deleteid(map, new EasyMpdDataCallback<MpdResponse>(mShownList.get(position).id) {
            @Override
            public void onSuccess(MpdResponse response) {
                if(isViewDestroyed())
                    return;

                mTimeOperation = System.currentTimeMillis() + 1000;

                Integer songId = (Integer) mObject1;
                // The loop breaks right after remove, so iteration never continues over the
                // modified list; the count is lowered but never below zero.
                for(Song song : mOriQueueList)
                {
                    if(song.id == (int)songId)
                    {
                        mOriQueueList.remove(song);
                        if(mPlaylistLen > 0)
                            mPlaylistLen--;
                        break;
                    }
                }

                // Rebuilds filelist and mShownList from the pruned list instead of fetching the
                // queue again.
                updateListUi(mOriQueueList);



                // Mirrors the remaining queue into the phone playlist manager as FavoriteTrack
                // entries.
                ArrayList<FavoriteTrack> favoriteTrackList = new ArrayList<>();
                for (Song song : mOriQueueList) {
                    FavoriteTrack favoriteTrack = new FavoriteTrack();
                    favoriteTrack.setArtist(song.artist);
                    favoriteTrack.setAlbum(song.album);
                    favoriteTrack.setTrack(song.getTitle());

                    String filePath = song.file;
                    // Songs whose file URL maps to SOURCE_TYPE_OTHER are left out, so the phone
                    // playlist can be shorter than the queue.
                    UrlParse urlParse = UrlParse.parse(filePath);
                    int sourceType = UrlParse.mapToSourceType(urlParse);
                    if (sourceType == SOURCE_TYPE.SOURCE_TYPE_OTHER) {
                        continue;
                    }

                    favoriteTrack.setPlayUrl(urlParse.url);
                    favoriteTrack.setSourceType(sourceType);

                    // The net song id is copied only when the song carries a valid comment;
                    // otherwise it stays unset.
                    if(song.isSongCommentValid())
                    {
                        favoriteTrack.setNetSongId(song.songComment.getNetSongId());
                    }

                    favoriteTrack.setCoverUrl(song.AlbumUri);

                    favoriteTrackList.add(favoriteTrack);
                }
                FavoriteTrackList dstFavoriteTrackList = new FavoriteTrackList();
                dstFavoriteTrackList.setFavorites(favoriteTrackList);
                mAppContext.mPhonePlaylistManager.setPlaylist(dstFavoriteTrackList);

            }

            @Override
            public void onError(int code, String message) {
                if(isViewDestroyed())
                    return;

            }
        });
    }


    /**
     * Schedules the delayed fetch retries.
     */
    Handler mHandler = new Handler();

    /**
     * The manager may call onGetStep several times with growing partial lists; onGetFinished
     * stores the final list and passes it through onGetStep, so every result takes the same
     * rebuild path.
     */
    void getPlaylistInfo()
    {
        mAppContext.mMpdGetPlaylistManager.start(new MpdGetPlaylistManager.onGetPlayList() {
            @Override
            public void onGetFinished(List<Song> list) {
                // The final list is stored and then shown through onGetStep.
                mOriQueueList = list;
                onGetStep(list);
            }

            @Override
            public void onError(int error, String message) {
                if(isViewDestroyed())
                    return;

                // retry after a short delay
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getPlaylistInfo();
                    }
                }, 2000);
            }

            @Override
            public void onGetStep(List<Song> list) {
                if(isViewDestroyed())
                    return;

                // Every partial or final result rebuilds the rows.
                mOriQueueList = list;
                // During a stepwise load the count follows the partial list, so the counter can
                // show a smaller total until the final result.
                mPlaylistLen = list.size();
                updateListUi(list);
            }
        });
    }

    /**
     * A null list is treated as empty, which gives no rows and no extra trailing item.
     */
    private void updateListUi(List<Song> list)
    {
        filelist.clear();
        if(list != null) {
            for (Song song : list) {
                filelist.add(new QueueListItemInfo(song.getTitle(), song.album, song.id));
            }
        }
        // For 5 songs a sixth item is built from the count 5, so filelist then holds one more item
        // than the queue has songs.
        if(!filelist.isEmpty())
            filelist.add(new QueueListItemInfo(filelist.size()));

        mShownList = filelist;
        // The first call creates the adapter, attaches the row button listener and scrolls to the
        // current position; later calls only refresh the data.
        if(mAdapter == null)
        {
            mAdapter = new QueueListAdapter(getActivity(),filelist);
            mAdapter.SetTextColor( R.color.earthyyellow);
            list_alltracks.setAdapter(mAdapter);
            mAdapter.setOnButtonClickListener(mOnButtonClickListener);

            list_alltracks.setSelection(mAppContext.statusFromManager.pos);
        }else
        {
            mAdapter.refresh(filelist);
        }

        // The rows were replaced, so the playing indicator is applied again from
        // statusFromManager.songid; mSongId is not changed here.
        updateIndocator(mAppContext.statusFromManager.songid);
    }
    /**
     * 根据输入框中的值来过滤数据并更新BaseAdapter
     * 
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // Case-insensitive substring match on a row's name or sort letters, so "lo" matches a
        // title "Hello"; an empty filter reuses filelist itself rather than a copy.
        List<QueueListItemInfo> filterDateList = new ArrayList<QueueListItemInfo>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = filelist;
        } else {
            filterDateList.clear();
            for (QueueListItemInfo info : filelist) 
            {
                if (info.getName().toLowerCase().indexOf(filterStr.toLowerCase()) != -1 
                    || info.getSortLetters().toLowerCase().indexOf(filterStr.toLowerCase()) != -1) 
                {
                    filterDateList.add(info);
                }
            }
        }

        // Without an adapter the filter is not applied and mShownList stays as it was.
        if (mAdapter != null) {
            mShownList = filterDateList;
            mAdapter.refresh(filterDateList);
        }
    }
    /**
     * The popup and its views are built only on the first call and reused afterwards; save acts
     * only on a non-empty name, clears the field and leaves the popup open.
     */
    private void CreateSaveAsPlaylistDialog(View view) {
        if (SaveAs_popupWindow == null) {
        	View v = mLayoutInflater.inflate(R.layout.dialog_save_as_playlist, null);
            edit_name = (EditText) v.findViewById(R.id.txt_name);
            btn_back = (Button) v.findViewById(R.id.btn_back);
            btn_save = (Button) v.findViewById(R.id.btn_save);
            SaveAs_popupWindow = new PopupWindow(v,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

            btn_back.setOnClickListener(new View.OnClickListener() {
            	
                @Override
                public void onClick(View v) {

                    SaveAs_popupWindow.dismiss();
                    mStrUser = "";
                    edit_name.setText(mStrUser);
                }
            });

            btn_save.setOnClickListener(new View.OnClickListener() {
            	
                @Override
                public void onClick(View v) {

                    String playlist = edit_name.getText().toString();
                    if(!TextUtils.isEmpty(playlist)){
                        mMpdp.saveasplaylist(playlist);
                        mStrUser = "";
                        edit_name.setText(mStrUser);
                    }

                }
            });

            edit_name.addTextChangedListener(new TextWatcher() 
            {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    
                }

                @Override
                public void afterTextChanged(Editable s) 
                {
                    // Updated after each edit so mStrUser always holds the field's current text.
                    mStrUser = s.toString();
                }
            });
        }
        SaveAs_popupWindow.setFocusable(true);
        SaveAs_popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup can dismiss it.
        SaveAs_popupWindow.setBackgroundDrawable(new BitmapDrawable());
        SaveAs_popupWindow.showAtLocation(view, Gravity.CENTER , 0, 0);

    }

    /**
     * The popup is built once and reused; each call rebuilds the list of playlist names, and
     * choosing a name saves to that playlist and closes the popup.
     */
    private void CreateSaveToPlaylistDialog(View view, List<Playlist> lists) {

        if (SaveTo_popupWindow == null) {
        	View v = mLayoutInflater.inflate(R.layout.dialog_save_to_playlist, null);
            list_playlist = (ListView) v.findViewById(R.id.list_playlist);
            SaveTo_popupWindow = new PopupWindow(v,
            		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            
            list_playlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
                {
                    Log.d(TAG, "position = " + position);
                    // The adapter is built on playlistlist, which holds only names, so each item
                    // is cast to String.
                    mMpdp.savetoplaylist((String)mPlaylistAdapter.getItem(position));
                    
                    SaveTo_popupWindow.dismiss();
                }
            });
            
            list_playlist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) 
                {
                    Log.d(TAG, "list_playlist onItemSelected = " + position);
                    if(mPlaylistAdapter != null)
                    {
                        mPlaylistAdapter.notifyDataSetChanged();            
                    }
                    
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) 
                {

                }
            });
        }

        // playlistlist is reused between calls; a null or empty input leaves it empty, which hides
        // the list view.
        playlistlist.clear();
        if(lists != null) {
            for (int i = 0; i < lists.size(); i++) 
            {
                playlistlist.add(lists.get(i).playlist);
            }
        }
        if(playlistlist.isEmpty())
            list_playlist.setVisibility(View.INVISIBLE);
        else
            list_playlist.setVisibility(View.VISIBLE);
        
        // The adapter is created once over playlistlist and later only refreshed with the rebuilt
        // names.
        if (mPlaylistAdapter == null) {
            mPlaylistAdapter = new DialogPlaylistListAdapter(getActivity(), playlistlist);
            list_playlist.setAdapter(mPlaylistAdapter);
        } else {
            mPlaylistAdapter.refresh(playlistlist);
        }
        SaveTo_popupWindow.setFocusable(true);
        SaveTo_popupWindow.setOutsideTouchable(true);
        SaveTo_popupWindow.setBackgroundDrawable(new BitmapDrawable());

        SaveTo_popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

    }


}
