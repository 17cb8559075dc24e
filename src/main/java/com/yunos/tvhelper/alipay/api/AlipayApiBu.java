/*
 * Hands out an IAlipayApi looked up by class name from the bundle registry and cached in a static
 * field; bundle creation clears that cache.
 */
package com.yunos.tvhelper.alipay.api;

import com.yunos.lego.LegoApiBundle;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class AlipayApiBu extends LegoApiBundle {

	// ////////////////////////////////// LOG //////////////////////////////////

	private String tag() {
		return LogEx.tag(this);
	}

	// ////////////////////////////////// OVERRIDE //////////////////////////////////

	@Override
	protected void onBundleCreate() {
		mApi = null;
	}

	@Override
	protected void onBundleDestroy() {
	}

	// ////////////////////////////////// API //////////////////////////////////

	private static IAlipayApi mApi;

	public static IAlipayApi api() {

		if (mApi == null) {
			// The lookup runs only while the cache is null; the result is cast, so the named
			// bundle has to implement IAlipayApi.
			mApi = (IAlipayApi) getLegoBundle("com.yunos.tvhelper.alipay.biz.AlipayBizBu");
		}

		return mApi;
	}

}
