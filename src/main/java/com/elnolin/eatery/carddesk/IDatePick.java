/*
 * Callback handed a picked Date; implementers return a boolean result.
 */
package com.elnolin.eatery.carddesk;

import java.util.Date;

public interface IDatePick {
    boolean pickDate(Date date);
}
