/*
 * A separate type for Alipay signing requests that adds no behavior; subclasses still implement
 * onProcessJsonString and onFailure.
 */
package com.minelix.library.ourams.util;

import java.util.HashMap;

/**
 * 支付宝订单签名接口的请求，发送和签名方式与 OuramsRequestThread 相同
 */
public abstract class OuramsAlipayRequestThread extends OuramsRequestThread {
	public OuramsAlipayRequestThread(String urlBase, HashMap<String, Object> query, boolean isHttpPost,
			HashMap<String, Object> httpHead, HashMap<String, Object> httpBody) {
		super(urlBase, query, isHttpPost, httpHead, httpBody);
	}
}
