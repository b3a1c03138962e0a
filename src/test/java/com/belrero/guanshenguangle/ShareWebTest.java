/*
 * Robolectric tests for the app's share, sign-in, analytics, WeChat pay and web-page screens. They
 * drive the real activities and helper classes against the stubbed UMShareAPI and WXAPIFactory,
 * and read the shares and pay requests those classes keep in static lists. Share and sign-in
 * results come through the one Callback, which appends a string per call to results. Because the
 * stubs keep static state, resetSdks runs after each test to uninstall the WeChat client and empty
 * both lists.
 */
package com.belrero.guanshenguangle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.belrero.guanshenguangle.activity.ShareAPPActivity;
import com.belrero.guanshenguangle.activity.TestActivity;
import com.belrero.guanshenguangle.activity.WebViewActivity;
import com.belrero.lib.data.Constant;
import com.belrero.sharelib.ShareHelper;
import com.belrero.sharelib.UmengHelper;
import com.belrero.sharelib.WBShareActivity;
import com.belrero.sharelib.WeChatPayUtil;
import com.belrero.sharelib.model.UrShareContent;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShareWebTest extends AppTest {
    /**
     * Holds one entry per callback in arrival order: a success or cancel marker, a signed-in
     * screen_name, or an error message. Tests compare the whole list at once, so both the order
     * and the count matter.
     */
    private final List<String> results = new ArrayList<>();
    private final Callback callback = new Callback();

    /** What the share and sign-in callbacks report. */
    class Callback implements UrShareContent.UrShareCallback, ShareHelper.UrOauthCallback {
        public void onSuccess() {
            results.add("成功");
        }

        public void onComplete(Map<String, String> data) {
            // A sign-in adds only the screen_name value, so an account without that key adds null.
            results.add(data.get("screen_name"));
        }

        public void onError(Throwable t) {
            // The stub's errors carry their reason as the message, for example 未安装QQ客户端, so that
            // text is what lands in results.
            results.add(t.getMessage());
        }

        public void onCancel() {
            results.add("取消");
        }
    }

    /**
     * Runs after every test because the installed-client flags and the recorded lists live in
     * static fields. Without it, a client installed or a share recorded by one test would leak
     * into the next. Only WEIXIN is uninstalled, the only client these tests install.
     */
    @After
    public void resetSdks() {
        UMShareAPI.setInstalledClient(SHARE_MEDIA.WEIXIN, null);
        UMShareAPI.sharedContents().clear();
        WXAPIFactory.setWXAppInstalled(false);
        WXAPIFactory.sentRequests().clear();
    }

    /** Share info and QR code from the server; each platform gets title, URL, text and picture. */
    @Test
    public void shareAppHandsServerInfoToEachPlatform() {
        ShareAPPActivity screen = start(ShareAPPActivity.class);
        ImageView qr = screen.findViewById(R.id.ivView);
        // Waits for the QR picture before any tap, so the server reply has been handled. The test
        // below shows that a tap without share info is refused.
        waitFor(() -> qr.getDrawable() != null);
        tap(screen, R.id.tvWechat);
        tap(screen, R.id.tvMonent);
        tap(screen, R.id.tvQQ);
        // There are three entries, in tap order, because the stub records every share whether or
        // not a client is installed.
        List<Map<String, String>> shared = UMShareAPI.sharedContents();
        assertEquals(3, shared.size());
        String[] platforms = {"WEIXIN", "WEIXIN_CIRCLE", "QQ"};
        for (int i = 0; i < 3; i++) {
            Map<String, String> s = shared.get(i);
            assertEquals(platforms[i] + " 广深高速", s.get("platform") + " " + s.get("title"));
            assertTrue(s.get("text").startsWith("广深高速官方出行助手"));
            // The URL must point at the local test server, on whatever port it was given.
            assertTrue(s.get("url").matches("http://127.0.0.1:\\d+/files/download.html") && s.get("image").endsWith("/share_pic.png"));
        }
        // No client is installed here, so the stub answers each share with an error, and the
        // screen reports it as 分享失败.
        waitForToast("分享失败");
    }

    @Test
    public void shareAppWithoutLinkIsRefused() {
        // Points the share-info request at localhost port 1, where the request is expected to
        // fail, so the screen never gets a link.
        Constant.BASE_URL = "http://127.0.0.1:1/AdminService/index.php?";
        ShareAPPActivity screen = start(ShareAPPActivity.class);
        // Waits for the failure toast so that the tap comes after the failed request has been
        // handled.
        waitFor(() -> toast() != null);
        tap(screen, R.id.tvWechat);
        assertEquals("获取不到分享链接，请退出后重试...", toast());
        assertTrue(UMShareAPI.sharedContents().isEmpty());
    }

    /** A web page shared through the dialog reaches WeChat, moments and QQ; each tap closes it. */
    @Test
    public void shareDialogHandsWebPageToEachTarget() {
        // Installs only WeChat, with an empty account. The stub maps moments onto the WeChat
        // client, so both succeed, while QQ fails with 未安装QQ客户端.
        UMShareAPI.setInstalledClient(SHARE_MEDIA.WEIXIN, Collections.<String, String>emptyMap());
        ShareHelper helper = new ShareHelper(host());
        int[] targets = {R.id.tv_wechat, R.id.tv_wechat_circle, R.id.tv_qq};
        // Each round opens a fresh dialog; tapInDialog takes the latest one and checks that the
        // tap closes it.
        for (int target : targets) {
            helper.share("广深高速", "http://gs.example/app", "实时路况", "http://gs.example/logo.png", callback);
            tapInDialog(target);
        }
        // The stub posts its callbacks to the main looper, so they reach results only after idle.
        idle();
        assertEquals(Arrays.asList("成功", "成功", "未安装QQ客户端"), results);
        String[] platforms = {"WEIXIN", "WEIXIN_CIRCLE", "QQ"};
        for (int i = 0; i < 3; i++) {
            // TreeMap sorts the keys, which gives toString a fixed order to compare against.
            assertEquals("{image=http://gs.example/logo.png, platform=" + platforms[i] + ", text=实时路况, title=广深高速, url=http://gs.example/app}",
                    new TreeMap<>(UMShareAPI.sharedContents().get(i)).toString());
        }
    }

    @Test
    public void shareDialogTextSmsAndClose() {
        Activity host = host();
        ShareHelper helper = new ShareHelper(host);
        helper.share("前方拥堵", callback);
        tapInDialog(R.id.tv_wechat);
        Map<String, String> s = UMShareAPI.sharedContents().get(0);
        assertEquals("前方拥堵", s.get("text"));
        // A text-only share passes its text and no target URL.
        assertNull(s.get("url"));

        helper.share("前方拥堵", callback);
        tapInDialog(R.id.tv_message);
        // The SMS target starts an activity directly instead of going through the share SDK.
        Intent sms = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " vnd.android-dir/mms-sms 前方拥堵", sms.getAction() + " " + sms.getType() + " " + sms.getStringExtra("sms_body"));
        // For a web page, the SMS body is the URL alone, without the title or text.
        helper.share("广深高速", "http://gs.example/app", "实时路况", "", callback);
        tapInDialog(R.id.tv_message);
        assertEquals("http://gs.example/app", shadowOf(host).getNextStartedActivity().getStringExtra("sms_body"));

        helper.share("前方拥堵", callback);
        tapInDialog(R.id.iv_close);
        // Only the first WeChat share was recorded; the two SMS taps and the close button added
        // nothing.
        assertEquals(1, UMShareAPI.sharedContents().size());
    }

    @Test
    public void oauthCallsReachTheCallback() {
        // Gives WeChat an account so that sign-in and profile calls complete with its screen_name.
        UMShareAPI.setInstalledClient(SHARE_MEDIA.WEIXIN, Collections.singletonMap("screen_name", "李师傅"));
        ShareHelper helper = new ShareHelper(host());
        // From the expected results, the calls with 5 and 6 reach the installed WeChat account,
        // while 4 ends in 未安装QQ客户端.
        helper.doOauthVerify(5, callback);
        helper.doGetUserInfo(6, callback);
        helper.doGetUserInfo(4, callback);
        // The code 10103 comes back inside the error message. It is last in results because its
        // callback was posted last.
        helper.onQQOauthVerify(10103);
        idle();
        assertEquals(Arrays.asList("李师傅", "李师傅", "未安装QQ客户端", "QQ授权出错，错误码：10103"), results);
    }

    /** UmengHelper starts a session with the app's key in Umeng analytics; the Weibo callback screen opens. */
    @Test
    public void umengCountsSessionsAndWeiboCallbackOpens() {
        UmengHelper umeng = new UmengHelper(host());
        // The test checks the analytics session through this preferences file.
        SharedPreferences sp = app.getSharedPreferences("umeng_general_config", 0);
        umeng.onResume();
        // The session is written asynchronously, so the test polls until session_id shows up.
        waitFor(() -> sp.getString("session_id", null) != null);
        assertEquals(app.getString(R.string.umeng_key), sp.getString("appkey", null));
        umeng.onPause();
        // Pausing ends the session; the test polls until session_end_time appears.
        waitFor(() -> sp.contains("session_end_time"));

        Intent weibo = new Intent().setClassName(app, WBShareActivity.class.getName());
        // resolveActivity returns null unless the Weibo callback screen is declared in the
        // manifest.
        assertTrue(app.getPackageManager().resolveActivity(weibo, 0) != null);
        assertTrue(start(WBShareActivity.class, weibo).isFinishing());
    }

    /** Without appid a notice, without WeChat a notice, then the server's unpaid order goes to WeChat. */
    @Test
    public void weChatPayHandsUnpaidOrderToWeChat() {
        Activity host = host();
        List<String> fails = new ArrayList<>();
        // An empty appid is refused first, with a toast only. Like the not-installed case, it
        // never calls the fail callback, as the final assert confirms.
        WeChatPayUtil.initWeChatPay("", "GS", server.payUrl());
        WeChatPayUtil.pay(host, "GS2001", "0.01", "通行费", fails::add);
        assertEquals("没有设置pay url或appid", toast());
        // With an appid set but the client flag still false, pay stops at the not-installed notice
        // and sends no request.
        WeChatPayUtil.initWeChatPay("wx5f3c2a1b", "GS", server.payUrl());
        WeChatPayUtil.pay(host, "GS2001", "0.01", "通行费", fails::add);
        assertEquals("未安装微信!", toast());
        assertTrue(WXAPIFactory.sentRequests().isEmpty());

        WXAPIFactory.setWXAppInstalled(true);
        WeChatPayUtil.pay(host, "GS2001", "0.01", "通行费", fails::add);
        // The order is fetched from the test server first, so the request arrives asynchronously
        // and the test has to poll.
        waitFor(() -> !WXAPIFactory.sentRequests().isEmpty());
        PayReq req = WXAPIFactory.sentRequests().get(0);
        // appId must be the one given to initWeChatPay; partnerId and packageValue are fixed
        // expected values.
        assertEquals("wx5f3c2a1b 1900000109 Sign=WXPay", req.appId + " " + req.partnerId + " " + req.packageValue);
        assertTrue(req.prepayId.startsWith("wx"));
        // The sign must be exactly 32 uppercase hex digits.
        assertTrue(req.sign.matches("[0-9A-F]{32}") && !req.nonceStr.isEmpty() && !req.timeStamp.isEmpty());
        assertTrue(fails.isEmpty());
    }

    @Test
    public void payRefusedByServerReachesOnFail() throws Exception {
        WXAPIFactory.setWXAppInstalled(true);
        List<String> fails = new ArrayList<>();
        WeChatPayUtil.initWeChatPay("wx5f3c2a1b", "GS", server.payUrl());
        // An empty order number makes the server refuse. Its message reaches both the fail
        // callback and a toast, and no request goes to WeChat.
        WeChatPayUtil.pay(host(), "", "0.01", "通行费", fails::add);
        waitFor(() -> !fails.isEmpty());
        assertEquals(Collections.singletonList("缺少支付单号"), fails);
        assertEquals("缺少支付单号", toast());
        assertTrue(WXAPIFactory.sentRequests().isEmpty());

        // Calls the pay web service directly on the test thread to check the raw reply for a valid
        // order.
        JSONObject reply = new com.belrero.upay.webservice.PayWS(app)
                .fetchWechatpayPrepayid("wx5f3c2a1b", "GS3001", "uuid-1", "GS", "guangshen", "1.0");
        assertEquals(1, reply.getInt("status"));
        assertEquals("wx5f3c2a1b", reply.getJSONObject("data").getString("appid"));
        assertTrue(reply.getJSONObject("data").getString("prepayid").startsWith("wx"));
    }

    /** A titled page; tel: dials, other links load inside, back walks the history, then closes. */
    @Test
    public void webViewTitleLinksAndBack() {
        String first = "http://gs.example/news/1", second = "http://gs.example/news/2";
        WebViewActivity page = start(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra("EXTRA_URL", first).putExtra("EXTRA_TITLE", "路况快报"));
        assertEquals("路况快报", text(page, com.belrero.lib.R.id.lib_base_title));
        WebView web = page.findViewById(R.id.webView);
        assertEquals(first, web.getOriginalUrl());
        shadowOf(web).pushEntryToHistory(first); // the browser's history

        // Returning true means the app handled the link itself; a tel: link becomes a started
        // activity carrying that number.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:12122"));
        assertEquals("tel:12122", nextStarted().getDataString());
        // Other links load into the same WebView instead of starting an activity, so nothing is
        // started.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, second));
        assertEquals(second, web.getOriginalUrl());
        assertNull(nextStarted());
        shadowOf(web).pushEntryToHistory(second);

        // With two history entries, the first back tap returns to the first page. With one entry
        // left, the second tap finishes the screen.
        tap(page, R.id.llBaseLeft);
        assertEquals(first, web.getOriginalUrl());
        assertFalse(page.isFinishing());
        tap(page, R.id.llBaseLeft);
        assertTrue(page.isFinishing());

        // There is no EXTRA_TITLE here, so the screen falls back to the title 详情.
        WebViewActivity untitled = start(WebViewActivity.class, new Intent().putExtra("EXTRA_URL", first));
        assertEquals("详情", text(untitled, com.belrero.lib.R.id.lib_base_title));
    }

    @Test
    public void onNaviOffersMapAppsOnceLocated() throws Exception {
        LocationManager lm = gps();
        // Registers an activity in package com.autonavi.minimap that handles amapuri VIEW intents,
        // so an intent for that scheme resolves in the test's package manager.
        ComponentName gaode = new ComponentName("com.autonavi.minimap", "com.autonavi.map.activity.NewMapActivity");
        IntentFilter route = new IntentFilter(Intent.ACTION_VIEW);
        route.addCategory(Intent.CATEGORY_DEFAULT);
        route.addDataScheme("amapuri");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gaode);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gaode, route);

        WebViewActivity page = start(WebViewActivity.class, new Intent().putExtra("EXTRA_URL", "http://gs.example/poi"));
        WebViewActivity.JavascriptInterface js = (WebViewActivity.JavascriptInterface)
                shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("gsactivity");
        // The page's bridge is called off the main thread. Before a location is known, onNavi only
        // shows a waiting toast.
        onJsThread(() -> js.onNavi(22.65, 113.85, 22.54, 114.06));
        assertEquals("正在定位，请稍等", toast());

        FeedbackTest.fix(lm);
        onJsThread(() -> js.onNavi(22.65, 113.85, 22.54, 114.06));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("高德地图", "百度地图"), Arrays.asList(shadowOf(dialog).getItems()));
        // Item 0 starts an intent for that package. Its data carries onNavi's arguments in order:
        // 22.65 and 113.85 become slat and slon, and 22.54 and 114.06 become dlat and dlon.
        shadowOf(dialog).clickOnItem(0);
        Intent nav = nextStarted();
        assertEquals("com.autonavi.minimap", nav.getPackage());
        assertTrue(nav.getDataString().contains("slat=22.65&slon=113.85") && nav.getDataString().contains("dlat=22.54&dlon=114.06"));
    }

    /** TestActivity loads its page and, once it has loaded, hands it the position through getposition; a failing picture leaves it. */
    @Test
    public void testPageLoadsAndGetsPosition() {
        TestActivity test = start(TestActivity.class);
        idle();
        // The first recorded call is expected to be the URL that TestActivity loads.
        assertEquals("http://test.example/QYHwechatserver/Traffic/AppHome/index", PageCalls.calls.get(0));
        // There is no getposition call before the page reports it has finished loading.
        assertTrue(PageCalls.argumentsOf("getposition").isEmpty());
        WebView web = test.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onPageFinished(web, PageCalls.calls.get(0));
        idle();
        // A failing sub-resource must not replace the page with the no-data view.
        shadowOf(web).getWebViewClient().onReceivedError(web, subresource(), null);
        assertNotEquals(View.VISIBLE, test.findViewById(com.belrero.lib.R.id.lib_base_nodata).getVisibility());
        List<String> args = PageCalls.argumentsOf("getposition");
        assertEquals(1, args.size());
        // The single argument is JSON, and its forwardStation1Name identifies the position handed
        // over.
        assertEquals("火村互通", JSON.parseObject(args.get(0)).getString("forwardStation1Name"));
    }

    /** A request for a part of a page (a picture, say), not the page itself. */
    static WebResourceRequest subresource() {
        // Every method returns false, so isForMainFrame reports a sub-resource. A method whose
        // result is neither boolean nor void would throw ClassCastException.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
    }

    /** Runs a page's call as the WebView does, on a thread of its own, then lets the main thread run. */
    private static void onJsThread(Runnable call) throws InterruptedException {
        // Keeps a failure raised on the other thread, since an exception there would not fail the
        // test by itself.
        Throwable[] thrown = new Throwable[1];
        Thread js = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        js.start();
        // join waits for the call to return; idle then runs whatever it posted to the main looper,
        // such as toasts or dialogs.
        js.join();
        assertNull(thrown[0]);
        idle();
    }

    private static Activity host() {
        // setup creates, starts and resumes a bare Activity that can host dialogs and record
        // started intents.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void tapInDialog(int id) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be showing before the tap and gone after it, so every target tested also
        // dismisses it.
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }
}
