/*
 * Holds one track's metadata, filled one key/value pair at a time: a caller passes every key and
 * value describing the song to parse, which sets the matching field and returns false for keys it
 * does not recognise so the caller can tell they were not consumed. Numeric keys go through
 * Utils.toInt with a default, so a malformed number never throws. getTitle falls back to the
 * file's base name when no title was received.
 */
package com.minelix.dms500.mpc;

import android.text.TextUtils;

import java.io.Serializable;

public class Song implements Serializable {
    public boolean valid = true;
    public String file = null;
    public String fileName = null;
    public int duration = 0;

    public int pos = 0;
    public int id = 0;
    public String lastModified = null;
    public String artist = null;
    public String album = null;
    public String title = null;
    public int track = 0;
    public String genre = null;
    public String composer = null;
    public String date = null;
    public String AlbumUri = null;
    public String filePostfix;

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

    public Song() {
    }

    public boolean parse(String cmd, String parma) {
        if (null == cmd) return false;
        if (cmd.compareTo(FILE_PREFIX) == 0) {
            file = parma;
            // fileName is the text after the last slash, or the whole path when there is no slash,
            // because lastIndexOf gives -1 and +1 makes the start 0; "music/a/b.flac" yields
            // "b.flac".
            fileName = file.substring(file.lastIndexOf("/") + 1);
            // filePostfix is the text after the last dot, so "b.flac" gives "flac", and a name
            // without a dot gives the whole name; a later "Suffix" key overwrites it.
            filePostfix = fileName.substring(fileName.lastIndexOf(".") + 1);
        } else if (cmd.compareTo(DURATION_PREFIX) == 0) {
            // A malformed duration becomes -1, while pos, id and track become 0, so a failed
            // duration can be told apart from the initial 0.
            duration = Utils.toInt(parma, -1);
        } else if (cmd.compareTo(POS_PREFIX) == 0) {
            pos = Utils.toInt(parma, 0);
        } else if (cmd.compareTo(ID_PREFIX) == 0) {
            id = Utils.toInt(parma, 0);
        } else if (cmd.compareTo(LAST_MODIFIED_PREFIX) == 0) {
            lastModified = parma;
        } else if (cmd.compareTo(ARTIST_PREFIX) == 0) {
            artist = parma;
        } else if (cmd.compareTo(ALBUM_PREFIX) == 0) {
            album = parma;
        } else if (cmd.compareTo(TITLE_PREFIX) == 0) {
            title = parma;
        } else if (cmd.compareTo(TRACK_PREFIX) == 0) {
            track = Utils.toInt(parma, 0);
        } else if (cmd.compareTo(GENRE_PREFIX) == 0) {
            genre = parma;
        } else if (cmd.compareTo(COMPOSER_PREFIX) == 0) {
            composer = parma;
        } else if (cmd.compareTo(DATE_PREFIX) == 0) {
            date = parma;
        } else if (cmd.compareTo(SUFFIX) == 0) {
            filePostfix = parma;
        } else if (cmd.compareTo("AlbumUri") == 0) {
            AlbumUri = parma;
        } else {
            return false;
        }
        return true;
    }

    public String getTitle() {
        // Both null and empty titles fall back to fileName, which itself stays null until a "file"
        // key has been parsed.
        if (TextUtils.isEmpty(title)) {
            return fileName;
        } else {
            return title;
        }
    }
}
