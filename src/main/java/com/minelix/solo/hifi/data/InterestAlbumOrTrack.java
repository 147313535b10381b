/*
 * Wrapper around a list of AlbumOrTrack entries; unlike its sibling wrappers, it does not
 * implement Serializable.
 */
package com.minelix.solo.hifi.data;

import java.util.List;

public class InterestAlbumOrTrack {
    private List<AlbumOrTrack> albumOrTracks;

    public List<AlbumOrTrack> getAlbumOrTracks() {
        return this.albumOrTracks;
    }

    public void setAlbumOrTracks(List<AlbumOrTrack> albumOrTracks) {
        this.albumOrTracks = albumOrTracks;
    }
}
