package com.minelix.solo.fileManageTask;

import java.io.UnsupportedEncodingException;

/**
 * FTP 任务共用的小工具
 */
public class FtpTaskUtil {
	/**
	 * 把路径的 UTF-8 字节按 ISO-8859-1 重新组成字符串，供 FTP 命令使用
	 */
	public static String getStringUtf8ToISO8859(String str) {
		if (str == null) {
			return null;
		}
		try {
			return new String(str.getBytes("UTF-8"), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}
}
