/*
 * Base for response callbacks that need extra caller context. Up to three arbitrary objects are
 * stored at construction and kept in public fields. onSuccess and onError from IMpdDataCallback
 * are left for subclasses to implement.
 */
package com.minelix.library.mpd;

import com.minelix.library.mpd.util.MpdResponse;

/**
 * 带多参的回调类
 */
public abstract class EasyMpdDataCallback<T extends MpdResponse> implements IMpdDataCallback<T> {
    /**
     * Caller context slots; constructors with fewer arguments leave the remaining slots null.
     */
    public Object mObject1;
    public Object mObject2;
    public Object mObject3;

    public EasyMpdDataCallback() {
        this(null, null, null);
    }

    public EasyMpdDataCallback(Object obj) {
        this(obj, null, null);
    }

    public EasyMpdDataCallback(Object obj1, Object obj2) {
        this(obj1, obj2, null);
    }

    public EasyMpdDataCallback(Object obj1, Object obj2, Object obj3) {
        mObject1 = obj1;
        mObject2 = obj2;
        mObject3 = obj3;
    }
}
