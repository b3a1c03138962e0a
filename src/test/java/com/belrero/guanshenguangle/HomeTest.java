/*
 * Tests the home screen MainActivity_new. Its web map page talks to Java through the
 * JavascriptInterface registered on the WebView, and the PageCalls shadow records each JavaScript
 * function the app calls on that page, so tests count and inspect those calls. Timers run by
 * moving the main looper clock with later, while waitFor and settle let replies from the server
 * arrive. Location tests report fixes through the shadowed LocationManager and watch the traffic
 * service's answers reach the page and the side panels. Dialog tests read and press the latest
 * dialog, and the update tests set the versions the server reports, which are put back after each
 * test.
 */
package com.belrero.guanshenguangle;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrero.guanshenguangle.activity.AboutActivity;
import com.belrero.guanshenguangle.activity.CustomerServiceActivity;
import com.belrero.guanshenguangle.activity.LoginActivity;
import com.belrero.guanshenguangle.activity.MainActivity_new;
import com.belrero.guanshenguangle.activity.WebViewActivity;
import com.belrero.guanshenguangle.common.CurrApplication;
import com.belrero.guanshenguangle.model.UserMDL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The launcher home screen (MainActivity_new): map page, buttons, location, version check, leaving. */
public class HomeTest extends AppTest {

    /**
     * Set before each test by gps(), so every test here starts with location on and a new helper.
     */
    private LocationManager gps;

    @Before
    public void grantLocation() throws Exception {
        gps = gps();
    }

    @After
    public void resetVersions() {
        // The server outlives the test, so the versions set by the update tests are put back
        // before the next test starts a home screen.
        server.setVersions(1, 1);
    }

    /** Init over the bridge feeds the map, road colours every minute, events every two; detail and poi taps. */
    @Test
    public void mapPageInitFeedsSpotsAreasRoadColoursAndEventsOnTheirTimers() throws Exception {
        ActivityController<MainActivity_new> screen = controller(MainActivity_new.class);
        MainActivity_new home = screen.get();
        MainActivity_new.JavascriptInterface page = bridge(home);
        // init is called directly on the bridge, as the page's JavaScript would call it.
        page.init();
        // The first results of each request must reach the page before their contents are checked.
        waitFor(() -> count("showEvent") > 0 && count("changeRoadColor") > 0 && count("showService") > 0);
        assertTrue(PageCalls.argumentsOf("showScenic").get(0).contains("黄埔军校旧址"));
        assertTrue(PageCalls.argumentsOf("showService").get(0).contains("服务区"));
        assertTrue(PageCalls.argumentsOf("changeRoadColor").get(0).contains("火村站"));
        assertTrue(PageCalls.argumentsOf("showEvent").get(0).contains("两车追尾"));
        int colours = count("changeRoadColor");
        // 61 seconds puts the clock past the one-minute road-colour timer; exactly one more call
        // shows that it fired once.
        later(61);
        waitFor(() -> count("changeRoadColor") == colours + 1);
        int events = count("showEvent");
        // Another 60 s makes 121 in all, past the two-minute event timer.
        later(60);
        waitFor(() -> count("showEvent") > events);

        // goPoiDetail opens the web screen with the given title and URL as extras.
        page.goPoiDetail("虎门服务区", "http://guide.example/poi.html?id=7");
        idle();
        Intent detail = nextStarted();
        assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("虎门服务区", detail.getStringExtra("EXTRA_TITLE"));
        assertEquals("http://guide.example/poi.html?id=7", detail.getStringExtra("EXTRA_URL"));
        // For these two ids, the screen shows the asserted name as a toast.
        page.onPoiClick("2", "3");
        idle();
        assertEquals("厚街服务区", toast());

        // the page reloaded: still one road-colour timer, and no timer once the screen closes
        int reloaded = count("changeRoadColor") + 1;
        // A second init must keep a single timer: its one immediate call brings the count to
        // reloaded.
        page.init();
        waitFor(() -> count("changeRoadColor") == reloaded);
        // Two more minutes must give exactly two more calls; two timers would give four.
        later(120);
        waitFor(() -> count("changeRoadColor") == reloaded + 2);
        // settle lets late replies arrive without moving the clock, and the count must stay the
        // same.
        settle();
        assertEquals(reloaded + 2, count("changeRoadColor"));
        closeLeavesNoTimers(screen);
    }

