/*
 * Common contract for client actions, each handling one request and writing its own response.
 */
package com.solrovex.sso.client.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ISSOClientService {

	public void execute(HttpServletRequest request,
			HttpServletResponse response);

}
