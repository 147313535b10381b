/*
 * Holds one row of the favorite track list, with a constructor for each row kind: the track
 * constructor fills the song fields, the no-argument one makes a header, the int one a footer
 * carrying the song count, and the String one an index row whose label is kept both as its name
 * and in strIndex.
 */
package com.minelix.solo.adapter;

public class FavoriteTrackListItemInfo extends ComplexListItemInfo {
	public int total;
	public String artist;
	public String album;
	public String file;
	public String coverUrl;
	public String localPlayUrl;
	public int sourceType;
	public String strIndex;
	public long netSongId;
	public long scheduleId;
	public FavoriteTrackListItemInfo(String name, String artist, String album,
									 String file, String coverUrl, int sourceType, String localPlayUrl, long scheduleId) {
		super(name);
		this.artist = artist;
		this.album = album;
		this.file = file;
		this.coverUrl = coverUrl;
		this.sourceType = sourceType;
		this.localPlayUrl = localPlayUrl;
		this.scheduleId = scheduleId;
	}
	
	public FavoriteTrackListItemInfo() {
		super(ListItemType.TOP);
	}
	
	public FavoriteTrackListItemInfo(int total) {
		super(ListItemType.BOTTOM);
		this.total = total;
	}
	
	/**
	 * The type is set after super(strIndex), so the INDEX type takes effect whatever the
	 * superclass constructor set.
	 */
	public FavoriteTrackListItemInfo(String strIndex) {
		super(strIndex);
		setType(ListItemType.INDEX);
		this.strIndex = strIndex;
	}
}
