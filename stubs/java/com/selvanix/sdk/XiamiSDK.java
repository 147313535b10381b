// Stand-in for the online music service SDK (not obtainable): written from its callers in this
// project; the service itself is not reachable, so nothing here returns service data.
package com.selvanix.sdk;

import android.content.Context;

import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * 服务不可用：每次请求都抛出 ResponseErrorException
 */
public class XiamiSDK {
	public XiamiSDK(Context context, String appKey, String appSecret) {
	}

	public String xiamiSDKRequest(String method, HashMap<String, Object> params)
			throws NoSuchAlgorithmException, IOException, AuthExpiredException, ResponseErrorException {
		throw new ResponseErrorException("service unavailable: " + method);
	}
}
