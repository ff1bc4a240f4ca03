/*
 * Wraps the JSON string returned by CommonUtil.callWs. createResponseFromWsResponseMsg parses it
 * once and keeps the status, the errors list, the raw text and the parsed object. Callers check
 * isOk before reading the "result" member through getResult or getArrayResult. A reply that cannot
 * be parsed still yields an object with status "0" and one error coded "-100", so isOk is false
 * and the error getters report it. Only null or empty input gives null.
 */
package com.solrovex.sso.client.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * ws请求应答格式
 */
public class WsResponse {

	private static Logger log = Logger.getLogger(WsResponse.class );
	/**
	 * 响应状态
	 */
	private String responseStatus;
	/**
	 * 当失败时,返回错误信息
	 */
	private List<WsResponseError> errors;
	/**
	 * 接口返回的原始数据
	 */
	private String wsResponse;

	/**
	 * Parsed form of wsResponse, kept so the result getters need not parse again; it is set only
	 * when parsing succeeds.
	 */
	private JsonObject jsonObj;
	
	/**
	 * 依赖接口返回内容构建内部对象
	 * 
	 * @param wsResponseMsg
	 * @return
	 */
	public static WsResponse createResponseFromWsResponseMsg(
			String wsResponseMsg) {
		if (wsResponseMsg == null || "".equals(wsResponseMsg)) {
			return null;
		}
		try {
			JsonParser parse = new JsonParser();
			JsonObject jobj = parse.parse(wsResponseMsg).getAsJsonObject();
			// If the responseStatus member is missing, get returns null and getAsString throws,
			// which leads to the catch below.
			String responseStatus = jobj.get("responseStatus").getAsString();
			Gson gson = new Gson();
			// If the errors member is missing, errors becomes null, which getErrorMsg and
			// getErrorCode treat as no error.
			List<WsResponseError> errors = gson.fromJson(jobj.get("errors"),
					new TypeToken<List<WsResponseError>>() {
					}.getType());
			WsResponse rs = new WsResponse();
			rs.setResponseStatus(responseStatus);
			rs.setWsResponse(wsResponseMsg);
			rs.setErrors(errors);
			rs.setJsonObj(jobj);
			return rs;
		} catch (Exception e) {
			// Parse failure path: builds a reply with status "0" and a single "-100" error and
			// leaves jsonObj unset.
			List<WsResponseError> errors = new ArrayList<WsResponseError>(1);
			WsResponse rs = new WsResponse();
			rs.setResponseStatus("0");
			rs.setErrors(errors);
			WsResponseError error = new WsResponseError();
			error.setErrorCode("-100");
			error.setErrorMsg("接口响应解析异常!");
			errors.add(error);
			log.error("创建接口响应内容异常:接口返回数据:" + wsResponseMsg, e);
			return rs;
		}
	}

	/**
	 * 判断本次请求是否正常返回
	 * @return
	 */
	public boolean isOk(){
		// Only the exact string "1" counts as success; "0", null or any other value means failure.
		return "1".equals( responseStatus );
	}
	
	/**
	 * 获取WS接口JSON中的result结果内容部分
	 * @param clc
	 * @return
	 */
	public <T> T getResult( Class<T> clc ){
		Gson gson = new Gson();
		// Needs a successfully parsed reply whose "result" is a JSON object; an array or a
		// primitive makes getAsJsonObject throw.
		return gson.fromJson(jsonObj.get("result").getAsJsonObject(), clc);
	}
	
	/**
	 * 获得json中的数组result结果内容部分
	 * @param t
	 * @return
	 */
	public <T> List<T> getArrayResult( T t ){
		Gson gson = new Gson();
		// t is used only for its runtime class, which builds the List type handed to Gson. For
		// example, passing new Foo() parses "result" into a List<Foo>.
		return gson.fromJson(jsonObj.get("result"), TypeToken.getParameterized(List.class, t.getClass()).getType());
	}

	/**
	 * 获取当errors一系列错误中的第一条错误的错误描述
	 * 
	 * @return
	 */
	public String getErrorMsg() {
		// Only the first error is reported here; the others can be read through getErrors.
		if (errors == null || errors.size() <= 0) {
			return null;
		}
		return errors.get(0).getErrorMsg();
	}
	

	/**
	 * 返回错误接口的错误代码
	 * 
	 * @return
	 */
	public String getErrorCode() {
		if (errors != null && errors.size() > 0) {
			return errors.get(0).getErrorCode();
		}
		return null;
	}

	public String getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(String responseStatus) {
		this.responseStatus = responseStatus;
	}

	public List<WsResponseError> getErrors() {
		return errors;
	}

	public void setErrors(List<WsResponseError> errors) {
		this.errors = errors;
	}

	public String getWsResponse() {
		return wsResponse;
	}

	public void setWsResponse(String wsResponse) {
		this.wsResponse = wsResponse;
	}
    
	public void setJsonObj(JsonObject jsonObj) {
		this.jsonObj = jsonObj;
	}

}
