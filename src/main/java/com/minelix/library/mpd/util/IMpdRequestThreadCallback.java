package com.minelix.library.mpd.util;

//continuous receive
//	onFailure
//or
//	onReceivePair -> onReceiveSuccess -> repeat onFinish
public interface IMpdRequestThreadCallback {
	void onReceiveSuccess();
	/**
	 * Return false to stop receiving. The thread then reports onFailure instead of onFinish.
	 */
	boolean onReceivePair(String name,String value);
	void onFinish();
	void onFailure(int failOperation,String message);
}
