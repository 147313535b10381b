/*
 * Row data for hot words: a name gives a named row, the no-argument form a BOTTOM row.
 */
package com.minelix.solo.adapter;

public class SearchHotWordItemInfo extends ComplexListItemInfo{
    public SearchHotWordItemInfo(String name) {
        super(name);
    }

    public SearchHotWordItemInfo(ListItemType type) {
        super(type);
    }

    public SearchHotWordItemInfo() {
        super(ListItemType.BOTTOM);
    }
}
