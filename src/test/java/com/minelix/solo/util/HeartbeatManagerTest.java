/*
 * Uses the app-wide HeartbeatManager from AppContext and steps the main looper one task at a time,
 * so stop() can be called exactly while the try that brings retryCount to MAX_RETRY_COUNT is under
 * way. Once that try has been counted, the handler must hold no pending run of the heartbeat
 * runnable.
 */
package com.minelix.solo.util;

import android.os.Looper;

import com.minelix.dms500.AppContext;
import com.minelix.testing.DeviceTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatManagerTest extends DeviceTestBase {

    // 心跳在最后一次尝试还在路上时停止：这次失败后不再安排一分钟后的下一轮
    @Test
    public void aHeartbeatStoppedDuringItsLastTryStaysStopped() throws Exception {
        HeartbeatManager heartbeat = AppContext.getInstance().mHeartbeatManager;
        heartbeat.start();
        // runUntil is used here rather than idleUntil, because idle() would run every queued task
        // and could pass the moment the count equals MAX_RETRY_COUNT - 1. With single tasks,
        // stop() lands between two tries.
        runUntil(() -> heartbeat.retryCount == heartbeat.MAX_RETRY_COUNT - 1);
        heartbeat.stop();
        runUntil(() -> heartbeat.retryCount == heartbeat.MAX_RETRY_COUNT);
        assertFalse(heartbeat.mHandler.hasCallbacks(heartbeat.mRunnable));
    }

    /** runs the main looper's tasks one at a time until the condition holds (at most 10 s) */
    private static void runUntil(Condition condition) throws Exception {
        for (int i = 0; i < 10000 && !condition.holds(); i++) {
            // An idle queue can still get work posted from other threads, so the loop sleeps 1 ms
            // rather than giving up.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(1);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        assertTrue(condition.holds());
    }
}
