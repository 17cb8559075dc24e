package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.hotmovie.data.UserProgramDO;

import java.util.List;

/**
 * Favorite list reply; list is not checked and may be null.
 */
public class TvPublicListUserFavoriteResp implements MtopPublic.IMtopDo {
    public List<UserProgramDO> list;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
