package com.minelix.solo.wifisimpleconfig;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;

public class BroadcastClient {
	
	public static final String CLASS_NAME = "BroadcastClient";
	
	private int timeout_s = 0;
	private boolean isInterrupt = false;
	private Handler handler = null;
	private DatagramSocket socketClient = null;
	/**
	 * the host product's Address
	 */
	private InetAddress mHostAddress;
	
	/**
	 * setReuseAddress must come before bind, so the socket is created unbound and then bound to
	 * the port.
	 */
	public BroadcastClient(int port) throws SocketException, UnknownHostException{
		socketClient = new DatagramSocket(null);
		socketClient.setReuseAddress(true);
		socketClient.bind(new InetSocketAddress(port));
	}
	
	/**
	 * Starts listening at once. The result, which is "" when nothing arrives, goes to the handler
	 * as the message obj, so handler must not be null.
	 */
	public BroadcastClient(int port, int timeout_s, Handler handler) throws SocketException, UnknownHostException {
		this.timeout_s = timeout_s;
		this.handler = handler;
		socketClient = new DatagramSocket(null);
		socketClient.setReuseAddress(true);
		socketClient.bind(new InetSocketAddress(port));
		new ClientThread().start();
	}
	
	private class ClientThread extends Thread {
		@Override
		public void run() {
			Message message = new Message();
			message.obj = rcvPackage(timeout_s);
			socketClient.close();
			handler.sendMessage(message);
		}
	}
	
	public InetAddress getHostAddress() {
		return mHostAddress;
	}
	
	/**
	 * 接受client discovery目标返回的host名称
	 * @param timeout_s 搜索超时时间，单位秒
	 * @return 如果收到了则返回host名称，否则返回"";
	 */
	public String rcvPackage(int timeout_s) {
		String name = "";
		// A reply can hold at most 20 bytes. Longer datagrams are cut off.
		byte[] dtB = new byte[20];
		DatagramPacket dataPacket = new DatagramPacket(dtB, dtB.length);

		// Each pass waits about one second, so timeout_s counts roughly in seconds. A value of 0
		// or less returns "" at once.
		while (!isInterrupt && timeout_s > 0) {
			--timeout_s;
			try {
				Arrays.fill(dtB, (byte) 0);
				socketClient.setSoTimeout(1000);// timeout of 1000 ms.
				socketClient.receive(dataPacket);// If no receive in timeout
													// time, here will throw
													// exception
			} catch (SocketTimeoutException e) {
				continue;
			} catch (IOException e) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e2) {
				}
				continue;
			}
			name = new String(dataPacket.getData(), 0, dataPacket.getLength());
			// The sender address is kept even when the payload is empty.
			mHostAddress = dataPacket.getAddress();
			if (name.length() > 0) {
				return name;
			} else {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}

		return name;
	}
	
	
	/**
	 * Sets the flag and closes the socket, which ends any receive in progress and frees the port.
	 */
	public void interrupt() {
		isInterrupt = true;
		socketClient.close();
	}
	
	public boolean isInterrupted() {
		return isInterrupt;
	}
	
	/**
	 * Closes the socket and frees the port, once the caller has stopped listening.
	 */
	public void close() {
		socketClient.close();
	}
}
