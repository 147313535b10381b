/*
 * Integer codes naming where a song or list comes from, from -1 for other sources up to 5, plus
 * one string tag.
 */
package com.minelix.solo.util;

public class SOURCE_TYPE {
	//其他来源
	public static final int SOURCE_TYPE_OTHER = -1;
	//来源手机
	public static final int SOURCE_TYPE_PHONE = 0;
	//来源SOLO机
	public static final int SOURCE_TYPE_DEVICE = 1;
	//来源虾米界面
	public static final int SOURCE_TYPE_XIAMI = 2;
	//来源虾米界面
	public static final int SOURCE_TYPE_XM = 3;
	//来源HIFI界面
	public static final int SOURCE_TYPE_HIFI = 4;
	//来源统一外链界面标示
	public static final int SOURCE_TYPE_IDADDY = 5;
	//虾米标识
	public static final String SOURCE_TYPE_COMMENT_XIAMI = "xiami";
}
