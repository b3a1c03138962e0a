/*
 * Asks the signed-in user to bind a phone number, showing their avatar and nickname from
 * CurrApplication.userMDL, which must be non-null when this screen opens. The bind button opens
 * RegistActivity with the extra "type" set to "update"; the other button just closes the screen.
 */
package com.belrero.guanshenguangle.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.guanshenguangle.R;
import com.belrero.guanshenguangle.common.BaseActivity;
import com.belrero.guanshenguangle.common.CurrApplication;

/**
 * 绑定手机提示
 */
public class BindTipsActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivIcon;
	private TextView tvName;
	private Button btnBind, btnUse;

	@SuppressWarnings("deprecation")
	private void assignViews() {
		ivIcon = (ImageView) findViewById(R.id.ivIcon);
		tvName = (TextView) findViewById(R.id.tvName);
		btnBind = (Button) findViewById(R.id.btnBind);
		btnUse = (Button) findViewById(R.id.btnUse);

		CurrApplication.imgHelper.loadImage(this, CurrApplication.userMDL
				.getPicurl(), ivIcon);
		tvName.setText("您好，" + CurrApplication.userMDL.getNickname());

		btnBind.setOnClickListener(this);
		btnUse.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_bind_tips);
		setTitle("绑定手机");
		assignViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBind:
			Bundle bundle = new Bundle();
			bundle.putString("type", "update");
			openActivity(RegistActivity.class, bundle);
			// Finishing after the launch keeps this prompt out of the back stack, so it does not
			// reappear on return from RegistActivity.
			finish();
			break;

		case R.id.btnUse:
			finish();
			break;
		}

	}

}
