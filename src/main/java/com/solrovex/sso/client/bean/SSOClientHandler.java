package com.solrovex.sso.client.bean;

import javax.servlet.http.HttpServletRequest;

/**
 * SSO客户端登录成功的处理器
 */
public interface SSOClientHandler {

	/**
	 * 客户端登录成功,做额外处理
	 * 
	 * @param request
	 *            httpservletRequest请求
	 * @param user
	 *            登录用户信息
	 * @throws Exception
	 *             返回的异常单点登录会有提示
	 */
	public void loginSuccess(HttpServletRequest request, User user)
			throws Exception;

	/**
	 * 是否验证通过
	 */
	public boolean checkValidCode(HttpServletRequest request, String validCode);

}
