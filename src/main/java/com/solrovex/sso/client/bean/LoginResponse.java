/*
 * Read-only result of a login call, filled by Gson through its fields because it has no setters.
 */
package com.solrovex.sso.client.bean;

import java.util.List;

/**
 * 登录接口返回结果
 */
public class LoginResponse {

	private String cookie;
	private String userId;
	/**
	 * 其他系统写cookie的地址
	 */
	private List<String> ssoUrls;

	public String getCookie() {
		return cookie;
	}

	public String getUserId() {
		return userId;
	}

	public List<String> getSsoUrls() {
		return ssoUrls;
	}

}
