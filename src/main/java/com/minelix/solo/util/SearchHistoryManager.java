/*
 * Keeps the search history as a newest-first list loaded from SearchHistoryConfig by init and
 * written back only when save is called. getInstance creates one shared instance lazily, and
 * release drops both it and the config, so init must run again afterwards. Items are matched by
 * keyword alone, so adding a keyword that is already present moves it to the front instead of
 * duplicating it. Every list method does nothing, or returns -1 or null, until a list has been
 * loaded. add, remove and clear never call notifyChange themselves.
 */
package com.minelix.solo.util;

import android.content.Context;

import com.minelix.library.basis.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史管理器
 */
public class SearchHistoryManager {
    private String TAG = "SearchHistoryManager";

    // 保存
    static SearchHistoryConfig mSearchHistConfig;
    static SearchHistoryManager mSearchHistoryManager;
    SearchHistoryList mSearchHistoryItemList;// 历史列表

    // provides a interface which including onSearchHistoryItemChange
    public interface OnSearchHistoryItemChangeListener {
        void onSearchHistoryItemChange();
    }

    public static SearchHistoryManager getInstance(){
        if(mSearchHistoryManager == null){
            mSearchHistoryManager = new SearchHistoryManager();
        }

        return mSearchHistoryManager;
    }

    /**
     * Does not call save, so edits made since the last save are not written by this call.
     */
    public static void release(){
        if(mSearchHistConfig!=null){
            mSearchHistConfig.release();
            mSearchHistConfig = null;
        }

        mSearchHistoryManager = null;
    }

    // storages all listeners
    public ArrayList<OnSearchHistoryItemChangeListener> mOnSearchHistoryItemChangeListenerList
            = new ArrayList<OnSearchHistoryItemChangeListener>();

    /**
     * Duplicates are not filtered: a listener added twice is called twice, and one remove takes
     * away only one copy.
     */
    public void addOnSearchHistoryItemChangeListener(OnSearchHistoryItemChangeListener listener){
        mOnSearchHistoryItemChangeListenerList.add(listener);
        Log.d(TAG, String.format("addOnSearchHistoryItemChangeListener size=%d",mOnSearchHistoryItemChangeListenerList.size()));
    }

    public void removeOnSearchHistoryItemChangeListener(OnSearchHistoryItemChangeListener listener){
        mOnSearchHistoryItemChangeListenerList.remove(listener);
        Log.d(TAG, String.format("removeOnSearchHistoryItemChangeListener size=%d",mOnSearchHistoryItemChangeListenerList.size()));
    }

    /**
     *  notifies every registered listener's onSearchHistoryItemChange method,
     *  except the listener passed as argument
     * @param listener the listener that is not notified
     */
    public void notifyChange(OnSearchHistoryItemChangeListener listener){
        // Listeners are compared by reference, so passing null notifies every one of them; a
        // callback that adds or removes a listener here makes the for-each throw
        // ConcurrentModificationException.
        for (OnSearchHistoryItemChangeListener onSearchHistoryItemChangeListener : mOnSearchHistoryItemChangeListenerList) {
            if(listener!=onSearchHistoryItemChangeListener) {
                onSearchHistoryItemChangeListener.onSearchHistoryItemChange();
            }
        }
    }

    public void init(Context c){
        mSearchHistConfig = SearchHistoryConfig.getInstance(c);
        // Edits happen on this object in memory; nothing reaches storage until save hands it back
        // to the config.
        mSearchHistoryItemList = mSearchHistConfig.getSearchHistory();
    }

    public int exist(SearchHistoryItem searchHistoryItem){
        if(mSearchHistoryItemList == null || mSearchHistoryItemList.getHistorys() == null){
            return -1;
        }

        // The counter advances alongside the for-each: for [a, b, c] and keyword b it is 1 when
        // the match is found.
        int result = 0;

        for (SearchHistoryItem listSearchHistoryItem : mSearchHistoryItemList.getHistorys()) {
            if(listSearchHistoryItem.getKeyword().equals(searchHistoryItem.getKeyword())){
                return result;
            }

            result++;
        }

        return -1;
    }

    public void add(SearchHistoryItem searchHistoryItem){
        if(mSearchHistoryItemList == null || mSearchHistoryItemList.getHistorys() == null){
            return;
        }

        List<SearchHistoryItem> searchHistoryItemList = mSearchHistoryItemList.getHistorys();

        // Example: adding b to [a, b, c] finds index 1, removing it gives [a, c], and inserting
        // the new object at 0 gives [b, a, c].
        int index = exist(searchHistoryItem);
        if(index == -1){
            searchHistoryItemList.add(0,searchHistoryItem);
        }
        else{
            searchHistoryItemList.remove(index);
            searchHistoryItemList.add(0,searchHistoryItem);
        }
    }

    public void remove(SearchHistoryItem searchHistoryItem){
        if(mSearchHistoryItemList == null || mSearchHistoryItemList.getHistorys() == null){
            return;
        }

        for (SearchHistoryItem listSearchHistoryItem : mSearchHistoryItemList.getHistorys()) {
            if(listSearchHistoryItem.getKeyword().equals(searchHistoryItem.getKeyword())){
                mSearchHistoryItemList.getHistorys().remove(listSearchHistoryItem);
                // Only the first match is removed, and stopping here is required, since continuing
                // the for-each after a removal throws ConcurrentModificationException.
                break;
            }
        }
    }

    public void clear(){
        if(mSearchHistoryItemList == null || mSearchHistoryItemList.getHistorys() == null){
            return;
        }

        mSearchHistoryItemList.getHistorys().clear();
    }

    public List<SearchHistoryItem> getList(){

        if(mSearchHistoryItemList == null || mSearchHistoryItemList.getHistorys() == null){
            return null;
        }

        return mSearchHistoryItemList.getHistorys();
    }

    public void save(){
        if(mSearchHistoryItemList == null || mSearchHistoryItemList.getHistorys() == null){
            return;
        }

        mSearchHistConfig.setSearchHistory(mSearchHistoryItemList);
    }
}
