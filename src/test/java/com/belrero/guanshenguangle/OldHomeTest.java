/*
 * Drives the old home screen, MainActivity, through its web map page: the page's JavaScript bridge
 * is fetched from the shadow WebView and its init is called, and PageCalls records which page
 * functions the screen calls back. Swipe cards are built from the data the page receives and are
 * read by instantiating pager items directly. Location fixes come through the LocationManager set
 * up before each test, and the later and settle helpers move time on to trigger position and road
 * polling. Map apps are installed on demand by registering activities with matching intent
 * filters.
 */
package com.belrero.guanshenguangle;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belrero.guanshenguangle.activity.CustomerServiceActivity;
import com.belrero.guanshenguangle.activity.MainActivity;
import com.belrero.guanshenguangle.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static com.belrero.guanshenguangle.HomeTest.count;
import static com.belrero.guanshenguangle.HomeTest.fix;
import static com.belrero.guanshenguangle.HomeTest.later;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The old home screen (MainActivity), started directly: map, buttons, swipe cards with navigation, position polling. */
public class OldHomeTest extends AppTest {
    /**
     * Obtained fresh before each test so fix can push car positions into it.
     */
    private LocationManager gps;

    @Before
    public void grantLocation() throws Exception {
        gps = gps();
    }

    /** Cards of scenic spots, toll stations (distance from the car, lanes) and events; arrows and map taps turn them. */
    @Test
    public void mapPageFillsCardsTurnedByArrowsAndPoiTaps() throws Exception {
        ActivityController<MainActivity> screen = controller(MainActivity.class);
        MainActivity main = screen.get();
        MainActivity.JavascriptInterface page = ready(main);
        ViewPager pager = main.findViewById(R.id.viewPager);
        // 4 scenic spots, then 12 toll stations, then 4 events: indexes 0–3, 4–15 and 16–19.
        assertEquals(4 + 12 + 4, pager.getAdapter().getCount());
        assertTrue(PageCalls.argumentsOf("showScenic").get(0).contains("世界之窗"));
        assertTrue(PageCalls.argumentsOf("showService").get(0).contains("服务区"));
        View spot = card(pager, 0);
        assertEquals("黄埔军校旧址", text(spot, R.id.tv_title));
        assertEquals("0元/人", text(spot, R.id.tv_price));
        assertEquals(4, ((RatingBar) spot.findViewById(R.id.rb_star)).getRating(), 0);
        View toll = card(pager, 5);
        assertEquals("火村站", text(toll, R.id.tv_title));
        // 6km is the distance from the off-road fix set by ready to this station.
        assertEquals("6km", text(toll, R.id.tv_dis));
        assertEquals("4", text(toll, R.id.tv_entralanes));
        assertEquals("1", text(toll, R.id.tv_entraetclanes));
        assertEquals("6", text(toll, R.id.tv_exportlanes));
        assertEquals("2", text(toll, R.id.tv_exportetclanes));
        View event = card(pager, 16);
        assertEquals("交通事故", text(event, R.id.tv_title));
        assertEquals("站点区间：厚街站-太平站", text(event, R.id.tv_station_area));
        assertTrue(text(event, R.id.tv_event_detail).startsWith("事件详情：往深圳方向厚街至太平"));

        spot.findViewById(R.id.tv_right).performClick();
        assertEquals(1, pager.getCurrentItem());
        card(pager, 1).findViewById(R.id.tv_left).performClick();
        assertEquals(0, pager.getCurrentItem());
        // Each row is {type, index in that type, expected page}: toll 1 is page 4+1=5, event 0 is
        // page 16, spot 2 is page 2.
        String[][] taps = {{"3", "1", "5"}, {"4", "0", "16"}, {"1", "2", "2"}};
        for (String[] t : taps) {
            page.onPoiClick(t[0], t[1]);
            idle();
            assertEquals(Integer.parseInt(t[2]), pager.getCurrentItem());
        }
        // Type 2 items have no card, so the tap shows the service area's name as a toast and
        // leaves the page where it was.
        page.onPoiClick("2", "3");
        idle();
        assertEquals("厚街服务区", toast());

        // the page reloaded: one set of cards and one timer each, none once the screen closes
        page.init();
        waitFor(() -> count("showEvent") == 2 && count("changeRoadColor") == 2);
        assertEquals(20, pager.getAdapter().getCount());
        later(60);
        waitFor(() -> count("changeRoadColor") == 3);
        later(60);
        waitFor(() -> count("showEvent") == 3);
        HomeTest.settle();
        assertEquals(4, count("changeRoadColor"));
        assertEquals(3, count("showEvent"));
        assertEquals(20, pager.getAdapter().getCount());
        // After the screen closes, no timers may keep firing.
        HomeTest.closeLeavesNoTimers(screen);
    }

    /** A card's navigation offers the Gaode and Baidu map apps, routing from the car to the card's place. */
    @Test
    public void cardNavigationOpensGaodeOrBaiduMapApp() {
        MainActivity main = start(MainActivity.class);
        ready(main);
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Navigation item 0 is Gaode; before it is installed the tap only shows a toast.
        navigate(card(pager, 5), 0);
        assertEquals("未安装高德地图", toast());
        install("com.autonavi.minimap", "amapuri");
        install("com.baidu.BaiduMap", "baidumap");
        navigate(card(pager, 5), 0);
        Intent gaode = nextStarted();
        assertEquals("com.autonavi.minimap", gaode.getPackage());
        Uri route = gaode.getData();
        // The start latitude is the car's fix from ready; the destination is the station on card
        // 5.
        assertEquals("23.17", route.getQueryParameter("slat"));
        assertEquals("23.14", route.getQueryParameter("dlat"));
        assertEquals("113.465", route.getQueryParameter("dlon"));
        assertEquals("广州", route.getQueryParameter("dname"));
        navigate(card(pager, 0), 1);
        Intent baidu = nextStarted();
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        // Baidu's origin starts with the car's fix, and the destination carries the spot's
        // coordinates and name.
        assertTrue(baidu.getData().getQueryParameter("origin").startsWith("latlng:23.17,113.52|"));
        assertEquals("latlng:23.091,113.427|name:广州市黄埔区长洲岛", baidu.getData().getQueryParameter("destination"));
    }

