/*
 * One page of search results: the entries and a total count, both read-only.
 */
package com.minelix.solo.hifi.data;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索结果一页（content/searchproduct）
 */
public class SearchResults implements Serializable {
    private List<SearchResultItem> list;
    private int total;

    public List<SearchResultItem> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}
