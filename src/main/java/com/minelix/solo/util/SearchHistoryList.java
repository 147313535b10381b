/*
 * Serializable wrapper around a list of search history items, written and read as JSON by
 * SearchHistoryConfig; toString prints one item per line inside brackets.
 */
package com.minelix.solo.util;

import java.io.Serializable;
import java.util.List;

public class SearchHistoryList implements Serializable{
    private List<SearchHistoryItem> historys;

    public List<SearchHistoryItem> getHistorys() {
        return historys;
    }

    public void setHistorys(List<SearchHistoryItem> historys) {
        this.historys = historys;
    }

    @Override
    public String toString() {
        String s = "Historys:[\n";
        for(SearchHistoryItem item: historys) {
            s += item + "\n";
        }
        s += "]\n";
        return s;
    }
}
