/*
 * An empty class that holds no fields and declares no behaviour.
 */
package com.minelix.solo.xiami.util;

public class XiamiResponse {
}
