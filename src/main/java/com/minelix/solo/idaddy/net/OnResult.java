/*
 * Callback for raw string responses, with failures reported through HttpStatuInfo.
 */
package com.minelix.solo.idaddy.net;

import com.minelix.solo.idaddy.net.model.HttpStatuInfo;

public interface OnResult {
    void setOnResult(boolean value, String data);

    void onFailedResult(HttpStatuInfo httpStatuInfo);
}
