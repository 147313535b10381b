/*
 * Callbacks for cover download progress per CoverInfo, plus a hook to tag an AlbumInfo.
 */
package com.minelix.dms500.cover;

public interface CoverDownloadListener {

    void onCoverDownloaded(CoverInfo albumCover);

    void onCoverNotFound(CoverInfo albumCover);

    void onCoverDownloadStarted(CoverInfo albumCover);

    void tagAlbumCover(AlbumInfo albumInfo);
}
