/*
 * Callback handed a picked time as an int; implementers return a boolean.
 */
package com.elnolin.eatery.carddesk;

public interface ITimePick {
    boolean pickTime(int time);
}
