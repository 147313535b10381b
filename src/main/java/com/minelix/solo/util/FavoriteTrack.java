/*
 * Mutable, serializable song entry holding metadata, play and cover paths, a source code and
 * network ids. Gson can fill it through the no-argument constructor, and FavoriteManager compares
 * entries by source and then by netSongId or playUrl. The full constructor does not set scheduleId
 * or localFile; scheduleId has a setter, while localFile has only a getter, so only
 * deserialization can fill it.
 */
package com.minelix.solo.util;

import java.io.Serializable;

/**
 * 一首收藏(或手机播放队列里)的歌曲，由 Gson 存在 FavoriteTrackList 里
 * sourceType: 0 手机文件, 1 设备文件或网络电台, 2 虾米, 3 喜马拉雅, 4 hifi, 5 idaddy
 */
public class FavoriteTrack implements Serializable
{
	private String artist;
	private String album;
	private String track;
	// 本地或网络播放的路径
	private String playUrl;
	// 封面图片的网络路径
	private String coverUrl;
	private int sourceType;
	/**
	 * 0 means no network id, and FavoriteManager then matches by playUrl.
	 */
	private long netSongId;
	// 喜马拉雅电台节目的 schedule id，普通歌曲为0
	private long scheduleId;
	// 本地文件路径
	private String localFile;

	/**
	 * Lets Gson and other deserializers create an empty entry before filling its fields.
	 */
	public FavoriteTrack()
	{
	}

	/**
	 * Leaves scheduleId at 0 and localFile null.
	 */
	public FavoriteTrack(String artist, String album, String track, String playUrl, String coverUrl, int sourceType, long netSongId)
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

	public void setArtist(String artist)
	{
		this.artist = artist;
	}

	public String getAlbum()
	{
		return album;
	}

	public void setAlbum(String album)
	{
		this.album = album;
	}

	public String getTrack()
	{
		return track;
	}

	public void setTrack(String track)
	{
		this.track = track;
	}

	public String getPlayUrl()
	{
		return playUrl;
	}

	public void setPlayUrl(String playUrl)
	{
		this.playUrl = playUrl;
	}

	public String getCoverUrl()
	{
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl)
	{
		this.coverUrl = coverUrl;
	}

	public int getSourceType()
	{
		return sourceType;
	}

	public void setSourceType(int sourceType)
	{
		this.sourceType = sourceType;
	}

	public long getNetSongId()
	{
		return netSongId;
	}

	public void setNetSongId(long netSongId)
	{
		this.netSongId = netSongId;
	}

	public long getScheduleId()
	{
		return scheduleId;
	}

	public void setScheduleId(long scheduleId)
	{
		this.scheduleId = scheduleId;
	}

	public String getLocalFile()
	{
		return localFile;
	}

	@Override
	public String toString()
	{
		return "FavoriteTrack[artist=" + artist + ",album=" + album + ",track=" + track + ",playUrl=" + playUrl
				+ ",coverUrl=" + coverUrl + ",sourceType=" + sourceType + ",netSongId=" + netSongId
				+ ",scheduleId=" + scheduleId + ",localFile=" + localFile + "]";
	}
}
