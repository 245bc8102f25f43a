/*
 * A Page whose records are DegreeFlowVo items, given as a concrete, non-generic type.
 */
package com.elnolin.eatery.card.data;

import com.elnolin.eatery.card.vo.DegreeFlowVo;

public class DegreeFlowPage extends Page<DegreeFlowVo> {
}
