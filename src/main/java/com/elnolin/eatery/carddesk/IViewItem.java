/*
 * View that also exposes its item View and reacts when it is selected.
 */
package com.elnolin.eatery.carddesk;

import android.view.View;

public interface IViewItem extends IView{
    View getItemView();
    void itemSelect();
}
