/*
 * Abstract holder of a card's stored columns: its codes, the kind and customer ids it points to,
 * the password digest, pledge, balance, points, activation time and status. A concrete subclass
 * builds the copy and calls doClone, which copies Base's part and then every field here.
 */
package com.elnolin.card.bo.base;

import com.elnolin.bo.Base;

/**
 * Stored fields of a member card. activeDate is in epoch milliseconds; pwd is the MD5 text of the password or "".
 */
public abstract class BaseCard extends Base {
	private static final long serialVersionUID = 1L;

	private String code;
	private String innerCode;
	private String kindCardId;
	private String customerId;
	private String pwd;
	/**
	 * Amounts are nullable Double values, so unboxing one that was never set throws a
	 * NullPointerException.
	 */
	private Double pledge;
	private Double balance;
	private Double degree;
	/**
	 * Kept as a Long of epoch milliseconds rather than a Date, so doClone shares no mutable
	 * object.
	 */
	private Long activeDate;
	private Short status;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getInnerCode() {
		return innerCode;
	}

	public void setInnerCode(String innerCode) {
		this.innerCode = innerCode;
	}

	public String getKindCardId() {
		return kindCardId;
	}

	public void setKindCardId(String kindCardId) {
		this.kindCardId = kindCardId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public Double getPledge() {
		return pledge;
	}

	public void setPledge(Double pledge) {
		this.pledge = pledge;
	}

	public Double getBalance() {
		return balance;
	}

	public void setBalance(Double balance) {
		this.balance = balance;
	}

	public Double getDegree() {
		return degree;
	}

	public void setDegree(Double degree) {
		this.degree = degree;
	}

	public Long getActiveDate() {
		return activeDate;
	}

	public void setActiveDate(Long activeDate) {
		this.activeDate = activeDate;
	}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}

	/**
	 * Shallow copy into target; a field added above that is not assigned here stays null in every
	 * copy.
	 */
	protected void doClone(BaseCard target) {
		super.doClone(target);
		target.code = code;
		target.innerCode = innerCode;
		target.kindCardId = kindCardId;
		target.customerId = customerId;
		target.pwd = pwd;
		target.pledge = pledge;
		target.balance = balance;
		target.degree = degree;
		target.activeDate = activeDate;
		target.status = status;
	}
}
