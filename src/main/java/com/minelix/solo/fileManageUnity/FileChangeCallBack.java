/*
 * Receives notice of a single file deleted, copied or moved, by its path or paths.
 */
package com.minelix.solo.fileManageUnity;

public interface FileChangeCallBack {
	void OnFileDelete(String path);
	void OnFileCopy(String srcPath,String dstPath);
	void OnFileMove(String srcPath,String dstPath);
}
