/*
 * Holds one page of programs returned for a coupon, plus the totals and paging state; the validity
 * check always passes.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.hotmovie.data.ProgramDO;

import java.util.List;

public class MtopTaGetProgramListByCouponIdResp implements MtopPublic.IMtopDo {
	public List<ProgramDO> programList = null;
	
	/**
	 * These default to zero and false when the reply leaves them out, so an empty reply reads as
	 * no next page.
	 */
	public int total = 0;
	public int curPage = 0;
	public int totalPage = 0;
	public boolean hasNext = false;	

	/** default constructor */
	public MtopTaGetProgramListByCouponIdResp() {
		// empty
	}

	@Override
	public boolean checkValidMtopDo() {
		// all ok
		return true;
	}
}
