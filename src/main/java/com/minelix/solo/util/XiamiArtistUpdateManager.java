/*
 * Pages through twelve artist categories with the getArtistWordbook request and writes each page
 * into one of four language tables. It keeps a per-category next page and reported total in
 * AppConfig, so a later run can resume where the last one stopped. loadArtists picks the next
 * category that still has pages and sends one request. On success a worker thread writes the rows,
 * advances that category's page and posts the next loadArtists to the main looper after a random
 * delay. On error it moves straight to the next category, and when no category has pages left the
 * registered listeners get onFinish. Database access goes through the lock held by AppContext.
 */
package com.minelix.solo.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.minelix.dms500.AppConfig;
import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.solo.xiami.IXiamiDataCallback;
import com.minelix.solo.xiami.XiamiCommonRequest;
import com.minelix.solo.xiami.cache.XiamiArtistDatabase;
import com.minelix.solo.xiami.cache.XiamiArtistEntity;
import com.minelix.solo.xiami.data.Artist;
import com.minelix.solo.xiami.data.ArtistList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiamiArtistUpdateManager {
	private static final String TAG = "XiamiArtistUpdateMgr";
	/**
	 * When true, loadArtists and the worker's catch block write debug-level logs.
	 */
	private boolean debug = true;

	/**
	 * When true, each request asks for 2 rows instead of 100, and the chain halts once the chosen
	 * category reaches page 2.
	 */
	private boolean TEST = false;

	/**
	 * Request type keys. Each index is a category index shared by mCurrentPage, mHasMore and
	 * mDataConfig, and the index modulo 4 picks the language table in updateArtistListData.
	 */
	String[] mStrType = { "chinese_M", "english_M", "korea_M", "japanese_M",
			"chinese_F", "english_F", "korea_F", "japanese_F", "chinese_B",
			"english_B", "korea_B", "japanese_B" };

	/**
	 * Next 1-based page to request for each category.
	 */
	int[] mCurrentPage;
	/**
	 * Set to false once a response reports no more pages for that category; loadArtists then skips
	 * the category.
	 */
	boolean[] mHasMore;
	/**
	 * Start point of the search for the next category. The worker thread reads it after the
	 * response arrives, and it cannot change meanwhile because mLoading blocks any new request.
	 */
	int mCurrentIndex;
	/**
	 * True from dispatch until the response is handled. It makes the three start methods and
	 * repeated loadArtists calls return early.
	 */
	boolean mLoading;
	/**
	 * Once release clears this, the next loadArtists returns without scheduling anything, which
	 * ends the chain. Only the constructor sets it to true.
	 */
	boolean mIsRunning;
	/**
	 * Selects plain batchInsert when true and batchInsertOrUpdate when false.
	 */
	boolean mIsFristUpdate;

	/**
	 * Bound to the main looper, so the delayed next loadArtists always runs on the main thread,
	 * whichever thread handled the response.
	 */
	Handler mHandler;

	/**
	 * Reads and writes one category's stored total and page in AppConfig.
	 */
	abstract class DataConfig {
		public abstract int getTotal();

		public abstract void setTotal(int total);

		public abstract int getPage();

		public abstract void setPage(int page);
	}

	// 对应上面的type

	DataConfig[] mDataConfig;

	XiamiArtistDatabase mXiamiArtistDatabase;
	Context mContext;
	AppConfig mAppConfig;

	public XiamiArtistUpdateManager(Context context,
			XiamiArtistDatabase xiamiArtistDatabase) {
		mHandler = new Handler(Looper.getMainLooper());
		mContext = context;
		mXiamiArtistDatabase = xiamiArtistDatabase;
		mAppConfig = AppConfig.getAppConfig(context);
		mCurrentPage = new int[mStrType.length];
		mHasMore = new boolean[mStrType.length];
		// Filled in the same order as mStrType, so entry i reads and writes the AppConfig values
		// for category mStrType[i].
		mDataConfig = new DataConfig[mStrType.length];
		mDataConfig[0] = new DataConfig() {

			@Override
			public int getTotal() {
				return mAppConfig.getXiamiTotalChineseM();
			}

			@Override
			public void setTotal(int value) {
				mAppConfig.setXiamiTotalChineseM(value);
			}

			@Override
			public int getPage() {
				return mAppConfig.getXiamiPageChineseM();
			}

			@Override
			public void setPage(int value) {
				mAppConfig.setXiamiPageChineseM(value);
			}
		};
		mDataConfig[1] = new DataConfig() {

			@Override
			public int getTotal() {
				return mAppConfig.getXiamiTotalEnglishM();
			}

			@Override
			public void setTotal(int value) {
				mAppConfig.setXiamiTotalEnglishM(value);
			}

			@Override
			public int getPage() {
				return mAppConfig.getXiamiPageEnglishM();
			}

			@Override
			public void setPage(int value) {
				mAppConfig.setXiamiPageEnglishM(value);
			}
		};
		mDataConfig[2] = new DataConfig() {

			@Override
			public int getTotal() {
				return mAppConfig.getXiamiTotalKoreaM();
			}

			@Override
			public void setTotal(int value) {
				mAppConfig.setXiamiTotalKoreaM(value);
			}

			@Override
			public int getPage() {
				return mAppConfig.getXiamiPageKoreaM();
			}

			@Override
			public void setPage(int value) {
				mAppConfig.setXiamiPageKoreaM(value);
			}
		};
		mDataConfig[3] = new DataConfig() {

			@Override
			public int getTotal() {
				return mAppConfig.getXiamiTotalJapaneseM();
			}

			@Override
			public void setTotal(int value) {
				mAppConfig.setXiamiTotalJapaneseM(value);
			}

			@Override
			public int getPage() {
				return mAppConfig.getXiamiPageJapaneseM();
			}

			@Override
			public void setPage(int value) {
				mAppConfig.setXiamiPageJapaneseM(value);
			}
		};
		mDataConfig[4] = new DataConfig() {

			@Override
			public int getTotal() {
				return mAppConfig.getXiamiTotalChineseF();
			}

			@Override
			public void setTotal(int value) {
				mAppConfig.setXiamiTotalChineseF(value);
			}

			@Override
			public int getPage() {
				return mAppConfig.getXiamiPageChineseF();
			}

			@Override
			public void setPage(int value) {
				mAppConfig.setXiamiPageChineseF(value);
			}
		};
		mDataConfig[5] = new DataConfig() {

			@Override
			public int getTotal() {
				return mAppConfig.getXiamiTotalEnglishF();
			}

			@Override
			public void setTotal(int value) {
				mAppConfig.setXiamiTotalEnglishF(value);
			}

			@Override
			public int getPage() {
				return mAppConfig.getXiamiPageEnglishF();
			}

			@Override
			public void setPage(int value) {
				mAppConfig.setXiamiPageEnglishF(value);
			}
		};
		mDataConfig[6] = new DataConfig() {

			@Override
			public int getTotal() {
				return mAppConfig.getXiamiTotalKoreaF();
			}

			@Override
			public void setTotal(int value) {
				mAppConfig.setXiamiTotalKoreaF(value);
			}

			@Override
			public int getPage() {
				return mAppConfig.getXiamiPageKoreaF();
			}

			@Override
			public void setPage(int value) {
				mAppConfig.setXiamiPageKoreaF(value);
			}
		};
		mDataConfig[7] = new DataConfig() {

			@Override
			public int getTotal() {
				return mAppConfig.getXiamiTotalJapaneseF();
			}

			@Override
			public void setTotal(int value) {
				mAppConfig.setXiamiTotalJapaneseF(value);
			}

			@Override
			public int getPage() {
				return mAppConfig.getXiamiPageJapaneseF();
			}

			@Override
			public void setPage(int value) {
				mAppConfig.setXiamiPageJapaneseF(value);
			}
		};
		mDataConfig[8] = new DataConfig() {

			@Override
			public int getTotal() {
				return mAppConfig.getXiamiTotalChineseB();
			}

			@Override
			public void setTotal(int value) {
				mAppConfig.setXiamiTotalChineseB(value);
			}

			@Override
			public int getPage() {
				return mAppConfig.getXiamiPageChineseB();
			}

			@Override
			public void setPage(int value) {
				mAppConfig.setXiamiPageChineseB(value);
			}
		};
		mDataConfig[9] = new DataConfig() {

			@Override
			public int getTotal() {
				return mAppConfig.getXiamiTotalEnglishB();
			}

			@Override
			public void setTotal(int value) {
				mAppConfig.setXiamiTotalEnglishB(value);
			}

			@Override
			public int getPage() {
				return mAppConfig.getXiamiPageEnglishB();
			}

			@Override
			public void setPage(int value) {
				mAppConfig.setXiamiPageEnglishB(value);
			}
		};
		mDataConfig[10] = new DataConfig() {

			@Override
			public int getTotal() {
				return mAppConfig.getXiamiTotalKoreaB();
			}

			@Override
			public void setTotal(int value) {
				mAppConfig.setXiamiTotalKoreaB(value);
			}

			@Override
			public int getPage() {
				return mAppConfig.getXiamiPageKoreaB();
			}

			@Override
			public void setPage(int value) {
				mAppConfig.setXiamiPageKoreaB(value);
			}
		};
		mDataConfig[11] = new DataConfig() {

			@Override
			public int getTotal() {
				return mAppConfig.getXiamiTotalJapaneseB();
			}

			@Override
			public void setTotal(int value) {
				mAppConfig.setXiamiTotalJapaneseB(value);
			}

			@Override
			public int getPage() {
				return mAppConfig.getXiamiPageJapaneseB();
			}

			@Override
			public void setPage(int value) {
				mAppConfig.setXiamiPageJapaneseB(value);
			}
		};
		// No request is sent here; one of restartUpdate, startUpdate or firstUpdate has to start
		// the chain.
		mIsRunning = true;
		initData();
	}

	/**
	 * A request already in flight is still handled and written, but the delayed loadArtists it
	 * posts returns at once.
	 */
	public void release() {
		mIsRunning = false;
	}

	/**
	 * Puts every category at page 1 with more pages to fetch, and restarts the search at category
	 * 0.
	 */
	private void initData() {
		mLoading = false;
		for (int i = 0; i < mStrType.length; i++) {
			mCurrentPage[i] = 1;
			mHasMore[i] = true;
		}
		mCurrentIndex = 0;
	}

	/**
	 * Restores only the pages; mHasMore stays true for all categories, so each one is asked again
	 * at its stored page.
	 */
	private void readConfig() {
		for (int i = 0; i < mStrType.length; i++) {
			mCurrentPage[i] = mDataConfig[i].getPage();
		}
	}

	/**
	 * Ignores stored pages, starts every category from page 1 and writes with insert-or-update.
	 */
	public void restartUpdate() {
		if (mLoading) {
			Log.e(TAG, "already in update");
			return;
		}
		mIsFristUpdate = false;
		initData();
		loadArtists();
	}

	/**
	 * Resumes from the stored pages and writes with insert-or-update.
	 */
	public void startUpdate() {
		if (mLoading) {
			Log.e(TAG, "already in update");
			return;
		}
		mIsFristUpdate = false;

		initData();
		readConfig();
		loadArtists();
	}

	/**
	 * Resumes from the stored pages but writes with plain batchInsert.
	 */
	public void firstUpdate() {
		if (mLoading) {
			Log.e(TAG, "already in update");
			return;
		}
		mIsFristUpdate = true;
		initData();
		readConfig();
		loadArtists();
	}

	/**
	 * One step of the request chain. It searches from mCurrentIndex to the end, then wraps to the
	 * start. For example, with mCurrentIndex 10, mHasMore[10] and mHasMore[11] false, and
	 * mHasMore[3] as the first true entry, the second loop picks 3.
	 */
	private void loadArtists() {
		if (mLoading) {
			return;
		}
		if (!mIsRunning) {
			return;
		}
		mLoading = true;
		int tempIndex = -1;
		for (int i = mCurrentIndex; i < mStrType.length; i++) {
			if (mHasMore[i]) {
				tempIndex = i;
				break;
			}
		}
		if (tempIndex == -1) {
			for (int i = 0; i < mCurrentIndex; i++) {
				if (mHasMore[i]) {
					tempIndex = i;
					break;
				}
			}
		}
		// No category has pages left. Listeners are notified on the calling thread, and nothing
		// further is scheduled.
		if (tempIndex == -1) {
			notifyFinish();
			mLoading = false;
			return;
		}
		mCurrentIndex = tempIndex;
		// Returns without posting a next step or notifying listeners, so a test run simply stops.
		if (TEST && mCurrentPage[mCurrentIndex] == 2) {
			mLoading = false;
			return;
		}
		if (debug) {
			Log.d(TAG, "try get index=" + mCurrentIndex);
			Log.d(TAG, "try get page=" + mCurrentPage[mCurrentIndex]);
		}

		// Each request sends the type key, the 1-based page and a page size of 100.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", mStrType[mCurrentIndex]);
		params.put("page", mCurrentPage[mCurrentIndex]);
		params.put("limit", 100);
		if (TEST) {
			params.put("limit", 2);
		}
		XiamiCommonRequest.getArtistWordbook(params,
				new IXiamiDataCallback<ArtistList>() {

					@Override
					public void onSuccess(ArtistList artists) {
						// Database writes run on a new thread rather than on the callback's
						// thread.
						new UpdateThread(artists) {
							@Override
							public void run() {
								try {
									updateArtistListData(mCurrentIndex,
											mArtists.getArtists());
									// The stored total matches this response, so the paging is
									// treated as stable. The page advances if the response says
									// more, or if it returned a non-empty list. For example, page
									// 3 with 100 rows and isMore false moves to page 4, sets
									// mHasMore to false and stores 4.
									if (mArtists.getTotal() == mDataConfig[mCurrentIndex]
											.getTotal()) {
										if (mArtists.isMore()
												|| mArtists.getArtists() != null
												&& mArtists.getArtists().size() != 0) {
											mCurrentPage[mCurrentIndex]++;
										}
										mHasMore[mCurrentIndex] = mArtists
												.isMore();
										// AppConfig is written only when the page actually
										// changed.
										if (mCurrentPage[mCurrentIndex] != mDataConfig[mCurrentIndex]
												.getPage()) {
											mDataConfig[mCurrentIndex]
													.setPage(mCurrentPage[mCurrentIndex]);
										}
									} else {
										Log.w(TAG,
												"artistWorldbook total unmatch,"
														+ "new total="
														+ mArtists.getTotal()
														+ ",old total="
														+ mDataConfig[mCurrentIndex]
																.getTotal());
										// The stored total differs from the response, so the rows
										// just written are kept, but paging restarts. Any page
										// other than 1 goes back to 1. Page 1 goes to 2, since its
										// rows were just written. For example, a stored total of 0
										// against 5000 at page 1 gives page 2 and stores 5000, so
										// the next visit takes the matching-total branch.
										if (mCurrentPage[mCurrentIndex] != 1) {
											mCurrentPage[mCurrentIndex] = 1;
										} else {
											mCurrentPage[mCurrentIndex]++;
										}
										// The stored page in AppConfig is left as it is here; only
										// the in-memory page and the total change.
										mHasMore[mCurrentIndex] = true;
										mDataConfig[mCurrentIndex]
												.setTotal(mArtists.getTotal());
									}
								} catch (Exception e) {
									// Any exception in the write or paging step is only logged,
									// and the index still advances, so the chain carries on.
									if (debug) {
										Log.d(TAG, e.toString());
									}
								}
								// Moving on after every response interleaves the categories: each
								// pass takes one page per category that still has more, wrapping
								// after index 11.
								mCurrentIndex++;
								if (mCurrentIndex >= mStrType.length) {
									mCurrentIndex = 0;
								}
								// Cleared before posting; otherwise the scheduled loadArtists
								// would return at its first check.
								mLoading = false;
								// The next request waits between 100 and 1100 ms.
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										loadArtists();
									}
								}, (long) ((100 + Math.random() * 1000)));
							}
						}.start();

					}

					@Override
					public void onError(int errorCode, String message) {

						// The page is not changed, so this category asks for the same page on its
						// next turn, after the others.
						Log.d(TAG, "errorCode=" + errorCode + ",message="
								+ message);

						mLoading = false;
						mCurrentIndex++;
						if (mCurrentIndex >= mStrType.length) {
							mCurrentIndex = 0;
						}
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadArtists();
							}
						}, (long) ((100 + Math.random() * 1000)));

					}
				});
	}

	// 数据库更新

	private void updateArtistListData(int index, List<Artist> artists) {
		// A null or empty list writes nothing and leaves the tables as they are.
		if (artists == null || artists.size() == 0) {
			return;
		}
		String tableName = null;

		// Gender groups share a table: indexes 0, 4 and 8 go to chinese, 1, 5 and 9 to english,
		// and so on. For example, index 6 goes to xiami_artist_korea.
		switch (index) {
		case 0:
		case 4:
		case 8:
			tableName = "xiami_artist_chinese";
			break;
		case 1:
		case 5:
		case 9:
			tableName = "xiami_artist_english";
			break;
		case 2:
		case 6:
		case 10:
			tableName = "xiami_artist_korea";
			break;
		case 3:
		case 7:
		case 11:
			tableName = "xiami_artist_japanese";
			break;
		default:
			break;
		}
		// Reached only for an index outside 0 to 11.
		if (tableName == null) {
			Log.e(TAG, "updateArtistListData:tableName not found");
			return;
		}
		ArrayList<ContentValues> list = new ArrayList<ContentValues>();
		// Each artist becomes one row whose _id is the artist id.
		for (Artist artist : artists) {
			ContentValues values = new ContentValues();
			values.put("_id", artist.getArtistId());
			values.put("artistName",
					artist.getArtistName());
			values.put("artistLogo",
					artist.getArtistLogo());
			values.put("countLikes",
					artist.getCountLikes());
			values.put("area", artist.getArea());
			values.put("englishName",
					artist.getEnglishName());
			values.put("recommends",
					artist.getRecommends());
			values.put("gender", artist.getGender());
			values.put("category", artist.getCategory());
			values.put("description",
					artist.getDescription());
			list.add(values);
		}

		// Both branches hold the AppContext lock, release it in finally even if the write throws,
		// and skip the write when no database was given.
		if (mIsFristUpdate) {
			long start = System.currentTimeMillis();
			AppContext.getInstance().mLockXiamiArtistDatabase.lock();
			try {
				if (mXiamiArtistDatabase != null) {
					mXiamiArtistDatabase.batchInsert(tableName, list);
				}
			} finally {
				AppContext.getInstance().mLockXiamiArtistDatabase.unlock();
			}
			Log.d(TAG, "nInseted t=" + (System.currentTimeMillis() - start));
		} else {
			long start = System.currentTimeMillis();
			AppContext.getInstance().mLockXiamiArtistDatabase.lock();
			try {
				if (mXiamiArtistDatabase != null) {
					mXiamiArtistDatabase.batchInsertOrUpdate(tableName, list);
				}
			} finally {
				AppContext.getInstance().mLockXiamiArtistDatabase.unlock();
			}
			Log.d(TAG, "nInsetOrUpdate t=" + (System.currentTimeMillis() - start));
		}

	}

	/**
	 * Logs every row of the four tables, querying them one table at a time.
	 */
	public void printData() {

		String tableNames[] = { "xiami_artist_chinese",
				"xiami_artist_english",
				"xiami_artist_korea",
				"xiami_artist_japanese" };
		for (int i = 0; i < tableNames.length; i++) {
			Cursor cur = null;
			AppContext.getInstance().mLockXiamiArtistDatabase.lock();
			try {
				cur = mXiamiArtistDatabase.query(tableNames[i],
						XiamiArtistEntity.projections, null, null, null);
				// moveToFirst returns false for an empty table, so nothing is logged for it.
				if (cur != null && cur.moveToFirst()) {
					do {
						XiamiArtistEntity artist = new XiamiArtistEntity();
						artist.setId(cur.getInt(cur
								.getColumnIndexOrThrow("_id")));
						artist.setArtistName(cur
								.getString(cur
										.getColumnIndexOrThrow("artistName")));
						artist.setArtistLogo(cur
								.getString(cur
										.getColumnIndexOrThrow("artistLogo")));
						artist.setCountLikes(cur
								.getInt(cur
										.getColumnIndexOrThrow("countLikes")));
						artist.setArea(cur
								.getString(cur
										.getColumnIndexOrThrow("area")));
						artist.setEnglishName(cur
								.getString(cur
										.getColumnIndexOrThrow("englishName")));
						artist.setRecommends(cur
								.getInt(cur
										.getColumnIndexOrThrow("recommends")));
						artist.setGender(cur
								.getString(cur
										.getColumnIndexOrThrow("gender")));
						artist.setCategory(cur
								.getInt(cur
										.getColumnIndexOrThrow("category")));
						artist.setDescription(cur
								.getString(cur
										.getColumnIndexOrThrow("description")));
						Log.d(TAG, "entity=" + artist);
					} while (cur.moveToNext());
				}

			} finally {
				if (cur != null) {
					cur.close();
				}
				// checkClose runs after each table's query, whether or not the query threw.
				mXiamiArtistDatabase.checkClose();
			}

			AppContext.getInstance().mLockXiamiArtistDatabase.unlock();
		}
	}

	/**
	 * Calls the database's reset while holding the shared lock.
	 */
	public void resetData() {
		AppContext.getInstance().mLockXiamiArtistDatabase.lock();
		mXiamiArtistDatabase.reset();
		AppContext.getInstance().mLockXiamiArtistDatabase.unlock();
	}

	/**
	 * A null where clause deletes all rows of each table, taking the lock once per table. Stored
	 * pages and totals in AppConfig are not touched, so startUpdate would resume past the deleted
	 * rows.
	 */
	public void clearData() {
		String tableNames[] = { "xiami_artist_chinese",
				"xiami_artist_english",
				"xiami_artist_korea",
				"xiami_artist_japanese" };
		for (int i = 0; i < tableNames.length; i++) {
			AppContext.getInstance().mLockXiamiArtistDatabase.lock();
			mXiamiArtistDatabase.delete(tableNames[i], null, null);
			AppContext.getInstance().mLockXiamiArtistDatabase.unlock();
		}
	}

	static XiamiArtistUpdateManager mXiamiArtistUpdateManager;

	/**
	 * Carries the response into the worker's run method, which reads it as mArtists.
	 */
	class UpdateThread extends Thread {

		public UpdateThread(ArtistList artists) {
			this.mArtists = artists;
		}

		ArtistList mArtists;
	}

	public interface OnUpdateListener {
		void onFinish();
	}

	/**
	 * A plain ArrayList, so any lock is up to the callers.
	 */
	public ArrayList<OnUpdateListener> mOnUpdateListenerList = new ArrayList<OnUpdateListener>();

	public void addOnUpdateListener(OnUpdateListener listener) {
		mOnUpdateListenerList.add(listener);
		Log.d(TAG, String.format("addOnUpdateListener size=%d",
				mOnUpdateListenerList.size()));
	}

	public void removeOnUpdateListener(OnUpdateListener listener) {
		mOnUpdateListenerList.remove(listener);
		Log.d(TAG, String.format("removeOnUpdateListener size=%d",
				mOnUpdateListenerList.size()));
	}

	/**
	 * Called from loadArtists when no category has pages left; each listener runs synchronously on
	 * that thread.
	 */
	public void notifyFinish() {
		for (OnUpdateListener listener : mOnUpdateListenerList) {
			listener.onFinish();
		}
	}
}
