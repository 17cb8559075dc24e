/*
 * Implements the RPM API bundle and ties RPM's lifetime to the IDC communication link. While the
 * bundle lives, it creates the RpmObserver singleton when the link is established and frees it on
 * disconnect. observer() and rpm() assert that their singleton exists, so callers should check
 * isRpmAvailable first.
 */
package com.yunos.tvhelper.rpm.biz;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.rpm.api.IRpmApi;
import com.yunos.tvhelper.rpm.api.RpmPublic;
import com.yunos.tvhelper.rpm.biz.main.RPM;
import com.yunos.tvhelper.rpm.biz.observer.RpmObserver;

class RpmBizBu extends LegoBundle implements IRpmApi {

	private String tag() {
		return LogEx.tag(this);
	}

	@Override
	protected void onBundleCreate() {
		IdcApiBu.api().idcComm().registerCommListener(mCommListener);
	}

	@Override
	protected void onBundleDestroy() {
		IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
	}

	@Override
	public RpmPublic.IRpmObserver observer() {
		AssertEx.logic("will not available until idc comm established",
				RpmObserver.haveInst());
		return RpmObserver.getInst();
	}

	@Override
	public RpmPublic.IRPM rpm() {
		AssertEx.logic("will not available until RPM available", RPM.haveInst());
		return RPM.getInst();
	}

	@Override
	public boolean isRpmAvailable() {
		// haveInst is tested first, so no assertion fires when the link is down; the result is
		// then false.
		return RpmObserver.haveInst() && RpmObserver.getInst().isAvailable();
	}

	private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {

		@Override
		public void onEstablished() {
			RpmObserver.createInst();
		}

		@Override
		public void onDisconnected() {
			RpmObserver.freeInstIf();
		}
	};

}
