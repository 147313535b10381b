/*
 * Single-method callback invoked before a dialog is torn down.
 */
package com.minelix.library.framework;

public interface OnDialogDestroyListener {
    /**
     * 析构前回调
     */
    void onDestroy();
}
