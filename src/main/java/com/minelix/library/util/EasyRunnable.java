/*
 * Runnable base that keeps up to three caller-supplied objects in public fields for a subclass's
 * run() to use; constructors given fewer arguments leave the rest null.
 */
package com.minelix.library.util;

public abstract class EasyRunnable implements Runnable{
	public Object mObject1;
    public Object mObject2;
    public Object mObject3;
	public EasyRunnable(){
		this(null);
	}
    public EasyRunnable(Object a){
        this(a, null);
    }
    public EasyRunnable(Object a,Object b){
        this(a, b, null);
    }
    public EasyRunnable(Object a, Object b, Object c){
        mObject1 = a;
        mObject2 = b;
        mObject3 = c;
    }
    @Override
    abstract public void run();
}
