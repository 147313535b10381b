/*
 * Classifies a playback source string into one of the URL_TYPE codes and, for files served from
 * the phone, maps the address back to a local path. parse tests fixed prefixes first, then needs a
 * valid java.net.URL and a local address, read from AppContext or found with getLocalIpAddress and
 * cached there, before it compares hosts and host substrings. mapToSourceType then turns a parse
 * result into a SOURCE_TYPE value.
 */
package com.minelix.solo.util;

import com.minelix.dms500.AppContext;
import com.minelix.dms500phone.upnp.utils.MD5Util;
import com.minelix.dms500phone.upnp.utils.StringUtils;
import com.minelix.library.basis.Log;
import com.minelix.library.text.Str;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class UrlParse {
	private static final String TAG = "UrlParse";
	/**
	 * Stays null for empty input, airplay sources and every early failure; otherwise holds the
	 * source or the mapped local path.
	 */
	public String url = null;
	/**
	 * Every early return keeps this default except the prefix cases.
	 */
	public int type = URL_TYPE_Null;

	public static UrlParse parse(String src) {
		UrlParse result = new UrlParse();
		if (Str.isEmpty(src))
		{
			return result;
		}
		
		// for startwith usb InternalStorage, no need to parse
		if (src.indexOf("usb") == 0) {
			result.type = URL_TYPE_DEVICE;
			result.url = src;
			return result;
		} else if (src.indexOf("InternalStorage") == 0) {
			result.type = URL_TYPE_DEVICE;
			result.url = src;
			return result;
		} else if (src.indexOf("airplay") == 0) {
			// An airplay source sets only the type; url stays null.
			result.type = URL_TYPE_AIRPLAY;
			return result;
		}
		
		URL url = null;
		try {
			url = new URL(src);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// A string that java.net.URL rejects, such as "abc/def" with no protocol, ends here as
		// URL_TYPE_Null.
		if (url == null) {
			Log.e(TAG, "cannot get url of " + src);
			return result;
		}
		
		// Without any local IPv4 address the result stays URL_TYPE_Null even for http sources,
		// because this check runs before host classification.
		InetAddress addrPhone = AppContext.getInstance().mAddrPhone;
		if (addrPhone == null) {
			Log.e(TAG, "cannot get addrPhone");
			addrPhone = UrlParse.getLocalIpAddress();
			if (addrPhone == null) {
				return result;
			}
			// Cached so later calls skip the interface scan.
			AppContext.getInstance().mAddrPhone = addrPhone;
		}
		boolean isPhone = addrPhone != null && Str.isEqual(url.getHost(), addrPhone.getHostAddress());
		if (isPhone) {
			result.type = URL_TYPE_PHONE;
			// The path goes through getPrefixPath and convertMD5; a null back means no mapped
			// file, and the result keeps URL_TYPE_PHONE with a null url.
			String uri = MD5Util.convertMD5(StringUtils.getPrefixPath(result.type, url.getPath()));
			if (uri != null) {
				uri +=  StringUtils.getSuffixName(src);
			} else {
				Log.e(TAG, "cannot find file of " + StringUtils.getPrefixPath(result.type, url.getPath()));
				return result;
			}
			Log.d(TAG, "mapped uri=" + uri);
			if (uri.indexOf("file://") == 0) {
				uri = uri.substring(new String("file://").length());
			}
			Log.d(TAG, "trimed mapped uri=" + uri);
			result.url = uri;	
		} else if (src.indexOf("http") != 0) {
			result.type = URL_TYPE_Unknown;
			result.url = src;
		} else {
			// Substring tests run in this order and the first hit wins; contains matches anywhere
			// in the string, including the query part.
			if (src.contains("selvanix.com") || src.contains("alicdn.com")) {
				result.type = URL_TYPE_XIAMI;
			} else if (src.contains("fdfs.xmcdn.com")) {
				result.type = URL_TYPE_XM_Music;
			} else if (src.contains("live.xmcdn.com")) {
				result.type = URL_TYPE_XM_Radio;
			} else if (src.contains("zhenxian.fm") || src.contains("hifiok.com")) {
				result.type = URL_TYPE_HIFI;	
			} else if (src.contains("open.idaddy.cn")) {
				result.type = URL_TYPE_IDADDY;
			} else {
				result.type = URL_TYPE_OtherNetwork;
			}
			result.url = src;
		}
		return result;
	}
	
	/**
	 * Codes stored in type; parse can produce each of them.
	 */
	public final static int  URL_TYPE_Null  = 0;
	public final static int  URL_TYPE_PHONE = 1;
	public final static int  URL_TYPE_DEVICE = 2;
	public final static int  URL_TYPE_XIAMI = 3;
	public final static int  URL_TYPE_XM_Music = 4;
	public final static int  URL_TYPE_XM_Radio = 5;
	public final static int  URL_TYPE_OtherNetwork = 6;
	public final static int  URL_TYPE_Unknown = 7;
	public final static int  URL_TYPE_HIFI = 8;
	public final static int  URL_TYPE_AIRPLAY = 9;
	public final static int  URL_TYPE_IDADDY = 101;
	
	// maps the url type to a source type; -1 when there is none
	public static int mapToSourceType(UrlParse urlParse) {
		// Null, Unknown, OtherNetwork and AIRPLAY have no branch and stay SOURCE_TYPE_OTHER, while
		// both XM codes share SOURCE_TYPE_XM; urlParse must not be null.
		int sourceType = SOURCE_TYPE.SOURCE_TYPE_OTHER;
		if (urlParse.type == UrlParse.URL_TYPE_XIAMI) {
			sourceType = SOURCE_TYPE.SOURCE_TYPE_XIAMI;
		} else if (urlParse.type == UrlParse.URL_TYPE_HIFI) {
			sourceType = SOURCE_TYPE.SOURCE_TYPE_HIFI;
		} else if ((urlParse.type == UrlParse.URL_TYPE_XM_Music) || (urlParse.type == UrlParse.URL_TYPE_XM_Radio)) {
			sourceType = SOURCE_TYPE.SOURCE_TYPE_XM;
		} else if ((urlParse.type == UrlParse.URL_TYPE_DEVICE)) {
			sourceType = SOURCE_TYPE.SOURCE_TYPE_DEVICE;
		} else if (urlParse.type == UrlParse.URL_TYPE_PHONE) {
			sourceType = SOURCE_TYPE.SOURCE_TYPE_PHONE;
		} else if (urlParse.type == UrlParse.URL_TYPE_IDADDY) {
			sourceType = SOURCE_TYPE.SOURCE_TYPE_IDADDY;
		}
		return sourceType;
	}

    // 取本机第一个非回环的IPv4地址
    public static InetAddress getLocalIpAddress(){
        try {
            // Interfaces and addresses are walked in the order the platform returns them, so that
            // order decides which address wins; null when none qualifies or the scan throws.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // The textual form is tested, so IPv6 addresses are skipped.
                    if (!inetAddress.isLoopbackAddress()&&
                            InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        return inetAddress ;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("WifiPreference IpAddress", ex.toString());
        }
        return null ;
    }
}