    /** Ten seconds after the car moves the position is polled, again every ten: on the road, then off it. */
    @Test
    public void positionPollingShowsNextStationsOnTheRoadAndNearestOffIt() {
        MainActivity main = start(MainActivity.class);
        fix(gps, 23.1340, 113.4350);
        fix(gps, 23.1370, 113.4500);
        // The fixes alone send nothing; the first poll comes only once ten seconds have passed.
        assertEquals(0, count("getposition"));
        later(10);
        waitFor(() -> main.findViewById(R.id.rl_right_top).getVisibility() == View.VISIBLE);
        // On the road, the two next stations show with distances in kilometres to one decimal, and
        // the second one shows a time in minutes.
        assertTrue(text(main, R.id.tv_toll_gate_1).matches("火村站  \\d+\\.\\d千米"));
        assertTrue(text(main, R.id.tv_toll_gate_2).matches("萝岗站  \\d+\\.\\d千米"));
        assertTrue(text(main, R.id.tv_time_2).matches("\\d+分钟"));

        fix(gps, 23.17, 113.52);
        later(10);
        // Off the road, the on-road panel is hidden, a toast reports it, and the three nearest
        // stations are listed with their distances.
        waitFor(() -> main.findViewById(R.id.ll_right_top).getVisibility() == View.VISIBLE);
        assertEquals("不在高速上", toast());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_right_top).getVisibility());
        assertEquals("萝岗站3.96km", text(main, R.id.tv_toll_gate_2_1));
        assertTrue(text(main, R.id.tv_toll_gate_2_2).startsWith("火村站6.5"));
        assertTrue(text(main, R.id.tv_toll_gate_2_3).startsWith("新塘站10.3"));
        assertTrue(count("hideposition") > 0);
    }

    /** Toll gates (a notice before any came), the rescue panel, violation page, customer service. */
    @Test
    public void buttonsTollGatesRescueViolationAndCustomerService() {
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.imgbtn_toll_gate);
        assertEquals("未能获取收费站信息", toast());
        init(main);
        // Without a fix, the toll card's distance stays empty.
        assertEquals("", text(card(main.findViewById(R.id.viewPager), 5), R.id.tv_dis));
        // With station data loaded, the button toggles: the first tap shows the toll gates and the
        // next one hides them.
        tap(main, R.id.imgbtn_toll_gate);
        assertTrue(PageCalls.argumentsOf("showTollgates").get(0).contains("皇岗站"));
        tap(main, R.id.imgbtn_toll_gate);
        assertEquals(1, count("hideTollgates"));

        tap(main, R.id.imgbtn_save);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_phone).getVisibility());
        tap(main, R.id.tv_phone_120);
        assertEquals("tel: 120", nextStarted().getDataString());
        long t = SystemClock.uptimeMillis();
        // A touch anywhere on the screen hides the rescue phone panel.
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, main.findViewById(R.id.rl_phone).getVisibility());

        tap(main, R.id.imgbtn_illegal);
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("EXTRA_URL").contains("searchGDGST.html"));
        tap(main, R.id.imgbtn_kefu);
        assertEquals(CustomerServiceActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Without network the picture shows; its tap loads the map page. */
    @Test
    public void noNetworkPictureReloadsTheMap() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The network is switched off before the screen starts, so the map page is never loaded.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = start(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_no_internet).getVisibility());
        assertTrue(PageCalls.calls.isEmpty());
        // The network is restored before the tap, so the reload reaches Index.html as the first
        // page call.
        shadowOf(cm).setActiveNetworkInfo(online);
        tap(main, R.id.iv_no_internet);
        assertEquals(View.GONE, main.findViewById(R.id.iv_no_internet).getVisibility());
        assertTrue(PageCalls.calls.get(0).endsWith("/Index.html"));
    }

    /** The car's first fix (off the road, 4 km north of 萝岗), then the page's init; waits for the cards. */
    private MainActivity.JavascriptInterface ready(MainActivity main) {
        fix(gps, 23.17, 113.52);
        return init(main);
    }

    private static MainActivity.JavascriptInterface init(MainActivity main) {
        // The bridge object the screen gave the WebView under the name "gsactivity", called here
        // as the page would call it.
        MainActivity.JavascriptInterface page = (MainActivity.JavascriptInterface)
                shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("gsactivity");
        page.init();
        // Returns only once the page has been told about the events and the road colours, which is
        // when the cards are filled.
        waitFor(() -> count("showEvent") > 0 && count("changeRoadColor") > 0);
        return page;
    }

    private static View card(ViewPager pager, int i) {
        // Builds the page's view through the adapter, so any card can be read without scrolling
        // the pager to it.
        return (View) pager.getAdapter().instantiateItem(pager, i);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static void navigate(View card, int app) {
        card.findViewById(R.id.btn_navi).performClick();
        // The navigation button opens a list dialog: item 0 is Gaode and item 1 is Baidu.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(app);
        idle();
    }

    private void install(String pkg, String scheme) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName map = new ComponentName(pkg, pkg + ".Main");
        // Registers a fake activity for the package, with a VIEW filter in the default category
        // for the app's scheme, so the package manager resolves that app's intents as installed.
        pm.addActivityIfNotPresent(map);
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme(scheme);
        pm.addIntentFilterForActivity(map, f);
    }
}
