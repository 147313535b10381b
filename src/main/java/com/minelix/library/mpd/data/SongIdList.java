/*
 * Collects SongId entries from a stream of lines. Each line goes to the current SongId, and an Id
 * line closes that entry and starts a new one.
 */
package com.minelix.library.mpd.data;

import com.minelix.library.mpd.util.MpdResponse;

import java.util.ArrayList;

public class SongIdList extends MpdResponse {
    public ArrayList<SongId> list = new ArrayList<SongId>();
    public boolean valid = true;

    private SongId mCurrentSongIdParser = new SongId();

    @Override
    public boolean parse(String prefix, String value) {
        if (prefix == null ) return false;
        boolean retruen = mCurrentSongIdParser.parse(prefix,value);
        // An Id line ends an entry, so a Pos line must come before its Id. Pos 0, Id 5, Pos 1, Id
        // 7 gives the entries (0, 5) and (1, 7). Lines after the last Id stay in a parser that is
        // never added to the list.
        if(prefix.compareTo(Song.ID_PREFIX) == 0){
            list.add(mCurrentSongIdParser);
            mCurrentSongIdParser = new SongId();
        }
        return retruen;


    }

    @Override
    public boolean isValid() {
        return list.size()>0;
    }

    @Override
    public String toString() {
        String str = "SongList=[\nsize:"+list.size()+"\n]\n";
        str+="[";
        for(SongId song: list){
            str+=song.getSongId()+"\n";
        }
        str+="]";
        return str;
    }
}
