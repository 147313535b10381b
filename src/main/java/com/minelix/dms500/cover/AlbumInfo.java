/*
 * Holds the artist, album, track, path and file name tied to a cover, plus an ALBUM_TYPE that
 * decides which of them count. The artist, album and track setters keep the raw text in artistOri,
 * albumOri and trackOri and a cleaned name from parseName in the main fields; path and filename
 * are stored as given. isValid, getKey, equals and hashCode read only the cleaned fields the
 * current type selects, so values that differ only in ignored fields or bracketed suffixes match.
 * FULL uses artist, album, track and path; each other type uses one field.
 */
package com.minelix.dms500.cover;

import android.text.TextUtils;

public class AlbumInfo {
	public static enum ALBUM_TYPE
	{
		ALBUM_TYPE_FULL,
		ALBUM_TYPE_ARTIST_ONLY,
		ALBUM_TYPE_ALBUM_ONLY,
		ALBUM_TYPE_PATH_ONLY
	}
	/**
	 * Returned by getKey for any object isValid rejects, so all invalid objects share one key.
	 */
	private static final String INVALID_ALBUM_KEY = "INVALID_ALBUM_KEY";
    /**
     * Fields start as empty strings, so a fresh object is invalid for every type until something
     * is set.
     */
    protected String artist = "";
    protected String artistOri = "";
    protected String album = "";
    protected String albumOri = "";
    protected String track = "";
    protected String trackOri = "";
    protected String path = "";
    protected String filename = "";
    /**
     * FULL stays in force for the no-argument constructor and the three- and five-string
     * constructors.
     */
    protected ALBUM_TYPE albumType = ALBUM_TYPE.ALBUM_TYPE_FULL;
    
    public AlbumInfo()
    {
    }
     
    /**
     * Copies every field, including the raw artistOri, albumOri and trackOri values, without
     * parsing again.
     */
    public AlbumInfo(AlbumInfo info)
    {
        this.artistOri = info.artistOri;
        this.artist = info.artist;
        this.albumOri = info.albumOri;
        this.album = info.album;
        this.trackOri = info.trackOri;
        this.track = info.track;
        this.path = info.path;
        this.filename = info.filename;
        this.albumType = info.albumType;
    }
    
    /**
     * The key goes through the setter for the chosen type, so artist and album keys are cleaned by
     * parseName while a path key is stored as given; with FULL no field is set and the object is
     * invalid.
     */
    public AlbumInfo(String key, ALBUM_TYPE albumType)
    {
    	this.albumType = albumType;
    	if(this.albumType == ALBUM_TYPE.ALBUM_TYPE_ARTIST_ONLY)
    	{
    		setArtist(key);
    	}
    	else if(this.albumType == ALBUM_TYPE.ALBUM_TYPE_ALBUM_ONLY)
    	{
    		setAlbum(key);
    	}
    	else if(this.albumType == ALBUM_TYPE.ALBUM_TYPE_PATH_ONLY)
    	{
    		setPath(key);
    	}
    }
    
    public AlbumInfo(String artist, String album, String track) {
    	setArtist(artist);
    	setAlbum(album);
    	setTrack(track);
    }
    
    public AlbumInfo(String artist, String album, String track, ALBUM_TYPE albumType) {
    	setArtist(artist);
    	setAlbum(album);
    	setTrack(track);
    	this.albumType = albumType;
    }
    
    /**
     * path and filename skip parseName; the type stays FULL.
     */
    public AlbumInfo(String artist, String album, String track, String path, String filename) {
    	setArtist(artist);
    	setAlbum(album);
    	setTrack(track);
        this.path = path;
        this.filename = filename;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AlbumInfo albumInfo = (AlbumInfo) o;
        // Objects of different types are never equal, even with matching fields.
        if (albumType != albumInfo.albumType) return false;

        // Each check applies only when the type uses that field, and compares cleaned values; two
        // ARTIST_ONLY objects built from "Foo (Live)" and "Foo" with different albums are equal.
        if((albumType == ALBUM_TYPE.ALBUM_TYPE_ARTIST_ONLY || albumType == ALBUM_TYPE.ALBUM_TYPE_FULL) && (artist != null ? !artist.equals(albumInfo.artist) : albumInfo.artist != null)){
            return false;
        }

        if((albumType == ALBUM_TYPE.ALBUM_TYPE_ALBUM_ONLY || albumType == ALBUM_TYPE.ALBUM_TYPE_FULL) && (album != null ? !album.equals(albumInfo.album) : albumInfo.album != null)){
            return false;
        }

        if((albumType == ALBUM_TYPE.ALBUM_TYPE_PATH_ONLY || albumType == ALBUM_TYPE.ALBUM_TYPE_FULL) && (path != null ? !path.equals(albumInfo.path) : albumInfo.path != null)){
            return false;
        }

        // Track counts only for FULL; other types reaching here already matched.
        return albumType == ALBUM_TYPE.ALBUM_TYPE_FULL ? track != null ? track.equals(albumInfo.track) : albumInfo.track == null : true;
    }

