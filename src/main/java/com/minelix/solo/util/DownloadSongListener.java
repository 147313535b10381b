/*
 * Callback contract for one song's download lifecycle: start, progress, found or not found, then
 * the rescan of local songs that follows.
 */
package com.minelix.solo.util;

public interface DownloadSongListener
{
	// 开始下载
	public void onDownloadStart(DownloadSongInfo song);
	// 正在下载
	public void onDownloadProgress(DownloadSongInfo song);
	// 下载成功
	public void onDownloadFound(DownloadSongInfo song);
	// 下载失败
	public void onDownloadNotFound(DownloadSongInfo song);
	// 下载后查找本地歌曲，更新歌曲列表完成
	public void onDownloadScanFinished(DownloadSongInfo song);
}
