/*
 * OperateFlow adds action codes 1 to 12 for card operations and an int subNum field to
 * BaseOperateFlow. Its cloneBind builds a new OperateFlow through the inherited doClone.
 */
package com.elnolin.card.bo;

import com.elnolin.card.bo.base.BaseOperateFlow;

public class OperateFlow extends BaseOperateFlow {
    /**
     * Codes run from 1 to 12 with no gaps. LOST and UNLOST form a pair, as do RELATION and
     * UNRELATION, and ACTIVATE and DEACTIVATE.
     */
    public static final short ACTION_MAKE = 1;
    public static final short ACTION_LOST = 2;
    public static final short ACTION_UNLOST = 3;
    public static final short ACTION_DESTORY = 4;
    public static final short ACTION_GET = 5;
    public static final short ACTION_BACK = 6;
    public static final short ACTION_ACTIVATE = 7;
    public static final short ACTION_CHANGE = 8;
    public static final short ACTION_RELATION = 9;
    public static final short ACTION_UNRELATION = 10;
    public static final short ACTION_CHANGEPASS =11;
    public static final short ACTION_DEACTIVATE =12;
    private static final long serialVersionUID = 1L;
    /**
     * Primitive int, so it defaults to 0 and can never be null.
     */
    private int subNum;
    public int getSubNum() {
		return subNum;
	}

	public void setSubNum(int subNum) {
		this.subNum = subNum;
	}

	@Override
    public Object cloneBind() {
        OperateFlow t = new OperateFlow();
        this.doClone(t);
        return t;
    }
}
