/*
 * Plain bean for a signed-in user, turned to and from JSON by Gson; the example handler keeps it
 * in the session.
 */
package com.solrovex.sso.client.bean;

/**
 * 单点登录用户信息,缓存中以userId为key
 */
public class User {

	private String userId;
	private String loginName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

}
