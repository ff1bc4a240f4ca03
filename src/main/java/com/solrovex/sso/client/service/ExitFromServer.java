/*
 * Ends the login on this client only: it invalidates the HTTP session and deletes both the plain
 * and auto-login cookies, without calling the sign-on server or writing a body.
 */
package com.solrovex.sso.client.service;

import com.solrovex.sso.client.util.ClientConfig;
import com.solrovex.sso.client.util.CommonUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ExitFromServer implements ISSOClientService {

	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		session.invalidate();
		CommonUtil.delCookieForClient(ClientConfig.AUTO_LOGIN_COOKIE_KEY, response);
		CommonUtil.delCookieForClient(ClientConfig.CLIENT_COOKIE_KEY, response);
	}

}
