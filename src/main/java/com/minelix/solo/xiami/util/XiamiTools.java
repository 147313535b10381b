/*
 * Rewrites an image URL through the SDK's ImageUtil using XIAMI_IMAGE_QUALITY, a mutable static
 * that each later call reads.
 */
package com.minelix.solo.xiami.util;

import com.selvanix.sdk.utils.ImageUtil;

public class XiamiTools {
	public static int XIAMI_IMAGE_QUALITY = 640;
	
	public static String changeHighQualityImageUrl(final String url) {
		return ImageUtil.transferImgUrl(url, XiamiTools.XIAMI_IMAGE_QUALITY);
	}
}
