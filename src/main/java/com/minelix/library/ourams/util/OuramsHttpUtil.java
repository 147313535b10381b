/*
 * Builds the final signed request URL for OuramsRequestThread from the base URL and query
 * inherited from HttpUtilHeadBase, plus two static settings. setSecretKey and setDeviceNo must be
 * called before any request, because generatorUrl throws while either is null. The signature
 * covers only the sorted, URL-encoded query string; the base URL, headers and body are not signed.
 */
package com.minelix.library.ourams.util;

import android.util.Base64;

import com.minelix.library.network.HttpUtilHeadBase;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 生成带签名的网址：查询参数加上 apikey（设备号）按键排序，去掉标点和空白后
 * 用秘钥算 HMAC-SHA1，Base64 后同样去掉标点作为 signature。设备号和秘钥为静态，所有请求共用。
 */
public class OuramsHttpUtil extends HttpUtilHeadBase {
	/**
	 * A character class of ASCII and full-width punctuation plus whitespace. Every match is
	 * removed from the string before signing and from the Base64 result.
	 */
	private static final String FILTER = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？\\s*|\t|\r|\n]";
	/**
	 * Static and package-visible, so OuramsRequestThread can check both values before locking; one
	 * value is shared by all instances and threads.
	 */
	static String mSecretKey;
	static String mDeviceNo;

	public static void setSecretKey(String secretKey) {
		mSecretKey = secretKey;
	}

	public static void setDeviceNo(String deviceNo) {
		mDeviceNo = deviceNo;
	}

	public static String getDeviceNo() {
		return mDeviceNo;
	}

	private static String filter(String str) {
		return str.replaceAll(FILTER, "").trim();
	}

	public String generatorUrl() throws Exception {
		if (mUrlBase == null) {
			throw new Exception("网址为空");
		}
		if (mSecretKey == null) {
			throw new Exception("秘钥为空");
		}
		if (mDeviceNo == null) {
			throw new Exception("设备号为空");
		}
		ArrayList<InnerKeyValue> list = mQuery != null ? convertMapToList(mQuery) : new ArrayList<InnerKeyValue>();
		for (InnerKeyValue keyValue : list) {
			// Caller keys named apikey or signature are rejected, because this method adds those
			// keys itself and a duplicate would change what is signed.
			if (keyValue.key.equals("apikey") || keyValue.key.equals("signature")) {
				throw new Exception("不应包含键" + keyValue.key);
			}
		}
		list.add(new InnerKeyValue("apikey", mDeviceNo));
		// String.compareTo is case-sensitive, so uppercase keys sort first; for example, "Z" comes
		// before "apikey".
		Collections.sort(list, new Comparator<InnerKeyValue>() {
			@Override
			public int compare(InnerKeyValue o1, InnerKeyValue o2) {
				return o1.key.compareTo(o2.key);
			}
		});

		StringBuilder query = new StringBuilder();
		for (InnerKeyValue keyValue : list) {
			if (query.length() > 0) {
				query.append("&");
			}
			// URLEncoder turns a space into +, so the value "a b" is sent as a+b.
			query.append(keyValue.key).append("=").append(URLEncoder.encode(keyValue.value, "UTF-8"));
		}

		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(mSecretKey.getBytes("UTF-8"), "HmacSHA1"));
		// Only the signed copy is filtered; the query placed in the URL keeps its =, & and %
		// escapes.
		byte[] rawHmac = mac.doFinal(filter(query.toString()).getBytes("UTF-8"));
		// NO_WRAP avoids line breaks, and the filter then strips the +, / and = that Base64 can
		// produce, leaving only letters and digits.
		String sign = filter(Base64.encodeToString(rawHmac, Base64.NO_WRAP));
		return mUrlBase + "?" + query + "&signature=" + sign;
	}
}
