/*
 * Row model for the device batch edit list: the constructor chosen sets the row type, giving a
 * header, a footer with a total, an index label, or a named row. Named rows carry a device url, an
 * icon resource id, an optional artist and album, and src_type. src_type defaults to TYPE_TRACK
 * and only the six-argument constructor changes it; the adapter exports any value other than
 * TYPE_TRACK as a folder.
 */
package com.minelix.solo.adapter;

public class DeviceBatchEditListItemInfo extends ComplexListItemInfo
{
    public static final int TYPE_TRACK = 0;
    public static final int TYPE_FOLDER = 1;
    public String mUrl;

    public int imageResId;
    public String strIndex;
    public String artist;
    public String album;

    public int total;
    public int src_type = TYPE_TRACK;  //file , folder
    public DeviceBatchEditListItemInfo()
    {
        super(ListItemType.TOP);
    }

    public DeviceBatchEditListItemInfo(int total)
    {
        super(ListItemType.BOTTOM);
        this.total = total;
    }

    /**
     * The string constructor runs first, then the type is overwritten with INDEX.
     */
    public DeviceBatchEditListItemInfo(String strIndex)
    {
        super(strIndex);
        setType(ListItemType.INDEX);
        this.strIndex = strIndex;
    }

    public DeviceBatchEditListItemInfo(String name, int imageResId, String url)
    {
        super(name);
        this.mUrl = url;
        this.imageResId = imageResId;

    }

    public DeviceBatchEditListItemInfo(String name, String artist, String album, int imageResId, String url)
    {
        super(name);

        this.imageResId = imageResId;
        this.artist = artist;
        this.album = album;
        this.mUrl = url;

    }

    public DeviceBatchEditListItemInfo(int src_type, String name, String artist, String album, int imageResId, String url)
    {
        super(name);

        this.imageResId = imageResId;
        this.artist = artist;
        this.album = album;
        this.src_type = src_type;
        this.mUrl = url;

    }


}
