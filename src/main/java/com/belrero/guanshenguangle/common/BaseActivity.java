/*
 * Base class for the app's screens. It wires each screen to the shared LocationHelper held in
 * CurrApplication, caches successful fixes in CurrApplication.mlocation, and forwards results to
 * the afterLocation and afterLocationFail hooks that subclasses override. It also sets the screen
 * orientation from isLandscape on resume and closes the loading dialog whenever an HTTP call
 * finishes. It provides debug-only logging and a login prompt.
 */
package com.belrero.guanshenguangle.common;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.belrero.guanshenguangle.activity.LoginActivity;
import com.belrero.guanshenguangle.constant.GlobalData;
import com.belrero.lib.activity.BaseBelreroActivity;
import com.belrero.lib.widget.dialog.ComfirmDialog;
import com.belrero.lib.widget.dialog.DialogHelper;
import com.belrero.locmap.LocationHelper;
import com.belrero.locmap.model.LocOptionMDL;
import com.belrero.locmap.model.LocationMDL;

public class BaseActivity extends BaseBelreroActivity {
	protected final String TAG="GuangShenGS";
	// 是否横屏显示
	protected boolean isLandscape = false;
	// 本页的定位回调，回到本页时重新交给定位助手
	private LocationHelper.Locationlistener locationlistener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is also kept in a field so onResume can hand the same instance back to the
		// shared helper when this screen returns.
		CurrApplication.locHelper.setLocationListener(locationlistener = new LocationHelper.Locationlistener() {
			@Override
			public void locationComplete(LocationMDL location) {
				// A null result is not cached but still reaches afterLocation, so overrides must
				// handle null.
				if (location != null) {
					CurrApplication.mlocation = location;
				}
				afterLocation(location);
			}

			@Override
			public void locationFail(String msg) {
				afterLocationFail(msg);
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Whenever the new configuration is landscape, portrait is requested, whatever isLandscape
		// says.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CurrApplication.locHelper.setLocationListener(locationlistener);
		// Subclasses must set isLandscape before onResume runs. A new orientation is requested
		// only when it differs from the current request.
		if (this.isLandscape) {
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	/**
	 * 开启定位，op为空时使用默认配置
	 * 
	 * @param op 定位参数
	 */
	public void openLocation(LocOptionMDL op) {
		// A null op uses the helper's default options.
		if (op != null) {
			CurrApplication.locHelper.openLocation(op);
		} else {
			CurrApplication.locHelper.openLocation();
		}
	}

	/**
	 * Empty hooks; subclasses such as WebViewActivity override them and are called from the
	 * listener above.
	 */
	public void afterLocation(LocationMDL location) {
	}

	public void afterLocationFail(String msg) {
	}

	public void closeLocation() {
		CurrApplication.locHelper.closeLocation();
	}

	/**
	 * Each method writes to Logcat only while GlobalData.IsDebug is true, so otherwise the calls
	 * are silent.
	 */
	public static class DebugLog {
		public static void i(String tag,String msg){
			if(GlobalData.IsDebug){
				Log.i(tag, msg);
			}
		}

		public static void e(String tag,String msg){
			if(GlobalData.IsDebug){
				Log.e(tag, msg);
			}
		}


		public static void w(String tag,String msg){
			if(GlobalData.IsDebug){
				Log.w(tag, msg);
			}
		}


		public static void v(String tag,String msg){
			if(GlobalData.IsDebug){
				Log.v(tag, msg);
			}
		}


		public static void d(String tag,String msg){
			if(GlobalData.IsDebug){
				Log.d(tag, msg);
			}
		}
	}


	@Override
	public void OnHttpTaskComplete(String result, String type) {
		super.OnHttpTaskComplete(result, type);
		// All three HTTP outcomes close the loading dialog, so subclasses must call super to have
		// it dismissed.
		DialogHelper.endLoading();
	}

	@Override
	public void OnHttpNetWork(String msg) {
		super.OnHttpNetWork(msg);
		DialogHelper.endLoading();
		DebugLog.e("OnHttpNetWork",msg);
	}
	@Override
	public void OnHttpFailure(String msg) {
		super.OnHttpFailure(msg);
		DialogHelper.endLoading();
		DebugLog.e("OnHttpFailure",msg);
	}

	/**
	 * Cancel only dismisses the dialog; "去登录" opens LoginActivity and then dismisses it.
	 */
	public void showLoginDialog(){
		DialogHelper.showComfirmDialog(this, "", "此功能需要登录账号，是否前往登录？", "取消",
				"去登录", new ComfirmDialog.DialogOnclick() {
					@Override
					public void PerDialogclick(Dialog dialog) {
						dialog.dismiss();
					}
				}, new ComfirmDialog.DialogOnclick() {
					@Override
					public void PerDialogclick(Dialog dialog) {
						openActivity(LoginActivity.class);
						dialog.dismiss();
					}
				});
	}
}
