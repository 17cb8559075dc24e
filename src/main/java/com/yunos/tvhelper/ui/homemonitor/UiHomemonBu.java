/*
 * Hooks for the home monitor bundle's lifecycle. On creation it takes the app context from LegoApp
 * and initialises the shared NetworkManager singleton with it. On destruction it uninitialises
 * that same singleton.
 */
package com.yunos.tvhelper.ui.homemonitor;

import android.content.Context;
import android.util.Log;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.ui.homemonitor.utils.NetworkManager;

/**
 * 监视模块Bundle
 */
class UiHomemonBu extends LegoBundle {
	private Context mContext;

	private String tag() {
		return LogEx.tag(this);
	}

	@Override
	protected void onBundleCreate() {
		Log.d(tag(), "onBundleCreate ");
		mContext = LegoApp.ctx();
		NetworkManager.instance().init(mContext);
	}

	@Override
	protected void onBundleDestroy() {
		Log.d(tag(), "onBundleDestroy ");
		NetworkManager.instance().unInit();
	}

}
