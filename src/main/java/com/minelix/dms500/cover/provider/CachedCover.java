/*
 * Stores album covers as JPEG files in a covers folder under the app's cache directory, and
 * records in priority.json in that folder how recently each file was used. Each save, and each
 * lookup of an existing file, stamps the file name with a counter that only increases. The record
 * is loaded on first use, written back every ten stamps and after each save. After a save, if the
 * folder's files total at least MAX_USAGE bytes, the quarter of recorded entries with the lowest
 * stamps are deleted together with their files.
 */
package com.minelix.dms500.cover.provider;

import android.app.Application;
import android.graphics.Bitmap;

import com.minelix.dms500.cover.AlbumInfo;
import com.minelix.dms500.cover.CoverManager;
import com.minelix.dms500.cover.ICoverRetriever;
import com.minelix.library.basis.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CachedCover implements ICoverRetriever {

	private Application application;
	private final static String TAG = "CachedCover";
	private final static String FOLDER_SUFFIX = "/covers/";
	/**
	 * Set once the record has been loaded or created; after that openPriorityRecord returns false
	 * without rereading the file.
	 */
	boolean mIsJsonOpened = false;
	/**
	 * Next stamp to hand out, restored from "currentPriority" in the record so stamps keep rising
	 * across instances.
	 */
	long mCurrentPriority = 0;
	/**
	 * Counter value at the last periodic save; updatePriority saves again once the counter has
	 * moved 10 past it.
	 */
	long mPrevPriority = 0;

	/**
	 * In-memory record; null when the file could not be parsed, which makes updatePriority,
	 * savePriorityRecord and prunePriorityRecord do nothing.
	 */
	JSONObject mJsonRoot;
	boolean TEST = false;
	// 0x10000000
	final long MAX_USAGE = 256 * 1024 * 1024;

	/**
	 * A context is required because every path here is derived from its cache directory.
	 */
	public CachedCover(Application context) {
		if (context == null) {
			throw new RuntimeException("Context cannot be null");
		}
		this.application = context;
	}

	/**
	 * Deletes every entry in the covers folder, priority.json included; the in-memory record and
	 * counters are not reset here.
	 */
	public void clear() {
		String folderPath = getAbsoluteCoverFolderPath();
		if (folderPath == null) {
			return;
		}
		File dir = new File(folderPath);
		if (!dir.exists()) {
			return;
		}
		File[] fileList = dir.listFiles();
		if (fileList == null) {
			return;
		}
		for (File file : fileList) {
			file.delete();
		}
	}

	/**
	 * Deletes the file whose name equals the album's cover file name; its entry in the priority
	 * record is kept.
	 */
	public void delete(AlbumInfo albumInfo) {
		String folderPath = getAbsoluteCoverFolderPath();
		if (folderPath == null) {
			return;
		}
		File dir = new File(folderPath);
		if (!dir.exists()) {
			return;
		}
		File[] fileList = dir.listFiles();
		if (fileList == null) {
			return;
		}
		for (File file : fileList) {
			if (CoverManager.getCoverFileName(albumInfo).equals(file.getName())) {
				Log.d(TAG, CachedCover.class.getSimpleName() + ": Deleting cover : " + file.getName());
				file.delete();
			}
		}
	}

	/**
	 * The result ends with a slash, so callers append file names directly; it is null when the
	 * platform gives no cache directory.
	 */
	public String getAbsoluteCoverFolderPath() {
		File cacheDir = application.getCacheDir();
		if (cacheDir == null) {
			return null;
		}
		return cacheDir.getAbsolutePath() + FOLDER_SUFFIX;
	}

	/**
	 * Path where the album's cover is or would be stored; the file may not exist yet.
	 */
	public String getAbsolutePathForSong(AlbumInfo albumInfo) {
		if (application.getCacheDir() == null) {
			return null;
		}
		return getAbsoluteCoverFolderPath() + CoverManager.getCoverFileName(albumInfo);
	}

	@Override
	public boolean isCoverLocal() {
		return true;
	}

	/**
	 * Sums only plain files, priority.json included, so subfolders are not counted; a missing
	 * folder gives 0 because listFiles returns null.
	 */
	public long getCacheUsage() {
		String folderPath = getAbsoluteCoverFolderPath();
		long totalSize = 0;
		if (folderPath == null || folderPath.length() == 0) {
			return totalSize;
		}
		File dir = new File(folderPath);
		File[] fileList = dir.listFiles();
		if (fileList == null) {
			return totalSize;
		}
		for (File file : fileList) {
			if (file.isFile()) {
				totalSize = totalSize + file.length();
			}
		}
		return totalSize;
	}

	@Override
	public String[] getCoverUrl(AlbumInfo albumInfo) throws Exception {
		// Returns null when the internal cache dir, where the files live, is unavailable.
		if (application.getCacheDir() == null) {
			return null;
		}

		String albumPath = getAbsolutePathForSong(albumInfo);
		// The path is returned even when the file is absent, but only an existing file gets a
		// fresh stamp, so a miss adds nothing to the record.
		if (new File(albumPath).exists()) {
			String coverFileName = CoverManager.getCoverFileName(albumInfo);
			updatePriority(coverFileName);
		}
		return new String[] { albumPath };

	}

	@Override
	public String getName() {
		return "internal DATA Cache";
	}

	/**
	 * The JPEG is written before stamping, saving and pruning, so the size check already counts
	 * the new file; any failure is logged and not thrown.
	 */
	public void save(AlbumInfo albumInfo, Bitmap cover) {
		FileOutputStream fos = null;
		try {

			File folder = new File(getAbsoluteCoverFolderPath());
			folder.mkdirs();
			fos = new FileOutputStream(getAbsolutePathForSong(albumInfo));
			cover.compress(Bitmap.CompressFormat.JPEG, 95, fos);

			updatePriority(CoverManager.getCoverFileName(albumInfo));
			savePriorityRecord();
			prunePriorityRecord();

		} catch (Exception e) {
			Log.e(TAG, "Cache cover write failure : " + e);
		} finally {
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG, "Cannot close cover stream : " + e);
				}
			}
		}
	}

	public void updatePriority(String songName) {
		openPriorityRecord();
		if (mJsonRoot != null) {
			try {
				mJsonRoot.getJSONObject("PriorityList").put(songName, mCurrentPriority++);
			} catch (JSONException e) {
				Log.e(TAG, "cannot get PriorityList : " + e);
			}
			// Example: with counter and prev both 20, ten calls hand out stamps 20 to 29, the
			// counter reaches 30, 30 - 20 >= 10, so the record is saved and prev becomes 30.
			if (mCurrentPriority - mPrevPriority >= 10) {
				mPrevPriority = mCurrentPriority;
				savePriorityRecord();
			}
		}
	}

	/**
	 * Returns false only when already opened, and true otherwise, even if reading or parsing
	 * failed and mJsonRoot is null.
	 */
	public boolean openPriorityRecord() {

		if (mIsJsonOpened) {
			return false;
		}

		File jsonFile = new File(getAbsoluteCoverFolderPath() + "priority.json");
		if (!jsonFile.exists()) {
			// With no file, a fresh root with counter 0 and an empty PriorityList is built in
			// memory only; it reaches disk on the next savePriorityRecord.
			mJsonRoot = new JSONObject();
			try {
				mJsonRoot.put("currentPriority", 0L);
				JSONObject priorityList = new JSONObject();
				mJsonRoot.put("hello", 0L);
				mJsonRoot.put("PriorityList", priorityList);
				mIsJsonOpened = true;
			} catch (JSONException e) {
				Log.e(TAG, "error init json root : " + e);
			}
			return true;
		}

		// Line breaks are dropped while reading; outside strings they are only whitespace to JSON.
		StringBuffer buffer = new StringBuffer();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(jsonFile));
			String line;
			while ((line = br.readLine()) != null) {
				buffer.append(line);
			}
		} catch (Exception e) {
			Log.e(TAG, "Cache open priority json failure : " + e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					Log.e(TAG, "Cannot close priority json stream : " + e);
				}
			}
		}

		try {
			mJsonRoot = new JSONObject(buffer.toString());
		} catch (Exception e) {
			Log.e(TAG, "cannot convert to json : " + e);
			mJsonRoot = null;
		}

		if (mJsonRoot != null) {
			try {
				// A record without currentPriority is dropped entirely, and since the opened flag
				// is still set, it is not retried for this instance.
				mCurrentPriority = mJsonRoot.getLong("currentPriority");
				mPrevPriority = mCurrentPriority;
			} catch (Exception e) {
				Log.e(TAG, "cannot get currentPriority from json : " + e);
				mJsonRoot = null;
			}
		}
		mIsJsonOpened = true;
		return true;
	}

	/**
	 * Rewrites the whole file from the in-memory root, so entries removed in memory also disappear
	 * on disk.
	 */
	public void savePriorityRecord() {
		if (mJsonRoot == null) {
			return;
		}

		File jsonFile = new File(getAbsoluteCoverFolderPath() + "priority.json");
		if (!jsonFile.exists()) {
			try {
				jsonFile.createNewFile();
			} catch (Exception e) {
				Log.e(TAG, "cannot createNewFile : " + e);
			}
		}

		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(jsonFile));
			// keep the counter so priorities keep growing after a restart
			mJsonRoot.put("currentPriority", mCurrentPriority);
			bw.write(mJsonRoot.toString());
		} catch (Exception e) {
			Log.e(TAG, "cannot write : " + e);
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (Exception e) {
					Log.e(TAG, "cannot close : " + e);
				}
			}
		}

	}

	/**
	 * Example: with 10 recorded entries, delCount is 10 * 1 / 4 = 2 by integer division, so the
	 * two lowest stamps are removed; with fewer than 4 entries nothing is deleted.
	 */
	public void prunePriorityRecord() {
		if (mJsonRoot == null) {
			return;
		}

		long usage = getCacheUsage();
		Log.d(TAG, String.format("usage=%d,maxUsage=%d", usage, MAX_USAGE));
		if (usage >= MAX_USAGE) {
			Log.d(TAG, "data over usage  ");
			JSONObject priorityList = null;
			try {
				priorityList = mJsonRoot.getJSONObject("PriorityList");
			} catch (JSONException e) {
				Log.e(TAG, "cannot get PriorityList : " + e);
			}

			// Copies each name and stamp into a map so the entries can be sorted by stamp.
			Iterator iterator = priorityList.keys();
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();;
			while (iterator.hasNext()) {
				Map<String, Object> item = new HashMap<String, Object>();
				String key = iterator.next().toString();
				item.put("name", key);
				Log.d(TAG, String.format("find key=%s", key));
				try {
					item.put("value", new Long(priorityList.getLong(key)));
					Log.d(TAG, String.format("find value=%d", priorityList.getLong(key)));
				} catch (JSONException e) {
					Log.e(TAG, "cannot put value : " + e);
				}
				items.add(item);
			}

			// oldest (lowest priority) entries first
			Collections.sort(items, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
					long left = (Long) lhs.get("value");
					long right = (Long) rhs.get("value");
					Log.d(TAG, String.format("compare left=%d,right=%d ", left, right));
					if (left > right) {
						return 1;
					} else if (left == right) {
						return 0;
					} else {
						return -1;
					}
				}
			});
			int delCount = items.size() * 1 / 4;
			for (int i = 0; i < delCount; i++) {
				Map<String, Object> item = items.get(i);
				File delFile = new File(getAbsoluteCoverFolderPath() + item.get("name"));
				Log.d(TAG, String.format("delete file=%s ", delFile.getName()));
				// The entry and its file are removed together to keep the record in step with the
				// folder; the record is saved once after the loop.
				priorityList.remove((String) item.get("name"));
				delFile.delete();
			}
			savePriorityRecord();
		}

	}

}
