/*
 * Finds devices on the local network in two ways. SearchDeviceThread sends a fixed UDP probe to
 * the broadcast address of each local interface, and to a multicast group when broadcast draws no
 * reply. It parses each reply as colon-separated key=value fields and stores matching devices in
 * AppContext. SearchTCPDeviceThread reads the phone's Wi-Fi address and netmask, starts one
 * SearchTCPThread per candidate host, waits for all of them and then posts its finish message.
 * Both report through a Handler, an ISearchDevice listener can show the round number and stop the
 * UDP search, and the static ExitTCP flag gates the TCP host loop.
 */
package com.minelix.solo.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.minelix.ams501lib.communicate.data.DeviceInfo2;
import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.network.AddrUtil;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: ReqDevUtil
 * @Description: 搜索局域网内的网络设备的工具类。
 */
public class ReqDevUtil {

	/**
	 * Shared application context; the UDP search stores found devices in it and records the local
	 * address when the listener stops the search.
	 */
	public static AppContext mAppContext = AppContext.getInstance();
	public final static String TAG = "ReqDevUtil";
	/**
	 * Static flag read by every SearchTCPDeviceThread: while it is true, getAllIp starts no
	 * probes. A constructor that finds a phone address clears it, and setExitTCP can set it again
	 * to stop a running scan.
	 */
	private static boolean ExitTCP = true;

	// Primary handler messages
	public static final int MSG_SEARCH_ERROR = 100;
	public static final int MSG_TCP_SEARCH_FINISH = 101;
	public static final int MSG_TCP_MATCHING_DEVICE = 102;

	/**
	 * Setting true makes each running getAllIp loop stop starting probes at its next check; probes
	 * already started keep running and are still joined.
	 */
	public static void setExitTCP(boolean exitTCP) {
		ExitTCP = exitTCP;
	}

	// 将两个十进制数的二进制位逐位异或，返回十进制字符串
	private static String xorOctet(String ip, String subnet) {
		// Both inputs are parsed as decimal and padded to 8 binary digits. Example: "168" with
		// "1" gives 10101000 ^ 00000001 = 10101001, returned as "169".
		String ipBits = Integer.toBinaryString(Integer.valueOf(ip, 10).intValue());
		String subnetBits = Integer.toBinaryString(Integer.valueOf(subnet, 10).intValue());

		String xorBits = "";

		if (ipBits.length() != 8) {
			for (int i = ipBits.length(); i < 8; i++) {
				ipBits = "0" + ipBits;
			}
		}
		if (subnetBits.length() != 8) {
			for (int i = subnetBits.length(); i < 8; i++) {
				subnetBits = "0" + subnetBits;
			}
		}
		for (int i = 0; i < ipBits.length(); i++) {
			if (subnetBits.charAt(i) == ipBits.charAt(i)) {
				xorBits = xorBits + "0";
			} else {
				xorBits = xorBits + "1";
			}
		}
		// The result is decimal with no leading zeros, e.g. 00001010 becomes "10".
		return String.valueOf(Integer.parseInt(xorBits, 2));
	}

    /**
     * Runs the UDP discovery on its own thread. The constructor and setters configure it before
     * start(); exitThread may be called from another thread to end the loops at their next check.
     */
    public static class SearchDeviceThread extends Thread
    {
        protected static final String TAG = "SearchDeviceThread";
        /**
         * Checked between every send, receive and parse step; set by exitThread, or when the
         * listener declines further searching.
         */
        boolean mExitProcessThread = false;
        private Context mContext = null;
        private Handler mHandlerRef = null;
        /**
         * Message posted from run's finally block when the search ends; -1 means none.
         */
        private int mMsgFinish = -1;
        /**
         * Message code posted after any round and address that yields replies.
         */
        private int mSearchFlag = 4;
        /**
         * Number of rounds; any value of 0 or less means two rounds.
         */
        private int mTryCount = -1;
        private ISearchDevice mISearchDevice = null;

        public SearchDeviceThread(Context context, Handler mHandlerRef, int msgFinish, int searchFlag)
        {
            this.mContext = context;
            this.mExitProcessThread = false;
            this.mHandlerRef = mHandlerRef;
            this.mMsgFinish = msgFinish;
            this.mSearchFlag = searchFlag;
            this.mTryCount = -1;
        }

