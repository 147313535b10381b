/*
 * Holds a list of SearchResultItem entries for recommended albums, with only a getter.
 */
package com.minelix.solo.data;

import com.minelix.solo.hifi.data.SearchResultItem;

import java.util.List;

/**
 * 首页早教推荐专辑列表
 */
public class EarlyChildhoodRecommendBean {
    private List<SearchResultItem> list;

    public List<SearchResultItem> getList() {
        return list;
    }
}
