/*
 * Wraps a RequestClient with GET and POST helpers that send a request and read the body only on
 * HTTP 200. The body comes back as a parsed ApiResponse, a raw string or an open stream. The
 * ApiResponse methods share one decision chain, checked in this order: success passes through; an
 * invalid_grant message raises AuthExpiredException; an all-English message becomes a generic
 * server-error response; state 12006 asks the client to refresh its token; and state 12004 raises
 * AuthExpiredException. Most network, parsing and null failures are logged and returned as failed
 * responses carrying one of the message constants. The credential, device and version setters
 * forward to the one shared client.
 */
package com.selvanix.core.api;

import android.content.Context;

import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpStatusCodes;
import com.google.gson.Gson;
import com.selvanix.core.net.RequestClient;
import com.selvanix.core.utils.GsonUtils;
import com.selvanix.core.utils.Logger2;
import com.selvanix.core.utils.StringUtils2;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class ApiService {

	/**
	 * These message constants are handed to ApiResponse.getFailedResponse, so they are the text a
	 * caller receives when a request fails.
	 */
	public static final String NETWORK_ERROR_REQUEST_FAILED = "请求网络失败";
	public static final String NETWORK_ERROR_REQUEST_TIMEOUT = "请求超时";
	public static final String NETWORK_ERROR_RESPONSE_EXCEPTION = "服务器响应异常";
	public static final String NETWORK_ERROR_DEFAULT = "数据加载错误";
	/**
	 * Used as the prefix of the ResponseErrorException message, giving for example "http status
	 * code:500".
	 */
	public static final String NETWORK_ERROR_HTTP_STATUS_CODE = "http status code";
	/**
	 * Matched exactly against the server's message to detect a rejected grant.
	 */
	public static final String ERR_INVALID_GRANT = "invalid_grant";

	/**
	 * A single Gson instance is shared by every call on this service; only postResponse locks it
	 * while parsing.
	 */
	private Gson gson = GsonUtils.createGson();
	/**
	 * Every request and all credential, device and version state go through this one client.
	 */
	RequestClient client;

	public ApiService(String appkey, Context context, String userAgent,
			OAuthInfo auth) {
		client = new RequestClient(appkey, context, userAgent, auth);
	}

	/**
	 * Issues a GET through client.request and parses the body into an ApiResponse, then applies
	 * the shared decision chain to that response.
	 */
	public ApiResponse getResponse(String path, Map<String, Object> params)
			throws AuthExpiredException, IOException {
		InputStream inputStream = null;
		ApiResponse response = null;
		try {
			HttpResponse r = client.request(path, params, "GET", null);

			// Any non-200 status leaves inputStream null, so response stays null and the call
			// returns the server-error failure from the else branch below.
			if (r.getStatusCode() == HttpStatusCodes.STATUS_CODE_OK) {
				inputStream = r.getContent();
			}

			if (inputStream != null) {
				response = gson.fromJson(new InputStreamReader(inputStream),
						ApiResponse.class);
			}
			if (response != null) {
				if (response.isSuccess()) {
					return response;
				} else if (ERR_INVALID_GRANT.equals(response.getMessage())) {
					throw new AuthExpiredException();
				} else if (StringUtils2.isAllEnglish(response.getMessage())) {
					return ApiResponse.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
				} else {
					// The state codes are checked only when the message is not all English; for
					// 12006 the token refresh happens before the timeout failure is returned.
					if(12006 == response.getState()){
						client.refreshToken();
						return ApiResponse.getFailedResponse(NETWORK_ERROR_REQUEST_TIMEOUT);
					}else if(12004 == response.getState()){
						throw new AuthExpiredException();	
					}
					// Any other failure keeps its own state and message and is returned unchanged.
					return response;
				}
			} else {
				return ApiResponse
						.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return ApiResponse.getFailedResponse(e);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return ApiResponse
					.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return ApiResponse.getFailedResponse(NETWORK_ERROR_REQUEST_FAILED);
		} catch (SocketTimeoutException e) {
			Logger2.w("SocketTimeoutException:" + path);
			e.printStackTrace();
			return ApiResponse.getFailedResponse(NETWORK_ERROR_REQUEST_TIMEOUT);
		} catch (com.google.gson.JsonParseException e) {
			e.printStackTrace();
			return ApiResponse
					.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
		} catch (IOException e) {
			e.printStackTrace();
			return ApiResponse
					.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
		} catch (NullPointerException e) {
			e.printStackTrace();
			return ApiResponse.getFailedResponse(NETWORK_ERROR_DEFAULT);
		} finally {
			// The finally block closes the body stream on every exit, including the early returns,
			// and only after parsing has finished.
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	/**
	 * Same flow and error mapping as getResponse, except that the request goes through
	 * client.apiRequest instead of client.request.
	 */
	public ApiResponse getResponseByApi(String path, Map<String, Object> params)
			throws AuthExpiredException, IOException {
		InputStream inputStream = null;
		ApiResponse response = null;
		try {
			HttpResponse r = client.apiRequest(path, params, "GET", null);
			
			if (r.getStatusCode() == HttpStatusCodes.STATUS_CODE_OK) {
				inputStream = r.getContent();
			}

			if (inputStream != null) {
				response = gson.fromJson(new InputStreamReader(inputStream),
						ApiResponse.class);
			}
			if (response != null) {
				if (response.isSuccess()) {
					return response;
				} else if (ERR_INVALID_GRANT.equals(response.getMessage())) {
					throw new AuthExpiredException();
				} else if (StringUtils2.isAllEnglish(response.getMessage())) {
					return ApiResponse.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
				} else {
					if(12006 == response.getState()){
						client.refreshToken();
						return ApiResponse.getFailedResponse(NETWORK_ERROR_REQUEST_TIMEOUT);
					}else if(12004 == response.getState()){
						throw new AuthExpiredException();	
					}
					return response;
				}
			} else {
				return ApiResponse.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return ApiResponse.getFailedResponse(e);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return ApiResponse.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return ApiResponse.getFailedResponse(NETWORK_ERROR_REQUEST_FAILED);
		} catch (SocketTimeoutException e) {
			Logger2.w("SocketTimeoutException:" + path);
			e.printStackTrace();
			return ApiResponse.getFailedResponse(NETWORK_ERROR_REQUEST_TIMEOUT);
		} catch (com.google.gson.JsonParseException e) {
			e.printStackTrace();
			return ApiResponse.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
		} catch (IOException e) {
			e.printStackTrace();
			return ApiResponse.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
		} catch (NullPointerException e) {
			e.printStackTrace();
			return ApiResponse.getFailedResponse(NETWORK_ERROR_DEFAULT);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}

	}

	/**
	 * Returns the raw body text. A non-200 status throws ResponseErrorException, and
	 * NoSuchAlgorithmException and IOException reach the caller instead of being mapped.
	 */
	public String getResponseJsonString(String path, Map<String, Object> params)
			throws NoSuchAlgorithmException, IOException,
			AuthExpiredException, ResponseErrorException {
		String jsonStr = null;
		StringBuilder builder = null;
		InputStream inputStream = null;
		try {
			HttpResponse r = client.request(path, params, "GET", null);

			if (r.getStatusCode() != HttpStatusCodes.STATUS_CODE_OK) {
				throw new ResponseErrorException(NETWORK_ERROR_HTTP_STATUS_CODE
						+ ":" + r.getStatusCode());
			} else {
				inputStream = r.getContent();
			}

			// A 200 response with no content returns null rather than an empty string.
			if (inputStream == null) {
				return jsonStr;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream));
			String line;
			builder = new StringBuilder();
			// readLine strips line terminators, and each line is re-terminated with "\n", so a
			// body "a\r\nb" comes back as "a\nb\n".
			while ((line = reader.readLine()) != null) {
				builder.append(line).append("\n");
			}

		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}

		// builder is still null only if the read loop was never reached.
		if (builder != null) {
			jsonStr = builder.toString();
		}
		return jsonStr;
	}

	/**
	 * Returns the body stream whatever the status code, and the caller must close it. The four
	 * caught exception types yield null; any other IOException propagates.
	 */
	public InputStream getResponseWithInputStream(String path,
			Map<String, Object> params) throws AuthExpiredException, IOException {
		InputStream inputStream = null;
		try {
			HttpResponse r = client.request(path, params, "GET", null);

			inputStream = r.getContent();

			return inputStream;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return null;
		} catch (SocketTimeoutException e) {
			Logger2.w("SocketTimeoutException:" + path);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A POST version of getResponse that sends content as the request body; it returns a response
	 * or raises exceptions under the same rules.
	 */
	public ApiResponse postResponse(String path, Map<String, Object> params,
			HttpContent content) throws AuthExpiredException, IOException {
		InputStream inputStream = null;
		ApiResponse response = null;
		try {
			HttpResponse r = client.request(path, params, "POST", content);
			if (r.getStatusCode() == HttpStatusCodes.STATUS_CODE_OK) {
				inputStream = r.getContent();
			}

			if (inputStream != null) {
				// Parsing holds the shared gson's monitor, so concurrent postResponse calls parse
				// one at a time.
				synchronized (gson) {

					response = gson.fromJson(new InputStreamReader(inputStream),
							ApiResponse.class);

				}
			}
			if (response != null) {
				if (response.isSuccess()) {
					return response;
				} else if (ERR_INVALID_GRANT.equals(response.getMessage())) {
					throw new AuthExpiredException();
				} else if (StringUtils2.isAllEnglish(response.getMessage())) {
					return ApiResponse.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
				} else if(12006 == response.getState()){
					client.refreshToken();
					return ApiResponse.getFailedResponse(NETWORK_ERROR_REQUEST_TIMEOUT);
				}else if(12004 == response.getState()){
					throw new AuthExpiredException();
				}
				return response;
			} else {
				return ApiResponse.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return ApiResponse.getFailedResponse(e);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return ApiResponse.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return ApiResponse.getFailedResponse(NETWORK_ERROR_REQUEST_FAILED);
		} catch (SocketTimeoutException e) {
			Logger2.w("SocketTimeoutException:" + path);
			e.printStackTrace();
			return ApiResponse.getFailedResponse(NETWORK_ERROR_REQUEST_TIMEOUT);
		} catch (com.google.gson.JsonParseException e) {
			e.printStackTrace();
			return ApiResponse.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
		} catch (IOException e) {
			e.printStackTrace();
			return ApiResponse.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
		} catch (NullPointerException e) {
			e.printStackTrace();
			return ApiResponse.getFailedResponse(NETWORK_ERROR_DEFAULT);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	/**
	 * POSTs with no body and returns the open stream only on HTTP 200; a non-200 status or any
	 * caught failure yields null, and the caller must close a returned stream.
	 */
	public InputStream postResponseWithStream(String path,
			Map<String, Object> params) throws AuthExpiredException, IOException {
		boolean isError = false;
		InputStream inputStream = null;
		try {
			HttpResponse r = client.request(path, params, "POST", null);
			if (r.getStatusCode() != HttpStatusCodes.STATUS_CODE_OK) {
				isError = true;
			} else {
				inputStream = r.getContent();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			isError = true;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			isError = true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			isError = true;
		} catch (SocketTimeoutException e) {
			Logger2.w("SocketTimeoutException:" + path);
			e.printStackTrace();
			isError = true;
		} catch (com.google.gson.JsonParseException e) {
			e.printStackTrace();
			isError = true;
		} catch (IOException e) {
			e.printStackTrace();
			isError = true;
		} catch (NullPointerException e) {
			e.printStackTrace();
			isError = true;
		}

		// inputStream is assigned only on the 200 path, after which isError is not set again.
		if (isError && inputStream != null) {
			inputStream.close();
			inputStream = null;
		}
		return inputStream;
	}

	/**
	 * This and the following setters delegate directly to the shared client, so their changes
	 * apply to every later request made through this service.
	 */
	public void clearCredential() {
		client.clearCredential();
	}

	public void updateOAuth(Context context, String appkey, OAuthInfo oauth,
			String userAgent) {
		client.updateOAuth(context, appkey, oauth, userAgent);
	}

	public void setDeviceId(String deviceId) {
		client.setDeviceId(deviceId);
	}

	public void setAppVersion(int appVersion) {
		client.setAppVersion(appVersion);
	}

	public void setAppVersionName(String appVersionName) {
		client.setAppVersionName(appVersionName);
	}

}
