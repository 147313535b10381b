/*
 * Row model for the track list; the four-argument constructor stores folderDir in artist and
 * phonePath in album for the adapter's second line, while the others build top, bottom and index
 * rows.
 */
package com.minelix.solo.adapter;

public class PhoneTrackListItemInfo extends ComplexListItemInfo {
	public int total;
	public String strIndex;
	
	public String artist;
	public String file;
	public String album;
	
	
	public PhoneTrackListItemInfo(String index, String folderDir, String phonePath, String filePath) {
		super(index);
		artist = folderDir;
		album = phonePath;
		file = filePath;
	}
	
	public PhoneTrackListItemInfo() {
		super(ListItemType.TOP);
	}
	
	public PhoneTrackListItemInfo(int total) {
		super(ListItemType.BOTTOM);
		this.total = total;
	}
	
	public PhoneTrackListItemInfo(String s) {
		super(s);
		setType(ListItemType.INDEX);
	}

}
