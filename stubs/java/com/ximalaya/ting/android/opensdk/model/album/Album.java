/*
 * Stand-in for the online audio service SDK's Album (com.ximalaya.ting.android.opensdk.model.album),
 * written from this project's callers. CommonRequest fills it from the replacement service's JSON
 * (Gson, the field names as keys); it carries only the fields its callers read.
 */
package com.ximalaya.ting.android.opensdk.model.album;

public class Album {
	private long id;
	private String albumTitle;
	private String albumIntro;
	private long playCount;
	private long includeTrackCount;
	private String coverUrlLarge;
	private String coverUrlMiddle;
	private Announcer announcer;

	public long getId() {
		return id;
	}

	public String getAlbumTitle() {
		return albumTitle;
	}

	public String getAlbumIntro() {
		return albumIntro;
	}

	public long getPlayCount() {
		return playCount;
	}

	public long getIncludeTrackCount() {
		return includeTrackCount;
	}

	public String getCoverUrlLarge() {
		return coverUrlLarge;
	}

	public String getCoverUrlMiddle() {
		return coverUrlMiddle;
	}

	public Announcer getAnnouncer() {
		return announcer;
	}
}
