/*
 * Base class for sources that need a download. Subclasses provide only the url lookup and the
 * name.
 */
package com.minelix.dms500.cover.provider;

import com.minelix.dms500.cover.ICoverRetriever;

/**
 * 从网上取封面的来源，地址需下载
 */
public abstract class AbstractWebCover implements ICoverRetriever {
	@Override
	public boolean isCoverLocal() {
		// Makes CoverManager skip these sources when there is no internet, and cache their result.
		return false;
	}
}
