/*
 * Gift exposes a BaseGift record through INameValueItem's id, name and value getters. The name
 * shows the card balance amount when a positive card fee is set, and the gift's own name
 * otherwise. The value is the quantity formatted by NumberUtils.
 */
package com.elnolin.card.bo;

import com.elnolin.bo.INameValueItem;
import com.elnolin.card.bo.base.BaseGift;
import com.elnolin.eatery.card.utils.NumberUtils;

public class Gift extends BaseGift implements INameValueItem {

    private static final long serialVersionUID = 1L;

    public static final Short TYPE_CARDFEE = 0;// 卡余额为0，赠品可为空
    public static final Short TYPE_PRODUCT = 1;// 赠品可为菜品/卡费+菜品

    public String getItemId() {
        return getId();
    }

    public String getItemName() {
        // A null, zero or negative fee falls through to the plain name. For example, a fee of 50
        // yields 卡余额(+…元), with the amount as NumberUtils.doubleToString renders it.
        if (getCardFee() != null && getCardFee() > 0) {
            return String.format("%s(+%s元)", "卡余额", NumberUtils.doubleToString(getCardFee()));
        } else {
            return getName();

        }
    }


    public String getOrginName() {
        return getName();
    }


    public String getItemValue() {
        return NumberUtils.doubleToString(getQuantity());
    }

    @Override
    public Object cloneBind() {
        Gift t = new Gift();
        this.doClone(t);
        return t;
    }
}
