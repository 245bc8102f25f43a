/*
 * Groups a new card, its money flow and its customer for one publish action, stamping the same
 * entity id on all three at construction; num starts at 0.
 */
package com.elnolin.eatery.card.vo;

import com.elnolin.card.bo.Card;
import com.elnolin.card.bo.Customer;
import com.elnolin.card.bo.MoneyFlow;

public class CardPublishVo {
    private Card card = new Card();
    private MoneyFlow moneyFlow = new MoneyFlow();
    private Customer customer = new Customer();
    private Integer num = 0;

    /**
     * The setters replace these objects outright, so a replacement keeps this entity id only if
     * the caller sets it again.
     */
    public CardPublishVo(String entityId) {
        card.setEntityId(entityId);
        moneyFlow.setEntityId(entityId);
        customer.setEntityId(entityId);
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public MoneyFlow getMoneyFlow() {
        return moneyFlow;
    }

    public void setMoneyFlow(MoneyFlow moneyFlow) {
        this.moneyFlow = moneyFlow;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }
}
