/*
 * Token record inside AudioDeviceToken.data; both timestamps are kept as raw strings.
 */
package com.minelix.solo.idaddy.audioinfo.model;

import java.io.Serializable;

public class DeviceToken implements Serializable {
    public String device_id;
    public String expires_at;
    public String device_token;
    public String created_at;
}
