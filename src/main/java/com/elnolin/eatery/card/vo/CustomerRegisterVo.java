/*
 * Carries a member's registration fields as plain properties, each null until set.
 */
package com.elnolin.eatery.card.vo;

import java.util.Date;

/**
 * What a member entered when registering in the card app.
 */
public class CustomerRegisterVo {
	private String name;
	private String mobile;
	/**
	 * A boxed Short, so an unset sex stays null rather than 0.
	 */
	private Short sex;
	/**
	 * A mutable Date held by reference; the setter stores the caller's object itself.
	 */
	private Date birthday;
	private String address;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Short getSex() {
		return sex;
	}

	public void setSex(Short sex) {
		this.sex = sex;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
