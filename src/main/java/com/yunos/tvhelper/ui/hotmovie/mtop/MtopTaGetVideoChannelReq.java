/*
 * Request for the version 1.0 video channel endpoint; it carries no parameters and needs neither
 * ecode nor session.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaGetVideoChannelReq extends MtopPublic.TvhMtopReq {
	public String API_NAME = "mtop.yunos.alitvvideo.ta.video.getVideoChannel";
	public String VERSION = "1.0";
	public boolean NEED_ECODE = false;
	public boolean NEED_SESSION = false;
	
	/** default constructor */
	public MtopTaGetVideoChannelReq() {
		// empty
	}

	@Override
	public boolean checkValidMtopDo() {
		// all ok
		return true;
	}
}
