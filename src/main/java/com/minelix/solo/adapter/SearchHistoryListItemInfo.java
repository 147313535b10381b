/*
 * Row data for the search-history list: a name makes a history entry, the no-argument form a
 * BOTTOM (clear-all) row.
 */
package com.minelix.solo.adapter;

public class SearchHistoryListItemInfo extends ComplexListItemInfo{

    public SearchHistoryListItemInfo(String name) {
        super(name);
    }

    public SearchHistoryListItemInfo(ListItemType type) {
        super(type);
    }

    public SearchHistoryListItemInfo() {
        super(ListItemType.BOTTOM);
    }
}
