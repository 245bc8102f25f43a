/*
 * Extends MoneyFlow with display names and the customer's code and mobile, so one object carries a
 * flow and the texts shown with it.
 */
package com.elnolin.eatery.card.vo;

import com.elnolin.card.bo.MoneyFlow;

/**
 * A money flow with the names shown in lists and reports.
 */
public class MoneyFlowVo extends MoneyFlow {
	/**
	 * A fixed version id keeps the serialized form stable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed, so it can be null, unlike a short.
	 */
	private Short isChanged;
	private String operatorName;
	private String sellerName;
	private String customerName;
	private String code;
	private String mobile;

	public Short getIsChanged() {
		return isChanged;
	}

	public void setIsChanged(Short isChanged) {
		this.isChanged = isChanged;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public String getSellerName() {
		return sellerName;
	}

	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
