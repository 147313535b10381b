/*
 * Empty FileProvider subclass; it inherits all behavior from FileProvider unchanged.
 */
package com.minelix.solo.provider;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
