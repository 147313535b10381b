/*
 * Base for SDK data callbacks that carry up to three caller-supplied objects, so a subclass can
 * reach request context when the response arrives. The shorter constructors fill the missing slots
 * with null.
 */
package com.minelix.solo.ximalaya;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;

public abstract class EasyXmOriDataCallback<T extends XimalayaResponse> implements IDataCallBack<T> {
    public Object mObject1;
    public Object mObject2;
    public Object mObject3;
    public EasyXmOriDataCallback() {
        this(null, null, null);
    }
    public EasyXmOriDataCallback(Object object) {
        this(object, null, null);
    }
    public EasyXmOriDataCallback(Object object1, Object object2) {
        this(object1, object2, null);
    }
    /**
     * Every other constructor delegates here.
     */
    public EasyXmOriDataCallback(Object object1, Object object2, Object object3) {
        mObject1 = object1;
        mObject2 = object2;
        mObject3 = object3;
    }
}
