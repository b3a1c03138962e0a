/*
 * Runs the home screen: a WebView map page plus native panels and a swipeable card pager for
 * scenic spots, toll stations and traffic events. The bridge method init, exposed to the page,
 * starts the data cycle. It requests the scenery, service-area and station lists and starts
 * polling road colours every 60 s. The list response then starts traffic-event polling every 120
 * s, and position status is polled every 10 s once two location fixes exist. OnHttpTaskComplete
 * forwards each response's raw JSON to a named page function through jsMethod and builds pager
 * cards from the parsed models. ActionManager holds the lists and the raw station JSON shared by
 * responses, card builders and buttons, and onDestroy clears every Handler loop.
 */
package com.belrero.guanshenguangle.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.umeng.socialize.utils.DeviceConfig;
import com.belrero.guanshenguangle.R;
import com.belrero.guanshenguangle.adapter.GuideAdapter;
import com.belrero.guanshenguangle.common.BaseActivity;
import com.belrero.guanshenguangle.common.CurrApplication;
import com.belrero.guanshenguangle.constant.GlobalData;
import com.belrero.guanshenguangle.model.EventMDL;
import com.belrero.guanshenguangle.model.LocMDL;
import com.belrero.guanshenguangle.model.SceneMDL;
import com.belrero.guanshenguangle.model.TollgatesMDL;
import com.belrero.guanshenguangle.model.UserMDL;
import com.belrero.guanshenguangle.utils.OpenLocalMapUtil;
import com.belrero.guanshenguangle.webservice.CommonWs;
import com.belrero.guanshenguangle.webservice.GDTrafficWs;
import com.belrero.guanshenguangle.webservice.UserWs;
import com.belrero.lib.imageloader.ImageLoaderHelper;
import com.belrero.lib.json.FastJsonUtils;
import com.belrero.lib.util.data.DateTimeUtil;
import com.belrero.lib.util.net.NetWorkUtil;
import com.belrero.lib.util.string.StringUtils;
import com.belrero.lib.widget.ProgressWebView;
import com.belrero.lib.widget.dialog.DialogHelper;
import com.belrero.locmap.model.LocationMDL;
import com.belrero.locmap.util.ToastUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class MainActivity extends BaseActivity {
    /**
     * Names of functions defined by the map page's JavaScript; jsMethod calls them by name, so
     * each must match the page exactly or the call does nothing.
     */
    private static final String SHOW_SERVICE = "showService";
    private static final String SHOW_SCENIC = "showScenic";
    private static final String SHOW_TOLL_GATES = "showTollgates";
    private static final String SHOW_TOLL_HIDE = "hideTollgates";
    private static final String CHANGE_ROAD_COLOR = "changeRoadColor";
    private static final String GET_POSITION = "getposition";
    private static final String SHOW_EVENT = "showEvent";
    private static final String HIDE_POSITION = "hideposition";
    boolean isFirstOffHighway = true;//第一次判断没在高速上
    boolean change = false;
    boolean isOpenLocation =true;//为true时在onResume中重新开启定位
    /**
     * Page loaded into the WebView by loadUrl; its script receives the jsMethod calls and calls
     * back through the gsactivity bridge.
     */
    String mapUrl = "http://portal.example/GuangShen/QYWeChatService/html/APP/Index.html";
    private ProgressWebView webview;
    private LinearLayout llTop;
    private ImageView ivUserIcon, ivNoInternet;
    private LinearLayout llButton;
    private Button btnClosePhone;
    private ImageButton imgbtnTollGate, imgbtnSave, imgbtnIllegal, imgbtnKefu;
    private RelativeLayout rlPhone, rlRightTop;
    private LinearLayout llPhone, llRightTop;
    private TextView tvPhoneSaveService, tvPhone110, tvPhone120, tvPhone12122;
    private View road1, road2;//路，用来表示路程
    private TextView tvTollGate1, tvTollGate2, tvTime1, tvTime2, tvUpdateTime;//收费站、最近的费用站以及更新时间
    private TextView tvDis, tvTollGate21, tvTollGate22, tvTollGate23, tvUpdateTime2;//距离最近的收费站
    private ActionManager actionManager;
    private ViewPager viewPager;
    private GuideAdapter adapter;
    private List<View> views, sceneViews, tollgatesViews;
    /**
     * Null until the first fix arrives; afterwards it holds the newest fix and is the start point
     * for card distances and navigation.
     */
    private LocationMDL lastLocation;//上一个位置
    /**
     * True while toll-station markers are not shown on the map; the toll button uses it to choose
     * between showing and hiding them.
     */
    private boolean isTollHidden = true;

    /**
     * Must run before initView, initWebView and any response handling, since all of them
     * dereference these fields without null checks.
     */
    private void assignViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        llTop = (LinearLayout) findViewById(R.id.ll_top);
        ivUserIcon = (ImageView) findViewById(R.id.iv_user_icon);
        webview = (ProgressWebView) findViewById(R.id.webview);
        llButton = (LinearLayout) findViewById(R.id.ll_button);
        imgbtnTollGate = (ImageButton) findViewById(R.id.imgbtn_toll_gate);
        imgbtnSave = (ImageButton) findViewById(R.id.imgbtn_save);
        imgbtnIllegal = (ImageButton) findViewById(R.id.imgbtn_illegal);
        imgbtnKefu = (ImageButton) findViewById(R.id.imgbtn_kefu);
        rlPhone = (RelativeLayout) findViewById(R.id.rl_phone);
        llPhone = (LinearLayout) findViewById(R.id.ll_phone);
        tvPhoneSaveService = (TextView) findViewById(R.id.tv_phone_save_service);
        tvPhone110 = (TextView) findViewById(R.id.tv_phone_110);
        tvPhone120 = (TextView) findViewById(R.id.tv_phone_120);
        tvPhone12122 = (TextView) findViewById(R.id.tv_phone_12122);

        rlRightTop = (RelativeLayout) findViewById(R.id.rl_right_top);
        road1 = findViewById(R.id.road_1);
        road2 = findViewById(R.id.road_2);
        tvTollGate1 = (TextView) findViewById(R.id.tv_toll_gate_1);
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
        ivNoInternet = (ImageView) findViewById(R.id.iv_no_internet);

    }

    /**
     * The three lists are created here once and only cleared later, so code after this call may
     * assume they are non-null.
     */
    private void initView() {
        views = new ArrayList<>();
        sceneViews = new ArrayList<>();
        tollgatesViews = new ArrayList<>();
        ivUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionManager.userCenter();
            }
        });
        imgbtnTollGate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a show attempt the flag stays true when no station JSON has arrived yet,
                // so the next tap retries the show instead of sending the hide call.
                if (isTollHidden) {
                    actionManager.tollGate();
                    isTollHidden = TextUtils.isEmpty(actionManager.stationData);
                } else {
                    jsMethod(SHOW_TOLL_HIDE, null);
                    isTollHidden = true;
                }
            }
        });
        imgbtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionManager.save();
            }
        });
        imgbtnIllegal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionManager.illegal();
            }
        });
        imgbtnKefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionManager.customerService();
            }
        });
        tvPhone110.setOnClickListener(onPhoneClickListener);
        tvPhone120.setOnClickListener(onPhoneClickListener);
        tvPhone12122.setOnClickListener(onPhoneClickListener);
        tvPhoneSaveService.setOnClickListener(onPhoneClickListener);

        ivNoInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBaseRefresh reloads the page through loadUrl; if the network is still down,
                // loadUrl makes this image visible again.
                onBaseRefresh(v);
                ivNoInternet.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 拨打电话
     */
    View.OnClickListener onPhoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Picks the number by the tapped view's id; a view that is not listed gets a toast and
            // no dial intent.
            String number;
            switch (v.getId()) {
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
            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call itself.
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: " + number));
            startActivity(dialIntent);
        }
    };

    /**
     * actionManager must exist before initWebView, because the page can call init as soon as it
     * loads. autoLogin runs after the views are assigned because a login response writes the
     * avatar into ivUserIcon.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayoutWithoutTitle(R.layout.activity_main);
        openLocation(null);
        actionManager = new ActionManager();
        assignViews();
        initView();
        initWebView();
        actionManager.autoLogin();
        DebugLog.i(TAG, "onCreate()");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press outside the phone panel closes it, and the event is still dispatched normally.
        // For other actions the window gets the event first and onTouchEvent is the fallback.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchOutside(rlPhone, ev)) {
                rlPhone.setVisibility(View.GONE);
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the event's window-relative position with the view's window bounds, with the edges
     * excluded. For a view at left 0, top 100, 300 wide and 200 high, a touch at (150, 300) lies
     * on the bottom edge and counts as outside. A null view is never "outside", so nothing is
     * hidden.
     */
    public boolean isTouchOutside(View v, MotionEvent event) {
        if (v != null) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag starts true and is set again by customerService after it stops location.
        // Location is therefore restarted once on the first resume and once on return from
        // customer service.
        if(isOpenLocation){
            isOpenLocation=false;
            openLocation(null);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return from another screen (login or user centre, opened by userCenter), reloads the
        // avatar from the shared user model if one is now set.
        if (CurrApplication.userMDL != null) {
            String url = CurrApplication.userMDL.getPicurl();
            if (!TextUtils.isEmpty(url)) {
                ImageLoaderHelper.getInstance().loadImage(this, url, ivUserIcon);
            }
        }
    }

    /**
     * Sets up the page with JavaScript on, no cache, no saved form data or passwords, and error
     * hooks that switch to the no-data view.
     */
    private void initWebView() {
        //如果访问的页面中有Javascript，则webview必须设置支持Javascript
        webview.getSettings().setJavaScriptEnabled(true);
        //设置是否保存表单数据
        webview.getSettings().setSaveFormData(false);
        webview.getSettings().setSupportZoom(false);
        webview.getSettings().setSavePassword(false);
        // With no cache, every load, including a retry from onBaseRefresh, fetches the page again.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the page itself switches to the no-data view; failed images or
                // scripts inside the page are ignored.
                if (request.isForMainFrame()) {
                    setPageLoadNodata();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                setPageLoadNodata();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书校验失败时取消加载
                handler.cancel();
            }
        });
        loadUrl();
        webview.setWebChromeClient(new WebChromeClient());
        // The page reaches init, autoclick and onPoiClick through the global name gsactivity.
        webview.addJavascriptInterface(new JavascriptInterface(), "gsactivity");
    }

    /**
     * 调用js中的方法
     *
     * @param methodName
     * @param data
     */
    public void jsMethod(final String methodName, final String data) {
        // Can be called from any thread. The work is posted to the WebView and the load runs on
        // the UI thread, where WebView calls must happen.
        DebugLog.e(TAG, "JS methodName:" + methodName);
        DebugLog.e(TAG, "JS data:" + data);
        webview.post(new Runnable() {
            @Override
            public void run() {
                //转义后放入js单引号字符串中
                String safeData = data == null ? null : data.replace("\\", "\\\\").replace("'", "\\'");
                // For example jsMethod("getposition", "{\"a\":1}") produces
                // javascript:getposition('{"a":1}'), so the page function receives the JSON as one
                // string argument.
                final String url = "javascript:" + methodName + "('" + safeData + "')";
                DebugLog.e(TAG, "js:" + url);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webview.loadUrl(url);
                    }
                });
            }
        });
    }

    /**
     * Previous and current fix coordinates as strings; getPosition reads them on every run, so
     * each poll uses the latest pair.
     */
    String lat1, lon1, lat2, lon2;
    boolean Firstposition = true;

    @Override
    public void afterLocation(LocationMDL location) {
        super.afterLocation(location);
        DebugLog.i(TAG, "afterLocation:" + location.toString());
        // The first fix is only stored. From the second fix on, the previous and new positions are
        // recorded so the server can judge the direction of travel.
        if (lastLocation == null) {
            lastLocation = location;
        } else {
            lat1 = Double.toString(lastLocation.getLatitude());
            lon1 = Double.toString(lastLocation.getLongitude());
            lat2 = Double.toString(location.getLatitude());
            lon2 = Double.toString(location.getLongitude());
            lastLocation = location;
            // Firstposition makes this schedule happen once; getPosition then reposts itself every
            // 10 s, so posting again here would start a second parallel loop.
            if (Firstposition) mHandler.postDelayed(getPosition, 10000);
            Firstposition = false;
        }
    }

    /**
     * Guards type-1 marker taps in onPoiClick so that they only move the pager after cards exist.
     */
    boolean sceneryLoaded = false;
    /**
     * Card counts that give the page offsets of the toll-station and event cards in the pager,
     * which onPoiClick needs.
     */
    int sceneCount, tollgateCount;

    @Override
    public void OnHttpTaskComplete(String result, String type) {
        super.OnHttpTaskComplete(result, type);
        // One callback serves every request. type is the tag passed to doRequest, and it selects
        // the branch. A failed status on any request, including background polls, ends in the
        // error toast.
        JSONObject object = JSON.parseObject(result);
        if (FastJsonUtils.getJsonStatu(object)) {
            // Position status: the raw data goes to the page, and the parsed model fills either
            // the on-highway panel or the nearest-stations panel.
            if (type.equals(GDTrafficWs.getForwardStatus)) {
                String data = FastJsonUtils.getData(object);
                jsMethod(GET_POSITION, data);
                LocMDL mdl = FastJsonUtils.parseDataObjectJSON(object, LocMDL.class);
                if (mdl != null) {
                    // On the highway ("1") the panel shows the next two stations ahead with
                    // distance and time, stamped with the current HH:mm.
                    if (mdl.getOnHightway().equals("1")) {
                        tvTollGate1.setText(mdl.getForwardStation1Name() + "  " + mdl.getForwardStation1Dis());
                        tvTollGate2.setText(mdl.getForwardStation2Name() + "  " + mdl.getForwardStation2Dis());
                        tvTime1.setText(mdl.getForwardStation1Time());
                        tvTime2.setText(mdl.getForwardStation2Time());
                        tvUpdateTime.setText(DateTimeUtil.getCurrTime("HH:mm") + "更新");
                        rlRightTop.setVisibility(View.VISIBLE);
                        llRightTop.setVisibility(View.INVISIBLE);
                    } else {
                        rlRightTop.setVisibility(View.INVISIBLE);
                        llRightTop.setVisibility(View.VISIBLE);
                        jsMethod(HIDE_POSITION, "");
                        if (isFirstOffHighway) {
                            DialogHelper.showShortTost(this, "不在高速上");
                            isFirstOffHighway = false;
                        }
                        // Two fixed decimals, for example a distance of 3.14159 is shown as 3.14km
                        // after the station name.
                        DecimalFormat format = new DecimalFormat("0.00");
                        // Expects at least three entries in the close-station list; fewer makes
                        // get throw.
                        String dis1 = format.format(new BigDecimal(mdl.getClose_station().get(0).getDistance()));
                        String dis2 = format.format(new BigDecimal(mdl.getClose_station().get(1).getDistance()));
                        String dis3 = format.format(new BigDecimal(mdl.getClose_station().get(2).getDistance()));
                        tvTollGate21.setText(mdl.getClose_station().get(0).getName() + dis1 + "km");
                        tvTollGate22.setText(mdl.getClose_station().get(1).getName() + dis2 + "km");
                        tvTollGate23.setText(mdl.getClose_station().get(2).getName() + dis3 + "km");
                    }
                }
            } else if (type.equals(CommonWs.getSceneryServiceStationList)) {
                String data = FastJsonUtils.getData(object);
                JSONObject jsonData = JSON.parseObject(data);
                String listsData = FastJsonUtils.getData(jsonData);
                JSONObject listsJson = JSON.parseObject(listsData);
                String scenery = FastJsonUtils.getString(listsJson, "scenerys");
                jsMethod(SHOW_SCENIC, scenery);
                // Cards are rebuilt from scratch on each response. An empty or unparsable scene
                // list leaves no scene cards, but scenelist and sceneCount keep their earlier
                // values.
                sceneViews.clear();
                List<SceneMDL> list = FastJsonUtils.parseArrayJSON(scenery, SceneMDL.class);
                if (list != null && list.size() > 0) {
                    actionManager.scenelist = list;
                    sceneCount = list.size();
                    for (int i = 0; i < list.size(); i++) {
                        sceneViews.add(getSenceGalleryItem(i));
                    }
                }
                // Removing first keeps a single traffic loop when this response arrives again.
                // Posting with no delay queues the request, so the toll cards below are built
                // before it is sent.
                mHandler.removeCallbacks(getTrafficInfoRunable);
                mHandler.postDelayed(getTrafficInfoRunable, 0);
                String service = FastJsonUtils.getString(listsJson, "serviceareas");
                jsMethod(SHOW_SERVICE, service);

                String stations = FastJsonUtils.getString(listsJson, "stations");
                // Kept as raw JSON so the toll button can hand it to the page unchanged.
                actionManager.stationData = stations;
                tollgatesViews.clear();
                List<TollgatesMDL> tollgateslist = FastJsonUtils.parseArrayJSON(stations, TollgatesMDL.class);
                if (tollgateslist != null && tollgateslist.size() > 0) {
                    actionManager.tollgateslist = tollgateslist;
                    tollgateCount = tollgateslist.size();
                    for (int i = 0; i < tollgateslist.size(); i++) {
                        tollgatesViews.add(getTollgate(i));
                    }
                }
            } else if (type.equals(CommonWs.getMapPubList)) {
                // Road colour data goes straight to the page; it produces no native cards.
                String data = FastJsonUtils.getData(object);
                jsMethod(CHANGE_ROAD_COLOR, data);
            } else if (type.equals(CommonWs.getTrafficInfo)) {
                // Traffic events go to the page; the parsed model is kept only when parsing
                // succeeds, so eventMDL may hold the previous result.
                String data = FastJsonUtils.getData(object);
                jsMethod(SHOW_EVENT, data);
                EventMDL mdl = FastJsonUtils.parseDataObjectJSON(object, EventMDL.class);
                if (mdl != null) {
                    actionManager.eventMDL = mdl;
                }
                // Cards are ordered scenes, then toll stations, then events. onPoiClick relies on
                // this order: with 5 scenes and 8 stations, event 2 is page 5 + 8 + 2 = 15.
                views.clear();
                views.addAll(sceneViews);
                views.addAll(tollgatesViews);
                // sceneViews is created in initView and never reassigned, so this flag is set on
                // the first successful traffic response even if there are no scenes.
                if(sceneViews!=null) sceneryLoaded = true;
                // The loop runs only when mdl parsed, and in that case eventMDL was just set to
                // it, so getGalleryItem reads the same details list.
                for (int i = 0; mdl != null && i < mdl.getDetailslist().size(); i++) {
                    views.add(getGalleryItem(i));
                }
                // A new adapter is built for every traffic response, about every 120 s, from the
                // current cards.
                adapter = new GuideAdapter(DeviceConfig.context, views);
                viewPager.setAdapter(adapter);
                viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.space_10));
                // Asks the pager to keep all pages attached instead of only the neighbours of the
                // current one.
                viewPager.setOffscreenPageLimit(views.size());
                adapter.notifyDataSetChanged();
            } else if (type.equals(UserWs.userLogin)) {
                // Both login types share loginSuccess, which only needs the user data in the
                // response.
                actionManager.loginSuccess(object);
            } else if (type.equals(UserWs.wechatLogin)) {
                actionManager.loginSuccess(object);
            }
        } else {
            showShortToast(FastJsonUtils.getErrMsg(object));
        }
    }

    /**
     * Shared by every card's arrows; the pager keeps the index within the page range, so the left
     * arrow on the first card does nothing.
     */
    View.OnClickListener onPagerChangerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    break;
                case R.id.tv_right:
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    break;
            }
        }
    };

    /**
     * 事件 条目Item初始化
     *
     * @param i
     * @return
     */
    private View getGalleryItem(int i) {
        // Builds one event card from eventMDL's details list at index i; tv_event_dis is looked up
        // but not filled here.
        View view = LayoutInflater.from(this).inflate(R.layout.item_event, null);
        ImageView tvLeft = (ImageView) view.findViewById(R.id.tv_left);
        ImageView tvRight = (ImageView) view.findViewById(R.id.tv_right);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvEventDis = (TextView) view.findViewById(R.id.tv_event_dis);
        TextView tvStationArea = (TextView) view.findViewById(R.id.tv_station_area);
        TextView tvEventDetail = (TextView) view.findViewById(R.id.tv_event_detail);
        EventMDL.DetailslistBean mdl = actionManager.eventMDL.getDetailslist().get(i);
        tvTitle.setText(mdl.getEventcausename());
        tvEventDetail.setText("事件详情：" + mdl.getContent());
        tvStationArea.setText("站点区间：" + mdl.getStartstation() + "-" + mdl.getEndstation());
        tvLeft.setOnClickListener(onPagerChangerClickListener);
        tvRight.setOnClickListener(onPagerChangerClickListener);
        return view;
    }

    /**
     * 收费站点Item初始化
     *
     * @param i
     * @return
     */
    private View getTollgate(int i) {
        // Builds one toll-station card. The distance is the straight-line distance from the last
        // fix at build time and is not updated as the car moves.
        View view = LayoutInflater.from(this).inflate(R.layout.item_tollgates, null);
        ImageView tvLeft = (ImageView) view.findViewById(R.id.tv_left);
        TextView btnNavi = (TextView) view.findViewById(R.id.btn_navi);
        ImageView tvRight = (ImageView) view.findViewById(R.id.tv_right);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvDis = (TextView) view.findViewById(R.id.tv_dis);
        TextView tvExportlanes = (TextView) view.findViewById(R.id.tv_exportlanes);
        TextView tvEntralanes = (TextView) view.findViewById(R.id.tv_entralanes);
        TextView tvExportetclanes = (TextView) view.findViewById(R.id.tv_exportetclanes);
        TextView tvEntraetclanes = (TextView) view.findViewById(R.id.tv_entraetclanes);
        final TollgatesMDL mdl = actionManager.tollgateslist.get(i);
        // Without a fix the distance view keeps its layout default.
        if (lastLocation != null) {
            LatLng carLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            Double lat = StringUtils.Convert2Double(mdl.getLatitude());
            Double lon = StringUtils.Convert2Double(mdl.getLongitude());
            LatLng stationLatLng = new LatLng(lat, lon);
            float distance = AMapUtils.calculateLineDistance(carLatLng, stationLatLng);
            // The metres are rounded, then divided by 1000 as integers, so 2499.6 m becomes 2500
            // and shows "2km", and 999 m shows "0km".
            int dis = (int) Math.rint(distance);
            tvDis.setText((dis / 1000) + "km");
        }
        tvTitle.setText(mdl.getName());
        tvExportlanes.setText(mdl.getExportlanes());
        tvExportetclanes.setText(mdl.getExportetclanes());
        tvEntralanes.setText(mdl.getEntralanes());
        tvEntraetclanes.setText(mdl.getEntraetclanes());
        tvLeft.setOnClickListener(onPagerChangerClickListener);
        tvRight.setOnClickListener(onPagerChangerClickListener);
        btnNavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a fix the tap only shows a toast and asks for location again; the user
                // must tap again after a fix arrives.
                if (lastLocation != null) {
                    double slat = lastLocation.getLatitude();
                    double slon = lastLocation.getLongitude();
                    String sname = lastLocation.getAddrStr();
                    // The station coordinates are parsed at tap time, so a non-numeric value
                    // throws here rather than when the card is built.
                    double dlat = Double.parseDouble(mdl.getLatitude());
                    double dlon = Double.parseDouble(mdl.getLongitude());
                    String dname = mdl.getCity();
                    showMapDialog(slat, slon, sname, dlat, dlon, dname, lastLocation.getCity());
                } else {
                    ToastUtil.showShortToast(MainActivity.this, "正在定位，请稍等");
                    openLocation(null);
                }
            }
        });
        return view;
    }

    /**
     * 景点Item view初始化
     *
     * @param i
     * @return
     */
    private View getSenceGalleryItem(int i) {
        // Builds one scenic-spot card from scenelist at index i, with arrows and a navigation
        // button that works like the toll card's.
        View view = LayoutInflater.from(this).inflate(R.layout.item_sence, null);
        ImageView tvLeft = (ImageView) view.findViewById(R.id.tv_left);
        ImageView tvRight = (ImageView) view.findViewById(R.id.tv_right);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvAddress = (TextView) view.findViewById(R.id.tv_address);
        TextView tvOpentime = (TextView) view.findViewById(R.id.tv_open_time);
        TextView btnNavi = (TextView) view.findViewById(R.id.btn_navi);
        RatingBar rbStar = (RatingBar) view.findViewById(R.id.rb_star);
        TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
        final SceneMDL mdl = actionManager.scenelist.get(i);
        tvTitle.setText(mdl.getName());
        tvAddress.setText(mdl.getPlace());
        tvOpentime.setText(mdl.getOpentime());
        // The star value must be an integer string; a value such as 4.5 makes parseInt throw while
        // cards are built.
        rbStar.setRating(Integer.parseInt(mdl.getStars()));
        tvPrice.setText(mdl.getHighestprice() + "元/人");
        tvLeft.setOnClickListener(onPagerChangerClickListener);
        tvRight.setOnClickListener(onPagerChangerClickListener);
        btnNavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastLocation != null) {
                    double slat = lastLocation.getLatitude();
                    double slon = lastLocation.getLongitude();
                    String sname = lastLocation.getAddrStr();
                    double dlat = Double.parseDouble(mdl.getLatitude());
                    double dlon = Double.parseDouble(mdl.getLongitude());
                    String dname = mdl.getPlace();
                    showMapDialog(slat, slon, sname, dlat, dlon, dname, lastLocation.getCity());
                } else {
                    ToastUtil.showShortToast(MainActivity.this, "正在定位，请稍等");
                    openLocation(null);
                }
            }
        });
        return view;
    }

    /**
     * Created with the activity on the main thread, so all polling runnables run there; onDestroy
     * removes them all.
     */
    Handler mHandler = new Handler();
    /**
     * Reposts itself every 60 s after sending the request; init removes it before starting it, so
     * only one loop runs.
     */
    Runnable getMapPubListRunable = new Runnable() {
        @Override
        public void run() {
            actionManager.getMapPubList();
            mHandler.postDelayed(getMapPubListRunable, 60 * 1000);
        }
    };
    /**
     * Sends the previous and current fix coordinates and then reposts itself every 10 s;
     * afterLocation starts it once.
     */
    Runnable getPosition = new Runnable() {
        @Override
        public void run() {
            // The parameters are passed as longitude then latitude, for the previous fix followed
            // by the current one.
            doAllUrlRequest(GDTrafficWs.getForwardStatus,
                    GDTrafficWs.getForwardStatusParams(lon1, lat1, lon2, lat2),
                    GDTrafficWs.getForwardStatus);
            mHandler.postDelayed(getPosition, 10 * 1000);
        }
    };
    /**
     * Reposts itself every 120 s; the station-list response restarts it.
     */
    Runnable getTrafficInfoRunable = new Runnable() {
        @Override
        public void run() {
            actionManager.getTrafficInfo();
            mHandler.postDelayed(getTrafficInfoRunable, 120 * 1000);
        }
    };

    public void showNoNetWork() {
        ivNoInternet.setVisibility(View.VISIBLE);
    }

    @Override
    public void OnHttpFailure(String msg) {
        DebugLog.e("OnHttpNetWork", "----CommonWs----"+msg);
        if (CommonWs.getTrafficInfo.equals(msg) || CommonWs.getMapPubList.equals(msg)) {
            DebugLog.e("OnHttpNetWork", "CommonWs " + msg);
        } else {
            super.OnHttpFailure(msg);
        }
    }

    @Override
    public void OnHttpNetWork(String msg) {
        DebugLog.e("OnHttpNetWork", "----CommonWs----"+msg);
        if (CommonWs.getTrafficInfo.equals(msg) || CommonWs.getMapPubList.equals(msg)) {
            DebugLog.e("OnHttpNetWork", "CommonWs " + msg);
        } else {
            super.OnHttpNetWork(msg);
        }
    }

    /**
     * Without a connection only the retry image is shown and the page is not requested; tapping
     * the image comes back here through onBaseRefresh.
     */
    protected void loadUrl() {
        if (!NetWorkUtil.checkNet(this)) {
            showNoNetWork();
        } else {
            //加载数据
            webview.loadUrl(mapUrl);
        }
    }

    /**
     * Bridge object that the page calls through JavaScript. WebView calls these methods off the UI
     * thread, which is why onPoiClick moves its work onto it.
     */
    public class JavascriptInterface {
        @android.webkit.JavascriptInterface
        public void autoclick() {

        }

        /**
         * Requests the lists that feed the cards and markers and starts road-colour polling.
         * Removing first means a repeated init, such as after a page reload, still leaves one
         * loop.
         */
        @android.webkit.JavascriptInterface
        public void init() {
            actionManager.getSceneryServiceStationList();
            mHandler.removeCallbacks(getMapPubListRunable);
            mHandler.postDelayed(getMapPubListRunable, 0);
        }

        @android.webkit.JavascriptInterface
        public void onPoiClick(final String type, final String pubid) {//type：1景区，2区域，3、4按pubid定位到对应条目
            // The pager may only be touched on the UI thread.
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(type.equals("3")&& pubid!=null){
                        // A pubid that is not a number falls back to 0, so the tap jumps to the
                        // first card of that group.
                        int id = 0;
                        try {
                            id = Integer.parseInt(pubid);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // Toll card id sits after the scene cards: with 5 scenes, pubid "3"
                        // selects page 8.
                        int position = sceneCount + id;
                        viewPager.setCurrentItem(position);
                    }
                    if(type.equals("4")&& pubid!=null){
                        int id = 0;
                        try {
                            id = Integer.parseInt(pubid);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // Event card id sits after scenes and toll stations: 5 scenes, 8 stations
                        // and pubid "0" select page 13.
                        int position =sceneCount+id+tollgateCount;
                        viewPager.setCurrentItem(position);
                    }
                    if ("1".equals(type)) {
                        // Scene cards come first, so the scene id is the page index itself; taps
                        // before the first traffic response are ignored.
                        if(sceneryLoaded&& pubid!=null){
                            int id = 0;
                            try {
                                id = Integer.parseInt(pubid);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            viewPager.setCurrentItem(id);
                        }
                    } else if ("2".equals(type)) {
                        // Type 2 shows a fixed toast and does not move the pager.
                        showShortToast("厚街服务区");
                    }
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        webview.destroy();
    }

    @Override
    protected void onBaseRefresh(View v) {
        super.onBaseRefresh(v);
        setPageEndLoading();
        loadUrl();
    }

    /**
     * Holds the data shared between responses, card builders and buttons, and groups the button
     * actions and request starters. Its lists are replaced only by non-empty parse results in
     * OnHttpTaskComplete.
     */
    private class ActionManager {
        private List<SceneMDL> scenelist;
        private List<TollgatesMDL> tollgateslist;
        public EventMDL eventMDL;
        public String stationData;

        /**
         * Phone login with the stored MD5 password is tried first; the WeChat unionid is used only
         * when either of those is empty. With nothing stored no request is made. Only phone login
         * shows a loading dialog.
         */
        public void autoLogin() {
            SharedPreferences sp = getSharedPreferences(GlobalData.SP_LOGIN, MODE_PRIVATE);
            String unionid = sp.getString(GlobalData.SP_LOGIN_WECHAT_UNIONID, "");
            String phone = sp.getString(GlobalData.SP_LOGIN_NAME, "");
            String ps_md5 = sp.getString(GlobalData.SP_LOGIN_PASSWORD_MD5, "");
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(ps_md5)) {
                DialogHelper.showLoading(MainActivity.this, "登录");
                doRequest(UserWs.userLogin, UserWs.userLoginParams(phone, ps_md5), UserWs.userLogin);
            } else if (!TextUtils.isEmpty(unionid)) {
                doRequest(UserWs.wechatLogin, UserWs.wechatLoginParams(unionid, "", ""), UserWs.wechatLogin);
            }
        }

        /**
         * Stores the user in the application-wide field that userCenter and onRestart read, then
         * loads the avatar if a URL is present.
         */
        public void loginSuccess(JSONObject object) {
            UserMDL userMDL = FastJsonUtils.parseDataObjectJSON(object, UserMDL.class);
            if (userMDL != null) {
                CurrApplication.userMDL = userMDL;
                String url = CurrApplication.userMDL.getPicurl();
                if (!TextUtils.isEmpty(url)) {
                    ImageLoaderHelper.getInstance().loadImage(MainActivity.this, url, ivUserIcon);
                }
            } else {
                showShortToast("登录接口无返回数据或数据格式不正确");
            }
        }

        /**
         * Without a logged-in user the avatar opens the login screen instead of the user centre.
         */
        public void userCenter() {
            if (CurrApplication.userMDL == null) {
                openActivity(LoginActivity.class);
            } else {
                openActivity(UserCenterActivity.class);
            }
        }

        /**
         * Shows the toll markers from the raw station JSON, or a toast when the list request has
         * not yet succeeded.
         */
        public void tollGate() {
            if (TextUtils.isEmpty(stationData)) {
                showShortToast("未能获取收费站信息");
            } else {
                jsMethod(SHOW_TOLL_GATES, stationData);
            }
        }

        /**
         * Shows the phone panel; dispatchTouchEvent hides it again on a press outside it.
         */
        public void save() {
            rlPhone.setVisibility(View.VISIBLE);
        }

        /**
         * Opens the in-app web screen, with the query page address passed under the EXTRA_URL key.
         */
        public void illegal() {
            String url = "http://violation.example/cwweb/staticPage/searchGDGST.html?provinceid=44&memberid=123&devicetype=1";
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_URL", url);
            openActivity(WebViewActivity.class, bundle);
        }

        /**
         * Stops location while the other screen is open and sets the flag so that onResume
         * restarts it on return.
         */
        public void customerService() {
            closeLocation();
            isOpenLocation =true;
            openActivity(CustomerServiceActivity.class);
        }

        /**
         * The response also restarts traffic polling and fills stationData, the scene list and the
         * toll list.
         */
        public void getSceneryServiceStationList() {
            doRequest(CommonWs.getSceneryServiceStationList, CommonWs.getSceneryServiceStationListParams(),
                    CommonWs.getSceneryServiceStationList);
        }

        /**
         * Each response rebuilds the whole pager, since the event cards come after the scene and
         * toll cards.
         */
        public void getTrafficInfo() {
            doRequest(CommonWs.getTrafficInfo, CommonWs.getTrafficInfoParams(), CommonWs.getTrafficInfo);
        }

        /**
         * The response goes only to the page, as road colours.
         */
        public void getMapPubList() {
            doRequest(CommonWs.getMapPubList, CommonWs.getMapPubListParams(), CommonWs.getMapPubList);
        }
    }

    /**
     * Lets the user choose a map app for navigation from the start point to the destination. The
     * city is used only by the second choice.
     */
    private void showMapDialog(
            final double slat,
            final double slon,
            final String sname,
            final double dlat,
            final double dlon,
            final String dname,
            final String city) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("打开地图");
        final String[] items = {"高德地图", "百度地图"};
        // which is the item index: 0 goes to openGaoDeMap and 1 to openBaiduMap.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        OpenLocalMapUtil.openGaoDeMap(MainActivity.this, slat, slon, sname, dlat, dlon, dname);
                        break;
                    case 1:
                        OpenLocalMapUtil.openBaiduMap(MainActivity.this, slat, slon, sname, dlat, dlon, dname, city);
                        break;
                }
            }
        });
        // Cancel only closes the dialog, with no listener.
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }
}
