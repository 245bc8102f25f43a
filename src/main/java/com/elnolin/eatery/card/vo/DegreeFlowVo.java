/*
 * Extends DegreeFlow with one extra nullable Short flag, isChanged, exposed through a getter and a
 * setter.
 */
package com.elnolin.eatery.card.vo;

import com.elnolin.card.bo.DegreeFlow;

public class DegreeFlowVo extends DegreeFlow {
    private static final long serialVersionUID = 1L;
    private Short isChanged;

    public Short getIsChanged() {
        return isChanged;
    }

    public void setIsChanged(Short isChanged) {
        this.isChanged = isChanged;
    }
}
