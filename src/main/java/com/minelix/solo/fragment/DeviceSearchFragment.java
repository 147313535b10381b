/*
 * Searches the songs on the connected playback device as the user types, and plays a tapped
 * result. Each text change sets the adapter's highlight keyword and calls updateUi, which records
 * the key in mSearchKey and sends an asynchronous search. The callbacks ignore any reply whose key
 * no longer matches mSearchKey, or that arrives after the view is gone. Results become item
 * objects in tracksList, which the adapter shows and the click listener reads by position. A tap
 * adds the song's file to the device queue, then plays it by the id the device returns.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.minelix.library.basis.Log;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.Song;
import com.minelix.library.mpd.data.SongId;
import com.minelix.library.mpd.data.SongList;
import com.minelix.library.sortlistview.ClearEditText;
import com.minelix.solo.R;
import com.minelix.solo.adapter.DeviceSearchTrackListAdapter;
import com.minelix.solo.adapter.DeviceSearchTrackListItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 支持通过输入关键词来搜索播放设备里的歌曲
 */
public class DeviceSearchFragment extends BaseSupportFragment{

    protected DeviceSearchTrackListAdapter mTrackAdapter;
    /**
     * Filled by the search callback and read by position in the click listener, so its order must
     * match the rows the adapter shows.
     */
    private List<DeviceSearchTrackListItemInfo> tracksList;


    private String TAG = "DeviceSearchFragment";

    private Context mContext;

    //最近一次搜索的关键词
    private String mSearchKey;

    //没有找到相关结果
    LinearLayout mNoResultLayout;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public String getFragmentName() {
        return "DeviceSearchFragment";
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.phone_device_search_layout;
    }


    /**
     * Clears the current results and records the key before anything else, so a reply to an older
     * request can be recognised as stale. An empty key, as when the box is cleared, hides the
     * no-result page, shows the emptied list and sends no request.
     */
    private void updateUi(String key) {

        HashMap<String, Object> map = new HashMap<String, Object>();
        //这里是关键词
        map.put("KEY_WORD", key);
        tracksList.clear();
        mSearchKey = key;
        if(TextUtils.isEmpty(key)){
            mNoResultLayout.setVisibility(View.INVISIBLE);
            mTrackAdapter.refresh(tracksList);
            return;
        }
        MpdCommonRequest.searchTracks(map, new IMpdDataCallback<SongList>() {
            @Override
            public void onSuccess(SongList t) {
                // Drops stale replies. Typing "ab" then "abc" sets mSearchKey to "abc", so a late
                // reply for "ab" fails the equals check and is ignored. It also skips all work
                // once the view is destroyed.
                if (isViewDestroyed() || !key.equals(mSearchKey)) return;
                Log.d(TAG,"Search success ,get "+t.list.size()+" songs");
                ArrayList<Song> songs = t.list;
                // Zero songs shows the no-result page and returns before the adapter is refreshed.
                if(songs.size() == 0){
                    mNoResultLayout.setVisibility(View.VISIBLE);
                    return;
                }
                mNoResultLayout.setVisibility(View.INVISIBLE);
                String title;
                String album;
                String name;

                // Placeholder texts used below for any song whose title, album or artist is empty
                // or null; mContext is set in initViews.
                String defaultTitle = mContext.getResources().getString(R.string.notitle);
                String defaultAlbum = mContext.getResources().getString(R.string.noalbum);
                String defaultName = mContext.getResources().getString(R.string.noartist);
                // Cleared here as well as in updateUi, so a reply never appends to rows already in
                // the list.
                tracksList.clear();
                for(Song song : songs){
                    title = TextUtils.isEmpty(song.title) ? defaultTitle : song.title;
                    album = TextUtils.isEmpty(song.album) ? defaultAlbum : song.album;
                    name = TextUtils.isEmpty(song.artist) ? defaultName : song.artist;
                    DeviceSearchTrackListItemInfo searchInfo = new DeviceSearchTrackListItemInfo(title,album,name,song.file);
                    tracksList.add(searchInfo);
                }
                mTrackAdapter.refresh(tracksList);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.d(TAG,"Search error ,errorCode = "+errorCode+" msg = "+errorMessage);
                // Every failure is logged, but the no-result page is shown only for the current,
                // non-empty key while the view exists.
                if (isViewDestroyed() || !key.equals(mSearchKey)) return;
                if( !TextUtils.isEmpty(key)){
                    mNoResultLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The device must first add the file and return its queue id, and playid then starts that id.
     * The two requests therefore run in this order, and the second has no callback.
     */
    private AdapterView.OnItemClickListener resultListItemCLickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("URL", tracksList.get(position).fileUrl);
            MpdCommonRequest.addonce(map, new IMpdDataCallback<SongId>() {
                @Override
                public void onSuccess(SongId t) {
                    if (isViewDestroyed()) return;
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("ID", t.getSongId());
                    MpdCommonRequest.playid(map,null);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.d(TAG,"Addid failed!! error = "+errorMessage);
                    if (isViewDestroyed()) return;
                }
            });
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Hides the shared title bar while this screen is shown. The back button shows it again
        // before popping, since nothing else here restores it.
        mSupportFragmentManage.getTitleBar().setVisible(false);
    }

    @Override
    public void initViews(View view)
    {
        super.initViews(view);
        ImageButton backBtn = (ImageButton)view.findViewById(R.id.btn_search_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSupportFragmentManage.getTitleBar().setVisible(true);
                mSupportFragmentManage.onFragmentPop();
            }
        });
        // Kept for the search callback, which reads resource strings after this method returns.
        mContext = getActivity();
        ListView resultList = (ListView)view.findViewById(R.id.search_result_list);
        mNoResultLayout = (LinearLayout)view.findViewById(R.id.no_result_page);

        // Created before the adapter, which is given this same list.
        tracksList = new ArrayList<>();
        mTrackAdapter = new DeviceSearchTrackListAdapter(getActivity(), tracksList);
        mTrackAdapter.SetTextColor(R.color.sandybeige);
        mTrackAdapter.setHighlightColorId(getActivity().getResources().getColor(R.color.green));
        resultList.setAdapter(mTrackAdapter);
        resultList.setOnItemClickListener(resultListItemCLickListener);

        ClearEditText searchEdit = (ClearEditText)view.findViewById(R.id.edit_search_content);
        searchEdit.setHint(getActivity().getResources().getString(R.string.custom_search_hint));
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Set before updateUi so the rows refreshed with the new results highlight the
                // current keyword. Every edit, including deleting text, starts a new search.
                mTrackAdapter.setHighLightKeyWord(str);
                updateUi(str);
            }
        });
    }
}
