/*
 * Holds the reply to a lookup by mobile number, with helpers that say whether a customer and any
 * cards came back.
 */
package com.elnolin.eatery.card.vo;

import com.elnolin.card.bo.Card;
import com.elnolin.card.bo.Customer;

/**
 * What the server knows of a mobile number: whether the member uses the card app, the customer
 * (null if none) and the customer's cards.
 */
public class CardQueryVO {
	private boolean isUseCardApp;
	private Customer customer;
	private Card[] cards;

	public boolean getIsUseCardApp() {
		return isUseCardApp;
	}

	public void setIsUseCardApp(boolean isUseCardApp) {
		this.isUseCardApp = isUseCardApp;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Card[] getCards() {
		return cards;
	}

	public void setCards(Card[] cards) {
		this.cards = cards;
	}

	public boolean hasCustomer() {
		return customer != null;
	}

	public boolean hasCard() {
		// An empty array counts as no card, the same as null.
		return cards != null && cards.length > 0;
	}
}
