package com.minelix.library.file;

import java.io.File;

public class ChFile {
	/**
	 * 路径为 null 时返回 false
	 */
	public static boolean exist(String path) {
		return path != null && new File(path).exists();
	}
}
