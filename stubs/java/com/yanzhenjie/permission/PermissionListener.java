/*
 * Stand-in for AndPermission 1.x's PermissionListener (com.yanzhenjie.permission), written from
 * this project's caller (ServerMessageFragment).
 */
package com.yanzhenjie.permission;

import java.util.List;

public interface PermissionListener {
	void onSucceed(int requestCode, List<String> grantedPermissions);

	void onFailed(int requestCode, List<String> deniedPermissions);
}