    public String getAlbum() {
        return album;
    }

    public String getAlbumOri() {
        return albumOri;
    }

    public String getArtist() {
        return artist;
    }

    public String getArtistOri() {
        return artistOri;
    }

    public String getTrack() {
        return track;
    }

    public String getTrackOri() {
        return trackOri;
    }
    public ALBUM_TYPE getAlbumType() {
        return albumType;
    }
    
    public String getFilename() {
        return filename;
    }

    public String getKey() {

        // Invalid objects stop here, which also ensures the field checked below for a single-field
        // type is non-empty.
        if(!isValid()) return INVALID_ALBUM_KEY;

        if(this.albumType == ALBUM_TYPE.ALBUM_TYPE_FULL){
            // For FULL a non-empty path wins over the names, so two files with the same tags but
            // different paths get different keys.
            if(!TextUtils.isEmpty(path))
                return StringsUtils.getHashFromString(path);
            // Track joins the string only when artist and album are both empty; otherwise all
            // tracks of one artist and album share a key.
            if(TextUtils.isEmpty(artist) && TextUtils.isEmpty(album))
                return StringsUtils.getHashFromString(artist + album + track);
            return StringsUtils.getHashFromString(artist + album);
        }else if(this.albumType == ALBUM_TYPE.ALBUM_TYPE_ARTIST_ONLY){
            if(!TextUtils.isEmpty(artist))
                return StringsUtils.getHashFromString(artist);
        }
        else if(this.albumType == ALBUM_TYPE.ALBUM_TYPE_ALBUM_ONLY){
            if(!TextUtils.isEmpty(album))
                return StringsUtils.getHashFromString(album);
        }
        else if(this.albumType == ALBUM_TYPE.ALBUM_TYPE_PATH_ONLY){
            if(!TextUtils.isEmpty(path))
                return StringsUtils.getHashFromString(path);
        }
        return INVALID_ALBUM_KEY;
    }

    public String getPath() {
        return path;
    }
    @Override
    public int hashCode() {
        int result = 0;
        // The first term follows the type: artist for FULL and ARTIST_ONLY, path for PATH_ONLY,
        // album for ALBUM_ONLY, and 0 otherwise.
        result = (albumType == ALBUM_TYPE.ALBUM_TYPE_ARTIST_ONLY || albumType == ALBUM_TYPE.ALBUM_TYPE_FULL) ? (artist != null ? artist.hashCode() : 0) : ((albumType == ALBUM_TYPE.ALBUM_TYPE_PATH_ONLY ? (path != null ? path.hashCode() : 0) : (albumType == ALBUM_TYPE.ALBUM_TYPE_ALBUM_ONLY) ? (album != null ? album.hashCode() : 0) : result));
        // FULL mixes in album, or track when album is empty; equal FULL objects share artist,
        // album and track, so they still get equal hashes.
        if(albumType == ALBUM_TYPE.ALBUM_TYPE_FULL) {
            if (!TextUtils.isEmpty(album)) {
                result = 31 * result + (album != null ? album.hashCode() : 0);
            }else{
                result = 31 * result + (track != null ? track.hashCode() : 0);
            }
        }
        return result;
    }

