/*
 * Runs the main map screen: a WebView page draws the map, and this activity feeds it data through
 * JavaScript calls and takes page callbacks through an object exposed to the page. Server replies
 * all arrive in OnHttpTaskComplete, which branches on the request's type tag and either forwards
 * JSON to the page via jsMethod or updates native panels. Once the page calls init, two Handler
 * runnables poll congestion and traffic events. Location updates drive the forward-status request,
 * whose reply switches the top-right panel between its on-highway and off-highway layouts. Saved
 * credentials trigger an automatic login that sets CurrApplication.userMDL, which the avatar,
 * user-centre and customer-service actions read.
 */
package com.belrero.guanshenguangle.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrero.guanshenguangle.R;
import com.belrero.guanshenguangle.common.BaseActivity;
import com.belrero.guanshenguangle.common.CurrApplication;
import com.belrero.guanshenguangle.constant.GlobalData;
import com.belrero.guanshenguangle.model.LocMDL;
import com.belrero.guanshenguangle.model.UserMDL;
import com.belrero.guanshenguangle.utils.OpenLocalMapUtil;
import com.belrero.guanshenguangle.webservice.AppVersionWs;
import com.belrero.guanshenguangle.webservice.CommonWs;
import com.belrero.guanshenguangle.webservice.GDTrafficWs;
import com.belrero.guanshenguangle.webservice.UserWs;
import com.belrero.lib.imageloader.ImageLoaderHelper;
import com.belrero.lib.json.FastJsonUtils;
import com.belrero.lib.util.data.DateTimeUtil;
import com.belrero.lib.util.data.NumberUtil;
import com.belrero.lib.util.net.NetWorkUtil;
import com.belrero.lib.util.string.StringUtils;
import com.belrero.lib.widget.ProgressWebView;
import com.belrero.lib.widget.dialog.ComfirmDialog;
import com.belrero.lib.widget.dialog.DialogHelper;
import com.belrero.locmap.model.LocOptionMDL;
import com.belrero.locmap.model.LocationMDL;

/**
 * Relies on BaseActivity for doRequest/doAllUrlRequest, openLocation/afterLocation, toasts and
 * page-state helpers; everything here runs on the main thread except the JavascriptInterface
 * methods, which post their UI work back to it.
 */
public class MainActivity_new extends BaseActivity {

    // 交互标识
    private static final String SHOW_TOLL_GATES = "showTollgates";
    /**
     * Each constant is the name of a page-side JavaScript function passed to jsMethod, so it must
     * match a function the loaded page defines.
     */
    private static final String SHOW_EVENT = "showEvent";
    private static final String SHOW_SCENIC = "showScenic";
    private static final String SHOW_SERVICE = "showService";
    private static final String CHANGE_ROAD_COLOR = "changeRoadColor";
    /**
     * GET_POSITION and HIDE_POSITION are a pair: the forward-status reply always sends its data to
     * GET_POSITION, then also calls HIDE_POSITION when the device is off the highway.
     */
    private static final String GET_POSITION = "getposition";
    private static final String SHOW_TOLL_HIDE = "hideTollgates";
    private static final String HIDE_POSITION = "hideposition";

    private RelativeLayout activityMain; // activity
    private LinearLayout llTop; // 顶部
    private ImageView ivUserIcon, ivNoInternet; // 个人头像，网络断开
    private ProgressWebView webview; // webview

    private LinearLayout llButton; // 底部按钮
    private ImageButton imgbtnTollGate, imgbtnSave; // 收费站，救援
    private ImageButton imgbtnIllegal, imgbtnKefu; // 违章，客服
    /**
     * Tracks whether the toll-gate layer is shown on the map; it becomes true only when
     * stationData was non-empty at the time of the tap.
     */
    private boolean isTollShow = false;

    private LinearLayout llPhone; // 救援、110，120，12122
    private TextView tvPhoneSaveService, tvPhone110, tvPhone120, tvPhone12122; // 电话

    // 上高速
    private RelativeLayout rlRightTop; // 在线，离线模块
    private View road1, road2; // 道路
    private LinearLayout llT1; // 第一个收费站
    private TextView tvTollGate1; // 收费站，路段
    private LinearLayout llT2; // 第二个收费站
    private TextView tvTollGate2; // 收费站，路段
    private TextView tvTime1, tvTime2; // 到达时间
    private TextView tvUpdateTime; // 更新时间
    // 上高速 end

    // 未上高速
    private LinearLayout llRightTop; // 线下模块
    private TextView tvDis; // 和广深高速的距离
    private TextView tvTollGate21, tvTollGate22, tvTollGate23; // 收费站，路段，区间
    private TextView tvUpdateTime2; // 更新时间
    // 未上高速 end

