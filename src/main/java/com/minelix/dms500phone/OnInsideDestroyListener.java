/*
 * Callback that VolumeShowDialog fires after its delayed self-dismissal runs.
 */
package com.minelix.dms500phone;

public interface OnInsideDestroyListener {
	public void onDestroy();
}
