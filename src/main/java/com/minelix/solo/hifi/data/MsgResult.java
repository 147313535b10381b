/*
 * Holds an int result code and an error message string, both read-only.
 */
package com.minelix.solo.hifi.data;

import java.io.Serializable;

/**
 * 音乐券充值结果（order/rechargeTPByMusicTicket）：result为0表示成功
 */
public class MsgResult implements Serializable {
    private int result;
    private String errMsg;

    public int getResult() {
        return result;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
