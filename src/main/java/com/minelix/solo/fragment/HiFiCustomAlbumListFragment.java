/*
 * Loads one of three remote album lists, chosen by the CustomAlbumType set before the first shown
 * resume, and shows it in a pull-to-refresh list. onResume starts a GET on a worker thread, which
 * posts either the response body or a failure code to mHandler. The handler parses the JSON list
 * array into list_SearchResultItem, drops names containing DTS, builds adapter rows and calls
 * finishLoading to switch between the spinner, error and empty views. A row click opens a
 * HifiTrackListFragment for that album by indexing list_SearchResultItem, so that list must hold
 * the same rows in the same order as the adapter.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minelix.library.basis.Log;
import com.minelix.solo.R;
import com.minelix.solo.adapter.HifiAlbumListAdapter;
import com.minelix.solo.adapter.HifiAlbumListItemInfo;
import com.minelix.solo.hifi.HifiTools;
import com.minelix.solo.hifi.data.SearchResultItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HiFiCustomAlbumListFragment extends BaseSupportFragment {
    private final static String TAG = "HiFiCustomAlbumListFragment";
    /**
     * Each value selects a different list request in onResume and a message code of 1, 2 or 3 for
     * its result.
     */
    public enum CustomAlbumType{HIFI_CHILD_LIST,HIFI_TOP_LIST1,HIFI_TOP_LIST2};
    protected ListView list_album;
    protected List<HifiAlbumListItemInfo> listAlbum;
    View mListEmptyView;
    View mListErrorView;
    protected HifiAlbumListAdapter mAlbumAdapter = null;
    private PullToRefreshListView mPullRefreshListView;
    private String mMainTitle;
    private CustomAlbumType mCustomAlbumType;
    View mViewBusy;

    public void setMainTitle(String title) {
        mMainTitle = title;
    }
    
    public void setAlbumType(CustomAlbumType type) {
        mCustomAlbumType = type;
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_xiami_album_list;
    }

    /**
     * This makes the list request go out once per fragment instance, on the first resume
     * while shown, and again after a failed load. Other resumes only restore the title and bars.
     */
    private boolean first = true;

    /**
     * Called from the handler after every response. The empty view appears only after a successful
     * load that produced no rows; on failure the error view shows instead, and first goes back to
     * true so the next shown resume sends the request again.
     */
    private void finishLoading(boolean failed) {
        mViewBusy.clearAnimation();
        mViewBusy.setVisibility(View.GONE);
        mListErrorView.setVisibility(failed ? View.VISIBLE : View.GONE);
        mListEmptyView.setVisibility(!failed && listAlbum.isEmpty() ? View.VISIBLE : View.GONE);
        first = failed;
    }

    @Override
    public void initViews(View v)
    {
        super.initViews(v);
        listAlbum = new ArrayList<HifiAlbumListItemInfo>();
        
        // Must be non-null before any response arrives, since the handler clears it and the click
        // listener reads it.
        list_SearchResultItem = new ArrayList<SearchResultItem>();
        
        InitAllView(v);
    }

    protected void InitAllView(View v) {

        mListEmptyView = v.findViewById(R.id.list_empty_view);
        mListErrorView = v.findViewById(R.id.list_error_view);
        mPullRefreshListView = (PullToRefreshListView)v.findViewById(R.id.list_pullList); 
        list_album = mPullRefreshListView.getRefreshableView();
        list_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int listIndex,
                    long arg3) {
                // the pull-to-refresh header occupies position 0
                listIndex = listIndex -1;
                if(listIndex < list_SearchResultItem.size()) 
                {
                    // Passes the item's name as the title, its content id as the album id and its
                    // image URL as the cover.
                    HifiTrackListFragment trackListFragment = new HifiTrackListFragment();
                    trackListFragment.setTrackType(HifiTrackListFragment.TRACK_TYPE.TRACK_TYPE_UnderAlbum);
                    trackListFragment.setMainTitle(list_SearchResultItem.get(listIndex).getName());
                    trackListFragment.setAlbumId(list_SearchResultItem.get(listIndex).getContentid());
                    trackListFragment.setmCoverUrl(list_SearchResultItem.get(listIndex).getImgurl());
                    showNewFragment(trackListFragment);
                }
            }
        });
        
        // The spinner runs from view creation until finishLoading clears its animation and hides
        // it.
        Animation rotatate = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
        mViewBusy = v.findViewById(R.id.img_busy);
        mViewBusy.startAnimation(rotatate);
        mViewBusy.setVisibility(View.VISIBLE);
    }


    @Override
    public void onResume() {
        super.onResume();
        // A fragment that is not shown neither requests data nor touches the bars, and mIsPaused
        // keeps its value.
        if(!isShowed()) {
            return;
        }
        if(first) {
            first = false;
            
            // With no type set, no branch matches and no request goes out, so the spinner keeps
            // running.
            if(mCustomAlbumType == CustomAlbumType.HIFI_TOP_LIST1) {
                sendRequestWithHttpClient("http://hifi-lists.example/doc/HiFiFirstPageList1.html", 1);
            } else if(mCustomAlbumType == CustomAlbumType.HIFI_TOP_LIST2) {
                sendRequestWithHttpClient("http://hifi-lists.example/doc/HiFiFirstPageList2.html", 2);
            } else if(mCustomAlbumType == CustomAlbumType.HIFI_CHILD_LIST) {
                sendRequestWithHttpClient("http://hifi-lists.example/doc/HiFichildrenlist.html", 3);
            }
         
        }

        // Title and bars are set on every shown resume, not only the first.
        if(mSupportFragmentManage.getTitleBar() != null) {
            mSupportFragmentManage.getTitleBar().setTitle(mMainTitle, 0);
            mSupportFragmentManage.getTitleBar().setVisible(true);
        }
        if(mSupportFragmentManage.getBottomBar() != null) {
            mSupportFragmentManage.getBottomBar().setVisible(true);
        }


        this.mIsPaused = false;
    }
    private List<SearchResultItem> list_SearchResultItem;
    /**
     * Built with the no-argument Handler constructor, so it runs messages on the Looper of the
     * thread that creates the fragment; the worker thread's results reach the views through it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message mesg) {
            // Results that arrive after the view is destroyed are dropped instead of touching the
            // views.
            if(mIsViewDestroyed) {
                return;
            }
            // what 0 is the failure posted by sendRequestWithHttpClient; 1 to 3 carry the response
            // body and are parsed alike.
            switch(mesg.what) {
            
            case 0:
                finishLoading(true);
                break;
            case 1:
            case 2:
            case 3:
                try {
                String response=(String) mesg.obj;
                JsonParser parser = new JsonParser();
                // Expects an object whose list member is an array; malformed JSON, a missing list
                // or a non-array value each throw a RuntimeException, caught below, which shows
                // the error view.
                JsonArray array = parser.parse(response).getAsJsonObject().get("list").getAsJsonArray();
               
                // Cleared first so each successful response replaces the earlier items instead of
                // appending to them.
                list_SearchResultItem.clear();
                for(int i = 0; i < array.size(); i++) {
                    JsonElement element = array.get(i);

                    // Each element is mapped with the Gson instance shared through
                    // FirstPageFragment.
                    SearchResultItem tempItem = FirstPageFragment.mGson.fromJson(element, SearchResultItem.class);
                    String tempName = tempItem.getName();
                    // DTS albums are left out here as well, so click positions match the shown rows.
                    if(tempName == null || !tempName.matches(".*(DTS).*")) list_SearchResultItem.add(tempItem);
                }
               
                updateAlbumListUi(list_SearchResultItem);
                finishLoading(false);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    finishLoading(true);
                }
                
            }
           
            
            
        }
    };
    
    private void sendRequestWithHttpClient(final String Url, final int MSG)
    {  

       // The request runs off the main thread, where Android forbids network access. Connect and
       // read each time out after 8000 ms. On any exception an error message is posted, and the
       // list keeps its current content.
       new Thread(new Runnable() {  
           @Override  
           public void run() {  
               HttpURLConnection connection=null;  
               try {  

                   URL url = new URL(Url);  
                   connection = (HttpURLConnection) url.openConnection();  
                   connection.setRequestMethod("GET");  
                   connection.setConnectTimeout(8000);  
                   connection.setReadTimeout(8000);  
                   InputStream in=connection.getInputStream();  
                   BufferedReader reader=new BufferedReader(new InputStreamReader(in));  
                   StringBuilder response=new StringBuilder();  
                   String line;  
                   // readLine strips line endings, so the lines are joined without them; the JSON
                   // parse is unaffected because line breaks between tokens carry no meaning and
                   // cannot appear raw inside JSON strings.
                   while ((line=reader.readLine())!=null)  
                   {  
                       response.append(line);  
                   }
                   Message msg =new Message();
                   // The caller's code is echoed as what, so the handler can tell which request
                   // replied.
                   msg.what=MSG;
                   msg.obj=response.toString();
                   mHandler.sendMessage(msg);
               } catch (Exception e) {  
                   e.printStackTrace();  
                   mHandler.sendEmptyMessage(0);
               }finally{  
                   // Runs after both the success and the failure path, so the connection is
                   // released either way.
                   if (connection!=null)  
                       connection.disconnect();  
               }  
           }  
       }).start();  
    }
    /**
     * Rebuilds listAlbum from the given items, skipping any whose name contains DTS, matched
     * case-sensitively; null names are kept. Example: names Jazz, Live DTS and null give two rows.
     * Small and big cover URLs are derived from the item's image URL by HifiTools. The adapter is
     * created on the first call and refreshed with the new rows on later ones.
     */
    protected void updateAlbumListUi(List<SearchResultItem> list_SearchResultItem) {
        Log.d(TAG, "updateAlbumListUi");
        listAlbum.clear();
        
        for(SearchResultItem temp : list_SearchResultItem) {
            
            // DTS albums are not listed
            boolean isAdd = true;
            String strName = temp.getName();
            if(strName != null && strName.matches(".*(DTS).*")) {
                isAdd = false;
            }
            if(isAdd) {
                listAlbum.add(new HifiAlbumListItemInfo(temp.getName(),null,
                        temp.getContentid(),temp.getArtistname(),temp.getKuwoid(), null, HifiTools.genSmallImageUrl(temp.getImgurl()), HifiTools.genBigImageUrl(temp.getImgurl())));
            }
            
        }
        if(mAlbumAdapter == null) {
            mAlbumAdapter = new TempAlbumListAdapter(getActivity(), listAlbum);
            
            list_album.setAdapter(mAlbumAdapter);
        }
        else{
            mAlbumAdapter.refresh(listAlbum);
        }
    }
    
    /**
     * Shows the same rows as HifiAlbumListAdapter, but with an empty bottom text at every
     * position.
     */
    class TempAlbumListAdapter extends HifiAlbumListAdapter {

        public TempAlbumListAdapter(Context context,
                List<? extends HifiAlbumListItemInfo> datas) {
            super(context, datas);
        }

        @Override
        public String getBottomText(int position) {
            return "";
        }

    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

}
