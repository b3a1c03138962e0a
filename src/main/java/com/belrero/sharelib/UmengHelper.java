package com.belrero.sharelib;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Call onResume and onPause from the matching Activity lifecycle methods so sessions are recorded.
 */
public class UmengHelper {
	
	Context mCon;
	public UmengHelper(Context mContext) {
		mCon = mContext;
		String appkey = mContext.getResources().getString(R.string.umeng_key);
		String appsecrect = mContext.getResources().getString(R.string.umeng_screct);
		MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(mContext, appkey,
				"0"));
		 MobclickAgent.setSecret(mContext, appsecrect);
	}
	
	
	public void onResume(){
		MobclickAgent.onResume(mCon);
	}
	
	public void onPause(){
		MobclickAgent.onPause(mCon);
	}
	

}
