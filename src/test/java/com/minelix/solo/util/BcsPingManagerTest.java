/*
 * Runs BcsPingManager against the device that DeviceTestBase starts for each test. It checks that
 * the manager keeps reporting pings while the device answers, and that it reports a lost
 * connection once the device is stopped.
 */
package com.minelix.solo.util;


import com.minelix.ams501lib.communicate.BcsCommonRequest;
import com.minelix.ams501lib.communicate.data.DeviceResultInfo;
import com.minelix.testing.DeviceTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BcsPingManagerTest extends DeviceTestBase {

    @Test
    public void pingReportsLossWhenTheDeviceGoesAway() throws Exception {
        // Sets the shared request singleton to the device's address and the control port 3331,
        // which the device's BcsServer serves, before the manager starts.
        BcsCommonRequest.getInstance().setIpPort(DEVICE, 3331);
        final AtomicInteger pings = new AtomicInteger();
        final AtomicInteger losses = new AtomicInteger();
        BcsPingManager ping = new BcsPingManager();
        ping.addOnBcsPingListener(new BcsPingManager.OnBcsPingListener() {
            @Override
            public void onGetPing(DeviceResultInfo info) {
                pings.incrementAndGet();
            }

            @Override
            public void onConnectTimeout() {
            }

            @Override
            public void onLossConnect() {
                losses.incrementAndGet();
            }
        });
        ping.start();
        // Waiting for two pings rather than one shows that the manager repeats its ping.
        idleUntil(() -> pings.get() >= 2);

        device.stop();
        idleUntil(() -> losses.get() == 1);
        ping.stop();
    }
}
