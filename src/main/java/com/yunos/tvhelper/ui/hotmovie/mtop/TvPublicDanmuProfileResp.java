/*
 * Response with three danmu flags: whether danmu is enabled, whether it is hidden, and whether the
 * user is shut up; accepted without checks.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class TvPublicDanmuProfileResp implements MtopPublic.IMtopDo {
    public boolean danmu_enable;

    public boolean danmu_hidden;

    public boolean user_shut_up;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
