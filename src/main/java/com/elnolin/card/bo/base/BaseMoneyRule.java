/*
 * Abstract top-up rule holding two nullable amounts; doClone copies Base's part and then both
 * amounts into a subclass instance.
 */
package com.elnolin.card.bo.base;

import com.elnolin.bo.Base;

/**
 * A top-up bonus rule: for every condition yuan charged, rule yuan are given.
 */
public abstract class BaseMoneyRule extends Base {
	private static final long serialVersionUID = 1L;

	private Double condition;
	private Double rule;

	public Double getCondition() {
		return condition;
	}

	public Double getRule() {
		return rule;
	}

	protected void doClone(BaseMoneyRule target) {
		super.doClone(target);
		target.condition = condition;
		target.rule = rule;
	}
}
