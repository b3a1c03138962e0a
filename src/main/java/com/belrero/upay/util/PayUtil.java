package com.belrero.upay.util;

/**
 * 支付设置
 */
public class PayUtil {

    /** 微信支付下单地址 */
    public static String weChatPayUrl;
}
