/*
 * The back-end URLs held in static fields are pointed at a local server before the launcher
 * activity is built. Two GPS fixes and a call to the page bridge's init then drive the app. Pauses
 * between steps let the main looper and the server's replies run. The result is printed: the
 * visible texts, the page calls recorded by PageCalls, and a PNG of the window.
 */
package com.belrero.guanshenguangle;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrero.guanshenguangle.webservice.GDTrafficWs;
import com.belrero.lib.data.Constant;
import com.belrero.sharelib.webservice.PayWS;
import com.belrero.upay.util.PayUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would here (README: "Start the app"): the back end's stand-in, then
 * CurrApplication and the launcher screen under Robolectric. It does the host's part only: the
 * device's location fixes and the map page's call of init over the "gsactivity" bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Started once before the test and stopped after it, so it is shared by the whole class.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startBackEnd() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopBackEnd() {
        server.stop();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // All four static URLs are set before the launcher is built, so requests made during
        // start-up already go to the local server.
        Constant.BASE_URL = server.baseUrl();
        GDTrafficWs.getForwardStatus = server.trafficUrl();
        PayUtil.weChatPayUrl = server.payUrl();
        PayWS.PayUrl = server.payUrl();
        // Location permission and an enabled GPS provider are set up before launch, so a location
        // request made during start-up is accepted and the simulated fixes are delivered.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the manifest's launch intent, so the run starts whatever
        // activity the app declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist for the search and drawing below.
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Launcher: " + launcher.getName());

        // the device's part: two fixes on the road between Huangcun and Huocun, heading for Shenzhen
        shadowOf(lm).simulateLocation(fix(23.1340, 113.4350));
        // The first fix's main-thread work runs before the second fix arrives, and the second fix
        // is stamped about 1.5 s later.
        settle(1500);
        shadowOf(lm).simulateLocation(fix(23.1370, 113.4500));

        // the page's part: the map page calls init once it has loaded
        WebView page = find(screen.getWindow().getDecorView(), WebView.class);
        // init is found and called by reflection because the interface object's class is not
        // referenced here; a page without a "gsactivity" interface gives null, and the next line
        // then throws.
        Object bridge = shadowOf(page).getJavascriptInterface("gsactivity");
        bridge.getClass().getMethod("init").invoke(bridge);
        // Four seconds is 200 steps of settle, long enough for the init replies to come back.
        settle(4000);

        System.out.println("\n== Screen texts");
        printTexts(screen.getWindow().getDecorView());
        System.out.println("\n== Calls into the page");
        for (String call : PageCalls.calls) {
            // Long calls are cut: a 1,000-character call prints its first 300 characters, then an
            // ellipsis.
            System.out.println(call.length() > 300 ? call.substring(0, 300) + "…" : call);
        }
        View root = screen.getWindow().getDecorView();
        // createBitmap throws if the decor view has zero width or height.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory the test runs in.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("\nScreenshot: " + png.getAbsolutePath());
    }

    /**
     * Builds a GPS fix with 10 m accuracy, stamped with the current wall-clock time and
     * elapsed-realtime.
     */
    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(System.nanoTime());
        return l;
    }

    /** Runs the main thread (and its clock) for a while so that replies from the stand-in arrive. */
    private static void settle(long millis) throws InterruptedException {
        // Works in 20 ms steps: 1500 ms is 75 steps, each advancing the paused looper clock and
        // real time together, so delayed messages come due and replies from other threads have
        // time to be posted.
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first search that returns the first view of the type, the root included, or null when
     * there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void printTexts(View v) {
        // Returns before recursing, so a hidden view's whole subtree is skipped.
        if (v.getVisibility() != View.VISIBLE) return;
        // Text views with empty text are skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
