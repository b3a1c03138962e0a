/*
 * Answers sign-ins and shares from a static map of accounts that tests install, and records each
 * share in a static list. Every callback is posted to the main looper instead of contacting a
 * platform client as the Umeng SDK does. WeChat moments uses the WeChat entry.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.DeviceConfig;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Umeng share SDK's sign-in and share service: no WeChat/QQ client exists here, so
 * every platform answers "client not installed" unless a test installs one with setInstalledClient.
 */
public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;
    private static final Map<SHARE_MEDIA, Map<String, String>> installedClients =
            new EnumMap<SHARE_MEDIA, Map<String, String>>(SHARE_MEDIA.class);
    private static final List<Map<String, String>> sharedContents = new ArrayList<Map<String, String>>();

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        DeviceConfig.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Test hook: installs the platform's client, signed in with the given account (keys screen_name,
     * profile_image_url, unionid); a null account removes the client. WeChat moments uses the WeChat client.
     */
    public static void setInstalledClient(SHARE_MEDIA platform, Map<String, String> account) {
        if (account == null) {
            installedClients.remove(platform);
        } else {
            installedClients.put(platform, new HashMap<String, String>(account));
        }
    }

    /** Test hook: every share handed over (keys platform, title, text, url, image), oldest first; a test may clear it. */
    public static List<Map<String, String>> sharedContents() {
        return sharedContents;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        signIn(platform, ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        signIn(platform, ACTION_GET_PROFILE, listener);
    }

    /** No client screen is ever started here, so no activity result belongs to this service. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void HandleQQError(Activity activity, final int requestCode, final UMAuthListener listener) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onError(SHARE_MEDIA.QQ, ACTION_AUTHORIZE,
                        new Throwable("QQ授权出错，错误码：" + requestCode));
            }
        });
    }

    private void signIn(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        final Map<String, String> account = clientAccount(platform);
        final Throwable error = account == null ? notAvailable(platform) : null;
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(platform, action, error);
                } else {
                    listener.onComplete(platform, action, new HashMap<String, String>(account));
                }
            }
        });
    }

    /**
     * Neither share nor signIn ever calls onCancel, which the Umeng SDK calls when the user backs
     * out of a client.
     */
    static void share(final SHARE_MEDIA platform, String title, String text, String url, String image,
                      final UMShareListener listener) {
        Map<String, String> content = new HashMap<String, String>();
        content.put("platform", platform == null ? null : platform.name());
        content.put("title", title);
        content.put("text", text);
        content.put("url", url);
        content.put("image", image);
        sharedContents.add(content);
        if (listener == null) {
            return;
        }
        final Throwable error = clientAccount(platform) == null ? notAvailable(platform) : null;
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(platform, error);
                } else {
                    listener.onResult(platform);
                }
            }
        });
    }

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    private static Map<String, String> clientAccount(SHARE_MEDIA platform) {
        if (platform == null) {
            return null;
        }
        if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            platform = SHARE_MEDIA.WEIXIN;
        }
        return installedClients.get(platform);
    }

    private static Throwable notAvailable(SHARE_MEDIA platform) {
        if (platform == null) {
            return new Throwable("未指定平台");
        }
        String name;
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                name = "微信";
                break;
            case QQ:
                name = "QQ";
                break;
            case SINA:
                name = "微博";
                break;
            case ALIPAY:
                name = "支付宝";
                break;
            case EMAIL:
                name = "邮件";
                break;
            default:
                name = "短信";
                break;
        }
        return new Throwable("未安装" + name + "客户端");
    }
}
