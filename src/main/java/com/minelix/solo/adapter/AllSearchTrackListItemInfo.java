/*
 * Holds one row of the search track list, and each constructor picks the row kind. Constructors
 * taking a name make CONTENT rows, the no-argument one a TOP row, the int one a BOTTOM row with a
 * total, and the single-String one an INDEX header.
 */
package com.minelix.solo.adapter;

public class AllSearchTrackListItemInfo extends ComplexListItemInfo {

	public String coverUrl;
	public int total;
	public long duration;
	public String strIndex;
	public String artistName;
	public String playUrl;
	public String albumName;
	public long netSongId;
	public int sourceType;
	public boolean isAlreadyDownloaded;
	public int srcImagId;
	/**
	 * Only the fields passed in are set. total, coverUrl, strIndex and isAlreadyDownloaded keep
	 * their defaults.
	 */
	public AllSearchTrackListItemInfo(String name, long netSongId, long duration, String artistName,String playUrl, String albumName, int srcImageId, int sourceType) {
		super(name);
		this.duration=duration;
		this.netSongId=netSongId;
		this.artistName=artistName;
		this.albumName=albumName;
		this.playUrl=playUrl;
		this.sourceType=sourceType;
		this.srcImagId=srcImageId;
	}
	
	public AllSearchTrackListItemInfo() {
	    super(ListItemType.TOP);
    }

    public AllSearchTrackListItemInfo(int total) {
        super(ListItemType.BOTTOM);
        this.total = total;
    }
    

    public AllSearchTrackListItemInfo(String name) {
        super(name);
        // super(name) first marks the item CONTENT, and this line changes it to INDEX.
        setType(ListItemType.INDEX);
    }
    
	


}
