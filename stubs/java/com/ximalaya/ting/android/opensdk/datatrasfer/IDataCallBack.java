/*
 * Stand-in for the online audio service SDK's IDataCallBack (com.ximalaya.ting.android.opensdk.datatrasfer),
 * written from this project's callers.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {
	void onSuccess(T object);

	void onError(int code, String message);
}
