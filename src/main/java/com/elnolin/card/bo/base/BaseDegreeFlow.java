/*
 * Abstract holder of one points movement on a card: action and status codes, a count, the
 * resulting points, a quantity, the gift by id and name, the card id and the operation time.
 * doClone copies Base's part and then each field here into a subclass instance. All fields are
 * immutable wrapper types or strings, so the copy shares no changeable state with its source.
 */
package com.elnolin.card.bo.base;

import com.elnolin.bo.Base;

/**
 * Stored fields of a points flow. degree is the card's points after the flow; opTime is epoch milliseconds.
 */
public abstract class BaseDegreeFlow extends Base {
	private static final long serialVersionUID = 1L;

	private Short action;
	private Short status;
	/**
	 * An Integer count, unlike the Double quantity and degree; any of them may be null when unset.
	 */
	private Integer num;
	private Double degree;
	private Double quantity;
	private String giftId;
	private String giftName;
	private String cardId;
	private Long opTime;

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

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public Double getDegree() {
		return degree;
	}

	public void setDegree(Double degree) {
		this.degree = degree;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public Long getOpTime() {
		return opTime;
	}

	public void setOpTime(Long opTime) {
		this.opTime = opTime;
	}

	/**
	 * Every field listed above needs a line here; one left out comes back null in copies.
	 */
	protected void doClone(BaseDegreeFlow target) {
		super.doClone(target);
		target.action = action;
		target.status = status;
		target.num = num;
		target.degree = degree;
		target.quantity = quantity;
		target.giftId = giftId;
		target.giftName = giftName;
		target.cardId = cardId;
		target.opTime = opTime;
	}
}
