// Stand-in for the maker's com.elnolin.eatery.system.bo.DiscountPlan (outside this project).
package com.elnolin.eatery.system.bo;

public class DiscountPlan {
	private String id;
	private String name;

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
