/*
 * Converts between a 0 to 100 volume and a 0 to 30 scale. Stepping up or down works on the rounded
 * scale value; for example volumeUp(50) maps to 15, steps to 16, and returns 53.
 */
package com.minelix.solo.util;

public class VolumeMap {
	private static final String TAG = "VolumeMap";
	private static int MAX_MAP = 30;
	
	// 将0~100的音量映射到0~MAX_MAP
	public static int mapSmall(int volume) {
		// Truncates, so mapSmall(99) gives 29, while mapBig(99) rounds to 30.
		return (volume * MAX_MAP)/100;
	}
	
	public static int mapBig(int volume) {
		return (int) (volume * MAX_MAP / 100.0F + 0.5);
	}
	
	// 将0~MAX_MAP的值映射回0~100并四舍五入
	public static int fromMap(int volume) {
		return (int) ((double) (volume * 100.0F / MAX_MAP) + 0.5);
	}
	
	public static int volumeUp(int volume) {
		int vb = mapBig(volume);
		
		if (vb < MAX_MAP) {
			vb++;
		}
		return fromMap(vb);
	}
	
	public static int volumeDown(int volume) {
		int vb = mapBig(volume);
		
		if (vb > 0) {
			vb--;
		}
		
		return fromMap(vb);
	}
}
