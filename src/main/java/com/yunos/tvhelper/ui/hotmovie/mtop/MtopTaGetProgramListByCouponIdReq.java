/*
 * Parameters for the version 1.0 endpoint that lists programs by coupon, sent without ecode or
 * session; the validity check always passes.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaGetProgramListByCouponIdReq extends MtopPublic.TvhMtopReq {
	public String API_NAME = "mtop.yunos.alitvvideo.ta.video.getProgramListByCouponId";
	public String VERSION = "1.0";
	public boolean NEED_ECODE = false;
	public boolean NEED_SESSION = false;
	
	/**
	 * The coupon id and the paging values are all strings and default to null, so the caller must
	 * fill them before sending.
	 */
	public String coupon_id = null;
	public String page = null;
	public String page_size = null;
	
	/** default constructor */
	public MtopTaGetProgramListByCouponIdReq() {
		// empty
	}

	@Override
	public boolean checkValidMtopDo() {
		// all ok
		return true;
	}
}
