/*
 * Holds the outcome of a charge: card code, card kind name, degree, the amount charged, the gift
 * amount, the resulting balance and the operator, each in a getter and setter pair with no checks.
 */
package com.elnolin.eatery.card.vo;

/**
 * 充值结果
 */
public class ChargeResult {

	private String cardCode;

	private String kindCardName;

	/**
	 * The numeric fields are primitive doubles, so an unset value reads as 0.0 rather than null.
	 */
	private double degree;

	private double chargeFee;

	private double giftFee;

	/**
	 * Stored as given; nothing here checks it against chargeFee plus giftFee.
	 */
	private double balance;

	private String operator;

	public String getCardCode() {
		return this.cardCode;
	}

	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}

	public String getKindCardName() {
		return this.kindCardName;
	}

	public void setKindCardName(String kindCardName) {
		this.kindCardName = kindCardName;
	}

	public double getDegree() {
		return this.degree;
	}

	public void setDegree(double degree) {
		this.degree = degree;
	}

	public double getChargeFee() {
		return this.chargeFee;
	}

	public void setChargeFee(double chargeFee) {
		this.chargeFee = chargeFee;
	}

	public double getGiftFee() {
		return this.giftFee;
	}

	public void setGiftFee(double giftFee) {
		this.giftFee = giftFee;
	}

	public double getBalance() {
		return this.balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public String getOperator() {
		return this.operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}
}
