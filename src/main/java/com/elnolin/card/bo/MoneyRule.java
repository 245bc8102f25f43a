/*
 * MoneyRule adds the card kind name and INameItem getters to BaseMoneyRule. Its item name is a
 * sentence built from the condition and rule amounts, and getOrginName returns the same text.
 */
package com.elnolin.card.bo;

import com.elnolin.bo.INameItem;
import com.elnolin.card.bo.base.BaseMoneyRule;
import com.elnolin.eatery.card.utils.NumberUtils;

public class MoneyRule extends BaseMoneyRule implements INameItem{

    private static final long serialVersionUID = 1L;
	private String kindCardName;
	public String getKindCardName() {
		return kindCardName;
	}

	public void setKindCardName(String kindCardName) {
		this.kindCardName = kindCardName;
	}

	public String getItemId() {
        return getId();
    }

    public String getItemName() {
        // For example, a condition of 100 and a rule of 20 give 每充值100元送20元, with each amount as
        // NumberUtils.doubleToString renders it.
        return String.format("每充值%s元送%s元",NumberUtils.doubleToString(getCondition()),NumberUtils.doubleToString(getRule()));
    }

    public String getOrginName() {
        return getItemName();
    }

    @Override
    public Object cloneBind() {
        MoneyRule t = new MoneyRule();
        this.doClone(t);
        return t;
    }
}
