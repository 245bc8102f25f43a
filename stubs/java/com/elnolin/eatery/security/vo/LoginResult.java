// Stand-in for the maker's com.elnolin.eatery.security.vo.LoginResult (outside this project).
package com.elnolin.eatery.security.vo;

import com.elnolin.eatery.security.bo.Action;
import com.elnolin.eatery.security.bo.User;

import java.util.List;

/**
 * Reply of a login: the user, the permissions, the shop type, the file host (host[:port]) and the
 * language code.
 */
public class LoginResult {
	private User user;
	private List<Action> actions;
	private int type;
	private String fileUrl;
	private String language;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<Action> getActions() {
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
