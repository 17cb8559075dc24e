/*
 * Holds the channel list returned by the channel request; the list stays null if the reply has
 * none, and the check always passes.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.hotmovie.data.ChannelDO;

import java.util.List;

public class MtopTaGetVideoChannelResp implements MtopPublic.IMtopDo {
	public List<ChannelDO> result = null;

	/** default constructor */
	public MtopTaGetVideoChannelResp() {
		// empty
	}

	@Override
	public boolean checkValidMtopDo() {
		// all ok
		return true;
	}
}
