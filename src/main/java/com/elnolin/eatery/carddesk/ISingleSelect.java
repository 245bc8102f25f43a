/*
 * Callback receiving the AbstractSingleItem chosen in a single selection.
 */
package com.elnolin.eatery.carddesk;

import com.elnolin.eatery.carddesk.item.AbstractSingleItem;

public interface ISingleSelect {
    void finishSelect(AbstractSingleItem item);
}
