// Stand-in for the maker's com.elnolin.eatery.system.bo.DicSysItem (outside this project):
// a dictionary entry.
package com.elnolin.eatery.system.bo;

public class DicSysItem {
	private String name;
	private String val;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}
}