        public void setmISearchDevice(ISearchDevice mISearchDevice) {
            this.mISearchDevice = mISearchDevice;
        }

        public int getmTryCount() {
            return mTryCount;
        }

        public void setmTryCount(int mTryCount) {
            this.mTryCount = mTryCount;
        }

        /**
         * Pairs a received packet with its own buffer, so replies are queued during the receive
         * window and parsed only after it closes.
         */
        class ReceivedData
        {
            DatagramPacket packet = null;
            byte[] message = null;
            public ReceivedData(DatagramPacket packet, byte[] message) {
                this.packet = packet;
                this.message = message;
            }
        }

        /**
         * Parses text of the form key=value:key=value: by handing each pair to DeviceInfo2.parse.
         * Returns the parse result of the last pair, and only when the text ends right after a
         * colon; otherwise false. Example: "a=1:b=2:" parses a/1, then b/2 moves iBegin to 8, the
         * length, so the result for b is returned. A success with the fixed product name stores
         * the device with the replying and local addresses and asks the listener whether to keep
         * searching.
         */
        public boolean parseDeviceInfo2(String content, InetAddress addr, InetAddress addrPhone){
            DeviceInfo2 deviceInfo = new DeviceInfo2();
            boolean bRet = false;

            int iBegin = 0;
            int iEnd, iEqualMark;
            while(true){
                iEnd = content.indexOf(':', iBegin);
                if(-1 == iEnd){
                    break;
                }

                iEqualMark = content.indexOf('=', iBegin);
                if(-1 == iEqualMark){
                    break;
                }

                boolean bParsed = deviceInfo.parse(content.substring(iBegin, iEqualMark),
                        content.substring(iEqualMark + 1, iEnd));

                iBegin = iEnd + 1;
                if(iBegin >= content.length()) {
                    // only the result of the last field counts
                    bRet = bParsed;
                    break;
                }
            }

            if(bRet){
                if(deviceInfo.productname.equals("A8")) {
                    AppContext.getInstance().putCurrentNetWorkMusicSysDev(deviceInfo, addr, addrPhone);

                    if(null != mISearchDevice) {
                        // A false answer ends the search and records the local address through
                        // which this device was reached.
                        if(!mISearchDevice.isNeedSearchNextDevice(deviceInfo, addr)) {
                            mExitProcessThread = true;
                            mAppContext.mAddrPhone = addrPhone;
                        }
                    }
                }
            }

            return bRet;
        }

