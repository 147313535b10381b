package com.minelix.solo.ximalaya.data;

/**
 * 播放记录上传的应答，调用方只打印日志，不读取字段
 */
public class Result {
}
