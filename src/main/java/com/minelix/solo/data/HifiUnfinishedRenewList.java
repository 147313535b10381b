/*
 * Serializable wrapper around a list of HifiUnfinishedRenew records; the list stays null until
 * setList is called.
 */
package com.minelix.solo.data;

import java.io.Serializable;
import java.util.List;

public class HifiUnfinishedRenewList implements Serializable {
    private List<HifiUnfinishedRenew> list;

    public List<HifiUnfinishedRenew> getList() {
        return list;
    }

    public void setList(List<HifiUnfinishedRenew> list) {
        this.list = list;
    }
}
