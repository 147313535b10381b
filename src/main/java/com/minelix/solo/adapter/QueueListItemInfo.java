/*
 * Row model for the queue list; the three-argument constructor makes a track row whose id the
 * adapter compares with its indicator index, and the others build top, bottom total and index
 * rows.
 */
package com.minelix.solo.adapter;

public class QueueListItemInfo extends ComplexListItemInfo {
  public int total;
  public String strIndex;
  public String strArtist;

  public int id;

  public QueueListItemInfo(String trackname, String artistname, int id) {
    super(trackname);
    this.id = id;
    this.strArtist = artistname;
  }

  public QueueListItemInfo() {
    super(ListItemType.TOP);
  }

  public QueueListItemInfo(int total) {
    super(ListItemType.BOTTOM);
    this.total = total;
  }

  public QueueListItemInfo(String s) {
    super(s);
    setType(ListItemType.INDEX);
    strIndex = s;
  }

}
