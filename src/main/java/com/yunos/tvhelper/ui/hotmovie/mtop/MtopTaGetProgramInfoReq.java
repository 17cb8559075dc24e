/*
 * Request for program info by id with no ecode or session needed; checkValidMtopDo accepts every
 * instance, so id is never checked before sending.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaGetProgramInfoReq extends MtopPublic.TvhMtopReq {
	public String API_NAME = "mtop.yunos.alitvvideo.ta.video.getProgramInfoByUid";
	public String VERSION = "1.0";
	public boolean NEED_ECODE = false;
	public boolean NEED_SESSION = false;

	public String id;

	@Override
	public boolean checkValidMtopDo() {
		return true;
	}
}
