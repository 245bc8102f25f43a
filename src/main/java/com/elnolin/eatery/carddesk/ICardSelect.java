/*
 * Callback receiving the CardVo picked when a card selection finishes.
 */
package com.elnolin.eatery.carddesk;

import com.elnolin.eatery.card.vo.CardVo;

public interface ICardSelect {
    void finishCardSelect(CardVo cardVo);
}
