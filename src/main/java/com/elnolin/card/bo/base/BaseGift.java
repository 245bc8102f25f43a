/*
 * Abstract gift record with a name, a points price and an optional balance amount; doClone copies
 * Base's part and then these three fields into a subclass instance.
 */
package com.elnolin.card.bo.base;

import com.elnolin.bo.Base;

/**
 * Stored fields of a gift: quantity is its price in points, cardFee the balance it adds (may be null).
 */
public abstract class BaseGift extends Base {
	private static final long serialVersionUID = 1L;

	private String name;
	private Double quantity;
	/**
	 * Null is a valid value here, so readers check it before unboxing or doing arithmetic.
	 */
	private Double cardFee;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public Double getCardFee() {
		return cardFee;
	}

	public void setCardFee(Double cardFee) {
		this.cardFee = cardFee;
	}

	protected void doClone(BaseGift target) {
		super.doClone(target);
		target.name = name;
		target.quantity = quantity;
		target.cardFee = cardFee;
	}
}
