/*
 * Holds static game store settings: two query server addresses, a data version string, an
 * environment selector, and the host app's version name and code read from the package manager.
 */
package com.yunos.tvhelper.ui.gamestore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class UIGamestoreConfig {

	public static final String QUERY_APP_INFO_SERVER_DAILY = "http://10.125.58.111/v2/as.htm";
	public static final String QUERY_APP_INFO_SERVER = "http://tvapps.example/v2/as.htm";

	// version for game store data
	public static final String GAME_SOTRE_DATA_VERSION = "3";


	private static final int ENV_TEST = 1;
	private static final int ENV_ONLINE = 2;
	private static final int ENV_YUFA = 3;
	/**
	 * Set to ENV_ONLINE here, so the three checks below give false, true and false unless it is
	 * reassigned.
	 */
	private static int ENV_CURRENT_USED = ENV_ONLINE;

	public static boolean isTestEnv() {
		return ENV_CURRENT_USED == ENV_TEST;
	}

	public static boolean isOnlineEnv() {
		return ENV_CURRENT_USED == ENV_ONLINE;
	}

	public static boolean isYuFa() {
		return ENV_CURRENT_USED == ENV_YUFA;
	}

	/**
	 * On NameNotFoundException it only logs, so the fields keep their earlier values: a null name
	 * and a code of -1 if no read has succeeded.
	 */
	public static void updateAppVersion(Context ctx) {
		try {
			PackageManager manager = ctx.getPackageManager();
			PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
			mAppVerName = info.versionName;
			mAppVerCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogEx.e("", e.toString());
		}
	}

	public static String mAppVerName;
	public static int mAppVerCode = -1;

	private UIGamestoreConfig() {
	}
}
