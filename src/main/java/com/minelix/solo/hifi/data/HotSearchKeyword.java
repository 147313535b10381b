/*
 * Serializable wrapper around a list of SearchKeyword entries; the getter hands back the stored
 * list, which is null until set.
 */
package com.minelix.solo.hifi.data;

import java.io.Serializable;
import java.util.List;

public class HotSearchKeyword implements Serializable {
    private List<SearchKeyword> list;

    public List<SearchKeyword> getList() {
        return this.list;
    }

    public void setList(List<SearchKeyword> list) {
        this.list = list;
    }
}
