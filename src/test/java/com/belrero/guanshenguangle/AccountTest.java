/*
 * Drives the account screens through their views under Robolectric against the test server,
 * checking toasts, started screens, saved login preferences and the user record read back from the
 * server. Each test gets its own phone number, so the users it registers do not collide with those
 * of other tests. Helpers post to the server directly to set up or read state, set
 * CurrApplication.userMDL to skip the login screen, and install a WeChat client through
 * UMShareAPI. Activity results and next screens are passed on by hand, because each screen is
 * started on its own.
 */
package com.belrero.guanshenguangle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrero.guanshenguangle.activity.*;
import com.belrero.guanshenguangle.common.CurrApplication;
import com.belrero.guanshenguangle.constant.GlobalData;
import com.belrero.guanshenguangle.model.UserMDL;
import com.belrero.lib.util.encrypt.SecurityUtil;
import com.belrero.lib.widget.dialog.ShowPicDialog;
import com.belrero.upay.util.MD5Helper;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: auto-login, login, WeChat, register, recover, bind, user centre, profile, password, about. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTest {
    /**
     * The random start makes numbers differ between runs; the static counter then moves on once
     * per test instance, since JUnit creates a new instance for each test.
     */
    private static int seq = new Random().nextInt(80000000);
    /**
     * Eight digits after 137 give an eleven-digit number: seq 12345 gives 13710012345, and the
     * largest start, 79,999,999, gives 13789999999.
     */
    private final String phone = "137" + (10000000 + seq++);

    @After
    public void removeWeChat() {
        // weChat() installs a client for one test only; clearing it here means the next test's
        // first WeChat tap again finds no client.
        UMShareAPI.setInstalledClient(SHARE_MEDIA.WEIXIN, null);
    }

    @Test
    public void startAutoLogsInWithSavedWeChatCodeAndShowsAvatar() throws Exception {
        // The account is created through the API with the share picture as its avatar, so the home
        // screen has a real image to load.
        post("/App/User/wechatLogin", "wechatcode", "wx" + phone, "username", "阿明", "avatar", sharePic());
        // Only the saved unionid is stored, with no phone or password, so it alone must trigger
        // the automatic login on start.
        prefs().edit().putString(GlobalData.SP_LOGIN_WECHAT_UNIONID, "wx" + phone).commit();
        ImageView avatar = start(MainActivity_new.class).findViewById(R.id.iv_user_icon);
        // shows compares the centre pixel of the loaded picture with this colour.
        waitFor(() -> shows(avatar, 0xFF1E60B0));
        assertEquals("阿明", CurrApplication.userMDL.getNickname());
    }

    @Test
    public void homeAvatarOpensLoginWhenLoggedOutElseUserCentre() throws Exception {
        // The same home screen is tapped twice; what opens depends on CurrApplication.userMDL at
        // tap time, not at start.
        MainActivity_new home = start(MainActivity_new.class);
        tap(home, R.id.iv_user_icon);
        opened(LoginActivity.class);
        signedIn("secret1");
        tap(home, R.id.iv_user_icon);
        opened(UserCenterActivity.class);
    }

    @Test
    public void loginWithPhoneAndPasswordIsSavedForAutoLogin() throws Exception {
        // The server stores the MD5 of the password, the same form the login screen sends.
        server.addUser(phone, MD5Helper.GetMD5("secret1"), "阿明");
        LoginActivity login = start(LoginActivity.class);
        login(login, phone, "secret1");
        waitForToast("登录成功");
        assertTrue(login.isFinishing());
        // Clearing the in-memory user and starting home again proves that the saved phone and
        // password alone log the user back in.
        CurrApplication.userMDL = null;
        start(MainActivity_new.class);
        waitFor(() -> CurrApplication.userMDL != null);
        assertEquals(phone, CurrApplication.userMDL.getPhone());
    }

    @Test
    public void loginRefusesEmptyOrMalformedInputAndWrongPassword() {
        server.addUser(phone, MD5Helper.GetMD5("secret1"), "阿明");
        LoginActivity login = start(LoginActivity.class);
        // Checks run in order: empty phone, malformed phone, empty password; 1371234 has seven
        // digits and fails the format check.
        login(login, "", "secret1");
        assertEquals("请先填写手机号码!", toast());
        login(login, "1371234", "secret1");
        assertEquals("请输入正确的手机号码", toast());
        login(login, phone, "");
        assertEquals("请先填写密码!", toast());
        login(login, phone, "secret2");
        // Every field passes the local checks, so this refusal comes from the server.
        waitForToast("密码错误");
        assertFalse(login.isFinishing());
        // No refusal writes anything to the login preferences.
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void weChatLoginOfUserWithoutPhoneLeadsToBindTips() {
        LoginActivity login = start(LoginActivity.class);
        // No client is installed yet, so the first tap only reports that.
        tap(login, R.id.iv_wechat);
        waitFor(() -> toast() != null && toast().contains("未安装微信客户端"));
        // A user new to the server has no phone, so login ends on the bind tips screen, with the
        // unionid saved for the next start.
        weChat("wx" + phone);
        tap(login, R.id.iv_wechat);
        waitFor(login::isFinishing);
        opened(BindTipsActivity.class);
        assertEquals("wx" + phone, CurrApplication.userMDL.getWechatcode());
        assertEquals("wx" + phone, prefs().getString(GlobalData.SP_LOGIN_WECHAT_UNIONID, ""));
    }

    @Test
    public void registerWithSmsCodeCountingDownThenLogsIn() throws Exception {
        RegistActivity reg = start(RegistActivity.class);
        assertEquals("用户注册", text(reg, R.id.lib_base_title));
        // sendCode fills the phone and waits for the success toast, so the countdown is already
        // running here.
        Button code = sendCode(reg);
        assertFalse(code.isEnabled());
        assertTrue(code.getText().toString().endsWith("秒后重发"));
        // Advancing the main looper's clock by 61 s ends the countdown without real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", code.getText().toString());
        // lastCode reads the SMS code the server issued for this phone.
        fill(reg, server.lastCode(phone), "secret1", "secret1");
        waitForToast("注册成功");
        assertTrue(reg.isFinishing());
        // Logging in on the server with the new password confirms the account was created.
        assertEquals(phone, userOnServer("secret1").getString("phone"));
    }

    @Test
    public void registerRefusesMissingFieldsBadPhoneDifferingPasswordsAndWrongCode() throws Exception {
        RegistActivity reg = start(RegistActivity.class);
        tap(reg, R.id.btn_getcode);
        assertEquals("请先填写手机号码!", toast());
        // Eleven digits, but starting with 2, so the format check refuses it, not the length
        // check.
        type(reg, R.id.et_phone, "23712345678");
        tap(reg, R.id.btn_getcode);
        assertEquals("请输入正确的手机号码", toast());
        type(reg, R.id.et_phone, phone);
        // Each row holds code, password, confirmation and expected toast; each row fills one more
        // field, so each check is reached only after the earlier ones pass.
        String[][] cases = {{"", "", "", "请先填写验证码!"}, {"123456", "", "", "请先填写密码!"},
                {"123456", "secret1", "", "请先填写确认密码!"}, {"123456", "secret1", "secret2", "两次密码输入不一致,请重新输入"}};
        for (String[] c : cases) {
            fill(reg, c[0], c[1], c[2]);
            assertEquals(c[3], toast());
        }
        // Joined together, the two password fields are empty only if both were cleared after the
        // refused attempts.
        assertEquals("", text(reg, R.id.et_password) + text(reg, R.id.et_password_confirm));
        // No code was requested for this number after it was typed, so the server refuses 123456.
        fill(reg, "123456", "secret1", "secret1");
        waitForToast("验证码错误");
        // Registering the number directly on the server makes the next code request hit the
        // duplicate check.
        server.addUser(phone, "", "");
        tap(reg, R.id.btn_getcode);
        waitForToast("该手机号已注册");
        // The button stays enabled, because a refused request starts no countdown.
        assertTrue(reg.findViewById(R.id.btn_getcode).isEnabled());
    }

    @Test
    public void recoverPasswordWithSmsCodeThenNewPasswordLogsIn() throws Exception {
        server.addUser(phone, MD5Helper.GetMD5("secret1"), "阿明");
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.tv_foget_password);
        ForgetPasswordActivity forget = next(ForgetPasswordActivity.class);
        // 13700000000 is below the lowest generated phone, 13710000000, so it is always
        // unregistered.
        type(forget, R.id.et_phone, "13700000000");
        tap(forget, R.id.btn_getcode);
        waitForToast("该手机号未注册");
        // sendCode types the real phone over the wrong one.
        sendCode(forget);
        fill(forget, server.lastCode(phone), "secret2", "secret2");
        waitForToast("密码找回成功");
        // The login screen that opened the recovery screen is still open, and it is reused to sign
        // in with the new password.
        login(login, phone, "secret2");
        waitForToast("登录成功");
    }

    @Test
    public void bindTipsLeadToCompleteProfileBindingPhoneToWeChatUser() throws Exception {
        // A WeChat-only user from the server, with no phone, becomes the current user, so the tips
        // screen greets it by nickname.
        CurrApplication.userMDL = weChatUser();
        BindTipsActivity tips = start(BindTipsActivity.class);
        assertEquals("您好，阿明", text(tips, R.id.tvName));
        tap(tips, R.id.btnBind);
        RegistActivity reg = next(RegistActivity.class);
        // The same registration screen is used for completing the profile, under a different
        // title.
        assertEquals("完善资料", text(reg, R.id.lib_base_title));
        sendCode(reg);
        fill(reg, server.lastCode(phone), "secret1", "secret1");
        waitForToast("完善成功");
        // The completed account is found by phone and password and now carries the WeChat code.
        assertEquals("wx" + phone, userOnServer("secret1").getString("wechatcode"));
    }

    @Test
    public void userCentreOpensEachScreenAndLogoutClearsSavedLogin() throws Exception {
        signedIn("secret1");
        // Saved login values are put in place so that logout can be shown to clear them.
        prefs().edit().putString(GlobalData.SP_LOGIN_NAME, phone).putString(GlobalData.SP_LOGIN_PASSWORD_MD5, "x").commit();
        UserCenterActivity centre = start(UserCenterActivity.class);
        assertEquals("阿明", text(centre, R.id.tv_user_name));
        // rows and screens run in parallel, so entry i must open screens[i]; while the user has no
        // picture, the avatar and change-info rows both open the profile editor.
        int[] rows = {R.id.iv_user_icon, R.id.tv_change_info, R.id.tv_my_feedback, R.id.tv_about_us, R.id.tv_share};
        Class<?>[] screens = {UpdateUserInfoActivity.class, UpdateUserInfoActivity.class, MyFeedBackTabActivity.class,
                AboutActivity.class, ShareAPPActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(centre, rows[i]);
            opened(screens[i]);
        }
        // Once a picture is set, tapping the avatar shows it full size in a dialog instead.
        CurrApplication.userMDL.setPicurl(sharePic());
        tap(centre, R.id.iv_user_icon);
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full instanceof ShowPicDialog && full.isShowing());
        full.dismiss();
        tap(centre, R.id.tv_logout);
        // The logout button only asks first; confirming in the dialog performs the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertEquals("已退出登录", toast());
        assertNull(CurrApplication.userMDL);
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(centre.isFinishing());
    }

    @Test
    public void editNicknameThroughTextScreen() throws Exception {
        signedIn("secret1");
        UpdateUserInfoActivity edit = start(UpdateUserInfoActivity.class);
        assertEquals(phone, text(edit, R.id.tvPhone));
        tap(edit, R.id.llName);
        // The editor starts the text screen for a result; the same intent starts it here, so its
        // extras carry the current nickname.
        Intent ask = shadowOf(edit).getNextStartedActivityForResult().intent;
        ChangeTextInfoActivity nick = start(ChangeTextInfoActivity.class, ask);
        assertEquals("阿明", text(nick, R.id.et_input));
        type(nick, R.id.et_input, "");
        // An empty nickname is refused, and the screen stays open.
        tap(nick, R.id.btn_save);
        assertEquals("没有输入昵称，请重新填写", toast());
        assertFalse(nick.isFinishing());
        type(nick, R.id.et_input, "小明");
        tap(nick, R.id.btn_save);
        // The text screen's result is fed back to the editor by hand, and the editor then saves it
        // to the server.
        shadowOf(edit).receiveResult(ask, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        waitFor(() -> "小明".equals(text(edit, R.id.tvName)));
        assertEquals("小明", userOnServer("secret1").getString("nickname"));
    }

    @Test
    public void avatarFromGalleryAndCameraIsUploadedAndShown() throws Exception {
        signedIn("secret1");
        UpdateUserInfoActivity edit = start(UpdateUserInfoActivity.class);
        ImageView icon = edit.findViewById(R.id.ivIcon);
        // Item 1 of the chooser dialog asks the gallery.
        Intent pick = choosePicture(edit, 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(app.getCacheDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            picture(0xFFFF0000).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picked = new Intent().setData(Uri.fromFile(photo));
        // External storage starts unmounted, so the first result is refused; after mounting, the
        // same result goes through.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, picked);
        assertEquals("未检测到SD卡", toast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, picked);
        waitForToast("头像更新成功!");
        String galleryUrl = CurrApplication.userMDL.getPicurl();
        assertEquals(galleryUrl, userOnServer("secret1").getString("picurl"));
        // Red in the view's centre shows that the uploaded picture was loaded back through Glide.
        waitFor(() -> shows(icon, 0xFFFF0000));

        // Item 0 asks the camera, which is told to write to the EXTRA_OUTPUT location.
        Intent camera = choosePicture(edit, 0);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The blue picture is written as the camera would write it, in the app's external pictures
        // folder under the URI's file name.
        File shot = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(shot)) {
            picture(0xFF0000FF).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // A camera result carries no data; the screen reads the file it named itself.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        // Waits for the picture URL to move away from the gallery one before comparing it with the
        // server.
        waitFor(() -> !galleryUrl.equals(CurrApplication.userMDL.getPicurl()));
        assertEquals(CurrApplication.userMDL.getPicurl(), userOnServer("secret1").getString("picurl"));
        waitFor(() -> shows(icon, 0xFF0000FF));

        // the server refuses (no such account): told so, and the signed-in user is kept
        CurrApplication.userMDL.setUserid("0");
        // The gallery result is sent again for user id 0; the failure must not sign the user out
        // or change the id.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, picked);
        waitForToast("头像上传失败");
        assertEquals("0", CurrApplication.userMDL.getUserid());
    }

    @Test
    public void editProfileBindsPhoneForWeChatUserAndBindsThenUnbindsWeChat() throws Exception {
        CurrApplication.userMDL = weChatUser();
        // A user with no phone who taps the phone row is sent to registration in update mode.
        tap(start(UpdateUserInfoActivity.class), R.id.llPhone);
        assertEquals("update", next(RegistActivity.class).getIntent().getStringExtra("type"));

        // A phone user then takes over; the wx2 prefix keeps this unionid apart from the wx one
        // used in other tests.
        signedIn("secret1");
        UpdateUserInfoActivity edit = start(UpdateUserInfoActivity.class);
        weChat("wx2" + phone);
        tap(edit, R.id.llWechat);
        waitForToast("绑定成功");
        assertEquals("wx2" + phone, CurrApplication.userMDL.getWechatcode());
        assertEquals("wx2" + phone, userOnServer("secret1").getString("wechatcode"));
        tap(edit, R.id.llWechat);
        // Unbinding asks for confirmation first.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        waitForToast("解绑成功");
        assertEquals("", CurrApplication.userMDL.getWechatcode());
        assertEquals("", userOnServer("secret1").getString("wechatcode"));
    }

    @Test
    public void changePasswordOnServerAndSavedPasswordKeepsAutoLogin() throws Exception {
        signedIn("secret1");
        // The saved MD5 is of the old password; auto-login after the change works only if the
        // screen rewrote it, because the server now refuses secret1.
        prefs().edit().putString(GlobalData.SP_LOGIN_NAME, phone).putString(GlobalData.SP_LOGIN_PASSWORD_MD5, MD5Helper.GetMD5("secret1")).commit();
        UserChangePwdActivity change = start(UserChangePwdActivity.class);
        changePwd(change, "secret1", "secret2", "secret2");
        waitForToast("密码修改成功");
        assertTrue(change.isFinishing());
        CurrApplication.userMDL = null;
        start(MainActivity_new.class);
        waitFor(() -> CurrApplication.userMDL != null);
        assertEquals(phone, CurrApplication.userMDL.getPhone());
    }

    /** Both MD5 helpers agree on the old password. */
    @Test
    public void changePasswordChecksEachFieldAndTheOldPassword() throws Exception {
        signedIn("secret1");
        UserChangePwdActivity change = start(UserChangePwdActivity.class);
        // Each row holds old, new and repeated password and the expected message; each row is
        // reached only once the previous checks pass.
        String[][] cases = {{"", "", "", "请输入旧密码"}, {"12345", "", "", "密码长度需不少于6位"},
                {"secret1", "", "", "请输入新密码"}, {"secret1", "12345", "", "密码长度需不少于6位"},
                {"secret1", "secret1", "", "旧密码和新密码一致，请重输"}, {"secret1", "secret2", "", "请再次输入新密码"},
                {"secret1", "secret2", "secret3", "两次输入的密码不一致"}};
        // Gives where each message appears: a field's error text, or 0 for a toast, since
        // findViewById(0) finds no view and toast() is read instead; rows 4 and 6 are toasts.
        int[] shownIn = {R.id.tilOld, R.id.tilOld, R.id.tilNew, R.id.tilNew, 0, R.id.tilAgain, 0};
        for (int i = 0; i < cases.length; i++) {
            changePwd(change, cases[i][0], cases[i][1], cases[i][2]);
            TextInputLayout field = change.findViewById(shownIn[i]);
            assertEquals(cases[i][3], field == null ? toast() : field.getError().toString());
        }
        // Every field passes the local checks, so only the server can tell the old password is
        // wrong, and the screen stays open.
        changePwd(change, "secret9", "secret2", "secret2");
        waitForToast("原密码错误");
        assertFalse(change.isFinishing());
        // The samples include a string with a space and non-ASCII characters, and a one-character
        // string.
        for (String p : new String[]{"secret1", "密码 0", "a"}) {
            assertEquals(MD5Helper.GetMD5(p), SecurityUtil.EncoderByMd5(p));
        }
    }

    @Test
    public void aboutShowsManifestVersion() {
        assertEquals("v1.0.0", text(start(AboutActivity.class), R.id.tv_version));
    }

    // ---- helpers ----

    private static JSONObject post(String path, String... kv) throws Exception {
        // kv holds alternating names and values; an odd count throws once kv[i + 1] runs past the
        // end.
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        Request r = new Request.Builder().url(server.baseUrl() + path).post(form.build()).build();
        // Uses a new OkHttpClient for each call and closes the response; the body is parsed with
        // fastjson.
        try (Response res = new OkHttpClient().newCall(r).execute()) {
            return JSON.parseObject(res.body().string());
        }
    }

    private JSONObject userOnServer(String password) throws Exception {
        // Logging in with the MD5 password returns the stored record under data, which is how the
        // tests read server state.
        return post("/App/User/userLogin", "phone", phone, "password", MD5Helper.GetMD5(password)).getJSONObject("data");
    }

    /**
     * Creates the user on the server and sets it as the current user directly, skipping the login
     * screen; nothing is saved to preferences.
     */
    private void signedIn(String password) throws Exception {
        server.addUser(phone, MD5Helper.GetMD5(password), "阿明");
        CurrApplication.userMDL = userOnServer(password).toJavaObject(UserMDL.class);
    }

    private UserMDL weChatUser() throws Exception {
        // The server's WeChat login with an empty avatar returns the record for wx followed by
        // this phone.
        return post("/App/User/wechatLogin", "wechatcode", "wx" + phone, "username", "阿明", "avatar", "")
                .getObject("data", UserMDL.class);
    }

    private static void weChat(String unionid) {
        // The account data the installed client reports on login; its unionid becomes the user's
        // WeChat code.
        Map<String, String> account = new HashMap<>();
        account.put("screen_name", "阿明");
        account.put("profile_image_url", "");
        account.put("unionid", unionid);
        UMShareAPI.setInstalledClient(SHARE_MEDIA.WEIXIN, account);
    }

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE; this is the file whose keys the tests check after login
        // and logout.
        return app.getSharedPreferences(GlobalData.SP_LOGIN, 0);
    }

    private void opened(Class<?> screen) {
        // Checks only the class of the next started intent; it does not start that screen.
        assertEquals(screen.getName(), nextStarted().getComponent().getClassName());
    }

    private <T extends Activity> T next(Class<T> screen) {
        // Works like opened, then starts the screen with that same intent so its extras arrive.
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    private static void login(Activity s, String phone, String password) {
        type(s, R.id.et_phone, phone);
        type(s, R.id.et_password, password);
        tap(s, R.id.btn_login);
    }

    private Button sendCode(Activity s) {
        type(s, R.id.et_phone, phone);
        tap(s, R.id.btn_getcode);
        waitForToast("获取验证码成功");
        return s.findViewById(R.id.btn_getcode);
    }

    private static void fill(Activity s, String code, String password, String again) {
        type(s, R.id.et_code, code);
        type(s, R.id.et_password, password);
        type(s, R.id.et_password_confirm, again);
        tap(s, R.id.btn_regist);
    }

    private static void changePwd(Activity s, String old, String pwd, String again) {
        type(s, R.id.etOld, old);
        type(s, R.id.etNew, pwd);
        type(s, R.id.etAgain, again);
        tap(s, R.id.btnOK);
    }

    /** Taps the avatar row and picks "拍照" (0) or "从手机相册选择" (1); returns the request sent to the camera or gallery. */
    private static Intent choosePicture(Activity edit, int item) {
        tap(edit, R.id.llIcon);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // idle runs the work posted by the click, so the camera or gallery request has been made
        // by the time it is read.
        idle();
        return shadowOf(edit).getNextStartedActivityForResult().intent;
    }

    private static Bitmap picture(int color) {
        // A 40 by 40 bitmap filled with one colour.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static String sharePic() throws Exception {
        // The picture URL from the share info, used wherever a real image to load is needed.
        return post("/App/User/getShareInfo").getJSONObject("data").getString("pic");
    }

    /** Whether the image view shows a loaded picture of about that colour in its middle. */
    private static boolean shows(ImageView view, int color) {
        Drawable d = view.getDrawable();
        // Any drawable other than one loaded by Glide, such as a placeholder or no drawable at
        // all, counts as not shown.
        if (!(d instanceof GlideDrawable)) {
            return false;
        }
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The drawable is scaled into 40 by 40, and only the centre pixel at (20, 20) is compared.
        d.setBounds(0, 0, 40, 40);
        d.draw(new Canvas(b));
        int pixel = b.getPixel(20, 20);
        // Each of the four 8-bit channels, lowest byte first, may differ by at most 16: 0xFFFA0505
        // against 0xFFFF0000 differs by 5, 5, 5 and 0, and passes.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((pixel >>> shift & 0xFF) - (color >>> shift & 0xFF)) > 16) {
                return false;
            }
        }
        return true;
    }
}
