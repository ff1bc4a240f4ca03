package com.solrovex.sso.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.solrovex.sso.client.bean.LoginInfo;
import com.solrovex.sso.client.bean.User;
import com.solrovex.sso.client.example.ExampleHandler;
import com.solrovex.sso.client.filter.SSOClientFilter;
import com.solrovex.sso.client.util.ClientConfig;
import com.solrovex.sso.client.util.CommonUtil;
import com.solrovex.sso.client.util.MemCached;
import com.solrovex.sso.client.util.WsResponse;
import com.solrovex.sso.client.util.WsResponseError;
import com.solrovex.sso.stub.SmsPlatformService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.MemcachedClient;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 示例应用(example/)在Jetty中运行,连本机memcached和进程内启动的认证服务器替身
 */
public class SSOClientTest {

	private static final Gson gson = new Gson();
	private static WebAppContext context;
	private static String base;
	private static MemcachedClient cache;
	/**
	 * Keyed by cookie name and holding the full header, for the latest response only; call clears
	 * it first, so read a value before the next call.
	 */
	private static Map<String, String> setCookies = new HashMap<String, String>();

	@BeforeClass
	public static void start() throws Exception {
		// Starts the auth service in this JVM before the webapp, so it is up when the tests make
		// login calls.
		SmsPlatformService.main(new String[0]);
		cache = new MemcachedClient(AddrUtil.getAddresses("127.0.0.1:11211"));
		// Port 0 lets the system pick a free port; base is built from the connector's real port,
		// which is read after start.
		Server server = new Server(0);
		context = new WebAppContext("example", "/demo");
		// 显示session中的登录用户
		context.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				// Reads what ExampleHandler.loginSuccess stored; an empty body means the session
				// has no logged-in user.
				User user = (User) req.getSession().getAttribute("loginUser");
				resp.getWriter().write(user == null ? "" : user.getLoginName());
			}
		}), "/user");
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/demo";
	}

	/**
	 * Sends a GET with an optional Cookie header, records the Set-Cookie headers by name and
	 * returns the whole body as one string.
	 */
	private static String call(String path, String cookies) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
		if (cookies != null) {
			conn.setRequestProperty("Cookie", cookies);
		}
		setCookies.clear();
		// Asking for the headers sends the request, so the Cookie property has to be set before
		// this point.
		List<String> headers = conn.getHeaderFields().get("Set-Cookie");
		for (int i = 0; headers != null && i < headers.size(); i++) {
			// The name is the text before the first '='; for example, "sms_sso_ck=ab12; Path=/" is
			// stored under sms_sso_ck.
			setCookies.put(headers.get(i).substring(0, headers.get(i).indexOf('=')), headers.get(i));
		}
		// "\\A" matches only at the start of the input, so next() returns the entire body; an
		// empty body has no token and yields "".
		Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}

	private static String value(String cookie) {
		String header = setCookies.get(cookie);
		// Takes the text between the first '=' and the first ';'; throws if the last response did
		// not set this cookie or the header has no ';'.
		return header.substring(header.indexOf('=') + 1, header.indexOf(';'));
	}

	private static Map<?, ?> login(String params) throws IOException {
		// Parses the reply into a raw Map, so status and code are compared as their JSON string
		// values.
		return gson.fromJson(call("/sso/login?" + params, null), Map.class);
	}

	/**
	 * Runs SSOClientFilter.init with a config whose init parameters all return the given file
	 * name; later requests follow that file's settings, as loginErrors shows.
	 */
	private static void initFilter(final String file) throws ServletException {
		new SSOClientFilter().init(new FilterConfig() {
			public String getFilterName() {
				return "ssoClientFilter";
			}

			public ServletContext getServletContext() {
				return context.getServletContext();
			}

			public String getInitParameter(String name) {
				return file;
			}

			public Enumeration<String> getInitParameterNames() {
				return null;
			}
		});
	}

	@Test
	public void filterStartUp() throws ServletException {
		// Nothing here calls MemCached.init or loads the config, so these checks rely on the
		// webapp set up in start.
		assertTrue(ClientConfig.getConfig().getHandler() instanceof ExampleHandler);
		assertNull(MemCached.get("no-such-key"));
		initFilter("sso-client-nobean.properties");
		initFilter("sso-client.properties");
	}

	@Test
	public void filterStartUpRefusesBadConfig() {
		// Each file must make init throw ServletException, and fail(file) names the file that did
		// not; an exception of any other type fails the test.
		for (String file : new String[] { "missing.properties", "bad-nosysid.properties", "bad-nobean.properties" }) {
			try {
				initFilter(file);
				fail(file);
			} catch (ServletException e) {
			}
		}
	}

	@Test
	public void login() throws Exception {
		Map<?, ?> rs = login("loginName=demo&loginPwd=demo123");
		assertEquals("success", rs.get("status"));
		String cookie = value("sms_sso_ck");
		// A plain login cookie has no Max-Age, so it lasts only for the browser session.
		assertFalse(setCookies.get("sms_sso_ck").contains("Max-Age"));
		// One URL is expected for each configured system, made of its writeCookie path plus the
		// new cookie value.
		assertEquals("[http://localhost:8080/demo/sso/writeCookie?ck=" + cookie + "]", rs.get("loginFrame").toString());
		// Reusing the JSESSIONID from the login reply shows the handler stored the user in that
		// session.
		assertEquals("demo", call("/user", "JSESSIONID=" + value("JSESSIONID")));
	}

	@Test
	public void loginErrors() throws Exception {
		assertEquals("100", login("loginPwd=demo123").get("code"));
		assertEquals("101", login("loginName=demo").get("code"));
		assertEquals("200", login("loginName=demo&loginPwd=wrong").get("code"));
		assertEquals("success", login("loginName=demo&loginPwd=demo123&autoLogin=1").get("status"));
		// 1209600 seconds is 14 days, the lifetime of the two-week auto-login cookie.
		assertTrue(setCookies.get("auto_sso_ck").contains("Max-Age=1209600"));
		try {
			initFilter("sso-client-code.properties");
			assertEquals("103", login("loginName=demo&loginPwd=demo123").get("code"));
			// With code checks on, a code that does not match the session's validCode gives 104,
			// and no code at all gives 103.
			assertEquals("104", login("loginName=demo&loginPwd=demo123&chekCode=x").get("code"));
			initFilter("sso-client-down.properties");
			assertEquals("300", login("loginName=demo&loginPwd=demo123").get("code"));
		} finally {
			// Restores the normal settings, so later tests in the shared process do not run with
			// the code-check or down configuration.
			initFilter("sso-client.properties");
		}
	}

	@Test
	public void filterLogsInFromCookie() throws Exception {
		login("loginName=demo&loginPwd=demo123");
		// No session cookie is sent, so the user can only come from the filter resolving the login
		// cookie through the cache.
		assertEquals("demo", call("/user", "sms_sso_ck=" + value("sms_sso_ck")));
	}

	@Test
	public void filterBranches() throws Exception {
		login("loginName=demo&loginPwd=demo123");
		String session = "JSESSIONID=" + value("JSESSIONID");
		// Even with the logged-in session, an sms_sso_ck that has no cache entry yields no user,
		// and the filter expires that cookie with Max-Age=0.
		assertEquals("", call("/user", session + "; sms_sso_ck=gone"));
		assertTrue(setCookies.get("sms_sso_ck").contains("Max-Age=0"));

		call("/user", "auto_sso_ck=unknown");
		// An auto cookie the auth service does not know is expired in the same way.
		assertTrue(setCookies.get("auto_sso_ck").contains("Max-Age=0"));

		login("loginName=demo&loginPwd=demo123&autoLogin=1");
		String auto = value("auto_sso_ck");
		// Waits for the delete, so the next request must log in again through the auth service
		// with the auto cookie, which writes the entry back.
		cache.delete(auto).get();
		assertEquals("demo", call("/user", "auto_sso_ck=" + auto));
		assertNotNull(MemCached.get(auto));

		LoginInfo info = gson.fromJson(MemCached.get(auto), LoginInfo.class);
		// Ages the record by 29 minutes under an 1800-second (30-minute) expiry; after one request
		// the stored loginTime has to be less than a minute old, which shows the visit time was
		// refreshed.
		info.setLoginTime(System.currentTimeMillis() - 29 * 60 * 1000L);
		cache.set(auto, 1800, gson.toJson(info)).get();
		call("/user", "auto_sso_ck=" + auto);
		info = gson.fromJson(MemCached.get(auto), LoginInfo.class);
		assertTrue(System.currentTimeMillis() - info.getLoginTime() < 60 * 1000L);
	}

	@Test
	public void logout() throws Exception {
		login("loginName=demo&loginPwd=demo123");
		String cookie = value("sms_sso_ck");
		String session = "JSESSIONID=" + value("JSESSIONID");
		Map<?, ?> rs = gson.fromJson(call("/sso/exit", session + "; sms_sso_ck=" + cookie), Map.class);
		// A single exit expires both cookies, removes the cache record and clears the session
		// user.
		assertEquals("success", rs.get("exitStatus"));
		// Lists the exitFromServer path of each configured system.
		assertEquals("[http://localhost:8080/demo/sso/exitFromServer]", rs.get("exitUrls").toString());
		assertTrue(setCookies.get("sms_sso_ck").contains("Max-Age=0"));
		assertTrue(setCookies.get("auto_sso_ck").contains("Max-Age=0"));
		assertNull(MemCached.get(cookie));
		assertEquals("", call("/user", session));
	}

	@Test
	public void logoutFromServer() throws Exception {
		login("loginName=demo&loginPwd=demo123");
		String session = "JSESSIONID=" + value("JSESSIONID");
		// Only the session is sent; this must still expire both cookies and clear the session
		// user.
		call("/sso/exitFromServer", session);
		assertTrue(setCookies.get("sms_sso_ck").contains("Max-Age=0"));
		assertTrue(setCookies.get("auto_sso_ck").contains("Max-Age=0"));
		assertEquals("", call("/user", session));
	}

	@Test
	public void writeCookie() throws Exception {
		login("loginName=demo&loginPwd=demo123&autoLogin=1");
		String auto = value("auto_sso_ck");
		// Sends the auto cookie back through ck; the reply has to set the same value with the
		// two-week Max-Age and log in a fresh session.
		call("/sso/writeCookie?ck=" + auto, null);
		assertEquals(auto, value("auto_sso_ck"));
		assertTrue(setCookies.get("auto_sso_ck").contains("Max-Age=1209600"));
		assertEquals("demo", call("/user", "JSESSIONID=" + value("JSESSIONID")));
	}

	@Test
	public void loginJs() throws Exception {
		String js = call("/sso/login.js", null);
		assertTrue(js.contains("\"/demo/sso/login\""));
		assertFalse(js.contains("#path"));
		// Opened directly because call reads the body, and HttpURLConnection throws when the body
		// of a 404 is read; getResponseCode only reports the code.
		assertEquals(404, ((HttpURLConnection) new URL(base + "/sso/none").openConnection()).getResponseCode());
	}

	@Test
	public void signedCall() {
		// A login through callWs has to pass the service's signature check and come back ok.
		WsResponse rs = WsResponse.createResponseFromWsResponseMsg(CommonUtil.callWs("login",
				"{\"loginName\":\"demo\",\"loginPwd\":\"demo123\"}"));
		assertTrue(rs.isOk());
		// Text that cannot be parsed becomes a failed response with status 0 and error code -100
		// instead of an exception.
		rs = WsResponse.createResponseFromWsResponseMsg("not json");
		assertEquals("0", rs.getResponseStatus());
		assertEquals("-100", rs.getErrorCode());
		rs = WsResponse.createResponseFromWsResponseMsg("{\"responseStatus\":\"1\",\"result\":[{\"errorCode\":\"9\"}]}");
		// getArrayResult maps each element of result onto the given bean type; here the first
		// element gives errorCode 9.
		assertEquals("9", rs.getArrayResult(new WsResponseError()).get(0).getErrorCode());
	}

}
