package com.solrovex.sso.stub;

import com.google.gson.Gson;
import com.solrovex.sso.client.bean.LoginInfo;
import com.solrovex.sso.client.bean.LoginInfoParam;
import com.solrovex.sso.client.bean.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.MemcachedClient;

import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.WSDL2Constants;
import org.apache.axis2.engine.MessageReceiver;
import org.apache.axis2.rpc.receivers.RPCMessageReceiver;
import org.apache.axis2.transport.http.SimpleHTTPServer;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * 单点认证服务器的替身(stand-in),不是真正的SSO认证服务器:只为让客户端在本机跑通。
 * 用Axis2自带的SimpleHTTPServer提供SmsPlatformService.platformAPI,登录记录写入真实的memcached,
 * 配置见sso-server.properties。
 */
public class SmsPlatformService {

	private static final Gson gson = new Gson();
	private static final Properties conf = new Properties();
	private static final Map<String, String> autoCookies = new ConcurrentHashMap<String, String>();
	private static MemcachedClient cache;

	public static void main(String[] args) throws Exception {
		conf.load(SmsPlatformService.class.getResourceAsStream("/sso-server.properties"));
		cache = new MemcachedClient(AddrUtil.getAddresses(conf.getProperty("cacheServerAddr")));
		ConfigurationContext context = ConfigurationContextFactory.createDefaultConfigurationContext();
		Map<String, MessageReceiver> receivers = new HashMap<String, MessageReceiver>();
		receivers.put(WSDL2Constants.MEP_URI_IN_OUT, new RPCMessageReceiver());
		AxisService service = AxisService.createService(SmsPlatformService.class.getName(),
				context.getAxisConfiguration(), receivers, "SmsPlatformService", "SmsPlatformService",
				SmsPlatformService.class.getClassLoader());
		context.getAxisConfiguration().addService(service);
		new SimpleHTTPServer(context, Integer.parseInt(conf.getProperty("port"))).start();
	}

	public String platformAPI(String sysId, String type, String apiName, String sign, String[] params)
			throws Exception {
		String md5 = DigestUtils.md5Hex(gson.toJson(params).getBytes(StandardCharsets.UTF_8));
		if (!DigestUtils.md5Hex((md5 + conf.getProperty("signKey")).getBytes(StandardCharsets.UTF_8)).equals(sign)) {
			return error("400", "签名错误!");
		}
		if ("login".equals(apiName)) {
			LoginInfoParam param = gson.fromJson(params[0], LoginInfoParam.class);
			String pwd = conf.getProperty("user." + param.getLoginName());
			if (pwd == null || !pwd.equals(param.getLoginPwd())) {
				return error("200", "用户名或密码错误!");
			}
			String cookie = UUID.randomUUID().toString().replace("-", "");
			String loginType = "1".equals(param.getIsAutoLogin()) ? "2" : "1";
			store(cookie, param.getLoginName(), loginType);
			if ("2".equals(loginType)) {
				autoCookies.put(cookie, param.getLoginName());
			}
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("cookie", cookie);
			result.put("userId", param.getLoginName());
			result.put("ssoUrls", systemUrls("/sso/writeCookie?ck=" + cookie));
			return success(result);
		}
		if ("loginByAutoCookie".equals(apiName) && autoCookies.containsKey(params[0])) {
			store(params[0], autoCookies.get(params[0]), "2");
			return success(null);
		}
		if ("refreshLastVisitTime".equals(apiName)) {
			LoginInfo info = gson.fromJson((String) cache.get(params[0]), LoginInfo.class);
			if (info != null) {
				store(params[0], params[1], info.getLoginType());
				return success(null);
			}
		}
		if ("exit".equals(apiName)) {
			cache.delete(params[0]).get();
			autoCookies.remove(params[0]);
			return success(systemUrls("/sso/exitFromServer"));
		}
		return error("500", "登录已失效!");
	}

	private static void store(String cookie, String userId, String loginType) throws Exception {
		int exp = Integer.parseInt(conf.getProperty("sessionTime")) * 60;
		LoginInfo info = new LoginInfo();
		info.setUserId(userId);
		info.setLoginTime(System.currentTimeMillis());
		info.setLoginType(loginType);
		User user = new User();
		user.setUserId(userId);
		user.setLoginName(userId);
		cache.set(cookie, exp, gson.toJson(info)).get();
		cache.set(userId, exp, gson.toJson(user)).get();
	}

	private static List<String> systemUrls(String path) {
		List<String> urls = new ArrayList<String>();
		for (String system : conf.getProperty("systems").split(",")) {
			urls.add(system.trim() + path);
		}
		return urls;
	}

	private static String success(Object result) {
		Map<String, Object> rs = new HashMap<String, Object>();
		rs.put("responseStatus", "1");
		rs.put("result", result);
		return gson.toJson(rs);
	}

	private static String error(String code, String msg) {
		Map<String, Object> error = new HashMap<String, Object>();
		error.put("errorCode", code);
		error.put("errorMsg", msg);
		Map<String, Object> rs = new HashMap<String, Object>();
		rs.put("responseStatus", "0");
		rs.put("errors", new Object[] { error });
		return gson.toJson(rs);
	}

}
