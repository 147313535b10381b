/*
 * Holds the Hifi account check state as a single int, which HifiCheckAccountAgent sets as it moves
 * through its steps. The three predicates group the values into finished, invalid and in-progress
 * checks. Some constant pairs share a value, so a stored state compares equal to both names of its
 * pair.
 */
package com.minelix.solo.util;

public class HifiAccountState {
    // setSate往sate设置的值
    public final static int UNINITED = 0; //0 未初始化
    public final static int ASSOCIATING = 1;// 1 关联
    public final static int DISASSOCIATED = 2;// 2 解除关联
    public final static int FETCHING_ACCOUNT_NO = 3;// 3 正在获取accountNo
    /**
     * Same value as FETCHING_ACCOUNT_NO, so the two states cannot be told apart once stored.
     */
    public final static int FETCHING_PASSWORD = 3;// 3 正在获取password
    public final static int NO_MATCH_ACCOUNT_NO = 4;// 4 无相关的accountNo
    /**
     * Same value as NO_MATCH_ACCOUNT_NO, so isAccountInvalid lists both names but tests the value
     * 4 twice.
     */
    public final static int NO_MATCH_PASSWORD = 4;// 4 无相关的password
    public final static int CHECKING_ACCOUNT_DATE = 5;// 5 正在检查账号过期时间
    public final static int ACCOUNT_IN_SERVICE = 6;// 6 账号在有效期内
    public final static int ACCOUNT_OUTOF_DATE = 7;// 7 账号已过期
    public final static int NO_ACCOUNT_INFO = 8;// 8 无法获取账号信息
    /**
     * Values 9 to 11 fall in none of the three predicates below, so for them all three return
     * false.
     */
    public final static int CHECKING_OFFCAR_PASSWORD = 9;// 9 正在校验车载分控密码
    public final static int NO_MATCH_OFFCAR_PASSWORD = 10;// 10 无相关车载分控密码、
    public final static int NO_GET_OFFCAR_PASSWORD = 11;// 11 尚未获取车载分控密码

    /**
     * NO_ACTIVE and ACTIVE are not tested by any predicate in this class.
     */
    public final static int NO_ACTIVE = 12; // 12 未激活
    public final static int ACTIVE = 13; // 13 已激活

    /**
     * Starts at UNINITED, which isAccountChecking counts as still checking. setSate stores any int
     * without a range check.
     */
    private int mSate = UNINITED;

    public int getSate() {
        return mSate;
    }

    public void setSate(int mSate) {
        this.mSate = mSate;
    }

    /**
     * True once a check has finished with an answer, including NO_ACCOUNT_INFO, where the account
     * details request failed.
     */
    public boolean isAccountChecked() {
        return mSate == HifiAccountState.ACCOUNT_IN_SERVICE
                || mSate == HifiAccountState.ACCOUNT_OUTOF_DATE
                || mSate == HifiAccountState.NO_ACCOUNT_INFO
                ;
    }

    public boolean isAccountInvalid() {
        return mSate == HifiAccountState.DISASSOCIATED
                || mSate == HifiAccountState.NO_MATCH_ACCOUNT_NO
                || mSate == HifiAccountState.NO_MATCH_PASSWORD
                ;
    }

    public boolean isAccountChecking() {
        return mSate == HifiAccountState.UNINITED
                || mSate == HifiAccountState.ASSOCIATING
                || mSate == HifiAccountState.FETCHING_ACCOUNT_NO
                || mSate == HifiAccountState.FETCHING_PASSWORD
                || mSate == HifiAccountState.CHECKING_ACCOUNT_DATE
                ;
    }

}
