/*
 * Lets a user reset a forgotten password with a phone verification code. Tapping the code button
 * checks the phone number and sends a code request. A successful reply starts a 60-second
 * countdown on that button. Tapping submit checks the phone, code and both password fields, hashes
 * the password with MD5 and sends the reset request. Each request passes its endpoint constant as
 * the type tag, and OnHttpTaskComplete uses that tag to pick the matching ActionManager success
 * handler, or shows the server's error message. countTask is created by getCodeSuccess and
 * cancelled in onDestroy.
 */
package com.belrero.guanshenguangle.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrero.guanshenguangle.R;
import com.belrero.guanshenguangle.common.BaseActivity;
import com.belrero.guanshenguangle.webservice.UserWs;
import com.belrero.lib.json.FastJsonUtils;
import com.belrero.lib.util.check.CheckUtil;
import com.belrero.lib.widget.TimeCount;
import com.belrero.lib.widget.dialog.DialogHelper;
import com.belrero.upay.util.MD5Helper;

public class ForgetPasswordActivity extends BaseActivity {
    private EditText etPhone;
    private Button btnGetcode;
    private EditText etCode;
    private EditText etPassword;
    private EditText etPasswordConfirm;
    private Button btnRegist;
    private TextView tvLogin;
    private ActionManager actionManager;
    /**
     * Null until the first successful code request; each later success replaces it with a new
     * countdown.
     */
    private TimeCount countTask;

    private void assignViews() {
        etPhone = (EditText) findViewById(R.id.et_phone);
        btnGetcode = (Button) findViewById(R.id.btn_getcode);
        etCode = (EditText) findViewById(R.id.et_code);
        etPassword = (EditText) findViewById(R.id.et_password);
        etPasswordConfirm = (EditText) findViewById(R.id.et_password_confirm);
        btnRegist = (Button) findViewById(R.id.btn_regist);
        tvLogin = (TextView) findViewById(R.id.tv_login);
    }

    private void initView() {
        // The screen reuses the registration layout, so the submit button is relabelled here for
        // password recovery.
        btnRegist.setText("找回密码");
        btnGetcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionManager.getCode();
            }
        });
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionManager.login();
            }
        });
        btnRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionManager.recoverPassword();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayout(R.layout.activity_regist);
        setTitle("密码找回");
        actionManager = new ActionManager();
        // assignViews must run before initView, because initView calls methods on these view
        // fields and they would still be null.
        assignViews();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown once the activity is gone; the null check covers the case
        // where no code was ever requested.
        if (countTask != null) {
            countTask.cancel();
        }
    }

    @Override
    public void OnHttpTaskComplete(String json, String type) {
        super.OnHttpTaskComplete(json, type);
        JSONObject object = JSON.parseObject(json);
        // Closes the loading dialog opened by either request before the result is handled, whether
        // it succeeded or failed.
        DialogHelper.endLoading();
        if (FastJsonUtils.getJsonStatu(object)) {
            // type is the third argument given to doRequest, which here is the endpoint constant
            // itself; a successful reply with any other tag is ignored.
            if (type.equals(UserWs.forgetPassword)) {
                actionManager.recoverPasswordSuccess();
            } else if (type.equals(UserWs.sendVerifyCode)) {
                actionManager.getCodeSuccess();
            }
        } else {
            showShortToast(FastJsonUtils.getErrMsg(object));
        }
    }

    private class ActionManager {
        public void login() {
            openActivity(LoginActivity.class);
        }

        /**
         * Checks run in order, and the first one that fails shows its toast and returns without a
         * request; for example, a valid phone with an empty code stops at the code check.
         */
        public void recoverPassword() {
            String phone = etPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                showShortToast("请先填写手机号码!");
                return;
            }
            if (!CheckUtil.isMobileNO(phone)) {
                showShortToast("请输入正确的手机号码");
                return;
            }
            String code = etCode.getText().toString();
            if (TextUtils.isEmpty(code)) {
                showShortToast("请先填写验证码!");
                return;
            }
            String password = etPassword.getText().toString();
            if (TextUtils.isEmpty(password)) {
                showShortToast("请先填写密码!");
                return;
            }

            String passwordConfirm = etPasswordConfirm.getText().toString();
            if (TextUtils.isEmpty(passwordConfirm)) {
                showShortToast("请先填写确认密码!");
                return;
            }
            // On a mismatch both password fields are cleared, so the user types both again.
            if (!TextUtils.equals(password, passwordConfirm)) {
                showShortToast("两次密码输入不一致,请重新输入");
                etPassword.setText("");
                etPasswordConfirm.setText("");
                return;
            }
            // The local variable is replaced by its MD5 digest, so only the digest is passed to
            // forgetPasswordParams.
            password = MD5Helper.GetMD5(password);
            DialogHelper.showLoading(ForgetPasswordActivity.this, "注册");
            doRequest(UserWs.forgetPassword,
                    UserWs.forgetPasswordParams(phone, password, code),
                    UserWs.forgetPassword);
        }

        public void recoverPasswordSuccess() {
            showShortToast("密码找回成功");
            finish();
        }

        /**
         * Runs only the phone checks, so a code can be requested before the other fields are
         * filled in.
         */
        public void getCode() {
            String phone = etPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                showShortToast("请先填写手机号码!");
                return;
            }
            if (!CheckUtil.isMobileNO(phone)) {
                showShortToast("请输入正确的手机号码");
                return;
            }
            DialogHelper.showLoading(ForgetPasswordActivity.this, "获取验证码");
            // "12202" is the verification code type for password recovery
            doRequest(UserWs.sendVerifyCode,
                    UserWs.sendVerifyCodeParams(phone, "12202"),
                    UserWs.sendVerifyCode);
        }

        public void getCodeSuccess() {
            showShortToast("获取验证码成功");
            // 60000 ms in total at 1000 ms per tick gives 60 ticks; the task is kept in countTask
            // so onDestroy can cancel it.
            countTask = new TimeCount(60000, 1000, btnGetcode);
            countTask.start();
        }
    }
}
