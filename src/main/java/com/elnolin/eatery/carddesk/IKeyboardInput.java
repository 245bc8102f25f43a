/*
 * Keyboard callbacks with two hooks, letterInput and confirmInput, neither taking arguments.
 */
package com.elnolin.eatery.carddesk;

public interface IKeyboardInput {

    void letterInput();

    void confirmInput();
}
