/*
 * Ties the lifetime of the default process's shared singletons to a Lego bundle: each one is
 * created with the bundle and freed when the bundle is destroyed.
 */
package com.yunos.tvhelper.utils;

import com.yunos.lego.LegoBundle;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.utils.cfg.AppCfgs;
import com.yunos.tvhelper.utils.http.OkHttp;
import com.yunos.tvhelper.utils.pref.PrefMgr;
import com.yunos.tvhelper.utils.securityguard.SecurityGuard;
import com.yunos.tvhelper.utils.setting.SettingMgr;
import com.yunos.tvhelper.utils.shake.ShakeBiz;
import com.yunos.tvhelper.utils.update.UpdateChecker;

/**
 * The utilities of the default process, created before every bundle that uses them and freed in
 * reverse order.
 */
class UtilsBu extends LegoBundle {

	private String tag() {
		return LogEx.tag(this);
	}

	@Override
	protected void onBundleCreate() {
		// Order matters here, because PrefMgr registers with SettingMgr in its constructor, so
		// SettingMgr must exist first.
		AppCfgs.createInst();
		SecurityGuard.createInst();
		SettingMgr.createInst();
		PrefMgr.createInst();
		OkHttp.createInst();
		ShakeBiz.createInst();
		UpdateChecker.createInst();
	}

	@Override
	protected void onBundleDestroy() {
		// Freed in the reverse of creation order, so PrefMgr unregisters from SettingMgr before
		// SettingMgr is freed.
		UpdateChecker.freeInstIf();
		ShakeBiz.freeInstIf();
		OkHttp.freeInstIf();
		PrefMgr.freeInstIf();
		SettingMgr.freeInstIf();
		SecurityGuard.freeInstIf();
		AppCfgs.freeInstIf();
	}
}
