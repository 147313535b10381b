/*
 * Base for IBcsDataCallback implementations that carry up to three context objects. The shorter
 * constructors chain to the three-argument one and leave the slots they do not take as null.
 */
package com.minelix.ams501lib.communicate;

/**
 * 简单的IBcsDataCallback封装
 *
 */
abstract public class EasyBcsDataCallback<T> implements IBcsDataCallback<T> {
	public Object mObject1;
	public Object mObject2;
	public Object mObject3;

	public EasyBcsDataCallback() {
		this(null, null, null);
	}

	public EasyBcsDataCallback(Object object1) {
		this(object1, null, null);
	}

	public EasyBcsDataCallback(Object object1, Object object2) {
		this(object1, object2, null);
	}

	public EasyBcsDataCallback(Object object1, Object object2, Object object3) {
		mObject1 = object1;
		mObject2 = object2;
		mObject3 = object3;
	}
}
