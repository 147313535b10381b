/*
 * Holds the listen_file address for one song and the expire value sent with it, kept unconverted;
 * songId is read from song_id as a long.
 */
package com.minelix.solo.xiami.data;

import com.google.gson.annotations.SerializedName;
import com.minelix.solo.xiami.util.XiamiResponse;

/**
 * 歌曲详情（song.detail）：试听地址及其有效期
 */
public class SongDetail extends XiamiResponse {
	@SerializedName("song_id")
	private long songId;
	@SerializedName("listen_file")
	private String listenFile;
	private int expire;

	public long getSongId() {
		return songId;
	}

	public String getListenFile() {
		return listenFile;
	}

	public int getExpire() {
		return expire;
	}
}
