/*
 * Converts between big-endian byte sequences and non-negative long values.
 */
package com.minelix.library.util;

public class Msb{

	/**
	 * Bytes are read most significant first, so {0x01, 0x02} gives 258. Bad arguments give 0.
	 */
	public static long toULong(byte[] data, int offset, int len){
        if(data == null || offset < 0 || data.length < (offset+len) || len == 0){
            return 0;
        }
		long ret = (long)(data[offset] & 0xff);
		for(int i = 1; i<len; i++){
			ret = (ret<<8)+(long)(data[offset+i] & 0xff);
		}
		return ret;
	}

    public static byte[] fromULong(long a, int bytes_len) {
        if(bytes_len<=0 || a < 0){
            return null;
        }
        byte[] ret = new byte[bytes_len];
        int last = bytes_len-1;
        long base = 256;
        // largest value that fits into bytes_len bytes
        long chk = bytes_len >= 8 ? Long.MAX_VALUE : (base << (last*8))-1;
        // A value that is too large keeps its most significant bytes: 0x12345 into 2 bytes shifts
        // to 0x123, giving {0x01, 0x23}.
        while(a>chk){
            a >>=8;
        }
        for(int i = bytes_len-1; i>=0; i--){
            ret[i] = (byte)(0xff & a);
            a >>= 8;
        }

        return ret;
    }
}
