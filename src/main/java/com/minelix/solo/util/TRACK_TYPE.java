/*
 * Names six track scopes: all tracks, or tracks under an album, artist, composer, genre or folder.
 */
package com.minelix.solo.util;

public enum TRACK_TYPE {
	TRACK_TYPE_ALL, TRACK_TYPE_UNDER_ALBUM, TRACK_TYPE_UNDER_ARTIST, TRACK_TYPE_UNDER_COMPOSER, TRACK_TYPE_UNDER_GENRE,TRACK_TYPE_UNDER_FOLDER
}
