/*
 * Runs one SDK request on its own thread and reports the outcome through the callback. run takes a
 * lock shared by every instance, so these requests run one at a time. It calls the SDK, decodes
 * the JSON with the Gson from RequestManager, and passes valid data to onResponse. An empty
 * result, an invalid response and each caught exception go to onFailure with their own code. The
 * do/while(false) lets every path leave with break and still reach the unlock.
 */
package com.minelix.solo.xiami.util;

import com.minelix.library.basis.Log;
import com.minelix.library.text.Str;
import com.minelix.solo.xiami.data.XiamiApiResponse;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;
import com.selvanix.sdk.XiamiSDK;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class XiamiRequestThread extends Thread {
	private final String TAG = "XiamiRequestThread";
	XiamiSDK mXiamiSDK = null;
	HashMap<String,Object> mParams = null;
	String mStrMethod = null;
	IXiamiRequestThreadCallback callback = null;
	/**
	 * Static, so every instance shares this lock and their requests do not overlap.
	 */
	private static Lock mLock = new ReentrantLock();
	private boolean mNeedDebug = false;
	
	public XiamiRequestThread(XiamiSDK XiamiSDK,
			String strMethod,
			Map<String, ?> params,
			IXiamiRequestThreadCallback _callback) {
		mXiamiSDK = XiamiSDK;
		// Copies the map so later changes to the caller's map do not reach this request; null
		// stays null.
		mParams = params == null ? null : new HashMap<String, Object>(params);
		mStrMethod = strMethod;
		callback = _callback;
	}

	@Override
	public void run() {
		mLock.lock();
		do {
			try {
				Log.d(TAG, "mParams=" + mParams);
				RequestManager mRequestManager = RequestManager.getInstance();
				String result = mXiamiSDK.xiamiSDKRequest(mStrMethod, mParams);
				if(mNeedDebug) {
					Log.d(TAG, "result=" + result);
				}
				// An empty result skips parsing and reports code 1011.
				if(Str.isEmpty(result)) {
					setError(1011, "response empty");
					break;
				}
				XiamiApiResponse response = mRequestManager.getGson().fromJson(result, XiamiApiResponse.class);
				// A valid response passes its data to onResponse.
				if(mRequestManager.isResponseValid(response)) {
					if(response.getState() != 0) {
						if(callback != null) {
							setError(1013, "error state=" + response.getState() + ",message=" + response.getMessage());
						}
					} else {
						if(callback != null) {
							callback.onResponse(response.getData());
						}
					}
				} else {
					// A response that failed to parse stays null and skips the switch. Known
					// states get readable messages, and other states fall back to the numeric
					// code. For example, state 12006 leads to onFailure(1012, "token已过期").
					String errorMessage = "";
					if(response != null) {
						switch(response.getState()) {
						case 21004:
							errorMessage = "需要成为VIP";
							break;
						case 100000:
							errorMessage = "很抱歉，活动已经过期，如有疑问，请致电虾米客服。";
							break;
						case 10000:	// 系统异常
							errorMessage = "系统异常";
							break;
						case 12004:	// token需要刷新
							errorMessage = "token需要刷新";
							break;
						case 12006:	// token已过期
							errorMessage = "token已过期";
							break;
						case 11001:	//系统参数未传
							errorMessage = "系统参数未传";
							break;
						case 12005:	//用户已被屏蔽
							errorMessage = "用户已被屏蔽";
							break;
						default:
							errorMessage = "虾米错误码:" + response.getState();
							break;
						}
					}
					setError(1012, Str.isEqual(errorMessage,null) ? "无效的响应" : errorMessage);
				}
				break;
			} catch (NoSuchAlgorithmException e) {
				setError(1001, "Error Sign Algorithm");
				break;
			} catch (IOException e) {
				setError(1002, "IOException");
				break;
			} catch (AuthExpiredException e) {
				setError(1003, "AuthExpiredException");
				break;
			} catch (ResponseErrorException e) {
				setError(1004, "ResponseErrorException");
				break;
			} catch (Exception e) {
				setError(1005, "Exception");
				break;
			}
		} while(false);
		mLock.unlock();
	}
	
	/**
	 * Drops the error when no callback was given.
	 */
	private void setError(final int errorCode, final String strErrorMessage) {
		if(callback != null) {
			callback.onFailure(errorCode, strErrorMessage);
		}
	}
}
