/*
 * Stand-in for AndPermission 1.x's Rationale (com.yanzhenjie.permission), written from this
 * project's caller (ServerMessageFragment): resume() goes on with the request, cancel() drops it.
 */
package com.yanzhenjie.permission;

public interface Rationale {
	void resume();

	void cancel();
}
