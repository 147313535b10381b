/*
 * Serializable wrapper holding a list of ArtistCategory entries, null until set; the getter
 * returns the stored list itself.
 */
package com.minelix.solo.hifi.data;

import java.io.Serializable;
import java.util.List;

public class ArtistCategoryList implements Serializable {
    private List<ArtistCategory> list;

    public List<ArtistCategory> getList() {
        return this.list;
    }

    public void setList(List<ArtistCategory> list) {
        this.list = list;
    }
}
