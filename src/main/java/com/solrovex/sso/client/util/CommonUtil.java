/*
 * Static helpers the SSO client uses around each request. callWs sends a signed Axis2 RPC call to
 * the server named in ClientConfig and returns the raw string reply, which
 * WsResponse.createResponseFromWsResponseMsg can parse. The remaining helpers read request data,
 * such as proxy IP headers and cookies, and write response data, such as cookies at path "/" and
 * uncached HTML text. No state is kept between calls apart from the logger.
 */
package com.solrovex.sso.client.util;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.rpc.client.RPCServiceClient;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;

/**
 * 工具类
 */
public class CommonUtil {
    private static final Logger log = Logger.getLogger(CommonUtil.class);

    /**
     * 判断字符串是否为空
     *
     * @param str
     * @return
     */
    public static boolean isBlank(String str) {
        // Whitespace-only counts as blank: "  " trims to length 0 and gives true.
        if (str == null || str.trim().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 调用WS公共方法
     *
     * @param apiName 调用接口名
     * @param params  参数
     * @return
     */
    public static String callWs(String apiName, Object... params) {
        // Settings are read from the ClientConfig singleton on every call, so ClientConfig.build
        // must have run first.
        String url = ClientConfig.getConfig().getSsoServerUrl();
        String targetNamespace = "SmsPlatformService";
        String rs = null;
        Gson gson = new Gson();
        // All params are serialised together as one JSON array, so callWs("x", "a", 1) hashes the
        // text ["a",1].
        String json = gson.toJson(params);
        String md5 = null;
        String sign = null;
        try {
            // The signature is the MD5 hex of (MD5 hex of the JSON plus the sign key), with both
            // digests taken over UTF-8 bytes. The receiving side can recompute it from the same
            // params and key.
            md5 = DigestUtils.md5Hex(json.getBytes("UTF-8"));
            String signSource = md5 + ClientConfig.getConfig().getSignKey();
            sign = DigestUtils.md5Hex(signSource.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            RPCServiceClient rpcServiceClient = new RPCServiceClient();
            Options options = rpcServiceClient.getOptions();
            EndpointReference to = new EndpointReference(url);
            options.setTo(to);
            QName opPlatformAPI = new QName(targetNamespace, "platformAPI");
            // Calls platformAPI with the system id, the fixed value "CustomerSSO", the API name,
            // the signature and the params array. The first return value is read as a String.
            rs = (String) rpcServiceClient.invokeBlocking(opPlatformAPI,
                    new Object[]{ClientConfig.getConfig().getSysId(), "CustomerSSO", apiName, sign, params},
                    new Class[]{String.class})[0];
            // This is reached only when the call succeeds; an AxisFault skips it, is logged, and
            // makes callWs return null.
            rpcServiceClient.cleanupTransport();
        } catch (AxisFault e) {
            e.printStackTrace();
            log.error("单点登录调用异常!" + e.getMessage(), e);
            return null;
        }
        if (log.isDebugEnabled()) {
            log.debug("单点登录接口[" + apiName + "]响应:" + rs);
        }
        return rs;
    }

    /**
     * 获取用户真实IP
     *
     * @param request
     * @return
     */
    public static String getIpAddr(HttpServletRequest request) {
        // Tries x-forwarded-for, then Proxy-Client-IP, then WL-Proxy-Client-IP, and finally the
        // socket address. A header counts as absent when it is null, empty or "unknown" in any
        // letter case. A forwarded value that lists several comma-separated addresses is returned
        // whole.
        String ip = request.getHeader("x-forwarded-for");
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("Proxy-Client-IP");
        }
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("WL-Proxy-Client-IP");
        }
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getRemoteAddr();
        }
        return ip;
    }

    /**
     * 客户端用户COOKIE信息生成
     *
     * @param cookieKey
     * @param cookieValue
     * @param domain
     * @param time
     * @param rp
     */
    public static void createCookieIntoClient(String cookieKey,
                                              String cookieValue, String domain, int time, HttpServletResponse rp) {
        // time is the max age in seconds: a negative value keeps the cookie for the browser
        // session, and 0 deletes it. Path "/" makes the browser send the cookie to every path of
        // the app.
        Cookie cookie = new Cookie(cookieKey, cookieValue);
        cookie.setMaxAge(time);
        cookie.setPath("/");
        rp.addCookie(cookie);
    }

    /**
     * 删除指定cookie
     *
     * @param cookieKey
     */
    public static void delCookieForClient(String cookieKey,
                                          HttpServletResponse rp) {
        try {
            // 跟创建的cookies key保持一致
            Cookie cookie = new Cookie(cookieKey, null);// 同名的Cookie
            cookie.setPath("/");
            cookie.setMaxAge(0);
            rp.addCookie(cookie);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取指定Key的COOKIE
     *
     * @param rq
     * @param cookieKey
     * @return
     */
    public static String getCookie(HttpServletRequest rq, String cookieKey) {
        String key = null;
        // getCookies returns null when the request carries no cookies, and the method then returns
        // null. cookieKey must be non-null because equals is called on it. If a name appears
        // twice, the last match wins, since the loop does not stop early.
        Cookie[] cookies = rq.getCookies();
        if (cookies != null && cookies.length > 0) {
            for (Cookie cookie : cookies) {// 查找
                if (cookie != null && cookieKey.equals(cookie.getName())) {
                    key = cookie.getValue();
                }
            }
            return key;
        }
        return key;
    }

    /**
     * 输出指定的内容信息
     *
     * @param text
     * @param response
     */
    public static void writeText(String text, HttpServletResponse response) {
        // These headers stop browsers and proxies from caching the reply, and the content type
        // marks it as UTF-8 HTML.
        response.addHeader("pragma", "no-cache");
        response.addHeader("cache-control", "no-cache,must-revalidate");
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
                    // The response writer is flushed and closed here, so nothing more can be
                    // written to this response after the call.
                    writer.flush();
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
