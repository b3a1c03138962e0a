/*
 * Signs a user in either with a phone number and password or through WeChat authorization. Phone
 * login checks the fields, MD5-hashes the password and sends a userLogin request. WeChat login
 * asks ShareHelper for the user profile and sends the unionid, nickname and avatar URL. Before its
 * request, each path sets all three ActionManager credential fields, and loginSuccess later writes
 * those fields to SharedPreferences. OnHttpTaskComplete sends a successful reply from either
 * endpoint to loginSuccess. loginSuccess stores the parsed user in CurrApplication.userMDL, opens
 * BindTipsActivity when that user has no phone, and then finishes the activity.
 */
package com.belrero.guanshenguangle.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrero.guanshenguangle.R;
import com.belrero.guanshenguangle.common.BaseActivity;
import com.belrero.guanshenguangle.common.CurrApplication;
import com.belrero.guanshenguangle.constant.GlobalData;
import com.belrero.guanshenguangle.model.UserMDL;
import com.belrero.guanshenguangle.webservice.UserWs;
import com.belrero.lib.json.FastJsonUtils;
import com.belrero.lib.util.check.CheckUtil;
import com.belrero.lib.widget.dialog.DialogHelper;
import com.belrero.sharelib.ShareHelper;
import com.belrero.upay.util.MD5Helper;

import java.util.Map;

public class LoginActivity extends BaseActivity {
    private EditText etPhone;
    private TextView tvFogetPassword;
    private EditText etPassword;
    private Button btnLogin;
    private TextView tvRegist;
    private ImageView ivWechat;

    private ActionManager actionManager;
    /**
     * Read from string resources in initShare and handed to ShareHelper.setWeiXin.
     */
    private String wechat_app_appid;
    private String wechat_app_appsecret;
    /**
     * Null until initShare runs at the end of onCreate.
     */
    ShareHelper shareHelper;

