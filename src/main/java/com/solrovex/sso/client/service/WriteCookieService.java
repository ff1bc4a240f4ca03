/*
 * Sets this client's login from a cookie value passed as the ck parameter. If the shared cache
 * holds that login, it runs the handler's loginSuccess, records the result in the session and
 * writes the value back as this application's cookie.
 */
package com.solrovex.sso.client.service;

import com.google.gson.Gson;
import com.solrovex.sso.client.bean.LoginInfo;
import com.solrovex.sso.client.bean.SSOClientHandler;
import com.solrovex.sso.client.bean.User;
import com.solrovex.sso.client.util.ClientConfig;
import com.solrovex.sso.client.util.CommonUtil;
import com.solrovex.sso.client.util.MemCached;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class WriteCookieService implements ISSOClientService {

	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response) {
		// A P3P compact policy header, which some browsers want before keeping cookies set inside
		// a third-party frame; no body is written despite the script content type.
		response.addHeader("P3P",
				"CP=\"CURa ADMa DEVa PSAo PSDo OUR BUS UNI PUR INT DEM STA PRE COM NAV OTC NOI DSP COR\"");
		response.addHeader("pragma", "no-cache");
		response.addHeader("cache-control", "no-cache,must-revalidate");
		response.addHeader("expires", "0");
		response.setContentType("application/javascript; charset=utf-8");
		String loginCookie = request.getParameter("ck");
		if (loginCookie == null) {
			return;
		}
		String loginInfo = MemCached.get(loginCookie);
		if (loginInfo != null) {
			HttpSession session = request.getSession();
			Gson gson = new Gson();
			LoginInfo info = gson.fromJson(loginInfo, LoginInfo.class);
			User user = gson.fromJson(
					MemCached.get(info.getUserId()), User.class);
			SSOClientHandler clientHandler = ClientConfig.getInstance()
					.getHandler();
			try {
				clientHandler.loginSuccess(request, user);
				session.setAttribute(ClientConfig.LOGIN_STATUS, "1");
			} catch (Exception e) {
				e.printStackTrace();
				// Clearing LOGIN_STATUS after a failed handler makes the filter call loginSuccess
				// again on a later request.
				session.setAttribute(ClientConfig.LOGIN_STATUS, null);
			}
			// Login type 2 restores the two-week auto-login cookie; any other type gets the plain
			// cookie with -1.
			if ("2".equals(info.getLoginType())) {
				CommonUtil.createCookieIntoClient(ClientConfig.AUTO_LOGIN_COOKIE_KEY,
						loginCookie, "", 1209600, response);
			} else {
				CommonUtil.createCookieIntoClient(ClientConfig.CLIENT_COOKIE_KEY,
						loginCookie, "", -1, response);
			}
		}

	}

}
