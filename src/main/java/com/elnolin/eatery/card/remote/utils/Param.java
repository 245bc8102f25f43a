/*
 * Holds one name and value pair for a form post; both are fixed once constructed.
 */
package com.elnolin.eatery.card.remote.utils;

/**
 * One posted field. The value may be null, in which case the field is not sent.
 */
public class Param {
	private String name;
	private Object value;

	public Param(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
