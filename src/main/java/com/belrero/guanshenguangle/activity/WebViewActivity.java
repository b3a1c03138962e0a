/*
 * Shows a web page whose URL and title come from the intent extras, keeping link navigation inside
 * the WebView except for tel: links. Page scripts can call the "gsactivity" bridge's onNavi to ask
 * the user which map app to route with. The start address and city for that route come from
 * lastLocation, which afterLocation fills from BaseActivity's location callback. The back key and
 * Back() step back through the WebView history before leaving the screen.
 */
package com.belrero.guanshenguangle.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.belrero.guanshenguangle.common.BaseWebActivity;
import com.belrero.guanshenguangle.utils.OpenLocalMapUtil;
import com.belrero.locmap.model.LocationMDL;
import com.belrero.locmap.util.ToastUtil;

public class WebViewActivity extends BaseWebActivity {
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		myurl = bundle.getString("EXTRA_URL", null);
		title = bundle.getString("EXTRA_TITLE", null);
		// An empty or missing EXTRA_TITLE falls back to "详情".
		if (TextUtils.isEmpty(title)) {
			setTitle("详情");
		} else {
			setTitle(title);
		}
		webView.getSettings().setSaveFormData(false);// 不保存表单信息
		webView.getSettings().setSavePassword(false);// 不保存密码信息
		webView.getSettings().setSupportZoom(false);// 不支持缩放
		webView.setWebViewClient(new WebViewClient()); // 链接在当前页面内打开
		// myurl is assigned before every no-argument loadUrl() call, both here and in
		// shouldOverrideUrlLoading.
		loadUrl();
		webView.addJavascriptInterface(new JavascriptInterface(), "gsactivity");
	}

	// js调用java
	public class JavascriptInterface {
		@android.webkit.JavascriptInterface
		public void onNavi(final double startlat, final double startlng, final double endlat,
				final double endlng) {
			// WebView calls JavascriptInterface methods off the main thread, so the toast and
			// dialog are posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (lastLocation != null) {
						// The page supplies the start coordinates, but the start name and city
						// come from the last fix. The destination name is fixed.
						showMapDialog(startlat, startlng, lastLocation.getAddrStr(),
								endlat,endlng,"深圳", lastLocation.getCity());
					} else {
						ToastUtil.showShortToast(WebViewActivity.this, "正在定位，请稍等");
						// When there is no fix yet, default locating starts and nothing else
						// happens. The result only fills lastLocation, so the page must call
						// onNavi again.
						openLocation(null);
					}
				}
			});
		}
	}

	// 继承BaseWebActivity.MyWebViewClient重写方法
	class WebViewClient extends BaseWebActivity.MyWebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// tel: links go to the system dialer through ACTION_VIEW. Returning true for every URL
			// stops the WebView from handling any link itself.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} else {
				myurl = url;
				loadUrl();
			}
			return true;
		}
	}

	// JS回调方法
	public final void onLoad(String callBackName, String data) {
		// Builds a javascript: URL with data inside single quotes; for example, onLoad("cb", "ok")
		// runs javascript:cb('ok').
		String js = "javascript:" + callBackName + "('" + data + "')";
		webView.loadUrl(js);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// 如果点击返回键,如果webView可以返回,则返回上一级页面
		boolean isDone = false;
		// After stepping back in the WebView history this returns false.
		if (KeyEvent.KEYCODE_BACK == keyCode && webView.canGoBack()) {
			webView.goBack();
		} else {
			isDone = super.onKeyUp(keyCode, event);
		}
		return isDone;
	}

	@Override
	public void Back() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.Back();
		}
	}

	private LocationMDL lastLocation;

	@Override
	public void afterLocation(LocationMDL location) {
		super.afterLocation(location);
		this.lastLocation = location;
		// Stops locating after the first fix, so lastLocation does not keep updating.
		closeLocation();
	}

	// 选择地图对话框
	private void showMapDialog(final double slat, final double slon,
			final String sname, final double dlat, final double dlon,
			final String dname, final String city) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("打开地图");
		String[] items = { "高德地图", "百度地图" };
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index in items: 0 opens Gaode, 1 opens Baidu, and Baidu also
				// receives the city.
				switch (which) {
				case 0:
					OpenLocalMapUtil.openGaoDeMap(WebViewActivity.this, slat,
							slon, sname, dlat, dlon, dname);
					break;
				case 1:
					OpenLocalMapUtil.openBaiduMap(WebViewActivity.this, slat,
							slon, sname, dlat, dlon, dname, city);
					break;
				default:
					break;
				}
			}

		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
}
