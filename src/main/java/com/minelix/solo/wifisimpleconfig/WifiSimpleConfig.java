/*
 * Sends an SSID, password and BSSID to a device through the SCLibrary simple-config broadcast,
 * then waits for the device to announce itself on UDP port 6666. getInstance builds one shared
 * instance. startConfig checks its inputs and the phone's IP, configures and starts the library,
 * then starts a receive thread. That thread reports CONNECT_SUCCESS with the sender's address,
 * CONNECT_TIMEOUT or CONNECT_FAIL to the caller's handler. The library's handler sets isTimeout,
 * which the thread reads. releaseInstance stops the thread and library and clears the singleton.
 */
package com.minelix.solo.wifisimpleconfig;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.realtek.simpleconfiglib.SCLibrary;

// 本类实现了利用smartconfig方法（SimpleConfig方法）give device a new access point info, let device join the AP config used;
public class WifiSimpleConfig {
	public static final String CLASS_NAME = "WifiSimpleConfig";
	private static final int BROADCAST_PORT = 6666;
	
	private SCLibrary scLibrary = new SCLibrary();
	private Handler handlerCaller;
	private BroadcastRcvThread broadcastRcvThread;
	private static WifiSimpleConfig wifiSimpleConfig = null;
	
	private volatile boolean isTimeout = false;
	
	public static final int CONNECT_SUCCESS = 0;
	public static final int CONNECT_TIMEOUT = 1;
	public static final int CONNECT_FAIL = 2;
	
	private WifiSimpleConfig(Context context, Handler handlerCaller) {
		this.handlerCaller = handlerCaller;
		scLibrary.rtk_sc_init();
		scLibrary.TreadMsgHandler = new MsgHandler();
		scLibrary.WifiInit(context);
	}
	
	/**
	 * The context and handler are used only when the instance is first created. Later calls return
	 * the existing instance, keeping the original handler until releaseInstance.
	 */
	public static WifiSimpleConfig getInstance(Context context, Handler handlerCaller) throws Exception {
		if (wifiSimpleConfig == null) {
			wifiSimpleConfig = new WifiSimpleConfig(context, handlerCaller);
		}
		return wifiSimpleConfig;
	}
	
	public static void releaseInstance() {
		if(wifiSimpleConfig!=null)
		{
			if (wifiSimpleConfig.broadcastRcvThread != null) {
				// The flag is set before interrupting because the thread's interrupt waits until
				// isEndOfThread is true.
				wifiSimpleConfig.broadcastRcvThread.isEndOfThread=true;
				wifiSimpleConfig.broadcastRcvThread.interrupt();
			}
			wifiSimpleConfig.scLibrary.rtk_sc_exit();
			wifiSimpleConfig.scLibrary = null;
			wifiSimpleConfig.handlerCaller = null;
			wifiSimpleConfig = null;
			
		}
	}
	
	public void startConfig(String ssid, String macAddress, String pwd) throws Exception{
		if (handlerCaller == null || ssid == null || macAddress == null || pwd == null) {
			throw new Exception("parameter error");
		}
		
		if (!isGotIP()) {
			throw new Exception("wifi get ip fail");
		}
		
		setConfig();
		scLibrary.rtk_sc_reset();
		isTimeout = false;
		
		// 目标device如果应用了scLibrary，则需要与我们这里的pin对应，否则无法连接
		scLibrary.rtk_sc_set_pin("57289961");
		scLibrary.rtk_sc_set_ssid(ssid); 
		scLibrary.rtk_sc_set_password(pwd);
		scLibrary.rtk_sc_set_bssid(macAddress);

		scLibrary.rtk_sc_start("", "255.255.255.255");
		
		// The receiver makes up to 120 one-second receive attempts, matching the 120 s
		// TotalConfigTimeMs set in setConfig.
		broadcastRcvThread = new BroadcastRcvThread(BROADCAST_PORT, 120);
		broadcastRcvThread.start();
	}

	private void setConfig() {
		scLibrary.rtk_sc_set_packet_type(false);    	
		SCLibrary.TotalConfigTimeMs = 120 * 1000;
		SCLibrary.OldModeConfigTimeMs = 0;
		SCLibrary.ProfileSendRounds = 1;
		SCLibrary.ProfileSendTimeIntervalMs = 1000; 	//发送间隔时间

		SCLibrary.PacketSendTimeIntervalMs = 0; 
		if(Build.MANUFACTURER.equalsIgnoreCase("Samsung") &&
				Build.MODEL.equalsIgnoreCase("G9008")){
			SCLibrary.PacketSendTimeIntervalMs = 10;
		}
		
		SCLibrary.EachPacketSendCounts = 1; 
	}

	private boolean isGotIP()
	{
		// Polls the Wi-Fi IP up to ten more times, 300 ms apart (about 3 s in all), and reports
		// failure only if it stays 0.
		int i=scLibrary.WifiGetIpInt();
		int count=10;
		while (count > 0 && (i == 0)) {
			i=scLibrary.WifiGetIpInt();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
			count--;
		}

		if (i == 0)
			return false;
		return true;

	}
	
	private class BroadcastRcvThread extends Thread {
		
		BroadcastClient broadcastClient = null;
		
		public volatile boolean isEndOfThread = false;
		int port;
		int timeout_s;

		public BroadcastRcvThread(int port, int timeout_s) {
			this.port = port;
			this.timeout_s = timeout_s;
		}
		
		@Override
		public void run() {
			Message message = new Message();
			try {
				broadcastClient = new BroadcastClient(port);
			} catch (Exception e) {
				scLibrary.rtk_sc_stop();
				message.what = CONNECT_FAIL;
				handlerCaller.sendMessage(message);
				isEndOfThread = true;
				return;
			}
			String startUpData = "";
			// Success requires the received text to be exactly goldhorn. Other non-empty text
			// repeats the receive. An empty result, from running out of time or being interrupted,
			// or a set isTimeout ends the thread as a failure.
			while (!startUpData.equals("goldhorn")) {
				startUpData = broadcastClient.rcvPackage(timeout_s);

				if (!startUpData.isEmpty() && !isTimeout) {
					continue;
				}
				// If releaseInstance already flagged the thread, stopping the library is left to
				// it. An interrupted client sends no timeout message.
				if (!isEndOfThread)
					scLibrary.rtk_sc_stop();

				if (!broadcastClient.isInterrupted()) {
					message.what = CONNECT_TIMEOUT;
					handlerCaller.sendMessage(message);
				}
				broadcastClient.close();

				isEndOfThread = true;
				return;
			}
			scLibrary.rtk_sc_stop();
			message.what = CONNECT_SUCCESS;
			message.obj = broadcastClient.getHostAddress();
			broadcastClient.close();
			handlerCaller.sendMessage(message);
			isEndOfThread = true;
		}

		@Override
		public void interrupt() {
			if (broadcastClient != null)
				broadcastClient.interrupt();
			while (!isEndOfThread) ;
			super.interrupt();
		}
	}
	
	public void setBroadcastRcvThreadStop(boolean b) {
		broadcastRcvThread.isEndOfThread = true;
	}
	
	private class MsgHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Message message = new Message();
			if(msg.what == -1)
			{
				isTimeout = true;
			}
			super.handleMessage(msg);
		}

	}
}
