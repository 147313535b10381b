/*
 * Holds one song's metadata. parse fills it one key/value line at a time, sending each recognized
 * key to its field and ignoring the rest. A file line goes through setFile, which also works out
 * the bare file name and the extension. A Comment line is kept as raw text and is also decoded
 * from JSON into a SongComment, which isSongCommentValid then checks. getTitle and isValid read
 * the parsed fields to give a display title and a test for whether the song has any identity at
 * all.
 */
package com.minelix.library.mpd.data;

import android.text.TextUtils;

import com.minelix.library.basis.Log;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.mpd.util.Utils;
import com.google.gson.Gson;

public class Song extends MpdResponse {
    private final String TAG = "Song";
    public boolean valid = true;
    public String file = null;
    public String fileName = null;


    static final String FILE_PREFIX = "file";
    static final String DIRECTORY = "directory";
    static final String DURATION_PREFIX = "Time";
    static final String POS_PREFIX = "Pos";
    static final String ID_PREFIX = "Id";
    static final String LAST_MODIFIED_PREFIX = "Last-Modified";
    static final String ARTIST_PREFIX = "Artist";
    static final String ALBUM_PREFIX = "Album";
    static final String TITLE_PREFIX = "Title";
    static final String TRACK_PREFIX = "Track";
    static final String GENRE_PREFIX = "Genre";
    static final String COMPOSER_PREFIX = "Composer";
    static final String DATE_PREFIX = "Date";
    static final String SUFFIX = "Suffix";


    public int duration = 0;
    public float durationF;
    public int pos = 0;
    public int id = 0;
    public String lastModified = null;
    public String artist = null;
    public String album = null;
    public String title = null;
    public String range;
    public int songSize = 0;
    public int track = 0;
    public String genre = null;
    public String composer = null;
    public String date = null;

    public String AlbumUri = null;
    public String comment;

    public String filePostfix;
    public SongComment songComment;
    /**
     * Returns false only for a null prefix. Every other prefix returns true, including keys that
     * match no branch and change nothing. Keys must match exactly, case included, so Time and
     * duration are separate keys: Time fills duration and duration fills durationF.
     */
    public boolean parse(String prefix, String value) {
        if (prefix == null ) return false;
        if (prefix.compareTo(FILE_PREFIX) == 0)
            setFile(value);
        else if (prefix.compareTo(DURATION_PREFIX) == 0)
            duration = Utils.toInt(value,-1);
        else if (prefix.compareTo("duration") == 0)
            durationF = Utils.toFloat(value,0);
        else if (prefix.compareTo(POS_PREFIX) == 0)
            pos = Utils.toInt(value,0);
        else if (prefix.compareTo(ID_PREFIX) == 0)
            id = Utils.toInt(value,0);
        else if (prefix.compareTo(LAST_MODIFIED_PREFIX) == 0)
            lastModified = value;
        else if (prefix.compareTo(ARTIST_PREFIX) == 0)
            artist = value;
        else if (prefix.compareTo(ALBUM_PREFIX) == 0)
            album = value;
        else if (prefix.compareTo(TITLE_PREFIX) == 0)
            title = value;
        else if (prefix.compareTo("Size") == 0)
            songSize = Utils.toInt(value,0);
        else if (prefix.compareTo(TRACK_PREFIX) == 0)
            track = Utils.toInt(value,0);
        else if (prefix.compareTo(GENRE_PREFIX) == 0)
            genre = value;
        else if (prefix.compareTo(COMPOSER_PREFIX) == 0)
            composer = value;
        else if (prefix.compareTo(DATE_PREFIX) == 0)
            date = value;
        else if (prefix.compareTo(SUFFIX) == 0){
            // If Suffix comes after file, it replaces the extension that setFile worked out; if it
            // comes before, setFile overwrites it.
            filePostfix = value;
        }else if (prefix.compareTo("AlbumUri") == 0) {
            AlbumUri = value;
        }else if (prefix.compareTo("Comment") == 0) {
            comment = value;
            // A comment that is not valid JSON is only logged, and songComment keeps its previous
            // value, which is null on a new Song. Gson matches the serialized JSON names, so
            // {"type":"hifi","net_song_id":12} gives type hifi and netSongId 12.
            try {
                songComment = new Gson().fromJson(value,SongComment.class);
            }catch (Exception e){
                Log.d(TAG, "parse comment error:"+e.toString());
            }

        }else if (prefix.compareTo("Range") == 0) {
            range = value;
        }
        return true;
    }

    /**
     * The value must be non-null. The name is the text after the last slash, or the whole path if
     * there is no slash. The extension is the text after the name's last dot, or the whole name if
     * there is no dot: music/a.b/song.flac gives song.flac and flac, and readme gives readme both
     * times.
     */
    public void setFile(String file){
        this.file = file;
        fileName = this.file.substring(this.file.lastIndexOf("/") + 1);
        filePostfix = fileName.substring(fileName.lastIndexOf(".")+1);
    }

    /**
     * Falls back to the file name when the title is null or empty; that name is also null if no
     * file line was parsed.
     */
    public String getTitle(){
        if(TextUtils.isEmpty(title)){
            return fileName;
        }else{
            return title;
        }
    }

    public int getSongSize(){
        return songSize;
    }

    public void setSongSize(int songSize){
        this.songSize = songSize;
    }

    /**
     * A decoded comment counts only when it carries a type.
     */
    public boolean isSongCommentValid(){
        return (songComment!=null)&&(songComment.getType()!=null);
    }
    /**
     * True as soon as any one of artist, album, title, file or AlbumUri is set; the public valid
     * field plays no part.
     */
    public boolean isValid() {
        if(artist != null){
            return true;
        }
        if(album != null){
            return true;
        }
        if(title != null){
            return true;
        }
        if(file != null){
            return true;
        }
        if(AlbumUri != null){
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        return "Song=[\nartist:"+this.artist+
                "\nalbum:"+this.album +
                "\ntitle:"+this.title +
                "\nfile:"+this.file +
                "\ntrack:"+this.track +
                "\nsongComment:"+this.songComment+
                "\n]\n";
    }
}
