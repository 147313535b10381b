// Stand-in for the online music service SDK (not obtainable): written from its callers in this
// project; the service itself is not reachable, so nothing here returns service data.
package com.selvanix.core.api;

/**
 * 授权信息，只被传递，不读取内容
 */
public class OAuthInfo {
}
