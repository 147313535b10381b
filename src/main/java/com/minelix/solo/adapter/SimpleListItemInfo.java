/*
 * Generic row data where the constructor sets the type: a name with an id for an item, no
 * arguments for TOP, a count for BOTTOM, and a lone string for INDEX.
 */
package com.minelix.solo.adapter;

public class SimpleListItemInfo extends ComplexListItemInfo {

    public int total;
    public String strIndex;
    public int id;


    public SimpleListItemInfo(String name, int id) {
        super(name);
        this.id = id;
    }

    public SimpleListItemInfo() {
        super(ListItemType.TOP);
    }

    public SimpleListItemInfo(int total) {
        super(ListItemType.BOTTOM);
        this.total = total;
    }

    public SimpleListItemInfo(String index) {
        super(index);
        setType(ListItemType.INDEX);
        this.strIndex = index;
    }
}
