/*
 * Read-only holder for a list of device number ranges, each given by a starting device string and
 * a length; only getters exist.
 */
package com.minelix.solo.data;

import java.util.List;

/**
 * VIP设备号段列表
 */
public class CheckDeviceTypeBean {
    private List<DevicelistBean> devicelist;

    public List<DevicelistBean> getDevicelist() {
        return devicelist;
    }

    /**
     * device为起始设备号，count为号段长度
     */
    public static class DevicelistBean {
        private String device;
        /**
         * 0 until filled in.
         */
        private int count;

        public String getDevice() {
            return device;
        }

        public int getCount() {
            return count;
        }
    }
}
