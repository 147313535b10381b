/*
 * A Handler that holds its target only weakly; getRef returns null once the target has been
 * collected.
 */
package com.minelix.library.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakReferenceHandler<T> extends Handler {

    WeakReference<T> mRef;

    public WeakReferenceHandler(T t) {
        mRef = new WeakReference<T>(t);
    }

    public T getRef(){
        return mRef.get();
    }
}
