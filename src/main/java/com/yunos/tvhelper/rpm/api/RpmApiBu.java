/*
 * Gives callers static access to the RPM API: the first api() call looks up the bundle registered
 * under the RpmBizBu class name and caches it, and onBundleCreate resets the cache so a recreated
 * bundle is looked up again.
 */
package com.yunos.tvhelper.rpm.api;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

public class RpmApiBu extends LegoApiBundle {
	private static IRpmApi mApi;

	private String tag() {
		return LogEx.tag(this);
	}

	@Override
	protected void onBundleCreate() {
		mApi = null;
	}

	@Override
	protected void onBundleDestroy() {
	}

	public static IRpmApi api() {
		if (null == mApi) {
			mApi = (IRpmApi) getLegoBundle("com.yunos.tvhelper.rpm.biz.RpmBizBu");

		}
		return mApi;
	}
}
