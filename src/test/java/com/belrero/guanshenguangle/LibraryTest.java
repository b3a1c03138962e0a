/*
 * Exercises the app's shared dialogs, pickers, popups, map and file helpers, debug logging and
 * request builders on Robolectric screens opened with the inherited start helper. Dialogs are
 * fetched through ShadowDialog's latest dialog and driven by view id, with idle or a one-second
 * looper advance letting posted work run before each check. Request tests go through Caller, which
 * records each answer body under its request type. GlobalData.IsDebug is static and one test turns
 * it off, so it is set back to true after every test.
 */
package com.belrero.guanshenguangle;

import android.app.Dialog;
import android.graphics.Canvas;
import android.content.ClipboardManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrero.guanshenguangle.activity.AboutActivity;
import com.belrero.guanshenguangle.common.BaseActivity;
import com.belrero.guanshenguangle.constant.GlobalData;
import com.belrero.guanshenguangle.utils.DebugUtil;
import com.belrero.guanshenguangle.utils.FileUtil;
import com.belrero.guanshenguangle.utils.MapUtils;
import com.belrero.guanshenguangle.webservice.AppVersionWs;
import com.belrero.guanshenguangle.webservice.CommonWs;
import com.belrero.guanshenguangle.webservice.FeedBackWs;
import com.belrero.guanshenguangle.webservice.UploadWs;
import com.belrero.guanshenguangle.webservice.UserWs;
import com.belrero.lib.widget.dialog.DialogHelper;
import com.belrero.lib.widget.dialog.LoadingDialog;
import com.belrero.lib.widget.dialog.RoundProgressDialog;
import com.belrero.lib.widget.dialog.ShowPicDialog;
import com.belrero.lib.widget.dialog.TimeDialog;
import com.belrero.locmap.util.OffLineMapUtils;
import com.unionpay.mobile.android.ui.TipPopup;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LibraryTest extends AppTest {

    /** A screen keeping what its requests answered. */
    public static class Caller extends AboutActivity {
        /**
         * Keyed by the request type passed to doRequest; ask uses the path as the type, so each
         * answer sits under its own path until ask removes it.
         */
        final Map<String, String> answers = new HashMap<>();

        @Override
        public void OnHttpTaskComplete(String body, String type) {
            // The screen's own handling runs first, so recording the answer does not change what
            // the screen does with it.
            super.OnHttpTaskComplete(body, type);
            answers.put(type, body);
        }
    }

    @After
    public void debugOn() {
        // Static flag shared by every test in the run; without this reset the log test that turns
        // it off would silence logging for later tests.
        GlobalData.IsDebug = true;
    }

    private static Dialog dialog() {
        // Whatever dialog Robolectric saw shown last, so each call must come right after the show
        // it checks.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Lets the click's posted work run so dismissals and callbacks have happened before the
        // next assert.
        idle();
    }

    private static JSONObject ask(Caller c, String path, HashMap params) {
        // The path is also the type, so the matching answer lands under this path; removing it
        // afterwards means a second call with the same path waits for a fresh answer instead of
        // reading the old one.
        c.doRequest(path, params, path);
        waitFor(() -> c.answers.containsKey(path));
        JSONObject answer = JSON.parseObject(c.answers.remove(path));
        // A status other than 1 fails with the answer's msg as the failure text.
        assertEquals(answer.getString("msg"), 1, answer.getIntValue("status"));
        return answer;
    }

    private static JSONObject data(Caller c, String path, HashMap params) {
        return ask(c, path, params).getJSONObject("data");
    }

    /** The loading, confirm and tips dialogs and the toasts a screen shows through DialogHelper. */
    @Test
    public void dialogHelperShowsLoadingConfirmTipsAndToasts() {
        AboutActivity a = start(AboutActivity.class);
        DialogHelper.showLoading(a, "正在登录");
        Dialog loading = dialog();
        // A second showLoading while one is up reuses the same dialog and only swaps its message.
        DialogHelper.showLoading(a, "正在上传");
        assertSame(loading, dialog());
        assertEquals("正在上传", text(loading, R.id.tvMsg));
        DialogHelper.endLoading();
        assertFalse(loading.isShowing());
        // put away with the back key and its screen closed: the next screen's loading shows on that screen
        DialogHelper.showLoading(a, "正在登录");
        loading = dialog();
        // Cancelled as the back key would, then its screen finished: the next showLoading must
        // build a new dialog on the new screen rather than reuse the one tied to the closed
        // screen.
        loading.cancel();
        a.finish();
        DialogHelper.showLoading(start(AboutActivity.class), "正在上传");
        assertNotSame(loading, dialog());
        assertTrue(dialog().isShowing());
        DialogHelper.endLoading();

        List<String> taps = new ArrayList<>();
        // An empty title hides the title row; the tap on OK must call only the second handler, so
        // taps ends as just "yes".
        DialogHelper.showComfirmDialog(a, "", "确定退出？", "否", "是", d -> taps.add("no"), d -> {
            taps.add("yes");
            d.dismiss();
        });
        Dialog confirm = dialog();
        assertEquals(View.GONE, confirm.findViewById(R.id.tvTitle).getVisibility());
        assertEquals("确定退出？", text(confirm, R.id.tvContent));
        assertEquals("否", text(confirm, R.id.btnCancel));
        click(confirm, R.id.btnOK);
        assertEquals(Arrays.asList("yes"), taps);
        assertFalse(confirm.isShowing());

        DialogHelper.showTipsDialog(a, "提示", "已提交", d -> taps.add("ok"));
        Dialog tips = dialog();
        assertEquals("提示", text(tips, R.id.tvTitle));
        assertEquals("确定", text(tips, R.id.btnOK));
        // Tapping cancel on a tips dialog closes it without calling its handler, so taps stays at
        // one entry.
        click(tips, R.id.btnCancel);
        assertFalse(tips.isShowing());
        assertEquals(1, taps.size());

        DialogHelper.showLongTost(a, "保存成功");
        assertEquals("保存成功", toast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        DialogHelper.showShortTost(a, "请先登录");
        assertEquals("请先登录", toast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    /** The time and date pickers hand back their text; the bottom window hands back the picked row. */
    @Test
    public void pickersReturnTheirTextAndChooseWindowThePickedIndex() {
        AboutActivity a = start(AboutActivity.class);
        List<String> got = new ArrayList<>();
        DialogHelper.showTimeDialog(a, (d, v) -> got.add(v));
        TimePicker time = dialog().findViewById(R.id.timePicker);
        // Hour 9 and minute 5 come back as "9:5:00": minutes are not zero-padded and seconds are
        // always ":00"; the date's month index 0 comes back as "01", padded.
        time.setHour(9);
        time.setMinute(5);
        click(dialog(), R.id.btnOK);
        DialogHelper.showDateDialog(a, (d, v) -> got.add(v));
        ((DatePicker) dialog().findViewById(R.id.datePicker)).updateDate(2024, 0, 5);
        click(dialog(), R.id.btnOK);
        assertEquals(Arrays.asList("9:5:00", "2024-01-05"), got);

        DialogHelper.showChooseWindow(a, "选择图片", Arrays.asList("拍照", "从相册选择"), i -> got.add("row " + i));
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals("选择图片", ((TextView) pop.getContentView().findViewById(R.id.tv_title)).getText().toString());
        ListView list = pop.getContentView().findViewById(R.id.listview);
        // The list only creates its row views after a layout pass, so getChildAt would return null
        // before this.
        idle();
        View row = list.getChildAt(1);
        assertEquals("从相册选择", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
        // Row 1 reaches the callback as index 1; it lands at got[2] after the two picker results,
        // and the window closes itself.
        list.performItemClick(row, 1, 1);
        assertEquals("row 1", got.get(2));
        assertFalse(pop.isShowing());
    }

    /** The picture viewer counts and closes; progress "30/120" shows 25%; loading and time dialogs. */
    @Test
    public void picViewerProgressLoadingAndTimeDialogs() {
        AboutActivity a = start(AboutActivity.class);
        ShowPicDialog pics = new ShowPicDialog(a);
        // The start index is 0-based and the counter 1-based: index 1 of three shows "2/3", and
        // moving to page 2 shows "3/3".
        pics.setData(new ArrayList<>(Arrays.asList("a.jpg", "b.jpg", "c.jpg")), 1);
        pics.show();
        idle();
        assertEquals("2/3", text(pics, R.id.tvIndex));
        ViewPager pager = pics.findViewById(R.id.vp_photos);
        pager.setCurrentItem(2);
        assertEquals("3/3", text(pics, R.id.tvIndex));
        // A tap on any picture closes the viewer.
        pager.getChildAt(0).performClick();
        assertFalse(pics.isShowing());

        RoundProgressDialog progress = new RoundProgressDialog(a, R.style.baseCustomDialog);
        progress.show();
        progress.setMessage("30/120");
        // The label and the drawn percentage are checked only after the main looper has run a
        // second of posted work.
        second();
        assertEquals("更新中30/120", text(progress, R.id.tv_state));
        // "30/120" is split at the slash: 30 / 120 = 0.25, drawn as "25%".
        assertEquals("25%", drawnText(progress));

        LoadingDialog loading = new LoadingDialog(a, R.style.baseCustomDialog);
        // initLoading builds the view that setMsg writes into, so it comes first.
        loading.initLoading();
        loading.setMsg("正在提交");
        loading.show();
        assertEquals("正在提交", text(loading, R.id.tvMsg));

        // With no listener, OK still dismisses the dialog.
        TimeDialog time = new TimeDialog(a, null);
        time.show();
        click(time, R.id.btnOK);
        assertFalse(time.isShowing());
    }

    /** Progress without "/" shows 99; one picture hides the counter; empty loading text. */
    @Test
    public void progressWithoutSlashOnePictureAndDefaultLoadingText() {
        AboutActivity a = start(AboutActivity.class);
        RoundProgressDialog progress = new RoundProgressDialog(a, R.style.baseCustomDialog);
        progress.show();
        progress.setMessage("下载完成");
        second();
        // A message with no slash has no numbers to divide, and the bar draws "99%".
        assertEquals("99%", drawnText(progress));

        ShowPicDialog pics = new ShowPicDialog(a);
        pics.setData(new ArrayList<>(Arrays.asList("a.jpg")), 0);
        // With one picture the counter is hidden as soon as setData runs, before the dialog is
        // shown.
        assertEquals(View.GONE, pics.findViewById(R.id.tvIndex).getVisibility());

        DialogHelper.showLoading(a, "正在登录");
        Dialog first = dialog();
        DialogHelper.endLoading();
        // After endLoading a new dialog is built, and a null message falls back to the default
        // loading text.
        DialogHelper.showLoading(a, null);
        assertNotSame(first, dialog());
        assertEquals("正在加载...", text(dialog(), R.id.tvMsg));
        DialogHelper.endLoading();
    }

    /** Map apps missing, clipboard, bytes to a file, the offline map folder, the debug log. */
    @Test
    public void mapClipboardFileOfflineFolderAndDebugLog() throws Exception {
        AboutActivity a = start(AboutActivity.class);
        // With neither map app installed both helpers return false, show a toast and start no
        // activity.
        assertFalse(MapUtils.openBaiduMap(a, "广州"));
        assertEquals("未安装百度地图", toast());
        assertFalse(MapUtils.openGaoDeap(a, "113.26", "23.13"));
        assertEquals("未安装高德地图", toast());
        assertNull(nextStarted());

        DebugUtil.copyTextToClipBroad(a, "13800138000");
        assertEquals("13800138000", a.getSystemService(ClipboardManager.class).getText().toString());

        File dir = new File(a.getCacheDir(), "pics/new");
        // The folder does not exist yet and is created; the second write replaces the three bytes
        // with the single byte 9 instead of appending.
        FileUtil.byte2File(new byte[]{1, 2, 3}, dir.getPath(), "a.jpg");
        FileUtil.byte2File(new byte[]{9}, dir.getPath(), "a.jpg");
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(new File(dir, "a.jpg").toPath()));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File offline = new File(Environment.getExternalStorageDirectory(), "amapsdk/offlineMap");
        // With storage mounted the helper returns the offline map path with a trailing slash and
        // creates the folder.
        assertEquals(offline + "/", OffLineMapUtils.getSdCacheDir(a));
        assertTrue(offline.isDirectory());

        BaseActivity.DebugLog.e("LibTag", "定位失败");
        // DebugLog.e writes at ERROR level under the given tag while debugging is on.
        assertEquals("定位失败", ShadowLog.getLogsForTag("LibTag").get(0).msg);
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("LibTag").get(0).type);
    }

    /** No storage gives no offline folder; with debugging off nothing is logged. */
    @Test
    public void noStorageNoOfflineFolderAndNoLogWhenDebugOff() {
        AboutActivity a = start(AboutActivity.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Unmounted storage gives an empty path instead of a folder.
        assertEquals("", OffLineMapUtils.getSdCacheDir(a));
        GlobalData.IsDebug = false;
        BaseActivity.DebugLog.i("LibTag", "a");
        BaseActivity.DebugLog.e("LibTag", "b");
        // With IsDebug false neither the info nor the error call writes anything.
        assertTrue(ShadowLog.getLogsForTag("LibTag").isEmpty());
    }

    /** The tip shows its text and close icon at a view; the icon closes it. */
    @Test
    public void tipPopupShowsAtViewAndIconClosesIt() {
        AboutActivity a = start(AboutActivity.class);
        TipPopup tip = new TipPopup(a, "请输入卡号");
        tip.show(a.findViewById(R.id.tv_version), "卡号为16到19位数字");
        assertTrue(tip.isShowing());
        ViewGroup tipView = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        // The popup's root holds the close icon as child 0 and, as child 1, a group whose first
        // child is the info text.
        TextView info = (TextView) ((ViewGroup) tipView.getChildAt(1)).getChildAt(0);
        assertEquals("卡号为16到19位数字", info.getText().toString());
        ImageView close = (ImageView) tipView.getChildAt(0);
        close.performClick();
        assertFalse(tip.isShowing());
    }

    /** The code is sent, the account made and logged in, feedback listed, a file uploaded and served. */
    @Test
    public void requestBuildersReachTheStandInThroughDoRequest() throws Exception {
        Caller c = start(Caller.class);
        String phone = "13800133301", md5 = "e10adc3949ba59abbe56e057f20f883e";
        ask(c, UserWs.sendVerifyCode, UserWs.sendVerifyCodeParams(phone, "12201"));
        // The code the server recorded for this phone is the one registration has to send back.
        assertNotNull(server.lastCode(phone));
        String userid = data(c, UserWs.registerAccount, UserWs.registerAccountParams(phone, md5, server.lastCode(phone))).getString("userid");
        // Logging in with the same phone and hash returns the id that registration returned.
        assertEquals(userid, data(c, UserWs.userLogin, UserWs.userLoginParams(phone, md5)).getString("userid"));
        ask(c, FeedBackWs.opinion, FeedBackWs.opinionParams(userid, "路面有坑", ""));
        // The first entry in the feedback list is the feedback the server stored for this user.
        assertEquals(server.feedbackIds(userid).get(0), ask(c, FeedBackWs.getFeedbackList,
                FeedBackWs.getFeedbackListParams(userid, "2")).getJSONArray("data").getJSONObject(0).getString("feedbackid"));

        File pic = new File(c.getCacheDir(), "up.png");
        Files.write(pic.toPath(), new byte[]{7, 8, 9});
        // The answer's data is a URL, and reading it back yields the three uploaded bytes.
        String url = ask(c, UploadWs.do_upload, UploadWs.do_uploadParams(pic)).getString("data");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(new byte[]{7, 8, 9}, in.readAllBytes());
        }
    }

    /** Every other builder's keys are the ones the server reads. */
    @Test
    public void otherBuildersUseTheKeysTheServerReads() {
        Caller c = start(Caller.class);
        String phone = "13800133302", pw = "e10adc3949ba59abbe56e057f20f883e", pw2 = "c33367701511b4f6020ec61ded352059";
        // WeChat login creates an account and answers with its userid.
        String wx = data(c, UserWs.wechatLogin, UserWs.wechatLoginParams("wx-lib-1", "小明", "")).getString("userid");
        ask(c, UserWs.sendVerifyCode, UserWs.sendVerifyCodeParams(phone, "12204"));
        ask(c, UserWs.bindingPhone, UserWs.bindingPhoneParams(phone, "wx-lib-1", server.lastCode(phone), pw));
        // After the reset and the forgot-password call, pw is the password again, so the phone
        // login below finds the account made through WeChat login.
        ask(c, UserWs.resetPassword, UserWs.resetPasswordParams(phone, pw, pw2));
        ask(c, UserWs.sendVerifyCode, UserWs.sendVerifyCodeParams(phone, "12202"));
        ask(c, UserWs.forgetPassword, UserWs.forgetPasswordParams(phone, pw, server.lastCode(phone)));
        assertEquals(wx, data(c, UserWs.userLogin, UserWs.userLoginParams(phone, pw)).getString("userid"));
        ask(c, UserWs.unbundlingWechat, UserWs.unbundlingWechatParams(phone));
        // After unbinding, binding a new code echoes that code back.
        assertEquals("wx-lib-2", data(c, UserWs.bindingWechat, UserWs.bindingWechatParams(phone, "wx-lib-2")).getString("wechatcode"));
        assertEquals("阿明", data(c, UserWs.UPDATE_USER_INFO, UserWs.updateUserInfoParams(wx, "阿明")).getString("nickname"));
        JSONObject fault = data(c, FeedBackWs.facilityComplaint, FeedBackWs.facilityComplaintParams(wx, "护栏损坏", "http://pic.example/1.jpg", "东莞", "113.7", "22.9"));
        // The complaint comes back with type 12502 and the picture URL as sent.
        assertEquals("12502 http://pic.example/1.jpg", fault.getString("feedbacktype") + " " + fault.getString("picurl"));
        // Version "0" is answered as needing an update.
        assertTrue(data(c, AppVersionWs.getVersionInfo, AppVersionWs.getVersionInfoParams("0")).getBooleanValue("isneedupdate"));
        // These four requests are checked only for status 1.
        ask(c, CommonWs.getSceneryServiceStationList, CommonWs.getSceneryServiceStationListParams());
        ask(c, CommonWs.getMapPubList, CommonWs.getMapPubListParams());
        ask(c, CommonWs.getTrafficInfo, CommonWs.getTrafficInfoParams());
        ask(c, UserWs.getShareInfo, UserWs.getShareInfoParams());
    }

    private static void second() {
        // Moves the main looper's clock on by one second and runs whatever became due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String drawnText(Dialog progress) {
        Canvas canvas = new Canvas();
        // The progress bar draws into a Canvas with no backing, and the shadow canvas records the
        // first text it drew.
        progress.findViewById(R.id.roundProgressBar).draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(0).text;
    }
}
