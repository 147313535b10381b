/*
 * Classifies a path as music by its extension, ignoring case, against one of three fixed lists.
 * isMusicFileMpdExceptPhone decides what the scan code stores, isMusicFilePhone decides what
 * getMusicList leaves out of the MediaStore list, and isFileCue checks for cue or m3u through
 * Str.getPostfix.
 */
package com.minelix.solo.util;

import com.minelix.library.text.Str;

public class MusicSuffix {
    private static final String[] MUSIC_SUFFIX = new String[]{"ape", "flac", "dff", "dsf", "wav", "aif", "aiff", "alac", "m4a", "mv", "mp3", "asf", "flv", "aac", "wma", "ogg", "mkv", "m4v", "cue", "ac3", "f4v", "mp4", "wmv", "vid", "mov", "amr",};
    private static final String[] MUSIC_SUFFIX_MPD_EXCEPT_PHONE = new String[]{"ape", "dff", "dsf", "aif", "aiff", "alac", "m4a", "mv",  "wma"};
    private static final String[] MUSIC_SUFFIX_PHONE = new String[] {"aac", "flac", "mp3", "midi", "ogg", "wav"};

    /**
     * The extension is the text after the last dot, so "song.FLAC" gives "FLAC", which matches
     * "flac". A path with no dot returns false, and a trailing dot leaves an empty extension that
     * matches nothing. A dot found only in a folder name yields text containing a slash, which
     * also matches nothing.
     */
    public static boolean isMusicFile(String src) {
        int index = src.lastIndexOf('.');
        if (index == -1) {
            return false;
        }
        String postfix = src.substring(index + 1, src.length());
        if (postfix == null) {
            return false;
        }
        for (String suffix : MUSIC_SUFFIX) {
            if (postfix.compareToIgnoreCase(suffix) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same extension test as isMusicFile, against MUSIC_SUFFIX_PHONE; "midi" is in this list but
     * not in MUSIC_SUFFIX.
     */
    public static boolean isMusicFilePhone(String src) {
        int index = src.lastIndexOf('.');
        if (index == -1) {
            return false;
        }
        String postfix = src.substring(index + 1, src.length());
        if (postfix == null) {
            return false;
        }
        for (String suffix : MUSIC_SUFFIX_PHONE) {
            if (postfix.compareToIgnoreCase(suffix) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same extension test against the shorter list used by the scan code.
     */
    public static boolean isMusicFileMpdExceptPhone(String src) {
        int index = src.lastIndexOf('.');
        if (index == -1) {
            return false;
        }
        String postfix = src.substring(index + 1, src.length());
        if (postfix == null) {
            return false;
        }
        for (String suffix : MUSIC_SUFFIX_MPD_EXCEPT_PHONE) {
            if (postfix.compareToIgnoreCase(suffix) == 0) {
                return true;
            }
        }
        return false;
    }

    //判断是否是cue或m3u
    public static boolean isFileCue(String path) {
        // Both checks lowercase the postfix first, so "CUE" and "M3u" also return true; a null
        // postfix returns false.
        String postfix = Str.getPostfix(path);
        if(null != postfix && Str.isEqual("cue", postfix.toLowerCase())) {
            return true;
        }

        if(null != postfix && Str.isEqual("m3u", postfix.toLowerCase())) {
            return true;
        }

        return false;
    }
}