        /**
         * Any exception, an interrupt included, is swallowed, so the caller carries on at once.
         */
        void sleep(int time)
        {
            try
            {
                Thread.sleep(time);
            }
            catch (Exception e)
            {
            }
        }
        /**
         * Clears the handler and message codes as well as stopping, so once this takes effect
         * run's finally block posts no finish message.
         */
        public void exitThread()
        {
            mContext = null;
            mExitProcessThread = true;
            mHandlerRef = null;
            mMsgFinish = -1;
            mTryCount = -1;
        }
        /**
         * Network.bindSocket for datagram sockets needs API level 22.
         */
        @TargetApi(22)
        @Override
        public void run()
        {
            MulticastSocket multicastSocket = null;
            try
            {
                if(mExitProcessThread)
                {
                    return;
                }
                // One socket serves all rounds and addresses; finally closes it.
                multicastSocket = new MulticastSocket();
                multicastSocket.setTimeToLive(4);
                final byte[] messageToSend = new byte[] {
                        'g', 'o', 'l', 'd', 'h', 'o', 'r', 'n' };

                // Example: mTryCount 0 or -1 gives two rounds; 5 gives five.
                int nTotalCount = mTryCount;
                if(nTotalCount <= 0)
                	nTotalCount = 2;
                int nTryCount = nTotalCount;
                while(nTryCount>0)
                {
                	nTryCount--;
                    if(mExitProcessThread)
                        break;

                    if(null != mISearchDevice) {
                        // Reports the 1-based round number: with two rounds this shows 1, then 2.
                        mISearchDevice.showSearchDeviceState(nTotalCount-nTryCount);
                    }

                    List<InetAddress> ipAddressList = AddrUtil.getIpAddressList();
                    // With no local address the round still counts; it waits one second and moves
                    // to the next round.
                    if(ipAddressList.size() == 0)
                    {
                        sleep(1000);
                        continue;
                    }

                    for(InetAddress addr : ipAddressList)
                    {
                        if(mExitProcessThread)
                            break;
                        // Addresses without a broadcast address are skipped.
                        InetAddress mCastAddr = AddrUtil.getBroadcastAddr(addr);
                        if(mCastAddr == null)
                            continue;
                        final DatagramPacket packet = new DatagramPacket(
                                messageToSend, messageToSend.length, mCastAddr,
                                Constants.BROAD_CAST_PORT);
                        if(mExitProcessThread)
                            break;

                        try{
                            // When AppContext exposes a Wi-Fi Network, the socket is bound to it
                            // before sending; a bind or send failure is printed and the receive
                            // window still opens.
                            Network net = mAppContext.getWifiNetwork();
                            if (net != null) {
                            	try{
                            		net.bindSocket(multicastSocket);
								}catch(Exception ex){
									ex.printStackTrace();
								}
                            }

                            multicastSocket.send(packet);
                        }catch(Exception ex){
                            ex.printStackTrace();
						}

                        // The one-second timeout applies to each receive, so collecting lasts
                        // until a full second passes with no reply; each reply inside that second
                        // keeps the window open.
                        multicastSocket.setSoTimeout(1000);
                        ArrayList<ReceivedData> receivedDatas = new ArrayList<ReceivedData>();
                        while(!mExitProcessThread){
                            try{
                                byte[] receiveByte = new byte[1024];
                                DatagramPacket receptionPacket = new DatagramPacket(receiveByte, receiveByte.length);
                                multicastSocket.receive(receptionPacket);
                                receivedDatas.add(new ReceivedData(receptionPacket, receiveByte));
                            }
                            catch(SocketTimeoutException ste) {
                                // Timeout Reached
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        }

                        if(mExitProcessThread)
                            break;

                        // Replies are parsed with the local address the probe went out on, which
                        // is stored with each device as the phone address.
                        for(ReceivedData data  : receivedDatas){
                        	if(mExitProcessThread)
                            	break;
                            try {
                                processReceived(data.message, data.packet, addr);
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        }

                        // Posts the search code if any reply arrived, else MSG_SEARCH_ERROR, once
                        // per local address per round.
                        if(receivedDatas.size() > 0 && mHandlerRef != null)
                            mHandlerRef.sendEmptyMessage(mSearchFlag);
                        else if(receivedDatas.size() == 0 && mHandlerRef != null)
                            mHandlerRef.sendEmptyMessage(MSG_SEARCH_ERROR);

                        // 若广播没找到机器，再向组播地址 224.0.0.1 发送查找
                        if(receivedDatas.size() == 0){
                            // Fallback to the multicast group with the same probe, receive window
                            // and parsing; unlike the broadcast path it posts nothing when no
                            // reply comes.
                            final InetAddress mAddr = InetAddress.getByName("224.0.0.1");
                            final DatagramPacket pac = new DatagramPacket(
                                    messageToSend, messageToSend.length, mAddr,
                                    Constants.BROAD_CAST_PORT);

                            if(mExitProcessThread)
                                break;
                            try{
                                multicastSocket.send(pac);
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }

                            multicastSocket.setSoTimeout(1000);
                            ArrayList<ReceivedData> rec_Datas = new ArrayList<ReceivedData>();
                            while(!mExitProcessThread){
                                try{
                                    byte[] rec_byte = new byte[1024];
                                    DatagramPacket receptionpac = new DatagramPacket(rec_byte, rec_byte.length);

                                    multicastSocket.receive(receptionpac);
                                    rec_Datas.add(new ReceivedData(receptionpac, rec_byte));
                                }
                                catch(SocketTimeoutException ste) {
                                    // Timeout Reached
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }

                            // This loop does not check the exit flag, so every queued multicast
                            // reply is parsed even after a stop.
                            for(ReceivedData data : rec_Datas){
                                try {
                                    processReceived(data.message, data.packet, addr);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }

                            if(rec_Datas.size() > 0 && mHandlerRef != null)
                                mHandlerRef.sendEmptyMessage(mSearchFlag);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Any socket or address error here ends the whole search, not just one round.
                Log.e(TAG, "MulticastSocket : Error", e);
            } finally {
                if(null != multicastSocket) {
                    multicastSocket.close();
                }
                // Posted whether the search ended normally, by a stop, or by an error, unless
                // exitThread cleared the handler or code.
                if(mHandlerRef != null && mMsgFinish != -1)
                    mHandlerRef.sendEmptyMessage(mMsgFinish);
            }
        }
        /**
         * Takes the reply text up to the first NUL or newline byte, decodes it as UTF-8 and passes
         * it to parseDeviceInfo2 with the sender's address. Any exception inside yields false.
         */
        boolean processReceived(byte[] message, DatagramPacket packet, InetAddress addrPhone)
        {
            InetAddress mAddr = packet.getAddress();
            int receptionpacInt = 0;

            String string;
            boolean rc = false;
            try {
                while (message[receptionpacInt] != 0x00
                        && message[receptionpacInt] != 0x0a
                        && receptionpacInt < 1024) {
                    receptionpacInt++;
                }
                string = new String(message, 0, receptionpacInt, "UTF-8");
                rc = parseDeviceInfo2(string, mAddr, addrPhone);
            } catch (Exception e) {
            }


            return rc;
        }
    }

    /**
     * Scans the Wi-Fi subnet by starting one SearchTCPThread per host on port 3331. If the phone
     * has no address, the constructor returns early, leaving IPStr and MaskStr unset and ExitTCP
     * unchanged, and run() only reports the finish.
     */
    public static class SearchTCPDeviceThread extends Thread {
		/**
		 * Octets of the phone's IPv4 address as decimal strings, split on dots; null if the
		 * constructor returned early.
		 */
		private String[] IPStr;
		/**
		 * Octets of the netmask; run reads only the third one.
		 */
		private String[] MaskStr;
		private Handler mHandlerRef = null;
		private int m_SearchMsg = -1;
		private int m_FinishMsg = -1;
		private ISearchDevice mISearchDevice = null;
		/**
		 * Every probe started by startThred, joined in run before the finish message.
		 */
		private List<SearchTCPThread> mProbes = new ArrayList<>();

		/**
		 * Reads the Wi-Fi address and DHCP netmask and splits both into octets; only when an
		 * address exists does it clear ExitTCP to allow probing.
		 */
		public SearchTCPDeviceThread(Activity activity,
				Handler mHandlerRef, int mSearchMsg, int mFinishMsg) {
			this.mHandlerRef = mHandlerRef;
			this.m_SearchMsg = mSearchMsg;
			this.m_FinishMsg = mFinishMsg;

			WifiManager myWifiManager = (WifiManager) activity.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			// 获得IP address
			int ipInt = myWifiManager.getConnectionInfo().getIpAddress();
			String ipString = TextUtils.long2ip(ipInt);

			// No address means the fields stay null and ExitTCP is left as it was.
			if(ipString.length() == 0 || "0.0.0.0".equals(ipString))
				return;

			// 获得IP 网段
			int maskInt = myWifiManager.getDhcpInfo().netmask;

			String maskString = TextUtils.long2ip(maskInt);
			// 分拆 32位的地址成数组，分别对应addr 的每一截
			IPStr = ipString.split("\\.");
			MaskStr = maskString.split("\\.");

			ExitTCP = false;
		}

        public void setmISearchDevice(ISearchDevice mISearchDevice) {
            this.mISearchDevice = mISearchDevice;
        }

        @Override
		public void run() {
            Log.i(TAG + "--ip", "SearchTCPDeviceThread 跑起来l....");
			// A null mask means the constructor found no address, so only the finish is posted.
			if (MaskStr == null) {
				mHandlerRef.sendEmptyMessage(m_FinishMsg);
				return;
			}
			// nEndIp is the number of low bits of the third octet to vary; getAllIp tries 2 to
			// that power third octets.
			int nEndIp = Integer.parseInt(MaskStr[2]);
			// A zero third octet is treated as two free bits. Otherwise the zero bits of its
			// binary form are counted: mask 252 is 11111100, giving 2, so four third octets are
			// tried; 255 gives 0, so only the phone's own third octet.
			if (nEndIp == 0) {
				nEndIp = 2;
				getAllIp(nEndIp);
			} else {
				// 子网掩码第三段中为0的位数
				nEndIp = Integer.toBinaryString(Integer.parseInt(MaskStr[2]))
				.length()
		                - Integer.toBinaryString(
		                        Integer.parseInt(MaskStr[2])).replaceAll("0", "")
		                        .length();

				getAllIp(nEndIp);
			}

			// The finish is reported once every host probe has ended.
			for (SearchTCPThread probe : mProbes) {
				try {
					// Waits on each probe in start order; an interrupt is printed and waiting
					// moves on to the next probe.
					probe.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mHandlerRef.sendEmptyMessage(m_FinishMsg);
		}

		/**
		 * For idx from 0 to 2^netIp - 1, starts probes for hosts 2 through 254 in one third octet
		 * back to back, then pauses 100 ms before the next octet. Example: netIp 2 starts 4 x 253
		 * = 1012 probes.
		 */
		private void getAllIp(int netIp) {
			int idx = 0;
			for (idx = 0; idx < Math.pow(2, netIp); idx++) {
				if (!ExitTCP) {
                    try{
                        android.util.Log.d(TAG + "--ip", "idx = " + idx);
                        // ip walks 2, 14, ..., 242, 254; each step covers ip to ip+11, and the
                        // <255 checks end the last step at 254.
                        for (int ip = 2; ip < 255; ip+=12) {

                            if (ExitTCP)
                                break;
                            if(ip<255) {
                                startThred(idx,ip);
                            }
                            if((ip+1)<255) {
                                startThred(idx,ip+1);
                            }
                            if((ip+2)<255) {
                                startThred(idx,ip+2);
                            }
                            if((ip+3)<255) {
                                startThred(idx,ip+3);
                            }
                            if((ip+4)<255) {
                                startThred(idx,ip+4);
                            }
                            if((ip+5)<255) {
                                startThred(idx,ip+5);
                            }
                            if((ip+6)<255) {
                                startThred(idx,ip+6);
                            }
                            if((ip+7)<255) {
                                startThred(idx,ip+7);
                            }
                            if((ip+8)<255) {
                                startThred(idx,ip+8);
                            }
                            if((ip+9)<255) {
                                startThred(idx,ip+9);
                            }
                            if((ip+10)<255) {
                                startThred(idx,ip+10);
                            }
                            if((ip+11)<255) {
                                startThred(idx,ip+11);
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

					try {
						sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

        /**
         * Builds the host address from the phone's first two octets, its third octet XORed with
         * idx, and the host number. Example: phone 192.168.1.x with idx 2 gives third octet 3, so
         * 192.168.3.ip.
         */
        private void startThred(int idx, int ip) {
            String cur_ip = (String.format("%s.%s.%s.%d", IPStr[0],
                    IPStr[1], xorOctet(IPStr[2], "" + idx), ip));
            // Only host 254, the last of each third octet, is logged.
            if(ip==254){
                android.util.Log.d(TAG + "--ip", "connect ip = " + cur_ip);
            }

            SearchTCPThread search;
            // The listener, if set, is passed on to each probe.
            search = new SearchTCPThread(cur_ip, AppContext.DEFAULT_QueryPort, mHandlerRef, m_SearchMsg);
            if(null != mISearchDevice) {
                search.setmISearchDevice(mISearchDevice);
            }
            search.start();
            mProbes.add(search);
        }
	}

    /**
     * Callbacks from the UDP search: the round number before each round, and after each stored
     * device whether to keep searching (true) or stop (false).
     */
    public static interface ISearchDevice
    {
        public void showSearchDeviceState(int tryCnt);

        public boolean isNeedSearchNextDevice(DeviceInfo2 deviceInfo2, InetAddress inetAddress);
    }
}
