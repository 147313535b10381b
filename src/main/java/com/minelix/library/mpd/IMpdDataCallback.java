/*
 * Callback contract that receives either a parsed MpdResponse subtype or an error code with a
 * message.
 */
package com.minelix.library.mpd;

import com.minelix.library.mpd.util.MpdResponse;

public interface IMpdDataCallback<T extends MpdResponse> {
    /**
     * 成功解析数据后的回调
     */
    void onSuccess(T data);

    /**
     * 出现错误后的回调
     */
    void onError(int errorCode, String errorMessage);
}
