// Stand-in for the maker's com.elnolin.eatery.security.bo.Brand (outside this project):
// a chain brand.
package com.elnolin.eatery.security.bo;

public class Brand {
	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
