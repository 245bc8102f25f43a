/*
 * Callback handed a picked int number; implementers return a boolean.
 */
package com.elnolin.eatery.carddesk;

public interface INumberPick {
    boolean pickNumber(int number);
}
