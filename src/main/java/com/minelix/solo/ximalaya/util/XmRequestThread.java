/*
 * Performs one HTTP request on its own thread and passes the outcome to the subclass's two
 * abstract hooks. run holds a lock shared by all instances. It builds an XmHttpUtil whose
 * processJsonString forwards the body to onProcessJsonString, sets the URL, query, headers and
 * body, then does a POST or a GET. Any error other than none is mapped to a numeric code and
 * message for onFailure.
 */
package com.minelix.solo.ximalaya.util;

import com.minelix.library.basis.Log;
import com.minelix.library.network.HttpUtilBase;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class XmRequestThread extends Thread {
	private static final String TAG = "XmRequestThread";
	protected String mUrlBase = null;
	protected HashMap<String, Object> mQuery;
	protected boolean mIsHttpPost = false;
	HashMap<String, Object> mHttpHead = null;
	HashMap<String, Object> mHttpBody = null;
	/**
	 * Static, so requests from all instances run one at a time.
	 */
	private static Lock mLock = new ReentrantLock();
	
	public XmRequestThread(String urlBase,
			HashMap<String, Object> query,
			boolean isHttpPost,
			HashMap<String, Object> httpHead,
			HashMap<String, Object> httpBody) {
		mUrlBase = urlBase;
		mQuery = query;
		mIsHttpPost = isHttpPost;
		mHttpHead = httpHead;
		mHttpBody = httpBody;
	}
	
	@Override
	public void run() {
		mLock.lock();
		do {
			try {
				XmHttpUtil mHttpUtil = new XmHttpUtil() {

					@Override
					protected boolean processJsonString(String strJson) {
						// Always reports success to the helper, whatever the subclass hook does
						// with the JSON.
						XmRequestThread.this.onProcessJsonString(strJson);
						return true;
					}
				};
				mHttpUtil.setUrlBase(mUrlBase);
				mHttpUtil.setQuery(mQuery);
				mHttpUtil.setHttpHead(mHttpHead);
				mHttpUtil.setHttpBody(mHttpBody);
				String finallyUrl = null;
				try {
					// A missing base URL throws here and becomes code 1008.
					finallyUrl = mHttpUtil.generatorUrl();
					Log.d(TAG, "url=" + finallyUrl);
				} catch (Exception e) {
					e.printStackTrace();
					setError(1008, "访问网址生成错误");
					break;
				}
				if(finallyUrl == null) {
					break;
				}
				mHttpUtil.setFinallyUrl(finallyUrl);
				HttpUtilBase.ERROR error = null;
				if (mIsHttpPost) {
					error = mHttpUtil.post();
				} else {
					error = mHttpUtil.get();
				}
				// Each helper error has its own code. For example, ERROR_UnknownHost leads to
				// onFailure(1002, "未知主机"). Code 1005 is also used for exceptions thrown anywhere
				// in the run.
				if(error != HttpUtilBase.ERROR.none) {
					switch (error) {
					case ERROR_UrlNull:
						setError(1001, "地址为空");
						break;
						
					case ERROR_UnknownHost:
						setError(1002, "未知主机");
						break;
						
					case ERROR_lengthError:
						setError(1006, "长度为0");
						break;
						
					case ERROR_WebFileNotExist:
						setError(1003, "网页不存在");
						break;
						
					case ERROR_Other:
						setError(1005, "其他错误");
						break;
						
					case ERROR_Json:
						setError(1004, "JSON格式错误");
						break;

					default:
						setError(1007, "未知错误");
						break;
					}
				}
				break;
			} catch (Exception e) {
				setError(1005, "其他错误");
			}
		} while(false);
		mLock.unlock();
	}
	
	private void setError(final int errorCode, final String strErrorMessage) {
		onFailure(errorCode, strErrorMessage);
	}
	public abstract void onProcessJsonString(final String strJson);
	public abstract void onFailure(final int errorCode, final String strErrorMessage);
}
