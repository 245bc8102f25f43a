/*
 * Abstract record of one money movement on a card: action, status and pay mode codes, the amounts
 * paid and charged, the resulting balance, the seller id and two times. doClone copies Base's part
 * and then each field into a subclass instance.
 */
package com.elnolin.card.bo.base;

import com.elnolin.bo.Base;

/**
 * Stored fields of a money flow. opTime and consumeDate are epoch milliseconds.
 */
public abstract class BaseMoneyFlow extends Base {
	private static final long serialVersionUID = 1L;

	private Short action;
	private Short status;
	private Short payMode;
	private Double pay;
	private Double fee;
	private Double balance;
	private String sellerId;
	/**
	 * opTime and consumeDate are separate fields, so one flow can carry a consume date that
	 * differs from its recording time.
	 */
	private Long opTime;
	private Long consumeDate;

	public Short getAction() {
		return action;
	}

	public void setAction(Short action) {
		this.action = action;
	}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}

	public Short getPayMode() {
		return payMode;
	}

	public void setPayMode(Short payMode) {
		this.payMode = payMode;
	}

	public Double getPay() {
		return pay;
	}

	public void setPay(Double pay) {
		this.pay = pay;
	}

	public Double getFee() {
		return fee;
	}

	public void setFee(Double fee) {
		this.fee = fee;
	}

	public Double getBalance() {
		return balance;
	}

	public void setBalance(Double balance) {
		this.balance = balance;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public Long getOpTime() {
		return opTime;
	}

	public void setOpTime(Long opTime) {
		this.opTime = opTime;
	}

	public Long getConsumeDate() {
		return consumeDate;
	}

	public void setConsumeDate(Long consumeDate) {
		this.consumeDate = consumeDate;
	}

	/**
	 * All fields are immutable types, so the copy shares no mutable state with the source.
	 */
	protected void doClone(BaseMoneyFlow target) {
		super.doClone(target);
		target.action = action;
		target.status = status;
		target.payMode = payMode;
		target.pay = pay;
		target.fee = fee;
		target.balance = balance;
		target.sellerId = sellerId;
		target.opTime = opTime;
		target.consumeDate = consumeDate;
	}
}