    private LocationMDL lastLocation;
    /**
     * Raw "stations" JSON from the last station-list reply, kept so the toll-gate button can
     * resend it to the page without a new request.
     */
    private String stationData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayoutWithoutTitle(R.layout.activity_main_new);
        // The permission request is only started here; onCreate carries on to build the views and
        // start location without waiting for the user's answer.
        requestLocationPermission();
        assignViews();
        initView();
        initWebView();
        autoLogin();

        LocOptionMDL mdl = new LocOptionMDL();
        // The scan span of 15000 sets how often afterLocation fires, which in turn sets how often
        // the forward-status request goes out.
        mdl.setScanSpan(15000);
        openLocation(mdl);
        getVersionInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the avatar on every resume so a login, logout or picture change made in another
        // screen shows up; with no user or an empty picture URL the default icon is used.
        if (CurrApplication.userMDL != null) {
            String url = CurrApplication.userMDL.getPicurl();
            if (!TextUtils.isEmpty(url)) {
                ImageLoaderHelper.getInstance().loadCircleImage(this, url, ivUserIcon);
            } else {
                ivUserIcon.setImageResource(R.drawable.ic_user_icon);
            }
        } else {
            ivUserIcon.setImageResource(R.drawable.ic_user_icon);
        }
    }

    /**
     * 赋值
     */
    private void assignViews() {
        activityMain = (RelativeLayout) findViewById(R.id.activity_main);
        llTop = (LinearLayout) findViewById(R.id.ll_top);
        ivUserIcon = (ImageView) findViewById(R.id.iv_user_icon);
        ivNoInternet = (ImageView) findViewById(R.id.iv_no_internet);
        webview = (ProgressWebView) findViewById(R.id.webview);
        llButton = (LinearLayout) findViewById(R.id.ll_button);
        imgbtnTollGate = (ImageButton) findViewById(R.id.imgbtn_toll_gate);
        imgbtnSave = (ImageButton) findViewById(R.id.imgbtn_save);
        imgbtnIllegal = (ImageButton) findViewById(R.id.imgbtn_illegal);
        imgbtnKefu = (ImageButton) findViewById(R.id.imgbtn_kefu);
        llPhone = (LinearLayout) findViewById(R.id.ll_phone);
        tvPhoneSaveService = (TextView) findViewById(R.id.tv_phone_save_service);
        tvPhone110 = (TextView) findViewById(R.id.tv_phone_110);
        tvPhone120 = (TextView) findViewById(R.id.tv_phone_120);
        tvPhone12122 = (TextView) findViewById(R.id.tv_phone_12122);
        rlRightTop = (RelativeLayout) findViewById(R.id.rl_right_top);
        road1 = findViewById(R.id.road_1);
        road2 = findViewById(R.id.road_2);
        llT1 = (LinearLayout) findViewById(R.id.ll_t1);
        tvTollGate1 = (TextView) findViewById(R.id.tv_toll_gate_1);
        llT2 = (LinearLayout) findViewById(R.id.ll_t2);
        tvTollGate2 = (TextView) findViewById(R.id.tv_toll_gate_2);
        tvTime1 = (TextView) findViewById(R.id.tv_time_1);
        tvTime2 = (TextView) findViewById(R.id.tv_time_2);
        tvUpdateTime = (TextView) findViewById(R.id.tv_update_time);
        llRightTop = (LinearLayout) findViewById(R.id.ll_right_top);
        tvDis = (TextView) findViewById(R.id.tv_dis);
        tvTollGate21 = (TextView) findViewById(R.id.tv_toll_gate_2_1);
        tvTollGate22 = (TextView) findViewById(R.id.tv_toll_gate_2_2);
        tvTollGate23 = (TextView) findViewById(R.id.tv_toll_gate_2_3);
        tvUpdateTime2 = (TextView) findViewById(R.id.tv_update_time_2);
    }

    /**
     * 初始化View
     */
    private void initView() {
        // The bottom buttons and the avatar share clickListener, which tells them apart by view
        // id; the phone entries use a separate listener.
        ivUserIcon.setOnClickListener(clickListener);
        imgbtnTollGate.setOnClickListener(clickListener);
        imgbtnSave.setOnClickListener(clickListener);
        imgbtnIllegal.setOnClickListener(clickListener);
        imgbtnKefu.setOnClickListener(clickListener);

        tvPhone110.setOnClickListener(onPhoneClickListener);
        tvPhone120.setOnClickListener(onPhoneClickListener);
        tvPhone12122.setOnClickListener(onPhoneClickListener);
        tvPhoneSaveService.setOnClickListener(onPhoneClickListener);

        // Tapping the no-network icon retries the page load through onBaseRefresh and then hides
        // the icon.
        ivNoInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBaseRefresh(view);
                ivNoInternet.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 跳转到收费站
     */
    private void goTollDetail(String id) {
        // The id is appended directly to tollUrl, so it must already be a valid query value; it
        // comes from a view tag set to the station's poiid in the off-highway reply.
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_TITLE", "收费站");
        bundle.putString("EXTRA_URL", tollUrl + id);
        openActivity(WebViewActivity.class, bundle);
    }

    /**
     * mapUrl is the page loaded into the WebView; tollUrl is completed with a station id by
     * goTollDetail.
     */
    String mapUrl = "http://guide-host.example/GUANGSHEN/QYWeChatService/www/html/APP/Index.html";
    String tollUrl = "http://guide-host.example/GUANGSHEN/QYWeChatService/www/html/APP/fee.html?id=";

    /**
     * JavaScript must be on for the page and for the "javascript:" URLs that jsMethod loads;
     * caching is disabled so each load fetches the page again.
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSaveFormData(false);
        webview.getSettings().setSupportZoom(false);
        webview.getSettings().setSavePassword(false);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The client keeps navigation inside this WebView and turns load failures into the base
        // activity's no-data page.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The newer callback also reports sub-resource failures, so only main-frame errors
                // replace the page; a failing image or script leaves the map in place.
                if (request.isForMainFrame()) {
                    setPageLoadNodata();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The older callback is only raised for main-page failures, so it switches to the
                // no-data page without a frame check.
                setPageLoadNodata();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load instead of continuing.
                handler.cancel();
            }
        });
        // The page load starts before the chrome client and the "gsactivity" bridge are attached;
        // both calls come right after on the same main-thread pass.
        loadUrl();
        webview.setWebChromeClient(new WebChromeClient());
        // Page scripts reach JavascriptInterface as window.gsactivity; only methods marked
        // @android.webkit.JavascriptInterface can be called.
        webview.addJavascriptInterface(new JavascriptInterface(), "gsactivity");
    }


    /**
     * Fetches congestion data, then reschedules itself 60000 ms later, so it repeats until its
     * callbacks are removed, as onDestroy does.
     */
    Runnable getMapPubListRunable = new Runnable() {
        @Override
        public void run() {
            getMapPubList();
            // Because the runnable re-posts itself, starting it twice would give two overlapping
            // loops; every start below removes pending callbacks first.
            mHandler.postDelayed(getMapPubListRunable, 60000);
        }
    };

    /**
     * Same self-rescheduling pattern for traffic events, every 120000 ms.
     */
    Runnable getTrafficInfoRunable = new Runnable() {
        @Override
        public void run() {
            getTrafficInfo();
            mHandler.postDelayed(getTrafficInfoRunable, 120000);
        }
    };

    /**
     * Inner class so the page callbacks can reach the WebView, the Handler and the request methods
     * of this activity.
     */
    public class JavascriptInterface {

        /**
         * Called by the page once it is ready; only after this are the map layers requested, so
         * data does not reach the page before its functions exist.
         */
        @android.webkit.JavascriptInterface
        public void init() {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    getSceneryServiceStationList();
                }
            });
            // Removing before posting keeps one loop of each runnable even if the page calls init
            // again, such as after a reload; both first runs start 100 ms later on the main
            // thread.
            mHandler.removeCallbacks(getMapPubListRunable);
            mHandler.removeCallbacks(getTrafficInfoRunable);
            mHandler.postDelayed(getMapPubListRunable, 100);
            mHandler.postDelayed(getTrafficInfoRunable, 100);
        }

        // 点击地图上的点
        @android.webkit.JavascriptInterface
        public void onPoiClick(final String type, final String pubid) {
            // Bridge methods run on a WebView background thread, so UI work is handed to the main
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(type)) {

                        // Only type "2" has an action; other types and an empty type are ignored.
                        if ("2".equals(type)) {
                            showShortToast("厚街服务区");
                        }
                    }
                }
            });
        }

        // 查看详情
        @android.webkit.JavascriptInterface
        public void goPoiDetail(final String title, final String url) {
            // Opens the shared WebViewActivity with the title and URL the page supplies, passed
            // through unchanged.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("EXTRA_TITLE", title);
                    bundle.putString("EXTRA_URL", url);
                    openActivity(WebViewActivity.class, bundle);
                }
            });
        }
    }

    /**
     * 执行js方法
     *
     * @param methodName 方法名
     * @param data       数据是json字符串
     */
    public void jsMethod(final String methodName, final String data) {
        // Posting to the WebView lets callers use this from any thread; loadUrl on a WebView must
        // run on its UI thread.
        webview.post(new Runnable() {
            @Override
            public void run() {
                // 转义后放入js单引号字符串
                String safeData = data == null ? null : data.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                // The data is wrapped in single quotes, which is why backslashes, single quotes
                // and line breaks are escaped first: it's becomes it\'s. A null data concatenates
                // as the text null, so the page receives the string 'null'.
                String url = "javascript:" + methodName + "('" + safeData + "')";
                webview.loadUrl(url);
            }
        });
    }

    /**
     * 从SharedPreferences中获取登录信息进行自动登录
     */
    public void autoLogin() {
        // Only reads stored values; a missing key yields "" and so fails the emptiness checks
        // below.
        SharedPreferences sp = getSharedPreferences(GlobalData.SP_LOGIN, MODE_PRIVATE);
        String unionid = sp.getString(GlobalData.SP_LOGIN_WECHAT_UNIONID, "");
        String phone = sp.getString(GlobalData.SP_LOGIN_NAME, "");
        String ps_md5 = sp.getString(GlobalData.SP_LOGIN_PASSWORD_MD5, "");

        // Phone number plus password hash wins over the WeChat unionid when both are stored; only
        // the phone path shows a loading dialog, and with neither set no request is made.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(ps_md5)) { // 手机登录
            DialogHelper.showLoading(this, "正在登录...");
            doRequest(UserWs.userLogin, UserWs.userLoginParams(phone, ps_md5), UserWs.userLogin);
        } else if (!TextUtils.isEmpty(unionid)) { // 微信登录
            doRequest(UserWs.wechatLogin, UserWs.wechatLoginParams(unionid, "", ""), UserWs.wechatLogin);
        }
    }

    /**
     * 登录成功操作
     *
     * @param object
     */
    public void loginSuccess(JSONObject object) {
        // Both login replies end here; a successful status that carries no parsable user still
        // counts as failure and shows a toast.
        UserMDL userMDL = FastJsonUtils.parseDataObjectJSON(object, UserMDL.class);
        if (userMDL != null) {
            CurrApplication.userMDL = userMDL;
            String url = userMDL.getPicurl();
            if (!TextUtils.isEmpty(url)) {
                ImageLoaderHelper.getInstance().loadCircleImage(this, url, ivUserIcon);
            }
        } else {
            showShortToast("登录失败");
        }
    }

    /**
     * 个人中心
     */
    public void userCenter() {
        // With no logged-in user the avatar leads to login, otherwise to the user centre.
        if (CurrApplication.userMDL == null) {
            openActivity(LoginActivity.class);
        } else {
            openActivity(UserCenterActivity.class);
        }
    }

    /**
     * 显示收费站
     */
    public void showTollGate() {
        // When no station list has arrived yet, the tap shows a toast and requests it again; the
        // page is not called with empty data.
        if (TextUtils.isEmpty(stationData)) {
            showShortToast("未能获取收费站信息");
            getSceneryServiceStationList();
        } else {
            jsMethod(SHOW_TOLL_GATES, stationData);
        }
    }

    /**
     * 救援按钮点击事件
     */
    public void save() {
        // Visibility is the toggle state: GONE opens the panel by scaling both axes from 0 to 1
        // over 300 ms; any other state closes it.
        if (llPhone.getVisibility() == View.GONE) {
            llPhone.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(llPhone, "scaleX", 0.0f, 1.0f).setDuration(300).start();
            ObjectAnimator.ofFloat(llPhone, "scaleY", 0.0f, 1.0f).setDuration(300).start();
        } else {
            // The listener sits only on the scaleX animator; both animations have the same 300 ms
            // length, so the panel is set GONE when both have reached scale 0.
            ObjectAnimator animator = ObjectAnimator.ofFloat(llPhone, "scaleX", 1.0f, 0.0f).setDuration(300);
            ObjectAnimator.ofFloat(llPhone, "scaleY", 1.0f, 0.0f).setDuration(300).start();
            // Until this listener fires the panel is still VISIBLE, so a tap during the close
            // animation runs the close branch again rather than reopening.
            animator.addListener(closeAnimatorListener);
            animator.start();
        }
    }

    /**
     * Only the end callback does anything: it hides the phone panel so the next tap of the rescue
     * button reopens it.
     */
    Animator.AnimatorListener closeAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            llPhone.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * 违章按钮点击事件
     */
    public void illegal() {
        // The query page URL and its parameters are fixed here; nothing from the user or location
        // is added.
        String url = "http://vehicle-query.example/web/staticPage/searchGDGST.html?provinceid=44&memberid=123&devicetype=1";
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_TITLE", "违章");
        bundle.putString("EXTRA_URL", url);
        openActivity(WebViewActivity.class, bundle);
    }

    /**
     * 客服按钮点击事件
     */
    public void customerService() {
        // Customer service requires a logged-in user; otherwise the base activity's login prompt
        // is shown.
        if (CurrApplication.userMDL == null) {
            showLoginDialog();
        } else {
            openActivity(CustomerServiceActivity.class);
        }
    }

    /**
     * 底部按钮点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cases are matched by view id; an id with no case, such as a tap on a view not wired
            // here, does nothing.
            switch (v.getId()) {
                case R.id.iv_user_icon:
                    userCenter();
                    break;
                case R.id.imgbtn_toll_gate: // 收费站
                    // While the layer is shown the page is told to hide it; jsMethod passes the
                    // null data as the string 'null'.
                    if (isTollShow) {
                        jsMethod(SHOW_TOLL_HIDE, null);
                        isTollShow = false;
                    } else {
                        showTollGate();
                        // Stays false when stationData was empty, so the next tap tries to show
                        // the layer again instead of hiding it.
                        isTollShow = !TextUtils.isEmpty(stationData);
                    }
                    break;
                case R.id.imgbtn_save: // 救援
                    save();
                    break;
                case R.id.imgbtn_illegal: // 违章
                    illegal();
                    break;
                case R.id.imgbtn_kefu: // 客服
                    customerService();
                    break;
                case R.id.tv_toll_gate_2_1: // 收费站
                case R.id.tv_toll_gate_2_2:
                case R.id.tv_toll_gate_2_3:
                    // The tag is the station poiid stored by the off-highway branch of
                    // OnHttpTaskComplete; these three listeners are attached there too.
                    goTollDetail((String) v.getTag());
                    break;
            }
        }
    };

    /**
     * Maps each phone entry to a fixed number and opens the dialer with it; any other id shows a
     * toast and returns before building the intent.
     */
    View.OnClickListener onPhoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String number = "";
            switch (view.getId()) {
                case R.id.tv_phone_save_service:
                    number = "4000000000";
                    break;
                case R.id.tv_phone_110:
                    number = "110";
                    break;
                case R.id.tv_phone_120:
                    number = "120";
                    break;
                case R.id.tv_phone_12122:
                    number = "12122";
                    break;
                default:
                    showShortToast("未设置该按钮的点击事件");
                    return;
            }
            // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
            // place the call.
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: " + number));
            startActivity(dialIntent);
        }
    };

    @Override
    public void OnHttpTaskComplete(String result, String type) {
        super.OnHttpTaskComplete(result, type);
        // The whole result is parsed before the status check; FastJsonUtils.getJsonStatu decides
        // between the per-type branches and the error toast at the end.
        JSONObject object = JSON.parseObject(result);
        if (FastJsonUtils.getJsonStatu(object)) {
            if (type.equals(GDTrafficWs.getForwardStatus)) { // 实时在线
                String data = FastJsonUtils.getData(object);
                // The raw data goes to the page before it is parsed into LocMDL, so the page gets
                // the position even when the native panels are not updated.
                jsMethod(GET_POSITION, data);
                LocMDL mdl = FastJsonUtils.parseDataObjectJSON(object, LocMDL.class);
                if (mdl != null) {
                    /**
                     * 在线
                     */
                    if (mdl.getOnHightway().equals("1")) {
                        // Value "1" means on the highway: the two next toll gates are shown as
                        // name plus two spaces plus distance, with their arrival times and the
                        // time of this update.
                        rlRightTop.setVisibility(View.VISIBLE);
                        llRightTop.setVisibility(View.GONE);
                        tvTollGate1.setText(mdl.getForwardStation1Name() + "  " + mdl.getForwardStation1Dis());
                        tvTollGate2.setText(mdl.getForwardStation2Name() + "  " + mdl.getForwardStation2Dis());
                        tvTime1.setText(mdl.getForwardStation1Time());
                        tvTime2.setText(mdl.getForwardStation2Time());
                        tvUpdateTime.setText(DateTimeUtil.getCurrTime("HH:mm") + "更新");
                        rlRightTop.setVisibility(View.VISIBLE);
                        llRightTop.setVisibility(View.INVISIBLE);
                    }
                    /**
                     * 离线
                     */
                    else {
                        // Off the highway: the nearest-station panel replaces the forward panel
                        // and the page's position marker is hidden.
                        rlRightTop.setVisibility(View.GONE);
                        llRightTop.setVisibility(View.VISIBLE);
                        jsMethod(HIDE_POSITION, "");

                        // 离高速离线
                        double dis1 = NumberUtil.round(mdl.getClose_station().get(0).getDistance(), 2);
                        double dis2 = NumberUtil.round(mdl.getClose_station().get(1).getDistance(), 2);
                        double dis3 = NumberUtil.round(mdl.getClose_station().get(2).getDistance(), 2);
                        tvDis.setText("距离广深高速 " + dis1 + "km");
                        // Name and distance are joined with no space, so a name X at 3.14 reads
                        // X3.14km.
                        tvTollGate21.setText(mdl.getClose_station().get(0).getName() + dis1 + "km");
                        tvTollGate22.setText(mdl.getClose_station().get(1).getName() + dis2 + "km");
                        tvTollGate23.setText(mdl.getClose_station().get(2).getName() + dis3 + "km");
                        tvUpdateTime2.setText(DateTimeUtil.getCurrTime("HH:mm") + "更新");
                        // Storing the poiid in the tag lets clickListener open that station's
                        // detail page without keeping the list around.
                        tvTollGate21.setTag(mdl.getClose_station().get(0).getPoiid());
                        tvTollGate22.setTag(mdl.getClose_station().get(1).getPoiid());
                        tvTollGate23.setTag(mdl.getClose_station().get(2).getPoiid());
                        tvTollGate21.setOnClickListener(clickListener);
                        tvTollGate22.setOnClickListener(clickListener);
                        tvTollGate23.setOnClickListener(clickListener);
                    }
                }
            } else if (type.equals(AppVersionWs.getVersionInfo)) { // 版本更新参数
                // The version reply is read twice: ismust, msg and url come straight from the
                // result, while isneedupdate and the ismust flag are read from the parsed data
                // part.
                String versionData = FastJsonUtils.getData(object);
                final String mustText = FastJsonUtils.getDataString(object, "ismust");
                final String msg = FastJsonUtils.getDataString(object, "msg");
                final String url = FastJsonUtils.getDataString(object, "url");

                JSONObject jsonObject = JSON.parseObject(versionData);
                final boolean isneedupdate = FastJsonUtils.getBoolean(jsonObject, "isneedupdate");
                // A present ismust field decides between the forced and the optional dialog; with
                // no such field only isneedupdate matters.
                if (!TextUtils.isEmpty(mustText)) { // 是否是强制性升级
                    boolean isMust = FastJsonUtils.getBoolean(jsonObject, "ismust");
                    // In the forced case both buttons end by exiting the app: confirm opens the
                    // download URL first, cancel just exits.
                    if (isMust) {
                        //自定义类实现退出
                        ComfirmDialog.DialogOnclick ok = new ComfirmDialog.DialogOnclick() {
                            @Override
                            public void PerDialogclick(Dialog dialog) {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                dialog.dismiss();
                                CurrApplication.getInstance().exit();
                            }
                        };
                        //自定义类实现退出
                        ComfirmDialog.DialogOnclick cancel = new ComfirmDialog.DialogOnclick() {
                            @Override
                            public void PerDialogclick(Dialog dialog) {
                                dialog.dismiss();
                                CurrApplication.getInstance().exit();
                            }
                        };
                        // The cancel callback is passed before the confirm one, matching the order
                        // of the two button labels.
                        DialogHelper.showComfirmDialog(this, "您需要更新版本", msg, "取消", "确认", cancel, ok);
                        return;
                    } else {
                        // An optional update shows a dialog whose cancel only dismisses it and
                        // whose confirm opens the download URL.
                        if (isneedupdate) {
                            DialogHelper.showComfirmDialog(this, "您需要更新版本", msg, "取消", "确认", new ComfirmDialog.DialogOnclick() {
                                @Override
                                public void PerDialogclick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            }, new ComfirmDialog.DialogOnclick() {
                                @Override
                                public void PerDialogclick(Dialog dialog) {
                                    Uri uri = Uri.parse(url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                } else {
                    // Same optional dialog as above when the reply has no ismust field.
                    if (isneedupdate) {
                        DialogHelper.showComfirmDialog(this, "您需要更新版本", msg, "取消", "确认", new ComfirmDialog.DialogOnclick() {
                            @Override
                            public void PerDialogclick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        }, new ComfirmDialog.DialogOnclick() {
                            @Override
                            public void PerDialogclick(Dialog dialog) {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        return;
                    }
                }
            } else if (type.equals(CommonWs.getSceneryServiceStationList)) { // 获取收费站列表
                // The station list is nested: the outer data holds its own data field, which holds
                // the scenerys, serviceareas and stations arrays.
                String data = FastJsonUtils.getData(object);
                JSONObject jsonData = JSON.parseObject(data);

                data = FastJsonUtils.getData(jsonData);
                JSONObject listsJson = JSON.parseObject(data);

                String scenerys = FastJsonUtils.getString(listsJson, "scenerys");
                jsMethod(SHOW_SCENIC, scenerys);

                String serviceareas = FastJsonUtils.getString(listsJson, "serviceareas");
                jsMethod(SHOW_SERVICE, serviceareas);

                // Keeping stations here is what makes the toll-gate button work later; scenic
                // spots and service areas are sent to the page at once instead.
                stationData = FastJsonUtils.getString(listsJson, "stations");
                // Restarting the traffic-event loop right after the list arrives means events are
                // fetched again 100 ms later and then every 120000 ms.
                mHandler.removeCallbacks(getTrafficInfoRunable);
                mHandler.postDelayed(getTrafficInfoRunable, 100);
            } else if (type.equals(CommonWs.getMapPubList)) { // 拥堵状态
                String data = FastJsonUtils.getData(object);
                // Congestion and event data are forwarded untouched; the page does all rendering.
                jsMethod(CHANGE_ROAD_COLOR, data);
            } else if (type.equals(CommonWs.getTrafficInfo)) { // 交通事件
                String data = FastJsonUtils.getData(object);
                jsMethod(SHOW_EVENT, data);
            } else if (type.equals(UserWs.userLogin)) { // 用户登录
                // Phone and WeChat login replies are handled the same way.
                loginSuccess(object);
            } else if (type.equals(UserWs.wechatLogin)) { // wechat登录
                loginSuccess(object);
            }
        } else {
            // Any reply whose status check fails, of any type, shows the server's error message as
            // a toast.
            showShortToast(FastJsonUtils.getErrMsg(object));
        }
    }

    @Override
    public void afterLocation(LocationMDL location) {
        super.afterLocation(location);
        // On the first fix there is no previous one, so both points are the same location.
        if (lastLocation == null) {
            lastLocation = location;
        }
        lat1 = StringUtils.Double2String(lastLocation.getLatitude());
        lon1 = StringUtils.Double2String(lastLocation.getLongitude());

        lat2 = StringUtils.Double2String(location.getLatitude());
        lon2 = StringUtils.Double2String(location.getLongitude());
        getForwardStatus();
        // Saved only after the request is built, so the next fix is paired with this one.
        lastLocation = location;
    }

    /**
     * Written as strings by afterLocation; they stay null until the first fix arrives.
     */
    String lon1, lat1, lon2, lat2;

    /**
     * 实时在线
     */
    public void getForwardStatus() {
        // Skips the request until all four coordinates are set, such as before the first location
        // update.
        if (TextUtils.isEmpty(lon1) || TextUtils.isEmpty(lat1) || TextUtils.isEmpty(lon2) || TextUtils.isEmpty(lat2)) {
            return;
        }
        // Uses doAllUrlRequest rather than doRequest; its reply is handled in the forward-status
        // branch of OnHttpTaskComplete.
        doAllUrlRequest(GDTrafficWs.getForwardStatus, GDTrafficWs.getForwardStatusParams(lon1, lat1, lon2, lat2), GDTrafficWs.getForwardStatus);
    }

    /**
     * 获取收费站列表，并通知h5
     */
    public void getSceneryServiceStationList() {
        // The reply lands in the station-list branch, which also restarts the traffic-event loop.
        doRequest(CommonWs.getSceneryServiceStationList, CommonWs.getSceneryServiceStationListParams(), CommonWs.getSceneryServiceStationList);
    }

    /**
     * 交通事件
     */
    public void getTrafficInfo() {
        doRequest(CommonWs.getTrafficInfo, CommonWs.getTrafficInfoParams(), CommonWs.getTrafficInfo);
    }

    /**
     * 拥堵状态
     */
    public void getMapPubList() {
        doRequest(CommonWs.getMapPubList, CommonWs.getMapPubListParams(), CommonWs.getMapPubList);
    }

    public void getVersionInfo() {
        // Sends the installed version code so the server can decide whether an update is needed
        // and whether it is forced.
        doRequest(AppVersionWs.getVersionInfo, AppVersionWs.getVersionInfoParams(getAppVersionCode(this)), AppVersionWs.getVersionInfo);
    }

    /**
     * Reads versionCode from the package manager and returns it as a decimal string, or "" if the
     * lookup throws.
     */
    public static String getAppVersionCode(Context context) {
        String versionCode = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Concatenating with "" turns the int into text, so version 12 becomes "12".
            versionCode = pi.versionCode + "";
            if (versionCode == null || versionCode.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            // A failed lookup is only logged; the method then returns the initial "".
            Log.e("VersionInfo", "Exception", e);
        }
        return versionCode;
    }


    @Override
    public void OnHttpFailure(String msg) {
        // Failures of the three background refreshes are only logged, so the periodic polling does
        // not flood the user; every other request gets the base handling.
        if (CommonWs.getTrafficInfo.equals(msg) || CommonWs.getMapPubList.equals(msg) || GDTrafficWs.getForwardStatus.equals(msg)) {
            BaseActivity.DebugLog.e("OnHttpNetWork", "CommonWs " + msg);
        } else {
            super.OnHttpFailure(msg);
        }
    }

    @Override
    public void OnHttpNetWork(String msg) {
        // Network errors get the same split as request failures above.
        if (CommonWs.getTrafficInfo.equals(msg) || CommonWs.getMapPubList.equals(msg) || GDTrafficWs.getForwardStatus.equals(msg)) {
            BaseActivity.DebugLog.e("OnHttpNetWork", "CommonWs " + msg);
        } else {
            super.OnHttpNetWork(msg);
        }
    }

    /**
     * The no-network icon is the only retry entry point; tapping it runs onBaseRefresh.
     */
    public void showNoNetWork() {
        ivNoInternet.setVisibility(View.VISIBLE);
    }

    protected void loadUrl() {
        // Checks connectivity before loading, so an offline start shows the icon instead of a
        // WebView error.
        if (!NetWorkUtil.checkNet(this)) {
            showNoNetWork();
        } else {
            webview.loadUrl(mapUrl);
        }
    }

    /**
     * Created on the main thread when the activity is built, so both polling runnables and the 100
     * ms restarts run on the main thread.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all callbacks stops the self-rescheduling runnables; without it they would keep
        // requesting and calling into a destroyed WebView.
        mHandler.removeCallbacksAndMessages(null);
        webview.destroy();
    }

    @Override
    protected void onBaseRefresh(View v) {
        super.onBaseRefresh(v);
        // Clears the loading state of the base page before loading the map again.
        setPageEndLoading();
        loadUrl();
    }

    /**
     * 打开本地地图
     *
     * @param slat  起点纬度
     * @param slon  起点经度
     * @param sname 起点名称
     * @param dlat  目的纬度
     * @param dlon  目的经度
     * @param dname 目的名称
     * @param city  城市
     */
    private void showMapDialog(final double slat, final double slon, final String sname,
                               final double dlat, final double dlon, final String dname, final String city) {
        // Offers two external map apps and passes start and destination to the OpenLocalMapUtil
        // helper for the chosen one.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("打开地图");
        String[] items = {
                "高德地图",
                "百度地图",
        };
        // which is the tapped item index: 0 for the first item, 1 for the second, whose helper
        // also takes the city.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        OpenLocalMapUtil.openGaoDeMap(MainActivity_new.this, slat, slon, sname,
                                dlat, dlon, dname);
                        break;
                    case 1:
                        OpenLocalMapUtil.openBaiduMap(MainActivity_new.this, slat, slon, sname,
                                dlat, dlon, dname, city);
                        break;
                }
            }
        });
        // A null listener on the negative button just closes the dialog.
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // Back never closes this screen directly; it always asks for confirmation first.
        showExit();
    }

    /**
     * Confirming exits the whole app through CurrApplication rather than finishing only this
     * activity.
     */
    private void showExit() {
        DialogHelper.showComfirmDialog(this, "提示", "确定退出广深高速吗？", "取消", "确定",
                new ComfirmDialog.DialogOnclick() {
                    @Override
                    public void PerDialogclick(Dialog dialog) {
                        dialog.dismiss();
                    }
                },
                new ComfirmDialog.DialogOnclick() {
                    @Override
                    public void PerDialogclick(Dialog dialog) {
                        dialog.dismiss();
                        CurrApplication.getInstance().exit();
                    }
                });
    }

    /**
     * Request code that ties onRequestPermissionsResult back to the request made in
     * requestLocationPermission.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 110;

    /**
     * 申请定位权限
     */
    public void requestLocationPermission() {
        // Asks only when the permission is not granted and no rationale is due; when a rationale
        // should be shown, nothing is requested or shown.
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        //进行授权
        if (!(permissionState == PackageManager.PERMISSION_GRANTED) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // Counts granted entries; a denied or other result for the location permission
                // shows the same toast.
                int grantedCount = 0;
                for (int i = 0; i < permissions.length; i++) {
                    switch (permissions[i]) {
                        case Manifest.permission.ACCESS_FINE_LOCATION:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                grantedCount++;
                            } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                showShortToast("应用没有定位权限，请授权！");
                            } else {
                                showShortToast("应用没有定位权限，请授权！");
                            }
                            break;
                    }
                }
                // When every returned permission is granted the check is run again; an empty
                // result array also passes, since 0 equals 0.
                if (grantedCount == permissions.length) {
                    requestLocationPermission();
                }
                return;
            }
        }
    }
}
