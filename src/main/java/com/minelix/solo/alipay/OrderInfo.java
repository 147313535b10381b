/*
 * Holds one order's name, description, price and trade number for a payment, with abstract
 * onSuccess and onFail that each concrete order supplies to receive the outcome.
 */
package com.minelix.solo.alipay;

/**
 * 一笔待支付订单，支付结果通过onSuccess/onFail回调
 */
public abstract class OrderInfo {
	private String name;
	private String description;
	private double price;
	private String tradeNo;
	// 附加数据（续费月数）
	public Object extra;

	public abstract void onSuccess();

	public abstract void onFail(int code, String info);

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	/**
	 * Copies the four private fields from another order but leaves extra untouched, so extra has
	 * to be carried across separately if it is needed.
	 */
	public void copy(OrderInfo other) {
		name = other.name;
		description = other.description;
		price = other.price;
		tradeNo = other.tradeNo;
	}
}
