/*
 * Row data for the hotspot list, where the constructor sets the type: a name, lock flag and signal
 * level for a hotspot row, no arguments for TOP, a count for BOTTOM, and a lone string for INDEX.
 */
package com.minelix.solo.adapter;

public class ThirdHotspotListItemInfo extends ComplexListItemInfo {

    public int total;
    public String strIndex;
    public boolean locked;
    public int signalLevel;


    public ThirdHotspotListItemInfo(String name, boolean locked, int signalLevel) {
        super(name);
        this.locked = locked;
        this.signalLevel = signalLevel;
    }

    public ThirdHotspotListItemInfo() {
        super(ListItemType.TOP);
    }

    public ThirdHotspotListItemInfo(int total) {
        super(ListItemType.BOTTOM);
        this.total = total;
    }

    public ThirdHotspotListItemInfo(String index) {
        super(index);
        setType(ListItemType.INDEX);
        this.strIndex = index;
    }
}
