/*
 * Persists the downloaded-file list as one JSON string under the DownloadedFiles key, using Gson
 * over the AppConfigBase key-value storage named by getSaveFileName. Reading never returns null:
 * empty, unparsable or missing data yields a new list holding an empty ArrayList.
 */
package com.minelix.solo.util;

import android.content.Context;

import com.minelix.library.file.AppConfigBase;
import com.google.gson.Gson;

import java.util.ArrayList;

public class DownloadedFileConfig extends AppConfigBase
{
	@SuppressWarnings("unused")
	private static final String  TAG = "DownloadedFileConfig";
	protected static DownloadedFileConfig mAppConfig;
	private Gson mGson = new Gson();
	
	public DownloadedFileConfig(Context context)
	{
		super(context);
	}

	public void setDownloadedFiles(DownloadedFileList downloadedFiles)
	{
		setValue("DownloadedFiles", mGson.toJson(downloadedFiles));
	}
	
	public DownloadedFileList getDownloadedFiles()
	{
		DownloadedFileList fileList = null;
		try
		{
			String json = getValue("DownloadedFiles","");
			fileList = mGson.fromJson(json, DownloadedFileList.class);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Covers both a parse exception and Gson returning null for the empty default string, so
		// this method never returns null.
		if (fileList == null)
		{
			fileList = new DownloadedFileList();
			fileList.setDownloadedFiles(new ArrayList<DownloadedFile>());
		}
		return fileList;
	}
	
	@Override
	protected String getSaveFileName()
	{
		return "DownloadedFileConfig";
	}
}
