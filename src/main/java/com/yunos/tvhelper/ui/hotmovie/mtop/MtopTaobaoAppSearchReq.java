/*
 * Request for the version 1.0 search endpoint named in API_NAME, with nid and n as its string
 * parameters, sent without ecode or session.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaobaoAppSearchReq extends MtopPublic.TvhMtopReq {
	public String API_NAME = "mtop.taobao.wsearch.appsearch";
	public String VERSION = "1.0";
	public boolean NEED_ECODE = false;
	public boolean NEED_SESSION = false;
	
	public String nid = null;
	public String n = null;
	
	/** default constructor */
	public MtopTaobaoAppSearchReq() {
		// empty
	}

	@Override
	public boolean checkValidMtopDo() {
		// all ok
		return true;
	}
}
