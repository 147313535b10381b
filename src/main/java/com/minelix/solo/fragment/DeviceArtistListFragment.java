/*
 * Shows the artists stored on an MPD server in a pull-to-refresh list with a letter sidebar, and
 * opens a track list for the artist that is tapped. getData asks the server for artist names, and
 * updateArtistListUi turns them into pinyin-sorted rows with a count row at the end. Cover
 * pictures load one at a time for the rows on screen: tryDownload takes a lock and picks a row,
 * downloadCover queues the request, and the listener's result reaches mHandler, which stores the
 * picture, frees the lock and calls tryDownload again. Database-update events reload the list at
 * once while it is visible; otherwise they set needRefresh so that onVisible reloads it later.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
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
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.ArtistList;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.sortlistview.CharacterParser;
import com.minelix.library.sortlistview.PinyinComparator2;
import com.minelix.library.sortlistview.SideBar;
import com.minelix.library.text.Str;
import com.minelix.library.widget.PostToast;
import com.minelix.solo.R;
import com.minelix.solo.adapter.CoverListAdapter;
import com.minelix.solo.adapter.CoverListItemInfo;
import com.minelix.solo.util.ARTIST_TYPE;
import com.minelix.solo.util.MpdUpdateDatabaseManager;
import com.minelix.solo.util.TRACK_TYPE;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceArtistListFragment extends BaseSupportFragment
{
	protected String TAG = "DeviceArtistListFragment";
	private boolean TEST = false;

	CoverManager mCoverManager;
	String mStrGenre;
	ARTIST_TYPE mArtistType = ARTIST_TYPE.ARTIST_TYPE_ALL;

	CoverListAdapter mArtistAdapter;
	PostToast mPostToast;
	protected ListView list_artist;
	protected List<CoverListItemInfo> listArtist;
	protected PinyinComparator2 pinyinComparator;
	// 已经加载过数据
	boolean mIsInited = false;
	int mDownloadIndex = 0;
	/**
	 * Starts true so tryDownload does nothing until onResume runs, and onPause stops new cover
	 * requests until the next resume.
	 */
	boolean mIsPaused = true;

	// 如果当前正在下载, 不再启动新下载.
	boolean mIsDownloadLocked;
	boolean mIsUnderViewPager;
	// 播放所有
	View mBtnPlayall;
	private String AddtoQueueString = "";

	private CharacterParser characterParser;
	private static final int MSG_Downloaded = 1, MSG_coverNotFound = 2;

	private Animation mAnimationRight;

	Context mContext;
	
	private PullToRefreshListView mPullRefreshListView;
	private View mNoItemPage;

	void initHeadFragment()
	{
	}

	@Override
	public void initViews(View view)
	{
		super.initViews(view);

		mCoverManager = CoverManager.getInstance();
		// The toast helper and the cover listener both post to this handler, so their UI work runs
		// on the handler's thread.
		mPostToast = new PostToast(getActivity(), mHandler);
		
		mNoItemPage = view.findViewById(R.id.no_item_page);

		mContext = getActivity();

		// Resetting these on each view creation lets onResume load data once for every new view,
		// not just once for the fragment.
		mIsInited = false;
		mDownloadIndex = 0;
		mArtistAdapter = null;
		mIsDownloadLocked = false;

		// Paired with the removal in onDestroyView, so each view registers exactly one listener.
		mAppContext.mMpdUpdateDatabaseManager.addOnMpdUpdateDatabaseListener(onMpdUpdateDatabaseListener);
		InitAllView(view);

	}

	protected void InitAllView(View view)
	{
		mAnimationRight = AnimationUtils.loadAnimation(mContext, R.anim.rotate_right);
		// 使得旋转动画完成后、view不会回到开始的状态
		mAnimationRight.setFillAfter(true);
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator2();
		SideBar sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		TextView dialog = (TextView) view.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
		{

			@Override
			public void onTouchingLetterChanged(String s)
			{
				// 该字母首次出现的位置
				if(mArtistAdapter == null)
				{
					return;
				}
				// The adapter gives -1 when no row starts with the touched letter, and then the
				// list stays where it is.
				int position = mArtistAdapter.getPositionForSection(s.charAt(0));
				if(position != -1)
				{
					// Adds one because row 0 of the ListView is the pull-to-refresh header, so
					// adapter row 0 is list position 1.
					list_artist.setSelection(position + 1);
				}

			}
		});

		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_pullList);

		// 设置下拉刷新监听事件
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Reloads the list now and also asks the server to rescan its database; a finished
				// rescan arrives later through onMpdUpdateDatabaseListener.
				getData();
				// 请求服务器更新数据库
				MpdCommonRequest.updateDataBase(null, new IMpdDataCallback<MpdResponse>()
				{
					public void onSuccess(MpdResponse data)
					{
					}

					public void onError(int errorId, String errorMsg)
					{
					}
				});
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
		{
			@Override
			public void onLastItemVisible()
			{
			}
		});

		listArtist = new ArrayList<CoverListItemInfo>();
		list_artist = mPullRefreshListView.getRefreshableView();
		list_artist.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 减去下拉刷新的头部
				position--;
				Log.d(TAG, "list_artist position = " + position);
				mArtistAdapter.SetSelectedId(position);
				String strArtist = listArtist.get(position).getName();
				if(Str.isEqual(strArtist , getResources().getString(R.string.noartist)))
				{
					// Turns the placeholder label back into an empty name, matching how
					// updateArtistListUi shows artists whose name is empty.
					strArtist = "";
				}

				DeviceTrackListFragment trackListFragment = new DeviceTrackListFragment();
				trackListFragment.setArtist(strArtist);
				trackListFragment.setTrackType(TRACK_TYPE.TRACK_TYPE_UNDER_ARTIST);
				trackListFragment.setIfNeedMainTitle(true);
				trackListFragment.setMainTitle(strArtist);
				showNewFragment(trackListFragment);
			}
		});
		list_artist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// 减去下拉刷新的头部
				position--;
				Log.d(TAG, "list_artist onItemSelected = " + position);
				if(mArtistAdapter != null)
				{
					mArtistAdapter.SetSelectedId(position);
					mArtistAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

	}

	public void setArtistType(ARTIST_TYPE type)
	{
		mArtistType = type;
	}

	public void setGenre(String strGenre)
	{
		mStrGenre = strGenre;
	}

	@Override
	public void setIsUnderViewPager(boolean isUnderViewPager)
	{
		mIsUnderViewPager = isUnderViewPager;
	}

	@Override
	protected void onVisible()
	{
		Log.d(TAG, getFragmentName() + " onVisible ");
		// needRefresh starts true, so the first time the page becomes visible it always loads;
		// after that it reloads only when a database update was missed while hidden.
		if(mArtistAdapter != null && !needRefresh)
		{
			return;
		}
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				needRefresh = false;
				getData();
			}
		});
	}

	public DeviceArtistListFragment()
	{
		super();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.d(TAG, "onResume");
		if(!mIsInited)
		{
			mIsInited = true;
			// 防止多次触发数据加载
			if(!mIsUnderViewPager)
			{
				getData();
			}
			initHeadFragment();
		}
		mIsPaused = false;
		tryDownload();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mIsPaused = true;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Detaching the adapter and nulling it makes the next updateArtistListUi build a new
		// adapter for the new view.
		list_artist.setAdapter(null);
		mArtistAdapter = null;

		mAppContext.mMpdUpdateDatabaseManager.removeOnMpdUpdateDatabaseListener(onMpdUpdateDatabaseListener);
	}

	@Override
	public void onDestroy()
	{
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}

	public void getData()
	{
		//从mpd服务器获取artist
		MpdCommonRequest.getArtistList(null, new IMpdDataCallback<ArtistList>()
		{
			public void onSuccess(ArtistList data)
			{
				// The reply can come back after the view is gone, so both callbacks stop before
				// touching any widget.
				if(isViewDestroyed()) return;
				if(data.isValid())
				{
					updateArtistListUi(data.list);
				}
				else
				{
					if(mNoItemPage != null) mNoItemPage.setVisibility(View.VISIBLE);
				}
				
				// Called on success and on error so the refresh spinner always stops, whichever
				// way the request ends.
				mPullRefreshListView.onRefreshComplete();
			}

			public void onError(int errorId, String errorMsg)
			{
				if(isViewDestroyed()) return;
				
				mPullRefreshListView.onRefreshComplete();
				mSupportFragmentManage.toast("无法获取艺术家列表,错误码=" + errorId + ",消息=" + errorMsg);
			}
		});
	}

	void tryDownload()
	{
		Log.d(TAG, "DEVICE ARTIST  list_artist.getFirstVisiblePosition() = " + list_artist.getFirstVisiblePosition()
				+ " list_artist.getLastVisiblePosition() = " + list_artist.getLastVisiblePosition());
		// Only one cover request runs at a time; the lock is freed by mHandler when the result
		// arrives or below when no row needs a cover.
		if(mIsDownloadLocked)
		{
			return;
		}
		if(!mIsPaused)
		{
			mIsDownloadLocked = true;
			String downloadArtistName = null;
			if(list_artist != null)
			{
				// Visible positions count the header row, so subtracting one maps them to
				// listArtist indices; the header becomes -1, which the bounds check skips.
				int first = list_artist.getFirstVisiblePosition() - 1;
				int last = list_artist.getLastVisiblePosition() - 1;
				for(int i = first; i <= last; i++)
				{
					if(i >= 0 && i < listArtist.size())
					{
						// Skips rows that already have a picture, have no name, show the
						// unknown-artist label or were already marked as having no cover, so each
						// artist is requested at most once per load.
						if(listArtist.get(i).getCoverImage() == null && listArtist.get(i).name != null
								&& !Str.isEqual(listArtist.get(i).name,getResources().getString(R.string.noartist)))
						{
							if(!listArtist.get(i).isCoverNotFound)
							{
								downloadArtistName = listArtist.get(i).name;
								break;
							}

						}
					}
				}
			}

			if(downloadArtistName != null)
			{
				downloadCover(downloadArtistName, true);
			}
			else
			{
				mIsDownloadLocked = false;
			}
		}

	}

	Drawable getDefaultCoverImage()
	{
		if(getActivity() == null)
		{
			return null;
		}
		return getResources().getDrawable(R.drawable.icon_music);
	}

	protected void updateArtistListUi(List<String> listArtist2)
	{
		listArtist.clear();

		ARTIST_TYPE type = mArtistType;
		if(type == ARTIST_TYPE.ARTIST_TYPE_UNDER_GENRE)
		{
			type = ARTIST_TYPE.ARTIST_TYPE_UNDER_GENRE;
		}
		for(int i = 0; i < listArtist2.size(); i++)
		{
			// 名字为空的艺术家显示为未知艺术家
			if(TextUtils.isEmpty(listArtist2.get(i)))
			{
				String strNoArtist = getResources().getString(R.string.noartist);
				listArtist.add(new CoverListItemInfo(strNoArtist, null));
			}
			else
				listArtist.add(new CoverListItemInfo(listArtist2.get(i), null));

		}
		if(!listArtist.isEmpty())
		{
			// Sorting happens before the count row is appended, so that row stays last. For
			// example, 12 names give 13 entries, the last built from the number 12.
			Collections.sort(listArtist, pinyinComparator);
			listArtist.add(new CoverListItemInfo(listArtist.size()));
			if(mNoItemPage != null) mNoItemPage.setVisibility(View.INVISIBLE);
		}
		else 
		{
			if(mNoItemPage != null) mNoItemPage.setVisibility(View.VISIBLE);
		}

		if(mArtistAdapter == null)
		{
			// The adapter is created once per view; later loads just refresh it with the rebuilt
			// list.
			mArtistAdapter = new DeviceArtistListAdapter(getActivity(), listArtist);
			mArtistAdapter.setOnButtonClickListener(mOnButtonClickListener);
			mArtistAdapter.SetTextColor(R.color.babyblue);
			mArtistAdapter.setDefaultCoverDrawable(getDefaultCoverImage());
			list_artist.setAdapter(mArtistAdapter);
		}
		else
		{
			mArtistAdapter.refresh(listArtist);
		}

		// Posted so tryDownload runs after this call returns and the list has taken the new rows
		// before the visible positions are read.
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				tryDownload();
			}
		});
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr)
	{
		List<CoverListItemInfo> filterDateList = new ArrayList<CoverListItemInfo>();

		if(TextUtils.isEmpty(filterStr))
		{
			filterDateList = listArtist;
		}
		else
		{
			filterDateList.clear();
			for(CoverListItemInfo sortModel : listArtist)
			{
				String name = sortModel.getName();
				if(name.toLowerCase().indexOf(filterStr.toLowerCase()) != -1
						|| sortModel.getSortLetters().toLowerCase().indexOf(filterStr.toLowerCase()) != -1)
				{
					filterDateList.add(sortModel);
				}
			}
		}

		// 按拼音排序
		Collections.sort(filterDateList, pinyinComparator);
		if(mArtistAdapter != null)
		{
			mArtistAdapter.refresh(filterDateList);
		}
	}

	public void downloadCover(String artistName, boolean isvisible)
	{

		AlbumInfo album;
		if(TEST)
		{
			album = new AlbumInfo("A-Teens", AlbumInfo.ALBUM_TYPE.ALBUM_TYPE_ARTIST_ONLY);
		}
		else
		{
			album = new AlbumInfo(artistName, AlbumInfo.ALBUM_TYPE.ALBUM_TYPE_ARTIST_ONLY);
		}
		CoverInfo cover = new CoverInfo(album);

		// Covers are limited to the size of the list's cover image, and visible rows get priority.
		cover.setCoverMaxSize(getResources().getDimensionPixelSize(R.dimen.cover_image_size));
		cover.setPriority(isvisible);
		cover.setListener(mChCoverDownloadListener);

		// 标志一下
		mChCoverDownloadListener.tagAlbumCover(album);

		Log.d(TAG, "album =" + album);
		// An invalid album goes through the same not-found path as a failed download, so the row
		// is marked and the download loop moves on.
		if(!album.isValid())
		{
			Log.d(TAG, "album invalid");
			mChCoverDownloadListener.onCoverNotFound(cover);
		}
		else
		{
			Log.d(TAG, "album valid");
			mCoverManager.addCoverRequest(cover);
		}
	}

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Results can arrive after the view is destroyed; they are dropped then, since
			// listArtist and the adapter no longer belong to a live view.
			if(mIsViewDestroyed) return;
			switch(msg.what)
			{

			case MSG_Downloaded:
				CoverInfo block = (CoverInfo) msg.obj;
				Bitmap bitmap = block.getBitmap()[0];
				// The lock is released whatever the result; another download is chained only when
				// a picture came back.
				mIsDownloadLocked = false;
				if(bitmap != null)
				{
					for(CoverListItemInfo artistList : listArtist)
					{
						// Every row whose name matches the returned artist gets the picture, so
						// duplicate names share one download.
						if(block.getArtistOri().equals(artistList.name))
						{
							artistList.setCoverImage(new BitmapDrawable(getActivity().getResources(), bitmap));
							mArtistAdapter.notifyDataSetChanged();
						}
					}
					if(getActivity() != null)
					{
						tryDownload();
					}
				}
				break;
			case MSG_coverNotFound:
				mIsDownloadLocked = false;
				CoverInfo block2 = (CoverInfo) msg.obj;
				for(CoverListItemInfo artistList : listArtist)
				{
					if(block2.getArtistOri().equals(artistList.name))
					{
						// Marking the row stops tryDownload from picking it again, so the loop can
						// reach the next visible row.
						artistList.isCoverNotFound = true;
					}
				}
				tryDownload();
				break;

			}
		}
	};

	CoverListAdapter.OnButtonClickListener mOnButtonClickListener = new CoverListAdapter.OnButtonClickListener()
	{

		@Override
		public void onClickPlayAll(int position)
		{
		}

		@Override
		public void onClickEdit(int position)
		{
		}
		@Override
		public void onClickAdd(int position)
		{
		}

		@Override
		public void onCoverDrawableNull(int position)
		{
			// The adapter reports rows drawn without a picture, and this triggers another download
			// attempt for them.
			tryDownload();
		}
	};

	/**
	 * Turns CoverManager callbacks into messages, so listArtist and the adapter change only on the
	 * handler's thread, whichever thread reports the result.
	 */
	class ChCoverDownloadListener implements CoverDownloadListener
	{
		@Override
		public void onCoverDownloaded(CoverInfo block)
		{
			Log.d(TAG, String.format("onCoverDownloaded"));
			Message message2 = new Message();
			message2.what = MSG_Downloaded;
			message2.obj = block;
			mHandler.sendMessage(message2);
		}

		@Override
		public void onCoverNotFound(CoverInfo coverInfo)
		{
			Message message2 = new Message();
			message2.what = MSG_coverNotFound;
			message2.obj = coverInfo;
			mHandler.sendMessage(message2);
		}


		@Override
		public void onCoverDownloadStarted(CoverInfo coverInfo)
		{
		}

		@Override
		public void tagAlbumCover(AlbumInfo album)
		{
		}
	}

	class DeviceArtistListAdapter extends CoverListAdapter
	{

		public DeviceArtistListAdapter(Context context, List<? extends CoverListItemInfo> list)
		{
			super(context, list);
		}

		@Override
		public String getBottomText(int position)
		{
			return position + "位歌手";
		}

	}

	/** 数据库更新后刷新数据 */
	Runnable mIdleChangeRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if(!isViewDestroyed())
			{
				getData();
			}
		}
	};
	MpdUpdateDatabaseManager.OnMpdUpdateDatabaseListener onMpdUpdateDatabaseListener = new MpdUpdateDatabaseManager.OnMpdUpdateDatabaseListener()
	{

		@Override
		public void onUpdate(int updateId)
		{
			if(isViewDestroyed()) return;
			
			if(isVisible)
			{
				Log.d(TAG, "try refresh now");
				// Removing any pending run first means a burst of update events causes one reload,
				// not one per event.
				mHandler.removeCallbacks(mIdleChangeRunnable);
				mHandler.post(mIdleChangeRunnable);
			}
			else
			{
				// While hidden, the reload is postponed; onVisible checks this flag and clears it
				// before reloading.
				needRefresh = true;
			}
		}
	};
	// 需要时就刷新
	boolean needRefresh = true;
	ChCoverDownloadListener mChCoverDownloadListener = new ChCoverDownloadListener();

	@Override
	public int getFragmentLayoutResId()
	{
		return R.layout.fragment_device_artist_list;
	}

	@Override
	public String getFragmentName()
	{
		return "DeviceArtistListFragment";
	}
}
