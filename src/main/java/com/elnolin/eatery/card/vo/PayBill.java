/*
 * Holds the shop name, memo and fee shown on an SMS-credit bill.
 */
package com.elnolin.eatery.card.vo;

/**
 * A bill to pay for SMS credits.
 */
public class PayBill {
	private String shopName;
	private String memo;
	/**
	 * Boxed, so a missing fee is null, not 0.0.
	 */
	private Double fee;

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public Double getFee() {
		return fee;
	}

	public void setFee(Double fee) {
		this.fee = fee;
	}
}
