/*
 * Reads an entire asset through StreamTool and decodes it as UTF-8. Any failure, including a
 * missing file, is logged and returned as null, and the stream is closed in every case.
 */
package com.minelix.library.file;

import android.content.Context;

import com.minelix.library.basis.Log;
import com.minelix.library.util.StreamTool;

import java.io.InputStream;

/**
 * 读取 apk 中 assets 下的文件
 */
public class Assets {
	private static final String TAG = "Assets";
	private Context mContext;

	public Assets(Context context) {
		mContext = context;
	}

	/**
	 * 以 UTF-8 文本返回文件内容，读不到时返回 null
	 */
	public String getAsString(String assetFileName) {
		InputStream in = null;
		try {
			in = mContext.getAssets().open(assetFileName);
			return new String(StreamTool.readInputStream(in), "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "cannot read asset " + assetFileName + ": " + e);
			return null;
		} finally {
			// A failure while closing is ignored, since the content is already built or the error
			// already logged.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
