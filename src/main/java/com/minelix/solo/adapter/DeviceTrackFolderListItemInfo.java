/*
 * Describes one folder-list row: the no-argument and int constructors make TOP and BOTTOM rows,
 * the four-argument one a folder with cover, track count and path.
 */
package com.minelix.solo.adapter;

public class DeviceTrackFolderListItemInfo extends ComplexListItemInfo {
	public String strIndex;
	public int subCounts;
	public int imageResId;
	public String path;
	public int total;
	public DeviceTrackFolderListItemInfo(String title, int resId, int subCounts, String path) {
		super(title);

		this.imageResId = resId;
		this.subCounts = subCounts;
		this.path = path;
	}
	public DeviceTrackFolderListItemInfo() {
		super(ListItemType.TOP);
	}
	public DeviceTrackFolderListItemInfo(int total) {
		super(ListItemType.BOTTOM);
		this.total = total;
	}

	public DeviceTrackFolderListItemInfo(String strIndex) {
		super(strIndex);
		// The String-only constructor reuses the title constructor, then sets the type to INDEX
		// and keeps the text as strIndex.
		setType(ListItemType.INDEX);
		this.strIndex = strIndex;
	}
}
