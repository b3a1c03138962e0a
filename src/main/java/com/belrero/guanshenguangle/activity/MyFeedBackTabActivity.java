/*
 * Hosts the feedback screens as two tabs: unreplied (MyFeedBack1Activity) at index 0 and replied
 * (MyFeedBack2Activity) at index 1. The radio group switches between them, not the tab indicators.
 * onCreate sets the layout, then init finds the views, wires the radio listener and the back area,
 * and adds the tabs.
 */
package com.belrero.guanshenguangle.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.belrero.guanshenguangle.R;
import com.belrero.lib.util.activity.ActivityUtil;

public class MyFeedBackTabActivity extends TabActivity { 
	
	TabHost mTabHost;
	RadioGroup main_radio;
	Button mBtnLeft;
	LinearLayout llBaseLeft;
	
	private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Radio ids map to tab indices in the order initTab adds the tabs; any other id is
			// ignored.
			switch (checkedId) {
			case R.id.rbtab0:
				mTabHost.setCurrentTab(0);
				break;
			case R.id.rbtab1:
				mTabHost.setCurrentTab(1);
				break;
			
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_feedback_tab);
		
		init();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	private void init() {
		mTabHost = getTabHost();
		main_radio = (RadioGroup) findViewById(R.id.main_radio);
		main_radio.setOnCheckedChangeListener(mChangeRadio);
		llBaseLeft=(LinearLayout)findViewById(R.id.llBaseLeft);
		// The left header area acts as back and closes this screen.
		llBaseLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initTab();
	}
	
	protected void openActivity(Class<?> pClass) {
		ActivityUtil.openActivity(this, pClass);
	}

	private void initTab() {

		Intent unrepliedIntent = new Intent(this,MyFeedBack1Activity.class);
		mTabHost.addTab(mTabHost.newTabSpec("tab0").setIndicator("未回复").setContent(unrepliedIntent));

		Intent repliedIntent = new Intent(this,MyFeedBack2Activity.class);
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("已回复").setContent(repliedIntent));	
	}
}
