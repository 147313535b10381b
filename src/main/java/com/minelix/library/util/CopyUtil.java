/*
 * Null-safe int array copy limited to the shorter length; copying a 5-element src into a 3-element
 * dst copies 3 values.
 */
package com.minelix.library.util;

public class CopyUtil {
	/**
	 * 把 src 复制到 dst（目标在前，同 memcpy），只复制两者都有的长度
	 */
	public static void copy(int[] dst, int[] src) {
		if (dst == null || src == null) {
			return;
		}
		System.arraycopy(src, 0, dst, 0, Math.min(dst.length, src.length));
	}
}
