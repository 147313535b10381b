/*
 * Uses the album's path itself as the only cover URL, or returns no candidates when that path is
 * null.
 */
package com.minelix.dms500.cover.provider;

import com.minelix.dms500.cover.AlbumInfo;

public class InternetSpotifyCover extends AbstractWebCover {

	@Override
	public String[] getCoverUrl(AlbumInfo albumInfo) throws Exception {
		if (albumInfo.getPath() == null) {
			return new String[0];
		}
		return new String[] { albumInfo.getPath() };
	}

	@Override
	public String getName() {
		return "DirectCoverUrl";
	}
}