    private void assignViews() {
        etPhone = (EditText) findViewById(R.id.et_phone);
        tvFogetPassword = (TextView) findViewById(R.id.tv_foget_password);
        etPassword = (EditText) findViewById(R.id.et_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        tvRegist = (TextView) findViewById(R.id.tv_regist);
        ivWechat = (ImageView) findViewById(R.id.iv_wechat);
    }

    private void initView() {
        tvFogetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionManager.fogetPasswrod();
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionManager.login();
            }
        });
        tvRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionManager.regist();
            }
        });
        ivWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 5 selects the WeChat platform
                shareHelper.doGetUserInfo(5, new ShareHelper.UrOauthCallback() {
                    @Override
                    public void onComplete(Map<String, String> map) {
                        actionManager.wechatLogin(map);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The throwable's toString text is shown to the user as a toast.
                        actionManager.wechatLoginError(throwable.toString());
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled authorization only closes the loading dialog; no request is
                        // sent.
                        actionManager.wechatLoginCancle();
                    }
                });
            }
        });
    }

    private void initShare() {
        wechat_app_appid = getResources().getString(R.string.wechat_app_appid);
        wechat_app_appsecret = getResources().getString(R.string.wechat_app_appsecret);

        shareHelper = new ShareHelper(this);
        shareHelper.setWeiXin(wechat_app_appid, wechat_app_appsecret);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the base class setup throws, the stack trace is printed and the rest of onCreate
        // still runs.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setBaseContentLayout(R.layout.activity_login);
        setTitle("用户登录");
        actionManager = new ActionManager();
        assignViews();
        initView();
        // Runs after initView, which is fine because the WeChat listener reads shareHelper only
        // when tapped.
        initShare();
    }

    @Override
    public void OnHttpTaskComplete(String json, String type) {
        super.OnHttpTaskComplete(json, type);
        JSONObject object = JSON.parseObject(json);
        DialogHelper.endLoading();
        if (FastJsonUtils.getJsonStatu(object)) {
            // Both login endpoints share the same success handling, so the credentials saved
            // depend on which path last set the ActionManager fields.
            if (type.equals(UserWs.userLogin)) {
                actionManager.loginSuccess(object);
            } else if (type.equals(UserWs.wechatLogin)) {
                actionManager.loginSuccess(object);
            }
        } else {
            showShortToast(FastJsonUtils.getErrMsg(object));
        }
    }

    private class ActionManager {
        /**
         * These fields hold the credentials of the login attempt in flight. Each path sets all
         * three and blanks the ones it does not use, so loginSuccess never saves values left over
         * from the other method.
         */
        public String phone;
        public String password;
        public String unionid;

        public void login() {
            // These locals shadow the fields of the same name; the this. assignments below copy
            // them across only after every check has passed.
            String phone = etPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                showShortToast("请先填写手机号码!");
                return;
            }
            if (!CheckUtil.isMobileNO(phone)) {
                showShortToast("请输入正确的手机号码");
                return;
            }
            String password = etPassword.getText().toString();
            if (TextUtils.isEmpty(password)) {
                showShortToast("请先填写密码!");
                return;
            }
            password = MD5Helper.GetMD5(password);
            this.phone = phone;
            this.password = password;
            // An empty unionid means a phone login overwrites any WeChat id stored earlier with an
            // empty value.
            this.unionid = "";
            DialogHelper.showLoading(LoginActivity.this, "正在登录...");
            doRequest(UserWs.userLogin, UserWs.userLoginParams(phone, password), UserWs.userLogin);
        }

        public void loginSuccess(JSONObject object) {
            // A null result, meaning no data or data of the wrong shape, takes the else branch
            // instead of signing in.
            UserMDL userMDL = FastJsonUtils.parseDataObjectJSON(object, UserMDL.class);
            if (userMDL != null) {
                CurrApplication.userMDL = userMDL;

                SharedPreferences sp = getSharedPreferences(GlobalData.SP_LOGIN, MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(GlobalData.SP_LOGIN_NAME, phone);
                editor.putString(GlobalData.SP_LOGIN_PASSWORD_MD5, password);
                editor.putString(GlobalData.SP_LOGIN_WECHAT_UNIONID, unionid);
                // commit writes synchronously and returns a boolean, which is ignored here.
                editor.commit();

                // The phone is read from the user object returned by the server, not from the
                // field. A WeChat account with no phone bound is sent to BindTipsActivity, and
                // finish runs in both branches.
                if (TextUtils.isEmpty(CurrApplication.userMDL.getPhone())) {
                    openActivity(BindTipsActivity.class);
                } else {
                    showShortToast("登录成功");
                }
                finish();
            } else {
                showShortToast("接口无返回数据或数据格式不正确");
            }
        }

        public void regist() {
            openActivity(RegistActivity.class);
        }

        public void fogetPasswrod() {
            openActivity(ForgetPasswordActivity.class);
        }

        /**
         * A key missing from the profile map gives null. Any exception raised while building or
         * sending the request shows a retry toast instead.
         */
        public void wechatLogin(Map<String, String> map) {
            try {
                String nickname = map.get("screen_name");
                String headpic = map.get("profile_image_url");
                String unionid = map.get("unionid");
                DialogHelper.showLoading(LoginActivity.this, "正在登录...");
                this.phone = "";
                this.password = "";
                this.unionid = unionid;
                doRequest(UserWs.wechatLogin, UserWs.wechatLoginParams(unionid, nickname, headpic), UserWs.wechatLogin);
            } catch (Exception e) {
                showShortToast("获取用户信息失败，请重试...");
            }
        }

        /**
         * Closes any loading dialog and shows the error text passed in by the authorization
         * callback.
         */
        public void wechatLoginError(String msg) {
            DialogHelper.endLoading();
            showShortToast(msg);
        }

        public void wechatLoginCancle() {
            DialogHelper.endLoading();
        }
    }
}
