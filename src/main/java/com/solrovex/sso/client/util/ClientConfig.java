/*
 * Holds the client's SSO settings in one instance created when the class loads. build fills the
 * connection, signing and session values in a single call, while the handler and context path are
 * set separately through their setters. getInstance and getConfig return the same object, so
 * values written by build are seen by every reader. CommonUtil.callWs reads the server URL, sign
 * key and system id from it on each call. build therefore has to run before those reads; until
 * then the fields hold null, false or 0.
 */
package com.solrovex.sso.client.util;

import com.solrovex.sso.client.bean.SSOClientHandler;

public class ClientConfig {
	/**
	 * The private constructor keeps this the only instance, and every static accessor hands out
	 * this same object.
	 */
	private static ClientConfig config = new ClientConfig();

	/**
	 * 客户端系统标识,调用服务端接口时传递
	 */
	private String sysId;
	/**
	 * 签名串,用于生成接口调用签名
	 */
	private String signKey;
	/**
	 * 单点登陆SSO 独立系统的URL
	 */
	private String ssoServerUrl;
	/**
	 * 是否启用验证码
	 */
	private boolean isValidCode;
	/**
	 * 登陆成功后续处理的实现重写类的BeanName
	 */
	private String loginSuccBeanName;
	/**
	 * 单点登陆缓存服务的地址
	 */
	private String ssoCacheServerAddr;

	private ClientConfig(){
		
	}

	public static final String CLIENT_COOKIE_KEY = "sms_sso_ck";// 基于API的COOKIE KEY
	public static final String AUTO_LOGIN_COOKIE_KEY = "auto_sso_ck";// 自动登陆
	public static final String LOGIN_STATUS = "sms_customer_login_status";
	
	/**
	 * 客户端自定义扩展接口
	 */
	public SSOClientHandler handler;
	private String contextPath;//登陆后的跳转路径
	
	private int sessionTime;//session的生命周期

	public SSOClientHandler getHandler() {
		return handler;
	}

	/**
	 * Overwrites all seven connection, signing and session fields on the shared instance in one
	 * go. The handler and context path are left as they were, so a later build does not clear
	 * them.
	 */
	public static void build(String sysId, String ssoServerUrl,
			boolean isValidCode, String loginSuccBeanName,
			String ssoCacheServerAddr,String signKey,int sessionTime) {
		config.sysId = sysId;
		config.ssoServerUrl = ssoServerUrl;
		config.isValidCode = isValidCode;
		config.loginSuccBeanName = loginSuccBeanName;
		config.ssoCacheServerAddr = ssoCacheServerAddr;
		config.signKey = signKey;
		config.sessionTime = sessionTime;
	}

	/**
	 * The handler is stored on the shared instance, so it is visible to every caller of
	 * getInstance or getConfig.
	 */
	public void setHandler(SSOClientHandler handler) {
		this.handler = handler;
	}

	public String getSysId() {
		return sysId;
	}

	public static ClientConfig getInstance() {
		return config;
	}

	public static ClientConfig getConfig() {
		return config;
	}

	public String getSsoServerUrl() {
		return ssoServerUrl;
	}

	public boolean isValidCode() {
		return isValidCode;
	}

	public String getLoginSuccBeanName() {
		return loginSuccBeanName;
	}

	public String getContextPath() {
		return contextPath;
	}
	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}
	public String getSsoCacheServerAddr() {
		return ssoCacheServerAddr;
	}
	public String getSignKey() {
		return signKey;
	}
	public int getSessionTime() {
		return sessionTime;
	}
	
}
