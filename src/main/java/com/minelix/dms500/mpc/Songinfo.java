/*
 * Groups a song id with its artist, album, title and album URI, all set once by the constructor
 * and visible only inside this package.
 */
package com.minelix.dms500.mpc;

public class Songinfo {
	 int songid;
	 String artist;
	 String album;
	 String title;
	 String albumUri;
	public Songinfo(int songid,String artist, String album, String title,String albumUri){
		this.songid = songid;
		this.artist = artist;
		this.album = album;
		this.title = title;
		this.albumUri = albumUri;
	}
}
