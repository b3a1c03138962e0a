/*
 * Lets the signed-in user change their password. The OK button checks the inputs in a fixed order
 * and reports only the first rule that fails. It then MD5-hashes the old and new passwords and
 * sends them with the current user's phone number. The reply comes back through
 * OnHttpTaskComplete, which on success stores the new hash as the saved login password and closes
 * the screen.
 */
package com.belrero.guanshenguangle.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrero.guanshenguangle.R;
import com.belrero.guanshenguangle.common.BaseActivity;
import com.belrero.guanshenguangle.common.CurrApplication;
import com.belrero.guanshenguangle.constant.GlobalData;
import com.belrero.guanshenguangle.webservice.UserWs;
import com.belrero.lib.json.FastJsonUtils;
import com.belrero.lib.util.encrypt.SecurityUtil;
import com.belrero.lib.widget.dialog.DialogHelper;

/**
 * 修改密码
 */
public class UserChangePwdActivity extends BaseActivity {
	private TextInputLayout tilOld;
	private EditText etOld;
	private TextInputLayout tilNew;
	private EditText etNew;
	private TextInputLayout tilAgain;
	private EditText etAgain;
	
	private Button btnOK;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_change_pwd);
		setTitle("修改密码");
		assignViews();
	}

	private void assignViews() {
		tilOld = (TextInputLayout) findViewById(R.id.tilOld);
		etOld = (EditText) findViewById(R.id.etOld);
		tilNew = (TextInputLayout) findViewById(R.id.tilNew);
		etNew = (EditText) findViewById(R.id.etNew);
		tilAgain = (TextInputLayout) findViewById(R.id.tilAgain);
		etAgain = (EditText) findViewById(R.id.etAgain);
		
		btnOK = (Button) findViewById(R.id.btnOK);
		// The checks run in this order: old password empty, old too short, new empty, new too
		// short, old equal to new, repeat empty, repeat differs. For example, old "abc123" and new
		// "abc123" both pass the length checks and stop at the equality toast.
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(etOld.getText().toString())) {
					tilOld.setError("请输入旧密码");
				}else if(etOld.getText().toString().length() < 6){
					tilOld.setError("密码长度需不少于6位");
				}else if (TextUtils.isEmpty(etNew.getText().toString())) {
					tilNew.setError("请输入新密码");
				}else if(etNew.getText().toString().length() < 6){
					tilNew.setError("密码长度需不少于6位");
				}else if (etOld.getText().toString().equals(etNew.getText().toString())) {
					showShortToast("旧密码和新密码一致，请重输");
				}else if (TextUtils.isEmpty(etAgain.getText().toString())) {
					tilAgain.setError("请再次输入新密码");
				}else if (!etAgain.getText().toString().equals(etNew.getText().toString())) {
					showShortToast("两次输入的密码不一致");
				}else{
					try {
						// Both hashes are kept in fields because the reply handler later saves
						// newpwd. If either hash call throws, no loading dialog is shown and no
						// request is sent.
						oldpwd = SecurityUtil.EncoderByMd5(etOld.getText().toString());
						newpwd = SecurityUtil.EncoderByMd5(etNew.getText().toString());
						DialogHelper.showLoading(UserChangePwdActivity.this, "正在修改...");
						// CurrApplication.userMDL must already be set here, because its phone
						// number is read without a null check.
						doRequest(UserWs.resetPassword, UserWs.resetPasswordParams(CurrApplication.userMDL.getPhone(), oldpwd, newpwd),UserWs.resetPassword);
					} catch (Exception e) {
						showShortToast("加密失败，请重试...");
					}
					
				}
			}
		});
	}

	/**
	 * These hold the MD5 hashes from the last submit until the server replies.
	 */
	String oldpwd;
	String newpwd;
	
	@Override
	public void OnHttpTaskComplete(String result, String type) {
		// The BaseActivity super call closes the "正在修改..." loading dialog on every reply.
		super.OnHttpTaskComplete(result, type);
		JSONObject object = JSON.parseObject(result);
		// Only a success status updates the stored password. Without this, the saved login hash
		// would no longer match the server after the change; apply() writes it in the background.
		if(FastJsonUtils.getJsonStatuByInt(object)){
			showMsgToast(object);
			SharedPreferences sp = getSharedPreferences(GlobalData.SP_LOGIN,MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(GlobalData.SP_LOGIN_PASSWORD_MD5, this.newpwd);
			editor.apply();
			this.finish();
		}else{
			showErrorToast(object);
		}
	}
}
