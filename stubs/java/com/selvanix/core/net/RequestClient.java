// Stand-in for the online music service SDK's HTTP client (not obtainable): written from its caller
// ApiService; it carries each call to the service's replacement (standin.web.XiamiServer) at
// HOST, a name that runs and tests resolve to the replacement servers.
package com.selvanix.core.net;

import android.content.Context;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.selvanix.core.api.OAuthInfo;
import com.selvanix.core.exceptions.AuthExpiredException;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * 请求：http://HOST/PATH?参数，返回状态码和内容
 */
public class RequestClient {
	static final String HOST = "api.selvanix.com.example";

	public RequestClient(String appkey, Context context, String userAgent, OAuthInfo auth) {
	}

	public HttpResponse request(String path, Map<String, Object> params, String method, HttpContent content)
			throws NoSuchAlgorithmException, IOException, AuthExpiredException {
		StringBuilder url = new StringBuilder("http://" + HOST + "/" + path);
		if (params != null) {
			char separator = '?';
			for (Map.Entry<String, Object> e : params.entrySet()) {
				url.append(separator).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
				separator = '&';
			}
		}
		HttpRequest request = new NetHttpTransport().createRequestFactory()
				.buildRequest(method, new GenericUrl(url.toString(), true), content);
		request.setConnectTimeout(15000);
		request.setReadTimeout(15000);
		request.setThrowExceptionOnExecuteError(false);
		return request.execute();
	}

	public HttpResponse apiRequest(String path, Map<String, Object> params, String method, HttpContent content)
			throws NoSuchAlgorithmException, IOException, AuthExpiredException {
		return request(path, params, method, content);
	}

	public void refreshToken() {
	}

	public void clearCredential() {
	}

	public void updateOAuth(Context context, String appkey, OAuthInfo oauth, String userAgent) {
	}

	public void setDeviceId(String deviceId) {
	}

	public void setAppVersion(int appVersion) {
	}

	public void setAppVersionName(String appVersionName) {
	}
}
