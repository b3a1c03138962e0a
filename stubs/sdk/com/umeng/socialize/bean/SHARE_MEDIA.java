package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's platform list: the platforms this app signs in or shares with.
 */
public enum SHARE_MEDIA {
    QQ, ALIPAY, EMAIL, SINA, SMS, WEIXIN, WEIXIN_CIRCLE
}
