/*
 * Gathers songs, directories and playlist names from a listing response. A file line opens a new
 * Song and a directory line opens a new Directory, and each is added to its list straight away.
 * Every line then goes to the current song and the current directory, so later lines fill in the
 * most recently opened entries.
 */
package com.minelix.library.mpd.data;

import com.minelix.library.mpd.util.MpdResponse;

import java.util.ArrayList;

public class SongList extends MpdResponse {
    public ArrayList<Song> list = new ArrayList<>();
    public ArrayList<Directory> mDirectorylist = new ArrayList<>();
    public ArrayList<String> playlists = new ArrayList<>();
    public boolean valid = true;
    private boolean isComplete = false;

    private Song mCurrentSongParser = new Song();
    private Directory mCurrentDirectoryParser = new Directory();

    public ArrayList<Directory> getDirectorylist() {
        return mDirectorylist;
    }

    @Override
    public boolean parse(String prefix, String value) {
        if (prefix == null ) return false;
        if(prefix.compareTo(Song.FILE_PREFIX) == 0){
            mCurrentSongParser = new Song();
            list.add(mCurrentSongParser);
        }
        if(prefix.compareTo(Song.DIRECTORY) == 0){
            mCurrentDirectoryParser = new Directory();
            mDirectorylist.add(mCurrentDirectoryParser);
        }
        // Playlist names are also kept as raw values, while the line still reaches both parsers
        // below.
        if(prefix.compareTo("playlist") == 0){
            playlists.add(value);
        }
        // The non-short-circuit | makes sure both parsers see every line. Lines that come before
        // the first file or directory line go to the starting parsers, which are never added to
        // either list.
        return mCurrentSongParser.parse(prefix,value) |
                mCurrentDirectoryParser.parse(prefix,value);


    }

    @Override
    public boolean isValid() {
        if(list.size()>=0){
            return true;
        }
        return mDirectorylist.size()>=0;
    }

    public boolean isComplete() {
        return isComplete;
    }

    /**
     * parse never changes this flag; only this setter does.
     */
    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    @Override
    public String toString() {
        String str = "SongList=[\nsize:"+list.size()+"\n]\n";
        str+="[";
        for(Song song: list){
            str+=song.file+"\n";
        }
        str+="]\n";
        str+="DirectoryList=[\n";
        for(Directory directory: mDirectorylist){
            str+=directory.directory+"\n";
        }
        str+="]";
        return str;
    }
}
