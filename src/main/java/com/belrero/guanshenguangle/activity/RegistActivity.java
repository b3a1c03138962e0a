/*
 * Registers a new account, or, when started with a non-empty "type" extra, completes the profile
 * by binding a phone to the current user's WeChat code. Button clicks go through ActionManager,
 * which validates the form and sends either the verify-code request or the register/bind request.
 * OnHttpTaskComplete routes successful replies back to it by method name. The mode set in onCreate
 * decides the title, the verify-code type sent and which submit request is used. A successful code
 * request starts a countdown on the get-code button, which onDestroy cancels.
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
import com.belrero.guanshenguangle.common.CurrApplication;
import com.belrero.guanshenguangle.webservice.UserWs;
import com.belrero.lib.json.FastJsonUtils;
import com.belrero.lib.util.check.CheckUtil;
import com.belrero.lib.widget.TimeCount;
import com.belrero.lib.widget.dialog.DialogHelper;
import com.belrero.upay.util.MD5Helper;

/**
 * Description:注册
 */
public class RegistActivity extends BaseActivity {

    private EditText etPhone;
    private Button btnGetcode;
    private EditText etCode;
    private EditText etPassword;
    private EditText etPasswordConfirm;
    private Button btnRegist;
    private TextView tvLogin;
    private TimeCount countTask;

    /**
     * Empty means plain registration; any other value switches to profile completion (binding).
     */
    String type="";

    private ActionManager actionManager;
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
        btnGetcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {
                actionManager.regist();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayout(R.layout.activity_regist);
        // getExtras can be null when the activity is started without extras, so it is checked
        // before reading type.
        if(getIntent().getExtras()!=null&&!TextUtils.isEmpty(getIntent().getExtras().getString("type", "")))
        {
            type=getIntent().getExtras().getString("type", "");
            setTitle("完善资料");
        }else {
            setTitle("用户注册");
        }


        // assignViews must run before initView, which attaches listeners to the buttons it found;
        // the listeners call actionManager.
        actionManager = new ActionManager();
        assignViews();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countTask is only set after a successful code request, hence the null check. Cancelling
        // it stops the countdown once the screen is gone.
        if (countTask != null) {
            countTask.cancel();
        }
    }

    @Override
    public void OnHttpTaskComplete(String body, String method) {
        super.OnHttpTaskComplete(body, method);
        JSONObject jsonObject = JSON.parseObject(body);
        // The loading dialog is closed for every reply, success or failure.
        DialogHelper.endLoading();
        if(FastJsonUtils.getJsonStatu(jsonObject))
        {
            // Register and bind both end in registSuccess, whose toast depends on type.
            if(method.equals(UserWs.registerAccount) || method.equals(UserWs.bindingPhone))
            {
                actionManager.registSuccess();
            }else if(method.equals(UserWs.sendVerifyCode))
            {
                actionManager.getCodeSuccess();
            }
        }else
        {
            showShortToast(FastJsonUtils.getErrMsg(jsonObject));
        }
    }
    /**
     * Holds the click actions and their success handlers; as an inner class it reads the
     * activity's views and fields directly.
     */
    private class ActionManager{
        public void login() {
            openActivity(LoginActivity.class);
        }
        public void regist() {
            // Checks stop at the first failure with a toast, in this order: phone present, phone
            // format, code, password, confirmation, then equality.
            String phone=etPhone.getText().toString();
            if(TextUtils.isEmpty(phone))
            {
                showShortToast("请先填写手机号码!");
                return;
            }
            if(!CheckUtil.isMobileNO(phone))
            {
                showShortToast("请输入正确的手机号码");
                return;
            }
            String code=etCode.getText().toString();
            if(TextUtils.isEmpty(code))
            {
                showShortToast("请先填写验证码!");
                return;
            }
            String password=etPassword.getText().toString();
            if(TextUtils.isEmpty(password))
            {
                showShortToast("请先填写密码!");
                return;
            }
            String passwordConfirm=etPasswordConfirm.getText().toString();
            if(TextUtils.isEmpty(passwordConfirm))
            {
                showShortToast("请先填写确认密码!");
                return;
            }

            // On mismatch both password fields are cleared so the user retypes them.
            if(!TextUtils.equals(password,passwordConfirm))
            {
                showShortToast("两次密码输入不一致,请重新输入");
                etPassword.setText("");
                etPasswordConfirm.setText("");
                return;
            }

            // Only the MD5 hash of the password is sent, in both modes.
            password= MD5Helper.GetMD5(password);
            DialogHelper.showLoading(RegistActivity.this,"正在提交...");
            if(!TextUtils.isEmpty(type))
            {
                // Binding needs CurrApplication.userMDL to be non-null to read its WeChat code.
                doRequest(UserWs.bindingPhone, UserWs.bindingPhoneParams(phone, CurrApplication.userMDL.getWechatcode(),code,password), UserWs.bindingPhone);
            }else {
                doRequest(UserWs.registerAccount,UserWs.registerAccountParams(phone,password,code),UserWs.registerAccount);
            }



        }
        public void registSuccess(){
            if(!TextUtils.isEmpty(type))
            {
                showShortToast("完善成功");
            }else {
                showShortToast("注册成功");
            }

            finish();
        }
        public void getCode() {
            String phone=etPhone.getText().toString();
            if(TextUtils.isEmpty(phone))
            {
                showShortToast("请先填写手机号码!");
                return;
            }
            if(!CheckUtil.isMobileNO(phone))
            {
                showShortToast("请输入正确的手机号码");
                return;
            }
            DialogHelper.showLoading(RegistActivity.this,"获取验证码");
            // The verify-code type follows the mode: "12204" when binding, "12201" when
            // registering.
            if(!TextUtils.isEmpty(type))
            {
                doRequest(UserWs.sendVerifyCode,UserWs.sendVerifyCodeParams(phone,"12204"),UserWs.sendVerifyCode);
            }else {
                doRequest(UserWs.sendVerifyCode,UserWs.sendVerifyCodeParams(phone,"12201"),UserWs.sendVerifyCode);
            }
        }
        public void getCodeSuccess() {
            showShortToast("获取验证码成功");
            // Passes 60 000 ms and 1 000 ms together with the get-code button.
            countTask=new TimeCount(60*1000,1*1000,btnGetcode);
            countTask.start();
        }
    }
}
