/*
 * Generic callback that delivers either a typed result or an int code with a message.
 */
package com.minelix.solo.hifi;

public interface IHifiDataCallback<T> {
    void onError(int i, String str);

    void onSuccess(T t);
}
