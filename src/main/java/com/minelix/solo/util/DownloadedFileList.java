/*
 * Gson-serialisable wrapper around the list of downloaded files, written under the
 * downloaded_files key. toString prints one entry per line between brackets, using each entry's
 * own toString.
 */
package com.minelix.solo.util;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class DownloadedFileList implements Serializable
{
	@SerializedName("downloaded_files")
	private List<DownloadedFile> downloadedFiles;

	public List<DownloadedFile> getDownloadedFiles()
	{
		return downloadedFiles;
	}

	public void setDownloadedFiles(List<DownloadedFile> downloadedFiles)
	{
		this.downloadedFiles = downloadedFiles;
	}
	
	public String toString()
	{
		String s = "DownloadedFileList[\n";
		Iterator<DownloadedFile> itVarList = downloadedFiles.iterator();
		while (itVarList.hasNext())
		{
			DownloadedFile varItem = itVarList.next();
			s = s + varItem + "\n"; 
		}
		s = s + "]\n";
		return s;
	}
}
