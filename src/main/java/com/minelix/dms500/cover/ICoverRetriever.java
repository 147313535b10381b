/*
 * Implemented by cover sources. CoverManager asks each one in turn and uses isCoverLocal to choose
 * between reading a file and downloading.
 */
package com.minelix.dms500.cover;

/**
 * 封面来源：给出某专辑封面的地址（本地文件路径或网址）
 */
public interface ICoverRetriever {
	/**
	 * 可能的封面地址，按先后尝试；没有时返回 null 或空数组
	 */
	String[] getCoverUrl(AlbumInfo albumInfo) throws Exception;

	/**
	 * 地址是否为本地文件（否则需联网下载）
	 */
	boolean isCoverLocal();

	String getName();
}
