/*
 * Drives the feedback screens end to end. Each test logs in a new user through the login screen,
 * fills in CustomerServiceActivity with text and with pictures returned by a simulated gallery,
 * and posts. It then checks what the server stored by asking for the feedback list over HTTP and
 * downloading the pictures that list names. The Geocoder shadow answers every reverse lookup with
 * one city, so a location fix turns into a place name without a network. Pictures are PNGs drawn
 * into a temporary folder, sized and noised to control their byte size, and compared by content
 * hash to show they arrived unchanged or were shrunk.
 */
package com.belrero.guanshenguangle;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrero.guanshenguangle.activity.CustomerServiceActivity;
import com.belrero.guanshenguangle.activity.LoginActivity;
import com.belrero.guanshenguangle.activity.MyFeedBackTabActivity;
import com.belrero.guanshenguangle.common.CurrApplication;
import com.belrero.lib.activity.BaseRefreshActivity;
import com.belrero.lib.widget.dialog.ShowPicDialog;
import com.belrero.lib.widget.photopicker.widget.MultiPickResultView;
import com.belrero.upay.util.MD5Helper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = FeedbackTest.CityGeocoder.class)
public class FeedbackTest extends AppTest {
    /**
     * These are static because the server keeps its users between tests: users makes each login
     * phone number new, and photos only names each PNG file.
     */
    private static int users, photos;
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The geocoding service: every fix lies in 深圳市. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Reporting a geocoder as present lets code that checks for one before using it go ahead.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and max, and returns one Address with only the locality set.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.CHINA);
            a.setLocality("深圳市");
            return Collections.singletonList(a);
        }
    }

    @Before
    public void noFix() {
        // The fix is a static on the application, so one left over from another test could let a
        // facility fault through; clearing it makes the first post in the facility test be
        // refused.
        CurrApplication.mlocation = null;
    }

    /** An opinion with five photos from the picker reaches the server with those pictures. */
    @Test
    public void opinionWithFivePhotosReachesServer() throws Exception {
        String userid = login();
        CustomerServiceActivity screen = start(CustomerServiceActivity.class);
        Set<Integer> sent = new HashSet<>();
        // Widths 40 to 44 also seed the noise, so the five files differ and give five distinct
        // hashes in sent.
        for (int i = 0; i < 5; i++) {
            File photo = png(40 + i, 30, 1);
            sent.add(Arrays.hashCode(Files.readAllBytes(photo.toPath())));
            pick(screen, photo);
        }
        // Five picks leave five cells in the picker.
        assertEquals(5, ((MultiPickResultView) screen.findViewById(R.id.recycler_view)).getChildCount());
        type(screen, R.id.et_content, "服务区厕所太少");
        tap(screen, R.id.btn_post);
        waitForToast("提交成功，感谢您的反馈！");
        // The screen finishes itself after a successful post; send() relies on this to know that a
        // post is done.
        assertTrue(screen.isFinishing());

        // A new feedback has no reply yet, so it appears under status "2". Joining the fields into
        // one string lets a single assertion show all of them on failure.
        JSONObject fb = list(userid, "2").getJSONObject(0);
        assertEquals("12501 服务区厕所太少", fb.getString("feedbacktype") + " " + fb.getString("content"));
        Set<Integer> got = new HashSet<>();
        // picurl holds the picture URLs joined by commas. Each one is downloaded and hashed;
        // comparing sets ignores the order the server lists them in but still requires
        // byte-identical files.
        for (String url : fb.getString("picurl").split(",")) {
            got.add(Arrays.hashCode(download(url)));
        }
        assertEquals(sent, got);
    }

    /** A facility fault is refused while there is no fix, then carries the place from location. */
    @Test
    public void facilityFaultCarriesPlaceFromLocation() throws Exception {
        String userid = login();
        LocationManager lm = gps();
        CustomerServiceActivity screen = start(CustomerServiceActivity.class);
        // Choosing facility fault brings up the location line, so the content alone is no longer
        // enough to post.
        tap(screen, R.id.rb_facility_fault);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_location).getVisibility());
        type(screen, R.id.et_content, "路灯不亮");
        tap(screen, R.id.btn_post);
        // noFix cleared any fix, so the post is refused at once; that is why toast() is read
        // without waiting.
        assertEquals("无法获取到定位信息", toast());

        // The fix at 22.65, 113.85 goes through the location helper, and the geocoder shadow turns
        // it into the city name that is sent as place.
        fix(lm);
        tap(screen, R.id.btn_post);
        waitForToast("提交成功，感谢您的反馈！");
        JSONArray all = list(userid, "2");
        // Exactly one stored feedback proves that the refused first post never reached the server.
        assertEquals(1, all.size());
        JSONObject fb = all.getJSONObject(0);
        assertEquals("12502 深圳市 113.85 22.65", fb.getString("feedbacktype") + " " + fb.getString("place")
                + " " + fb.getString("longitude") + " " + fb.getString("latitude"));
    }

    @Test
    public void postRefusedWithoutLoginOrText() {
        CustomerServiceActivity screen = start(CustomerServiceActivity.class);
        type(screen, R.id.et_content, "路面有坑");
        tap(screen, R.id.btn_post);
        assertEquals("请先登录", toast());
        // Besides showing the notice, the screen also starts the login screen.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        String userid = login();
        screen = start(CustomerServiceActivity.class);
        // The user is logged in now, but the content field on this new screen is empty.
        tap(screen, R.id.btn_post);
        assertEquals("请填写反馈意见", toast());
        // Neither refused post stored anything for this user.
        assertTrue(server.feedbackIds(userid).isEmpty());
    }

    @Test
    public void pictureOver2MbIsShrunkBeforeSending() throws Exception {
        String userid = login();
        // At 2000 by 1500 with blue noise from 0 to 255, the PNG compresses poorly and exceeds 2
        // << 20 = 2,097,152 bytes.
        File big = png(2000, 1500, 255);
        assertTrue(big.length() > 2 << 20);
        send("监控画面", big);
        byte[] got = download(list(userid, "2").getJSONObject(0).getString("picurl"));
        // The stored picture is under 2 MiB and 1000 pixels wide, half the width that was sent.
        assertTrue(got.length < 2 << 20);
        assertEquals(1000, ImageIO.read(new ByteArrayInputStream(got)).getWidth());
    }

    /** My feedback lists what was sent as unreplied, then as replied once the admin answers; back closes. */
    @Test
    public void myFeedbackTabsListUnrepliedThenReplied() throws Exception {
        String userid = login();
        CustomerServiceActivity screen = start(CustomerServiceActivity.class);
        tap(screen, R.id.tv_my_feedback);
        // The intent for the tab screen is kept and started only after the feedback exists, so
        // that the first load finds it.
        Intent mine = nextStarted();
        send("收费站排队太久", png(40, 30, 1));

        MyFeedBackTabActivity tabs = start(MyFeedBackTabActivity.class, mine);
        // page waits for exactly one row, the feedback just sent.
        ListView unreplied = page(tabs, 1);
        View item = row(unreplied, 0);
        assertEquals("收费站排队太久", text(item, R.id.tv_content));
        assertEquals("未回复", text(item, R.id.tv_reply));

        // The server answers the user's first feedback directly, with a name and a reply text.
        server.reply(server.feedbackIds(userid).get(0), "客服小王", "已增开车道");
        tap(tabs, R.id.rbtab1);
        // rbtab1 selects tab index 1; page then starts that tab's list screen anew, so it loads
        // after the reply exists.
        assertEquals(1, tabs.getTabHost().getCurrentTab());
        ListView replied = page(tabs, 1);
        item = row(replied, 0);
        assertEquals("已回复 客服小王 已增开车道", text(item, R.id.tv_reply) + " "
                + text(item, R.id.tv_customer_service_name) + " " + text(item, R.id.tv_customer_service_content));
        // a refresh once logged out empties the list shown
        CurrApplication.userMDL = null;
        // Each list screen reloads through pullToLoadData; with no user, the shown list ends up
        // with zero rows.
        for (ListView list : new ListView[]{unreplied, replied}) {
            ((BaseRefreshActivity) list.getContext()).pullToLoadData();
            assertEquals(0, list.getCount());
        }

        // Tapping the title bar's left button finishes the tab screen.
        tap(tabs, R.id.llBaseLeft);
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void moreThanThreePicturesMakeTallerGridAndOpenFullSize() throws Exception {
        login();
        // Two posts are made, four pictures and then one. The list shows the later post at row 0,
        // which is why one and four are read in that order below.
        send("四张", png(40, 30, 1), png(41, 30, 1), png(42, 30, 1), png(43, 30, 1));
        send("一张", png(44, 30, 1));
        MyFeedBackTabActivity tabs = start(MyFeedBackTabActivity.class);
        ListView list = page(tabs, 2);
        View one = row(list, 0), four = row(list, 1);
        // A row with one picture is space_120 tall, and a row with four pictures is space_220
        // tall.
        assertEquals((int) app.getResources().getDimension(R.dimen.space_120), one.findViewById(R.id.rl_photo).getLayoutParams().height);
        assertEquals((int) app.getResources().getDimension(R.dimen.space_220), four.findViewById(R.id.rl_photo).getLayoutParams().height);

        GridView grid = four.findViewById(R.id.gridview);
        // Clicking grid position 1 opens the picture viewer. Its index text is one-based, so the
        // second picture of four reads 2/4.
        grid.performItemClick(null, 1, 1);
        ShowPicDialog dialog = (ShowPicDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("2/4", ((TextView) dialog.findViewById(com.belrero.lib.R.id.tvIndex)).getText().toString());
    }

    /** The device reports a fix at 22.65, 113.85. */
    static void fix(LocationManager lm) {
        // The idle after simulateLocation runs the listener callbacks that the fix posts to the
        // main thread.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.65);
        fix.setLongitude(113.85);
        shadowOf(lm).simulateLocation(fix);
        idle();
    }

    private String login() {
        // The counter is padded to four digits, so the third login of a run ends in 0003 and no
        // phone is registered twice with the shared server.
        String phone = String.format("1365553%04d", ++users);
        // The user is registered with the MD5 of the password, while the login screen is given the
        // plain password; the returned id is used in list queries.
        String userid = server.addUser(phone, MD5Helper.GetMD5("gs123456"), "李师傅");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, "gs123456");
        tap(login, R.id.btn_login);
        // Login is done once the app holds a user model built from the server's reply.
        waitFor(() -> CurrApplication.userMDL != null);
        return userid;
    }

    /** Taps the picker's add cell and answers the gallery with the photo. */
    private static void pick(Activity screen, File photo) {
        MultiPickResultView grid = screen.findViewById(R.id.recycler_view);
        // The last cell of the picker opens the gallery, which it starts as an activity for
        // result.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The request is answered with RESULT_OK and a file Uri, delivered straight to the screen.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    private static void send(String content, File... photos) {
        CustomerServiceActivity screen = start(CustomerServiceActivity.class);
        for (File p : photos) {
            pick(screen, p);
        }
        type(screen, R.id.et_content, content);
        tap(screen, R.id.btn_post);
        // The screen finishing marks a successful post, so this waits for the server's reply.
        waitFor(() -> screen.isFinishing());
    }

    /** The current tab's list screen (Robolectric's TabHost keeps each tab's intent unstarted, so it is started here). */
    private static ListView page(MyFeedBackTabActivity tabs, int rows) throws Exception {
        // Two shadows are chained: the TabHost's shadow gives the current TabSpec, and that spec's
        // shadow gives the intent set as its content.
        Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        Activity page = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        ListView list = page.findViewById(com.belrero.lib.R.id.lib_lv_load_more);
        // The wait is for an exact row count, so a caller asking for 1 times out if the list shows
        // 2.
        waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row, apart from whatever the ListView
        // has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A PNG written to the temporary folder: a gradient with noise of the given depth. */
    private File png(int w, int h, int noise) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Seeding with the width makes the same width always give the same pixels; the callers use
        // different widths so that their pictures differ.
        Random r = new Random(w);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Red rises across the image, green rises downward, and blue is random from 0 to
                // noise. At w = 40 and x = 20, red is 20 * 255 / 40 = 127.
                img.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8 | r.nextInt(noise + 1));
            }
        }
        // The rule gives each test its own folder; the counter only keeps file names apart.
        File f = dir.newFile("p" + (++photos) + ".png");
        ImageIO.write(img, "png", f);
        return f;
    }

    /** What the server holds for the user in that state (2 unreplied, 1 replied). */
    private static JSONArray list(String userid, String status) throws Exception {
        // userid and status go in a form body; setDoOutput makes the connection send it as a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/App/Feedback/getFeedbackList").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("userid=" + userid + "&status=" + status).getBytes("UTF-8"));
        }
        // The whole reply is read as UTF-8 JSON, and its data array is returned.
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONArray("data");
    }

    private static byte[] download(String url) throws Exception {
        // The URL is whatever the server put in picurl.
        return new URL(url).openStream().readAllBytes();
    }
}
