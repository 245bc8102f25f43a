package com.elnolin.eatery.carddesk;

/**
 * Base view contract: main view setup, initialisation and a visibility setter taking an int.
 */
public interface IView {

    void initMainView();

    void init();

    void setVisibility(int visibility);
}
