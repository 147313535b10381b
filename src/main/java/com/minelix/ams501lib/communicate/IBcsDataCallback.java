/*
 * Contract for receiving either a typed result or an error code with a message.
 */
package com.minelix.ams501lib.communicate;

public interface IBcsDataCallback<T> {
	void onSuccess(T t);

	void onError(int errorCode, String msg);
}
