/*
 * Plain bean for one login record that Gson turns to and from JSON text when it is stored in or
 * read from memcached; it holds no logic.
 */
package com.solrovex.sso.client.bean;

/**
 * 登录记录,缓存中以登录cookie为key
 */
public class LoginInfo {

	private String userId;
	/**
	 * 登录时间(毫秒)
	 */
	private long loginTime;
	/**
	 * 1登录cookie 2两周自动登录cookie
	 */
	private String loginType;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

}
