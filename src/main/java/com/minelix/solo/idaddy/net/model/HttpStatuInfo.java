/*
 * Holds the numeric status and the user-facing message as two public fields.
 */
package com.minelix.solo.idaddy.net.model;

/**
 * 请求失败时服务器返回的状态信息
 */
public class HttpStatuInfo {
    public int status;
    public String userMessage;
}
