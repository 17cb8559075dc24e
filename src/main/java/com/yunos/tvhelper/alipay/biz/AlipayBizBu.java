/*
 * Implements IAlipayApi as a bundle whose create and destroy hooks do nothing, so its only
 * behavior is returning a fixed name string.
 */
package com.yunos.tvhelper.alipay.biz;

import com.yunos.lego.LegoBundle;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.alipay.api.IAlipayApi;

/**
 * The lookup string in AlipayApiBu.api() names this class, which is how callers reach it while it
 * stays package-private.
 */
class AlipayBizBu extends LegoBundle implements IAlipayApi {

	// ////////////////////////////////// LOG //////////////////////////////////

	private String tag() {
		return LogEx.tag(this);
	}

	// ////////////////////////////////// OVERRIDE //////////////////////////////////

	@Override
	protected void onBundleCreate() {
	}

	@Override
	protected void onBundleDestroy() {
	}

	// ////////////////////////////////// API //////////////////////////////////

	@Override
	public String getName() {
		return "Demo Bundle";
	}

}
