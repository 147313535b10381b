/*
 * Reports how an operation ended: a typed result, a failure code with text, or cancellation, each
 * with extra data.
 */
package com.minelix.solo.fileManageUnity;

public interface FileManagerCallBack<T> {
	void onSuccess(T data1,Object data2);
	void onFailed(int reason,String description,Object data2);
	void onCancled(Object data2);
}
