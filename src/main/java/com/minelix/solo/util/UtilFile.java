/*
 * Reads and writes whole text files in a chosen charset, reporting failure as null or false
 * instead of throwing, and builds lyric file names. Callers pass ENCODE_UTF_8, ENCODE_GBK or
 * another charset name Java supports.
 */
package com.minelix.solo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class UtilFile {
	public static final String ENCODE_UTF_8 = "UTF-8";
	public static final String ENCODE_GBK = "GBK";
	
	
	public static String readFile(String filePath, String encode) {
		String fileContent = null;
		FileInputStream fis = null;
		try {
			InputStreamReader in;
			fis = new FileInputStream(filePath);
			in = new InputStreamReader(fis, encode);
			StringBuffer sb = new StringBuffer();
			
			while(in.ready()) {
				sb.append((char)in.read());
			}  
			in.close();
			fileContent = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			fileContent = null;
		} catch (Throwable e) {
			fileContent = null;
		} finally {
			// fis is closed here too, so the file is released even when reading throws before
			// in.close.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
	
		return fileContent;
	}
	
	public static boolean writeFile(String filePath, String content, String encode) {
		boolean res = false;
		FileOutputStream fos = null;

		try {
			OutputStreamWriter out;
			// Opening without append replaces any existing content.
			fos = new FileOutputStream(filePath);
			out = new OutputStreamWriter(fos, encode);
			// A null content throws here, and the Throwable catch turns that into false.
			out.write(content.toCharArray());
			out.flush();
			out.close();
			res = true;
		} catch (IOException e) {
			e.printStackTrace();
			res = false;
		} catch (Throwable e) {
			res = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return res;
	}
	
	public static boolean isFileExist(String filePath) {
		boolean result = false;
		if (filePath != null && !filePath.isEmpty()) {
			File file = new File(filePath);
			result = file.exists();
		}
		return result;
	}
	
	public static String getLrcFilaName(String fileName, String encode) {
		// "song" with "GBK" gives "song_GBK.lrc"; getLrcRelFileName builds the same name ending in
		// .rel.
		return fileName + "_" + encode + ".lrc";
	}
	
	public static String getLrcRelFileName(String fileName, String encode) {
		return fileName + "_" + encode + ".rel";
	}
}
