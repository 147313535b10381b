/*
 * Captures one song entry's id and position from Id and Pos response lines. Both stay at -1 until
 * their line arrives, and isValid reports whether an id was seen.
 */
package com.minelix.library.mpd.data;

import com.minelix.library.mpd.util.MpdResponse;

public class SongId extends MpdResponse {
    private String songIdTag = "Id";
    private int songIdValue = -1;
    private int pos = -1;

    public SongId() {
    }

    public int getPos() {
        return this.pos;
    }

    public int getSongId() {
        return this.songIdValue;
    }

    public void setSongId(int songId) {
        this.songIdValue = songId;
    }

    @Override
    public boolean isValid() {
        return this.songIdValue != -1;
    }

    /**
     * Integer.valueOf throws NumberFormatException on a non-numeric value. Other prefixes are
     * ignored but still return true.
     */
    @Override
    public boolean parse(String prefix, String value) {
        if (prefix == null ) return false;
        if (prefix.equals(songIdTag)) {
            songIdValue = Integer.valueOf(value);
        } else if(prefix.equals(Song.POS_PREFIX)){
            this.pos = Integer.valueOf(value);
        }
        return true;
    }



}
