package com.minelix.solo.lrc;

import android.content.Context;

/**
 * 网络歌词搜索。代码和资料里都没有给出歌词服务器的地址，所以这里是一个什么也找不到的替身:
 * searchLyricFromWeb 总是返回 null(界面提示没有找到歌词)。
 */
public class LyricDownloadManager
{
	private Context mContext;

	public LyricDownloadManager(Context context)
	{
		mContext = context;
	}

	/**
	 * 在后台线程调用；返回 LRC 文本，没有找到时返回 null
	 */
	public String searchLyricFromWeb(String musicName, String artist)
	{
		return null;
	}
}
