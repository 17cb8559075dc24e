/*
 * Response pairing a ProgramDO with its list of UserPlayVideoLogDO entries in videoRBOList;
 * neither field is checked for null during validation.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.hotmovie.data.ProgramDO;
import com.yunos.tvhelper.ui.hotmovie.data.UserPlayVideoLogDO;

import java.util.List;

public class TvPublicShowUserPlayLogResp implements MtopPublic.IMtopDo {
    public List<UserPlayVideoLogDO> videoRBOList;

    public ProgramDO program;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
