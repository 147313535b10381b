/*
 * Holds one operation entry: a path or URL, a display title, and a source code that decides which
 * route the file operations take.
 */
package com.minelix.solo.fileManageUnity;

/**
 * 文件操作封装类
 */
public class TrackFileInfo {
	public String trackTitle;
	public String trackUrl;
	public int trackSrc;
	public static final int SRC_DEVICE_TRACK=0;
	/**
	 * The routing code tests only SRC_PHONE_TRACK, so this value and SRC_DEVICE_TRACK both take
	 * the device routes.
	 */
	public static final int SRC_DEVICE_FOLDER=1;//local is 2
	public static final int SRC_PHONE_TRACK=2;

	/**
	 * Fields are stored as given, with no checks.
	 */
	public TrackFileInfo(int trackSrc, String trackUrl, String trackTitle) {
		super();
		this.trackSrc=trackSrc;
		this.trackTitle = trackTitle;
		this.trackUrl=trackUrl;
	}

	@Override
	public String toString() {
		return "[title: "+trackTitle+" url:"+trackUrl+"]";
	}
}
