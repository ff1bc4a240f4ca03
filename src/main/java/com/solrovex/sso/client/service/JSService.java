/*
 * Serves a login script kept as a classpath resource, with each #path in it replaced by the
 * application's context path.
 */
package com.solrovex.sso.client.service;

import com.solrovex.sso.client.util.ClientConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JSService implements ISSOClientService{

	/**
	 * Built once when the class loads, so ClientConfig must already hold the context path by then;
	 * if reading throws, it stays null.
	 */
	public static String js;
	static {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					JSService.class.getResourceAsStream("/js/login.js"),
					"utf-8"));
			String line = null;
			StringBuffer sb = new StringBuffer();
			while ((line = reader.readLine()) != null) {
				sb.append(line.replaceAll("#path", ClientConfig.getConfig().getContextPath()));
				sb.append("\n");
			}
			reader.close();
			js = sb.toString();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response) {
		// Writes the same cached text on every call and closes the writer, so nothing else can be
		// added to the response.
		response.setContentType("application/javascript; charset=utf-8");
		try {
			PrintWriter out = response.getWriter();
			out.write(js);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
