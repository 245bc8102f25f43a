// Stand-in for the maker's com.elnolin.eatery.security.bo.User (outside this project):
// a staff user.
package com.elnolin.eatery.security.bo;

public class User {
	private String id;
	private String entityId;
	private String username;
	private String name;
	private Short isCardSeller;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Short getIsCardSeller() {
		return isCardSeller;
	}

	public void setIsCardSeller(Short isCardSeller) {
		this.isCardSeller = isCardSeller;
	}
}
