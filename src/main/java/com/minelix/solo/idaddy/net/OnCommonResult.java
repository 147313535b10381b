/*
 * Typed callback that reports a success flag with data, or a failure message.
 */
package com.minelix.solo.idaddy.net;

public interface OnCommonResult<T> {
    void setOnResult(boolean allright, T values);

    void onFailedResult(String value);
}
