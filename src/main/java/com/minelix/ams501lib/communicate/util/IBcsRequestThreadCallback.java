package com.minelix.ams501lib.communicate.util;

/**
 * Receives parsed pairs, failure codes and round completion from BcsRequestThread.
 */
public interface IBcsRequestThreadCallback {
    boolean onReceivePair(String name, String value);
    void onFailure(int code, String msg);
    void onFinish();
}
