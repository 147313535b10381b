/*
 * Runs ReqDevUtil's two device searches against the device DeviceTestBase starts. The UDP
 * broadcast search must add the device's address and nickname to AppContext's map of devices on
 * the current network. The TCP scan must post its finish message, both when the phone has no
 * address and only after its slowest probe has ended. Each test watches a main-looper Handler and
 * waits for the finish code with idleUntil.
 */
package com.minelix.solo.util;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.minelix.dms500.AppContext;
import com.minelix.testing.DeviceTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.device.DeviceStandIn;
import standin.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReqDevUtilTest extends DeviceTestBase {
    /**
     * Codes chosen by the test. The UDP search is given finish and then found, the TCP search
     * found and then finish.
     */
    static final int MSG_FINISH = 1, MSG_FOUND = 2;

    // 与 ConnectOtherDeviceFragment 一样用 UDP 广播搜索：替身设备回应，按设备名记下它的地址
    @Test
    public void udpSearchFindsTheDevice() throws Exception {
        final boolean[] finished = new boolean[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The |= keeps the flag set once finish arrives, whatever other messages follow.
                finished[0] |= msg.what == MSG_FINISH;
            }
        };
        // The map is emptied first, so the entry read below can only come from this search.
        AppContext.getInstance().clearCurrentNetWorkMusicSysDev();
        ReqDevUtil.SearchDeviceThread search = new ReqDevUtil.SearchDeviceThread(
                RuntimeEnvironment.getApplication(), handler, MSG_FINISH, MSG_FOUND);
        search.setmTryCount(1);
        search.start();
        idleUntil(() -> finished[0]);
        AppContext.DeviceInfo2Link link = AppContext.getInstance().mMapCurrentNetWorkDevice.get(DeviceStandIn.DEVICE_NAME);
        // The device is known under its device name, with the address DeviceTestBase started it on
        // and BcsServer's DEFAULT_NICKNAME.
        assertEquals(DEVICE, link.mInetAddr.getHostAddress());
        assertEquals("Soundbox ABCD0001", link.mDeviceInfo2.nickname);
    }

    // 手机的 Wi-Fi 没有地址(0.0.0.0)时，TCP 搜索不扫描任何地址，只报告结束
    @Test
    public void aTcpSearchWithoutAnAddressOnlyReportsItsEnd() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // An empty WifiInfo and a zeroed DhcpInfo leave the phone with the address 0.0.0.0.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        final boolean[] finished = new boolean[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                finished[0] |= msg.what == MSG_FINISH;
            }
        };
        new ReqDevUtil.SearchTCPDeviceThread(Robolectric.buildActivity(Activity.class).get(), handler, MSG_FOUND, MSG_FINISH).start();
        // Nothing else is asserted: the test passes as soon as the finish code is posted.
        idleUntil(() -> finished[0]);
    }

    // TCP 搜索在每个地址的探测都结束后才报告结束：一个一秒后才挂断的地址也算在内
    @Test
    public void aTcpSearchReportsItsEndOnlyOnceEveryHostIsProbed() throws Exception {
        // Unlike the test above, the phone is on a Wi-Fi network here, so the scan has addresses
        // to probe.
        Host.connectWifi(RuntimeEnvironment.getApplication(), "HomeNetwork");
        AtomicBoolean slowHostDone = new AtomicBoolean();
        // A listener on the phone's own address at the query port, with a backlog of 1. It accepts
        // one probe, holds it for a second, sets the flag and only then closes the socket.
        ServerSocket slowHost = new ServerSocket(AppContext.DEFAULT_QueryPort, 1, InetAddress.getByName(Host.PHONE));
        new Thread(() -> {
            try (Socket probe = slowHost.accept()) {
                Thread.sleep(1000);
                slowHostDone.set(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        final boolean[] finished = new boolean[1];
        final boolean[] slowHostDoneAtFinish = new boolean[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_FINISH) {
                    finished[0] = true;
                    // The flag is read at the moment finish is handled, not after idleUntil. A
                    // finish posted before the slow probe ended therefore records false.
                    slowHostDoneAtFinish[0] = slowHostDone.get();
                }
            }
        };
        new ReqDevUtil.SearchTCPDeviceThread(Robolectric.buildActivity(Activity.class).get(), handler, MSG_FOUND, MSG_FINISH).start();
        idleUntil(() -> finished[0]);
        // Frees the query port on the phone's address for later tests.
        slowHost.close();
        assertTrue(slowHostDoneAtFinish[0]);
    }
}
