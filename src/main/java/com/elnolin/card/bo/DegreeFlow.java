/*
 * DegreeFlow adds primitive short status and action codes to BaseDegreeFlow, and a cloneBind that
 * builds a new DegreeFlow through the inherited doClone.
 */
package com.elnolin.card.bo;

import com.elnolin.card.bo.base.BaseDegreeFlow;

public class DegreeFlow extends BaseDegreeFlow {
    //  STATUS  0取消  1有效
    public  static final short STATUS_CANCEL = 0;
    public  static final short STATUS_VALID = 1;
    
    //  ACTION  1消费  2充值 3赠送 4调整
    public  static final short ACTION_CONSUME = 1;
    /**
     * Code 2, which the comment above lists as a recharge, whatever the constant's name suggests.
     */
    public  static final short ACTION_CHANGE = 2;
    public  static final short ACTION_GIFT = 3; 
    public  static final short ACTION_GIFT_CHANGE = 4;
    private static final long  serialVersionUID         = 1L;

    @Override
    public Object cloneBind() {
        DegreeFlow t = new DegreeFlow();
        this.doClone(t);
        return t;
    }
}
