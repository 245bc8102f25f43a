/*
 * Callback taking the CardSysCover chosen in a cover selection.
 */
package com.elnolin.eatery.carddesk;

import com.elnolin.card.bo.CardSysCover;

public interface ICardCoverSelect {
    void finishCoverSelect(CardSysCover cover);
}
