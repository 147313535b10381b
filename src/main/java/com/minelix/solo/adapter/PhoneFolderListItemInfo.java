/*
 * Row model for the folder list: the no-argument constructor makes the top row, the int one the
 * bottom total, the single-String one an index header, and the four-argument one a folder entry.
 */
package com.minelix.solo.adapter;

public class PhoneFolderListItemInfo extends ComplexListItemInfo {
	public int total;
	public String strIndex;

	public int imageResId;

	
	public String path;
	
	public int subCounts;
	
	public PhoneFolderListItemInfo(String index, int iResId, int sCounts, String pname) {
		super(index);
		imageResId = iResId;
		subCounts = sCounts;
		path = pname;
	}
	
	public PhoneFolderListItemInfo() {
		super(ListItemType.TOP);
	}
	
	public PhoneFolderListItemInfo(int total) {
		super(ListItemType.BOTTOM);
		this.total = total;
	}
	
	public PhoneFolderListItemInfo(String s) {
		super(s);
		setType(ListItemType.INDEX);
		strIndex = s;
	}

}
