// Stand-in for the online music service SDK (not obtainable): written from its callers in this
// project; each call goes through the SDK's ApiService to the service's replacement
// (standin.web.XiamiServer), and the reply text comes back as the service sends it.
package com.selvanix.sdk;

import android.content.Context;

import com.selvanix.core.api.ApiService;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * 一次接口调用：方法名为路径，参数为请求参数，返回应答的JSON文本
 */
public class XiamiSDK {
	private final ApiService mApiService;

	public XiamiSDK(Context context, String appKey, String appSecret) {
		mApiService = new ApiService(appKey, context, "XiamiSDK", null);
	}

	public String xiamiSDKRequest(String method, HashMap<String, Object> params)
			throws NoSuchAlgorithmException, IOException, AuthExpiredException, ResponseErrorException {
		return mApiService.getResponseJsonString(method, params);
	}
}
