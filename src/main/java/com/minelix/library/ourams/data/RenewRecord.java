/*
 * Read-only holder for one renewal record as received: order text, fee, retry count, status
 * string, and two long-valued times. Nothing here converts units or checks any value.
 */
package com.minelix.library.ourams.data;

/**
 * 一条续费记录
 */
public class RenewRecord {
	private String subject;
	private long renewDateTime;
	private String outTradeNo;
	private int tryCount;
	private String body;
	private double totalFee;
	private long gmtPayment;
	private String hiFiStatus;

	public String getSubject() {
		return subject;
	}

	public long getRenewDateTime() {
		return renewDateTime;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public int getTryCount() {
		return tryCount;
	}

	public String getBody() {
		return body;
	}

	public double getTotalFee() {
		return totalFee;
	}

	public long getGmtPayment() {
		return gmtPayment;
	}

	public String getHiFiStatus() {
		return hiFiStatus;
	}
}
