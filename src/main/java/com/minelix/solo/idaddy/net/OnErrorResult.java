/*
 * Callback that reports a flag together with an HttpStatuInfo status object.
 */
package com.minelix.solo.idaddy.net;

import com.minelix.solo.idaddy.net.model.HttpStatuInfo;

public interface OnErrorResult {
    void setOnErrorResult(boolean value, HttpStatuInfo httpStatuInfo);
}
