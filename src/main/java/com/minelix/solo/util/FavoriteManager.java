/*
 * Keeps the favorites list in memory, loaded once from FavoriteConfig's stored JSON at
 * construction. exist, add and remove find songs with isSame, so songs are matched by value rather
 * than by object, and add and remove then notify every listener except the one passed by the
 * caller. Changes reach storage only when save serializes the whole list again.
 */
package com.minelix.solo.util;

import android.content.Context;

import com.google.gson.Gson;
import com.minelix.library.basis.Log;
import com.minelix.library.file.AppConfigBase;
import com.minelix.library.text.Str;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏管理器。列表在构造时从 FavoriteConfig 读出，add/remove 只改内存，save() 才写回。
 * 变化通知除调用者外的所有监听器。
 */
public class FavoriteManager
{
	private static final String TAG = "FavoriteManager";

	FavoriteConfig mFavoriteConfig;
	/**
	 * Neither the wrapper nor its list is null, because getFavorites replaces both with an empty
	 * list.
	 */
	FavoriteTrackList mFavoriteTrackList;

	public interface OnFavoriteChangeListener
	{
		void onFavoriteChange();
	}

	ArrayList<OnFavoriteChangeListener> mOnFavoriteChangeListenerList = new ArrayList<OnFavoriteChangeListener>();

	public FavoriteManager(Context context)
	{
		mFavoriteConfig = new FavoriteConfig(context);
		mFavoriteTrackList = mFavoriteConfig.getFavorites();
	}

	public void addOnFavoriteChangeListener(OnFavoriteChangeListener listener)
	{
		mOnFavoriteChangeListenerList.add(listener);
		Log.d(TAG, String.format("addOnFavoriteChangeListener size=%d", mOnFavoriteChangeListenerList.size()));
	}

	public void removeOnFavoriteChangeListener(OnFavoriteChangeListener listener)
	{
		mOnFavoriteChangeListenerList.remove(listener);
		Log.d(TAG, String.format("removeOnFavoriteChangeListener size=%d", mOnFavoriteChangeListenerList.size()));
	}

	/**
	 * 通知除 except 以外的所有监听器(except 为 null 时全部通知)
	 */
	void notifyChange(OnFavoriteChangeListener except)
	{
		// Loops over a copy so a listener may unregister while being notified.
		for (OnFavoriteChangeListener listener : new ArrayList<OnFavoriteChangeListener>(mOnFavoriteChangeListenerList))
		{
			// Compared by identity, so passing the caller's own listener skips it.
			if (listener != except)
			{
				listener.onFavoriteChange();
			}
		}
	}

	/**
	 * 按值匹配: 来源相同，且两边都有网络歌曲id时比较id，否则比较播放地址
	 */
	static boolean isSame(FavoriteTrack a, FavoriteTrack b)
	{
		// Different sources never match, even with equal ids.
		if (a.getSourceType() != b.getSourceType())
		{
			return false;
		}
		// Ids decide only when both sides have one; e.g. ids 5 and 0 fall through to the URL
		// check.
		if (a.getNetSongId() != 0 && b.getNetSongId() != 0)
		{
			return a.getNetSongId() == b.getNetSongId();
		}
		// A null or empty URL never matches, so two songs without ids or URLs are not treated as
		// the same.
		return !Str.isEmpty(a.getPlayUrl()) && Str.isEqual(a.getPlayUrl(), b.getPlayUrl());
	}

	int indexOf(FavoriteTrack favoriteTrack)
	{
		if (favoriteTrack == null || mFavoriteTrackList.getFavorites() == null)
		{
			return -1;
		}
		List<FavoriteTrack> list = mFavoriteTrackList.getFavorites();
		for (int i = 0; i < list.size(); i++)
		{
			if (isSame(list.get(i), favoriteTrack))
			{
				return i;
			}
		}
		return -1;
	}

	public boolean exist(FavoriteTrack favoriteTrack)
	{
		return indexOf(favoriteTrack) != -1;
	}

	/**
	 * 已收藏的不重复添加
	 */
	public void add(FavoriteTrack favoriteTrack, OnFavoriteChangeListener except)
	{
		// Null and already-present songs are ignored and no listener is told.
		if (favoriteTrack == null || exist(favoriteTrack))
		{
			return;
		}
		// The list is changed in place; save is still needed to store it.
		mFavoriteTrackList.getFavorites().add(favoriteTrack);
		notifyChange(except);
	}

	public void remove(FavoriteTrack favoriteTrack, OnFavoriteChangeListener except)
	{
		int index = indexOf(favoriteTrack);
		if (index == -1)
		{
			return;
		}
		// Removes the stored entry that matched, which may be a different object from the
		// argument.
		mFavoriteTrackList.getFavorites().remove(index);
		notifyChange(except);
	}

	/**
	 * 内部列表本身，不是副本
	 */
	public List<FavoriteTrack> getList()
	{
		return mFavoriteTrackList.getFavorites();
	}

	public void save()
	{
		// Writes the whole list, replacing the stored JSON.
		mFavoriteConfig.setFavorites(mFavoriteTrackList);
	}

	/**
	 * 收藏列表以 JSON 存在保存文件 "Favorite" 的键 "Favorites" 下
	 */
	static class FavoriteConfig extends AppConfigBase
	{
		private Gson mGson = new Gson();

		public FavoriteConfig(Context context)
		{
			super(context);
		}

		public void setFavorites(FavoriteTrackList favorites)
		{
			setValue("Favorites", mGson.toJson(favorites));
		}

		/**
		 * 不返回 null: 没有、为空或无法解析时返回空列表
		 */
		public FavoriteTrackList getFavorites()
		{
			FavoriteTrackList list = null;
			try
			{
				// An empty stored string makes Gson return null, which is handled below.
				list = mGson.fromJson(getValue("Favorites", ""), FavoriteTrackList.class);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// Also covers stored JSON that has no favorites key.
			if (list == null || list.getFavorites() == null)
			{
				list = new FavoriteTrackList();
				list.setFavorites(new ArrayList<FavoriteTrack>());
			}
			return list;
		}

		@Override
		protected String getSaveFileName()
		{
			return "Favorite";
		}
	}
}
