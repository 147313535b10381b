package com.minelix.library.ourams.data;

/**
 * 微信下单应答（调用方只按类型交给 Gson，不读字段）
 */
public class WeixinOrderInfo {
}
