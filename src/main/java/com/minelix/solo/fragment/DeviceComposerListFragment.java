/*
 * Shows the composer list from the MPD server in a pull-to-refresh list, sorted with a pinyin
 * comparator, with a text filter and a letter side bar for jumping. getData fetches the names, and
 * updateComposerListUi turns them into items in listComposer and hands them to the adapter.
 * tryDownload then asks CoverManager for one cover at a time for visible rows, and the listener's
 * results come back through mHandler, which sets the image and starts the next request.
 * mShownComposer holds whatever list the adapter currently shows. Database-update events reload
 * the list at once when visible, or set needRefresh for onVisible to act on.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dms500.cover.AlbumInfo;
import com.minelix.dms500.cover.CoverDownloadListener;
import com.minelix.dms500.cover.CoverInfo;
import com.minelix.dms500.cover.CoverManager;
import com.minelix.dms500.mpc.Song;
import com.minelix.library.basis.Log;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.ComposerList;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.sortlistview.CharacterParser;
import com.minelix.library.sortlistview.ClearEditText;
import com.minelix.library.sortlistview.PinyinComparator2;
import com.minelix.library.sortlistview.SideBar;
import com.minelix.library.text.Str;
import com.minelix.library.widget.PostToast;
import com.minelix.solo.R;
import com.minelix.solo.adapter.CoverListAdapter;
import com.minelix.solo.adapter.CoverListItemInfo;
import com.minelix.solo.util.MpdUpdateDatabaseManager;
import com.minelix.solo.util.TRACK_TYPE;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceComposerListFragment extends BaseSupportFragment {
	protected static final String TAG = "DeviceComposerList";
	/**
	 * Full sorted list of composer items, followed by one trailing item built from the count;
	 * tryDownload and the cover handler work on this list, not on the filtered one.
	 */
	private List<CoverListItemInfo> listComposer;
	/**
	 * The list last handed to the adapter, either listComposer or a filter result; item clicks
	 * index into it so a filtered row opens the right composer.
	 */
	private List<CoverListItemInfo> mShownComposer;
	private ListView list_composer;
	private PullToRefreshListView mPullRefreshListView;

	private List<Song> CurrentSonglist;
	private CoverListAdapter mComposerAdapter;

	private String AddtoQueueString = "";
	private boolean flag_play = false;

	boolean mIsInited = false;
	private CharacterParser characterParser;
	private PinyinComparator2 pinyinComparator;
	private Context mContext;
	CoverManager mCoverManager;
	int mDownloadIndex;
	/**
	 * True while a cover request is outstanding; the handler clears it on a result, and
	 * tryDownload clears it when nothing needs fetching, so tryDownload keeps at most one request
	 * in flight.
	 */
	boolean mIsDownloadLocked;
	PostToast mPostToast;
	boolean mIsUnderViewPager;
	boolean mIsPaused;
	private View mNoItemPage;

	private static final int MSG_Downloaded = 1;
	private static final int MSG_coverNotFound = 2;
	/**
	 * Cover callbacks are turned into messages here so item and adapter changes run on the thread
	 * that built the fragment rather than on the caller's thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// After the view is destroyed the adapter is null, so late results are dropped.
			if (mIsViewDestroyed) {
				return;
			}

			switch (msg.what) {
			case MSG_Downloaded:
				CoverInfo coverInfo = (CoverInfo) msg.obj;
				Bitmap bmp = coverInfo.getBitmap()[0];
				mIsDownloadLocked = false;
				if (bmp != null) {
					// Matches on the requested artist name, so every row carrying that name gets
					// the image.
					for (CoverListItemInfo CoverListItemInfo : listComposer) {
						if (coverInfo.getArtistOri().equals(CoverListItemInfo.name)) {
							CoverListItemInfo.setCoverImage(new BitmapDrawable(getActivity().getResources(), bmp));
							mComposerAdapter.notifyDataSetChanged();
						}
					}

					// When no bitmap arrives, the lock is still released but no next download
					// starts here; a later resume, list refresh or adapter callback does that.
					if (getActivity() != null) {
						tryDownload();
					}
				}
				break;
			case MSG_coverNotFound:
				mIsDownloadLocked = false;
				coverInfo = (CoverInfo) msg.obj;
				for (CoverListItemInfo CoverListItemInfo : listComposer) {
					if (coverInfo.getArtistOri().equals(CoverListItemInfo.name)) {
						// Marked rows are skipped by tryDownload, so the same missing cover is not
						// requested again.
						CoverListItemInfo.isCoverNotFound = true;
					}
				}
				tryDownload();
				break;
			default:
				break;
			}
		}
	};
	ChCoverDownloadListener mChCoverDownloadListener = new ChCoverDownloadListener();

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_device_composerlist;
	}

	@Override
	public String getFragmentName() {
		return "DeviceComposerListFragment";
	}

	CoverListAdapter.OnButtonClickListener mOnButtonClickListener = new CoverListAdapter.OnButtonClickListener() {

		@Override
		public void onClickPlayAll(int position) {
		}

		@Override
		public void onClickEdit(int position) {
		}

		@Override
		public void onClickAdd(int position) {
		}

		// The adapter reports a row with no cover drawable, which is used as a cue to continue
		// fetching covers.
		@Override
		public void onCoverDrawableNull(int position) {

			tryDownload();
		}
	};

	class ChCoverDownloadListener implements CoverDownloadListener {

		@Override
		public void tagAlbumCover(AlbumInfo info) {
		}

		@Override
		public void onCoverDownloadStarted(CoverInfo info) {
		}

		@Override
		public void onCoverDownloaded(CoverInfo coverInfo) {
			Log.d(TAG, String.format("onCoverDownloaded"));

			Message m = new Message();
			m.what = MSG_Downloaded;
			m.obj = coverInfo;
			mHandler.sendMessage(m);
		}

		@Override
		public void onCoverNotFound(CoverInfo coverInfo) {
			Message m = new Message();
			m.what = MSG_coverNotFound;
			m.obj = coverInfo;
			mHandler.sendMessage(m);
		}
	}

	@Override
	public void initViews(View v) {
		super.initViews(v);

		// Resets per-view state so a rebuilt view starts with no adapter and a free download lock;
		// mIsInited false lets the next onResume load data.
		this.mContext = getActivity();
		mIsInited = false;
		mComposerAdapter = null;
		mDownloadIndex = 0;
		mIsDownloadLocked = false;
		mPostToast = new PostToast(getActivity());
		mCoverManager = CoverManager.getInstance();

		// Paired with the removal in onDestroyView.
		mAppContext.mMpdUpdateDatabaseManager.addOnMpdUpdateDatabaseListener(onMpdUpdateDatabaseListener);

		InitAllView(v);

	}

	private void InitAllView(View v) {
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator2();

		mNoItemPage = v.findViewById(R.id.no_item_page);

		SideBar sideBar = (SideBar) v.findViewById(R.id.sidrbar);
		TextView dialog = (TextView) v.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				if (mComposerAdapter == null) {
					return;
				}
				// Jumps to the first row whose section matches the touched letter; one is added
				// because the list header occupies position 0.
				int position = mComposerAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					list_composer.setSelection(position + 1);
				}

			}
		});

		ClearEditText mClearEditText = (ClearEditText) v.findViewById(R.id.edit_filter);
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Filters on every keystroke.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.list_pullList);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// getData's callbacks call onRefreshComplete, which ends the pull animation.
				getData();

				// refresh database
				MpdCommonRequest.updateDataBase(null, new IMpdDataCallback<MpdResponse>() {

					@Override
					public void onSuccess(MpdResponse data) {
					}

					@Override
					public void onError(int errCode, String errMsg) {
					}
				});
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {

			}
		});

		listComposer = new ArrayList<CoverListItemInfo>();

		list_composer = mPullRefreshListView.getRefreshableView();
		list_composer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh view puts its header at position 0, so subtracting one turns
				// the clicked row into an index into the list the adapter shows.
				position = position - 1;

				Log.d(TAG, "list_artist position = " + position);
				mComposerAdapter.SetSelectedId(position);

				String composer = "";
				composer = mShownComposer.get(position).name;
				// The label shown for empty composer names is mapped back to an empty string, so
				// the track list asks for tracks with no composer.
				if (Str.isEqual(composer, getResources().getString(R.string.nocomposer))) {
					composer = "";
				}
				DeviceTrackListFragment frag = new DeviceTrackListFragment();
				frag.setComposer(composer);
				frag.setIfNeedMainTitle(true);
				frag.setTrackType(TRACK_TYPE.TRACK_TYPE_UNDER_COMPOSER);
				frag.setMainTitle(composer);

				showNewFragment(frag);
			}
		});

		list_composer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Same header offset as in the click handler.
				position = position - 1;
				Log.d(TAG, "list_artist onItemSelected = " + position);
				if(mComposerAdapter!=null)
				{
					mComposerAdapter.SetSelectedId(position);
					mComposerAdapter.notifyDataSetChanged();			
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});


	}

	@Override
	protected void onVisible() {

		Log.d(TAG, getFragmentName() + " onVisible ");

		// Reloads only when there is no adapter yet or a database update arrived while hidden;
		// needRefresh starts true, so the first visit loads.
		if (mComposerAdapter != null && !needRefresh ) {

			return;
		}

		mHandler.post(new Runnable() {

			@Override
			public void run() {

				needRefresh = false;

				getData();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		// The first resume after initViews loads directly unless the fragment is hosted in a
		// ViewPager, where onVisible does the loading.
		if (!mIsInited) {
			mIsInited = true;

			if (!mIsUnderViewPager) {
				getData();
			}
		}

		mIsPaused = false;

		// Restarts the cover fetching that mIsPaused blocked.
		tryDownload();
	}

	@Override
	public void onPause() {
		super.onPause();

		mIsPaused = true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// reset adapter
		list_composer.setAdapter(null);
		// A new adapter is created by the next updateComposerListUi.
		this.mComposerAdapter = null;


		mAppContext.mMpdUpdateDatabaseManager.removeOnMpdUpdateDatabaseListener(onMpdUpdateDatabaseListener);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void setIsUnderViewPager(boolean u) {
		mIsUnderViewPager = u;
	}

	/**
	 * Requests the composer names asynchronously; valid data rebuilds the list, invalid data shows
	 * the empty page but keeps the old items, and errors show a toast with code and message. Both
	 * non-destroyed paths end the refresh animation.
	 */
	public void getData() {

		MpdCommonRequest.getComposerList(null, new IMpdDataCallback<ComposerList>() {

			@Override
			public void onSuccess(ComposerList data) {
				if (isViewDestroyed()) {
					return;
				}
				if (data.isValid()) {
					updateComposerListUi(data.list);
				} else {

					if (mNoItemPage != null) {
						mNoItemPage.setVisibility(View.VISIBLE);
					}
				}
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onError(int errCode, String errMsg) {
				if (isViewDestroyed()) {
					return;
				}
				mPullRefreshListView.onRefreshComplete();
				mSupportFragmentManage.toast("无法获取作曲家列表,错误码=" + errCode + ",消息=" + errMsg);

			}
		});


	}



	/**
	 * Scans the visible rows for the first one that still needs a cover and requests it. For
	 * example, with visible positions 1 to 8 it checks indices 0 to 8, skipping any index outside
	 * listComposer.
	 */
	void tryDownload() {
		if (mIsDownloadLocked) {
			return;
		}
		if (mIsPaused) {
			return;
		}

		mIsDownloadLocked = true;

		String artist = null;

		if (null != list_composer) {
			// Visible positions count the header row, so one is subtracted to get a list index;
			// the upper bound is not reduced and so takes in one more row.
			for (int i = list_composer.getFirstVisiblePosition() - 1; i <= list_composer
					.getLastVisiblePosition(); i++) {
				if (i < 0 || i >= listComposer.size()) {
					continue;
				}

				// Rows are skipped if they already have an image, have no name, equal the no-composer
				// label, or were reported not found. Without the last check, the same name would
				// be requested again on every pass.
				if (listComposer.get(i).getCoverImage() == null && listComposer.get(i).name != null
						&& !Str.isEqual(listComposer.get(i).name, getResources().getString(R.string.nocomposer)) && !listComposer.get(i).isCoverNotFound) {
					artist = listComposer.get(i).name;
					break;
				}
			}
		}

		// With nothing to fetch, the lock is released here; otherwise the handler releases it on a
		// result.
		if (artist != null) {
			downloadCover(artist, true);
		} else {
			mIsDownloadLocked = false;
		}
	}

	/**
	 * Returns null when detached, because getResources needs an attached activity.
	 */
	Drawable getDefaultCoverImage() {
		if (getActivity() == null) {
			return null;
		}
		Drawable defaultCoverImage = getResources().getDrawable(R.drawable.icon_music);
		return defaultCoverImage;
	}

	private void updateComposerListUi(List<String> listUi) {
		Log.d(TAG, "updateComposerListUi");

		listComposer.clear();

		if (null != listUi) {

			for (int i = 0; i < listUi.size(); i++) {

				// Empty names become the no-composer label, so several empty entries yield
				// duplicate label rows.
				if (TextUtils.isEmpty(listUi.get(i))) {
					String nocomposer = getResources().getString(R.string.nocomposer);
					listComposer.add(new CoverListItemInfo(nocomposer, null));
				} else {
					listComposer.add(new CoverListItemInfo(listUi.get(i), null));
				}

			}
		}

		if (listComposer.isEmpty()) {

			if (mNoItemPage != null) {
				mNoItemPage.setVisibility(View.VISIBLE);
			}
		} else {

			// Sorted before the trailing item is added so that item stays at the end; for 12
			// composers it sits at index 12 and is built from 12.
			Collections.sort(listComposer, pinyinComparator);

			listComposer.add(new CoverListItemInfo(listComposer.size()));

			if (mNoItemPage != null) {
				mNoItemPage.setVisibility(View.INVISIBLE);
			}
		}

		// Resets the shown list to the full list; any text still in the filter box is not
		// reapplied.
		mShownComposer = listComposer;
		// The adapter is built once per view and refreshed afterwards.
		if (mComposerAdapter == null) {
			mComposerAdapter = new DeviceComposerListAdapter(getActivity(), listComposer);
			mComposerAdapter.SetTextColor(R.color.offwhite);
			list_composer.setAdapter(mComposerAdapter);
			mComposerAdapter.setOnButtonClickListener(mOnButtonClickListener);
			mComposerAdapter.setDefaultCoverDrawable(getDefaultCoverImage());
		} else {
			mComposerAdapter.refresh(listComposer);
		}

		tryDownload();
	}

	/**
	 * Keeps items whose name or sort letters contain the filter text, ignoring case; for example,
	 * "ba" keeps "Bach". Empty text shows the full list.
	 */
	private void filterData(String filterStr) {
		List<CoverListItemInfo> filterDateList = new ArrayList<CoverListItemInfo>();

		if (TextUtils.isEmpty(filterStr)) {
			// Uses the full list object itself, so the sort below reorders listComposer.
			filterDateList = listComposer;
		} else {
			filterDateList.clear();
			for (CoverListItemInfo sortModel : listComposer) {
				String name = sortModel.getName();
				if (name.toLowerCase().indexOf(filterStr.toLowerCase()) != -1 || sortModel.getSortLetters().toLowerCase().indexOf(filterStr.toLowerCase()) != -1) {
					filterDateList.add(sortModel);
				}
			}
		}

		Collections.sort(filterDateList, pinyinComparator);

		mShownComposer = filterDateList;
		if (mComposerAdapter != null)
			mComposerAdapter.refresh(filterDateList);
	}

	/**
	 * Builds an artist-only cover request sized to the cover dimension; an invalid album is
	 * reported at once through the listener as not found, so the handler still releases the
	 * download lock.
	 */
	public void downloadCover(String artist, boolean priority) {
		AlbumInfo albumInfo = new AlbumInfo(artist, AlbumInfo.ALBUM_TYPE.ALBUM_TYPE_ARTIST_ONLY);
		CoverInfo info = new CoverInfo(albumInfo);
		info.setCoverMaxSize(getResources().getDimensionPixelSize(R.dimen.cover_image_size));
		info.setPriority(priority);
		info.setListener(mChCoverDownloadListener);
		mChCoverDownloadListener.tagAlbumCover(albumInfo);
		Log.d(TAG, "album =" + albumInfo);
		if (!albumInfo.isValid()) {
			Log.d(TAG, "album invalid");
			mChCoverDownloadListener.onCoverNotFound(info);
		} else {
			Log.d(TAG, "album valid");
			mCoverManager.addCoverRequest(info);

		}
	}

	/**
	 * Only changes the bottom text to a count followed by a composer label.
	 */
	class DeviceComposerListAdapter extends CoverListAdapter {

		public DeviceComposerListAdapter(Context context, List<? extends CoverListItemInfo> list) {
			super(context, list);
		}

		@Override
		public String getBottomText(int listSize) {

			return listSize + "位作曲家";
		}

	}

	/**
	 * The percent is ignored: any progress event triggers a reload when the fragment is visible,
	 * or marks needRefresh when it is not.
	 */
	MpdUpdateDatabaseManager.OnMpdUpdateDatabaseListener onMpdUpdateDatabaseListener = new MpdUpdateDatabaseManager.OnMpdUpdateDatabaseListener() {

		@Override
		public void onUpdate(int percent) {

			if (isViewDestroyed()) {
				return;
			}

			if (!isVisible) {
				needRefresh = true;
				return;
			}

			Log.d(TAG, "try refresh now");
			// Removing before posting coalesces a burst of progress events into one queued reload.
			mHandler.removeCallbacks(mIdleChangeRunnable);
			mHandler.post(mIdleChangeRunnable);
		}
	};

	Runnable mIdleChangeRunnable = new Runnable() {
		public void run() {
			if (isViewDestroyed()) {
				return;
			}
			getData();
		};
	};

	/**
	 * Starts true so the first onVisible loads data.
	 */
	boolean needRefresh = true;
}
