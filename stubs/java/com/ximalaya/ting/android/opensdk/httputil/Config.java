/*
 * Stand-in for the online audio service SDK's HTTP settings (com.ximalaya.ting.android.opensdk.httputil),
 * written from this project's callers, which only create it and hand it to CommonRequest.
 */
package com.ximalaya.ting.android.opensdk.httputil;

public class Config {
}
