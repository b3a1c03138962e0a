/*
 * Shows the app's version name, read from the package manager for this app's own package. If the
 * lookup fails, a toast is shown and the version view keeps whatever text the layout gives it.
 */
package com.belrero.guanshenguangle.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.belrero.guanshenguangle.R;
import com.belrero.guanshenguangle.common.BaseActivity;

public class AboutActivity extends BaseActivity {
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_about);
		setTitle("关于我们");
		tv_version = (TextView) findViewById(R.id.tv_version);
		String version = getVersion();
		if (!TextUtils.isEmpty(version)) {
			// A version name of "1.2" is shown as "v1.2"; a null or empty name leaves the view
			// untouched.
			tv_version.setText("v" + version);
		}
	}

	/**
	 * 获取版本号
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			this.showShortToast("获取版本号异常");
			return null;
		}
	}
}
