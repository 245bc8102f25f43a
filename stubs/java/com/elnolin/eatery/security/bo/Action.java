// Stand-in for the maker's com.elnolin.eatery.security.bo.Action (outside this project):
// a permission, by code.
package com.elnolin.eatery.security.bo;

public class Action {
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
