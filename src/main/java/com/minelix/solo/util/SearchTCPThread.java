/*
 * Queries one device over TCP on a background thread. It connects, reads and discards a welcome
 * line, sends a read-all request, and parses the single reply line into a DeviceInfo2. A reply
 * that parses in full registers the device with AppContext, together with the phone's first local
 * address, and the optional ISearchDevice callback decides whether ReqDevUtil's exit flag is set.
 * The handler message is sent only when parsing returns without throwing, and the socket is closed
 * after both the success path and the caught-failure path.
 */
package com.minelix.solo.util;

import android.os.Handler;

import com.minelix.ams501lib.communicate.data.DeviceInfo2;
import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.network.AddrUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

public class SearchTCPThread extends Thread{
    private final String TAG = "SearchTCPThread";
    public BufferedReader mIn;
	public Socket mSocket;
	public String mIp;
	public int mPort;
	public static AppContext mAppContext;
    public PrintStream mOut;
    private ReqDevUtil.ISearchDevice mISearchDevice = null;
    final String MPD_WELCOME_MESSAGE = "productname=A8";
    private Handler mHandle;
    private int m_SearchMsg;

	static {
		mAppContext = AppContext.getInstance();
	}

	public SearchTCPThread(String ip, int port, Handler handle, int search_msg) {
		mIp = ip;
		mPort = port;
        mHandle = handle;
        m_SearchMsg = search_msg;
	}

    public void setmISearchDevice(ReqDevUtil.ISearchDevice mISearchDevice) {
        this.mISearchDevice = mISearchDevice;
    }

    /**
     * Returns false, and logs the line, for null or for any line that does not begin with
     * MPD_WELCOME_MESSAGE.
     */
    public boolean parseWelcome(String welcome) {
        boolean isPlayer = (welcome != null) && welcome.startsWith(MPD_WELCOME_MESSAGE);
        if (!isPlayer)
        {
            Log.e(TAG, "not player=" + welcome);
        }
        return isPlayer;
    }



	public void run() {
        // An empty list makes address.get(0) throw further down; the outer catch absorbs that, so
        // no handler message is sent.
        List<InetAddress> address = AddrUtil.getIpAddressList();
		try {

                mSocket = new Socket();
                // Socket timeouts apply to reads only. The 2 s limit bounds the welcome read, and
                // connect() below is given the same limit.
                mSocket.setSoTimeout(2000);
                SocketAddress sk = new InetSocketAddress(mIp, mPort);
                mSocket.connect(sk, 2000);


            mIn = new BufferedReader(
                    new InputStreamReader(mSocket.getInputStream(),
                            "utf-8"));

            mOut = new PrintStream(mSocket.getOutputStream(), true, "utf-8");

            // the first line is the welcome message, the device info follows the read request
            String response = null;
            // This read has its own try, so a welcome timeout still lets the request go out; the
            // line it reads is overwritten unused.
            try {
                response = mIn.readLine();
            }catch (Exception e){
                e.printStackTrace();
            }

            mSocket.setSoTimeout(5000);
            if(mOut != null) {
                // The PrintStream was built with autoflush, and the trailing newline in this
                // string is what flushes the request onto the socket.
                mOut.print("9 read=all:\n");
            }

            if(mIn != null) {
                // A null reply from a closed stream makes parseDeviceInfo2 throw on indexOf, which
                // ends the run through the generic catch.
                response = mIn.readLine();
            }

            Log.d(TAG,"recevice: " + response);

            parseDeviceInfo2(response, mSocket.getInetAddress(), address.get(0));

            if(mHandle != null)
                mHandle.sendEmptyMessage(m_SearchMsg);


		} catch (SocketTimeoutException e) {
			e.printStackTrace();

		} catch (UnknownHostException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}


        try {
            if(mSocket != null)
                mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

	}

    /**
     * Walks fields of the form key=value: from left to right, passing each key and value to
     * info.parse. For "a=1:b=2:" it parses a/1, moves current to 4, then parses b/2; that ':' is
     * the last character, so the result is whether the last field parsed. Trailing text with no
     * ':' or '=' ends the loop with a hint and false.
     */
    public boolean parseDeviceInfo2(String response, InetAddress addr, InetAddress addrPhone)
    {
        boolean fitStandard = false;
        int current = 0;
        String hint = null;
        DeviceInfo2 info = new DeviceInfo2();
        while (true)
        {
            int i = response.indexOf(':', current);
            if (i < 0)
            {
                hint = "error cmd:no ':'";
                break;
            }

            int k = response.indexOf('=', current);
            if (k < 0)
            {
                hint = "error cmd:no '='";
                break;
            }

            boolean parsed = info.parse(response.substring(current, k), response.substring(k + 1, i));
            if (i + 1 >= response.length())
            {
                fitStandard = parsed;
                break;
            }

            current = i + 1;
        }
        if (hint != null)
        {
            Log.d(TAG, hint);
        }

        if (fitStandard)
        {
            AppContext.getInstance().putCurrentNetWorkMusicSysDev(info, addr, addrPhone);
            if (mISearchDevice != null)
            {
                boolean needSearchNextDevice = mISearchDevice.isNeedSearchNextDevice(info, addr);
                // When the callback reports that no further device is needed, the phone address is
                // stored on AppContext and the shared exit flag is set.
                if (!needSearchNextDevice)
                {
                    mAppContext.mAddrPhone = addrPhone;
                    ReqDevUtil.setExitTCP(true);
                }
            }
        }
        return fitStandard;
    }
}
