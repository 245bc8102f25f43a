/*
 * Adds no fields to Card; it only names the search result type.
 */
package com.elnolin.eatery.card.vo;

import com.elnolin.card.bo.Card;

/**
 * A card as found by a search; Card already carries the holder's name and mobile and the kind's
 * name.
 */
public class CardVo extends Card {
	private static final long serialVersionUID = 1L;
}
