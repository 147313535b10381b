/*
 * Stand-in for the online audio service SDK's XimalayaResponse (com.ximalaya.ting.android.opensdk.datatrasfer),
 * written from this project's callers: the base type of the answer models.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

public class XimalayaResponse {
}
