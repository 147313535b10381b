/*
 * Static helpers for hex text and byte arrays, null-tolerant string comparison and trimming, and
 * splitting of file names, paths, URLs and device SSIDs around '.', '/', '?' and '-'.
 * hexStringToBytes and bytesToHexString use hexCharToInt and intToHexChar for single digits, and
 * getPostfixOfUrl chains getSuffixOfUrl, getLastName and getPostfix. getPrefix, getPostfix,
 * getLastName and getPath return null when the input or the separator is missing.
 */
package com.minelix.library.text;

public class Str{
	private static final String TAG = "Str";

    /**
     * Converts two hex digits per byte, high digit first, and the length rounds up. An odd-length
     * "ABC" gives 0xAB, 0xC0, with the lone last digit as a high nibble. Non-hex characters count
     * as 0, and null or empty input gives null.
     */
    public static byte[] hexStringToBytes(String str){
		if(str == null||str.equals("")){
			return null;
		}
		int len = (str.length()+1)/2;
        byte[] b = new byte[len];
		for(int i =0;i<len;i++){
            byte a = 0x0;
            int high, low;
            int offset = i*2;
			high = hexCharToInt(str.charAt(offset));
            a = (byte) (high << 4);
            if((offset+1)< str.length()){
                // cover the condition of low letter
                low = hexCharToInt(str.charAt(offset + 1));
                a |= (byte) (low);
            }
            b[i] = a;
		}
		return b;
	}
	
	/**
	 * Emits two uppercase digits per byte. The sign-extended shift of a negative byte is masked by
	 * intToHexChar, so byte 0xAB (-85) >> 4 = -6 becomes 0xA and the output is "AB". Null or empty
	 * input gives null.
	 */
	public static String bytesToHexString(byte[] b){
		if(b==null||b.length==0){
			return null;
		}
		char[] c = new char[b.length*2];
		for(int i = 0;i<b.length;i++){
            byte bb = b[i];
            int offset = i * 2;
			c[offset] = intToHexChar(bb >> 4);
			c[offset + 1] = intToHexChar(bb & 0xf);
		}
		return new String(c);
	}
    /**
     * Two nulls are equal and one null is not; otherwise the lengths must match and so must the
     * chars at every index.
     */
    public static boolean isEqual(char[] a, char[] b) {
        if (b == null) {
            if (a == null) {
                return true;
            } else {
                return false;
            }
        } else {
            if (a == null) {
                return false;
            }
        }
        if (a.length != b.length) {
            return false;
        } else {
            boolean isEqual = true;
            for (int i = 0; i < a.length; i++) {
                if (a[i] != b[i]) {
                    isEqual = false;
                    break;
                }
            }
            return isEqual;
        }
    }
    
    /**
     * Unlike String.equals, null and "" count as equal, so isEqual(null, "") is true while
     * isEqual(null, "a") is false.
     */
    public static boolean isEqual(String a, String b){
        if(a == null){
            if(b == null){
                return true;
            }else{
                if(b.length() == 0){
                    return true;
                }else{
                    return false;
                }
            }
        } else {
            if(b == null) {
                if(a.length() == 0){
                    return true;
                }else{
                    return false;
                }
            }
        }
        
        if(a.length() != b.length()){
            return false;
        }else{
            return a.equals(b);
        }
	}

