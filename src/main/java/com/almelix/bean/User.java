/*
 * Serializable holder for the four login values, written by UserService and read back by the
 * screens that need the account, password or user id.
 */
package com.almelix.bean;

import java.io.Serializable;

/**
 * 登录用户. Stored serialized and Base64-encoded under "user" in the preferences
 * "kafeiji_userInfo" (see UserService.saveToSP).
 */
public class User implements Serializable {

	/**
	 * Fixed so that users saved earlier still deserialize; changing it makes those saved copies
	 * fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String username;
	private String userpswd;
	private String user_id;
	private String user_token;

	public User(String username, String userpswd, String user_id, String user_token) {
		this.username = username;
		this.userpswd = userpswd;
		this.user_id = user_id;
		this.user_token = user_token;
	}

	public String getUsername() {
		return username;
	}

	public String getUserpswd() {
		return userpswd;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_token() {
		return user_token;
	}
}
