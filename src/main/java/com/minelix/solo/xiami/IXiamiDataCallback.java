package com.minelix.solo.xiami;

import com.minelix.solo.xiami.util.XiamiResponse;

/**
 * Receives either the typed response or an error code with its message.
 */
public interface IXiamiDataCallback<T extends XiamiResponse> {
    public void onSuccess(T result);
    public void onError(int code, String errorMsg);
}
