/*
 * Gives every app test a shared base. Before each test it points the app's service address fields
 * at one local StandInServer, clears the logged-in user and the recorded page calls, and offers
 * helpers that start screens, tap, type and read views through Robolectric. The waiting helpers
 * alternate between running the main looper and sleeping in real time, so replies that the server
 * sends on other threads get handled on the main thread. The server sits in a static field, so it
 * and the data it stores last for the whole run of tests, not for one test.
 */
package com.belrero.guanshenguangle;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belrero.guanshenguangle.common.CurrApplication;
import com.belrero.guanshenguangle.webservice.GDTrafficWs;
import com.belrero.lib.data.Constant;
import com.belrero.locmap.LocationHelper;
import com.belrero.sharelib.webservice.PayWS;
import com.belrero.upay.util.PayUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The app as Android starts it, pointed at the back end's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public abstract class AppTest {
    /**
     * This is set on first use and never cleared here, so every test class and test shares one
     * server and the users and feedback it stores.
     */
    protected static StandInServer server;
    protected Application app;

    /**
     * The fields assigned below are statics of the app and its libraries, so every request the app
     * makes after this goes to the server's addresses; the pay address feeds two separate fields.
     */
    @Before
    public void pointAtStandIn() throws Exception {
        if (server == null) {
            server = StandInServer.start();
        }
        app = RuntimeEnvironment.getApplication();
        Constant.BASE_URL = server.baseUrl();
        GDTrafficWs.getForwardStatus = server.trafficUrl();
        PayUtil.weChatPayUrl = server.payUrl();
        PayWS.PayUrl = server.payUrl();
        // With no user model, each test starts logged out; tests that need a user log in through
        // the login screen.
        CurrApplication.userMDL = null;
        // This list is static as well; clearing it lets counts of page calls start from zero in
        // each test.
        PageCalls.calls.clear();
    }

    /** Location on: permission granted, GPS enabled, and a fresh helper as a new process has (statics outlive a test here). */
    protected LocationManager gps() {
        try {
            // Clearing the helper's static instance field makes getInstance below build a new
            // helper for this test's Application instead of reusing one from an earlier test.
            Field single = LocationHelper.class.getDeclaredField("instance");
            single.setAccessible(true);
            single.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing field or refused access fails the test rather than letting it run with the
            // old helper.
            throw new AssertionError(e);
        }
        CurrApplication.locHelper = LocationHelper.getInstance(app);
        // Both the permission and an enabled GPS provider are set; tests pass the returned manager
        // to simulateLocation to report fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        // setup() takes the activity through create, start and resume, so the returned screen is
        // already visible with its views laid out.
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Returns the controller rather than the activity, so a test can pause, resume or destroy the
     * screen later.
     */
    protected static <T extends Activity> ActivityController<T> controller(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup();
    }

    /** Runs the main thread, its clock included, until the condition holds (replies come from the stand-in). */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is real time, not looper time: at roughly 20 ms per pass (10 ms of looper
        // clock plus a 10 ms sleep), 15000 ms allows about 750 checks before the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idleFor moves the main looper clock on by 10 ms and runs what falls due, so app
            // timers fire while waiting; the sleep that follows gives the server's reply threads
            // time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idle() {
        // Runs only tasks already due, leaving the looper clock where it is.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tap(Activity screen, int id) {
        // The idle after the click makes whatever the click handler posted to the main thread run
        // before the test looks.
        screen.findViewById(id).performClick();
        idle();
    }

    /**
     * This only sets the text; nothing runs on the looper here.
     */
    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the last toast: the app's own toast view (tvMsg) or a plain one. */
    protected static String toast() {
        // Returns null when no toast has been shown.
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        View v = t.getView();
        // Toasts built on a custom view carrying tvMsg are read from that view; any other toast
        // falls back to the text ShadowToast recorded.
        if (v != null && v.findViewById(com.belrero.lib.R.id.tvMsg) != null) {
            return ((TextView) v.findViewById(com.belrero.lib.R.id.tvMsg)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String expected) {
        // Polls because the toast often follows a server reply; it matches only when the latest
        // toast equals the expected text exactly.
        waitFor(() -> expected.equals(toast()));
    }

    protected Intent nextStarted() {
        // Takes the next intent off the queue, so each call sees a later start; returns null when
        // no start is queued.
        return shadowOf(app).getNextStartedActivity();
    }
}
