/*
 * A Page whose records are Gift items, given as a concrete, non-generic type.
 */
package com.elnolin.eatery.card.data;

import com.elnolin.card.bo.Gift;

public class ExchangeGiftPage extends Page<Gift> {
}
