/*
 * Builds resized image URLs by rounding a requested size up to the nearest listed size, turning it
 * into a crop suffix, and appending that to the rewritten URL; -1 or sizes above 720 get no
 * suffix.
 */
package com.selvanix.sdk.utils;

import android.text.TextUtils;

public class ImageUtil {
	
	/**
	 * 图片尺寸常量列表
	 */
	private static final int[] IMAGE_SIZES = new int[] { 80, 120, 220, 330, 400, 640,720 };

	/**
	 * 原图尺寸
	 */
	private static final int ORIGIN_SIZE = Integer.MAX_VALUE;

	/**
	 * 图片裁切URL的模板
	 */
	private static final String POSTFIX_TEMP = "@!c-S-S";

	/**
	 * 生成指定尺寸的URL的后缀
	 */
	private static String genPostfix(int size) {
		if (size == ORIGIN_SIZE) {
			return "";
		} else {
			// Both placeholders take the size, so 120 gives "@!c-120-120".
			return POSTFIX_TEMP.replace("S", String.valueOf(size));
		}
	}

	/**
	 * 裁切图片url
	 * @param origImgUrl 图片原始URL
	 * @param requestedSize 期望的尺寸, -1 表示原图
	 * @return 裁切后的URL, origImgUrl为空时返回null
	 */
	public static String transferImgUrl(String origImgUrl, int requestedSize) {
		if (TextUtils.isEmpty(origImgUrl)) {
			return null;
		}

		// 基于requestedSize，得到需要裁切的图片的尺寸
		int outputSize = ORIGIN_SIZE;
		if (requestedSize != -1) {
			for (int i = 0; i < IMAGE_SIZES.length; i++) {
				// Sizes ascend, so the first match is the smallest that fits: 100 becomes 120,
				// while 800 matches none and keeps the original.
				if (requestedSize <= IMAGE_SIZES[i]) {
					outputSize = IMAGE_SIZES[i];
					break;
				}
			}
		}
		return transferImgUrl(origImgUrl, genPostfix(outputSize));
	}

	/**
	 * origImgUrl为服务端的图片原始URL
	 * @param postfix in 图片裁取后缀, 所期望的参数形式为  @!c-100-100 或空字符串(原图)
	 */
	private static String transferImgUrl(String origImgUrl, String postfix) {
		// Removes a "_1.", "_2." or "_3." marker, so "a_2.jpg" becomes "a.jpg".
		String tempUrl = origImgUrl.replaceAll("_[123]\\.", "\\.");
		tempUrl = tempUrl.replace("img.media.example", "pic.media.example");
		return tempUrl + postfix;
	}

}