    public boolean isValid()
    {
    	// FULL is valid if any one of path, artist, album or track is non-empty; a null type falls
    	// through to false.
    	if(this.albumType == ALBUM_TYPE.ALBUM_TYPE_FULL)
    		return !(TextUtils.isEmpty(path) && TextUtils.isEmpty(artist) && TextUtils.isEmpty(album) && TextUtils.isEmpty(track));
    	else if(this.albumType == ALBUM_TYPE.ALBUM_TYPE_ARTIST_ONLY)
    		return !TextUtils.isEmpty(artist);
    	else if(this.albumType == ALBUM_TYPE.ALBUM_TYPE_ALBUM_ONLY)
    		return !TextUtils.isEmpty(album);
    	else if(this.albumType == ALBUM_TYPE.ALBUM_TYPE_PATH_ONLY)
    		return !TextUtils.isEmpty(path);
    	return false;
    }
    /**
     * Cuts at each marker in turn: text from the first "(", "[", "/", ":", "&" or " - " onward is
     * dropped when that marker is not at index 0, and everything up to and including the first ")"
     * or "]" is dropped. E.g. "Song (Live)" becomes "Song", "(Intro) Song" becomes "Song", and "A
     * & B - C" becomes "A".
     */
    String parseName(String originalName) {

        if (originalName == null) {
            return null;
        }

        int emptyDataIndexOf = originalName.indexOf("(");
        // A leading "(" is kept so the ")" step below removes the whole prefix instead of emptying
        // the name.
        if (emptyDataIndexOf > 0) {
            originalName = originalName.substring(0, emptyDataIndexOf);
        }

        emptyDataIndexOf = originalName.indexOf(")");
        // Here index 0 counts too: any ")" drops itself and everything before it, even one with no
        // "(" left.
        if (emptyDataIndexOf >= 0) {
            originalName = originalName.substring(emptyDataIndexOf + 1, originalName.length());
        }

        emptyDataIndexOf = originalName.indexOf("[");
        if (emptyDataIndexOf > 0) {
            originalName = originalName.substring(0, emptyDataIndexOf);
        }

        emptyDataIndexOf = originalName.indexOf("]");
        if (emptyDataIndexOf >= 0) {
            originalName = originalName.substring(emptyDataIndexOf + 1, originalName.length());
        }

        emptyDataIndexOf = originalName.indexOf("/");
        if (emptyDataIndexOf > 0) {
            originalName = originalName.substring(0, emptyDataIndexOf);
        }

        emptyDataIndexOf = originalName.indexOf(":");
        if (emptyDataIndexOf > 0) {
            originalName = originalName.substring(0, emptyDataIndexOf);
        }

        emptyDataIndexOf = originalName.indexOf("&");
        if (emptyDataIndexOf > 0) {
            originalName = originalName.substring(0, emptyDataIndexOf);
        }

        emptyDataIndexOf = originalName.indexOf(" - ");
        if (emptyDataIndexOf > 0) {
            originalName = originalName.substring(0, emptyDataIndexOf);
        }

        // Cutting usually leaves a space before the removed marker, e.g. "Song " from "Song
        // (Live)", which trim removes.
        originalName = originalName.trim();

        return originalName;
    }

    public void setAlbum(String album) {
        // Only the cleaned album takes part in equals, hashCode and getKey; albumOri keeps the
        // text as passed.
        this.albumOri = album;
    	this.album = parseName(album);
    }

    public void setArtist(String artist) {
        this.artistOri = artist;
    	this.artist = parseName(artist);
    }

    public void setTrack(String track) {
        this.trackOri = track;
    	this.track = parseName(track);
    }
    
    public void setFilename(String filename) {
        this.filename = filename;
    }
    
    /**
     * Changing the type changes which fields equals, hashCode and getKey read, so an object held
     * as a map key should not have its type changed while stored.
     */
    public void setAlbumType(ALBUM_TYPE albumType)
    {
    	this.albumType = albumType;
    }

    /**
     * Stored unparsed, unlike artist, album and track.
     */
    public void setPath(String path) {
        this.path = path;
    }
    @Override
    public String toString() {
    	if(this.albumType == ALBUM_TYPE.ALBUM_TYPE_FULL)
    		return "AlbumInfo_Full{" +
                "artist='" + artist + '\'' +
                ", album='" + album + '\'' +
                ", track='" + track + '\'' +
                ", path='" + path + '\'' +
                ", filename='" + filename + '\'' +
                '}';
    	else if(this.albumType == ALBUM_TYPE.ALBUM_TYPE_ARTIST_ONLY)
    		return "AlbumInfo_ArtistOnly{" +
                    "artist='" + artist + '\'' +
                    ", path='" + path + '\'' +
                    ", filename='" + filename + '\'' +
                    '}';
    	else if(this.albumType == ALBUM_TYPE.ALBUM_TYPE_ALBUM_ONLY)
    		return "AlbumInfo_ArtistOnly{" +
                    "album='" + album + '\'' +
                    ", path='" + path + '\'' +
                    ", filename='" + filename + '\'' +
                    '}';
    	else if(this.albumType == ALBUM_TYPE.ALBUM_TYPE_PATH_ONLY)
    		return "AlbumInfo_PathOnly{" +
                    "album='" + album + '\'' +
                    ", path='" + path + '\'' +
                    ", filename='" + filename + '\'' +
                    '}';
    	else
    		return "invalid albumInfo";
    }
}
