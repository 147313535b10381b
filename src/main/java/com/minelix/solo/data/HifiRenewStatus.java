/*
 * Serializable record of one renewal status: the trade number, a retry count, the status text and
 * the time it was recorded.
 */
package com.minelix.solo.data;

import java.io.Serializable;

/**
 * 待上传的续费状态：status为"ok"或错误信息，time为记录时间（毫秒）
 */
public class HifiRenewStatus implements Serializable {
    private String tradeNo;
    /**
     * Starts at 0 for a new record and changes only through setTryCount.
     */
    private int tryCount;
    private String status;
    private long time;

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public int getTryCount() {
        return tryCount;
    }

    public void setTryCount(int tryCount) {
        this.tryCount = tryCount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
