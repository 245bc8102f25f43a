/*
 * Member record built on Base, holding contact, identity, work and bookkeeping details as nullable
 * fields set through plain accessors. cloneBind makes a new Customer and fills it through doClone,
 * which lets Base copy its own part first and then copies every field declared here. The copy is
 * shallow: both objects hold the same birthday Date instance, so changing that Date through one
 * changes it in the other. Strings and the Short are immutable, so sharing them is harmless.
 */
package com.elnolin.card.bo;

import com.elnolin.bo.Base;

import java.util.Date;

/**
 * A member. sex is 1 male, 2 female.
 */
public class Customer extends Base {
	private static final long serialVersionUID = 1L;

	private String name;
	private String mobile;
	private Short sex;
	/**
	 * The only mutable field here; doClone hands the same Date instance to the copy instead of
	 * making a new one.
	 */
	private Date birthday;
	private String email;
	private String certificate;
	private String company;
	private String job;
	private String pos;
	private String memo;
	private String address;
	private String keyword;
	private String opUserId;
	private String phone;
	private String photo;
	private String spell;
	private String zipcode;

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getOpUserId() {
		return opUserId;
	}

	public void setOpUserId(String opUserId) {
		this.opUserId = opUserId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getSpell() {
		return spell;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	/**
	 * Builds a fresh Customer instead of relying on Object.clone; the return type is Object, so
	 * callers cast the result back to Customer.
	 */
	@Override
	public Object cloneBind() {
		Customer t = new Customer();
		this.doClone(t);
		return t;
	}

	/**
	 * Every field added to this class needs its own assignment here, or copies made by cloneBind
	 * leave it null. Base's fields are copied by super.doClone before the member fields.
	 */
	protected void doClone(Customer target) {
		super.doClone(target);
		target.name = name;
		target.mobile = mobile;
		target.sex = sex;
		target.birthday = birthday;
		target.email = email;
		target.certificate = certificate;
		target.company = company;
		target.job = job;
		target.pos = pos;
		target.memo = memo;
		target.address = address;
		target.keyword = keyword;
		target.opUserId = opUserId;
		target.phone = phone;
		target.photo = photo;
		target.spell = spell;
		target.zipcode = zipcode;
	}
}
