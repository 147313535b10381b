// Stand-in for the online music service SDK's authorisation info (not obtainable): written from
// its callers in this project; ApiService is handed it and passes it on unread.
package com.selvanix.core.api;

/**
 * 授权信息，只被传递，不读取内容
 */
public class OAuthInfo {
}
