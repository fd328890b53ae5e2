/*
 * Application subclass that stores itself in a static field on creation, so other code can reach
 * it through getInstance. It holds static app identifiers and flags for SDK readiness and privacy
 * acceptance. At startup it reads a saved privacy-agreement flag from private shared preferences.
 */
package com.lemon.play.supertractor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

public class MMUApplication extends Application {
	public static final String APP_ID = "YOUR_APP_ID";

	public static final String APP_KEY = "YOUR_APP_KEY";

	public static final String APP_TOKEN = "fake_app_token";

	/**
	 * 游戏信息实体类
	 */
	public static MiAppInfo miAppInfo = null;

	private static MMUApplication instance;

	public static boolean sdkReady;
	public static boolean privacyAccepted;

	public static MMUApplication getInstance() {
		return instance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		MMUApplication.instance = this;

		SharedPreferences sharedPreferences = getSharedPreferences("com.lemon.play.supertractor.mi", Context.MODE_PRIVATE);
		// A missing key reads as false, so a first launch counts as not agreed.
		Boolean ysxy = sharedPreferences.getBoolean("ysxy", false);
		System.out.println("是否同意隐私协议" + ysxy);
		if (ysxy) {
		}
	}
}
