/*
 * Abstract operation record that adds no fields beyond those of Base.
 */
package com.elnolin.card.bo.base;

import com.elnolin.bo.Base;

/**
 * Stored fields of a card operation.
 */
public abstract class BaseOperateFlow extends Base {
	private static final long serialVersionUID = 1L;
}
