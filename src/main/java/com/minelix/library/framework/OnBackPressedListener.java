/*
 * Single-method callback for reacting to a back-key press, answering with a boolean.
 */
package com.minelix.library.framework;

public interface OnBackPressedListener {
    /**
     * 当用户按了返回键，activity也执行onBackpressed后，会执行到这里。
     */
    boolean onBackPressed();
}
