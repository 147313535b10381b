/*
 * Serializable record of a downloaded song: its metadata, source, network id, quality and the
 * absolute path of the saved file. The download manager builds one from a finished queue entry,
 * copies the quality in with setQuality and adds it to the downloaded-file list. Only localPath
 * and quality can change after construction; every other field is set once by the full
 * constructor.
 */
package com.minelix.solo.util;

import java.io.Serializable;

/**
 * 一首已下载歌曲和它的本地文件，由 Gson 存在 DownloadedFileList 里
 */
public class DownloadedFile implements Serializable
{
	private String artist;
	private String album;
	private String track;
	// 播放地址(列表里只存后缀，见 DownloadedFileManager.add)
	private String playUrl;
	private String coverUrl;
	// 本地文件的绝对路径
	private String localPath;
	/**
	 * Source code, using the same numbering as FavoriteTrack; the download queue matches sources 2
	 * and 4 by netSongId.
	 */
	private int sourceType;
	/**
	 * 0 is treated as no network id when the download queue matches songs.
	 */
	private long netSongId;
	// 音质: "normal" 或 "highQuality"
	private String quality;

	/**
	 * Lets deserializers such as Gson create an empty record before filling its fields.
	 */
	public DownloadedFile()
	{
	}

	public DownloadedFile(String artist, String album, String track, String playUrl, String coverUrl, String localPath, int sourceType, long netSongId)
	{
		this.artist = artist;
		this.album = album;
		this.track = track;
		this.playUrl = playUrl;
		this.coverUrl = coverUrl;
		this.localPath = localPath;
		this.sourceType = sourceType;
		this.netSongId = netSongId;
	}

	public String getArtist()
	{
		return artist;
	}

	public String getAlbum()
	{
		return album;
	}

	public String getTrack()
	{
		return track;
	}

	public String getPlayUrl()
	{
		return playUrl;
	}

	public String getCoverUrl()
	{
		return coverUrl;
	}

	public String getLocalPath()
	{
		return localPath;
	}

	public void setLocalPath(String localPath)
	{
		this.localPath = localPath;
	}

	public int getSourceType()
	{
		return sourceType;
	}

	public long getNetSongId()
	{
		return netSongId;
	}

	public String getQuality()
	{
		return quality;
	}

	public void setQuality(String quality)
	{
		this.quality = quality;
	}

	@Override
	public String toString()
	{
		return "DownloadedFile[artist=" + artist + ",album=" + album + ",track=" + track + ",playUrl=" + playUrl
				+ ",localPath=" + localPath + ",sourceType=" + sourceType + ",netSongId=" + netSongId
				+ ",quality=" + quality + "]";
	}
}
