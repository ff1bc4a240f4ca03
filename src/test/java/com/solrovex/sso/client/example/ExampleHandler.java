/*
 * Example login callback that puts the user in the session and checks a submitted code against the
 * session's "validCode" attribute.
 */
package com.solrovex.sso.client.example;

import com.solrovex.sso.client.bean.SSOClientHandler;
import com.solrovex.sso.client.bean.User;

import javax.servlet.http.HttpServletRequest;

/**
 * 示例应用的登录成功处理器:登录用户放入session
 */
public class ExampleHandler implements SSOClientHandler {

	@Override
	public void loginSuccess(HttpServletRequest request, User user)
			throws Exception {
		request.getSession().setAttribute("loginUser", user);
	}

	@Override
	public boolean checkValidCode(HttpServletRequest request, String validCode) {
		// Returns false when the session has no validCode; the argument must not be null.
		return validCode.equals(request.getSession().getAttribute("validCode"));
	}

}
