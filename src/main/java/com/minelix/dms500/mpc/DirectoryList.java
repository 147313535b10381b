/*
 * Sorts a flat stream of key/value pairs into directory, song and playlist lists. A directory,
 * playlist or file key closes the entry being filled and opens a new one of that kind. Every later
 * key goes to that open entry until the next such key. The last entry stays pending until the
 * caller calls add once more after the final pair.
 */
package com.minelix.dms500.mpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DirectoryList implements  Serializable{
	public enum Type{
		DIRECTORY,SONG,PLAYLIST,NONE
	};
 
	/**
	 * Chooses which pending entry receives keys; while it is NONE, before the first opening key,
	 * incoming pairs are dropped.
	 */
	Type type;
	Directory dir;
	Song song;
	Playlist playlist;
	public List<Directory> directorylist;
	public List<Song> songlist;
	public List<Playlist> playlistlist;
	public DirectoryList(){

		type = Type.NONE;
		dir = null;
		song = null;
		playlist = null;
		directorylist = new ArrayList<Directory>();
		songlist = new ArrayList<Song>();
		playlistlist = new ArrayList<Playlist>();
	}

	/**
	 * Moves whichever pending entry exists into its list; at most one is non-null, because parse
	 * calls this before opening another. With nothing pending it does nothing.
	 */
	public void add(){				
		if(dir!=null){
			directorylist.add(dir);
			dir = null;
		} else if(playlist!=null){
			playlistlist.add(playlist);
			playlist=null;
		} else if(song!=null){
			songlist.add(song);
			song = null;
		}
	}
	public boolean parse(String key,String value){
		if(key==null||key.isEmpty())
			return false;
		if(key.compareTo("directory")==0){
			add();	
			type=Type.DIRECTORY;
			dir = new Directory();
		} else if(key.compareTo("playlist")==0){
			add();	
			type=Type.PLAYLIST;
			playlist = new Playlist();
		} else if(key.compareTo("file")==0){
			add();	
			type=Type.SONG;
			song = new Song();
		}
		// The opening key is also passed to the new entry, so a "playlist" pair both starts a
		// Playlist and sets its name.
		switch(type){
		case DIRECTORY:
			dir.parse(key, value);
			break;
		case SONG:
			song.parse(key, value);
			break;
		case PLAYLIST:
			playlist.parse(key, value);
			break;
		default:
			break;
		}
		// Always true once the key is non-empty; the entry's own parse result is ignored.
		return true;
	}		
};
