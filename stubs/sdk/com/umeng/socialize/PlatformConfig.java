package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the Umeng share SDK's platform config: keeps the app keys given per platform.
 */
public class PlatformConfig {
    private static final Map<SHARE_MEDIA, String[]> keys = new EnumMap<SHARE_MEDIA, String[]>(SHARE_MEDIA.class);

    public static void setWeixin(String id, String secret) {
        // WeChat and WeChat moments go through the same app registration.
        keys.put(SHARE_MEDIA.WEIXIN, new String[]{id, secret});
        keys.put(SHARE_MEDIA.WEIXIN_CIRCLE, new String[]{id, secret});
    }

    public static void setSinaWeibo(String key, String secret) {
        keys.put(SHARE_MEDIA.SINA, new String[]{key, secret});
    }

    public static void setQQZone(String id, String key) {
        keys.put(SHARE_MEDIA.QQ, new String[]{id, key});
    }

    public static void setAlipay(String id) {
        keys.put(SHARE_MEDIA.ALIPAY, new String[]{id});
    }

    /** The keys last set for the platform ({id, secret}, or {id} for Alipay), or null. For tests. */
    public static String[] getKeys(SHARE_MEDIA platform) {
        String[] k = keys.get(platform);
        return k == null ? null : k.clone();
    }
}
