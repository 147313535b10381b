/*
 * Serializable wrapper around a list of HifiRenewStatus entries; the list stays null until setList
 * is called.
 */
package com.minelix.solo.data;

import java.io.Serializable;
import java.util.List;

public class HifiRenewStatusList implements Serializable {
    private List<HifiRenewStatus> list;

    public List<HifiRenewStatus> getList() {
        return list;
    }

    public void setList(List<HifiRenewStatus> list) {
        this.list = list;
    }
}
