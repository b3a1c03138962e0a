/*
 * Starts Umeng analytics with the app key and secret from string resources, and forwards resume
 * and pause events for one Context to MobclickAgent.
 */
package com.belrero.sharelib;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengHelper {
	
	Context mCon;
	public UmengHelper(Context context) {
		mCon = context;
		String appkey = context.getResources().getString(R.string.umeng_key);
		String appSecret = context.getResources().getString(R.string.umeng_screct);
		MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, appkey,
				"0"));
		 MobclickAgent.setSecret(context, appSecret);
	}
	
	
	/**
	 * Call from the host's onResume and onPause so sessions are counted.
	 */
	public void onResume(){
		MobclickAgent.onResume(mCon);
	}
	
	public void onPause(){
		MobclickAgent.onPause(mCon);
	}
	

}
