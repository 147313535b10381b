/*
 * Gson wrapper that holds one list of tracks under the JSON key favorites; the list is null when
 * the JSON lacks that key.
 */
package com.minelix.solo.util;

import java.io.Serializable;
import java.util.List;

/**
 * Gson 包装: 收藏列表和手机播放队列都这样保存，字段名 favorites 即 JSON 键
 */
public class FavoriteTrackList implements Serializable
{
	private List<FavoriteTrack> favorites;

	public List<FavoriteTrack> getFavorites()
	{
		return favorites;
	}

	public void setFavorites(List<FavoriteTrack> favorites)
	{
		this.favorites = favorites;
	}

	@Override
	public String toString()
	{
		// One entry per line; a null list prints empty brackets.
		String s = "FavoriteTrackList[\n";
		if (favorites != null)
		{
			for (FavoriteTrack item : favorites)
			{
				s += item + "\n";
			}
		}
		s += "]\n";
		return s;
	}
}
