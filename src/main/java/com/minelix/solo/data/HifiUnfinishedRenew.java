/*
 * Serializable record of one renewal for an account, holding the account, a finished flag, a trade
 * number, a try count, a month value and a price. There is no logic: each getter and setter reads
 * or writes its field directly. Until set, the primitives are false or zero and the references are
 * null.
 */
package com.minelix.solo.data;

import com.minelix.solo.hifi.data.AccountInfo;

import java.io.Serializable;

public class HifiUnfinishedRenew implements Serializable {
    private AccountInfo accountInfo;
    private boolean finished;
    private String tradeNo;
    private int tryCount;
    private int month;
    /**
     * Held as a double, so arithmetic on prices can carry binary rounding error.
     */
    private double price;

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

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

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
