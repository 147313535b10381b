/*
 * Holds an artist name and an album name as one mutable pair.
 */
package com.minelix.dms500.mpc;

public class ArtistAlbum {
	public String artist;
	public String album;
	public ArtistAlbum(String artist2,String album2){
		artist=artist2;
		album=album2;
	}
}
