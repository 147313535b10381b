/*
 * Immutable pair of a start time in milliseconds and its text, built by LyricLoadHelper.parse and
 * shown by LyricAdapter.
 */
package com.minelix.solo.lrc;

/**
 * 一句歌词: 开始时间(毫秒)和文字
 */
public class LyricSentence
{
	private long startTime;
	private String contentText;

	public LyricSentence(long startTime, String contentText)
	{
		this.startTime = startTime;
		this.contentText = contentText;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public String getContentText()
	{
		return contentText;
	}

	@Override
	public String toString()
	{
		return startTime + ":" + contentText;
	}
}