    /** A notice while no stations have come; then show them, and hide them on the next tap. */
    @Test
    public void tollGateButtonShowsAndHidesStations() {
        MainActivity_new home = start(MainActivity_new.class);
        // No init has happened, so no stations are loaded and the tap only shows the notice.
        tap(home, R.id.imgbtn_toll_gate);
        assertEquals("未能获取收费站信息", toast());

        home = start(MainActivity_new.class);
        bridge(home).init();
        // The wait is for showService to have been called twice before the button is tapped.
        waitFor(() -> count("showService") == 2);
        tap(home, R.id.imgbtn_toll_gate);
        String shown = PageCalls.argumentsOf("showTollgates").get(0);
        assertTrue(shown.contains("黄村站") && shown.contains("皇岗站"));
        assertEquals(0, count("hideTollgates"));
        // The second tap toggles the stations off: one hide call, and still only one show call.
        tap(home, R.id.imgbtn_toll_gate);
        assertEquals(1, count("hideTollgates"));
        assertEquals(1, count("showTollgates"));
    }

    /** The rescue panel opens and closes; each number goes to the dialer. */
    @Test
    public void rescuePanelDialsEachNumber() {
        MainActivity_new home = start(MainActivity_new.class);
        tap(home, R.id.imgbtn_save);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_phone).getVisibility());
        // ids and numbers are paired by index.
        int[] ids = {R.id.tv_phone_save_service, R.id.tv_phone_110, R.id.tv_phone_120, R.id.tv_phone_12122};
        String[] numbers = {"4000000000", "110", "120", "12122"};
        for (int i = 0; i < ids.length; i++) {
            tap(home, ids[i]);
            Intent dial = nextStarted();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            // The dial Uri is "tel: " with a space before the number.
            assertEquals("tel: " + numbers[i], dial.getData().toString());
        }
        tap(home, R.id.imgbtn_save);
        // The clock moves on one second before the check, so any delayed hide of the panel has
        // run.
        later(1);
        assertEquals(View.GONE, home.findViewById(R.id.ll_phone).getVisibility());
    }

    /** Violation query page; customer service asks to log in first, opens once logged in. */
    @Test
    public void violationPageAndCustomerServiceAfterLogin() {
        MainActivity_new home = start(MainActivity_new.class);
        tap(home, R.id.imgbtn_illegal);
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("违章", web.getStringExtra("EXTRA_TITLE"));
        // Only the page name is checked, not the rest of the URL.
        assertTrue(web.getStringExtra("EXTRA_URL").contains("searchGDGST.html"));

        tap(home, R.id.imgbtn_kefu);
        // While logged out, the customer service button shows a confirm dialog instead of opening
        // the screen.
        assertEquals("此功能需要登录账号，是否前往登录？", dialogText(com.belrero.lib.R.id.tvContent));
        press(com.belrero.lib.R.id.btnOK);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Any non-null user model counts as logged in for this button.
        CurrApplication.userMDL = new UserMDL();
        tap(home, R.id.imgbtn_kefu);
        assertEquals(CustomerServiceActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Each fix asks the traffic service; on the road the next two stations, off it the nearest three. */
    @Test
    public void fixesShowNextStationsOnTheRoadAndNearestOffItEachOpeningItsTollPage() {
        ActivityController<MainActivity_new> screen = controller(MainActivity_new.class);
        MainActivity_new home = screen.get();
        // gps() granted the permission beforehand, so the screen asks for none.
        assertNull(shadowOf(home).getLastRequestedPermission());
        // between 黄村 and 火村, heading for Shenzhen
        drive(gps, 23.1340, 113.4350, 1);
        // Each drive moves the clock 16 s before its fix; the second fix is the second getposition
        // call in total.
        drive(gps, 23.1370, 113.4500, 2);
        // On the road, the top right panel lists the next two stations with their distance and
        // time.
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_right_top).getVisibility());
        assertTrue(text(home, R.id.tv_toll_gate_1).matches("火村站  \\d+\\.\\d千米"));
        assertTrue(text(home, R.id.tv_toll_gate_2).matches("萝岗站  \\d+\\.\\d千米"));
        assertTrue(text(home, R.id.tv_time_1).matches("\\d+分钟"));
        assertTrue(text(home, R.id.tv_update_time).matches("\\d\\d:\\d\\d更新"));
        // a screen opened over it and closed: the fixes come back to the home screen
        screen.pause();
        // Another screen goes through its whole lifecycle while the home screen is paused; once
        // resumed, the home screen must still receive fixes.
        controller(LoginActivity.class).pause().stop().destroy();
        screen.resume();
        // about 4 km north of 萝岗
        drive(gps, 23.17, 113.52, 3);
        // Off the road, the panel switches to the nearest three stations, and the page's position
        // marker is hidden once.
        assertEquals(View.GONE, home.findViewById(R.id.rl_right_top).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_right_top).getVisibility());
        assertEquals(1, count("hideposition"));
        // The same 3.96 km is shown as the distance to the road and as the nearest station's
        // distance.
        assertEquals("距离广深高速 3.96km", text(home, R.id.tv_dis));
        assertEquals("萝岗站3.96km", text(home, R.id.tv_toll_gate_2_1));
        assertTrue(text(home, R.id.tv_toll_gate_2_2).startsWith("火村站6.5"));
        assertTrue(text(home, R.id.tv_toll_gate_2_3).startsWith("新塘站10.3"));
        // Each row of the nearest list opens that station's toll page; the second row's station
        // has id 102.
        tap(home, R.id.tv_toll_gate_2_2);
        Intent toll = nextStarted();
        assertEquals("收费站", toll.getStringExtra("EXTRA_TITLE"));
        assertTrue(toll.getStringExtra("EXTRA_URL").endsWith("fee.html?id=102"));
    }

    /** An optional update may be put off or fetched. */
    @Test
    public void optionalUpdateOffersDownloadOrLater() {
        // With these versions, the update can be skipped. Each loop pass starts a new home screen,
        // first pressing Cancel and then OK.
        server.setVersions(2, 1);
        for (boolean download : new boolean[]{false, true}) {
            MainActivity_new home = startWithDialog();
            assertTrue(dialogText(com.belrero.lib.R.id.tvContent).startsWith("发现新版本（版本号2）"));
            press(download ? com.belrero.lib.R.id.btnOK : com.belrero.lib.R.id.btnCancel);
            // The dialog closes and the app keeps running with either button.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(home.isFinishing());
            Intent view = nextStarted();
            // Only OK starts a view intent, and it points at the download page.
            assertEquals(download, view != null);
            if (download) {
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                assertTrue(view.getDataString().endsWith("/files/download.html"));
            }
        }
    }

    /** A forced update: either button leaves the app, the download one after opening the download. */
    @Test
    public void forcedUpdateLeavesTheAppEitherWay() {
        // With these versions, both buttons finish the screen.
        server.setVersions(3, 2);
        for (boolean download : new boolean[]{false, true}) {
            MainActivity_new home = startWithDialog();
            assertTrue(dialogText(com.belrero.lib.R.id.tvContent).startsWith("当前版本已停止使用"));
            press(download ? com.belrero.lib.R.id.btnOK : com.belrero.lib.R.id.btnCancel);
            assertTrue(home.isFinishing());
            Intent view = nextStarted();
            assertEquals(download, view != null);
            if (download) {
                assertTrue(view.getDataString().endsWith("/files/download.html"));
            }
        }
    }

    /** Without network the picture shows instead of the map; its tap loads the map page. */
    @Test
    public void noNetworkPictureReloadsTheMap() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored before the picture is tapped.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity_new home = start(MainActivity_new.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_no_internet).getVisibility());
        // The recorded calls also include URLs loaded into the WebView; none starting with http
        // means the map page was never loaded.
        assertFalse(PageCalls.calls.stream().anyMatch(c -> c.startsWith("http")));
        shadowOf(cm).setActiveNetworkInfo(online);
        tap(home, R.id.iv_no_internet);
        assertEquals(View.GONE, home.findViewById(R.id.iv_no_internet).getVisibility());
        // The tap loads the map page, whose URL ends in /Index.html.
        assertTrue(PageCalls.calls.stream().anyMatch(c -> c.startsWith("http") && c.endsWith("/Index.html")));
        WebView page = home.findViewById(R.id.webview);
        // An error for a subresource only must not replace the page with the no-data view.
        shadowOf(page).getWebViewClient().onReceivedError(page, ShareWebTest.subresource(), null);
        assertNotEquals(View.VISIBLE, home.findViewById(com.belrero.lib.R.id.lib_base_nodata).getVisibility());
    }

    /** Back asks first; no keeps the app, yes ends every open screen. */
    @Test
    public void backAsksBeforeLeavingAndYesEndsEveryScreen() {
        MainActivity_new home = start(MainActivity_new.class);
        // A second screen is open at the same time, to check that leaving ends it too.
        Activity other = start(AboutActivity.class);
        home.onBackPressed();
        assertEquals("确定退出广深高速吗？", dialogText(com.belrero.lib.R.id.tvContent));
        // Cancel keeps both screens open.
        press(com.belrero.lib.R.id.btnCancel);
        assertFalse(home.isFinishing() || other.isFinishing());
        home.onBackPressed();
        press(com.belrero.lib.R.id.btnOK);
        // OK finishes the home screen and the other screen.
        assertTrue(home.isFinishing() && other.isFinishing());
    }

    /** The home screen asks for the location permission; a refusal is told. */
    @Test
    public void locationPermissionIsAskedFor() {
        // The permission is denied first, so the screen has to ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity_new home = start(MainActivity_new.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        // The screen's result handler is called with a refusal, as the system would call it after
        // the prompt.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("应用没有定位权限，请授权！", toast());
    }

    private MainActivity_new startWithDialog() {
        // The dialog from an earlier loop pass is remembered, so only a dialog shown by this start
        // counts.
        Dialog before = ShadowDialog.getLatestDialog();
        MainActivity_new home = start(MainActivity_new.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("您需要更新版本", dialogText(com.belrero.lib.R.id.tvTitle));
        return home;
    }

    static MainActivity_new.JavascriptInterface bridge(Activity screen) {
        WebView page = screen.findViewById(R.id.webview);
        // The object the screen registered on its WebView under the name gsactivity.
        return (MainActivity_new.JavascriptInterface) shadowOf(page).getJavascriptInterface("gsactivity");
    }

    /** Lets the replies to requests already made arrive, without moving the clock on. */
    static void settle() throws InterruptedException {
        // 300 ms of real time lets replies on other threads arrive, then idle runs what they
        // posted; the looper clock stays put, so no timer fires.
        Thread.sleep(300);
        idle();
    }

    /** Closing the screen leaves nothing waiting on the main thread's clock. */
    static void closeLeavesNoTimers(ActivityController<?> screen) {
        screen.pause().stop().destroy();
        idle();
        // getNextScheduledTaskTime is zero when nothing at all is queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    static int count(String function) {
        // The number of times the app has called that page function in this test.
        return PageCalls.argumentsOf(function).size();
    }

    static void later(int seconds) {
        // Moves the main looper clock by that many seconds, running each task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String dialogText(int id) {
        // Reads from the latest dialog, which is the one just shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static void press(int id) {
        // The idle after the click makes the click's effects run before the next check.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /** The device reports a fix; waits until the traffic service's answer has reached the page (calls in all). */
    static void drive(LocationManager gps, double lat, double lon, int calls) {
        fix(gps, lat, lon);
        // The count runs for the whole test, so calls is the running total: 1, 2, 3 on successive
        // fixes.
        waitFor(() -> count("getposition") >= calls);
    }

    /** The device reports a fix, past the helper's 15 s interval. */
    static void fix(LocationManager gps, double lat, double lon) {
        later(16);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Accuracy and the current elapsed time are set so the fix carries real values instead of
        // zero.
        l.setAccuracy(10);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps).simulateLocation(l);
    }
}
