/*
 * Thread subclass that stores up to three caller-supplied objects in public fields, leaving
 * unspecified ones null, for a subclass's run() to read.
 */
package com.minelix.library.util;

public class EasyThread extends Thread{
    public Object mObject1;
    public Object mObject2;
    public Object mObject3;

    public EasyThread(){
        this(null);
    }
    public EasyThread(Object a){
        this(a, null);
    }
    public EasyThread(Object a,Object b){
        this(a, b, null);
    }
    public EasyThread(Object a, Object b, Object c){
        mObject1 = a;
        mObject2 = b;
        mObject3 = c;
    }

}
