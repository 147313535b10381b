/*
 * Builds the artist list from the device's MediaStore audio rows, counting tracks per artist and
 * sorting by a pinyin comparator, then shows it in a pull-to-refresh list with a letter side bar.
 * Tapping a row opens a track list fragment for that artist. Cover images are fetched one at a
 * time: tryDownload picks the first visible row without a cover and sets mIsDownloadLocked, and
 * CoverManager results pass through mHandler. The handler stores the bitmap or a not-found flag,
 * unlocks and calls tryDownload again, so requests chain until no visible row needs one. The list
 * is rebuilt on first resume, first visibility, pull-to-refresh, music scan updates and finished
 * download scans, and the listeners added in initViews are removed in onDestroyView.
 */
package com.minelix.solo.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dms500.cover.AlbumInfo;
import com.minelix.dms500.cover.CoverDownloadListener;
import com.minelix.dms500.cover.CoverInfo;
import com.minelix.dms500.cover.CoverManager;
import com.minelix.library.basis.Log;
import com.minelix.library.sortlistview.CharacterParser;
import com.minelix.library.sortlistview.PinyinComparator2;
import com.minelix.library.sortlistview.SideBar;
import com.minelix.library.text.Str;
import com.minelix.solo.R;
import com.minelix.solo.adapter.PhoneCoverListAdapter;
import com.minelix.solo.adapter.PhoneCoverListItemInfo;
import com.minelix.solo.util.DownloadSongInfo;
import com.minelix.solo.util.DownloadSongListener;
import com.minelix.solo.util.MusicScanManager;
import com.minelix.solo.util.TRACK_TYPE;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneArtistListFragment extends BaseSupportFragment {
    protected static final String TAG = "PhoneArtistListFragment";

    private View mNoItemPage;
    protected ListView list_artist;
    /**
     * Backing list shared with the adapter. updateArtistListUi clears and refills it in place, and
     * when it is not empty its last element is a footer item. ListView positions are one higher
     * than indices here because the pull-to-refresh header occupies position 0.
     */
    protected List<PhoneCoverListItemInfo> listArtist;
    PhoneCoverListAdapter mArtistAdapter;
    protected PinyinComparator2 pinyinComparator;

    View mBtnPlayall;
    Context mContext;
    /**
     * When true, onResume skips the first build, and onVisible performs it once no adapter exists.
     */
    boolean mIsUnderViewPager;
    CoverManager mCoverManager;

    private CharacterParser characterParser;

    private PullToRefreshListView mPullRefreshListView;

    /**
     * When true, downloadCover asks for a fixed artist name instead of the row's name.
     */
    private boolean TEST = false;

    private Animation mAnimationRight;
    /**
     * Guards the one-time build in onResume. It is reset in initViews and onDestroyView so that a
     * recreated view builds again.
     */
    boolean mIsInited = false;

    @Override
    public void initViews(View view) {
        super.initViews(view);

        mCoverManager = CoverManager.getInstance();
        mContext = getActivity();
        // State is reset on every view creation. A null adapter makes updateArtistListUi create a
        // new adapter bound to the new ListView instead of refreshing the old one.
        mIsInited = false;

        mDownloadIndex = 0;
        mArtistAdapter = null;
        mIsDownloadLocked = false;
        
        // Both listeners are removed in onDestroyView, so each view lifetime registers them once.
        mAppContext.mDownloadSongManager.addDownloadSongListener(mOutSideDownLoadListener);
        mAppContext.mMusicScanManager.addOnUpdateListener(mMusicScanManagerOnUpdateListener);
        
        InitAllView(view);
    }

    protected void InitAllView(View view) {
        mAnimationRight = AnimationUtils.loadAnimation(mContext, R.anim.rotate_right);
        mAnimationRight.setFillAfter(true);

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator2();

        mNoItemPage = view.findViewById(R.id.no_item_page);
        
        SideBar sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        sideBar.setTextView((TextView) view.findViewById(R.id.dialog));
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter returns an adapter position, and the +1 skips the pull-to-refresh
                // header row, matching the offset used in onItemClick.
                int position = mArtistAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    list_artist.setSelection(position + 1);
                }
            }
        });
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_pullList);
        mPullRefreshListView.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The rebuild below runs right away on current MediaStore data. Scan results that
                // arrive later come through mMusicScanManagerOnUpdateListener and trigger another
                // rebuild.
                mAppContext.mMusicScanManager.selfCheck(null, mMusicScanManagerOnUpdateListener);

                updateArtistListUi(null);

                // Closes the refresh header after 700 ms whether or not the scan has finished.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullRefreshListView.onRefreshComplete();
                    }
                }, 700);
                
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        listArtist = new ArrayList<PhoneCoverListItemInfo>();
        list_artist = mPullRefreshListView.getRefreshableView();
        list_artist.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh header occupies list position 0
                position = position - 1;
                Log.d(TAG, "list_artist position = " + position);

                // After the header offset, tapping the first artist row (list position 1) selects
                // listArtist index 0.
                mArtistAdapter.SetSelectedId(position);
                PhoneCoverListItemInfo coverItemInfo = listArtist.get(position);

                PhoneTrackListFragment phoneTrackListFragment = new PhoneTrackListFragment();
                // oriName holds the raw artist value, which is null or empty for the no-artist
                // row, while getName returns the text shown in the row.
                phoneTrackListFragment.setArtist(listArtist.get(position).oriName);
                phoneTrackListFragment.setArtistCusorId(coverItemInfo.id);
                phoneTrackListFragment.setMainTitle(listArtist.get(position).getName());
                phoneTrackListFragment.setTrackType(TRACK_TYPE.TRACK_TYPE_UNDER_ARTIST);
                showNewFragment(phoneTrackListFragment);
            }
        });
        
        list_artist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Log.d(TAG, "list_artist onItemSelected = " + position);
                if (mArtistAdapter != null)
                {
                    // Same header offset as onItemClick, so keyboard selection and tap selection
                    // mark the same adapter row.
                    mArtistAdapter.SetSelectedId(position - 1);
                    mArtistAdapter.notifyDataSetChanged();
                }
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                
            }
        });
    }

    @Override
    protected void onVisible() {
        Log.d(TAG, getFragmentName() + " onVisible ");
        // An existing adapter means the list is already built, so this path only fills a list that
        // onResume skipped, as under a view pager.
        if (mArtistAdapter != null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateArtistListUi(null);
            }
        });
    }
    
    private DownloadSongListener mOutSideDownLoadListener = new DownloadSongListener()
    {
        @Override
        public void onDownloadStart(DownloadSongInfo downloadSongInfo) {
        }
        @Override
        public void onDownloadScanFinished(DownloadSongInfo downloadSongInfo) {
            // runOnUiThread makes sure the rebuild touches the ListView on the main thread
            // whatever thread delivers the callback.
            Activity activity = (Activity)mContext;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                Log.d(TAG, "outSide Media Change,So update Artist");
                updateArtistListUi(null);
                }});
        }
        @Override
        public void onDownloadProgress(DownloadSongInfo downloadSongInfo) {
        }
        @Override
        public void onDownloadNotFound(DownloadSongInfo downloadSongInfo) {
        }
        @Override
        public void onDownloadFound(DownloadSongInfo downloadSongInfo) {
        }
    };

    /**
     * Starts true, so tryDownload does nothing until the first onResume clears it.
     */
    boolean mIsPaused = true;
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        if (mIsInited != true) {
            mIsInited = true;
            // Under a view pager the first build is left to onVisible.
            if (mIsUnderViewPager != true) {
                updateArtistListUi(null);
            }
            initHeadFragment();
        }
        mIsPaused = false;
        // Restarts the cover chain on every resume, since tryDownload does not start requests
        // while paused.
        tryDownload();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A request already in flight still reports through mHandler, but its follow-up
        // tryDownload returns early until the next resume.
        mIsPaused = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        // Detaching and clearing the adapter makes the next updateArtistListUi build a fresh one
        // for the recreated view.
        list_artist.setAdapter(null);
        mArtistAdapter = null;
        mAppContext.mDownloadSongManager.removeDownloadSongListener(mOutSideDownLoadListener);
        mAppContext.mMusicScanManager.removeOnUpdateListener(mMusicScanManagerOnUpdateListener);
        mIsInited = false;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    void initHeadFragment() {
    }

    @Override
    public void setIsUnderViewPager(boolean recommand) {
        mIsUnderViewPager = recommand;
    }

    /**
     * True while one cover request is outstanding. The handler clears it on each result, and
     * tryDownload clears it when no row needs a cover.
     */
    boolean mIsDownloadLocked;
    /**
     * Starts at most one cover request for the first visible artist row that has no image, a real
     * name, and no earlier not-found result.
     */
    void tryDownload() {
        if (mIsDownloadLocked) {
            return;
        }
        if (mIsPaused) {
            return;
        }
        mIsDownloadLocked = true;
        String ori = null;
        if (list_artist != null) {
            // Visible list positions are shifted by one into listArtist indices. For example, with
            // positions 0 to 5 visible, indices -1 to 4 are checked, and -1 (the header) is
            // skipped by the bound test.
            for (int cindex = list_artist.getFirstVisiblePosition() - 1; cindex <= list_artist
                    .getLastVisiblePosition() - 1; cindex++) {
                if (cindex < 0 || cindex >= listArtist.size()) {
                    continue;
                }
                Log.d(TAG, "i=" + cindex);
                Log.d(TAG, "name=" + listArtist.get(cindex).name);
                Log.d(TAG, "noartist=" + getResources().getString(R.string.noartist));
                // Rows titled with the no-artist string and rows already marked not found are
                // skipped, so they never block the chain.
                if (listArtist.get(cindex).getCoverImage() == null && listArtist.get(cindex).name != null
                        && !Str.isEqual(listArtist.get(cindex).name, getResources().getString(R.string.noartist))
                        && !listArtist.get(cindex).isCoverNotFound) {
                    ori = listArtist.get(cindex).name;
                    break;
                }
            }
        }
        if (ori != null) {
            downloadCover(ori, true);
        } else {
            // Nothing to fetch, so the lock is released and a later trigger can search again.
            mIsDownloadLocked = false;
        }
    }

    ChCoverDownloadListener mChCoverDownloadListener = new ChCoverDownloadListener();
    /**
     * Turns CoverManager callbacks into mHandler messages so the list and adapter are changed on
     * the handler's thread.
     */
    class ChCoverDownloadListener implements CoverDownloadListener {

        @Override
        public void onCoverDownloaded(CoverInfo coverInfo) {
            Log.d(TAG, String.format("onCoverDownloaded"));
            Message msg = new Message();
            msg.what = MSG_Downloaded;
            msg.obj = coverInfo;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onCoverNotFound(CoverInfo coverInfo) {
            Message msg = new Message();
            msg.what = MSG_coverNotFound;
            msg.obj = coverInfo;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onCoverDownloadStarted(CoverInfo coverInfo) {
        }

        @Override
        public void tagAlbumCover(AlbumInfo albumInfo) {
        }
    }

    Drawable getDefaultCoverImage() {

        // Returns null once detached from an activity. Otherwise the result is the adapter's
        // placeholder cover.
        if (getActivity() == null) {
            return null;
        }
        return getResources().getDrawable(R.drawable.icon_music);
    }

    /**
     * MSG_Downloaded: CoverInfo
     */
    private static final int MSG_Downloaded = 1;
    private static final int MSG_coverNotFound = 2;

    /**
     * Applies cover results to listArtist and continues the download chain. Messages arriving
     * after the view is destroyed are dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mIsViewDestroyed) {
                return;
            }
            switch (msg.what) {
                case MSG_Downloaded: {
                    CoverInfo coverInfo = (CoverInfo) msg.obj;
                    // Only the first bitmap of the result is used.
                    Bitmap bitmap = coverInfo.getBitmap()[0];
                    // The lock is cleared before any follow-up. When the bitmap is null, no
                    // follow-up tryDownload runs here, so the chain waits for another trigger such
                    // as a resume, a rebuild or onCoverDrawableNull.
                    mIsDownloadLocked = false;
                    if (bitmap != null) {
                        for (PhoneCoverListItemInfo listArtist2 : listArtist) {
                            // The match is on the requested artist name, so every row with that
                            // name gets the cover.
                            if (coverInfo.getArtistOri().equals(listArtist2.name)) {
                                listArtist2.setCoverImage(new BitmapDrawable(getActivity().getResources(), bitmap));
                                mArtistAdapter.notifyDataSetChanged();
                            }
                        }
                        if (getActivity() != null) {
                            tryDownload();
                        }
                    }
                    break;
                }
                case MSG_coverNotFound: {
                    mIsDownloadLocked = false;
                    CoverInfo coverInfo = (CoverInfo) msg.obj;
                    for (PhoneCoverListItemInfo listArtist2 : listArtist) {
                        if (coverInfo.getArtistOri().equals(listArtist2.name)) {
                            // Marked rows fail the tryDownload test, so the next call moves on to
                            // another visible row.
                            listArtist2.isCoverNotFound = true;
                        }
                    }
                    tryDownload();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Changes only the footer text: the count followed by the artists unit string, so 12 gives
     * "12" plus the unit.
     */
    class PhoneArtistListAdapter extends PhoneCoverListAdapter {
        public PhoneArtistListAdapter(Context context, List<? extends PhoneCoverListItemInfo> list) {
            super(context, list);
        }

        @Override
        public String getBottomText(int count) {
            return count + getResources().getString(R.string.artists_unit);
        }

    }
    
    int mDownloadIndex = 0;
    PhoneCoverListAdapter.OnButtonClickListener mOnButtonClickListener = new PhoneCoverListAdapter.OnButtonClickListener() {
        
        @Override
        public void onClickPlayAll(int position) {
        }
        @Override
        public void onClickEdit(int position) {
        }
        @Override
        public void onClickAdd(int position) {
        }

        @Override
        public void onCoverDrawableNull(int index) {
        tryDownload();
        }
    };
    
    MusicScanManager.OnUpdateListener mMusicScanManagerOnUpdateListener = new MusicScanManager.OnUpdateListener() {
        @Override
        public void onDataChange() {
            // Posted to mHandler and checked against view destruction, because the scan manager
            // may report after the view or activity is gone.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mIsViewDestroyed || getActivity() == null) {
                        return;
                    }
                    updateArtistListUi(null);
                }});
        }
    };
    /**
     * Holds one artist value and its running track count while the cursor is grouped.
     */
    class TempInfo
    {
        public TempInfo(String name)
        {
            this.name = name;
            count = 1;
        }
        public String name;
        public int count;
    }
    /**
     * Rebuilds listArtist from scratch by querying every external audio row, grouping rows by
     * artist, adding the scan manager's list to an unknown entry, sorting, appending a footer, and
     * then binding or refreshing the adapter. getActivity must be non-null when this runs.
     */
    protected void updateArtistListUi(List<String> ids) {

        listArtist.clear();
        ArrayList<TempInfo> arraylist = new ArrayList<TempInfo>();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = getActivity().getContentResolver().query(uri, null,
                null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String title = cursor.getString(cursor
                        .getColumnIndexOrThrow(Media.TITLE));
                String album = cursor.getString(cursor
                        .getColumnIndexOrThrow(Media.ALBUM));
                String artist = cursor.getString(cursor
                        .getColumnIndexOrThrow(Media.ARTIST));
                String data = cursor.getString(cursor
                        .getColumnIndexOrThrow(Media.DATA));
                String display_name = cursor.getString(cursor
                        .getColumnIndexOrThrow(Media.DISPLAY_NAME));
                int duration = cursor.getInt(cursor
                        .getColumnIndexOrThrow(Media.DURATION));
                
                // Linear search over the groups found so far. For example, rows by A, B, A yield
                // groups A with 2 and B with 1.
                boolean ishave = false;
                for(TempInfo info : arraylist)
                {
                    if(Str.isEqual(artist, info.name))
                    {
                        info.count ++;
                        ishave = true;
                        break;
                    }
                }
                if(ishave == false)
                {
                    arraylist.add(new TempInfo(artist));
                }
            } while (cursor.moveToNext());
        }
        if(cursor != null){
    		cursor.close();
    	}
        
        for(TempInfo temp : arraylist)
        {
            PhoneCoverListItemInfo item = null;
            // An empty or null artist is shown with the no-artist string, but oriName keeps the
            // raw value so the track list can filter on it.
            if (TextUtils.isEmpty(temp.name)) {
                String noartistStr=getResources().getString(R.string.noartist);
                item = new PhoneCoverListItemInfo(noartistStr, null, 0L, temp.count);
                listArtist.add(item);
            } else {
                item = new PhoneCoverListItemInfo(temp.name, null, 0L, temp.count);
                listArtist.add(item);
            }
            item.oriName = temp.name;
            
        }
        // The scan manager's list size is added to the subCounts of the row named "<unknown>" if
        // one exists. For example, 3 entries add 3. Otherwise a new no-artist row is added with
        // that count.
        ArrayList<String> unknow_list = mAppContext.mMusicScanManager.getMusicList();
		if (unknow_list.size() > 0) {
			boolean isContained = false;
			PhoneCoverListItemInfo unknownItem = null;
			for (PhoneCoverListItemInfo item : listArtist) {
				if (Str.isEqual("<unknown>", item.name)) {
					isContained = true;
					unknownItem = item;
					break;
				}
			}
			if (isContained) {
				unknownItem.subCounts += unknow_list.size();
			} else {
				PhoneCoverListItemInfo artistInfo = new PhoneCoverListItemInfo(getResources().getString(R.string.noartist),
						null, 0L, unknow_list.size());
				listArtist.add(artistInfo);
			}
		}
        if (!listArtist.isEmpty()) {
            Collections.sort(listArtist, pinyinComparator);
            // The footer is appended after sorting so it stays last, and it is built from the size
            // before it is added. For example, 7 artists give a footer with 7 and a list of 8.
            listArtist.add(new PhoneCoverListItemInfo(listArtist.size()));
            if(mNoItemPage != null){
            	mNoItemPage.setVisibility(View.INVISIBLE);
            }
        }else{
            if(mNoItemPage != null){
                mNoItemPage.setVisibility(View.VISIBLE);
            }
        }

        // The first build creates and binds the adapter with its listener, text color and
        // placeholder. Later builds only refresh it with the rebuilt list.
        if (mArtistAdapter == null) {
            mArtistAdapter = new PhoneArtistListAdapter(getActivity(), listArtist);
            mArtistAdapter.setOnButtonClickListener(mOnButtonClickListener);
            mArtistAdapter.SetTextColor(R.color.babyblue);
            mArtistAdapter.setDefaultCoverDrawable(getDefaultCoverImage());
            list_artist.setAdapter(mArtistAdapter);
        } else {
            mArtistAdapter.refresh(listArtist);
        }
        
        // The cover check is deferred to a later handler message instead of running inside the
        // rebuild.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                tryDownload();
            }
        });
    }

    private void filterData(String filterStr) {
        List<PhoneCoverListItemInfo> filterDateList = new ArrayList<PhoneCoverListItemInfo>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = listArtist;
        } else {
            filterDateList.clear();
            for (PhoneCoverListItemInfo sortModel : listArtist) {
                String name = sortModel.getName();
                if (name.toLowerCase().indexOf(filterStr.toLowerCase()) != -1
                        || sortModel.getSortLetters().toLowerCase()
                                .indexOf(filterStr.toLowerCase()) != -1) {
                    filterDateList.add(sortModel);
                }
            }
        }
        Collections.sort(filterDateList, pinyinComparator);
        if (mArtistAdapter != null) {
            mArtistAdapter.refresh(filterDateList);
        }
    }

    /**
     * Builds an artist-only cover request capped at the cover_image_size dimension. An invalid
     * request is reported as not found through the same listener, which posts MSG_coverNotFound,
     * so the chain continues either way.
     */
    public void downloadCover(String artist, boolean isPriority) {
        AlbumInfo albumInfo = null;
        if (TEST) {
            albumInfo = new AlbumInfo("A-Teens", AlbumInfo.ALBUM_TYPE.ALBUM_TYPE_ARTIST_ONLY);
        } else {
            albumInfo = new AlbumInfo(artist, AlbumInfo.ALBUM_TYPE.ALBUM_TYPE_ARTIST_ONLY);
        }
        CoverInfo coverInfo = new CoverInfo(albumInfo);
        int coverSize = getResources().getDimensionPixelSize(R.dimen.cover_image_size);
        coverInfo.setCoverMaxSize(coverSize);
        coverInfo.setPriority(isPriority);
        coverInfo.setListener(mChCoverDownloadListener);
        mChCoverDownloadListener.tagAlbumCover(albumInfo);
        Log.d(TAG, "album =" + albumInfo);
        if (albumInfo.isValid() == false) {
            Log.d(TAG, "album invalid");
            mChCoverDownloadListener.onCoverNotFound(coverInfo);
        } else {
            Log.d(TAG, "album valid");
            mCoverManager.addCoverRequest(coverInfo);
        }
    }

    @Override
    public int getFragmentLayoutResId() {
        // This layout must provide the no_item_page, sidrbar, dialog and list_pullList views that
        // InitAllView looks up.
        return R.layout.fragment_phone_artist_list;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

}
