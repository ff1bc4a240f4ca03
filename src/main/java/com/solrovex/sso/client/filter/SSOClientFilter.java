/*
 * Servlet filter that turns a single sign-on cookie into a local login. init loads a classpath
 * properties file into the shared ClientConfig, creates the optional callback handler and starts
 * the MemCached client. doFilter then looks the cookie up in the shared cache and, when only an
 * auto-login cookie is left, asks the sign-on server to log in again. It also refreshes the
 * server's last-visit time near expiry and calls the handler once per HTTP session. Every path
 * passes the request down the chain, so the filter never blocks a request.
 */
package com.solrovex.sso.client.filter;

import com.google.gson.Gson;
import com.solrovex.sso.client.bean.LoginInfo;
import com.solrovex.sso.client.bean.SSOClientHandler;
import com.solrovex.sso.client.bean.User;
import com.solrovex.sso.client.util.ClientConfig;
import com.solrovex.sso.client.util.CommonUtil;
import com.solrovex.sso.client.util.MemCached;
import com.solrovex.sso.client.util.WsResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SSOClientFilter implements Filter {

	/**
	 * Settings read from the configuration file in init; only init reads them.
	 */
	private Properties props;

	public void destroy() {

	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;
		HttpSession session = req.getSession();
		// 登陆状态
		String loginStatus = (String) session
				.getAttribute(ClientConfig.LOGIN_STATUS);
		String cookie = CommonUtil.getCookie(req, ClientConfig.CLIENT_COOKIE_KEY);
		String autoLoginCookie = CommonUtil.getCookie(req,
				ClientConfig.AUTO_LOGIN_COOKIE_KEY);
		// 两个cookie但看到了任何一个就继续,一个也没有就直接放过去
		if (cookie == null && autoLoginCookie == null) {
			chain.doFilter(request, response);
			return;
		}
		// When both cookies are sent, the plain login cookie wins; loginType records which one was
		// chosen, 1 for the plain cookie and 2 for the auto-login cookie.
		String loginCookie = null;
		String loginType = null;
		// 1登陆cookie2 为自动登陆cookie
		if (cookie != null) {
			loginCookie = cookie;
			loginType = "1";
		} else if (autoLoginCookie != null) {
			loginCookie = autoLoginCookie;
			loginType = "2";
		}
		// 2判断几个cookie看是否有缓存记录
		String loginInfo = MemCached.get(loginCookie);
		// No cache entry means the server-side login is gone: a plain cookie is dropped along with
		// the local session, while an auto-login cookie is handed to the server to log in again.
		if (loginInfo == null) {
			if ("1".equals(loginType)) {
				req.getSession().invalidate();
				CommonUtil
						.delCookieForClient(ClientConfig.CLIENT_COOKIE_KEY, resp);
				chain.doFilter(request, response);
				return;
			} else {
				// 3存在自动登陆记录
				String ip = CommonUtil.getIpAddr(req);
				String[] params = { loginCookie, ip };
				String rs = CommonUtil.callWs("loginByAutoCookie", params);
				// A null reply from the call is not treated as a refusal; the code falls through
				// and reads the cache again.
				if (rs != null) {
					WsResponse wrs = WsResponse
							.createResponseFromWsResponseMsg(rs);
					if (!wrs.isOk()) {
						CommonUtil.delCookieForClient(
								ClientConfig.AUTO_LOGIN_COOKIE_KEY, resp);
						chain.doFilter(request, response);
						return;
					}
				}
				// 自动登录后重新读取缓存记录,仍没有则直接放过去
				loginInfo = MemCached.get(loginCookie);
				if (loginInfo == null) {
					chain.doFilter(request, response);
					return;
				}
			}
		}
		Gson gson = new Gson();
		LoginInfo info = gson.fromJson(loginInfo, LoginInfo.class);
		// 临近过期时刷新服务端最后访问时间
		int sessionTime = ClientConfig.getConfig().getSessionTime();
		// sessionTime is configured in minutes; 30 becomes 30 × 60 × 1000 = 1,800,000 ms after
		// getLoginTime.
		sessionTime *= 60 * 1000;
		long exprieTime = info.getLoginTime() + sessionTime;
		long currentTime = System.currentTimeMillis();
		// Refreshes once 250,000 ms or less remain, and also after expiry, where the difference is
		// negative; the reply is ignored.
		if (exprieTime - currentTime <= 250000L) {
			String[] params = { loginCookie, info.getUserId() };
			CommonUtil.callWs("refreshLastVisitTime", params);
		}
		// The handler runs only while the session lacks LOGIN_STATUS, and the flag is set only
		// after loginSuccess returns, so a failing handler is retried on the next request.
		if (loginStatus == null) {
			User user = gson.fromJson(MemCached.get(info.getUserId()),
					User.class);
			SSOClientHandler clientHandler = ClientConfig.getInstance()
					.getHandler();
			try {
				clientHandler.loginSuccess(req, user);
				session.setAttribute(ClientConfig.LOGIN_STATUS, "1");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		chain.doFilter(request, response);
	}

	public void init(FilterConfig fc) throws ServletException {
		// 1加载配置文件
		// 初始化SSO客户端静态变量值
		String conf = fc.getInitParameter("customerSSOConfFile");
		props = new Properties();
		try (InputStream in = SSOClientFilter.class.getResourceAsStream("/" + conf)) {
			props.load(in);
		} catch (IOException | NullPointerException e) {
			e.printStackTrace();
			throw new ServletException("游客单点登录配置文件读取异常!请检查文件是否存在!");
		}
		String sysId = props.getProperty("sysId");
		if (CommonUtil.isBlank(sysId)) {
			throw new ServletException("单点登录系统ID不能为空!");
		}
		String ssoServerUrl = props.getProperty("platformServerUrl");
		if (CommonUtil.isBlank(ssoServerUrl)) {
			throw new ServletException("单点认证服务器地址不能为空!");
		}
		String isValidCode = props.getProperty("isValidCheckCode");
		boolean isValidCheckCode = "1".equals(isValidCode);
		String loginSuccBeanName = props
				.getProperty("loginSuccBeanName");
		if (CommonUtil.isBlank(loginSuccBeanName) && isValidCheckCode) {
			throw new ServletException("开启验证码验证后单点登录成功后回调bean不能为空!");
		}
		String cacheServer = props.getProperty("SSOCahceServerAddr");
		String signKey = props.getProperty("signKey");
		// sessionTime must be present and an integer count of minutes, or parseInt throws out of
		// init.
		int sessionTime = Integer.parseInt(props
				.getProperty("sessionTime"));
		// build must come first, because the context path and handler below are set on the config
		// it creates.
		ClientConfig.build(sysId, ssoServerUrl, isValidCheckCode,
				loginSuccBeanName, cacheServer, signKey, sessionTime);
		ClientConfig config = ClientConfig.getConfig();
		config.setContextPath(fc.getServletContext().getContextPath());
		// 初始化bean
		if (!CommonUtil.isBlank(loginSuccBeanName)) {
			try {
				// The handler class needs a public no-argument constructor, which
				// Class.newInstance uses.
				SSOClientHandler handler = (SSOClientHandler) Class.forName(
						loginSuccBeanName).newInstance();
				ClientConfig.getInstance().setHandler(handler);
			} catch (InstantiationException e) {
				e.printStackTrace();
				throw new ServletException("实例化[" + loginSuccBeanName + "]对象异常!");
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				throw new ServletException("实例化[" + loginSuccBeanName + "]对象异常!");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				throw new ServletException("[" + loginSuccBeanName + "]类不存在!");
			}
		}
		// 初始化cache服务器
		try {
			new MemCached().init();
		} catch (IOException e) {
			e.printStackTrace();
			throw new ServletException("单点登录配置为["
					+ ClientConfig.getInstance().getSsoCacheServerAddr()
					+ "]Memcached服务器初始化异常!");
		}

	}

}
