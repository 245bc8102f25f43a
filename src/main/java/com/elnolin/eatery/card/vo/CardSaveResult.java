/*
 * Holds what the server returns once a card is issued or bound: the customer id, the card code,
 * the card kind's name and the operator, plus an optional password.
 */
package com.elnolin.eatery.card.vo;

/**
 * Result of issuing or binding a card. password is the plain card password when the server made
 * one, else null.
 */
public class CardSaveResult {
	private String customerId;
	/**
	 * Held as plain text in memory for as long as this object lives.
	 */
	private String password;
	private String cardCode;
	private String kindCardName;
	private String operator;

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCardCode() {
		return cardCode;
	}

	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}

	public String getKindCardName() {
		return kindCardName;
	}

	public void setKindCardName(String kindCardName) {
		this.kindCardName = kindCardName;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}
}
