/*
 * Builds signed request URLs. generatorUrl adds an apikey entry to the query, sorts the entries by
 * key and URL-encodes them. It then signs a punctuation-stripped copy with HMAC-SHA1 and Base64.
 * The static key and device number apply process-wide and must be set through the setters before
 * any thread calls generatorUrl.
 */
package com.minelix.solo.hifi.util;

import com.minelix.library.network.HttpUtilHeadBase;

import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HttpUtil extends HttpUtilHeadBase {
    private static final String TAG = "HttpUtil";
    public static String mSecretKey;
    public static String mDeviceNo;

    public static String StringFilter(String str) throws PatternSyntaxException {
        // Removes every character in this class, including ASCII and full-width punctuation,
        // whitespace, and the =, & and + of encoded queries; for example "a=x+y" becomes "axy".
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？\\s*|\t|\r|\n]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * Returns the Base64 of HMAC-SHA1 over data keyed by key, with both turned into bytes in the
     * platform default charset; algorithm and key failures are rethrown unchecked.
     */
    public static String generator(String data, String key)
            throws java.io.UnsupportedEncodingException,
            IllegalStateException {
        String weather = "";
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA1"));
            byte[] rawHmac = mac.doFinal(data.getBytes());
            weather = new String(Base64Util.encode(rawHmac));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Problems calculating HMAC", e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException("Problems calculating HMAC", e);
        }
        return weather;
    }

    /**
     * @param secretKey 计算签名用的秘钥
     */
    public static void setSecretKey(String secretKey) {
        mSecretKey = secretKey;
    }

    /**
     * @param deviceNo 设备序列号
     */
    public static void setDeviceNo(String deviceNo) {
        mDeviceNo = deviceNo;
    }

    public String generatorUrl() throws Exception {

        String retSign=null;
        if (mUrlBase == null) {
            throw new Exception("网址为空");
        }
        if (mSecretKey == null) {
            throw new Exception("秘钥为空");
        }
        if (mDeviceNo == null) {
            throw new Exception("设备号为空");
        }

        ArrayList<InnerKeyValue> arrayList = null;

        String query = "";
        if (mQuery != null) {
            if (mQuery.get("apikey") != null) {
                throw new Exception("不应包含键apikey");
            }
            if (mQuery.get("signature") != null) {
                throw new Exception("不应包含键signature");
            }
            arrayList = convertMapToList(mQuery);
        } else {
            arrayList = new ArrayList<>();
        }
        arrayList.add(new InnerKeyValue("apikey", mDeviceNo));
        // The sort uses case-sensitive String order, so "Z" keys come before "a" keys.
        Collections.sort(arrayList, new Comparator<InnerKeyValue>() {
            @Override
            public int compare(InnerKeyValue o1, InnerKeyValue o2) {
                return o1.key.compareTo(o2.key);
            }
        });

        StringBuilder builder = new StringBuilder();
        boolean isFirst = true;
        for (InnerKeyValue keyValue : arrayList) {
            if (!isFirst) {
                builder.append("&");
            } else {
                isFirst = false;
            }
            builder.append(keyValue.key);
            builder.append("=");
            // Values must be non-null; form encoding turns a space into "+", and a failed encoding
            // keeps the raw value.
            String value = keyValue.value.toString();
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            builder.append(value);
        }
        query = builder.toString();

        // The signed text is the filtered query: {b=2, a="x y"} with device D gives
        // "a=x+y&apikey=D&b=2", which is signed as "axyapikeyDb2", while the URL carries the
        // unfiltered form.
        String queryFilter = StringFilter(query);
        try {
            retSign = generator(queryFilter, mSecretKey);
            // Filtering the Base64 result drops its "+", "/" and "=" characters; if signing
            // throws, retSign keeps its previous value.
            retSign = StringFilter(retSign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mUrlBase + "?" + query + "&signature=" + retSign;
    }
}
