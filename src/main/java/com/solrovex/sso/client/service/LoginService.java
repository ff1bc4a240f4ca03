/*
 * Handles a login form post. It checks the fields, and optionally the check code through the
 * handler. It then sends the credentials to the sign-on server's login call, sets the returned
 * cookie and runs the handler's loginSuccess. Each outcome is written once as JSON with status,
 * code and msg, and each path returns right after writing.
 */
package com.solrovex.sso.client.service;

import com.google.gson.Gson;
import com.solrovex.sso.client.bean.LoginInfoParam;
import com.solrovex.sso.client.bean.LoginResponse;
import com.solrovex.sso.client.bean.SSOClientHandler;
import com.solrovex.sso.client.bean.User;
import com.solrovex.sso.client.util.ClientConfig;
import com.solrovex.sso.client.util.CommonUtil;
import com.solrovex.sso.client.util.MemCached;
import com.solrovex.sso.client.util.WsResponse;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginService implements ISSOClientService {

	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response) {
		// 获取参数
		String loginName = request.getParameter("loginName");
		String loginPwd = request.getParameter("loginPwd");
		String chekCode = request.getParameter("chekCode");
		String autoLogin = request.getParameter("autoLogin");
		// 错误码
		Map<String, String> msgMap = new HashMap<String, String>();
		msgMap.put("100", "用户名不能为空!");
		msgMap.put("101", "密码不能为空!");
		msgMap.put("102", "两周内自动登录参数有误!");
		msgMap.put("103", "验证码不为空!");
		msgMap.put("104", "验证码有误!");
		msgMap.put("200", "用户名或密码错误!");
		msgMap.put("300", "客户端调用异常!");
		msgMap.put("301", "客户端登录异常!");

		// Null when no bean name was configured; init demands one only when check codes are
		// enabled, which is the only case that calls checkValidCode below.
		SSOClientHandler clientHandler = ClientConfig.getConfig().getHandler();

		Gson gson = new Gson();
		// 定义返回json
		Map<String, Object> rsMap = new HashMap<String, Object>();
		// Starts as failure so every early return reports it; only the final branch changes it.
		rsMap.put("status", "faild");
		if (CommonUtil.isBlank(loginName)) {
			rsMap.put("msg", msgMap.get("100"));
			rsMap.put("code", "100");
			writeText(gson.toJson(rsMap), response);
			return;
		}
		if (CommonUtil.isBlank(loginPwd)) {
			rsMap.put("msg", msgMap.get("101"));
			rsMap.put("code", "101");
			writeText(gson.toJson(rsMap), response);
			return;
		}
		if (ClientConfig.getConfig().isValidCode()) {
			if (CommonUtil.isBlank(chekCode)) {
				rsMap.put("msg", msgMap.get("103"));
				rsMap.put("code", "103");
				writeText(gson.toJson(rsMap), response);
				return;
			}
			if (!clientHandler.checkValidCode(request, chekCode)) {
				rsMap.put("msg", msgMap.get("104"));
				rsMap.put("code", "104");
				writeText(gson.toJson(rsMap), response);
				return;
			}
		}
		// 将参数转换为json,调用webServices
		LoginInfoParam param = new LoginInfoParam();
		param.setLoginName(loginName);
		param.setLoginPwd(loginPwd);
		param.setLoginIp(CommonUtil.getIpAddr(request));
		param.setIsAutoLogin(autoLogin);
		String result = CommonUtil.callWs("login", gson.toJson(param));
		// A null reply means the call itself failed, reported as code 300.
		if (result == null) {
			rsMap.put("msg", msgMap.get("300"));
			rsMap.put("code", "300");
			writeText(gson.toJson(rsMap), response);
			return;
		} else {
			WsResponse wrs = WsResponse.createResponseFromWsResponseMsg(result);
			if (!wrs.isOk()) {
				rsMap.put("msg", msgMap.get(wrs.getErrorCode()));
				rsMap.put("code", wrs.getErrorCode());
				writeText(gson.toJson(rsMap), response);
				return;
			}
			LoginResponse rsp = wrs.getResult(LoginResponse.class);
			// 登陆成功
			// 是否写入了两周自动登录
			if ("1".equals(autoLogin)) {
				CommonUtil.createCookieIntoClient(ClientConfig.AUTO_LOGIN_COOKIE_KEY,
						rsp.getCookie(), "", 1209600, response);
			} else {
				CommonUtil.createCookieIntoClient(ClientConfig.CLIENT_COOKIE_KEY,
						rsp.getCookie(), "", -1, response);
			}
			if (clientHandler != null) {
				// The user JSON is read from the shared cache under the user id in the login
				// reply.
				String loginUser = MemCached.get(rsp.getUserId());
				User user = gson.fromJson(loginUser, User.class);
				try {
					// If loginSuccess throws, the cookie is already set but the reply is a code
					// 301 failure.
					clientHandler.loginSuccess(request, user);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("loginUser===" + loginUser);
					rsMap.put("msg", msgMap.get("301"));
					rsMap.put("code", "301");
					writeText(gson.toJson(rsMap), response);
					return;
				}
			}
			rsMap.put("loginUserName", loginName);
			rsMap.put("status", "success");
			// loginFrame carries the ssoUrls from the login reply back to the page.
			rsMap.put("loginFrame", rsp.getSsoUrls());
			writeText(gson.toJson(rsMap), response);

		}

	}

	/**
	 * Sends text as uncached text/html and closes the writer, so each request can call it only
	 * once.
	 */
	protected void writeText(String text, HttpServletResponse response) {
		response.addHeader("pragma", "no-cache");
		response.addHeader("cache-control",
				"no-cache,must-revalidate");
		response.addHeader("expires", "0");
		response.setContentType("text/html; charset=utf-8");
		Writer writer = null;
		try {
			writer = response.getWriter();
			writer.write(text);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.flush();
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
