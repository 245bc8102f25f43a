/*
 * Two-method contract to show and hide a progress indicator.
 */
package com.elnolin.eatery.card;

public interface IProgressBox {
    void show();

    void hide();
}
