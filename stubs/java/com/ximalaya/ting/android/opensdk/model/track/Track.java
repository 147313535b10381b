/*
 * Stand-in for the online audio service SDK's Track (com.ximalaya.ting.android.opensdk.model.track),
 * written from this project's callers. CommonRequest fills it from the replacement service's JSON
 * (Gson, the field names as keys); it carries only the fields its callers read.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;

public class Track {
	private String trackTitle;
	private int duration;
	private int playCount;
	private int commentCount;
	private String playUrl64;
	private String coverUrlLarge;
	private long createdAt;
	private long dataId;
	private String trackIntro;
	private Announcer announcer;
	private SubordinatedAlbum album;

	public String getTrackTitle() {
		return trackTitle;
	}

	public int getDuration() {
		return duration;
	}

	public int getPlayCount() {
		return playCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public String getPlayUrl64() {
		return playUrl64;
	}

	public String getCoverUrlLarge() {
		return coverUrlLarge;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public long getDataId() {
		return dataId;
	}

	public String getTrackIntro() {
		return trackIntro;
	}

	public Announcer getAnnouncer() {
		return announcer;
	}

	public SubordinatedAlbum getAlbum() {
		return album;
	}
}
