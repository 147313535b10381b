/*
 * Carries the old and the new name for one playlist rename as a plain pair.
 */
package com.minelix.dms500.mpc;

public class RenamePlaylist{
	public String OldPlaylistName;
	public String NewPlaylistName;
	public RenamePlaylist(String oldName,String newName2){
		NewPlaylistName=newName2;
		OldPlaylistName=oldName;
	}
}
