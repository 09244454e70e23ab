/*
 * Returns the first usable proxy header value, or else the request's remote address.
 */
package com.nornenix.wfw.frame.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * 取得请求方真实IP地址[兼容Nginx代理]
 */
public class GetIPAddress {

	private static final String[] PROXY_HEADERS = { "X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP",
			"HTTP_CLIENT_IP", "X-Real-IP" };

	private GetIPAddress() {
	}

	public static String getIPAddress(HttpServletRequest request) {
		// Headers are tried in array order, so X-Forwarded-For wins over X-Real-IP; empty values
		// and "unknown" in any letter case are skipped.
		for (String header : PROXY_HEADERS) {
			String ips = Convert.toReadStr(request.getHeader(header));
			if (!"".equals(ips) && !"unknown".equalsIgnoreCase(ips)) {
				// 多级代理时第一个为客户端地址
				return Convert.toReadStr(ips.split(",")[0]);
			}
		}
		return Convert.toReadStr(request.getRemoteAddr());
	}
}
