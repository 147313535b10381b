/*
 * Robolectric test that sets a device nickname and reads it back. setNickName must reply ok, and
 * then getDeviceInfo2 with the same config must return the new nickname next to the expected
 * product and device names. Each Reply is awaited before the next request, which keeps the two
 * calls in order.
 */
package com.minelix.ams501lib.communicate;


import com.minelix.ams501lib.communicate.data.DeviceInfo2;
import com.minelix.ams501lib.communicate.data.DeviceResultInfo;
import com.minelix.testing.DeviceTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BcsCommonRequestTest extends DeviceTestBase {

    @Test
    public void deviceInfoShowsTheNicknameSet() throws Exception {
        BcsConfig config = new BcsConfig(DEVICE, 3331, 15000);
        HashMap<String, Object> name = new HashMap<>();
        name.put("name", "Kitchen");
        Reply<DeviceResultInfo> set = new Reply<>();
        BcsCommonRequest.setNickName(config, name, set);
        assertEquals(DeviceResultInfo.RESULT.ok, await(set).result);

        Reply<DeviceInfo2> info = new Reply<>();
        BcsCommonRequest.getDeviceInfo2(config, null, info);
        DeviceInfo2 device = await(info);
        assertEquals("A8", device.productname);
        assertEquals("ABCD0001", device.devicename);
        assertEquals("Kitchen", device.nickname);
    }
}
