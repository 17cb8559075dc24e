/*
 * Request for version 2.0 of the video overview endpoint, keyed only by node_id, sent without
 * ecode or session; the validity check always passes.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaGetVideoOverviewReq extends MtopPublic.TvhMtopReq {
	public String API_NAME = "mtop.yunos.alitvvideo.ta.video.getVideoOverview";
	public String VERSION = "2.0";
	public boolean NEED_ECODE = false;
	public boolean NEED_SESSION = false;

	public String node_id = null;

	/** default constructor */
	public MtopTaGetVideoOverviewReq() {
		// empty
	}

	@Override
	public boolean checkValidMtopDo() {
		// all ok
		return true;
	}
}
