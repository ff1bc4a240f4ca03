/*
 * Sends every request under the servlet's mapping to one service object, chosen by an exact match
 * on the request's path info, so login, logout, cookie writing and the login script share one
 * entry point. The map is filled once in init and is only read after that. A path with no entry
 * gets a 404 and reaches no service.
 */
package com.solrovex.sso.client.servlet;

import com.solrovex.sso.client.service.ExitFromServer;
import com.solrovex.sso.client.service.ExitService;
import com.solrovex.sso.client.service.ISSOClientService;
import com.solrovex.sso.client.service.JSService;
import com.solrovex.sso.client.service.LoginService;
import com.solrovex.sso.client.service.WriteCookieService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 单点登录客户端服务入口,映射到/sso/*,按路径分发到各服务
 */
public class SSOClientServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private Map<String, ISSOClientService> services = new HashMap<String, ISSOClientService>();

	@Override
	public void init() {
		// Keys must equal the whole path info, so "/login/" or "/login.js/x" finds no service;
		// "/login" and "/login.js" are separate keys and never overlap.
		services.put("/login", new LoginService());
		services.put("/exit", new ExitService());
		services.put("/exitFromServer", new ExitFromServer());
		services.put("/writeCookie", new WriteCookieService());
		services.put("/login.js", new JSService());
	}

	@Override
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// getPathInfo is null for a request to the mapping root; HashMap.get(null) then returns
		// null, which also ends in the 404 below.
		ISSOClientService service = services.get(request.getPathInfo());
		if (service == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		service.execute(request, response);
	}

}
