/*
 * A Page whose records are MoneyFlowVo items, given as a concrete, non-generic type.
 */
package com.elnolin.eatery.card.data;

import com.elnolin.eatery.card.vo.MoneyFlowVo;

public class MoneyFlowPage extends Page<MoneyFlowVo> {
}
