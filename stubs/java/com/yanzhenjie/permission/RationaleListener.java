/*
 * Stand-in for AndPermission 1.x's RationaleListener (com.yanzhenjie.permission), written from
 * this project's caller (ServerMessageFragment): asked before a request that Android says needs
 * an explanation first.
 */
package com.yanzhenjie.permission;

public interface RationaleListener {
	void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
