/*
 * Chat contact that holds only a username, set once in the constructor.
 */
package com.valrerex.easemob.chatuidemo.domain;

/**
 * 聊天好友
 */
public class User {
	private String username;

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}
}
