/*
 * Base callback that carries up to three caller-supplied objects into onSuccess or onError; the
 * shorter constructors chain here, leaving unused slots null.
 */
package com.minelix.library.ourams;

public abstract class EasyOuramsDataCallback<T> implements IOuramsDataCallback<T> {
    public EasyOuramsDataCallback() {
        this(null, null, null);
    }

    public EasyOuramsDataCallback(Object object1) {
        this(object1, null, null);
    }

    public EasyOuramsDataCallback(Object object1, Object object2) {
        this(object1, object2, null);
    }

    public EasyOuramsDataCallback(Object object1, Object object2, Object object3) {
        this.mObject1 = object1;
        this.mObject2 = object2;
        this.mObject3 = object3;
    }

    /**
     * Public and mutable, so callback code reads them directly.
     */
    public Object mObject1;
    public Object mObject2;
    public Object mObject3;
}
