/*
 * Bean for one error entry of a web service reply; Gson fills errorCode and errorMsg by matching
 * JSON keys.
 */
package com.solrovex.sso.client.util;

/**
 * ws接口错误信息
 */
public class WsResponseError {

	private String errorCode;
	private String errorMsg;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

}
