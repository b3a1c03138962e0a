/*
 * Application object created once per process. Its onCreate records the singleton, sets the shared
 * library's base URL and database key, and builds the location and image helpers that screens
 * reach through static fields. MultiDex is installed in attachBaseContext, before onCreate runs.
 * The static userMDL and mlocation fields hold the signed-in user and the last location fix for
 * all screens.
 */
package com.belrero.guanshenguangle.common;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.tencent.bugly.crashreport.CrashReport;
import com.belrero.guanshenguangle.R;
import com.belrero.guanshenguangle.model.UserMDL;
import com.belrero.lib.application.BaseApplication;
import com.belrero.lib.data.Constant;
import com.belrero.lib.imageloader.ImageLoaderHelper;
import com.belrero.locmap.LocationHelper;
import com.belrero.locmap.model.LocationMDL;

public class CurrApplication extends BaseApplication {
	private static CurrApplication instance = null;
	public static CurrApplication getInstance() {
		return instance;
	}
	public static LocationHelper locHelper=null;
	public static ImageLoaderHelper imgHelper=null;
	public static LocationMDL mlocation=null;
	private static String XunFeiKey="";
	public static UserMDL userMDL = null;


	private Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler(){
		@Override
		public void uncaughtException(Thread thread,Throwable ex){
			restartApp();
		}
	};

	public void restartApp(){
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Constant.BASE_URL="http://service.example/AdminService/index.php?";
		Constant.DB_ENCRYPT=getPackageName();
		// This must be created here because BaseActivity.onCreate reads locHelper, and
		// Application.onCreate runs before any activity.
		locHelper=LocationHelper.getInstance(getApplicationContext());
		imgHelper= ImageLoaderHelper.getInstance();
		initBugly();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installing MultiDex here lets classes from the secondary dex files load during onCreate.
		MultiDex.install(this);
	}

	private void initBugly() {
		String buglykey=getResources().getString(R.string.bugly_key);
		// The Bugly key is read from string resources, and false turns off the SDK's debug mode.
		CrashReport.initCrashReport(getApplicationContext(), buglykey, false);
	}

}
