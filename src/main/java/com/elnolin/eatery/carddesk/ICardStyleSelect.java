/*
 * Callback receiving the card style DicSysItem chosen when selection finishes.
 */
package com.elnolin.eatery.carddesk;

import com.elnolin.eatery.system.bo.DicSysItem;

public interface ICardStyleSelect {
    void finishStyleSelect(DicSysItem cardStyle);
}
