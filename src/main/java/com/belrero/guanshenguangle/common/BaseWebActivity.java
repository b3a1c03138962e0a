/*
 * Web page screen under the shared title bar. onCreate installs a JavaScript-enabled
 * ProgressWebView whose client switches the base page state: it hides the overlays when a page
 * finishes and shows the no-data view on a main-frame error. loadUrl is not called from onCreate,
 * so a subclass sets myurl and calls loadUrl itself. Tapping the no-data view goes back to loading
 * and calls loadUrl again.
 */
package com.belrero.guanshenguangle.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrero.guanshenguangle.R;
import com.belrero.lib.util.net.NetWorkUtil;
import com.belrero.lib.widget.ProgressWebView;

/**
 * 网页界面基类：标题栏下一个网页，无网络或加载出错时显示无数据页，点击重新加载
 */
public class BaseWebActivity extends BaseActivity {

	protected String myurl;
	protected ProgressWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_web);
		webView = (ProgressWebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());
	}

	protected void loadUrl() {
		// When offline, no request is made and the no-data view is shown at once.
		if (!NetWorkUtil.checkNet(this)) {
			setPageLoadNodata();
		} else {
			webView.loadUrl(myurl);
		}
	}

	public class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			setPageEndLoading();
		}

		// 新版本的onReceivedError默认只在主页面出错时转到这里
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			setPageLoadNodata();
		}
	}

	@Override
	protected void onBaseRefresh(View v) {
		super.onBaseRefresh(v);
		loadUrl();
	}
}
