/*
 * Pairs an id with a display name; the no-argument constructor allows filling it through the
 * setters.
 */
package com.elnolin.eatery.card.vo;

/**
 * An id and a label, for option lists.
 */
public class NameItemVO {
	private String id;
	private String name;

	public NameItemVO() {
	}

	public NameItemVO(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
