/*
 * Holds one row of the renewal list: the base list item data plus the payment and renewal fields
 * that the adapter shows when they are present.
 */
package com.minelix.solo.adapter;

import android.graphics.drawable.Drawable;

public class HifiRenewRecordListItemInfo extends CoverListItemInfo {
	public long renewDateTime;
	public String outTradeNo;
	public int tryCount;
	public String subject;
	public String body;
	public double totalFee;
	/**
	 * Seconds, since the adapter multiplies it by 1000 before building a Date, whereas
	 * renewDateTime is used directly as milliseconds.
	 */
	public long gmtPayment;
	public String hifiStatus;
	
	public HifiRenewRecordListItemInfo(String name, Drawable drawable, 
			long renewDateTime, String outTradeNo, int tryCount,
			String subject, String body, double totalFee, long gmtPayment, String status) {
		super(name, drawable);
		this.renewDateTime = renewDateTime;
		this.outTradeNo = outTradeNo;
		this.tryCount = tryCount;
		this.subject = subject;
		this.body = body;
		this.totalFee = totalFee;
		this.gmtPayment = gmtPayment;
		this.hifiStatus = status;
	}
	
	public HifiRenewRecordListItemInfo() {
		super();
	}
	/**
	 * Leaves every record field at its default of zero or null.
	 */
	public HifiRenewRecordListItemInfo(int type){
		super(type);
	}
	public HifiRenewRecordListItemInfo(String name){
		super(name);
	}
}
