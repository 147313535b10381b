package com.minelix.testing;

import android.os.Looper;

import com.minelix.ams501lib.communicate.IBcsDataCallback;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.util.MpdResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;

import standin.device.DeviceStandIn;
import standin.host.Host;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the device stand-in (sample music in a temporary folder) on the namespace's device
 * address for each test, and waits for request callbacks, which arrive on the main looper.
 */
public abstract class DeviceTestBase {
    protected static final String DEVICE = System.getProperty("netns.device", "127.0.0.1");

    @Rule
    public TemporaryFolder music = new TemporaryFolder();
    protected DeviceStandIn device;

    @Before
    public void startDevice() throws Exception {
        device = new DeviceStandIn(music.getRoot(), DEVICE).start();
    }

    @After
    public void stopDevice() {
        device.stop();
    }

    public static class Reply<T> implements IBcsDataCallback<T> {
        public volatile T data;
        public volatile String error;
        public volatile boolean done;

        @Override
        public void onSuccess(T t) {
            data = t;
            done = true;
        }

        @Override
        public void onError(int errorCode, String msg) {
            error = errorCode + " " + msg;
            done = true;
        }
    }

    public static class MpdReply<T extends MpdResponse> extends Reply<T> implements IMpdDataCallback<T> {
    }

    /** runs the main looper until the condition holds (at most 10 s) */
    protected static void idleUntil(Condition condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    public interface Condition {
        boolean holds();
    }

    /** the reply's data (null for commands that only succeed), failing on an error */
    protected static <T> T await(final Reply<T> reply) throws InterruptedException {
        idleUntil(() -> reply.done);
        assertNull(reply.error);
        return reply.data;
    }

    /** one command to the stand-in's player port, its reply (the closing OK or ACK line left out) */
    protected static String mpd(String command) {
        StringBuilder out = new StringBuilder();
        try {
            for (String line : Host.mpd(command)) {
                if (!line.equals("OK") && !line.startsWith("ACK")) {
                    out.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out.toString();
    }
}
