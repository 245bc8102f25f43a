/*
 * MoneyFlow adds to BaseMoneyFlow the codes for a money flow record. These cover the action taken,
 * the payment type of a charge, and whether the entry has taken effect. cloneBind builds a new
 * MoneyFlow through the inherited doClone.
 */
package com.elnolin.card.bo;

import com.elnolin.card.bo.base.BaseMoneyFlow;

public class MoneyFlow extends BaseMoneyFlow {
    //ACTION  1充值 2 支付 3调整 4退款  5 签单支付 6签单还款
    public static final short  ACTION_CHARGE = 1;
    public static final short ACTION_PAY = 2;
    public static final short ACTION_CHANGE = 3;
    public static final short ACTION_BACK = 4;
    /**
     * The two signed-bill codes are boxed Short, unlike the primitive short action codes above, so
     * compare them with equals or unbox them explicitly.
     */
    public static final Short ACTION_SIGNBILL_PAY = 5;
    public static final Short ACTION_SIGNBILL_BACK = 6;

    //charge 只有ACTION_CHARGE PAY_TYPE  1现金 2刷卡 3第三方支付 4赠送 5其他
    public static final Short PAY_CASH = 1; 
    public static final Short PAY_CARD = 2;
    public static final Short PAY_THREE = 3;
    public static final Short PAY_FREE = 4;
    public static final Short PAY_OTHER = 5;
    
    //  STATUS  0账目未生效  1账目已生效
    public  static final short STATUS_CANCEL = 0;
    public  static final short STATUS_VALID = 1;
    
    
    
    private static final long  serialVersionUID         = 1L;


    @Override
    public Object cloneBind() {
        MoneyFlow t = new MoneyFlow();
        this.doClone(t);
        return t;
    }
}
