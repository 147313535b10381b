/*
 * Shows the MPD server's music genres in a pull-to-refresh list and opens a track list for the
 * genre the user taps. Each load goes through onFirstInit, which asks the server for the genre
 * list and passes a valid reply to updateGenreListUi; that method rebuilds listGenre, sorts it and
 * either creates the adapter or refreshes it. Loads are started by onResume when the fragment
 * stands alone, by onVisible when it sits in a view pager, by a pull gesture, and by
 * database-update notices. Listener registration in initViews is paired with removal in
 * onDestroyView.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minelix.library.basis.Log;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.GenreList;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.sortlistview.CharacterParser;
import com.minelix.library.sortlistview.PinyinComparator2;
import com.minelix.library.text.Str;
import com.minelix.library.widget.PostToast;
import com.minelix.solo.R;
import com.minelix.solo.adapter.DeviceSimpleListAdapter;
import com.minelix.solo.adapter.SimpleListItemInfo;
import com.minelix.solo.util.MpdUpdateDatabaseManager;
import com.minelix.solo.util.TRACK_TYPE;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceGenreListFragment  extends BaseSupportFragment{

	protected static final String TAG = "DeviceGenreList";
	protected Context mContext;
	protected DeviceSimpleListAdapter mGenreAdapter;
	protected CharacterParser characterParser;
	/**
	 * Orders listGenre by the names' pinyin; created in InitAllView before any load can run.
	 */
	protected PinyinComparator2 pinyinComparator; // 对listGenre中的内容进行排序

	/**
	 * Holds the sorted genres followed by one bottom summary row; indexes in this list are what
	 * the click and selection handlers receive.
	 */
	protected List<SimpleListItemInfo> listGenre;	//风格显示list
	protected String AddtoQueueString = "";

	protected ListView list_genre;      
	private View mNoItemPage;  

	private PullToRefreshListView mPullRefreshListView;
	boolean mIsUnderViewPager;
	PostToast mPostToast;
	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_device_genrelist;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		mContext = getActivity();

		// Cleared on each new view, so a recreated view loads its data again on the next resume.
		mIsInited = false;
		mGenreAdapter = null;
		// Registered here and removed in onDestroyView, so update notices only reach a fragment
		// that has a view.
		mAppContext.mMpdUpdateDatabaseManager.addOnMpdUpdateDatabaseListener(onMpdUpdateDatabaseListener);
		InitAllView(view);
	}
	/**
	 * 初始各相关视图
	 */
	private void InitAllView(View view) {
		mPostToast = new PostToast(getActivity());
		pinyinComparator=new PinyinComparator2();

		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_genre);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Reloads the genre list and then asks the server to rescan its database;
				// onRefreshComplete in the load callbacks ends the pull indicator.
				onFirstInit();	
				MpdCommonRequest.updateDataBase(null, new IMpdDataCallback<MpdResponse>() {

					@Override
					public void onError(int arg0, String arg1) {

					}

					@Override
					public void onSuccess(MpdResponse arg0) {

					}

				});
			}
		});
		// Add an end-of-list listener
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {

			}
		});

		listGenre= new ArrayList<SimpleListItemInfo>();
		list_genre = mPullRefreshListView.getRefreshableView();


		mNoItemPage = view.findViewById(R.id.no_item_page);
		//从list中点击风格
		list_genre.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {		
				// List-view positions run one ahead of listGenre indexes, so tapping position 1
				// opens listGenre entry 0.
				onClickListItem(arg2-1);
			}
		});
		list_genre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Log.d(TAG,"list_genre onItemSelected = " + arg2);
				if (mGenreAdapter != null){
					// Uses the same one-position shift as the click handler.
					mGenreAdapter.SetSelectedId(arg2-1);
					mGenreAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	@Override
	public void setIsUnderViewPager(boolean isUnderViewPager)
	{
		mIsUnderViewPager = isUnderViewPager;
	}

	Runnable mIdleChangeRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isViewDestroyed())
			{
				onFirstInit();
			}
		}
	};

	MpdUpdateDatabaseManager.OnMpdUpdateDatabaseListener onMpdUpdateDatabaseListener = new MpdUpdateDatabaseManager.OnMpdUpdateDatabaseListener() 
	{
		@Override
		public void onUpdate(int nCategory) {
			if(isViewDestroyed())
			{
				return;
			}
			// While hidden, the reload is deferred through needRefresh until onVisible runs.
			if (!isVisible)
			{
				needRefresh = true;
			}
			else
			{
				Log.d(TAG, "try refresh now");
				// Removing any pending runnable before posting collapses a burst of update notices
				// into one reload.
				mHandler.removeCallbacks(mIdleChangeRunnable);
				mHandler.post(mIdleChangeRunnable);

			}

		}
	};	
	/**
	 * 初始各相关数据
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (!mIsInited){
			mIsInited = true;
			//show first page data
			if ( !mIsUnderViewPager){
				onFirstInit();
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		list_genre.setAdapter(null);
		// Nulling the adapter makes the next load on a new view build and attach a fresh one.
		mGenreAdapter=null;
		mAppContext.mMpdUpdateDatabaseManager.removeOnMpdUpdateDatabaseListener(onMpdUpdateDatabaseListener);
	}
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();

	}

	boolean mIsInited = false;

	Handler mHandler = new Handler();
	@Override
	protected void onVisible() {

		Log.d(TAG, getFragmentName() + " onVisible ");
		// Skips the reload when data is already shown and no update arrived while hidden;
		// needRefresh starts true, so the first call always loads.
		if (mGenreAdapter != null && !needRefresh)
		{
			return;
		}
		mHandler.post(new Runnable(){

			@Override
			public void run() {
				needRefresh = false;
				onFirstInit();
			}});

	}

	/*
	 * 更新风格列表ui
	 */
	private void updateGenreListUi(List<String> genreList){

		listGenre.clear();
		if (genreList != null){
			for (int i=0; i<genreList.size(); i++){
				// An empty genre name is shown with the localized no-genre label; onClickListItem
				// maps that label back to an empty string. The index i records the server's order
				// before sorting.
				if (TextUtils.isEmpty(genreList.get(i))){
					String nogenre = getResources().getString(R.string.nogenre);
					listGenre.add(new SimpleListItemInfo(nogenre, i));
				}else{
					listGenre.add(new SimpleListItemInfo(genreList.get(i), i));
				}
			}
		}

		if (!listGenre.isEmpty()){
			// Sorting runs before the bottom row is appended, so that row stays last.
			Collections.sort(listGenre, pinyinComparator);
			if (mNoItemPage != null){
				mNoItemPage.setVisibility(View.INVISIBLE);
			}

			//add bottom item
			SimpleListItemInfo added = new SimpleListItemInfo(listGenre.size());
			listGenre.add(added);
		}
		else{
			if (mNoItemPage != null){
				mNoItemPage.setVisibility(View.VISIBLE);
			}
		}

		// The first load creates and attaches the adapter and its button listener; later loads
		// only hand it the rebuilt list.
		if(mGenreAdapter == null)
		{
			mGenreAdapter = new MyDeviceSimpleListAdapter(getActivity(), listGenre);
			mGenreAdapter.SetTextColor(R.color.green);
			list_genre.setAdapter(mGenreAdapter);
			mGenreAdapter.setOnButtonClickListener(mOnButtonClickListener);
		}
		else{
			mGenreAdapter.refresh(listGenre);
		}


	}

	DeviceSimpleListAdapter.OnButtonClickListener mOnButtonClickListener = new DeviceSimpleListAdapter.OnButtonClickListener() {

		@Override
		public void onClickEdit(int position) {
			onClickListItemAddBtn(position);
		}

		@Override
		public void onClickAdd(int position) {
			onClickListItemAddBtn(position);
		}

		@Override
		public void onClickPlayAll(int position) {

		}
	};
	/*
	 * list点击事件
	 */
	boolean needRefresh = true;
	void onClickListItem(int position){
		Log.d(TAG, "list_genre position = " + position);
		mGenreAdapter.SetSelectedId(position);


		String nogenre = getResources().getString(R.string.nogenre);
		String genre = listGenre.get(position).getName();
		Log.d(TAG,"genre = " + genre);
		Log.d(TAG,"Str.isEqual(nogenre, genre) = " + Str.isEqual(nogenre, genre));
		// Restores the empty genre name that was shown as the no-genre label, so the track list
		// can query tracks that have no genre.
		if (Str.isEqual(nogenre, genre)){
			genre = "";
		}
		DeviceTrackListFragment trackListFragment = new DeviceTrackListFragment();
		trackListFragment.setGenre(genre);
		trackListFragment.setTrackType(TRACK_TYPE.TRACK_TYPE_UNDER_GENRE);
		trackListFragment.setMainTitle(genre);
		showNewFragment(trackListFragment);

	}


	/*
	 * 预处理操作
	 */
	void onFirstInit(){

		MpdCommonRequest.getGenreList(null, new IMpdDataCallback<GenreList>() {
			@Override
			public void onError(int errorCode, String errorMessage) {
				// The reply can arrive after the view is gone, so both callbacks stop before
				// touching views.
				if(isViewDestroyed())
				{
					return;
				}
				mPullRefreshListView.onRefreshComplete();
				mSupportFragmentManage.toast("无法获取风格列表,错误码=" + errorCode + ",消息=" + errorMessage);
			}

			@Override
			public void onSuccess(GenreList data) {

				Log.d(TAG, "GenreList=" + data);
				if(isViewDestroyed())
				{
					return;
				}
				// When the reply is not valid, the previous list stays in place and only the empty
				// page is shown.
				if (data.isValid()){
					updateGenreListUi(data.list);
				}else{
					if (mNoItemPage != null){
						mNoItemPage.setVisibility(View.VISIBLE);
					}
				}
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}


	/*
	 * list添加按钮点击操作
	 */
	void onClickListItemAddBtn(int position){
	}



	class MyDeviceSimpleListAdapter extends DeviceSimpleListAdapter
	{

		public MyDeviceSimpleListAdapter(Context context,
				List<? extends SimpleListItemInfo> items) {
			super(context, items);
		}

		@Override
		public String getBottomText(int count) {
			// Text for the bottom summary row, using the count it is given, for example "12种风格".
			return (count + "种风格");
		}

	}
}
