/*
 * Adds byte progress to a queued song; its local path starts null and the download manager sets it
 * when the download begins.
 */
package com.minelix.solo.util;

/**
 * 下载队列里的一首歌: 歌曲信息、音质(同 DownloadedFile, 本地文件下载完才有)和下载进度
 */
public class DownloadSongInfo extends DownloadedFile
{
	// 已下载和总字节数
	private long curSize;
	private long totalSize;

	public DownloadSongInfo(String artist, String album, String track, String playUrl, String coverUrl, int sourceType, long netSongId)
	{
		super(artist, album, track, playUrl, coverUrl, null, sourceType, netSongId);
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
		// Stays 0 until a total is known; e.g. 512 of 2048 bytes gives 25.
		return totalSize > 0 ? (int) (curSize * 100 / totalSize) : 0;
	}

	/**
	 * Package-private, so only code in this package, such as the download manager's handler,
	 * updates progress.
	 */
	void setProgress(long curSize, long totalSize)
	{
		this.curSize = curSize;
		this.totalSize = totalSize;
	}

	@Override
	public String toString()
	{
		return "DownloadSongInfo[" + super.toString() + ",progress=" + curSize + "/" + totalSize + "]";
	}
}
