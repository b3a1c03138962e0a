/*
 * Edits the user's nickname and hands it back to the caller as an activity result. The caller sets
 * EXTRA_TYPE to the value EXTRA_NICK, which prefills the field from CurrApplication.userMDL. Save
 * returns the text under EXTRA_DATA with RESULT_OK.
 */
package com.belrero.guanshenguangle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrero.guanshenguangle.R;
import com.belrero.guanshenguangle.common.BaseActivity;
import com.belrero.guanshenguangle.common.CurrApplication;

/**
 * 修改文本信息
 *
 */
public class ChangeTextInfoActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String EXTRA_TYPE = "type";
	/**
	 * Used as the value of the EXTRA_TYPE extra, not as an extra key; any other type leaves both
	 * the title and the field unset.
	 */
	public static final String EXTRA_NICK = "nick";
	public static final String EXTRA_DATA = "data";
	public static final int REQ_NICK_INFO = 1;

	private EditText mEditInput;
	private Button mBtnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_change_text_info);
		initView();
		initDatas();
	}

	private void initView() {
		mEditInput = (EditText) findViewById(R.id.et_input);
		mBtnSave = (Button) findViewById(R.id.btn_save);
	}

	private void initDatas() {
		mBtnSave.setOnClickListener(this);

		String type = getIntent().getStringExtra(EXTRA_TYPE);
		if (EXTRA_NICK.equals(type)) {
			setTitle("修改昵称");

			String nick = CurrApplication.userMDL.getNickname();
			if (!TextUtils.isEmpty(nick)) {
				mEditInput.setText(nick);
				// Puts the cursor after the last character so typing continues the existing
				// nickname.
				mEditInput.setSelection(nick.length());
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			String nick = mEditInput.getText().toString();
			// Only zero-length input is refused; a nickname made only of spaces passes and is
			// returned as is.
			if (!TextUtils.isEmpty(nick)) {
				Intent intent = new Intent();
				intent.putExtra(EXTRA_DATA, nick);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				showLongToast("没有输入昵称，请重新填写");
			}
			break;
		}
	}

}
