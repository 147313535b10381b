/*
 * Row data for the device list, where the constructor chosen sets the row type: a name with a
 * Wi-Fi ScanResult for a device row, no arguments for TOP, a count for BOTTOM, and a lone string
 * for INDEX.
 */
package com.minelix.solo.adapter;

import android.net.wifi.ScanResult;

public class SelectDeviceListItemInfo extends ComplexListItemInfo {

    public int total;
    public String strIndex;
    public ScanResult scanResult;


    public SelectDeviceListItemInfo(String name, ScanResult scanResult) {
        super(name);
        this.scanResult = scanResult;
    }

    public SelectDeviceListItemInfo() {
        super(ListItemType.TOP);
    }

    public SelectDeviceListItemInfo(int total) {
        super(ListItemType.BOTTOM);
        this.total = total;
    }

    public SelectDeviceListItemInfo(String index) {
        super(index);
        setType(ListItemType.INDEX);
        this.strIndex = index;
    }
}
