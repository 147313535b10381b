/*
 * Reports progress file by file: percent done, file count and index, file name, source and
 * destination folders, and speed.
 */
package com.minelix.solo.fileManageUnity;

public interface FileManagerProgressCallback {
	void onProgress(int percent,long totalCount,long currentIndex,String srcFileName, String srcDir ,String dstDir,double speed);
}
