package com.minelix.solo.util;

/**
 * 扫描表 music_scan_file 的列(见 MusicScanDatabase)
 */
public class MusicScanEntity
{
	public static final String[] projections = {"_id", "file"};
}
