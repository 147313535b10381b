// Stand-in for the online music service SDK (not obtainable): written from its callers in this
// project; the service itself is not reachable, so nothing here returns service data.
package com.selvanix.core.net;

import android.content.Context;

import com.google.api.client.b.d;
import com.google.api.client.b.o;
import com.selvanix.core.api.OAuthInfo;
import com.selvanix.core.exceptions.AuthExpiredException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * 服务不可用：每个请求都抛出 IOException
 */
public class RequestClient {
	public RequestClient(String appkey, Context context, String userAgent, OAuthInfo auth) {
	}

	public o request(String path, Map<String, Object> params, String method, d content)
			throws NoSuchAlgorithmException, IOException, AuthExpiredException {
		throw new IOException("service unavailable: " + path);
	}

	public o apiRequest(String path, Map<String, Object> params, String method, d content)
			throws NoSuchAlgorithmException, IOException, AuthExpiredException {
		throw new IOException("service unavailable: " + path);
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
