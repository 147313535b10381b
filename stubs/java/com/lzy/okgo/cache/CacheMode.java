/*
 * Stand-in for OkGo 2.x's CacheMode (com.lzy.okgo.cache), written from this project's callers:
 * NO_CACHE asks the network only; IF_NONE_CACHE_REQUEST answers from the cache when it holds the
 * key and asks the network otherwise.
 */
package com.lzy.okgo.cache;

public enum CacheMode {
	NO_CACHE,
	IF_NONE_CACHE_REQUEST
}
