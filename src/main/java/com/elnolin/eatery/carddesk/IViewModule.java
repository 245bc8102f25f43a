/*
 * View module adding one step, initDataView, to the base IView setup.
 */
package com.elnolin.eatery.carddesk;

public interface IViewModule extends IView {

    void initDataView();
}
