/*
 * Describes one track-list row: the no-argument and int constructors make TOP and BOTTOM rows, and
 * the six-argument one carries a track's duration, file, artist, album and cover URL.
 */
package com.minelix.solo.adapter;

public class DeviceTrackListItemInfo extends ComplexListItemInfo {
	public String strIndex;
	public String artist;
	public String album;
	public String file;
	public String coverUrl;
	/**
	 * Set only through the int constructor and shown as the footer count.
	 */
	public int total;
	public int duration;
	public DeviceTrackListItemInfo(String title, int duration, String file, String artist, String album, String coverUrl) {
		super(title);

		this.duration = duration;
		this.file = file;
		this.artist = artist;
		this.album = album;
		this.coverUrl = coverUrl;
	}
	public DeviceTrackListItemInfo() {
		super(ListItemType.TOP);
	}
	public DeviceTrackListItemInfo(int total) {
		super(ListItemType.BOTTOM);
		this.total = total;
	}

	public DeviceTrackListItemInfo(String strIndex) {
		super(strIndex);
		// After the shared String constructor runs, the type is set to INDEX and the text kept as
		// strIndex.
		setType(ListItemType.INDEX);
		this.strIndex = strIndex;
	}
}
