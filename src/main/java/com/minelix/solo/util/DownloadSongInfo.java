package com.minelix.solo.util;

import java.io.Serializable;

/**
 * 下载队列里的一首歌: 歌曲信息、音质和下载进度
 */
public class DownloadSongInfo implements Serializable
{
	private String artist;
	private String album;
	private String track;
	// 下载地址
	private String playUrl;
	private String coverUrl;
	private int sourceType;
	private long netSongId;
	// 音质: "normal" 或 "highQuality"
	private String quality;
	// 下载到的本地文件
	private String localPath;
	// 已下载和总字节数
	private long curSize;
	private long totalSize;

	public DownloadSongInfo(String artist, String album, String track, String playUrl, String coverUrl, int sourceType, long netSongId)
	{
		this.artist = artist;
		this.album = album;
		this.track = track;
		this.playUrl = playUrl;
		this.coverUrl = coverUrl;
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

	public String getLocalPath()
	{
		return localPath;
	}

	void setLocalPath(String localPath)
	{
		this.localPath = localPath;
	}

	public long getCurSize()
	{
		return curSize;
	}

	public long getTotalSize()
	{
		return totalSize;
	}

	public int getPercent()
	{
		return totalSize > 0 ? (int) (curSize * 100 / totalSize) : 0;
	}

	void setProgress(long curSize, long totalSize)
	{
		this.curSize = curSize;
		this.totalSize = totalSize;
	}

	@Override
	public String toString()
	{
		return "DownloadSongInfo[artist=" + artist + ",album=" + album + ",track=" + track + ",playUrl=" + playUrl
				+ ",sourceType=" + sourceType + ",netSongId=" + netSongId + ",quality=" + quality
				+ ",localPath=" + localPath + ",progress=" + curSize + "/" + totalSize + "]";
	}
}
