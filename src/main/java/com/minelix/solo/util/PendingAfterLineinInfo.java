/*
 * Base class for a deferred request that PendingAfterLineinManager runs. params goes to work, or
 * to dropWork once drop is set.
 */
package com.minelix.solo.util;

import java.util.HashMap;

public abstract class PendingAfterLineinInfo {
    public HashMap<String, Object> params = new HashMap<String, Object>();
    // 为true时不调用work，改为调用dropWork
    public volatile boolean drop = false;

    public abstract void work(HashMap<String, Object> params);
    // 请求被丢弃时调用
    // 默认什么都不做
    public void dropWork(HashMap<String, Object> params){};
}
