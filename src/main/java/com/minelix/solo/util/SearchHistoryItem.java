/*
 * Holds one search keyword, set in the constructor and never changed. It is Serializable, and
 * toString shows the keyword in brackets.
 */
package com.minelix.solo.util;

import java.io.Serializable;

/**
 * 一条搜索历史，由 Gson 存在 SearchHistoryList.historys 里
 */
public class SearchHistoryItem implements Serializable {
    private String keyword;

    public SearchHistoryItem(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public String toString() {
        return "SearchHistoryItem[keyword=" + keyword + "]";
    }
}
