/*
 * Stand-in for OkGo 2.x's HttpParams (com.lzy.okgo.model), written from this project's callers:
 * query parameters of a GET request.
 */
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpParams extends LinkedHashMap<String, String> {
}
