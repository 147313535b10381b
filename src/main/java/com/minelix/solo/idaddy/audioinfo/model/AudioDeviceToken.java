/*
 * Reply type of refreshDeviceToken, holding a return code and the DeviceToken in data.
 */
package com.minelix.solo.idaddy.audioinfo.model;

public class AudioDeviceToken {
    public int retcode;
    public DeviceToken data;
}
