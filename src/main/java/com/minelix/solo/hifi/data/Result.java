/*
 * Wraps a single boolean outcome, which stays false until filled in.
 */
package com.minelix.solo.hifi.data;

import java.io.Serializable;

/**
 * 订单/账号操作结果（order/activeSet、checkBuyPermission、renewSet）
 */
public class Result implements Serializable {
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
