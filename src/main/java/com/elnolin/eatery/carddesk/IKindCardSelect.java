/*
 * Callback receiving the KindCard chosen when a kind selection finishes.
 */
package com.elnolin.eatery.carddesk;

import com.elnolin.card.bo.KindCard;

public interface IKindCardSelect {
    void finishKindCardSelect(KindCard kindCard);
}
