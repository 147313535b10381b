/*
 * Base64-encodes bytes with NO_WRAP, so the output has no line breaks.
 */
package com.minelix.solo.hifi.util;

import android.util.Base64;

/**
 * 签名用的Base64编码
 */
public class Base64Util {
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
