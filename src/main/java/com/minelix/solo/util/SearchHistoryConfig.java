/*
 * Stores a search history list as one JSON string under the key SearchHistory through
 * AppConfigBase, with a lazily created shared instance that release() clears.
 */
package com.minelix.solo.util;

import android.content.Context;

import com.minelix.library.file.AppConfigBase;
import com.google.gson.Gson;

import java.util.ArrayList;

public class SearchHistoryConfig extends AppConfigBase
{
    private static final String TAG = "SearchHistoryConfig";

    protected static SearchHistoryConfig mAppConfig = null;

    public static SearchHistoryConfig getInstance(Context context)
    {
        if(null == mAppConfig)
        {
            mAppConfig = new SearchHistoryConfig(context);
        }

        return mAppConfig;
    }

    public static void release()
    {
        mAppConfig = null;
    }

    public SearchHistoryConfig(Context context)
    {
        super(context);
    }

    private Gson mGson = new Gson();

    public void setSearchHistory(SearchHistoryList searchHistory) {
        setValue("SearchHistory", mGson.toJson(searchHistory));
    }

    /**
     * Returns a list with an empty history instead of null when the stored text is missing,
     * unreadable or parses to null, so callers can use getHistorys directly.
     */
    public SearchHistoryList getSearchHistory() {
        SearchHistoryList searchHistory;
        try {
            String jsonStr = getValue("SearchHistory", "");
            searchHistory = mGson.fromJson(jsonStr, SearchHistoryList.class);
        } catch (Exception e) {
            searchHistory = null;
            e.printStackTrace();
        }
        if(searchHistory == null) {
            searchHistory = new SearchHistoryList();
            searchHistory.setHistorys(new ArrayList<SearchHistoryItem>());
        }
        return searchHistory;
    }

    @Override
    protected String getSaveFileName() {
        return "searchHistory";
    }
}
