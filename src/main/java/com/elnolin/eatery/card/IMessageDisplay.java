/*
 * Callback contract for showing a titled message, with a short type code.
 */
package com.elnolin.eatery.card;

public interface IMessageDisplay {
    void showMessage(String title, String message, short type);
}
