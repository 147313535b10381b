/*
 * Read-only response holder; an unset status is 0, which counts as not activated.
 */
package com.minelix.library.ourams.data;

/**
 * 激活状态应答：status 大于 0 表示已激活
 */
public class ActivateStatus {
	private String result;
	private int status;

	public String getResult() {
		return result;
	}

	public int getStatus() {
		return status;
	}
}
