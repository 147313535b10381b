/*
 * Static helpers that inspect song records and image URLs. getStreamQualityUrl picks a URL from a
 * SongDetail: it prefers the play URL and falls back to the audio file list. is24bit and the three
 * isDts overloads scan that same list, or the names, for marker substrings. The image helpers
 * append a fixed suffix to a base URL. None of them keeps state. Each dereferences its record
 * argument without a null check, so a null record throws NullPointerException.
 */
package com.minelix.solo.hifi;

import com.minelix.library.text.Str;
import com.minelix.solo.hifi.data.AudioFile;
import com.minelix.solo.hifi.data.Music;
import com.minelix.solo.hifi.data.SearchResultItem;
import com.minelix.solo.hifi.data.SongDetail;

import java.util.Iterator;

public class HifiTools {
    /**
     * Returns the play URL when Str.isEqual reports it as different from null. Otherwise it walks
     * the audio files in list order and takes the music URL of the first one whose name
     * Str.isEqual does not match "SQ". It returns null if the list is null or no entry qualifies.
     */
    public static String getStreamQualityUrl(SongDetail songDetail) {
        String str = null;
        if (!Str.isEqual(songDetail.getPlayurl(), null)) {
            str = songDetail.getPlayurl();
        } else if (songDetail.getAudioFileList() != null) {
            Iterator it = songDetail.getAudioFileList().iterator();
            while (it.hasNext()) {
                AudioFile audioFile = (AudioFile) it.next();
                if (!Str.isEqual(audioFile.getName(), "SQ")) {
                    str = audioFile.getMusicUrl();
                    break;
                }
            }
        }
        return str;
    }

    public static boolean is24bit(SongDetail songDetail) {
        boolean z = false;
        if (songDetail.getAudioFileList() != null) {
            Iterator it = songDetail.getAudioFileList().iterator();
            while (it.hasNext()) {
                AudioFile audioFile = (AudioFile) it.next();
                // A name containing "24" anywhere counts, so a name like "FLAC24" sets the result;
                // null names are skipped.
                if (audioFile.getName() != null && audioFile.getName().indexOf("24") != -1) {
                    z = true;
                    break;
                }
            }
        }
        return z;
    }

    public static boolean isDts(Music sonbuf) {
        boolean z = false;
        if (sonbuf.getAudioFileList() != null) {
            Iterator it = sonbuf.getAudioFileList().iterator();
            while (it.hasNext()) {
                AudioFile audioFile = (AudioFile) it.next();
                if (audioFile.getName() != null && audioFile.getName().contains("DTS_TS")) {
                    z = true;
                    break;
                }
            }
        }
        // A "(DTS)" tag in the album name, or in the song name below, makes the result true even
        // when no file name contains "DTS_TS".
        boolean z2 = (sonbuf.getAlbumname() == null || !sonbuf.getAlbumname().contains("(DTS)")) ? z : true;
        if (sonbuf.getName() != null && sonbuf.getName().contains("(DTS)")) {
            return true;
        }
        return z2;
    }

    /**
     * Checks only the album and song names for the "(DTS)" tag; unlike the other overloads, no
     * audio file names are examined.
     */
    public static boolean isDts(SearchResultItem searchResultItem) {
        boolean z = searchResultItem.getAlbumname() != null && searchResultItem.getAlbumname().contains("(DTS)");
        if (searchResultItem.getName() == null || !searchResultItem.getName().contains("(DTS)")) {
            return z;
        }
        return true;
    }

    public static boolean isDts(SongDetail songDetail) {
        boolean z = false;
        if (songDetail.getAudioFileList() != null) {
            Iterator it = songDetail.getAudioFileList().iterator();
            while (it.hasNext()) {
                AudioFile audioFile = (AudioFile) it.next();
                if (audioFile.getName() != null && audioFile.getName().contains("DTS_TS")) {
                    z = true;
                    break;
                }
            }
        }
        boolean z2 = (songDetail.getAlbumname() == null || !songDetail.getAlbumname().contains("(DTS)")) ? z : true;
        if (songDetail.getName() != null && songDetail.getName().contains("(DTS)")) {
            return true;
        }
        return z2;
    }

    public static String genSmallImageUrl(String imgUrl) {
        if (imgUrl == null) {
            return null;
        }
        // Appends a fixed suffix, so "a.jpg" becomes "a.jpg@!150"; genBigImageUrl does the same
        // with "@!520".
        return imgUrl + "@!150";
    }

    public static String genBigImageUrl(String imgUrl) {
        if (imgUrl == null) {
            return null;
        }
        return imgUrl + "@!520";
    }
}
