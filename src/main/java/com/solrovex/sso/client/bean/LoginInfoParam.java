/*
 * Plain bean of login arguments that Gson fills from the JSON of a login call by field name, so
 * each key must match a field exactly; a key left out leaves that field null.
 */
package com.solrovex.sso.client.bean;

/**
 * 登录接口参数
 */
public class LoginInfoParam {

	private String loginName;
	private String loginPwd;
	private String loginIp;
	private String isAutoLogin;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	public String getLoginIp() {
		return loginIp;
	}

	public void setLoginIp(String loginIp) {
		this.loginIp = loginIp;
	}

	public String getIsAutoLogin() {
		return isAutoLogin;
	}

	public void setIsAutoLogin(String isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

}
