/*
 * Describes one row of the batch-edit list, and the constructor used sets its kind. The two long
 * constructors build CONTENT rows with track details and the three ids. The others build a TOP
 * row, a BOTTOM row with a total, or an INDEX header. isChecked is a public, mutable flag that the
 * adapter reads on every bind.
 */
package com.minelix.solo.adapter;

public class CommonBatchEditListItemInfo extends ComplexListItemInfo {

	public String coverUrl;
	public int total;
	public String strIndex;
	public String album;
    public String artist;
	public String file;
	public long songId;
	public long netSongId;
	public long scheduleId;
	public int sourceType;
	/**
	 * Toggling this flag changes the checkbox icon only after the adapter is notified and rebinds.
	 */
	public boolean isChecked;
	
	/**
	 * Same as the next constructor with isChecked left false.
	 */
	public CommonBatchEditListItemInfo(String name, String artist,String album, String file, String coverUrl, int sourceType, long songId, long netSongId, long scheduleId) {
		super(name);
		this.artist=artist;
        this.album=album;
		this.file=file;
		this.coverUrl=coverUrl;
		this.sourceType=sourceType;
		this.songId = songId;
		this.netSongId = netSongId;
		this.scheduleId = scheduleId;
	}
	
	public CommonBatchEditListItemInfo(String name, String artist,String album, String file, String coverUrl, int sourceType, boolean isChecked, long songId, long netSongId, long scheduleId) {
		super(name);
		this.artist=artist;
        this.album=album;
		this.file=file;
		this.coverUrl=coverUrl;
		this.sourceType=sourceType;
		this.isChecked=isChecked;
		this.songId = songId;
		this.netSongId = netSongId;
		this.scheduleId = scheduleId;
	}
    
    public CommonBatchEditListItemInfo() {
        super(ListItemType.TOP);
    }

    public CommonBatchEditListItemInfo(int total) {
        super(ListItemType.BOTTOM);
        this.total = total;
    }
    

    public CommonBatchEditListItemInfo(String name) {
        super(name);
        // super(name) marks the item CONTENT first, and this line changes it to INDEX.
        setType(ListItemType.INDEX);
    }
}
