/*
 * Ties the SecurityGuard singleton to this bundle's lifetime: it is created with the bundle and
 * released, if present, when the bundle is destroyed.
 */
package com.yunos.tvhelper.utils;

import com.yunos.lego.LegoBundle;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.utils.securityguard.SecurityGuard;

class UtilsBu_push extends LegoBundle {
	// implementation

	@Override
	protected void onBundleCreate() {
		private_init();
	}

	@Override
	protected void onBundleDestroy() {
		private_uninit();
	}

	private String tag() {
		return LogEx.tag(this);
	}

	private void private_init() {

		SecurityGuard.createInst();
	}

	private void private_uninit() {

		SecurityGuard.freeInstIf();
	}
}
