/*
 * ExecutorDelivery calls these on the thread of the Handler it was built with.
 */
package com.minelix.library.dilivery;

/**
 * 请求结果回调：onSuccess 收到解析后的数据，onError 收到错误码和消息
 */
public interface IDataCallback<T> {
	void onSuccess(T t);

	void onError(int errorCode, String msg);
}
