/*
 * Serializable search suggestion holding three strings: an abbreviation, the Chinese characters
 * and the key to search with, each null until set.
 */
package com.minelix.solo.hifi.data;

import java.io.Serializable;

public class SearchKeyword implements Serializable {
    private String abbreviation;
    private String chineseChar;
    /**
     * No link between the three values is enforced; each is set independently.
     */
    private String searchKey;

    public String getAbbreviation() {
        return this.abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getChineseChar() {
        return this.chineseChar;
    }

    public void setChineseChar(String chineseChar) {
        this.chineseChar = chineseChar;
    }

    public String getSearchKey() {
        return this.searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }
}
