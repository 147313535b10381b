/*
 * Base for data callbacks that carries up to three caller-supplied objects in public fields;
 * shorter constructors pass null for the rest, and subclasses supply the callback methods.
 */
package com.minelix.solo.hifi;

public abstract class EasyHifiDataCallback<T> implements IHifiDataCallback<T> {

    public Object mObject1;
    public Object mObject2;
    public Object mObject3;

    public EasyHifiDataCallback() {
        this(null, null, null);
    }

    public EasyHifiDataCallback(Object object1) {
        this(object1, null, null);
    }

    public EasyHifiDataCallback(Object object1, Object object2) {
        this(object1, object2, null);
    }

    public EasyHifiDataCallback(Object object1, Object object2, Object object3) {
        mObject1 = object1;
        mObject2 = object2;
        mObject3 = object3;
    }

}
