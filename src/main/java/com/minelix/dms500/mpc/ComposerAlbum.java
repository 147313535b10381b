/*
 * Holds a composer name and an album name as one mutable pair.
 */
package com.minelix.dms500.mpc;

public class ComposerAlbum {
	public String composer;
	public String album;
	public ComposerAlbum(String composer2,String album2){
		composer=composer2;
		album=album2;
	}
}