    /**
     * Same null and empty rule as isEqual, with case ignored through compareToIgnoreCase.
     */
    public static boolean isEqualIgnoreCase(String a, String b) {
        if (a == null) {
            if (b == null) {
                return true;
            } else {
                if (b.length() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            if (b == null) {
                if (a.length() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        if (a.length() != b.length()) {
            return false;
        } else {
            return a.compareToIgnoreCase(b) == 0;
        }
    }

    /**
     * A null array gives false, but an empty array gives true because no element differs.
     */
    public static boolean isAllEqual(char[] a, char v) {
		if(a == null){
			return false;
		}
		boolean flag = true;
		for(int i = 0; i<a.length;i++){
			if(a[i]!=v) {
				flag = false;
				break;
			}
		}
        
		return flag;
	}
    
    public static boolean isEmpty(String a){
        if((a == null)||a.equals("")){
            return true;
        }else{
            return false;
        }
    }

    public static String trim(String v){
        if(v != null){
            return v.trim();
        }
        return v;
    }

    /**
     * Strips only trailing NUL (char 0) characters. For "ab\0\0", end stops at index 1 and "ab" is
     * returned, while a string of only NULs gives "".
     */
    public static String trim0(String v) {
        if (v == null) {
            return v;
        } else {
            int end = v.length() - 1;
            for (; end >= 0; end--) {
                char ch = v.charAt(end);
                if (ch == 0) {
                } else {
                    break;
                }
            }

            if (end == v.length() - 1) {
                return v;
            } else {
                return v.substring(0, end + 1);
            }
        }
    }
    
    /**
     * Text before the last dot, so "a.b.txt" gives "a.b"; no dot gives null.
     */
    public static String getPrefix(String v) {
        if (v == null) {
            return null;
        }
        int pos = v.lastIndexOf(".");
        if (pos == -1) {
            return null;
        } else {
            return v.substring(0, pos);
        }
    }

    /**
     * start must not exceed the last dot's index, or substring throws
     * StringIndexOutOfBoundsException.
     */
    public static String getPrefix(int start, String v) {
        if (v == null) {
            return null;
        }
        int pos = v.lastIndexOf(".");
        if (pos == -1) {
            return null;
        } else {
            return v.substring(start, pos);
        }
    }

    /**
     * Text after the last dot, so "a.b.txt" gives "txt" and "a." gives "".
     */
    public static String getPostfix(String v) {
        if (v == null) {
            return null;
        }
        int pos = v.lastIndexOf(".");
        if (pos == -1) {
            return null;
        } else {
            return v.substring(pos + 1, v.length());
        }
    }

    /**
     * Text after the last slash; a name with no slash gives null, not the name itself.
     */
    public static String getLastName(String v) {
        if (v == null) {
            return null;
        }
        int pos = v.lastIndexOf("/");
        if (pos == -1) {
            return null;
        } else {
            return v.substring(pos + 1, v.length());
        }
    }

    /**
     * A slash at index 0 also gives null, so "/a" has no path while "x/a" gives "x".
     */
    public static String getPath(String v) {
        if (v == null) {
            return null;
        }
        int pos = v.lastIndexOf("/");
        if (pos == -1) {
            return null;
        } else if (pos == 0) {
            return null;
        } else {
            return v.substring(0, pos);
        }
    }
    
    public static String getPostfixOfUrl(String url, String def) {
        String ret = null;
        if (isEmpty(url)) return ret;

        String urlSimple = getSuffixOfUrl(url);
        String lastName = getLastName(urlSimple);
        ret = getPostfix(lastName);

        if (ret != null) {
            return ret;
        } else {
            return def;
        }
    }

    public static String getSuffixOfUrl(String url) {
        String ret = null;
        if (isEmpty(url)) return ret;

        int pos = url.indexOf("?");
        if (pos != -1) {
            ret = url.substring(0, pos);
        } else {
            ret = url;
        }
        return ret;
    }


    /**
     * Returns the text before the first '-'. A missing or leading '-' returns the whole ssid, and
     * null or empty input gives "".
     */
    public static String getDevicePrefixSSID(String ssid) {
        // such as utc-xxxxxxxxxxxxxxx , utc is the prefix, xxxxxx is the sequence
        if (ssid==null || isEmpty(ssid)) return "";

        int pos = ssid.indexOf("-");
        if(pos>0){
            return ssid.substring(0,pos);
        }

        return ssid;
    }

    /**
     * Returns the text after the first '-'. Null or empty input gives null, and a missing or
     * leading '-' gives "".
     */
    public static String getDeviceSSIDSequence(String ssid) {
        // such as utc-xxxxxxxxxxxxxxx , utc is the prefix, xxxxxx is the sequence
        if (ssid==null || isEmpty(ssid)) return null;

        String result = "";
        int pos = ssid.indexOf("-");
        if(pos>0){
            return ssid.substring(pos+1,ssid.length());
        }

        return result;
    }
    
    /**
     * Any character outside 0-9, a-f and A-F maps to 0.
     */
    public static int hexCharToInt(char c) {
        int ret = 0;
        if (c >= '0' && c <= '9') {
            ret += c - '0';
        } else if (c >= 'a' && c <= 'f') {
            ret += c - 'a' + 10;
        } else if (c >= 'A' && c <= 'F') {
            ret += c - 'A' + 10;
        }
        return ret;
    }

    /**
     * Only the low four bits are used, so 0x1B gives 'B'; letters come out uppercase.
     */
    public static char intToHexChar(int i) {
        char ret = '0';
        i = i & 0xf;
        if (i <= 9) {
            ret = (char) ('0' + i);
        } else if (i >= 10 && i <=15) {
            ret = (char)('A'+ (i-10));
        }
        return ret;
    }
}
