/*
 * Shows a pull-to-refresh list of radio stations from the Ximalaya open SDK and plays them, either
 * one station or all of them as a queue. Stations are fetched one page at a time, either by radio
 * type (plus a province code) or by search keyword, and each page is appended to mOriListRadio.
 * updateRadioListUi then rebuilds listRadio from that list and hands it to the adapter. mLoading
 * allows only one request at a time, and mCurrentPage and mTotalPage decide when scrolling to the
 * end fetches more. Taps and adapter buttons lead to a line-in check before playback, a batch-edit
 * fragment, or a dialog that toggles a favorite.
 */
package com.minelix.solo.fragment;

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
import com.minelix.solo.adapter.XmRadioListAdapter;
import com.minelix.solo.adapter.XmRadioListItemInfo;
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
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class XmRadioListFragment extends BaseSupportFragment
{
	private static final String TAG = "XmRadioListFragment";
	/**
	 * Sent as the radio_type query value in loadRadios; only RADIO_TYPE_Province also adds
	 * province_code.
	 */
	public static final int RADIO_TYPE_National = 1;
	public static final int RADIO_TYPE_Province = 2;
	public static final int RADIO_TYPE_Network	= 3;
	
	protected ListView list_radio;	
	/**
	 * Display list: all content items built from mOriListRadio, plus one item before and one after
	 * them when any exist; list positions from the adapter index into this list.
	 */
	protected List<XmRadioListItemInfo> listRadio;
	private PullToRefreshListView mPullRefreshListView;
	View mListEmptyView;
	View mListErrorView;
	
	protected XmRadioListAdapter mRadioAdapter;
	
    EditNetworkDialog mEditNetworkDialog;
	
	/**
	 * Raw stations from every page loaded so far; a refresh that starts while no load is running
	 * clears it, and each success appends to it.
	 */
	List<Radio> mOriListRadio;
	
	/**
	 * Sent only when mRadioType is RADIO_TYPE_Province; -1 until setProvinceCode is called.
	 */
	private int mProvinceCode = -1;
	private int mRadioType = -1;
	
	private boolean mIsShowSearchResult = false;
	private String mKeyWord;
	private boolean mIfNeedChangeMainTile;
	private String mMainTitle;
	
	String AddtoQueueString = "";
	
	private Handler mHandler = new Handler();
	
	/**
	 * Page number for the next request; each success sets it to the server's current page plus
	 * one.
	 */
	int mCurrentPage;
	int	mTotalPage;
	/**
	 * True while a request is in flight; both load methods return at once while it is set, so only
	 * one request runs at a time.
	 */
	private boolean mLoading;
	/**
	 * Makes onResume start the first load only once per view creation; initViews sets it back to
	 * true.
	 */
	private boolean first;
	private boolean flag_play;
	
	int mDownloadIndex;
	boolean mIsDownloadLocked;
	boolean mIsDownloadReset;
	
	FavoriteManager mFavoriteManager;
	
    boolean mIsNeedUpdateFavorite;
	
	XmRadioListItemInfo mCurrentXmRadioListItemInfo;
	
	/**
	 * When true, onResume leaves the first load to onVisible.
	 */
	boolean mIsUnderViewPager;
	
	/**
	 * Set in onPause and cleared in onResume; the favorite listener reads it.
	 */
	boolean mIsPaused;
	
	@Override
	public void initViews(View view) 
	{
		super.initViews(view);
		
		// Paging restarts at page 1 with no known total, so scrolling to the end loads nothing
		// until the first response sets mTotalPage.
		mCurrentPage = 1;
		mTotalPage = 0;
		mLoading = false;
		first = true;
		
		mDownloadIndex = 0;
		mIsDownloadLocked = false;
		mIsDownloadReset = false;
		
		mReloadCount = 0;
		
		listRadio = new ArrayList<XmRadioListItemInfo>();
		
		mOriListRadio = new ArrayList<Radio>();
		
		mRadioAdapter = null;
		
		// Registered here and removed in onDestroyView, so each created view holds exactly one
		// registration.
		mFavoriteManager = mAppContext.mFavoriteManager;
		mFavoriteManager.addOnFavoriteChangeListener(mOnFavoriteChangeListener);

		InitAllView(view);
	}
	
	/**
	 * Resets paging for a new search; with mTotalPage at 0, reaching the last item loads nothing
	 * until a search response arrives.
	 */
	public void setKeyWord(String keyWord)
	{
		Log.d(TAG, "setKeyWord = " + keyWord);
		mKeyWord = keyWord;
		mTotalPage = 0;
		mCurrentPage = 0;
	}
	
	public void setShowSearchResult()
	{
		mIsShowSearchResult = true;
	}
	
	protected void InitAllView(View view) 
	{
        mListEmptyView = view.findViewById(R.id.list_empty_view);
		mListErrorView = view.findViewById(R.id.list_error_view);
		
		mPullRefreshListView = (PullToRefreshListView)view.findViewById(R.id.list_pullList);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Label with the current date and time in abbreviated form, shown as the
				// last-updated text of the pull header.
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// A refresh starts over from page 1 with an empty station list, but only when no
				// load is running; otherwise the load call below returns at once because mLoading
				// is set.
				if(!mLoading)
				{
					mOriListRadio.clear();
					mDownloadIndex = 0;
					mCurrentPage = 1;
				}

				if(mIsShowSearchResult)
				{
					loadRadiosFromSearch();
				}
				else
				{
					loadRadios();
				}
			}
		});

		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
		{
			@Override
			public void onLastItemVisible()
			{
				Log.d(TAG,"mCurrentPage="+mCurrentPage+",mTotalPage="+mTotalPage);
				// Loads the next page only while pages remain. For example, with mTotalPage 3, a
				// success on page 3 sets mCurrentPage to 4 and further scrolling does nothing.
				if(mCurrentPage<=mTotalPage)
				{
					if(mIsShowSearchResult)
					{
						loadRadiosFromSearch();
					}
					else
					{
						loadRadios();
					}
				}
			}
		});

		list_radio = mPullRefreshListView.getRefreshableView();

		list_radio.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The click position is shifted down by one before it is used as an index into
				// listRadio, so list row 1 maps to listRadio index 0.
				int pos = position - 1;
				onClickPlay(pos,false);
			}
		});
	}

	public void setIfNeedChangeMainTile(boolean ifNeedChangeMainTile) 
	{
		mIfNeedChangeMainTile = ifNeedChangeMainTile ;
	}

	public void setMainTitle(String mainTitle)
	{
		mMainTitle = mainTitle ;
	}
	
	@Override
	protected void onVisible()
	{
		Log.d(TAG,getFragmentName() + " onVisible ");
		// An adapter exists only after a load has filled the list, so becoming visible again does
		// not reload; onDestroyView clears it, and that allows a reload after the view is rebuilt.
		if(mRadioAdapter != null)
		{
			return;
		}
		// Posting runs the load on a later pass of the main looper rather than inside onVisible;
		// this path always loads by type, never by keyword.
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				loadRadios();
			}
		});
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		if(!isShowed())
		{
			return;
		}
		
		// Only the first resume after initViews starts a load; under a view pager that load comes
		// from onVisible instead.
		if(first)
		{
			first = false;
			
			if(!mIsUnderViewPager)
			{
				if(mIsShowSearchResult)
				{
					loadRadiosFromSearch();
				}
				else
				{
					loadRadios();
				}
			}
		}
		mIsPaused = false;
		
		// Search results hide the title bar; otherwise the bar is shown and, if requested, gets
		// mMainTitle.
		if(mSupportFragmentManage.getTitleBar() != null)
		{
			if(mIsShowSearchResult)
			{
				mSupportFragmentManage.getTitleBar().setVisible(false);
			}
			else
			{
				if(mIfNeedChangeMainTile)
				{
		            mSupportFragmentManage.getTitleBar().setTitle(mMainTitle, 0);
				}
	            mSupportFragmentManage.getTitleBar().setVisible(true);
			}
		}
        if(mSupportFragmentManage.getBottomBar() != null)
        {
            mSupportFragmentManage.getBottomBar().setVisible(true);
        }
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		mIsPaused=true;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Detaching the adapter and nulling mRadioAdapter makes the next updateRadioListUi build a
		// fresh adapter for the new view, and lets onVisible load again.
		list_radio.setAdapter(null);
		mFavoriteManager.removeOnFavoriteChangeListener(mOnFavoriteChangeListener);
		mRadioAdapter = null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Returns null when the fragment is not attached, because getResources needs an attached
	 * activity.
	 */
	Drawable getDefaultCoverImage()
	{
		if(getActivity() == null)
		{
			return null;
		}
		return getResources().getDrawable(R.drawable.icon_music);
	}
	
    XmRadioListAdapter.OnButtonClickListener mOnButtonClickListener = new XmRadioListAdapter.OnButtonClickListener()
    {
        @Override
        public void onCoverDrawableNull(int pos)
        {
        }
        @Override
        public void onClickPlayAll(int position)
        {
            // Play all starts from the first content item and queues every content item; if no
            // content exists the position is -1, and doActionPlay returns on that case before
            // using it.
            onClickPlay(getFirstContentPosition(),true);
            return ;
        }

        @Override
        public void onClickEdit(int position)
        {
            // Position 0 opens batch edit with every content item converted; any other position
            // opens the favorite dialog for that item.
            if(position == 0)
            {
                CommonBatchEditFragment fragment = new CommonBatchEditFragment();
                mSupportFragmentManage.removeFragment(fragment);
                List<CommonBatchEditListItemInfo> infoList = new ArrayList<CommonBatchEditListItemInfo>();
                for(XmRadioListItemInfo info: listRadio)
                {
                    if(info.type==ListItemType.CONTENT)
                    {
                        CommonBatchEditListItemInfo addInfo = new CommonBatchEditListItemInfo(info.getName(),null,null,info.playUrl,info.coverUrl,SOURCE_TYPE.SOURCE_TYPE_XM,0L,info.netSongId,info.program_schedule_id);
                        infoList.add(addInfo);
                    }
                }
                fragment.setInfoList(infoList);
                showNewFragment(fragment);
            }
            else
            {
                openEditDialog(position);
            }
        }

        @Override
        public void onClickAdd(int position)
        {
        }
    };
	
	public void openEditDialog(int position)
	{
		// A dialog is built only when none is open; the destroy listener nulls the field so the
		// next call can build a new one.
		if(mEditNetworkDialog == null)
		{
			mEditNetworkDialog = new EditNetworkDialog();
			mEditNetworkDialog.setOnDialogDestroyListener(new OnDialogDestroyListener()
			{
				@Override
				public void onDestroy()
				{
					mEditNetworkDialog = null;
				}
			});
			mEditNetworkDialog.setOnClickBtnListener(new EditNetworkDialog.OnClickBtnListener()
            {
                @Override
                public void onClickBtnFavorite()
                {
                    // Reads the item stored when the dialog opened, not a position, so the toggle
                    // acts on the station the dialog was shown for.
                    XmRadioListItemInfo item = mCurrentXmRadioListItemInfo;

                    // Favorites are matched by this record's fields; if it exists it is removed,
                    // otherwise it is added, and then the set is saved.
                    FavoriteTrack record = new FavoriteTrack(null, null, item.name, item.playUrl, item.coverUrl, SOURCE_TYPE.SOURCE_TYPE_XM,item.netSongId);
                    record.setScheduleId(item.program_schedule_id);
                    if(mFavoriteManager.exist(record))
                    {
                        mFavoriteManager.remove(record,mOnFavoriteChangeListener);
                        mSupportFragmentManage.Toast(getString(R.string.unfavorite_success),0);
                    }
                    else
                    {
                        mFavoriteManager.add(record,mOnFavoriteChangeListener);
                        mSupportFragmentManage.Toast(getString(R.string.favorite_success),0);
                    }

                    mFavoriteManager.save();

                    // The button state is taken from the manager after the change, not from the
                    // branch above, so it shows what actually ended up stored.
                    if(mFavoriteManager.exist(record))
                    {
                        mEditNetworkDialog.setBtnFavoriteChecked(true);
                    }
                    else
                    {
                        mEditNetworkDialog.setBtnFavoriteChecked(false);
                    }
                }

                @Override
                public void onClickBtnDownload()
                {
                }

            });

			mEditNetworkDialog.setBtnDownloadVisible(false);

			// Stored before the dialog is shown, because the favorite button handler reads it
			// later.
			mCurrentXmRadioListItemInfo = listRadio.get(position);

			XmRadioListItemInfo item = mCurrentXmRadioListItemInfo;

			FavoriteTrack record = new FavoriteTrack(null, null, item.name, item.playUrl, item.coverUrl, SOURCE_TYPE.SOURCE_TYPE_XM,item.netSongId);
            record.setScheduleId(item.program_schedule_id);
            if(mFavoriteManager.exist(record))
			{
				mEditNetworkDialog.setBtnFavoriteChecked(true);
			}
			else
			{
				mEditNetworkDialog.setBtnFavoriteChecked(false);
			}

			mEditNetworkDialog.show(mFragmentManager);
		}
	}

	protected void updateRadioListUi(List<Radio> listRadio)
	{
		this.listRadio.clear();

		// The leading item from the no-argument constructor is added only when there is at least
		// one station, so an empty result leaves listRadio empty and the list's empty view shows.
		if(listRadio.size() > 0)
		{
			this.listRadio.add(new XmRadioListItemInfo());
		}

		for(Radio info: listRadio)
		{
		    // Each station maps to a content item with its name, play count, program name, large
		    // cover, 64 kbit AAC URL, data id and schedule id.
		    XmRadioListItemInfo addInfo = new XmRadioListItemInfo(info.getRadioName(),null,info.getRadioPlayCount(),
		            info.getProgramName(),info.getCoverUrlLarge(),info.getRate64AacUrl(),info.getDataId(),
		            info.getScheduleID());

		    this.listRadio.add(addInfo);
		}

		if(!this.listRadio.isEmpty())
		{
			// The trailing item gets the size counted so far: for 3 stations that is the leading
			// item plus 3, giving 4.
			this.listRadio.add(new XmRadioListItemInfo(this.listRadio.size()));
		}

		// The adapter is created once per view and refreshed afterwards, so scroll position
		// survives page loads.
		if(mRadioAdapter == null)
		{
			mRadioAdapter = new XmAlbumListAdapter(getActivity(), this.listRadio);
			mRadioAdapter.setOnButtonClickListener(mOnButtonClickListener);
			list_radio.setAdapter(mRadioAdapter);
		}
		else
		{
			mRadioAdapter.refresh(this.listRadio);
		}

	}
	
	/**
	 * Radio list adapter whose bottom text is an empty string at every position.
	 */
	class XmAlbumListAdapter extends XmRadioListAdapter
	{

		public XmAlbumListAdapter(Context context,
				List<? extends XmRadioListItemInfo> listData)
		{
			super(context, listData);
		}
		
		@Override
		public String getBottomText(int pos)
		{
			return "";
		}
	}
	
    /**
     * Count of failed loads in a row; each success sets it back to 0, and the error handlers use
     * it to decide between retrying and showing the error view.
     */
    int mReloadCount = 0;
	
	public void setRadioType(int type)
	{
		mRadioType = type;
	}
	
	public void setProvinceCode(int code)
	{
		mProvinceCode = code;
	}
	
	@Override
	public void setIsUnderViewPager(boolean isUnderViewPager)
	{
		mIsUnderViewPager = isUnderViewPager;
	}
	
	public void loadRadiosFromSearch()
	{
		// Skips the call while another load is running, including one started by the
		// pull-to-refresh listener or by scrolling.
		if(mLoading) 
		{
			return;
		}
		mLoading = true;

		// The shared request client gets the short HTTP config for this request, and both
		// callbacks put the default config back before any other check, so the default is restored
		// even when the view is gone.
		CommonRequest mXimalaya = CommonRequest.getInstanse();
		mXimalaya.setHttpConfig(mAppContext.getXmShortConfig());
		
		Map<String, String> map = new HashMap<String, String>();
        map.put("page", "" + mCurrentPage);
        map.put("q", mKeyWord);
        CommonRequest.getSearchedRadios(map, new IDataCallBack<RadioList>()
        {
			@Override
			public void onSuccess(RadioList object)
			{
				Log.d(TAG,"getRadios ok,object="+object);
				
				CommonRequest mXimalaya = CommonRequest.getInstanse();
				mXimalaya.setHttpConfig(mAppContext.getXmDefaultConfig());
				
				if(isViewDestroyed())
				{
					return;
				}

				if(object != null)
				{
					// The total page count is taken from any non-null response, even one without a
					// radio list.
					mTotalPage = object.getTotalPage();
				}

				if(object != null && object.getRadios() != null)
				{
					Log.d(TAG,"getRadios ok,object.getRadios()="+object.getRadios());
					mOriListRadio.addAll(object.getRadios());

					list_radio.setEmptyView(mListEmptyView);
					updateRadioListUi(mOriListRadio);

					// Paging follows the page the server reports, not the page that was asked for:
					// a reply for page 2 makes the next request page 3.
					mCurrentPage = object.getCurrentPage()+1;
				}
				
				mLoading = false;
				mReloadCount = 0;
				mPullRefreshListView.onRefreshComplete();
			}

		    @Override
		    public void onError(int code, final String message)
		    {
		    	Log.d(TAG,"getRadios error,code="+code+",message="+message);
				
		    	CommonRequest mXimalaya = CommonRequest.getInstanse();
				mXimalaya.setHttpConfig(mAppContext.getXmDefaultConfig());

		    	if(isViewDestroyed())
				{
					return;
				}
		    	
		    	mLoading = false;
		    	// mReloadCount is reset by each successful load. The first and second errors in a
		    	// row retry, and the third shows the error view in place of an empty list; radios
		    	// already loaded stay.
		    	mReloadCount++;
		    	if(mReloadCount<3)
	            {
					loadRadiosFromSearch();
	            }
		    	else
		    	{
		    	    list_radio.setEmptyView(mListErrorView);
		    		updateRadioListUi(mOriListRadio);
		    	}
				mPullRefreshListView.onRefreshComplete();
		    }
		});
	}
	
	public void loadRadios()
	{
		if(mLoading) 
		{
			return;
		}
		mLoading = true;
		
		CommonRequest mXimalaya = CommonRequest.getInstanse();
		mXimalaya.setHttpConfig(mAppContext.getXmShortConfig());
		
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("radio_type", ""+mRadioType);
		
		// Only the province type needs a province code; the national and network types send just
		// radio_type and page.
		if(mRadioType==RADIO_TYPE_Province)
		{
			map.put("province_code", ""+mProvinceCode);
		}
		
		map.put("page", ""+mCurrentPage);
		
		CommonRequest.getRadios(map, new IDataCallBack<RadioList>()
		{
			@Override
			public void onSuccess(RadioList obj)
			{
				// Restores the default HTTP config, matching the short config set before the
				// request.
				CommonRequest mXimalaya = CommonRequest.getInstanse();
				mXimalaya.setHttpConfig(mAppContext.getXmDefaultConfig());
				
				if(isViewDestroyed())
				{
					return;
				}
				
				// Logs the paging numbers and each station's fields; this block only writes to the
				// log and changes no state.
				if(obj != null && obj.getRadios() != null)
				{
				String text = "RadioList["
	                    + "totalCount:" + obj.getTotalCount()
	                    + ",totalPage:" + obj.getTotalPage()
	                    + ",currentPage:" + obj.getCurrentPage();
				
	            text = text +"]\n";

		        Log.d(TAG,text);

        		for(Radio radio: obj.getRadios())
        		{
        			String infoText = "Radio["
        	                 + "radioName:" + radio.getRadioName()
        	                 + ",progress:" + radio.getProgramName()
        	                 + ",playurl:" + radio.getRate24AacUrl()
        	                 + "  ,coverLarge:" + radio.getCoverUrlLarge()
        	                 + ",desc:" + radio.getRadioDesc()
        	                 + ",playcount:" + radio.getRadioPlayCount();
        			infoText = infoText +"]\n";
        			Log.d(TAG,infoText);
        		}
				}
				
				
				if(obj != null)
				{
					mTotalPage = obj.getTotalPage();
				}

				if(obj != null && obj.getRadios() != null)
				{
					Log.d(TAG,"getRadios ok,object.getRadios()="+obj.getRadios());
					mOriListRadio.addAll(obj.getRadios());

					list_radio.setEmptyView(mListEmptyView);
					updateRadioListUi(mOriListRadio);

					// Same rule as the search load: next page is the reported current page plus
					// one, and a null response or null radio list leaves paging unchanged.
					mCurrentPage = obj.getCurrentPage()+1;
				}

				mLoading = false;
				mReloadCount = 0;
				mPullRefreshListView.onRefreshComplete();
			}

		    @Override
		    public void onError(int code, final String message)
		    {
		    	Log.d(TAG,"getRadios error,code="+code+",message="+message);
		    	
				CommonRequest mXimalaya = CommonRequest.getInstanse();
				mXimalaya.setHttpConfig(mAppContext.getXmDefaultConfig());

		    	if(isViewDestroyed())
				{
					return;
				}
		    	
		    	mLoading = false;
		    	// Uses the same retry rule as loadRadiosFromSearch: two retries, then the error
		    	// view with any stations already loaded kept.
		    	mReloadCount++;
		    	if(mReloadCount<3)
	            {
					loadRadios();
	            }
		    	else
		    	{
		    	    list_radio.setEmptyView(mListErrorView);
		    		updateRadioListUi(mOriListRadio);
		    	}
				mPullRefreshListView.onRefreshComplete();
		    }
		});
	}
	
    // Counts the content items before the given list position
    int getMappedContentPosition(int position)
    {
        ListIterator<XmRadioListItemInfo> iterator =listRadio.listIterator(0);
        int result = 0;
        // Example: for [lead, A, B, C, trail] and position 2, index 0 is skipped as non-content, A
        // at index 1 counts, and B at index 2 breaks the loop, so the result is 1, B's index among
        // content items only.
        while(iterator.hasNext()&&(iterator.nextIndex()<=position))
        {
        	XmRadioListItemInfo info = iterator.next();
            if (info.type == ListItemType.CONTENT)
            {
                if (iterator.previousIndex() < position)
                {
                    result++;
                }
                else
                {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the listRadio index of the first content item, or -1 when there is none.
     */
    int getFirstContentPosition()
    {
        for (int i = 0; i < listRadio.size(); ++i)
        {
            if(listRadio.get(i).type == ListItemType.CONTENT)
            {
                return i;
            }
        }
        return -1;
    }
	
    public void onClickPlay(final int position, final boolean isPlayAll)
    {
        CheckLineinAgent agent = new CheckLineinAgent(mFragment);
        agent.setFragmentManager(getFragmentManager());
        agent.setSupportFragmentManage(mSupportFragmentManage);
        
        // The position travels into the runnable through EasyRunnable's stored object, and the
        // runnable only runs through the line-in agent's check.
        agent.startCheck(new EasyRunnable(Integer.valueOf(position))
        {
            @Override
            public void run()
            {
                int position = (Integer) mObject1;
                if(!isPlayAll)
                {
                    doActionPlaySingle(position);
                }
                else
                {
                    doActionPlay(position);
                }
            }
        }, 300);
    }

    protected void doActionPlaySingle(int position)
    {
        // Bails out with a toast when the list has no content items at all, before indexing into
        // it.
        boolean ifExistAnyFile = false;
        for(XmRadioListItemInfo info: listRadio)
        {
            if(info.type == ListItemType.CONTENT)
            {
                ifExistAnyFile = true;
                break;
            }
        }
        if(!ifExistAnyFile)
        {
        	mSupportFragmentManage.Toast("没有曲目",0);
            return;
        }

    	// The item at this index must be a content item; the leading and trailing items lead to
    	// the same toast instead of playback.
    	final XmRadioListItemInfo infoItem = listRadio.get(position);        
        if(infoItem!=null && infoItem.type == ListItemType.CONTENT)
        {
            mAppContext.doActionPlaySingle(new PubInterface.ISetPendingPlaySong()
            {
                @Override
                public void OnSetPendingPlaySong(PendingPlaySong pendingPlaySong)
                {
                    pendingPlaySong.playUrl = infoItem.playUrl;
                    pendingPlaySong.album = null;
                    pendingPlaySong.artist = null;
                    pendingPlaySong.track = infoItem.name;
                    pendingPlaySong.coverUrl = infoItem.coverUrl;
                    // netSongId is assigned twice; the later assignment from the item is the value
                    // that stays.
                    pendingPlaySong.netSongId = 0;
                    pendingPlaySong.sourceType = SOURCE_TYPE.SOURCE_TYPE_XM;
                    pendingPlaySong.netSongId = infoItem.netSongId;
                    pendingPlaySong.extra = new XimalayaExtra("radio", infoItem.program_schedule_id);
                }            
            });
        }
        else
        {
        	mSupportFragmentManage.Toast("没有曲目",0);
        }    
    }
    
    public void doActionPlay(int position)
    {
        boolean ifExistAnyFile = false;
        for(XmRadioListItemInfo info: listRadio)
        {
            if(info.type == ListItemType.CONTENT)
            {
                ifExistAnyFile = true;
                break;
            }
        }
        if(!ifExistAnyFile)
        {
        	mSupportFragmentManage.Toast("没有曲目",0);
            return;
        }
    	// The song list below holds only content items, so the list position is mapped to its
    	// index among content items to get the start position.
    	int pos = getMappedContentPosition(position);

    	// Old line-in pending work is dropped, and clear-pending and clear-queue requests are
    	// added ahead of the new song list.
    	mAppContext.mPendingAfterLineinManager.dropOld();
        mAppContext.mPendingPlayManager.addRequest(new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PENDING));
        mAppContext.mPendingPlayManager.addRequest(new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PLAY_QUEUE));

    	// The flags ask for play URLs, queueing, tagging and caching for every song, starting at
    	// the mapped position.
    	PendingPlaySongList pendingPlayList = new PendingPlaySongList();
    	pendingPlayList.isGetPlayUrl = true;
    	pendingPlayList.isAddToPlayQueue = true;
    	pendingPlayList.isAddTag = true;
    	pendingPlayList.isSaveToCache = true;
    	pendingPlayList.startPos = pos;
    	pendingPlayList.checkPlayObject = new CheckPlayObject();
    	ArrayList<PendingPlaySong> list = pendingPlayList.pendingPlaySongList;

        // Every content item is queued in list order, whatever position was tapped; only the start
        // position depends on the tap.
        for(XmRadioListItemInfo infoItem: listRadio)
        {
        	if(infoItem.type != ListItemType.CONTENT)
        		continue;

        	PendingPlaySong pendingPlaySong = new PendingPlaySong();

        	pendingPlaySong.playUrl = infoItem.playUrl;
        	pendingPlaySong.album = null;
        	pendingPlaySong.artist = null;
        	pendingPlaySong.track = infoItem.name;
        	pendingPlaySong.coverUrl = infoItem.coverUrl;
        	pendingPlaySong.netSongId = 0;
        	pendingPlaySong.sourceType = SOURCE_TYPE.SOURCE_TYPE_XM;
            pendingPlaySong.netSongId = infoItem.netSongId;
        	pendingPlaySong.extra = new XimalayaExtra("radio", infoItem.program_schedule_id);

            list.add(pendingPlaySong);
        }

        mAppContext.mPendingPlayManager.addRequest(pendingPlayList);
        // The same list object goes both to the pending play manager and to the phone playlist.
        mAppContext.mPhonePlaylistManager.setPlaylist(pendingPlayList);
    }
    
    public void onClickPlaySingle(int position)
    {
    	// Refused while line-in plays in car mode, with a warning toast.
    	if (mAppContext.mLineinPlay && mAppContext.mLineinMode==DeviceIdleInfo.LINEIN_MODE.car)
        {
            mSupportFragmentManage.Toast(getResources().getString(R.string.warning_linein_play),0);
            return;
        }
        // Only the upper bound is checked before indexing into listRadio.
        if(position < listRadio.size())
        {
            AddtoQueueString = "Track: " + listRadio.get(position).name;
            
    		HashMap<String, Object> map = new HashMap<String, Object> ();
    		map.put("URL", listRadio.get(position).playUrl);

    		// Adds the URL once over MPD; the list item rides along in the callback so it is still
    		// at hand when the song id comes back.
    		MpdCommonRequest.addonce(map, new EasyMpdDataCallback<SongId>(listRadio.get(position))
    		{
    			@Override
    			public void onSuccess(SongId object)
    			{
    				if(isViewDestroyed())
    				{
    					return;
    				}
    				// Only a valid song id leads on to tagging and playing; an invalid one ends
    				// with a toast.
    				if(object.isValid())
    				{
    					mSupportFragmentManage.Toast(R.string.addsuccess, AddtoQueueString, R.drawable.icon_toast);
    					XmRadioListItemInfo info = (XmRadioListItemInfo)mObject1;
    					
    		    		HashMap<String, Object> map2 = new HashMap<String, Object> ();
    		    		map2.put("ID", object.getSongId());
    		    		map2.put("TITLE", info.name);
    		    		map2.put("ALBUMURI", info.coverUrl);
    		    		// Tags the new song id with title and cover, then plays that id; the song
    		    		// id is carried into this callback for that.
    		    		MpdCommonRequest.addtagidonce(map2, new EasyMpdDataCallback<MpdResponse>(object)
    					{
		    				@Override
							public void onSuccess(MpdResponse object)
							{
                                if(isViewDestroyed())
                                {
                                    return;
                                }
								SongId id = (SongId)mObject1;
								playSong(id.getSongId());
							}
    		    			// Failing to tag still plays the song, after a toast with the error
    		    			// code and message.
    		    			@Override
							public void onError(int errorCode, String errorMessage)
							{
                                if(isViewDestroyed())
                                {
                                    return;
                                }
    							mSupportFragmentManage.toast("无法添加标签,"+"错误码="+errorCode+",消息="+errorMessage);
								SongId id = (SongId)mObject1;
								playSong(id.getSongId());
							}
						});
    				}
    				else
    				{
    					mSupportFragmentManage.Toast("无效的歌曲ID", R.drawable.icon_toast);
    				}
    			};
    			@Override
				public void onError(int errorCode, String errorMessage)
				{
                    if(isViewDestroyed())
                    {
                        return;
                    }
					mSupportFragmentManage.toast("无法获取歌曲ID,"+"错误码="+errorCode+",消息="+errorMessage);
				}
    		});
        }
    }

    /**
     * Sends an MPD play command for the given song id; only failure gives feedback, as a toast.
     */
    public void playSong(int songId)
    {
        HashMap<String, Object> mapright = new HashMap<String, Object> ();
        HashMap<String, Object> map = new HashMap<String, Object> ();
        map.put("ID", songId);
        MpdCommonRequest.playid(map, new IMpdDataCallback<MpdResponse>()
        {
            @Override
            public void onSuccess(MpdResponse object)
            {
                if(isViewDestroyed())
                {
                    return;
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage)
            {
                if(isViewDestroyed())
                {
                    return;
                }
                mSupportFragmentManage.Toast("无法发送播放命令",R.drawable.icon_toast);
            }
        });
    }
	
    FavoriteManager.OnFavoriteChangeListener mOnFavoriteChangeListener = new FavoriteManager.OnFavoriteChangeListener()
    {
        @Override
        public void onFavoriteChange()
        {
            // Changes while paused set mIsNeedUpdateFavorite; changes while resumed do nothing
            // here.
            if(mIsPaused)
            {
                mIsNeedUpdateFavorite = true;
            }
        }
    };
    
	@Override
	public String getFragmentName()
	{
		return TAG;
	}
	@Override
	public int getFragmentLayoutResId()
	{
		return R.layout.fragment_xm_radio_list;
	}
}
