/*
 * Holds the device address and timeout for one request as a mutable, serializable bean. isValid
 * accepts ports 1 to 65535 and any timeout of 0 or more, so port 0, port 70000 or timeout -1 all
 * fail, while timeout 0 passes.
 */
package com.minelix.ams501lib.communicate;

import java.io.Serializable;

/**
 * 一次 BCS 请求的设备地址：ip、端口和超时（毫秒）
 */
public class BcsConfig implements Serializable {
	private String ip;
	private int port;
	private int timeout;

	public BcsConfig() {
	}

	public BcsConfig(String ip, int port, int timeout) {
		this.ip = ip;
		this.port = port;
		this.timeout = timeout;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	// ip 不为空、端口有效、超时不为负
	public boolean isValid() {
		return ip != null && !ip.isEmpty() && port > 0 && port <= 65535 && timeout >= 0;
	}
}
