/*
 * Holds the user's account number as a long, with a getter only.
 */
package com.minelix.solo.hifi.data;

import java.io.Serializable;

/**
 * 用户账号（account/getUserAccountNo）
 */
public class AccountNo implements Serializable {
    private long accountNo;

    public long getAccountNo() {
        return accountNo;
    }
}
