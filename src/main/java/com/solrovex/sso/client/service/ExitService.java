/*
 * Logs the user out: it drops the local session, tells the sign-on server through the exit call
 * which cookie to end, deletes both cookies and answers with JSON.
 */
package com.solrovex.sso.client.service;

import com.google.gson.Gson;
import com.solrovex.sso.client.util.ClientConfig;
import com.solrovex.sso.client.util.CommonUtil;
import com.solrovex.sso.client.util.WsResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 退出服务
 */
public class ExitService implements ISSOClientService {

	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		session.invalidate();
		// cookie
		String cookie = CommonUtil.getCookie(request,
				ClientConfig.AUTO_LOGIN_COOKIE_KEY);
		// The auto-login cookie is preferred; if neither cookie is present, null is sent to the
		// server.
		if (cookie == null) {
			cookie = CommonUtil.getCookie(request, ClientConfig.CLIENT_COOKIE_KEY);
		}
		String[] params = { cookie };
		String rs = CommonUtil.callWs("exit", params);
		// 定义返回json
		Map<String, Object> rsMap = new HashMap<String, Object>();
		if (rs != null) {
			WsResponse wsr = WsResponse.createResponseFromWsResponseMsg(rs);
			if (wsr.isOk()) {
				// 系统退出
				List<String> exitUrls = wsr.getArrayResult(new String());
				rsMap.put("exitUrls", exitUrls);
			}
		}
		// exitStatus is success even when the call fails; exitUrls appears only when the reply is
		// ok, giving a body such as {"exitStatus":"success","exitUrls":[...]}.
		rsMap.put("exitStatus", "success");
		Gson gson = new Gson();
		CommonUtil.delCookieForClient(ClientConfig.AUTO_LOGIN_COOKIE_KEY, response);
		CommonUtil.delCookieForClient(ClientConfig.CLIENT_COOKIE_KEY, response);
		// 返回json
		CommonUtil.writeText(gson.toJson(rsMap), response);
	}

}
