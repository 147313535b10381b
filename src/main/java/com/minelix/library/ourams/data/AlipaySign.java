/*
 * Read-only response holder pairing the result string with the returned order signature.
 */
package com.minelix.library.ourams.data;

/**
 * 支付宝订单签名应答
 */
public class AlipaySign {
	private String result;
	private String sign;

	public String getResult() {
		return result;
	}

	public String getSign() {
		return sign;
	}
}
