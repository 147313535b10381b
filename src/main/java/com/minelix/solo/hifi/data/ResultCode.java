/*
 * Serializable wrapper for an integer purchase result code. It maps known codes to Chinese user
 * messages and groups them into success and insufficient-balance outcomes.
 */
package com.minelix.solo.hifi.data;

import java.io.Serializable;

public class ResultCode implements Serializable {
    private int resultcode;

    public int getResultcode() {
        return this.resultcode;
    }

    public void setResultcode(int resultcode) {
        this.resultcode = resultcode;
    }

    public String toString() {
        switch (this.resultcode) {
            case 1:
                return "余额不足";
            case 5:
                return "用户已经购买过";
            case 10:
                return "产品未上架或不存在";
            case 11:
                return "无权限下载";
            case 15:
                return "用户不存在";
            case 25:
                return "ordertype传错或购买失败";
            case 30:
                return "购买成功";
            case 35:
                return "不够可下载歌曲数";
            case 40:
                return "可下载歌曲数为0";
            // Unlisted codes, including the default 0, give an empty string.
            default:
                return "";
        }
    }

    public boolean isSuccess() {
        // Code 5 (already purchased) counts as success alongside 30 (purchase succeeded).
        return this.resultcode == 5 || this.resultcode == 30;
    }

    public boolean isMoneyInsufficent() {
        // Codes 1, 35 and 40 concern balance or downloadable-song count; others, such as 11, fall
        // in neither group.
        return this.resultcode == 1 || this.resultcode == 35 || this.resultcode == 40;
    }
}
