/*
 * Stand-in for OkGo 2.x's HttpHeaders (com.lzy.okgo.model), written from this project's callers.
 */
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpHeaders extends LinkedHashMap<String, String> {
}
