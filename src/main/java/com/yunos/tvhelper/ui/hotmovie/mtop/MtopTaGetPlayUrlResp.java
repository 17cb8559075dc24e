/*
 * Response whose result wraps a SourceInfoDO for the play-URL API.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.hotmovie.data.SourceInfoDO;

public class MtopTaGetPlayUrlResp implements MtopPublic.IMtopDo {
    public PlayUrlResult result;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    /**
     * Inner, non-static class, so each instance is tied to an enclosing response; result may be
     * null, and checkValidMtopDo does not check it.
     */
    public class PlayUrlResult {
        public SourceInfoDO sourceInfo;
    }
}
