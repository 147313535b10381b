/*
 * Diagnostic screen whose numbered buttons each run one check through the app context. The checks
 * log the phone playlist, print the music scan database, show an InfoDialogFragment that counts
 * down and closes itself, log every row of music_scan_file, and call showErrorMessage with a
 * non-null and then a null first argument. listFiles and FileFilter1 count the music files
 * directly under a folder into mOriFolderInfo.
 */
package com.minelix.solo.fragment;

import android.database.Cursor;
import android.view.View;

import com.minelix.library.basis.Log;
import com.minelix.library.widget.PostToast;
import com.minelix.solo.R;
import com.minelix.solo.util.DownloadedFileManager;
import com.minelix.solo.util.MusicScanDatabase;
import com.minelix.solo.util.MusicScanEntity;
import com.minelix.solo.util.MusicSuffix;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class MainTestFragment extends BaseSupportFragment {
	private static final String TAG = "MainTestFragment";
	private boolean mLoading = false;

	//是否执行过onResume
	private boolean first;

	PostToast mPostToast;

	DownloadedFileManager mDownloadedFileManager;

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_xm_test;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		mPostToast = new PostToast(getActivity());
		mDownloadedFileManager = mAppContext.mDownloadedFileManager;
		InitAllView(view);
	}

	protected void InitAllView(View view){
		first = true;
		
		view.findViewById(R.id.btn_1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "FavoriteTrackList =" + mAppContext.mPhonePlaylistManager.getPlaylist());
			}
		});
		
		view.findViewById(R.id.btn_2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String str = null;
				str.length();
			}
		});
		
		view.findViewById(R.id.btn_3).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAppContext.mMusicScanManager.printDatabase();
			}
		});
		
		view.findViewById(R.id.btn_4).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InfoDialogFragment dlg = new InfoDialogFragment();
				dlg.setHasOkButton(true);
				dlg.setHasCancelButton(true);
				// setShowTimeout comes before setSelfDestroy, so its startTiming call sees
				// mTimeout 0 and posts nothing. setSelfDestroy(5000) then starts the ticks, the
				// label runs from 5 down to 0, and onTimeout is logged when the dialog closes
				// itself.
				dlg.setShowTimeout(true);
				dlg.setOnTimeoutListener(new InfoDialogFragment.OnTimeoutListener() {
					
					@Override
					public void onTimeout() {
						Log.d(TAG, "onTimeout");
					}
				});
				dlg.setSelfDestroy(5000);
				dlg.show(mFragmentManager);
			}
		});
		
		view.findViewById(R.id.btn_5).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "query");
				MusicScanDatabase database = new MusicScanDatabase(getActivity());

				// Queries music_scan_file with the MusicScanEntity projections;
				// getColumnIndexOrThrow throws if _id or file is not among the returned columns,
				// and the cursor is closed after the loop.
				Cursor cursor = database.query("music_scan_file", MusicScanEntity.projections, null, null, null);
				if ( null != cursor ){
					if (cursor.moveToFirst()){
						do{
							int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
							String file = cursor.getString(cursor.getColumnIndexOrThrow("file"));
							Log.d(TAG, "id="+id+",file="+file);
						}while(cursor.moveToNext());
					}
				}
				if ( null != cursor){
					cursor.close();
				}
			}
		});
		
		view.findViewById(R.id.btn_6).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "query2");
				String str = null;
				str.length();
				
			}
		});

		view.findViewById(R.id.btn_7).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAppContext.showErrorMessage("123","456");
			}
		});

		view.findViewById(R.id.btn_8).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same call with a null first argument, to see how showErrorMessage handles it.
				mAppContext.showErrorMessage(null,"456");
			}
		});

	}

	@Override 
	public void onResume() { 
		super.onResume();

		if ( true == first ){
			first = false;
		}
	}

	@Override
	public void onPause() { 
		super.onPause(); 
	}

	@Override
	public void onDestroy() { 
		super.onDestroy(); 
	}
	
	/**
	 * Accepts only files MusicSuffix recognises. A subdirectory is listed with a new filter, which
	 * logs its music files, but the subdirectory itself is rejected, so its files never reach the
	 * caller's count.
	 */
	class FileFilter1 implements FileFilter{

		@Override
		public boolean accept(File pathname) {
			if ( pathname.isDirectory() ){
				/*递归扫描子目录，结果不计入*/
				pathname.listFiles(new FileFilter1());
				return false;
			}
			else if ( MusicSuffix.isMusicFile(pathname.getAbsolutePath()) ){
				Log.d(TAG, "find "+pathname.getAbsolutePath());
				return true;
			}
			return false;
		}
		
	}
	ArrayList<FolderInfo> mOriFolderInfo = new ArrayList<FolderInfo>();
	/**
	 * Example: a root holding 3 music files and one subfolder with 10 adds a single
	 * FolderInfo(rootpath, 3). No entry is added when nothing matches, or when listFiles returns
	 * null because rootpath is not a readable directory.
	 */
	public void listFiles(String rootpath){
		mOriFolderInfo.clear();
		Log.d(TAG, "start scan");
		File dir = new File(rootpath);
		File[] files = dir.listFiles(new FileFilter1());
		if ( null != files && 0 != files.length ){
			mOriFolderInfo.add(new FolderInfo(rootpath,files.length));
		}

		Log.d(TAG, "end scan");
	}
	
	/**
	 * One scanned folder and the number of music files directly inside it.
	 */
	class FolderInfo{
		public String path;
		public int subCounts;
		public FolderInfo(String path,int subCounts){
			this.path = path;
			this.subCounts = subCounts;
		}
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
}
