/*
 * Has the device receive Wi-Fi credentials the way a provisioning message would deliver them. It
 * checks that a BroadcastClient on port 6666 then reads "goldhorn" and records the device's
 * address as the sender.
 */
package com.minelix.solo.wifisimpleconfig;


import com.minelix.testing.DeviceTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BroadcastClientTest extends DeviceTestBase {

    @Test
    public void provisionedDeviceIsFoundByItsAck() throws Exception {
        BroadcastClient client = new BroadcastClient(6666);
        device.receiveProvisioning("HomeNet", "secret1", System.getProperty("netns.phone", "127.0.0.1"));
        assertEquals("goldhorn", client.rcvPackage(10));
        assertEquals(DEVICE, client.getHostAddress().getHostAddress());
        client.interrupt();
    }
}
