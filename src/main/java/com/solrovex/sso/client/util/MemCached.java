/*
 * Wraps one shared memcached client for reading cached values as strings.
 */
package com.solrovex.sso.client.util;

import java.io.IOException;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.MemcachedClient;

/**
 * 单点登录缓存服务客户端
 */
public class MemCached {

	private static MemcachedClient client;

	/**
	 * 连接配置的缓存服务器
	 */
	public void init() throws IOException {
		// Sets the static client, so get throws a NullPointerException until some instance has run
		// init.
		client = new MemcachedClient(AddrUtil.getAddresses(ClientConfig
				.getInstance().getSsoCacheServerAddr()));
	}

	public static String get(String key) {
		return (String) client.get(key);
	}

}
