/*
 * Serializable holder for an account's service period as start and end date strings, an in-service
 * value kept as a string, and a remaining count.
 */
package com.minelix.solo.hifi.data;

import java.io.Serializable;

public class AccountInfo implements Serializable {
    /**
     * No parsing or validation is applied to these strings; they are stored and returned as given.
     */
    private String endDate;
    private String inService;
    /**
     * Defaults to 0 when never set.
     */
    private int leftCount;
    private String startDate;

    public String getEndDate() {
        return this.endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getInService() {
        return this.inService;
    }

    public void setInService(String inService) {
        this.inService = inService;
    }

    public int getLeftCount() {
        return this.leftCount;
    }

    public void setLeftCount(int leftCount) {
        this.leftCount = leftCount;
    }

    public String getStartDate() {
        return this.startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
