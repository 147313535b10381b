/*
 * Read-only response holder for result and code, filled by deserialization; it has no setters.
 */
package com.minelix.library.ourams.data;

/**
 * Hifi 账号密码应答：code 为服务器下发的编码后的密码
 */
public class AccountPassword {
	private String result;
	private String code;

	public String getResult() {
		return result;
	}

	public String getCode() {
		return code;
	}
}
