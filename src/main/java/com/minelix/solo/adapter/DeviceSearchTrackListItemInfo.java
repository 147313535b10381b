/*
 * Data for one row of DeviceSearchTrackListAdapter; the constructor used picks a content, index
 * (String), bottom (int) or top (no-argument) row.
 */
package com.minelix.solo.adapter;

public class DeviceSearchTrackListItemInfo extends ComplexListItemInfo {
	
	//---索引---
	public String mStrIndex;
	
	//---歌曲/文件夹---
	public String fileUrl;
	public String album;
	public String artist;
	
	//---底部---
	public int total;

    /**
     * Takes album before artist, the reverse order of the folder item constructors.
     */
    public DeviceSearchTrackListItemInfo(String iName, String iAlbum, String iArtis, String iFileUrl) {
        super(iName);
        fileUrl = iFileUrl;
        artist = iArtis;
        album = iAlbum;
    }

	public DeviceSearchTrackListItemInfo(int num) {
		super(ListItemType.BOTTOM);
		total = num;
	}
	
	public DeviceSearchTrackListItemInfo(String str) {
		super(str);
		setType(ListItemType.INDEX);
		mStrIndex = str;
	}

    public DeviceSearchTrackListItemInfo() {
        super(ListItemType.TOP);
    }
}
