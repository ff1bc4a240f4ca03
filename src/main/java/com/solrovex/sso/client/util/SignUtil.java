package com.solrovex.sso.client.util;

/**
 * 接口对接签名处理类
 */
public class SignUtil {
}
