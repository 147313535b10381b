/*
 * Result contract: onSuccess receives parsed data, onError a numeric code and message.
 */
package com.minelix.library.ourams;

public interface IOuramsDataCallback<T> {
    void onSuccess(T t);
    void onError(int errorCode, String errorMessage);
}
