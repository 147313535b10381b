/*
 * Holds the data for one row of DeviceFolderListAdapter, with field groups for index, song/folder
 * and bottom rows; the constructor called decides which kind of row it is.
 */
package com.minelix.solo.adapter;

public class DeviceFolderListItemInfo extends ComplexListItemInfo{

	/**
	 * Values for srcType that tell a track from a folder; constructors without iType leave the
	 * track default.
	 */
	public final static int TYPE_TRACK = 0;
	public final static int TYPE_FOLDER = 1;
	
	//---索引---
	public String strIndex;
	
	//---歌曲/文件夹---
	public int srcType = TYPE_TRACK; //详见上面的分类，默认歌曲
	public String mUrl;
	public int imageResId;
	public String artist;
    public String album;
	/**
	 * Read by the adapter for TOP and CONTENT rows; true unless a constructor passes false.
	 */
	public boolean needEdit = true;
	
	//---底部---
	public int total;

	
	public DeviceFolderListItemInfo (String iName, String lArtist, String lAlbum, int iImgSid, String lUrl) {
		super(iName);
		mUrl = lUrl;
		artist = lArtist;
		album = lAlbum;
		imageResId = iImgSid;
	}
	
	public DeviceFolderListItemInfo (int iType, String iName, String lArtist, String lAlbum, int iImgSid, String lUrl) {
		super(iName);
		mUrl = lUrl;
		srcType = iType;
		artist = lArtist;
		album = lAlbum;
		imageResId = iImgSid;
	}
	
	public DeviceFolderListItemInfo (String iName, int iImgSid, String lUrl) {
		super(iName);
		mUrl = lUrl;
		imageResId = iImgSid;
	}
	
	public DeviceFolderListItemInfo (int iType, String iName, int iImgSid, String lUrl, boolean bNeedEdit) {
		super(iName);
		mUrl = lUrl;
		srcType = iType;
		imageResId = iImgSid;
		needEdit = bNeedEdit;
	}
	
	public DeviceFolderListItemInfo (int iType, String iName, int iImgSid, String lUrl) {
		super(iName);
		mUrl = lUrl;
		srcType = iType;
		imageResId = iImgSid;
	}
	
	/**
	 * A lone String makes an INDEX row, so ("A") sets strIndex to "A"; a lone int picks the BOTTOM
	 * constructor instead.
	 */
	public DeviceFolderListItemInfo(String str) {
		super(str);
		setType(ListItemType.INDEX);
		strIndex = str;
	}

	/**
	 * BOTTOM row carrying a count; (42) sets total to 42.
	 */
	public DeviceFolderListItemInfo(int num) {
		super(ListItemType.BOTTOM);
		total = num;
	}

	/**
	 * TOP row whose needEdit decides whether its edit button shows.
	 */
	public DeviceFolderListItemInfo(boolean bNeedEdit) {
		super(ListItemType.TOP);
		needEdit = bNeedEdit;
	}
	
	public DeviceFolderListItemInfo() {
		super(ListItemType.TOP);
	}
	
}
