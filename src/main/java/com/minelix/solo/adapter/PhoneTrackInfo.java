/*
 * Plain value holder for one track on the phone, filled once through the constructor with artist,
 * album, title, duration and file path.
 */
package com.minelix.solo.adapter;

public class PhoneTrackInfo {
	public String artist;  // artist name
	public String album;   // album name
	public String track;   // track name
	public String file;    // file path
	public int duration;
	public PhoneTrackInfo(String artist, String album, String track, int duration, String file) {
		this.artist = artist;
		this.album = album;
		this.track = track;
		this.duration = duration;
		this.file = file;
	}
}
