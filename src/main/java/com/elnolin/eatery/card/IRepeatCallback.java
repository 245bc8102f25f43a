/*
 * Single no-argument callback, run through its execute method.
 */
package com.elnolin.eatery.card;

public interface IRepeatCallback {
    void execute();
}
