/*
 * Parameters for the user-favorite cancel endpoint named in API_NAME, at version 1.0, sent with
 * ecode and without a session; file_id, program_id and yktk start as null.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

public class MtopTaBatchDeleteUserPlaylogReq extends TvhUserMtopReq {
	public String API_NAME = "mtop.yunos.tvpublic.user.favorite.cancelUserFavorite";
	public String VERSION = "1.0";
	public boolean NEED_ECODE = true;
	public boolean NEED_SESSION = false;

	public String file_id = null;
	public String program_id = null;
	public String yktk = null;

	/** default constructor */
	public MtopTaBatchDeleteUserPlaylogReq() {
		// empty
	}

	/**
	 * Performs no checks and always reports the request as valid, so null ids are sent as they
	 * are.
	 */
	@Override
	public boolean checkValidMtopDo() {
		// all ok
		return true;
	}
}
