package com.minelix.library.mpd.util;

import java.io.InputStream;

/**
 * Like IMpdRequestThreadCallback, but each pair also gets the socket input stream.
 * 
 * continuous receive
 * 	onFailure
 * or
 * 	onReceivePair(name,value,inputStream) -> onReceiveSuccess -> repeat onFinish
 */
public interface IMpdRequestThreadCallback2 {
	/**
	 * receive success
	 */
	void onReceiveSuccess();
	/**
	 * 接收到数据
	 * @param name
	 * @param value
	 * @param inputStream socket input stream
	 * @return false to stop receiving
	 */
	boolean onReceivePair(String name,String value, InputStream inputStream);
	/**
	 * finish repeat.
	 */
	void onFinish();
	/**
	 * Called instead of onFinish for a failed round. failOperation is one of the numeric codes set
	 * by the request thread.
	 */
	void onFailure(int failOperation, String message);
}
