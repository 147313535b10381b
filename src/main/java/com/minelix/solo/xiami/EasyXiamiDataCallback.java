package com.minelix.solo.xiami;

import com.minelix.solo.xiami.util.XiamiResponse;

/**
 * Partial IXiamiDataCallback that carries up to three caller-chosen objects, with unset ones left
 * null. A subclass implementing onSuccess and onError can use them to reach context captured when
 * the request was made.
 */
public abstract class EasyXiamiDataCallback<T extends XiamiResponse> implements IXiamiDataCallback<T> {
    public Object mObject1;
    public Object mObject2;
    public Object mObject3;

    public EasyXiamiDataCallback() {
        this(null, null, null);
    }
    
    public EasyXiamiDataCallback(Object object1) {
        this(object1, null, null);
    }
    
    public EasyXiamiDataCallback(Object object1, Object object2) {
        this(object1, object2, null);
    }
    
    public EasyXiamiDataCallback(Object object1, Object object2, Object object3) {
        mObject1 = object1;
        mObject2 = object2;
        mObject3 = object3;
    }
}
